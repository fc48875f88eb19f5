/*
 * Same request message as ToggleRequestEvent plus an integer mode code; every field except the
 * produced flag is fixed at construction.
 */
package com.melvetor.flash.flashlight.bus;

public final class ToggleRequestEvent2 {

  private final boolean requestedState;
  private final boolean persistence;
  /**
   * Stored and returned unchanged, with no range check here.
   */
  private final int modeCode;
  /**
   * Defaults to false until setProduced is called.
   */
  private boolean produced;

  public ToggleRequestEvent2(boolean requestedState, boolean persistence, int modeCode) {
    this.requestedState = requestedState;
    this.persistence = persistence;
    this.modeCode = modeCode;
  }

  public boolean getRequestedState() {
    return requestedState;
  }

  public boolean getPersistence() {
    return persistence;
  }

  public boolean isProduced() {
    return produced;
  }

  public void setProduced(boolean value) {
    this.produced = value;
  }

  public int getModeCode() {
      return modeCode;
  }
}
