/*
 * Runs the main flashlight screen. A switch turns the light on and off, and a snapping picker of
 * 11 items (SOS, then 0 to 9) chooses the mode. Each change reaches TorchService as a
 * ToggleRequestEvent2 on the Otto bus, carrying on/off, the persistence flag and the mode, which
 * is the picker position modulo 11. Turning the light on starts a circular countdown and an
 * AlarmManager alarm for the auto-off interval, and a broadcast receiver turns it off when that
 * interval expires. Preferences share state across instances: "last_on" lets a recreated screen
 * resume an unfinished countdown, and "svd_pos" restores the picker. Lifecycle order matters:
 * onCreate builds the timer, onStart starts the service (possibly auto-on), and onResume registers
 * the bus, the receivers and the switch listener, which onPause removes again.
 */
package com.melvetor.flash.flashlight.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetor.flash.flashlight.AutoOffAlarmReceiver;
import com.melvetor.flash.flashlight.R;
import com.melvetor.flash.flashlight.SampleAdapter;
import com.melvetor.flash.flashlight.SnappingRecyclerView;
import com.melvetor.flash.flashlight.bus.BusProvider;
import com.melvetor.flash.flashlight.bus.PersistenceChangeEvent;
import com.melvetor.flash.flashlight.bus.ShutdownEvent;
import com.melvetor.flash.flashlight.bus.ToggleRequestEvent2;
import com.melvetor.flash.flashlight.service.TorchService;
import com.melvetor.flash.flashlight.util.PermissionUtils;
import com.melvetor.flash.flashlight.util.ScreenUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import io.github.krtkush.lineartimer.LinearTimer;
import io.github.krtkush.lineartimer.LinearTimerStates;
import io.github.krtkush.lineartimer.LinearTimerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.xiaopan.switchbutton.SwitchButton;

public class MainActivity extends AppCompatActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, ActivityCompat.OnRequestPermissionsResultCallback, LinearTimer.TimerListener {
    /**
     * Provides access to the event bus.
     */
    private final Bus bus = BusProvider.getBus();
    /**
     * Picker position of the selected item; -1 means nothing is selected yet. The mode sent to the
     * service is this value % 11, because the picker has 11 items.
     */
    private int LAST_SELECTED_POS = -1;
    private boolean vibro;
    private boolean autoOn;
    private boolean stopOnStartAutoON; //if true: the Service isn't started even if autoON is true
    private boolean persist; // пока экран выключен продолжать работать

    /**
     * Requested light state, kept in step with the switch. The bus producer, onStop's decision to
     * keep the service alive, and the battery badge visibility all read it.
     */
    private boolean SWITCH_ENABLED;

