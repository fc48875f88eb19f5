/*
 * Settings screen that loads flashlight preferences from the default SharedPreferences, shows them
 * in check boxes and a timeout label, and writes each change back as soon as it happens. onCreate
 * makes each settings row toggle its check box, and each check box listener saves its boolean
 * under "auto_on", "persistence" or "vibro_fback". setOffInterval opens a dialog whose seek bar
 * picks 1 to 61 minutes, with 61 shown as infinity. On confirmation it saves the value under
 * "off_tout" and refreshes the label. Back and Up both go through backToMain, which starts
 * MainActivity with an "sttngs_back" extra and finishes this screen. The rate and share handlers
 * build store intents from the package name.
 */
package com.melvetor.flash.flashlight.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvetor.flash.flashlight.R;

public class SttngsActivity extends AppCompatActivity {

    private RelativeLayout dwnldOtherApp;
    private Vibrator vibe;
    /**
     * Off timeout in minutes, from 1 to 61, where 61 means no timeout. It is loaded in onCreate,
     * presets the dialog's seek bar, and is replaced when the dialog's positive button is pressed.
     */
    int currOffToutInMin = 1;
    SharedPreferences prefs;
    /**
     * Values read once in onCreate. The check box listeners write to prefs directly and do not
     * update these fields.
     */
    boolean persist, vibro, autoOn;
    /**
     * Kept as a field because the dialog's positive button rewrites this label after a new timeout
     * is saved.
     */
    private TextView offTimerSub;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        //Toolbar will embed the menu
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // findViewById returns null if the layout lacks this id, so the title is only set when the
        // toolbar exists.
        if (toolbar!= null) {
            //Set the titles
            //You can also set the Title and Subtitle from the xml of the layout
            toolbar.setTitle(R.string.action_settings);
        }
        //Now let's set the toolbar
        setSupportActionBar(toolbar);

        // getSupportActionBar can be null, for example when a null toolbar was passed above.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Used only by the vibration check box listener, for a short confirmation pulse.
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        final AppCompatCheckBox cbAutoOn = (AppCompatCheckBox) findViewById(R.id.cb_auto_on);
        final AppCompatCheckBox cbPersist = (AppCompatCheckBox) findViewById(R.id.cb_foreground);
        final AppCompatCheckBox cbVibro = (AppCompatCheckBox) findViewById(R.id.cb_vibro);
        offTimerSub = (TextView) findViewById(R.id.offtimer_dscrptn);

        final RelativeLayout rlVibro = (RelativeLayout) findViewById(R.id.sttng_vibro);
        RelativeLayout rlAutoOn = (RelativeLayout) findViewById(R.id.sttng_auto_on);
        RelativeLayout rlPersist = (RelativeLayout) findViewById(R.id.sttng_ghost);

        // On devices without a camera flash, the auto-on and persistence rows are hidden and get
        // no click listeners.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            rlAutoOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cbAutoOn.toggle();
                }
            });

            rlPersist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cbPersist.toggle();

                }
            });
        } else {
            rlAutoOn.setVisibility(View.GONE);
            rlPersist.setVisibility(View.GONE);
        }

        // A tap anywhere on the row toggles its check box, which fires the change listener below
        // and saves the new value.
        rlVibro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbVibro.toggle();
            }
        });

        // Defaults apply when nothing is stored yet: all three booleans are true and the timeout
        // is 5 minutes.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        autoOn = prefs.getBoolean("auto_on", true);
        persist = prefs.getBoolean("persistence", true);
        vibro = prefs.getBoolean("vibro_fback", true);
        currOffToutInMin = prefs.getInt("off_tout", 5);

        // The boxes are checked before any change listener is attached, so loading the state
        // neither writes back nor vibrates.
        cbAutoOn.setChecked(autoOn);
        cbPersist.setChecked(persist);
        cbVibro.setChecked(vibro);

        String txt = getString(R.string.auto_off_dscrptn);
        // 61 is the seek bar maximum of 60 plus one and is shown as the infinity sign. For
        // example, a stored 5 reads "<description> 5 <minutes>" and a stored 61 reads
        // "<description> ∞ <minutes>".
        offTimerSub.setText(txt + " " + (currOffToutInMin == (60 + 1) ? "\u221E" : "" + currOffToutInMin) + " " +
                getString(R.string.minutes));


        cbAutoOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("auto_on", isChecked).apply();
            }
        });

        cbPersist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("persistence", isChecked).apply();
            }
        });

        cbVibro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() saves in the background. The 25 ms buzz happens only when vibration is
                // being switched on, as a preview.
                prefs.edit().putBoolean("vibro_fback", isChecked).apply();
                if (isChecked) {
                    vibe.vibrate(25);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, backToMain still starts MainActivity so that it
        // receives the sttngs_back extra.
        super.onBackPressed();
        backToMain();
    }

    public void backToMain() {
        Intent backIntent = new Intent(this, MainActivity.class);
        // A boolean flag that MainActivity can check to see it was opened from this screen.
        backIntent.putExtra("sttngs_back", true);
        startActivity(backIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            // The Up arrow takes the same route as back, instead of the default parent navigation.
            case android.R.id.home:
                backToMain();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

      public void setOffInterval(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_off_tout, null);
        builder.setView(dialogView);

        final AppCompatSeekBar seekBar = (AppCompatSeekBar) dialogView.findViewById(R.id.tmout_seekbar);
        final TextView tmoutTview = (TextView) dialogView.findViewById(R.id.tv_custom_tmout);

        // With max 60, progress runs from 0 to 60. Adding 1 gives 1 to 61 minutes, and the top
        // value 61 stands for infinity.
        seekBar.setMax(60);
        if (currOffToutInMin != seekBar.getMax() + 1) {
            tmoutTview.setText(currOffToutInMin + " " + getString(R.string.minutes));
        } else {
            tmoutTview.setText("\u221E");
        }
        // Progress is minutes minus one, so 5 minutes gives progress 4 and 61 places the thumb at
        // the end.
        seekBar.setProgress(currOffToutInMin - 1);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 maps to 1 minute; progress 60 maps to 61, which is shown as ∞.
                final int minutes = (progress + 1);

                if (minutes != seekBar.getMax() + 1) {
                    tmoutTview.setText(minutes + " " + getString(R.string.minutes));
                } else {
                    tmoutTview.setText("\u221E");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        builder.setTitle(getString(R.string.auto_off_title));
        builder.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The value is read and saved only here. Dragging the bar alone changes just the
                // dialog text, and the back button discards it.
                currOffToutInMin = (seekBar.getProgress() + 1);
                prefs.edit().putInt("off_tout", currOffToutInMin).apply();
                String txt = getString(R.string.auto_off_dscrptn);
                offTimerSub.setText(txt + " " + (currOffToutInMin == (60 + 1) ? "\u221E" : "" + currOffToutInMin) + " " +
                        getString(R.string.minutes));
            }
        });

        // A null listener on the negative button simply dismisses the dialog.
        builder.setNegativeButton(R.string.back, null).create().show();
    }

    //clicking this will launch Google play app on the app detail page
    public void onRateClick(View v) {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public void onShareClick(View v) {

        String playStoreLink = "http://play.google.com/store/apps/details?id=" + getPackageName();
        // The shared text is the localized message, a newline, then the store link.
        String shareBody = getString(R.string.share_data) + "\n" + playStoreLink;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
    }

}
