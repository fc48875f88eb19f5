/*
 * Runs two blinking modes: a camera torch toggled on a background thread, and a full-screen
 * white/black flash with vibrate and sound stepped by the main-thread handler. Two seek bars set
 * the on and off intervals. processOnClick opens the static shared camera and lights it.
 * processOffClick and flashOffApp stop the preview, release the camera and null the field, while
 * Utils' flash flag follows each switch. The volatile requestStop flag is the only signal to the
 * torch thread, so stop paths set it, wait, and only then release the camera. Pause, back and
 * resume restore brightness and switch the flash off.
 */
package com.melvetor.flash.flashlight.activity;

import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.melvetor.flash.flashlight.R;
import com.melvetor.flash.flashlight.util.Constant;
import com.melvetor.flash.flashlight.util.Light;
import com.melvetor.flash.flashlight.util.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.List;

public class LightActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    SurfaceHolder mHolder;
    SurfaceView preview;
    Thread flashThread;
    /**
     * Static, so every instance and the static helpers share one camera; null means no camera is
     * held.
     */
    static Camera mCameraActivity;
    /**
     * 0 means the next flashOnApp must set flash off and restart the preview; the autofocus
     * callback sets it to 1 and processOffClick resets it to 0.
     */
    int count = 0;
    private AdView mAdView;
    Camera.Parameters params;
    ImageView ivFlashIntervalOnOff, ivScreenInterval;
    LinearLayout ll_onOffIntervalContrller;
    Window window;
    /**
     * System brightness read at start, restored whenever the screen flash ends; stays 50 if the
     * setting cannot be read.
     */
    int brightness = 50;
    boolean screenFlashRunning = false;
    Handler handler = new Handler();
    private int DEFAULT_MINUS_TIME = 1300; // change according to your need
    public volatile boolean requestStop = false;
    public volatile boolean isRunning = false;
    public volatile LightActivity controller;
    public int delay = 100; // default on interval time
    public int delayoff = 100; // default off interval time

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light);

        mAdView = (AdView) findViewById(R.id.adViewlight);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Turns the stored values into sleep times, so the default 100 becomes 1300 - 100 = 1200
        // ms for each phase.
        delay = DEFAULT_MINUS_TIME - delay; // changing value
        delayoff = DEFAULT_MINUS_TIME - delayoff;
        preview = (SurfaceView) findViewById(R.id.preview);
        mHolder = preview.getHolder();

        ivFlashIntervalOnOff = (ImageView) findViewById(R.id.ivFlashIntervalOnOff);
        ivScreenInterval = (ImageView) findViewById(R.id.ivScreenInterval);
        ll_onOffIntervalContrller = (LinearLayout) findViewById(R.id.ll_onOffIntervalContrller);

        try {
            window = getWindow();
            // Get the current system brightness
            brightness = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
            Log.v("Brightnedss", ":--" + brightness);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }

        // if the flash was left on, turn it off before using this screen
        if (Utils.getIsFlashOn()) {
            if (LightActivity.getmCameraActivity() != null) {
                try {
                    flashOffApp();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            count = 0;
            LightActivity.turnMotorolaOff();
        }


        SeekBar sbOnInterval = (SeekBar) findViewById(R.id.sbOnInterval);
        sbOnInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
                // Inverted, so a higher slider gives a shorter phase: progress 300 gives 1000 ms
                // on.
                delay = DEFAULT_MINUS_TIME - progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });

        SeekBar sbOffInterval = (SeekBar) findViewById(R.id.sbOffInterval);
        sbOffInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
                delayoff = DEFAULT_MINUS_TIME - progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });



        ivFlashIntervalOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ivFlashIntervalOnOff.isSelected()) {
                    // Runnable is off
                    ivFlashIntervalOnOff.setSelected(false);

                    // Stopping runnable
                    requestStop = true;
                    try {
                        // Blocks the main thread so the torch thread can finish its current switch
                        // before the camera is released below.
                        Thread.sleep(1000); // wait for 1 second to finish runnable

                        if (Utils.getIsFlashOn()) {
                            processOffClick();
                        }

                        handler.removeCallbacks(runnableFlashLight);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Runnable is on
                    ivFlashIntervalOnOff.setSelected(true);

                    // A thread still in the cycle it was stopped in carries on, so the camera that
                    // the stop released is opened again before the flag lets it write.
                    if (flashThread != null && flashThread.isAlive()) {
                        processOnClick();
                    }
                    requestStop = false;

                    if (flashThread == null || !flashThread.isAlive()) {
                        // Starting runnable
                        try {
                            processOnClick();
                            // Sleeps on the main thread before the thread starts; the thread is
                            // created only if processOnClick managed to open the camera.
                            Thread.sleep(delay); // wait before starting flash
                            if (LightActivity.getmCameraActivity() != null) {
                                flashThread = new Thread(runnableFlashLight);
                                flashThread.start();
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }


            }
        });

        ivScreenInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // requestStop starts false, so the first tap runs this stop path and sleep even if
                // the torch never ran; once stopped it is skipped.
                if (!requestStop) {
                    // Stopping runnable
                    ivFlashIntervalOnOff.setSelected(false);
                    requestStop = true;
                    try {
                        Thread.sleep(1000); // wait for 1 second to finish runnable
                        if (Utils.getIsFlashOn()) {
                            processOffClick();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Hides the controls so the whole layout shows the flash; a touch on the layout
                // brings them back.
                ll_onOffIntervalContrller.setVisibility(View.INVISIBLE);
                screenFlashRunning = true;
                // Passes 100 out of 255, so the window is set to 100 / 255 ≈ 0.39.
                setBrightness(100);
                handler.post(runnableFlash);
            }
        });

        // on touch to make ll visible on screen
        LinearLayout llOnInterval = (LinearLayout) findViewById(R.id.ll_onOffInterval);
        llOnInterval.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true below consumes the touch, so the empty click listener on the same
                // layout is not reached.
                view.setBackgroundColor(getResources().getColor(R.color.Trancepernt));
                if (screenFlashRunning) {
                    setBrightness(brightness);
                    ll_onOffIntervalContrller.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(runnableFlash);
                    screenFlashRunning = false;
                }
                return true;
            }
        });

        LinearLayout llOnInterval2 = (LinearLayout) findViewById(R.id.ll_onOffInterval);
        llOnInterval2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    // to set brightness
    private void setBrightness(int brightness) {
        // Set the system brightness using the brightness variable value; from Marshmallow on, only
        // with the user's grant
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
            android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, brightness);
        }
        // Get the current window attributes
        WindowManager.LayoutParams layoutpars = window.getAttributes();
        // Set the brightness of this window
        layoutpars.screenBrightness = brightness / (float) 255;
        // Apply attribute changes to this window
        window.setAttributes(layoutpars);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }

        // screenFlashRunning stays true here, so onResume repeats this restore and the controls
        // stay hidden until the next touch resets it.
        if (screenFlashRunning) {
            setBrightness(brightness);
            handler.removeCallbacks(runnableFlash);
        }

        // Setting the flag before processOffClick releases the camera lets the torch thread stop;
        // if it is mid-cycle, its next camera call throws and it returns.
        requestStop = true;
        if (requestStop) {
            handler.removeCallbacks(runnableFlashLight);
        }
        if (Utils.getIsFlashOn()) {
            processOffClick();
        }
    }

    @Override
    public void onBackPressed() {
        if (screenFlashRunning) {
            setBrightness(brightness);
            handler.removeCallbacks(runnableFlash);
        }

        // Stopping runnable
        requestStop = true;
        if (requestStop) {
            handler.removeCallbacks(runnableFlashLight);
        }
        try {
            // processOffClick checks for a held camera itself, so this runs even when nothing is
            // lit.
            Thread.sleep(500); // wait to finish runnable
            processOffClick();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }

        if (screenFlashRunning) {
            setBrightness(brightness);
            handler.removeCallbacks(runnableFlash);
        }

        // A lit flash is released whenever the screen returns, so the torch thread is never left
        // driving the camera across a pause.
        if (Utils.getIsFlashOn()) {
            if (LightActivity.getmCameraActivity() != null) {
                try {
                    flashOffApp();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            count = 0;
            LightActivity.turnMotorolaOff();
        }
        // After the block above, the icon shows selected only if the flag was not cleared by the
        // switch-off.
        if (Utils.getIsFlashOn()) {
            ivFlashIntervalOnOff.setSelected(true);

        } else if (!Utils.getIsFlashOn()) {
            ivFlashIntervalOnOff.setSelected(false);
        }
    }

    // on click on flash
    private void processOnClick() {
        // Opens a camera only when none is held; any failure is swallowed and leaves the field
        // null, so flashOnApp is skipped but the Light switch still runs.
        if (LightActivity.getmCameraActivity() == null) {
            try {
                mHolder.addCallback(this);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                LightActivity.setmCameraActivity(Camera.open());

                try {
                    if (mHolder != null)
                        LightActivity.getmCameraActivity().setPreviewDisplay(mHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (LightActivity.getmCameraActivity() != null) {
            flashOnApp();
        }
        LightActivity.turnMotorolaOn();
    }

    // turn on app flash
    private void flashOnApp() {
        // Stores the parameters in the field, and each later step reads and writes that same
        // object.
        setCameraParams(LightActivity.getmCameraActivity().getParameters());
        List<String> flashModes = getCameraParams().getSupportedFlashModes();
        // A camera with no flash modes is left as is and the flag unchanged.
        if (flashModes == null) {
            return;
        }
        // First call after opening: sets flash off and starts the preview, so the mode read below
        // is not torch and the torch branch always runs.
        if (count == 0) {
            getCameraParams().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            LightActivity.getmCameraActivity().setParameters(getCameraParams());
            preview = (SurfaceView) findViewById(R.id.preview);
            mHolder = preview.getHolder();
            mHolder.addCallback(this);

            try {
                LightActivity.getmCameraActivity().startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Utils.setIsFlashOn(true);
        }
        String flashMode = getCameraParams().getFlashMode();
        if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            // Turn on the flash
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                getCameraParams().setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                LightActivity.getmCameraActivity().setParameters(getCameraParams());
            } else {
                // Without torch support the flash is set to plain on and an autofocus is
                // triggered; its callback sets count to 1, so later calls skip the preview
                // restart.
                getCameraParams().setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                LightActivity.getmCameraActivity().setParameters(getCameraParams());
                try {
                    LightActivity.getmCameraActivity().autoFocus(new Camera.AutoFocusCallback() {

                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            count = 1;

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            Utils.setIsFlashOn(true);
        }
    }

    // to turn on flash
    static void turnMotorolaOn() {
        try {
            Light lgh = new Light();
            lgh.enable(true);
            Utils.setIsFlashOn(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // on click off flash
    private void processOffClick() {
        if (LightActivity.getmCameraActivity() != null) {
            count = 0;
            flashOffApp();
        }

        LightActivity.turnMotorolaOff();
    }

    // turn off flash
    private void flashOffApp() {
        try {
            // Callers check the camera first; on any exception the flag is left as it was.
            LightActivity.getmCameraActivity().stopPreview();
            LightActivity.getmCameraActivity().release();
            LightActivity.setmCameraActivity(null);
            Utils.setIsFlashOn(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // to turn off flash
    static void turnMotorolaOff() {
        try {
            Light lgh = new Light();
            lgh.enable(false);
            Utils.setIsFlashOn(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        mHolder.addCallback(this);
        if (LightActivity.getmCameraActivity() != null)
            try {
                LightActivity.getmCameraActivity().setPreviewDisplay(mHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mHolder = holder;
        mHolder.addCallback(this);
        if (LightActivity.getmCameraActivity() != null)
            try {
                LightActivity.getmCameraActivity().setPreviewDisplay(mHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // processOnClick checks the holder before attaching the preview.
        mHolder = null;
    }

    /**
     * Static accessors used by the torch thread and every switch path to reach the one shared
     * camera.
     */
    public static Camera getmCameraActivity() {
        return mCameraActivity;
    }

    public static void setmCameraActivity(Camera mCameraActivity) {
        LightActivity.mCameraActivity = mCameraActivity;
    }

    /**
     * Holds the parameters last read in flashOnApp; the torch thread uses its own copies.
     */
    public Camera.Parameters getCameraParams() {
        return params;
    }

    public void setCameraParams(Camera.Parameters params) {
        this.params = params;
    }

    // create handler for blinking screen runnable
    public class FlashRunnable implements Runnable {
        @Override
        public void run() {

            // Each run paints one phase and schedules the next on the main-thread handler: white
            // with vibrate and sound for delay, then black for delayoff. screenWhite starts false,
            // so the first phase is white.
            if (screenWhite) {
                // Either phase starts only from the white branch's post or the click that posts
                // it, and a touch or pause stops it by removing the pending post.
                findViewById(R.id.ll_onOffInterval).setBackgroundColor(getResources().getColor(R.color.black));
                handler.postDelayed(runnableFlash, delayoff);

            } else {
                Constant.setVibrate(LightActivity.this);
                Constant.setSound(LightActivity.this);
                findViewById(R.id.ll_onOffInterval).setBackgroundColor(getResources().getColor(R.color.white));
                handler.postDelayed(runnableFlash, delay);

            }
            screenWhite = !screenWhite;
        }
    }

    FlashRunnable runnableFlash = new FlashRunnable();
    /**
     * Not reset when the flash stops, so a new start continues from whichever phase was due next.
     */
    private boolean screenWhite = false;


    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    public final Handler mHandler = new Handler();
    // Runnable for changing flash by interval time
    Runnable runnableFlashLight = new Runnable() {
        @Override
        public void run() {
            // Both parameter sets are copied from the camera once, before the loop.
            // getmCameraActivity() is non-null here; the click handler starts this thread only
            // when processOnClick has opened the camera.
            Camera.Parameters params;
            Camera.Parameters paramsOff;
            params = getmCameraActivity().getParameters();
            paramsOff = getmCameraActivity().getParameters();
            // Two fixed copies let each switch be one setParameters call; with delays of 1200 and
            // 1200 a full cycle is 2.4 s.
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            paramsOff.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

            // Each cycle is off for delayoff, then torch for delay. requestStop is rechecked
            // before each write, so a stop during a sleep skips the next switch. The loop ends
            // when the camera is gone.
            while (!requestStop && getmCameraActivity() != null) {
                try {
                    if (getmCameraActivity() != null) {
                        if (!requestStop) {
                            getmCameraActivity().setParameters(paramsOff);
                        }
                        Thread.sleep(delayoff);
                        // Vibrate and sound fire once per cycle, just before the torch turns on.
                        Constant.setVibrate(LightActivity.this);
                        Constant.setSound(LightActivity.this);
                        if (!requestStop) {
                            getmCameraActivity().setParameters(params);
                        }
                        Thread.sleep(delay);
                    }
                } catch (InterruptedException e) {
                    // An interrupted sleep is logged and the loop continues, checking the flag and
                    // camera again.
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    // The camera was released under this thread, as when the screen pauses.
                    e.printStackTrace();
                    return;
                }
            }
        }
    };
}
