/*
 * Drives the app's screens under Robolectric, starting each test from the main activity that the
 * Phone rule launches and tapping through to one screen. Each test then checks its views, the
 * saved preferences, the system and window brightness, the vibrator or the media player.
 * tapAndFollow clicks a view and hands the activity that the click started to phone.follow, and
 * menu and fromMenu build on it. Screen blinking is checked by idling the phone for a set number
 * of milliseconds. Flash blinking is checked with real Thread.sleep calls, because it runs on its
 * own thread and holds the camera in a static field. Constant.mPlayer is static and outlives a
 * single test.
 */
package com.melvetor.flash.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvetor.flash.flashlight.activity.BlinkActivity;
import com.melvetor.flash.flashlight.activity.LightActivity;
import com.melvetor.flash.flashlight.activity.MainActivity;
import com.melvetor.flash.flashlight.activity.MenuActivity;
import com.melvetor.flash.flashlight.activity.RainbowActivity;
import com.melvetor.flash.flashlight.activity.ScreenActivity;
import com.melvetor.flash.flashlight.activity.SettingActivity;
import com.melvetor.flash.flashlight.activity.SpiralActivity;
import com.melvetor.flash.flashlight.activity.SttngsActivity;
import com.melvetor.flash.flashlight.activity.TextActivity;
import com.melvetor.flash.flashlight.util.Constant;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The rule gives the app, its preferences, launching, following started activities, idling and
     * touch injection, and every helper below goes through it.
     */
    @Rule
    public final Phone phone = new Phone();

    @Before
    public void setUp() {
        // 80 is the baseline that screens must restore when their light goes off, distinct from
        // the lit value of 100 that the tests assert.
        Settings.System.putInt(phone.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 80);
    }

    private MenuActivity menu() {
        return tapAndFollow(phone.launch().get(), R.id.bttn_screen, MenuActivity.class);
    }

    private <T extends Activity> T fromMenu(int icon, Class<T> screen) {
        return tapAndFollow(menu(), icon, screen);
    }

    /**
     * The click runs synchronously, so the started intent is already queued when phone.follow is
     * asked for an activity of class screen.
     */
    private <T extends Activity> T tapAndFollow(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        return phone.follow(from, screen).get();
    }

    /**
     * Depth-first search that checks a view before its children, in index order, and returns the
     * first TextView whose text equals text exactly. It returns null when nothing matches. text
     * must not be null.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Any background that is not a ColorDrawable, or no background at all, gives 0, which is also
     * Color.TRANSPARENT. A transparent assertion therefore also passes in that case.
     */
    private static int colour(View view) {
        Drawable background = view.getBackground();
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
    }

    /**
     * This throws SettingNotFoundException only if the value was never written, which setUp rules
     * out.
     */
    private int systemBrightness() throws Settings.SettingNotFoundException {
        return Settings.System.getInt(phone.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    }

    private Vibrator vibrator() {
        return (Vibrator) phone.app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void settingsRowsToggleAndTheOffTimerDialogSetsTheInterval() {
        SttngsActivity settings = tapAndFollow(phone.launch().get(), R.id.bttn_sttngs, SttngsActivity.class);
        // Each pair is a clickable row and its checkbox. Every box must start checked, since one
        // click has to clear it.
        int[][] rows = {{R.id.sttng_auto_on, R.id.cb_auto_on}, {R.id.sttng_ghost, R.id.cb_foreground}, {R.id.sttng_vibro, R.id.cb_vibro}};
        for (int[] row : rows) {
            settings.findViewById(row[0]).performClick();
            assertFalse(((CheckBox) settings.findViewById(row[1])).isChecked());
        }
        // The default of true means that a key that was never written fails the assertion, just as
        // a true value would.
        assertFalse(phone.prefs.getBoolean("auto_on", true));
        assertFalse(phone.prefs.getBoolean("persistence", true));
        assertFalse(phone.prefs.getBoolean("vibro_fback", true));

        TextView offTimer = (TextView) settings.findViewById(R.id.offtimer_dscrptn);
        assertEquals("Switch off after 5 min", offTimer.getText().toString());
        // Each pair is seek bar progress and the minutes stored for it, one more than the
        // progress: 9 stores 10 and 60 stores 61.
        int[][] progressAndMinutes = {{9, 10}, {60, 61}};
        for (int[] progressAndMinute : progressAndMinutes) {
            ((View) offTimer.getParent()).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((SeekBar) dialog.findViewById(R.id.tmout_seekbar)).setProgress(progressAndMinute[0]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Prefs are read only after this idle, so the save may be posted rather than done
            // inside the button click.
            phone.idle(0);
            assertEquals(progressAndMinute[1], phone.prefs.getInt("off_tout", 0));
        }
        // After the last pass the stored 61 is shown as infinity, where the starting value showed
        // as 5.
        assertEquals("Switch off after \u221E min", offTimer.getText().toString());
    }

    @Test
    public void rateShareBackAndUpLeaveTheSettings() {
        SttngsActivity settings = tapAndFollow(phone.launch().get(), R.id.bttn_sttngs, SttngsActivity.class);
        // The store web page is both the fallback target of Rate and the link appended to the
        // share text.
        String web = "http://play.google.com/store/apps/details?id=" + settings.getPackageName();

        withText(settings.findViewById(android.R.id.content), "Rate").performClick();
        // Activity checking is off at this point, so the market intent starts without any app
        // resolving it.
        assertEquals("market://details?id=" + settings.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
        // no store app: the web page
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(phone.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checking on, Robolectric throws for an intent that no registered activity resolves.
        // Only the web URL has one, so Rate has to fall back to the browser.
        shadowOf(phone.app).checkActivities(true);
        withText(settings.findViewById(android.R.id.content), "Rate").performClick();
        assertEquals(web, shadowOf(settings).getNextStartedActivity().getDataString());
        // Turned off again so that the later starts in this test are not checked.
        shadowOf(phone.app).checkActivities(false);

        withText(settings.findViewById(android.R.id.content), "Share").performClick();
        // Share starts a chooser, and the send intent it wraps sits in EXTRA_INTENT.
        Intent send = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(settings.getString(R.string.share_data) + "\n" + web, send.getStringExtra(Intent.EXTRA_TEXT));

        settings.onBackPressed();
        // Back must start the main activity with sttngs_back set as well as finish the settings.
        assertTrue(phone.follow(settings, MainActivity.class).get().getIntent().getBooleanExtra("sttngs_back", false));
        assertTrue(settings.isFinishing());
        // A second settings screen is needed because the first one has finished. android.R.id.home
        // is the action bar's Up item.
        SttngsActivity again = tapAndFollow(phone.launch().get(), R.id.bttn_sttngs, SttngsActivity.class);
        again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(shadowOf(again).getNextStartedActivity().getBooleanExtra("sttngs_back", false));
    }

    @Test
    public void eachMenuIconOpensItsScreenAndTheMainIconReturns() {
        MenuActivity menu = menu();
        // icons and screens are parallel arrays, so the icon at index i must start the class at
        // index i.
        int[] icons = {R.id.ivSpiral, R.id.ivScreen, R.id.ivLight, R.id.ivRainbow, R.id.ivBli, R.id.ivText, R.id.ivSetting};
        Class<?>[] screens = {SpiralActivity.class, ScreenActivity.class, LightActivity.class, RainbowActivity.class,
                BlinkActivity.class, TextActivity.class, SettingActivity.class};
        for (int i = 0; i < icons.length; i++) {
            menu.findViewById(icons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only its own
            // click.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // The main icon starts no screen: it finishes the menu with RESULT_OK.
        menu.findViewById(R.id.ivMainScreen).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void theScreenLightTurnsWhiteAndBack() throws Exception {
        ScreenActivity screen = fromMenu(R.id.ivScreen, ScreenActivity.class);
        View power = screen.findViewById(R.id.ivFlashScreenWhitePowerBtn);
        View background = screen.findViewById(R.id.linearFlashScreenWhiteMain);

        power.performClick();
        assertEquals(Color.WHITE, colour(background));
        assertEquals(100, systemBrightness());
        // 100 / 255 is about 0.392, the system value of 100 on the window's 0-to-1 scale.
        assertEquals(100 / 255f, screen.getWindow().getAttributes().screenBrightness, 0.001);
        // After a second lit, the power button hides until a touch on the background shows it
        // again.
        phone.idle(1000);
        assertEquals(View.INVISIBLE, power.getVisibility());
        phone.touch(background, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.VISIBLE, power.getVisibility());

        power.performClick();
        // Turning the light off puts back the bg drawable and the baseline brightness of 80.
        assertEquals(R.drawable.bg, shadowOf(background.getBackground()).getCreatedFromResId());
        assertEquals(80, systemBrightness());
        // While the light is off, the button stays visible even after two seconds.
        phone.idle(2000);
        assertEquals(View.VISIBLE, power.getVisibility());

        // without the user's write-settings grant only the window brightens
        shadowOf((AppOpsManager) phone.app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), phone.app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // The light turns on again here, and with the grant denied only the window's own
        // brightness changes.
        power.performClick();
        assertEquals(80, systemBrightness());
        assertEquals(100 / 255f, screen.getWindow().getAttributes().screenBrightness, 0.001);
    }

    /** The vibrate setting, as SettingActivity saves it. */
    private void vibrateOnBlink() {
        // commit writes synchronously, so the flag is stored before the screen that reads it
        // opens.
        phone.app.getSharedPreferences("FlashLight", Context.MODE_PRIVATE).edit()
                .putBoolean(Constant.APP_SETTING_VIBRATE, true).commit();
    }

    /** A touch ends the screen's blinking, restores the brightness and shows the controls again. */
    private void touchStopsTheBlinking(View screen, View controls) throws Exception {
        phone.touch(screen, MotionEvent.ACTION_DOWN, 10, 10);
        // Brightness and controls change at once on the touch, while the background turns
        // transparent only after a further second of idling.
        assertEquals(80, systemBrightness());
        assertEquals(View.VISIBLE, controls.getVisibility());
        phone.idle(1000);
        assertEquals(Color.TRANSPARENT, colour(screen));
    }

    @Test
    public void theIntervalLightBlinksTheFlashAndTheScreenWithItsOnAndOffTimes() throws Exception {
        vibrateOnBlink();
        LightActivity light = fromMenu(R.id.ivLight, LightActivity.class);
        ((SeekBar) light.findViewById(R.id.sbOnInterval)).setProgress(1100);
        ((SeekBar) light.findViewById(R.id.sbOffInterval)).setProgress(1200);

        light.findViewById(R.id.ivFlashIntervalOnOff).performClick();
        // The static getter is non-null while the flash blinking holds the camera.
        assertNotNull(LightActivity.getmCameraActivity());
        // Real time is needed because the vibration comes from the blinking thread, not from the
        // idled looper.
        Thread.sleep(500);
        assertEquals(100, shadowOf(vibrator()).getMilliseconds());
        light.findViewById(R.id.ivFlashIntervalOnOff).performClick();
        // The second click stops the blinking and releases the camera.
        assertNull(LightActivity.getmCameraActivity());

        View screen = light.findViewById(R.id.ll_onOffInterval);
        light.findViewById(R.id.ivScreenInterval).performClick();
        phone.idle(0);
        // The controls hide as soon as the screen blinking starts, and brightness is raised to
        // 100.
        assertEquals(View.INVISIBLE, light.findViewById(R.id.ll_onOffIntervalContrller).getVisibility());
        assertEquals(100, systemBrightness());
        // With on and off progress of 1100 and 1200, the screen must be white at 0 ms, black at
        // 200 ms and white again at 300 ms.
        assertEquals(Color.WHITE, colour(screen));
        phone.idle(200);
        assertEquals(Color.BLACK, colour(screen));
        phone.idle(100);
        assertEquals(Color.WHITE, colour(screen));

        touchStopsTheBlinking(screen, light.findViewById(R.id.ll_onOffIntervalContrller));
    }

    @Test
    public void blinkStrobesTheFlashAndTheScreenAtItsSpeed() throws Exception {
        BlinkActivity blink = fromMenu(R.id.ivBli, BlinkActivity.class);
        ((SeekBar) blink.findViewById(R.id.sbSpeed)).setProgress(1200);

        blink.findViewById(R.id.ivFlashOnOff).performClick();
        assertNotNull(BlinkActivity.getmCameraActivity());
        // The button is selected for as long as the flash blinks.
        assertTrue(blink.findViewById(R.id.ivFlashOnOff).isSelected());
        blink.findViewById(R.id.ivFlashOnOff).performClick();
        assertNull(BlinkActivity.getmCameraActivity());

        View screen = blink.findViewById(R.id.ll_blink);
        blink.findViewById(R.id.ivScreen).performClick();
        phone.idle(0);
        // At speed 1200 the screen starts black and changes every 100 ms: white at 100, black at
        // 200.
        assertEquals(Color.BLACK, colour(screen));
        phone.idle(100);
        assertEquals(Color.WHITE, colour(screen));
        phone.idle(100);
        assertEquals(Color.BLACK, colour(screen));

        touchStopsTheBlinking(screen, blink.findViewById(R.id.ll_blinkcontrol));
    }

    /**
     * With 1300 ms phases, starts the flash blinking, stops it, and starts it again while its thread
     * still sleeps through its first dark phase. The thread wakes within 1700 ms of that.
     */
    private void startAgainInTheLastCycle(View flash) {
        // The clicks start, stop and start again. The third must win the camera back before the
        // old thread has seen the stop.
        flash.performClick();
        flash.performClick();
        flash.performClick();
    }

    @Test
    public void aFlashBlinkStartedAgainWhileItsLastCycleEndsGetsTheCameraBack() throws Exception {
        vibrateOnBlink();
        LightActivity light = fromMenu(R.id.ivLight, LightActivity.class);
        ((SeekBar) light.findViewById(R.id.sbOnInterval)).setProgress(0);
        ((SeekBar) light.findViewById(R.id.sbOffInterval)).setProgress(0);
        startAgainInTheLastCycle(light.findViewById(R.id.ivFlashIntervalOnOff));
        assertNotNull(LightActivity.getmCameraActivity());
        Thread.sleep(1700);
        // The vibrator still running after the old thread has woken shows that the restarted
        // blinking goes on.
        assertTrue(shadowOf(vibrator()).isVibrating());

        BlinkActivity blink = fromMenu(R.id.ivBli, BlinkActivity.class);
        ((SeekBar) blink.findViewById(R.id.sbSpeed)).setProgress(0);
        startAgainInTheLastCycle(blink.findViewById(R.id.ivFlashOnOff));
        assertNotNull(BlinkActivity.getmCameraActivity());
        // the phone fails the test if the woken thread crashes
        Thread.sleep(1700);
    }

    /** The camera is held by another app: the flash buttons start no blinking that needs it, and no thread of the app crashes. */
    @Test
    @Config(shadows = MainActivityTest.BusyCamera.class)
    public void theFlashButtonsStartNoBlinkingWithoutTheCamera() throws Exception {
        MenuActivity menu = menu();
        // Each flash button is clicked once. The test asserts nothing and passes only if no
        // started thread throws.
        tapAndFollow(menu, R.id.ivLight, LightActivity.class).findViewById(R.id.ivFlashIntervalOnOff).performClick();
        tapAndFollow(menu, R.id.ivBli, BlinkActivity.class).findViewById(R.id.ivFlashOnOff).performClick();
        // The pause gives any thread that was started time to fail before the test ends.
        Thread.sleep(100);
    }

    /** Drags along the hue bar to its middle, which is hue 180: cyan. */
    private void touchHueMiddle(Activity screen) {
        // The touch position depends on the bar's measured width, so pending work runs first.
        phone.idle(300);
        View bar = screen.findViewById(R.id.ambilwarna_viewHue);
        phone.touch(screen.findViewById(R.id.ambilwarna_viewContainer), MotionEvent.ACTION_DOWN, bar.getMeasuredWidth() / 2f, 10);
    }

    @Test
    public void theRainbowHueBarColoursTheWholeScreen() {
        RainbowActivity rainbow = fromMenu(R.id.ivRainbow, RainbowActivity.class);
        touchHueMiddle(rainbow);
        // Cyan is 0xFF00FFFF, the colour that hue 180 at full saturation and value gives.
        assertEquals(Color.CYAN, colour(rainbow.findViewById(R.id.simpleColorLinearLayout)));
        View bar = rainbow.findViewById(R.id.ambilwarna_viewHue);
        View cursor = rainbow.findViewById(R.id.ambilwarna_cursor);
        // The cursor is centred on the touch, and the division is integer. For example, a
        // 300-pixel bar and a 20-pixel cursor give 150 - 10 = 140.
        assertEquals(bar.getMeasuredWidth() / 2 - cursor.getMeasuredWidth() / 2,
                ((ViewGroup.MarginLayoutParams) cursor.getLayoutParams()).leftMargin);
    }

    @Test
    public void theSpiralTurnsAndTheHueBarColoursItsBackground() {
        SpiralActivity spiral = fromMenu(R.id.ivSpiral, SpiralActivity.class);
        // The spiral's frame animation runs as soon as the screen opens, with no tap.
        assertTrue(((AnimationDrawable) spiral.findViewById(R.id.spiralScreenImage).getBackground()).isRunning());
        touchHueMiddle(spiral);
        assertEquals(Color.CYAN, colour(spiral.findViewById(R.id.spiralColorFrameLayout)));
    }

    @Test
    public void theTextScreenShowsAnimatesAndColoursTheText() {
        TextActivity text = fromMenu(R.id.ivText, TextActivity.class);
        TextView shown = (TextView) text.findViewById(R.id.tvBlinkText);
        View header = text.findViewById(R.id.linearChnageEffectsHeader);
        View footer = text.findViewById(R.id.linearChnageEffectsFotter);

        text.findViewById(R.id.ivTextChange).performClick();
        // The change icon shows the editor footer, and the shown text follows each edit as it is
        // typed.
        assertEquals(View.VISIBLE, footer.getVisibility());
        EditText editor = (EditText) text.findViewById(R.id.edtText);
        editor.setText("SOS");
        assertEquals("SOS", shown.getText().toString());
        editor.setText("");
        // An empty edit shows the fallback "Text" rather than nothing.
        assertEquals("Text", shown.getText().toString());
        text.findViewById(R.id.ivTextEditDone).performClick();
        assertEquals(View.GONE, footer.getVisibility());

        shown.performClick();
        // A tap on the text shows the effects header.
        assertEquals(View.VISIBLE, header.getVisibility());
        // The toggles combine: blink alone gives an alpha animation, blink with scroll an
        // AnimationSet, and scroll alone, once blink is toggled off, a translation.
        text.findViewById(R.id.tbBlinkEffect).performClick();
        assertTrue(shown.getAnimation() instanceof AlphaAnimation);
        text.findViewById(R.id.tbScrollEffect).performClick();
        assertTrue(shown.getAnimation() instanceof AnimationSet);
        text.findViewById(R.id.tbBlinkEffect).performClick();
        assertTrue(shown.getAnimation() instanceof TranslateAnimation);

        touchHueMiddle(text);
        // The hue touch colours the text itself, not a background.
        assertEquals(Color.CYAN, shown.getCurrentTextColor());
        shown.performClick();
        // A second tap hides the header (GONE) and the colour picker (INVISIBLE).
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(View.INVISIBLE, text.findViewById(R.id.ambilwarna_viewContainer).getVisibility());
    }

    /** Sets the blink settings from the menu and starts the blinking screen from there. */
    private View blinkingScreen(MenuActivity menu, boolean on) {
        SettingActivity settings = tapAndFollow(menu, R.id.ivSetting, SettingActivity.class);
        // Each row is clicked once, so it flips both settings: the first call turns them on and
        // the second turns them off, as on states.
        settings.findViewById(R.id.ll_vibrate).performClick();
        settings.findViewById(R.id.ll_sound).performClick();
        assertEquals(on, ((CheckBox) settings.findViewById(R.id.cbVibrate)).isChecked());
        assertEquals(on, settings.findViewById(R.id.ivSound).isSelected());
        // Back returns to the menu, which opens the blink screen next.
        settings.onBackPressed();

        BlinkActivity blink = tapAndFollow(menu, R.id.ivBli, BlinkActivity.class);
        ((SeekBar) blink.findViewById(R.id.sbSpeed)).setProgress(900);
        blink.findViewById(R.id.ivScreen).performClick();
        // black for 400 ms, then white: early in the white phase
        phone.idle(480);
        // Back is pressed during the white phase. The caller checks the screen's colour and the
        // vibrator and player state after it.
        blink.onBackPressed();
        return blink.findViewById(R.id.ll_blink);
    }

    @Test
    public void theBlinkSettingsFromTheMenuMakeTheBlinkingScreenVibrateAndBeep() throws Exception {
        // The beep resource is registered with a one-second duration and no preparation delay, so
        // the shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + phone.app.getPackageName() + "/" + R.raw.beep),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The static player is cleared so that one left by another test is not the one checked.
        Constant.mPlayer = null;
        MenuActivity menu = menu();

        assertEquals(Color.WHITE, colour(blinkingScreen(menu, true)));
        assertTrue(shadowOf(vibrator()).isVibrating());
        assertEquals(100, shadowOf(vibrator()).getMilliseconds());
        assertTrue(Constant.mPlayer.isPlaying());
        // The first round's pending work runs out before the settings are turned off.
        phone.idle(1000);

        assertEquals(Color.WHITE, colour(blinkingScreen(menu, false)));
        assertFalse(shadowOf(vibrator()).isVibrating());
        assertFalse(Constant.mPlayer.isPlaying());
    }
}
