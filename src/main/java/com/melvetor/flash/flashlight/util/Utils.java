/*
 * Application subclass holding a process-wide flash-on flag that starts false and is read and
 * written through static accessors.
 */
package com.melvetor.flash.flashlight.util;

import android.app.Application;

public class Utils extends Application{

    static Boolean _isFlashOn = false;

    public static Boolean getIsFlashOn() {
        return _isFlashOn;
    }

    public static void setIsFlashOn(Boolean value) {
        _isFlashOn = value;
    }
}
