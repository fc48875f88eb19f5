package com.melvetor.flash.flashlight.service;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.melvetor.flash.flashlight.R;
import com.melvetor.flash.flashlight.activity.MainActivity;
import com.melvetor.flash.flashlight.bus.BusProvider;
import com.melvetor.flash.flashlight.bus.PersistenceChangeEvent;
import com.melvetor.flash.flashlight.bus.ShutdownEvent;
import com.melvetor.flash.flashlight.bus.ToggleRequestEvent2;
import com.melvetor.flash.flashlight.core.CameraTorch;
import com.melvetor.flash.flashlight.core.Torch;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

/**
 * Drives the torch for MainActivity: it takes the toggle requests from the bus and lights the
 * torch steadily, as a strobe or as SOS, by the mode code of the wheel (position % 11 over SOS,
 * 0-9).
 */
public class TorchService extends Service {

    private static final int NOTIFICATION_ID = 1;
    private static final int UNIT = 200;
    /**
     * SOS in Morse, in ms, alternately on and off: dots of one unit, dashes of three, one unit
     * between signals, three between letters and seven before it repeats.
     */
    private static final int[] SOS = {UNIT, UNIT, UNIT, UNIT, UNIT, 3 * UNIT,
            3 * UNIT, UNIT, 3 * UNIT, UNIT, 3 * UNIT, 3 * UNIT,
            UNIT, UNIT, UNIT, UNIT, UNIT, 7 * UNIT};

    private final Bus bus = BusProvider.getBus();
    private final Handler handler = new Handler();
    private Torch torch;
    private boolean lightOn;
    private boolean persistence;
    /**
     * Durations in ms of the running pattern, alternately on and off.
     */
    private int[] pattern;
    private int step;

    private final Runnable patternStep = new Runnable() {
        @Override
        public void run() {
            if (setTorch(step % 2 == 0)) {
                handler.postDelayed(this, pattern[step]);
                step = (step + 1) % pattern.length;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        torch = new CameraTorch();
        bus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        persistence = intent.getBooleanExtra("persistence", persistence);
        if (intent.getBooleanExtra("auto_on", false)) {
            light(true, intent.getIntExtra("mode", 1));
        } else {
            updateForeground();
        }
        return START_NOT_STICKY;
    }

    @Subscribe
    public void onToggleRequest(ToggleRequestEvent2 event) {
        persistence = event.getPersistence();
        light(event.getRequestedState(), event.getModeCode());
    }

    @Subscribe
    public void onPersistenceChange(PersistenceChangeEvent event) {
        persistence = event.getState();
        updateForeground();
    }

    /**
     * Ends the running pattern, then lights the torch in the mode: 0 SOS, 2 to 10 a strobe of
     * mode - 1 flashes a second, any other steady.
     */
    private void light(boolean on, int mode) {
        handler.removeCallbacks(patternStep);
        lightOn = on;
        if (!on) {
            releaseTorch();
        } else if (mode == 0 || mode >= 2) {
            pattern = mode == 0 ? SOS : new int[]{500 / (mode - 1), 500 / (mode - 1)};
            step = 0;
            patternStep.run();
        } else {
            setTorch(true);
        }
        updateForeground();
    }

    /**
     * Opens the camera on first use; where it can't be opened or driven, tells MainActivity and
     * stops.
     */
    private boolean setTorch(boolean on) {
        try {
            if (on) {
                torch.init();
            }
            torch.toggle(on);
            return true;
        } catch (RuntimeException e) {
            lightOn = false;
            bus.post(new ShutdownEvent(e.getMessage()));
            stopSelf();
            return false;
        }
    }

    private void releaseTorch() {
        try {
            torch.tearDown();
        } catch (RuntimeException e) {
            // a camera that can't be turned off is released all the same, which puts its light out
        }
    }

    private void updateForeground() {
        if (persistence && lightOn) {
            PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_led_on)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentIntent(open)
                    .setOngoing(true)
                    .build());
        } else {
            stopForeground(true);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(patternStep);
        releaseTorch();
        stopForeground(true);
        bus.unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Whether the service runs in the foreground, from ActivityManager's running services.
     */
    public static boolean isServiceRunningInForeground(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return service.foreground;
            }
        }
        return false;
    }
}
