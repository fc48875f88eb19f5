/*
 * Hands out one shared Otto event bus, so all publishers and subscribers use the same instance.
 */
package com.melvetor.flash.flashlight.bus;

import com.squareup.otto.Bus;

public final class BusProvider {

  private final static Bus BUS = new Bus();

  public static Bus getBus() {
    return BUS;
  }

  private BusProvider() {
    throw new AssertionError();
  }
}