    private SwitchButton switchButton;
    private SharedPreferences prefs;
    /**
     * This flag and the next one are set by onRequestPermissionsResult and read and cleared by
     * processPermissionResults, so each permission answer is acted on only once.
     */
    private boolean cameraPermissionGranted;
    private boolean cameraPermissionDenied;
    private ImageView ledIcon;
    private Button screenFlashButton, sttngsButton;
    private SnappingRecyclerView mSnappingRecyclerView;
    private Vibrator vibe;
    private LinearLayout batLevelLay;
    private TextView batLevelTv, offTimeTv;
    private ImageView batLevelImg;
    private String LOG_TAG = "MAIN_ACTIVITY";
    private LinearTimerView linearTimerView;
    private LinearTimer mLinearTimer;
    /**
     * True when the countdown that started at "last_on" has not yet run out. In that case onStart
     * turns the light back on, and startOffTimer keeps the old start time instead of overwriting
     * it.
     */
    private boolean OLD_TIMER_NOT_ENDED = false;
    InterstitialAd mInterstitialAd;
    final int REQ_CODE_SCREEN_BACK = 111;  // мы ее присваимваем данному нашему активити
    /**
     * Auto-off interval in minutes. Values above 60 mean no auto-off: no alarm is set and the
     * timer label shows the infinity sign.
     */
    int offIntervalInMinutes = 5;
    /**
     * Becomes true after the first onResume, so the picker scrolls to the saved position only once
     * per instance.
     */
    private boolean onCreateSUCCESS = false;
    private AdView mAdView;
    /**
     * Starts at -2 so it cannot equal LAST_SELECTED_POS, which is never below -1, until a drag
     * records a real position.
     */
    int prev_LAST_SELECTED_POS = -2;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_new);

        // реклама*****************************************
        mAdView = (AdView) findViewById(R.id.adViewmain);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // The interstitial is loaded here in advance and reloaded after each close. The settings
        // and screen-light buttons show it before they navigate.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // интент от сттнгс экрана
        // если мы приходим с сетингса, то не нужно, чтоб активало автоматом
        boolean booleanExtra = getIntent().getBooleanExtra("sttngs_back", false);
        // Set when the activity is opened with the "sttngs_back" extra. onStart consumes this flag
        // once and skips auto-on for that start.
        if (booleanExtra) {
            stopOnStartAutoON = true;
        }
        // preferences------------------
        prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        long curTime = System.currentTimeMillis();
        // A value of 0 means the key is absent, so the first launch time is written only once.
        if (prefs.getLong("first_start", 0L) == 0L) { // Ставим запись в Prefs самый первый запуск проги
            prefs.edit().putLong("first_start", curTime).apply();
        }

        autoOn = prefs.getBoolean("auto_on", true);
        persist = prefs.getBoolean("persistence", true);
        vibro = prefs.getBoolean("vibro_fback", true);
        offIntervalInMinutes = prefs.getInt("off_tout", 5);
        // Determining whether the flash feature is present on the device
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            finish();
        }

        vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        ledIcon = (ImageView) findViewById(R.id.led_image);
        switchButton = (SwitchButton) findViewById(R.id.switcher);
        batLevelLay = (LinearLayout) findViewById(R.id.bat_lvl_lay);
        batLevelTv = (TextView) findViewById(R.id.bat_lvl_tv);
        offTimeTv = (TextView) findViewById(R.id.off_timer_tv);
        batLevelImg = (ImageView) findViewById(R.id.bat_lvl_img);
        batLevelLay.setVisibility(View.INVISIBLE);
        linearTimerView = (LinearTimerView) findViewById(R.id.linearTimer);
        // Create Instance of LinearTimer and link the above view.
        long delta = curTime - prefs.getLong("last_on", 0);
        long max = offIntervalInMinutes * 60 * 1000;

        OLD_TIMER_NOT_ENDED = !(delta >= max);

        // Resumes the old countdown. With the numbers above, the duration is 300000 - 120000 =
        // 180000 ms, and the pre-filled arc is 120000 * 360 / 300000 = 144 degrees.
        if (persist && OLD_TIMER_NOT_ENDED) {
            mLinearTimer = new LinearTimer.Builder()
                    .linearTimerView(linearTimerView)
                    .duration((offIntervalInMinutes * 60 * 1000) - delta)
                    .preFillAngle(delta * 360 / ((long) offIntervalInMinutes * 60 * 1000))
                    .timerListener(this)
                    .getCountUpdate(3, 1000) // 3 times per sec
                    .build();
        } else {
            // Fresh countdown covering the full interval, started later by startOffTimer.
            mLinearTimer = new LinearTimer.Builder()
                    .linearTimerView(linearTimerView)
                    .duration((long) offIntervalInMinutes * 60 * 1000)
                    .timerListener(this)
                    .getCountUpdate(3, 1000) // 3 times per sec
                    .build();
        }

        // Hides the battery badge while the switch is dragged or released, and restores it to
        // match the current state on cancel. The listener returns false, so SwitchButton still
        // handles the touch itself.
        switchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:

                        batLevelLay.setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        batLevelLay.setVisibility(SWITCH_ENABLED ? View.VISIBLE : View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        batLevelLay.setVisibility(View.INVISIBLE);
                        break;
                }
                return false;
            }
        });


        mSnappingRecyclerView = (SnappingRecyclerView) findViewById(R.id.sr);

        // Disable view scaling
        mSnappingRecyclerView.enableViewScaling(false);
        mSnappingRecyclerView.setAdapter(new SampleAdapter(getSampleList()));

        // Highlight the selected item and apply its mode
        mSnappingRecyclerView.setOnViewSelectedListener(new SnappingRecyclerView.OnViewSelectedListener() {
            @Override
            public void onSelected(View v, int position) {
                if (vibro) {
                    vibe.vibrate(25);
                }
                // If the picker is released on the item it started from, the old item is not
                // dimmed.
                if (LAST_SELECTED_POS != position) { // если не дернул в том же самом месте, в котором и отпустил
                    // clear last position
                    View previousView = mSnappingRecyclerView.getLayoutManager().findViewByPosition(LAST_SELECTED_POS);
                    if (previousView != null) {
                        ((TextView) previousView.findViewById(R.id.item_tview)).setTextColor(ContextCompat.getColor(MainActivity.this, R.color.text_lght));
                        previousView.findViewById(R.id.circle_view).setBackgroundResource(R.drawable.rectangle1);
                    }
                }
                TextView textView = (TextView) v.findViewById(R.id.item_tview);

                // The new position is stored before onToggleClicked, so the event it posts carries
                // the new mode.
                LAST_SELECTED_POS = position;
                textView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.green_highlight));
                v.findViewById(R.id.circle_view).setBackgroundResource(R.drawable.rectangle2);

                onToggleClicked();
            }
        });
        mSnappingRecyclerView.addOnScrollListener(new RecyclerScrollListener());

        screenFlashButton = (Button) findViewById(R.id.bttn_screen);
        // If an interstitial is loaded, showadsScree only shows it, and the listener below does
        // the navigation when the ad closes. If no ad is loaded, showadsScree navigates right
        // away. The listener is replaced on every click.
        screenFlashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showadsScree(); //Запускаем активити по завершению рекламы методом showads();
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Stop Torch Service
                        stopService(new Intent(MainActivity.this, TorchService.class));
                        // Turn off the flash
                        bus.post(new ToggleRequestEvent2(false, persist, LAST_SELECTED_POS % 11));
                        // Opened for a result, so onActivityResult can stop the next onStart from
                        // turning the light back on.
                        startActivityForResult(new Intent(MainActivity.this, MenuActivity.class), REQ_CODE_SCREEN_BACK);
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                });
            }
        }); //конец обрабочика "Клик" кнопки Фонарика на экране

