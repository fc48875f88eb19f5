/*
 * Drives a blinking light in two modes: a camera torch strobe and a screen that alternates black
 * and white. The torch strobe runs on a worker thread that switches flash parameters on the shared
 * static camera until requestStop is set, while the screen strobe reposts itself on the
 * main-thread Handler. processOnClick opens the camera if none is held and lights it,
 * processOffClick releases it, and the flag in Utils records the lit state that create, resume,
 * pause and back all check. A seek bar sets both half-periods as 1300 ms minus its progress.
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
import android.widget.Toast;

import com.melvetor.flash.flashlight.R;
import com.melvetor.flash.flashlight.util.Constant;
import com.melvetor.flash.flashlight.util.Light;
import com.melvetor.flash.flashlight.util.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.List;

public class BlinkActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    public  volatile  BlinkActivity controller;
    private AdView mAdView;
    SurfaceView preview;
    Camera.Parameters params;
    /**
     * Base from which the seek bar progress is subtracted; a progress of 300 gives 1000 ms for
     * each phase.
     */
    private int DEFAULT_MINUS_TIME = 1300;
    Window window;
    /**
     * While 0, flashOnApp runs its first-time setup (flash off, preview start); the autofocus
     * callback sets it to 1 and processOffClick resets it to 0.
     */
    int count = 0;
    LinearLayout ll_blinkcontrol;
    Thread flashThread;
    /**
     * Level restored when screen strobing ends; stays 50 if the system setting cannot be read.
     */
    int brightness = 50;
    boolean screenFlashRunning = false;
    Handler handler = new Handler();
    ImageView ivFlashOnOff, ivScreen;
    /**
     * Volatile because the UI thread writes it and the strobe worker reads it between camera
     * writes.
     */
    public volatile boolean requestStop = false;
    public volatile boolean isRunning = false;
    SurfaceHolder mHolder;
    /**
     * Milliseconds the torch stays lit and also the length of each screen phase; delayoff is the
     * unlit torch time.
     */
    public int delay = 100;
    public int delayoff = 100;
    FlashRunnable runnableFlash = new FlashRunnable();
    public final Handler mHandler = new Handler();
    public final Runnable mShowToastRunnable = new Runnable() {
        public void run() {
            Toast.makeText(BlinkActivity.this, "Flash", Toast.LENGTH_SHORT).show();
        }
    };
    private boolean screenWhite = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blink);

        mAdView = (AdView) findViewById(R.id.adViewblink);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Before the seek bar moves, both values become 1300 - 100 = 1200 ms.
        delay = DEFAULT_MINUS_TIME - delay;
        delayoff = DEFAULT_MINUS_TIME - delayoff;
        preview = (SurfaceView) findViewById(R.id.preview);
        mHolder = preview.getHolder();
        ivFlashOnOff = (ImageView) findViewById(R.id.ivFlashOnOff);
        ivScreen = (ImageView) findViewById(R.id.ivScreen);
        ll_blinkcontrol = (LinearLayout) findViewById(R.id.ll_blinkcontrol);
        window = getWindow();
        //Remember the current system brightness
        try {
            brightness = android.provider.Settings.System.getInt(
                    getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
            Log.v("Brightnedss", ":--" + brightness);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }
        // A flag left on from earlier means a torch may still be lit, so any held camera is
        // released and the other torch path is switched off before the screen is used.
        if (Utils.getIsFlashOn()) {
            if (getmCameraActivity() != null) {
                try {
                    flashOffApp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            count = 0;
            turnMotorolaOff();
        }
        SeekBar sbSpeed = (SeekBar) findViewById(R.id.sbSpeed);
        sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Larger progress gives a faster blink: progress 1000 leaves 300 ms per phase.
                delayoff = (DEFAULT_MINUS_TIME - progress);
                delay = (DEFAULT_MINUS_TIME - progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //Flash light
        ivFlashOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state stands for the torch strobe being on.
                if (ivFlashOnOff.isSelected()) {
                    ivFlashOnOff.setSelected(false);
                    // The flag is set first and the main thread then sleeps a second, giving the
                    // worker time to see it before the camera is released underneath it.
                    requestStop = true;
                    try {
                        Thread.sleep(1000);
                        if (Utils.getIsFlashOn()) {
                            processOffClick();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else {
                    ivFlashOnOff.setSelected(true);
                    // A worker still in the cycle it was stopped in carries on, so the camera that
                    // the stop released is opened again before the flag lets it write.
                    if (flashThread != null && flashThread.isAlive()) {
                        processOnClick();
                    }
                    requestStop = false;
                    // A new worker is started only when none is alive; otherwise the old worker,
                    // seeing the cleared flag, resumes toggling.
                    if (flashThread == null || !flashThread.isAlive()) {
                        try {
                            processOnClick();
                            // processOnClick has just lit the torch, so this sleep makes the first
                            // lit phase last delay ms before the worker begins with its unlit
                            // phase.
                            Thread.sleep(delay);
                            // If the camera could not be opened, no worker is started.
                            if (getmCameraActivity() != null) {
                                flashThread = new Thread(runnableFlashLight);
                                flashThread.start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure here leaves the button unselected to match the stopped
                            // strobe.
                            ivFlashOnOff.setSelected(false);
                        }
                    }
                }
            }

        });
        //Blinkscreen
        ivScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The torch strobe is stopped first, if not already, before screen strobing
                // starts.
                if (!requestStop) {
                    ivFlashOnOff.setSelected(false);
                    requestStop = true;
                    try {
                        Thread.sleep(1000);
                        if (Utils.getIsFlashOn()) {
                            processOffClick();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Controls are hidden while the screen blinks; a touch brings them back.
                ll_blinkcontrol.setVisibility(View.INVISIBLE);

                screenFlashRunning = true;
                // On the 0 to 255 scale, 100 gives a window brightness of 100 / 255, about 0.39.
                setBrightness(100);
                handler.post(runnableFlash);

            }
        });

        //Touch on whole screen
        LinearLayout ll_blink = (LinearLayout) findViewById(R.id.ll_blink);
        ll_blink.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is not consumed (false is returned), and it ends screen strobing by
                // restoring the saved brightness, showing the controls and removing the pending
                // repost.
                v.setBackgroundColor(getResources().getColor(R.color.Trancepernt));
                if (screenFlashRunning) {
                    setBrightness(brightness);
                    ll_blinkcontrol.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(runnableFlash);
                    screenFlashRunning = false;
                }
                return false;
            }
        });
    }

    /**
     * The system value is written only when allowed, but the window override is always set, as
     * value / 255; e.g. 50 gives about 0.196.
     */
    private void setBrightness(int value) {
        // From Marshmallow on, the system setting may be written only with the user's grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
            android.provider.Settings.System.putInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS,
                    value);
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = (float)value / 255;
        window.setAttributes(lp);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Strobing callbacks are removed and brightness restored, though screenFlashRunning stays
        // true, so onResume repeats the restore.
        if (screenFlashRunning) {
            setBrightness(brightness);
            handler.removeCallbacks(runnableFlash);
        }
        // The worker leaves its loop at its next flag check; if the camera is released before
        // that, it ends through its RuntimeException path.
        requestStop = true;
        if (requestStop) {
            handler.removeCallbacks(runnableFlashLight);
        }
        if (Utils.getIsFlashOn()) {
            processOffClick();
        }
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onBackPressed() {
        if (screenFlashRunning) {
            setBrightness(brightness);
            handler.removeCallbacks(runnableFlash);
        }
        requestStop = true;
        if (requestStop) {
            handler.removeCallbacks(runnableFlashLight);
        }
        try {
            // Back waits half a second, then releases the camera and switches the torch off
            // without checking the flag.
            Thread.sleep(500);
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
        // Same cleanup as in onCreate, so returning to the screen never finds the torch still lit
        // by this activity.
        if (Utils.getIsFlashOn()) {
            if (getmCameraActivity() != null) {
                try {
                    flashOffApp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            count = 0;
            turnMotorolaOff();
        }
        // The button follows the flag, which the block above normally clears, so it usually ends
        // unselected.
        if (Utils.getIsFlashOn()) {
            ivFlashOnOff.setSelected(true);
        } else if (!Utils.getIsFlashOn()) {
            ivFlashOnOff.setSelected(false);
        }
    }

    /**
     * Opens the camera only when none is held and binds the preview to the current holder; if
     * Camera.open fails the camera stays null and only the turnMotorolaOn path runs.
     */
    private void processOnClick() {
        if (getmCameraActivity() == null) {
            try {
                mHolder.addCallback(this);
                // Surfaces before Honeycomb need the push-buffer type for a camera preview.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }
                setmCameraActivity(Camera.open());
                try {
                    if (mHolder != null) {
                        getmCameraActivity().setPreviewDisplay(mHolder);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (getmCameraActivity() != null) {
            flashOnApp();
        }
        turnMotorolaOn();
    }

    /**
     * Reads fresh parameters into the shared params field and stops early when the device reports
     * no flash modes.
     */
    private void flashOnApp() {
        setCameraParams(getmCameraActivity().getParameters());
        List<String> flashModes = getCameraParams().getSupportedFlashModes();
        if (flashModes == null) {
            return;
        }
        // First-time setup writes flash off and starts the preview, which the torch needs on many
        // devices, and re-registers this activity on the holder.
        if (count == 0) {
            getCameraParams().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            getmCameraActivity().setParameters(getCameraParams());
            preview = (SurfaceView) findViewById(R.id.preview);
            mHolder = preview.getHolder();
            mHolder.addCallback(this);
            try {
                getmCameraActivity().startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Utils.setIsFlashOn(true);
        }
        String flashMode = getCameraParams().getFlashMode();
        // When the torch mode is already set, nothing is written.
        if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                getCameraParams().setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getmCameraActivity().setParameters(getCameraParams());
            } else {
                // Without torch support the flash is set to on and an autofocus is requested to
                // fire it.
                getCameraParams().setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                getmCameraActivity().setParameters(getCameraParams());
                try {
                    getmCameraActivity().autoFocus(new Camera.AutoFocusCallback() {
                        public void onAutoFocus(boolean success, Camera camera) {
                            // After the first autofocus the setup block above is skipped on later
                            // calls.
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

    /**
     * The flag is set only when enabling does not throw.
     */
    static void turnMotorolaOn() {
        try {
            new Light().enable(true);
            Utils.setIsFlashOn(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resetting count makes the next processOnClick repeat the first-time setup on the freshly
     * opened camera.
     */
    private void processOffClick() {
        if (getmCameraActivity() != null) {
            count = 0;
            flashOffApp();
        }
        turnMotorolaOff();
    }

    /**
     * Requires a held camera; clearing the static reference lets processOnClick open a new one.
     */
    private void flashOffApp() {
        getmCameraActivity().stopPreview();
        getmCameraActivity().release();
        setmCameraActivity(null);
        Utils.setIsFlashOn(false);
    }

    static void turnMotorolaOff() {
        try {
            new Light().enable(false);
            Utils.setIsFlashOn(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new surface replaces the holder and, when a camera is held, becomes its preview
        // display.
        this.mHolder = holder;
        this.mHolder.addCallback(this);
        if (getmCameraActivity() != null) {
            try {
                getmCameraActivity().setPreviewDisplay(mHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.mHolder = holder;
        this.mHolder.addCallback(this);
        if (getmCameraActivity() != null) {
            try {
                getmCameraActivity().setPreviewDisplay(mHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The holder is dropped with its surface; surfaceCreated supplies a new one.
        mHolder = null;
    }

    /**
     * Static, so it is shared by every instance of this activity and read by the worker thread.
     */
    static Camera mCameraActivity;

    public static Camera getmCameraActivity() {
        return mCameraActivity;
    }

    public static void setmCameraActivity(Camera mCamera) {
        mCameraActivity = mCamera;
    }

    /**
     * Returns the parameters last read by flashOnApp, or null before its first call.
     */
    public Camera.Parameters getCameraParams() {
        return params;
    }

    public void setCameraParams(Camera.Parameters params) {
        this.params = params;
    }


    //runable object for blinkscreen
    public class FlashRunnable implements Runnable {
        /**
         * Each run flips the background and reposts itself after delay ms, so a full black-white
         * cycle takes twice delay; with 1200 ms that is 2.4 s. Vibration and sound fire only on
         * the switch to white.
         */
        @Override
        public void run() {
            if (screenWhite) {
                findViewById(R.id.ll_blink).setBackgroundColor(getResources().getColor(R.color.black));
            } else {
                Constant.setVibrate(BlinkActivity.this);
                Constant.setSound(BlinkActivity.this);
                findViewById(R.id.ll_blink).setBackgroundColor(getResources().getColor(R.color.white));
            }
            screenWhite = !screenWhite;
            handler.postDelayed(runnableFlash, delay);
        }
    }

    //use runable object for blinkflashlight
    Runnable runnableFlashLight = new Runnable() {
        // Both parameter sets are built once from the camera's settings at start; each loop turns
        // the torch off for delayoff, vibrates and plays sound, then lights it for delay. With
        // both at 300 ms a cycle lasts 600 ms.
        public void run() {
            Camera.Parameters withFlash = getmCameraActivity().getParameters();
            Camera.Parameters withoutFlash = getmCameraActivity().getParameters();
            withFlash.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            withoutFlash.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

            while (!requestStop) {
                try {
                    // Each write is guarded again so a stop requested mid-sleep skips the write
                    // that would follow.
                    if (!requestStop) {
                        getmCameraActivity().setParameters(withoutFlash);
                    }
                    Thread.sleep(delayoff);
                    Constant.setVibrate(BlinkActivity.this);
                    Constant.setSound(BlinkActivity.this);
                    if (!requestStop) {
                        getmCameraActivity().setParameters(withFlash);
                    }
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    // An interrupted sleep only shortens that phase; the loop continues until the
                    // flag is set.
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    // The camera was released under this worker, as when the screen pauses.
                    e.printStackTrace();
                    return;
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Releases the ad view before the activity is torn down.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
