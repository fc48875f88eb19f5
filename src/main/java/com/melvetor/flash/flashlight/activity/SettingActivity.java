/*
 * Lets the user toggle two boolean preferences, vibrate and sound. Both are stored through
 * SharedPreferenceClass under keys from Constant and default to false. Vibrate is shown by a
 * checkbox whose change listener saves the value, so tapping its row only has to flip the box.
 * Sound has no checkbox: tapping its row reads the stored value, writes the opposite, and mirrors
 * it in an icon's selected state. A banner ad is loaded and follows the lifecycle.
 */
package com.melvetor.flash.flashlight.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvetor.flash.flashlight.R;
import com.melvetor.flash.flashlight.util.Constant;
import com.melvetor.flash.flashlight.util.SharedPreferenceClass;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingActivity extends AppCompatActivity {

    ImageView ivSound;
    LinearLayout ll_vibrate;
    AppCompatCheckBox cbVibrate;
    LinearLayout ll_sound;
    private AdView mAdView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        mAdView = (AdView) this.findViewById(R.id.adViewsetting);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        ivSound = (ImageView) findViewById(R.id.ivSound);
        ll_sound = (LinearLayout) findViewById(R.id.ll_sound);

        ll_vibrate = (LinearLayout) findViewById(R.id.ll_vibrate);
        cbVibrate = (AppCompatCheckBox) findViewById(R.id.cbVibrate);
        // The stored value is set before the listener is attached, so loading it does not trigger
        // a save.
        cbVibrate.setChecked(SharedPreferenceClass.getBooleanPref(this, Constant.APP_SETTING_VIBRATE, false));
        cbVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferenceClass.setBooleanPref(SettingActivity.this, Constant.APP_SETTING_VIBRATE, b);
            }
        });
        ll_vibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setChecked fires onCheckedChanged, which is where the new state gets saved.
                if (!cbVibrate.isChecked()) {
                    cbVibrate.setChecked(true);
                } else {
                    cbVibrate.setChecked(false);
                }
            }
        });

        ivSound.setSelected(SharedPreferenceClass.getBooleanPref(this, Constant.APP_SETTING_SOUND, false));
        ll_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored preference decides the new value, not the icon's selected state. The
                // icon is then set to match on every tap.
                if (SharedPreferenceClass.getBooleanPref(SettingActivity.this, Constant.APP_SETTING_SOUND, false)) {
                    SharedPreferenceClass.setBooleanPref(SettingActivity.this, Constant.APP_SETTING_SOUND, false);
                    ivSound.setSelected(false);
                } else {
                    SharedPreferenceClass.setBooleanPref(SettingActivity.this, Constant.APP_SETTING_SOUND, true);
                    ivSound.setSelected(true);
                }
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
}
