package com.melvetor.flash.flashlight.util;

import android.os.IBinder;

/**
 * The old hardware service's flash switch, which some early devices had instead of the camera's
 * torch mode. Where the service is missing, enable throws and the caller goes on without it.
 */
public class Light {

    public void enable(boolean on) throws Exception {
        Object binder = Class.forName("android.os.ServiceManager")
                .getMethod("getService", String.class).invoke(null, "hardware");
        Object hardware = Class.forName("android.os.IHardwareService$Stub")
                .getMethod("asInterface", IBinder.class).invoke(null, binder);
        hardware.getClass().getMethod("setFlashlightEnabled", boolean.class).invoke(hardware, on);
    }
}
