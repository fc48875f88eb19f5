/*
 * Shows the menu with a banner ad and one interstitial ad, and each icon starts a feature
 * activity. Screen and Rainbow go through the interstitial: if it has loaded it is shown and the
 * target opens when it closes, otherwise the target opens at once. backToMain ends the menu with
 * RESULT_OK and an empty intent. Banner pause, resume and destroy follow the activity lifecycle.
 */
package com.melvetor.flash.flashlight.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melvetor.flash.flashlight.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MenuActivity extends Activity {

    ImageView ivMainScreen, ivSpiral, ivScreen, ivLight, ivRainbow, ivBli, ivText, ivSetting;
    private AdView mAdView;
    /**
     * One interstitial serves both Screen and Rainbow; the listener set on the last tap decides
     * which screen opens on close.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        mAdView = (AdView) findViewById(R.id.adViewmenu);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
        // Loaded ahead of time, so the first tap can show it.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        ivMainScreen = (ImageView) findViewById(R.id.ivMainScreen);
        ivMainScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToMain();
            }
        });

        ivSpiral = (ImageView) findViewById(R.id.ivSpiral);
        ivSpiral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MenuActivity.this, SpiralActivity.class));
            }
        });

        ivScreen = (ImageView) findViewById(R.id.ivScreen);
        ivScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the ad if loaded or opens the screen directly; the listener below is set
                // either way.
                showScreen();

                // The close arrives after this handler returns, so setting the listener after show
                // still catches it; each tap replaces the previous listener.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        startActivity(new Intent(MenuActivity.this, ScreenActivity.class));
                        // A shown interstitial is not shown again, so a fresh one is loaded for
                        // the next tap.
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                });
            }
        });

        ivLight = (ImageView) findViewById(R.id.ivLight);
        ivLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MenuActivity.this, LightActivity.class));
            }
        });

        ivRainbow = (ImageView) findViewById(R.id.ivRainbow);
        ivRainbow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRainbow();
                // Same scheme as the Screen icon, with RainbowActivity as the target opened on
                // close.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        startActivity(new Intent(MenuActivity.this, RainbowActivity.class));
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                });
            }
        });

        ivBli = (ImageView) findViewById(R.id.ivBli);
        ivBli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MenuActivity.this, BlinkActivity.class));
            }
        });

        ivText = (ImageView) findViewById(R.id.ivText);
        ivText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MenuActivity.this, TextActivity.class));
            }
        });

        ivSetting = (ImageView) findViewById(R.id.ivSetting);
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MenuActivity.this, SettingActivity.class));
            }
        });

    }


    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    public void showScreen() {
        // isLoaded is false while the first load or a reload is in progress, so those taps open
        // the screen without an ad.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            startActivity(new Intent(this, ScreenActivity.class));
        }
    }


    public void showRainbow() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            startActivity(new Intent(this, RainbowActivity.class));
        }
    }


    public void backToMain() {
        Intent returnIntent = new Intent();
        // The empty intent carries no data; the caller sees only RESULT_OK before this activity
        // finishes.
        setResult(RESULT_OK, returnIntent);
        finish();
    }


}
