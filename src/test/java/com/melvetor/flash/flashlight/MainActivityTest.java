/*
 * Drives the real MainActivity through a Phone rule that starts screens and TorchService as
 * Android would, then asserts what a user would see and what the camera's flash mode becomes. Each
 * test sets shared preferences and the camera permission before launch, because the screen reads
 * them at start and may light the torch at once. Taps and drags are followed by runServices or
 * idle so queued service starts, stops, broadcasts and looper work run before the checks. Mode
 * checks go through the wheel's centred label, and strobes are checked by counting the flash's
 * rises over simulated time.
 */
package com.melvetor.flash.flashlight;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetor.flash.flashlight.activity.MainActivity;
import com.melvetor.flash.flashlight.activity.MenuActivity;
import com.melvetor.flash.flashlight.activity.SttngsActivity;
import com.melvetor.flash.flashlight.service.TorchService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A JUnit rule, so each test gets a fresh app, preferences and flash set to off, and ends with
     * every screen and the service closed and no uncaught crash.
     */
    @Rule
    public final Phone phone = new Phone();

    /**
     * With the permission granted and auto_on false, the launch leaves the torch off, so a test
     * starts from a known dark state.
     */
    private MainActivity launchWithTorchOff() {
        phone.grantCamera();
        phone.prefs.edit().putBoolean("auto_on", false).commit();
        return phone.launch().get();
    }

    /**
     * The click may start or stop TorchService; runServices carries that out so the flash mode is
     * current before the next check.
     */
    private void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        phone.runServices();
    }

    private boolean switchOn(MainActivity main) {
        return ((android.widget.CompoundButton) main.findViewById(R.id.switcher)).isChecked();
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /** The label of the wheel item that stands at the wheel's centre. */
    private static View centreItem(MainActivity main) {
        SnappingRecyclerView wheel = (SnappingRecyclerView) main.findViewById(R.id.sr);
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View item = wheel.getChildAt(i);
            // Exact integer equality of the item's middle with the wheel's middle, so this finds
            // an item only when a snap has fully finished; mid-scroll it returns null.
            if (item.getLeft() + item.getWidth() / 2 == wheel.getWidth() / 2) {
                return item;
            }
        }
        return null;
    }

    private AlarmManager alarms() {
        return (AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * No preferences and no permission: the wheel starts on label 0, the switch stays off and the
     * timer shows infinity because no countdown runs.
     */
    @Test
    public void startShowsTheMainScreenAndStoresTheFirstStart() {
        MainActivity main = phone.launch().get();

        assertEquals("0", text(centreItem(main).findViewById(R.id.item_tview)));
        assertFalse(switchOn(main));
        assertEquals("\u221E", text(main.findViewById(R.id.off_timer_tv)));
        assertNotNull(main.findViewById(R.id.bat_lvl_lay));
        assertNotNull(main.findViewById(R.id.linearTimer));
        assertTrue(phone.prefs.getLong("first_start", 0) > 0);
        assertFalse(main.isFinishing());
    }

    @Test
    public void aDeviceWithoutACameraFlashClosesTheScreen() {
        shadowOf(phone.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        assertTrue(phone.launch().get().isFinishing());
    }

    @Test
    public void theSwitchTurnsTheTorchOnAndOff() {
        MainActivity main = launchWithTorchOff();
        Vibrator vibrator = (Vibrator) phone.app.getSystemService(Context.VIBRATOR_SERVICE);

        // The first tap lights the torch, shows the lit icon, keeps the screen awake and gives a
        // 25 ms vibration; the second undoes all but the vibration.
        tap(main, R.id.switcher);
        assertEquals("torch", phone.flash());
        assertEquals(R.drawable.ic_led_on, shadowOf(((ImageView) main.findViewById(R.id.led_image)).getDrawable()).getCreatedFromResId());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(25, shadowOf(vibrator).getMilliseconds());

        tap(main, R.id.switcher);
        assertEquals("off", phone.flash());
        assertEquals(R.drawable.ic_led_off, shadowOf(((ImageView) main.findViewById(R.id.led_image)).getDrawable()).getCreatedFromResId());
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void switchingOnWithoutTheCameraPermissionAsksForIt() {
        MainActivity main = phone.launch().get();
        String[] camera = {Manifest.permission.CAMERA};

        // Without the permission the tap only requests it, so the result is fed in by hand through
        // onRequestPermissionsResult.
        tap(main, R.id.switcher);
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // denied, while the app may still ask again: stays off
        shadowOf(phone.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        main.onRequestPermissionsResult(0, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(switchOn(main));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // denied for good: a dialog leads to the app's settings
        shadowOf(phone.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        tap(main, R.id.switcher);
        main.onRequestPermissionsResult(0, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(switchOn(main));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click and the activity start it posts run on the main looper.
        phone.idle(0);
        Intent settings = shadowOf(main).getNextStartedActivity();
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(main).getNextStartedActivity(); // past the permission requests
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        // granted: on
        tap(main, R.id.switcher);
        phone.grantCamera();
        main.onRequestPermissionsResult(0, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        phone.runServices();
        assertTrue(switchOn(main));
        assertEquals("torch", phone.flash());
    }

    /**
     * Ten moves 20 ms apart carry the touch dx pixels across the wheel; a negative dx moves the
     * wheel toward later positions.
     */
    private void dragWheel(MainActivity main, int dx) {
        View wheel = main.findViewById(R.id.sr);
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        phone.touch(wheel, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            phone.idle(20);
            phone.touch(wheel, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y);
        }
        // The pauses and the repeated move at the end point leave no recent motion at the release,
        // so the wheel settles by snapping to the nearest item rather than by a fling.
        phone.idle(300);
        phone.touch(wheel, MotionEvent.ACTION_MOVE, x + dx, y);
        phone.idle(300);
        phone.touch(wheel, MotionEvent.ACTION_UP, x + dx, y);
        // Two seconds lets the snap scroll finish and the wheel reach the idle state, where the
        // selection listener fires.
        phone.idle(2000);
    }

    @Test
    public void theWheelSelectsTheModeAndComesBackToItAtTheNextStart() {
        MainActivity main = launchWithTorchOff();
        tap(main, R.id.switcher);
        int green = ContextCompat.getColor(main, R.color.green_highlight);

        // From label 0 a 220 px drag settles one item on, at label 1, which is highlighted green
        // as the selected item.
        dragWheel(main, -220);
        View one = centreItem(main);
        assertEquals("1", text(one.findViewById(R.id.item_tview)));
        assertEquals(green, ((TextView) one.findViewById(R.id.item_tview)).getCurrentTextColor());

        dragWheel(main, -420);
        View three = centreItem(main);
        assertEquals("3", text(three.findViewById(R.id.item_tview)));
        assertEquals(green, ((TextView) three.findViewById(R.id.item_tview)).getCurrentTextColor());
        // Position 2818 holds label 1; after the second drag it is no longer selected, so its text
        // goes back to the plain colour.
        one = ((SnappingRecyclerView) main.findViewById(R.id.sr)).getLayoutManager().findViewByPosition(2818);
        assertEquals(ContextCompat.getColor(main, R.color.text_lght), ((TextView) one.findViewById(R.id.item_tview)).getCurrentTextColor());
        // "3" is mode 4: the torch flashes three times a second
        assertEquals(3, phone.flashesIn(996));

        phone.shutDown();
        assertEquals("3", text(centreItem(launchWithTorchOff()).findViewById(R.id.item_tview)));
    }

    @Test
    public void aStartWithoutTheCameraPermissionKeepsTheSavedMode() {
        // 2816 is a multiple of 11, so position 2820 gives mode code 4, which the wheel shows as
        // label 3.
        phone.prefs.edit().putInt("svd_pos", 2816 + 4).commit();
        // No permission here, so this start cannot light the torch; the check is that it also
        // leaves the saved position untouched.
        phone.launch();
        phone.shutDown();
        assertEquals("3", text(centreItem(launchWithTorchOff()).findViewById(R.id.item_tview)));
    }

    @Test
    public void theAutoOffAlarmTurnsTheTorchAndTheSwitchOff() {
        MainActivity main = launchWithTorchOff();
        tap(main, R.id.switcher);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        // The alarm is due five minutes after the tap, allowing a second for the time the test
        // itself takes.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 5 * 60 * 1000) < 1000);
        phone.idle(1500);
        // 1.5 s into a five-minute countdown leaves 4:58.5, which the timer shows as 04:58.
        assertEquals("04:58", text(main.findViewById(R.id.off_timer_tv)));

        // Firing the alarm runs AutoOffAlarmReceiver; runServices then applies its stopService,
        // which destroys TorchService and puts the flash out.
        shadowOf(alarms()).fireAlarm(alarm);
        phone.runServices();
        assertFalse(switchOn(main));
        assertEquals("off", phone.flash());
        assertEquals("\u221E", text(main.findViewById(R.id.off_timer_tv)));
    }

    @Test
    public void switchingOffOrAnIntervalOverAnHourLeavesNoAlarm() {
        MainActivity main = launchWithTorchOff();
        tap(main, R.id.switcher);
        tap(main, R.id.switcher);
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
        assertEquals("\u221E", text(main.findViewById(R.id.off_timer_tv)));
        phone.shutDown();

        // An interval of 61 minutes lights the torch but schedules no alarm and shows infinity,
        // like switching off.
        phone.prefs.edit().putInt("off_tout", 61).commit();
        main = launchWithTorchOff();
        tap(main, R.id.switcher);
        assertEquals("torch", phone.flash());
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
        assertEquals("\u221E", text(main.findViewById(R.id.off_timer_tv)));
    }

    @Test
    public void anUnfinishedCountdownResumesAtTheNextStart() {
        // A light switched on two minutes ago resumes lit, with just under three minutes left,
        // shown as 02:59.
        phone.prefs.edit().putLong("last_on", System.currentTimeMillis() - 2 * 60 * 1000).commit();
        MainActivity main = launchWithTorchOff();
        assertTrue(switchOn(main));
        assertEquals("torch", phone.flash());
        assertEquals("02:59", text(main.findViewById(R.id.off_timer_tv)));
        // the countdown keeps the alarm's start, so it resumes the same at the start after that
        phone.shutDown();
        assertEquals("02:59", text(launchWithTorchOff().findViewById(R.id.off_timer_tv)));
    }

    @Test
    public void autoOnLightsTheTorchAtStartInTheSavedMode() {
        // auto_on is left unset here, and the launch lights the torch at once in the saved mode.
        phone.grantCamera();
        phone.prefs.edit().putInt("svd_pos", 2816 + 4).commit();
        assertTrue(switchOn(phone.launch().get()));
        assertEquals("torch", phone.flash());
        // The first strobe step turns the flash on, so it already reads torch; 996 ms then hold
        // three rises as in the wheel test.
        assertEquals(3, phone.flashesIn(996));
    }

    @Test
    public void autoOnWaitsAfterSettingsAndAfterTheMenu() {
        phone.grantCamera();
        // The sttngs_back extra marks a return from the settings screen, and auto-on must not fire
        // for it.
        Intent fromSettings = new Intent(phone.app, MainActivity.class).putExtra("sttngs_back", true);
        assertFalse(switchOn(phone.open(fromSettings, MainActivity.class).get()));
        assertEquals("off", phone.flash());
        phone.shutDown();

        // switched off, then back from the menu with RESULT_OK, which comes before the restart
        ActivityController<MainActivity> main = phone.launch();
        tap(main.get(), R.id.switcher);
        tap(main.get(), R.id.bttn_screen);
        main.pause().stop();
        Intent menu = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
        // The menu's result is delivered while the activity is stopped, before restart and resume,
        // the order Android uses on return.
        shadowOf(main.get()).receiveResult(menu, MainActivity.RESULT_OK, new Intent());
        main.restart().resume();
        phone.runServices();
        assertFalse(switchOn(main.get()));
        assertEquals("off", phone.flash());
    }

    @Test
    public void persistenceKeepsTheTorchLitWhileTheAppIsHidden() {
        phone.grantCamera();
        ActivityController<MainActivity> main = phone.launch();
        main.pause().stop();
        // With persistence on, hiding the screen leaves TorchService running in the foreground
        // with notification id 1, and the torch stays lit.
        TorchService service = phone.runServices();
        assertEquals("torch", phone.flash());
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());

        main.restart().resume();
        phone.runServices();
        // Turning the preference off drops the service out of the foreground, so the next hide
        // stops it and the flash goes off.
        phone.prefs.edit().putBoolean("persistence", false).commit();
        assertTrue(shadowOf(service).isForegroundStopped());
        main.pause().stop();
        assertNull(phone.runServices());
        assertEquals("off", phone.flash());
    }

    @Test
    public void theBatteryRowShowsTheLevelAndItsBand() {
        MainActivity main = phone.launch().get();
        // Pairs of level and expected icon; 86 and 85 sit on either side of the boundary between
        // the full and 80 icons.
        int[][] levelsAndIcons = {{86, R.mipmap.bat100}, {85, R.mipmap.bat80}, {50, R.mipmap.bat50}, {20, R.mipmap.bat_min}};
        for (int[] levelAndIcon : levelsAndIcons) {
            phone.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, levelAndIcon[0]).putExtra(BatteryManager.EXTRA_SCALE, 100));
            phone.idle(0);
            assertEquals(levelAndIcon[0] + "%", text(main.findViewById(R.id.bat_lvl_tv)));
            assertEquals(levelAndIcon[1], shadowOf(((ImageView) main.findViewById(R.id.bat_lvl_img)).getDrawable()).getCreatedFromResId());
        }
    }

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Throws as Camera.open does when another app holds the camera, the failure
         * CameraTorch.init meets on the first tap.
         */
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aTorchServiceErrorIsShownAndClosesTheScreen() {
        MainActivity main = launchWithTorchOff();
        tap(main, R.id.switcher);
        // TorchService turns the exception's message into a ShutdownEvent, and the screen shows it
        // as a toast and finishes.
        assertEquals("Fail to connect to camera service", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theScreenButtonTurnsTheTorchOffAndOpensTheMenu() {
        phone.grantCamera();
        MainActivity main = phone.launch().get();
        assertEquals("torch", phone.flash());
        tap(main, R.id.bttn_screen);
        // A null service means the tap led to TorchService being stopped and destroyed.
        assertNull(phone.runServices());
        assertEquals("off", phone.flash());
        assertEquals(MenuActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theSettingsButtonTurnsEverythingOffAndOpensTheSettings() {
        phone.grantCamera();
        MainActivity main = phone.launch().get();
        assertNotNull(shadowOf(alarms()).peekNextScheduledAlarm());
        tap(main, R.id.bttn_sttngs);
        assertEquals("off", phone.flash());
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
        assertEquals("\u221E", text(main.findViewById(R.id.off_timer_tv)));
        assertTrue(main.isFinishing());
        // Asserts that the screen's last started activity is SttngsActivity and opens it over the
        // finishing main screen.
        phone.follow(main, SttngsActivity.class);
    }
}
