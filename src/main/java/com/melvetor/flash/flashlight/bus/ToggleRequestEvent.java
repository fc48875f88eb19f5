/*
 * Bus message requesting a torch state together with a persistence flag; both are fixed when the
 * event is constructed.
 */
package com.melvetor.flash.flashlight.bus;

public final class ToggleRequestEvent {

  private final boolean requestedState;
  private final boolean persistence;
  /**
   * The only mutable field: it starts false and changes only through setProduced, so an instance
   * can be marked after it is created.
   */
  private boolean produced;

  public ToggleRequestEvent(boolean requestedState, boolean persistence) {
    this.requestedState = requestedState;
    this.persistence = persistence;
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
}
