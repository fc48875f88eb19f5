/*
 * Contract for a torch that can be switched on or off, queried for its state, initialised and torn
 * down.
 */
package com.melvetor.flash.flashlight.core;

/**
 * Represents a Torch
 */
public interface Torch {


  boolean isOn();

  void toggle(boolean newState);
  void init();

  void tearDown();
}
