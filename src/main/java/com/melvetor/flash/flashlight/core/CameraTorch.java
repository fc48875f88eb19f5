package com.melvetor.flash.flashlight.core;

import android.hardware.Camera;

/**
 * A Torch over the camera's flash in torch mode. init opens the camera once, tearDown turns the
 * light off and releases it.
 */
public class CameraTorch implements Torch {

    private Camera camera;
    private boolean on;

    @Override
    public boolean isOn() {
        return on;
    }

    @Override
    public void toggle(boolean newState) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(newState ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        on = newState;
    }

    @Override
    public void init() {
        if (camera == null) {
            camera = Camera.open();
        }
    }

    @Override
    public void tearDown() {
        if (camera != null) {
            try {
                toggle(false);
            } finally {
                camera.release();
                camera = null;
            }
        }
    }
}
