/*
 * Checks TorchService's flash patterns by starting the service with intent extras and sampling the
 * flash state millisecond by millisecond as the phone idles. Requests posted on the Otto bus from
 * BusProvider replace or end a running pattern, or take the service out of the foreground. The
 * FailingCamera shadow and the Errors subscriber cover startup failure, where the service posts a
 * ShutdownEvent and stops itself.
 */
package com.melvetor.flash.flashlight;

import android.app.Notification;
import android.content.Intent;
import android.hardware.Camera;

import com.melvetor.flash.flashlight.activity.MainActivity;
import com.melvetor.flash.flashlight.bus.BusProvider;
import com.melvetor.flash.flashlight.bus.ShutdownEvent;
import com.melvetor.flash.flashlight.bus.ToggleRequestEvent2;
import com.melvetor.flash.flashlight.service.TorchService;
import com.squareup.otto.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TorchServiceTest {

    @Rule
    public final Phone phone = new Phone();

    /**
     * The tests use mode 0 for SOS and 10 for equal on and off phases. persistence decides whether
     * the lit torch goes to the foreground.
     */
    private TorchService lightUp(int mode, boolean persistence) {
        phone.app.startService(new Intent(phone.app, TorchService.class)
                .putExtra("auto_on", true).putExtra("mode", mode).putExtra("persistence", persistence));
        return phone.runServices();
    }

    private boolean lit() {
        // Only the "torch" flash mode counts as lit. An off flash reads "off".
        return "torch".equals(phone.flash());
    }

    @Test
    public void aDigitFlashesThatManyTimesASecondWithEqualPhases() {
        lightUp(10, false);
        int litMs = 0;
        // One sample per idled millisecond over 990 ms. Equal phases give exactly 495 lit samples,
        // and 9 flashes are counted in that span.
        for (int ms = 0; ms < 990; ms++) {
            litMs += lit() ? 1 : 0;
            phone.idle(1);
        }
        assertEquals(990 / 2, litMs);
        assertEquals(9, phone.flashesIn(990));
    }

    @Test
    public void sosSignalsInMorseAndRepeats() {
        lightUp(0, false);
        // dot, dot, dot, dash, dash, dash, dot, dot, dot: on and off times in 200 ms units
        int[] units = {1, 1, 1, 1, 1, 3, 3, 1, 3, 1, 3, 3, 1, 1, 1, 1, 1, 7};
        for (int repeat = 0; repeat < 2; repeat++) {
            // Each phase is sampled 100 ms in, the middle of its first 200 ms unit, and then idled
            // to its end. Even indices are on. One pass spans 34 units, or 6800 ms, and the second
            // pass checks that the pattern restarts from the first dot.
            for (int i = 0; i < units.length; i++) {
                phone.idle(100);
                assertEquals("signal " + i, i % 2 == 0, lit());
                phone.idle(units[i] * 200 - 100);
            }
        }
    }

    @Test
    public void aNewRequestEndsTheRunningPattern() {
        lightUp(0, false);
        // The request turns the torch on at once and steadily, with no flashes in three seconds,
        // so the SOS pattern is gone.
        BusProvider.getBus().post(new ToggleRequestEvent2(true, false, 1));
        assertTrue(lit());
        assertEquals(0, phone.flashesIn(3000));
        assertTrue(lit());

        BusProvider.getBus().post(new ToggleRequestEvent2(false, false, 1));
        assertEquals("off", phone.flash());
    }

    @Test
    public void withPersistenceTheLitTorchRunsInTheForeground() {
        TorchService service = lightUp(1, true);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The ongoing flag keeps the notification from being swiped away while the torch is lit.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        BusProvider.getBus().post(new ToggleRequestEvent2(false, true, 1));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    /** A camera that stops taking parameters once it is open. */
    @Implements(Camera.class)
    public static class FailingCamera extends ShadowCamera {
        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            throw new RuntimeException("setParameters failed");
        }
    }

    public static class Errors {
        /**
         * Holds the error text of each ShutdownEvent received while registered.
         */
        final List<String> texts = new ArrayList<>();

        @Subscribe
        public void onShutdown(ShutdownEvent event) {
            texts.add(event.getError());
        }
    }

    @Test
    @Config(shadows = FailingCamera.class)
    public void aCameraThatFailsStopsTheServiceWithItsError() {
        Errors errors = new Errors();
        // The subscriber is registered only around the start, so it records only the failure from
        // this startup.
        BusProvider.getBus().register(errors);
        TorchService service = lightUp(4, false);
        BusProvider.getBus().unregister(errors);

        // The error carried by the event is the exception's own message.
        assertEquals("setParameters failed", errors.texts.get(0));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // A failed start leaves no flashing in the following second.
        assertEquals(0, phone.flashesIn(1000));
    }
}
