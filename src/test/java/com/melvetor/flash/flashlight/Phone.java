package com.melvetor.flash.flashlight;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.melvetor.flash.flashlight.activity.MainActivity;
import com.melvetor.flash.flashlight.service.TorchService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: a phone with a camera flash that offers torch mode, on which the
 * app's screens and its torch service run as Android runs them.
 */
class Phone extends ExternalResource {

    Application app;
    SharedPreferences prefs;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private ServiceController<TorchService> torchService;
    private int startId;
    /** What ended a thread of the app: on a phone, each ends the app. */
    private final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());

    @Override
    protected void before() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(camera()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
    }

    void grantCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    ActivityController<MainActivity> launch() {
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()),
                MainActivity.class);
    }

    /** Opens an activity over the one on top, which the phone pauses and stops, or closes if it finishes. */
    <T extends Activity> ActivityController<T> open(Intent intent, Class<T> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        if (!screens.isEmpty()) {
            ActivityController<?> top = screens.get(screens.size() - 1);
            if (top.get().isFinishing()) {
                screens.remove(top);
                top.close();
            } else {
                top.pause().stop();
            }
        }
        ActivityController<T> screen = Robolectric.buildActivity(expected, intent).setup();
        screens.add(screen);
        runServices();
        return screen;
    }

    /** Opens the activity that a screen started last. */
    <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        return open(shadowOf(from).getNextStartedActivity(), expected);
    }

    /** Stops, creates and starts the torch service as the app asked since the last call. */
    TorchService runServices() {
        idle(0);
        while (shadowOf(app).getNextStoppedService() != null) {
            if (torchService != null) {
                torchService.destroy();
                torchService = null;
            }
        }
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            if (torchService == null) {
                torchService = Robolectric.buildService(TorchService.class, start).create();
            }
            torchService.withIntent(start).startCommand(0, ++startId);
        }
        idle(0);
        return torchService == null ? null : torchService.get();
    }

    /** The parameters of the back camera, which the app's torch drives. */
    static Camera.Parameters camera() {
        return Camera.open(0).getParameters();
    }

    String flash() {
        return camera().getFlashMode();
    }

    /** The number of times the flash comes on in the next ms. */
    int flashesIn(long ms) {
        int flashes = 0;
        boolean wasOn = "torch".equals(flash());
        for (long t = 0; t < ms; t += 2) {
            idle(2);
            boolean on = "torch".equals(flash());
            flashes += on && !wasOn ? 1 : 0;
            wasOn = on;
        }
        return flashes;
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Override
    protected void after() {
        shutDown();
        assertEquals("[]", crashes.toString());
    }

    void shutDown() {
        for (ActivityController<?> screen : screens) {
            screen.close();
        }
        screens.clear();
        if (torchService != null) {
            torchService.destroy();
            torchService = null;
        }
    }
}
