/*
 * Immutable bus message carrying an error string, set once in the constructor.
 */
package com.melvetor.flash.flashlight.bus;

public final class ShutdownEvent {

  private final String error;

  public ShutdownEvent(String error) {
    this.error = error;
  }

  public String getError() {
    return error;
  }
}
