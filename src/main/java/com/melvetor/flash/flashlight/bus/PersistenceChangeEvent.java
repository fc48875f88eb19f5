/*
 * Immutable bus message carrying one boolean state, fixed at construction and read back through
 * getState.
 */
package com.melvetor.flash.flashlight.bus;

public final class PersistenceChangeEvent {

  private final boolean state;

  public PersistenceChangeEvent(boolean state) {
    this.state = state;
  }

  public boolean getState() {
    return state;
  }
}
