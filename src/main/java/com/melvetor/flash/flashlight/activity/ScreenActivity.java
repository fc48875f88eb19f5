/*
 * Turns the screen into a light. A power button switches between brightness level 100 on a white
 * background and the remembered brightness on a drawable background. The brightness read from
 * system settings in onCreate is kept in one field, and onPause, onResume and onDestroy all
 * restore it. While the light is on, the button hides one second after it appears, whether it
 * appeared from switching on or from a tap on the layout. Switching off cancels the pending hide
 * and shows the button again. A banner ad is loaded and follows the lifecycle.
 */
package com.melvetor.flash.flashlight.activity;

import android.content.ContentResolver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvetor.flash.flashlight.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ScreenActivity extends AppCompatActivity {

    RelativeLayout llMainScreenLayout;

    Window window;
    /**
     * Brightness to restore, on the 0–255 system scale. It stays at 50 if the setting cannot be
     * read.
     */
    int brightness = 50;

    boolean isPowerOn = false;

    Handler handler = new Handler();

    /**
     * Checks isPowerOn at the moment it fires, because the touch listener posts it whether the
     * light is on or off. When the light is off, the button stays visible.
     */
    Runnable powerButtonHideRunner = new Runnable() {
        @Override
        public void run() {
            if (isPowerOn) {
                final ImageView ivFlashScreenWhitePowerBtn = (ImageView) findViewById(R.id.ivFlashScreenWhitePowerBtn);
                ivFlashScreenWhitePowerBtn.setVisibility(View.INVISIBLE);
            }
        }
    };
    private AdView mAdView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);

        mAdView = (AdView) this.findViewById(R.id.adViewscreen);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        window = getWindow();
        try {
            brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            Log.v("Brightnedss", ":--" + brightness);
        } catch (Settings.SettingNotFoundException ex) {
            Log.e("Error", "Cannot access system brightness");
            ex.printStackTrace();
        }

        llMainScreenLayout = (RelativeLayout) findViewById(R.id.linearFlashScreenWhiteMain);

        final ImageView ivFlashScreenWhitePowerBtn = (ImageView) findViewById(R.id.ivFlashScreenWhitePowerBtn);
        ivFlashScreenWhitePowerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isPowerOn is read before it flips. So the first tap calls setScreenOn and only
                // afterwards sets the flag to true.
                if (!isPowerOn) {
                    setScreenOn(view);
                } else {
                    setScreenOff(view);
                }
                isPowerOn = !isPowerOn;
            }
        });

        llMainScreenLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                final ImageView ivFlashScreenWhitePowerBtn = (ImageView) findViewById(R.id.ivFlashScreenWhitePowerBtn);
                ivFlashScreenWhitePowerBtn.setVisibility(View.VISIBLE);

                // Every touch schedules its own hide one second later. Returning false leaves the
                // event free for other handlers.
                handler.postDelayed(powerButtonHideRunner, 1000);

                return false;
            }
        });
    }

    public void setScreenOn(View view) {
        // Writes 100 to the system setting when allowed, and sets this window to 100 / 255 ≈ 0.39.
        setBrightness(100);

        view.setSelected(true);
        llMainScreenLayout.setBackgroundColor(getResources().getColor(R.color.white));

        handler.postDelayed(powerButtonHideRunner, 1000);
    }

    public void setScreenOff(View view) {
        setBrightness(brightness);

        view.setSelected(false);
        llMainScreenLayout.setBackgroundResource(R.drawable.bg);

        final ImageView ivFlashScreenWhitePowerBtn = (ImageView) findViewById(R.id.ivFlashScreenWhitePowerBtn);
        ivFlashScreenWhitePowerBtn.setVisibility(View.VISIBLE);

        // Cancels any queued hide so the button stays shown while the light is off.
        handler.removeCallbacks(powerButtonHideRunner);
    }

    private void setBrightness(int brightness) {
        ContentResolver cResolver = getContentResolver();
        // Writing this system setting needs the write-settings permission, which from Marshmallow
        // on the user grants; without it only the window below is brightened.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Converts the 0–255 setting to the window's 0–1 scale. For example, the default of 50
        // gives about 0.196.
        layoutParams.screenBrightness = brightness / (float) 255;
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onPause() {
        // Putting back the remembered brightness here and in onDestroy undoes any change
        // setScreenOn made before the screen was left.
        setBrightness(brightness);
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        setBrightness(brightness);

        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        setBrightness(brightness);

        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