//************переключение настроечного Экрана****************************************************
        sttngsButton = (Button) findViewById(R.id.bttn_sttngs);
        // Works the same way as the screen button. Here the close handler also resets the
        // countdown and cancels the auto-off alarm, then finishes this activity before opening
        // settings.
        sttngsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showadsSett(); //Запускаем активити по завершению рекламы методом showads();
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Stop Torch Service
                        stopService(new Intent(MainActivity.this, TorchService.class));
                        // Turn off the flash
                        bus.post(new ToggleRequestEvent2(false, persist, LAST_SELECTED_POS % 11));
                        resetOffTimer();
                        abortCancelAlarm();
                        finish();  // then start new activity 2
                        Intent intent = new Intent(MainActivity.this, SttngsActivity.class);
                        startActivity(intent);
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                });
            }
        }); //конец обрабочика "Клик" кнопки настроек
    } //----- END onCreate()--------------

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these two keys are tracked. A persistence change is also pushed to the service over
        // the bus.
        if (key.equals("auto_on")) {
            autoOn = prefs.getBoolean(key, false);
        } else if (key.equals("persistence")) {
            persist = prefs.getBoolean(key, false);
            bus.post(new PersistenceChangeEvent(persist));
        }
    }

    @Override
    public void animationComplete() {
        rebuildTimer();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void timerTick(long tickUpdateInMilliSecond) {
        Log.i("Time left", String.valueOf(tickUpdateInMilliSecond));
        int min = (int) TimeUnit.MILLISECONDS.toMinutes(tickUpdateInMilliSecond);
        long totalSec = TimeUnit.MILLISECONDS.toSeconds(tickUpdateInMilliSecond);
        long sec = min > 0 ? totalSec - min * 60 : totalSec;
        offTimeTv.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(tickUpdateInMilliSecond), sec));

    }

    @Override
    public void onTimerReset() {
        rebuildTimer();
    }

    /**
     * Handles shutdown events broadcast by the Torch service.
     *
     * @param shutdownEvent the event that contains the error that caused the service to
     *                      stop after starting successfully
     */
    @Subscribe
    public void onShutdownEvent(ShutdownEvent shutdownEvent) {
        // Shows the service's error and closes the screen.
        Toast.makeText(MainActivity.this, shutdownEvent.getError(), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Provides the toggle request event
     * The torch service requires a produced toggle request event on startup
     *
     * @return the toggle request event
     */
    @Produce
    public ToggleRequestEvent2 produceToggleRequestEvent() {
        // -1 is mapped to 1 explicitly, because in Java -1 % 11 is -1. The value 1 matches the
        // default saved position, since 2817 % 11 = 1.
        int CURR_MODE = LAST_SELECTED_POS == -1 ? 1 : LAST_SELECTED_POS % 11;

        ToggleRequestEvent2 produceToggle = new ToggleRequestEvent2(SWITCH_ENABLED, persist, CURR_MODE);
        produceToggle.setProduced(true);
        return produceToggle;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
        // The switch listener is removed while paused and attached again in onResume, so
        // setChecked calls made outside that window do not trigger toggles.
        switchButton.setOnCheckedChangeListener(null);

        // The bus and both receivers are registered again on every onResume, so they are released
        // here to keep the pairs balanced.
        bus.unregister(this);
        savePosInPrefs();
        if (batteryLevelReceiver != null) {
            unregisterReceiver(batteryLevelReceiver);
        }
        if (offFlashAfterTmoutReceiver != null) {
            unregisterReceiver(offFlashAfterTmoutReceiver);
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
        // If no item was ever selected, the saved position is used instead.
        int SVD_POS = LAST_SELECTED_POS == -1 ? getPosFromPrefs() : LAST_SELECTED_POS;
        SVD_POS = SVD_POS % 11;
        // 2816 is 11 × 256, so adding it leaves the mode unchanged. Example: position 14 gives 14
        // % 11 = 3, which is stored as 2819, and 2819 % 11 = 3.
        SVD_POS = SVD_POS + 2816;
        prefs.edit().putInt("svd_pos", SVD_POS).apply();

    }

    /**
     * Save current position to SharePrefernces
     */
    private void savePosInPrefs() {
        // -1 is never written, so a screen where nothing was selected does not overwrite a real
        // saved position.
        if (LAST_SELECTED_POS != -1) {
            prefs.edit().putInt("svd_pos", LAST_SELECTED_POS).apply();
        }
    }

    /**
     * Returns saved position from Preferences
     *
     * @return last saved position, returns 2817 when activity starts first time
     */
    private int getPosFromPrefs() {
        // Defaults to 2817 on first launch, which is mode 1.
        return prefs.getInt("svd_pos", 2817);
    }


    /**
     * Builds a PendingIntent equal to the one from setCancelAlarm (same receiver, request code 0),
     * cancels the alarm, and then cancels the PendingIntent itself. That makes the next
     * FLAG_NO_CREATE lookup return null, so a new alarm can be scheduled.
     */
    public void abortCancelAlarm() {
        if (offIntervalInMinutes <= 60) {
            Intent intent2 = new Intent(this, AutoOffAlarmReceiver.class);
            PendingIntent sender2 = PendingIntent.getBroadcast(this, 0, intent2, 0);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender2);
            sender2.cancel(); // отмена.
        }
    }

    /**
     * Stop the service when the app window is hidden, unless the flash is on and persistence is enabled.
     */
    @Override
    protected void onStop() {
        super.onStop();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        // The service is stopped unless the light is on and persistence is enabled.
        if (!SWITCH_ENABLED || !persist) {
            stopService(new Intent(this, TorchService.class));
        }
    }

    /**
     * Start the service once the app has become visible again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Below Android M, this checks whether another client holds the camera. The check is
        // skipped when this app's own service is already in the foreground, because that service
        // would make the open fail.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && isCameraInUse() && !TorchService.isServiceRunningInForeground(this, TorchService.class)) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(getString(R.string.camera_busy_title));
            b.setCancelable(false);
            b.setMessage(getString(R.string.camera_busy_message));
            b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            b.show();
        } else if (PermissionUtils.hasCameraPermissions(this)) {
            // Restores the picker position before the mode is put into the intent.
            LAST_SELECTED_POS = getPosFromPrefs();
            Intent toStart = new Intent(this, TorchService.class);
            // Priority order: a pending skip flag wins and is consumed, then the auto-on
            // preference, then an unfinished countdown. The service is started in every case, and
            // it is told to switch on only in the last two.
            if (stopOnStartAutoON) {
                stopOnStartAutoON = false;
            } else if (autoOn) {
                toStart.putExtra("auto_on", true);
                toStart.putExtra("mode", LAST_SELECTED_POS % 11);
                SWITCH_ENABLED = true;
                // The switch listener is not attached yet (onResume attaches it), so this does not
                // toggle by itself. onResume's processPermissionResults then calls
                // onToggleClicked, which starts the countdown and the alarm.
                switchButton.setChecked(SWITCH_ENABLED);
            } else if (OLD_TIMER_NOT_ENDED) {
                toStart.putExtra("auto_on", true);
                toStart.putExtra("mode", LAST_SELECTED_POS % 11);
                SWITCH_ENABLED = true;
                switchButton.setChecked(SWITCH_ENABLED);
            }

            toStart.putExtra("persistence", persist);
            startService(toStart);
        }
    }

    public boolean isCameraInUse() {
        // Camera.open throws a RuntimeException when another client holds the camera, and that is
        // read as in use. On success the camera is released at once. Any other Throwable is
        // treated as not in use.
        boolean result = false;
        Camera testCamera = null;
        try {
            testCamera = Camera.open();
            if (testCamera != null) {
                testCamera.release();
            }
        } catch (RuntimeException e) {
            if (testCamera != null) {
                testCamera.release();
            }
            result = true;
        } catch (Throwable e) {
            if (testCamera != null) {
                testCamera.release();
            }
        }
        return result;
    }

    /**
     * Schedules the auto-off broadcast at the current time plus the interval, for example 5
     * minutes becomes 300000 ms.
     */
    public void setCancelAlarm() {
        if (offIntervalInMinutes <= 60) {
            Intent intent = new Intent(this, AutoOffAlarmReceiver.class);
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists. An alarm that is
            // already pending therefore keeps its original deadline, which matches a resumed
            // countdown.
            PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_NO_CREATE);
            boolean isWorking = (sender != null);
            if (!isWorking) {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // set before KitKat, setExact on KitKat up to Lollipop, and
                // setExactAndAllowWhileIdle from M onward so the alarm can fire exactly even
                // during Doze.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + offIntervalInMinutes * 60 * 1000, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + offIntervalInMinutes * 60 * 1000, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + offIntervalInMinutes * 60 * 1000, pendingIntent);
                }
            }
        }
    }

    /**
     * Process the results of the available permissions check.
     */
    private void processPermissionResults() {
        // Denial counts as permanent when the rationale can no longer be shown. In that case the
        // only option offered is the app's system settings page.
        if (cameraPermissionDenied && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // Go to application settings if the user has permanently denied the camera permission
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.permissions);
            builder.setMessage(R.string.content_camera_permission_denied);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            });
            builder.show();
            SWITCH_ENABLED = false;
            switchButton.setChecked(SWITCH_ENABLED);
        } else if (cameraPermissionDenied) {
            SWITCH_ENABLED = false;
            switchButton.setChecked(SWITCH_ENABLED);
        } else if (cameraPermissionGranted) {
            SWITCH_ENABLED = true;
            switchButton.setChecked(SWITCH_ENABLED);
        }
        // Always called, so a call with both flags false, as in onResume, just reapplies the
        // current SWITCH_ENABLED state to the icon, the service and the timers.
        onToggleClicked();
        cameraPermissionDenied = false;
        cameraPermissionGranted = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Request code 0 is handled as the camera permission request. The result is applied
            // immediately, and onResume calls processPermissionResults again with the flags
            // already cleared.
            case 0:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraPermissionDenied = false;
                    cameraPermissionGranted = true;
                } else {
                    cameraPermissionDenied = true;
                    cameraPermissionGranted = false;
                }
                processPermissionResults();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * provide feedback and visual effects for the user touch toggle events
     */
    private void onToggleClicked() {
        ledIcon.setImageResource(SWITCH_ENABLED ? R.drawable.ic_led_on : R.drawable.ic_led_off);
        if (vibro) {
            vibe.vibrate(25);
        }
        batLevelLay.setVisibility(SWITCH_ENABLED ? View.VISIBLE : View.INVISIBLE);

        // Service intent first, then the bus post. If the service is not registered on the bus
        // yet, it gets the state through produceToggleRequestEvent when it registers.
        if (SWITCH_ENABLED && PermissionUtils.hasCameraPermissions(this)) {
            // Update the flash state
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            startService(new Intent(this, TorchService.class));
            // startOffTimer only starts a timer in the INITIALIZED state, and setCancelAlarm skips
            // scheduling when an alarm already exists. A mode change while the light is on
            // therefore keeps the running countdown.
            startOffTimer();
            setCancelAlarm();
            bus.post(new ToggleRequestEvent2(true, persist, LAST_SELECTED_POS % 11));
        } else {
            resetOffTimer();
            abortCancelAlarm();

            // Stop the screen from being kept on
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Update the flash state
            bus.post(new ToggleRequestEvent2(false, persist, LAST_SELECTED_POS % 11));
        }
    }

    /**
     * Adds SOS and rest of the digits from 0 to 9
     *
     * @return list of item strings
     */
    private List<String> getSampleList() {
        // One "SOS" item plus ten digits makes 11 items, which is why positions are reduced with %
        // 11.
        List<String> list = new ArrayList<>();
        list.add("SOS");
        for (int i = 0; i <= 9; i++) {
            list.add(i + "");
        }
        return list;
    }

    /**
     * Scrolls to provided position with offset
     *
     * @param position position of the View to align
     */
    private void scroll2pos(int position) {
        if (mSnappingRecyclerView != null) {
            // Aligns the item 100 px before the layout's start edge.
            mSnappingRecyclerView.getLinearLayoutManager().scrollToPositionWithOffset(position, -100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                // Only a RESULT_OK from the screen-light activity sets the skip flag, so the next
                // onStart leaves the light off.
                if (requestCode == REQ_CODE_SCREEN_BACK) {
                    stopOnStartAutoON = true;
                    getIntent().putExtra("screen_back", true);
                }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Draw a circle around the settings button to highlight it
        linearTimerView.setCircleRadiusInDp((int) ScreenUtils.convertPixelsToDp(sttngsButton.getWidth() / 2, this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        // just to force availability of post on start event on the bus
        bus.register(this);
        // Runs before the switch listener is attached, so the setChecked calls inside it do not
        // call onToggleClicked a second time.
        processPermissionResults();
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With permission, the switch state is mirrored and applied. Without permission,
                // only turning the switch on requests the camera permission, and turning it off
                // does nothing.
                if (PermissionUtils.hasCameraPermissions(MainActivity.this)) {
                    SWITCH_ENABLED = isChecked;
                    onToggleClicked();
                } else if (isChecked) {
                    // The user enabled the setting

                    PermissionUtils.requestCameraPermission(MainActivity.this);
                }
            }
        });
        // Read again on each resume, because the settings screen may have changed the interval.
        offIntervalInMinutes = prefs.getInt("off_tout", 5);
        if (offIntervalInMinutes <= 60) {
            // The off-timer receiver is registered only when auto-off is active.
            offFlashAfterTmoutReceiver = new OffTimerReceiver();
            registerReceiver(offFlashAfterTmoutReceiver, new IntentFilter("com.melvetor.flash.flashlight.updatebroadcast"));
        }

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // at once. Example: level 42 with scale 100 gives 42.0, shown as "42%" with the bat50
        // image. If both extras are missing, -1 / -1 gives 100%.
        batteryLevelReceiver = new BroadcastReceiver() {
            @SuppressLint({"DefaultLocale", "SetTextI18n"})
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                float batteryPct = level / (float) scale * 100;

                batLevelTv.setText(String.format("%d", (long) batteryPct) + "%");

                // Thresholds: above 85 uses bat100, above 50 uses bat80, above 20 uses bat50, and
                // anything else uses bat_min.
                if (batteryPct > 85) batLevelImg.setImageResource(R.mipmap.bat100);
                else if (batteryPct > 50) batLevelImg.setImageResource(R.mipmap.bat80);
                else if (batteryPct > 20) batLevelImg.setImageResource(R.mipmap.bat50);
                else batLevelImg.setImageResource(R.mipmap.bat_min);
            }
        };

        registerReceiver(batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (!onCreateSUCCESS) {  // эта проверка чтобы не скроллить при каждом onResume
            ((LinearLayoutManager) mSnappingRecyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(getPosFromPrefs(), -100);
        }
        onCreateSUCCESS = true;
    }

    BroadcastReceiver offFlashAfterTmoutReceiver;

    /**
     * Turns the flash off when the off timer has expired.
     */
    class OffTimerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Called when the auto-off broadcast arrives. It forces the light off and then runs
            // the full off path: reset the countdown, cancel the alarm and post the off event.
            SWITCH_ENABLED = false;
            switchButton.setChecked(SWITCH_ENABLED);
            onToggleClicked();
        }

    }

    /**
     * Clearing "last_on" stops the next onCreate from resuming an old countdown. The new timer is
     * in the INITIALIZED state, so startOffTimer can start it.
     */
    private void rebuildTimer() {
        prefs.edit().putLong("last_on", 0).apply();
        OLD_TIMER_NOT_ENDED = false;
        mLinearTimer = new LinearTimer.Builder()
                .linearTimerView(linearTimerView)
                .duration((long) offIntervalInMinutes * 60 * 1000)
                .timerListener(this)
                .getCountUpdate(3, 1000) // 3 times per sec
                .build();
    }

    private void startOffTimer() {

        // Intervals above 60 minutes have no auto-off, so the label shows infinity.
        if (offIntervalInMinutes > 60) {
            offTimeTv.setText("\u221E");
        } else if (mLinearTimer.getState() == LinearTimerStates.INITIALIZED) {
            try {
                mLinearTimer.startTimer();
                // A resumed countdown keeps the start of the alarm that still runs for it.
                if (!OLD_TIMER_NOT_ENDED) {
                    prefs.edit().putLong("last_on", System.currentTimeMillis()).apply();
                }

            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private void resetOffTimer() {
        // Only an ACTIVE timer is paused and reset. The infinity label is shown in every case,
        // because it is the idle display.
        if ((offIntervalInMinutes <= 60) && (mLinearTimer != null)
                && (mLinearTimer.getState() == LinearTimerStates.ACTIVE)) {
            try {
                mLinearTimer.pauseTimer();
                mLinearTimer.resetTimer();
                // A zero start time guarantees that a later onCreate computes an expired delta, so
                // no countdown is resumed.
                prefs.edit().putLong("last_on", 0).apply();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        offTimeTv.setText("\u221E");
    }

    /**
     * If an ad is loaded, this only shows it, and the navigation runs in the close listener the
     * settings button installs. Otherwise it performs the same steps immediately.
     */
    public void showadsSett() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();

        } else {
            // Stop Torch Service
            stopService(new Intent(MainActivity.this, TorchService.class));
            // Turn off the flash
            bus.post(new ToggleRequestEvent2(false, persist, LAST_SELECTED_POS % 11));
            resetOffTimer();
            abortCancelAlarm();
            finish();
            startActivity(new Intent(this, SttngsActivity.class));

        }
    }
    /**
     * Same pattern for the screen-light activity. Unlike the settings path, it keeps this activity
     * alive and leaves the countdown and alarm running.
     */
    public void showadsScree() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();

        } else {
            // Stop Torch Service
            stopService(new Intent(MainActivity.this, TorchService.class));
            // Turn off the flash
            bus.post(new ToggleRequestEvent2(false, persist, LAST_SELECTED_POS % 11));
            startActivityForResult(new Intent(MainActivity.this, MenuActivity.class), REQ_CODE_SCREEN_BACK);

        }
    }

    /**
     * Dims the selected item while dragging and highlights it again
     * when scrolling stops on the same position.
     */
    class RecyclerScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // The condition > 0 skips both -1 and position 0. The position is recorded so the idle
            // check below can tell whether the picker came back to it.
            if ((newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    && (LAST_SELECTED_POS > 0)) {
                prev_LAST_SELECTED_POS = LAST_SELECTED_POS;
                View previousView = mSnappingRecyclerView.getLayoutManager()
                        .findViewByPosition(LAST_SELECTED_POS);

                if (previousView != null) {
                    ((TextView) previousView.findViewById(R.id.item_tview))
                            .setTextColor(ContextCompat.getColor(MainActivity.this, R.color.text_lght));
                    previousView.findViewById(R.id.circle_view).setBackgroundResource(R.drawable.rectangle1);
                }
            }

            // If the picker settles back on the item the drag started from, the highlight removed
            // above is restored.
            if ((newState == RecyclerView.SCROLL_STATE_IDLE)
                    && (prev_LAST_SELECTED_POS == LAST_SELECTED_POS)) {
                View previousView = mSnappingRecyclerView.getLayoutManager()
                        .findViewByPosition(LAST_SELECTED_POS);
                if (previousView != null) {
                    ((TextView) previousView.findViewById(R.id.item_tview))
                            .setTextColor(ContextCompat.getColor(MainActivity.this, R.color.green_highlight));
                    previousView.findViewById(R.id.circle_view).setBackgroundResource(R.drawable.rectangle2);
                }
            }
        }
    }

    BroadcastReceiver batteryLevelReceiver;

}
