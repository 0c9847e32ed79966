/*
 * Tests the lock that appears when the screen turns on. MainActivity's switch starts
 * ScreenOffOnService, whose receiver handles screen-on and screen-off broadcasts and opens the
 * voice or PIN lock screen. Screen events are sent as app broadcasts and the looper is run, so
 * runtime receivers get them and their start requests are recorded. The lock screens are checked
 * for their date and time texts, for stopping the service while shown and restarting it on unlock,
 * and for a timer that brings them back to the front when left. timeAt changes the default time
 * zone, so the zone is restored after each test.
 */
package com.telletor.voicelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.PowerManager;

import com.telletor.voicelockscreen.activities.ForgotPasswordActivity;
import com.telletor.voicelockscreen.activities.LockScreenActivities.PinLockScreenActivity;
import com.telletor.voicelockscreen.activities.LockScreenActivities.VoiceLockScreenActivity;
import com.telletor.voicelockscreen.activities.MainActivity;
import com.telletor.voicelockscreen.broadcastrecivers.OnOffScreenBroadcast;
import com.telletor.voicelockscreen.servicess.ScreenOffOnService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Calendar;
import java.util.TimeZone;

/** The lock shown on screen-on: the service and receiver that open it, and its two screens. */
public class LockScreenTest extends AppTest {
    /**
     * The default zone when the class loads, put back after every test.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    private static void screen(String action) {
        // The broadcast reaches only receivers registered at run time, and idle(0) lets their
        // resulting start requests be recorded.
        app().sendBroadcast(new Intent(action));
        idle(0);
    }

    @Test
    public void screenOnOpensTheLockOncePerScreenOnWhileTheServiceRuns() {
        save("voicepassword", "open sesame");
        // The switch asks for the service to start. Robolectric does not run that service itself,
        // so the recorded intent is used to create and start it by hand.
        click(open(MainActivity.class), R.id.onoffImageView);
        Intent start = shadowOf(app()).getNextStartedService();
        ServiceController<ScreenOffOnService> service =
                Robolectric.buildService(ScreenOffOnService.class, start).create().startCommand(0, 1);

        // The first screen-on opens the voice lock. A second screen-on without a screen-off in
        // between opens nothing.
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals(VoiceLockScreenActivity.class, started());
        screen(Intent.ACTION_SCREEN_ON);
        assertNull(started());

        // Offline, after a screen-off has rearmed the receiver, the next screen-on opens the PIN
        // lock instead.
        offline();
        screen(Intent.ACTION_SCREEN_OFF);
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals(PinLockScreenActivity.class, started());

        screen(Intent.ACTION_SCREEN_OFF);
        // Destroying the service unregisters its receiver, so a later screen-on reaches nothing.
        service.destroy();
        screen(Intent.ACTION_SCREEN_ON);
        assertNull(started());
    }

    @Test
    public void receiverOpensNothingWhileDisabledAndScreenOffAlwaysRearms() {
        // Calls the receiver directly, without the service. While the preference says "disable",
        // screen-on starts nothing and leaves lockArmed true.
        OnOffScreenBroadcast receiver = new OnOffScreenBroadcast();
        save("enableordisable", "disable");
        receiver.onReceive(app(), new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(started());
        assertTrue(OnOffScreenBroadcast.lockArmed);

        save("enableordisable", "enable");
        // Even with the lock disabled, screen-off sets lockArmed back to true.
        OnOffScreenBroadcast.lockArmed = false;
        save("enableordisable", "disable");
        receiver.onReceive(app(), new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(OnOffScreenBroadcast.lockArmed);
    }

    /** A lock screen opens showing the date and time, with the screen-off service stopped. */
    private static <T extends Activity> ActivityController<T> openLockScreen(Class<T> type) {
        // The date text must equal the first entry of getSystemDateTime. The time must be
        // two-digit hour and minute with am or pm, for example 09:05 am. Opening the screen must
        // also stop ScreenOffOnService.
        ActivityController<T> controller = show(Robolectric.buildActivity(type));
        Activity lock = controller.get();
        assertEquals(VoiceLockScreenActivity.getSystemDateTime()[0], text(lock, R.id.datetodisplay));
        assertTrue(text(lock, R.id.timetodisplay).matches("\\d\\d:\\d\\d [ap]m"));
        assertEquals(ScreenOffOnService.class, intentClass(shadowOf(app()).getNextStoppedService()));
        return controller;
    }

    /** Leaving the screen arms a timer that sends it back to the front; resuming it stops the timer. */
    private static void assertBringsItselfBack(ActivityController<? extends Activity> lock) throws Exception {
        // Pausing and stopping the screen starts its timer. The loop waits in real time with
        // Thread.sleep, up to 200 tries of 5 ms, for the request that brings the screen back.
        lock.pause().stop();
        Intent back = null;
        for (int i = 0; i < 200 && back == null; i++) {
            Thread.sleep(5);
            back = shadowOf(app()).getNextStartedActivity();
        }
        // Resuming should cancel the timer. After 20 ms, every request made before the cancel is
        // drained so none reaches a later started() check.
        lock.restart().resume();
        Thread.sleep(20);
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the timer asked many times before it was cancelled
        }
        // The request must target the same screen class with both CLEAR_TOP and SINGLE_TOP set, so
        // the existing instance is brought forward rather than a new one stacked on it.
        assertEquals(lock.get().getClass(), intentClass(back));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                back.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    @Test
    public void voiceLockScreen() throws Exception {
        // Saved with capitals and later spoken in lower case, so a match that ignores case is
        // required.
        save("voicepassword", "Open Sesame");
        ActivityController<VoiceLockScreenActivity> controller = openLockScreen(VoiceLockScreenActivity.class);
        VoiceLockScreenActivity lock = controller.get();

        assertWrongVoiceShownInRed(lock);
        assertFalse(lock.isFinishing());
        assertBringsItselfBack(controller);

        // A full-screen recognizer covers the lock screen, which stays behind it.
        click(lock, R.id.buttonBroadCastIntentButton);
        // The screen is paused and stopped while the recognizer covers it, and its timer gets 20
        // ms to run before the answer arrives.
        controller.pause().stop();
        Thread.sleep(20);
        speak(lock, "open sesame");
        // The right phrase unlocks without starting another activity: the service is started again
        // and the screen finishes.
        assertNull(started());
        assertEquals(ScreenOffOnService.class, intentClass(shadowOf(app()).getNextStartedService()));
        assertTrue(lock.isFinishing());
        // The newest wake lock must be held while the unlocked screen is still alive and released
        // once that screen is destroyed.
        PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
        assertTrue(screenOn.isHeld());
        controller.destroy();
        assertFalse(screenOn.isHeld());

        // A fresh voice lock screen links to the PIN lock screen.
        click(open(VoiceLockScreenActivity.class), R.id.textViewEnterpin);
        assertEquals(PinLockScreenActivity.class, started());
    }

    @Test
    public void pinLockScreen() throws Exception {
        save("enterpassword", "1234");
        ActivityController<PinLockScreenActivity> controller = openLockScreen(PinLockScreenActivity.class);
        PinLockScreenActivity lock = controller.get();

        // 4321 is wrong. The fourth and first boxes must both end empty, and the phone must
        // vibrate for 500 ms.
        keys(lock, "4321");
        assertEquals("", text(lock, R.id.passcode_4) + text(lock, R.id.passcode_1));
        assertEquals(500, vibrated(lock));
        assertBringsItselfBack(controller);

        // 200 ms of looper time passes before the right PIN is entered.
        idle(200);
        keys(lock, "1234");
        // Unlocking with the PIN restarts ScreenOffOnService and finishes the screen.
        assertEquals(ScreenOffOnService.class, intentClass(shadowOf(app()).getNextStartedService()));
        assertTrue(lock.isFinishing());

        lock = open(PinLockScreenActivity.class);
        click(lock, R.id.textViewForgotPassword);
        assertEquals(ForgotPasswordActivity.class, started());
        // The voice link opens the voice lock screen and closes the PIN screen.
        click(lock, R.id.gotoVoicePassword);
        assertEquals(VoiceLockScreenActivity.class, started());
        assertTrue(lock.isFinishing());

        // Offline, the voice link starts nothing and instead opens a dialog showing the
        // go_through_pin_screen string.
        offline();
        lock = open(PinLockScreenActivity.class);
        click(lock, R.id.gotoVoicePassword);
        assertNull(started());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                lock.getString(R.string.go_through_pin_screen)));
    }

    /**
     * Picks a default zone in which the local time is now hour:minute, and returns the time text
     * that getSystemDateTime gives there.
     */
    private static String timeAt(int hour, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Target minutes minus current UTC minutes, folded into 0 to 1439 by the double modulo.
        // For example, at 22:30 UTC, timeAt(9, 5) gives 545 - 1350 = -805, which becomes 635.
        int offset = ((hour * 60 + minute - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE)) % 1440 + 1440) % 1440;
        // Offsets above twelve hours are shifted down a day, which keeps the zone within -11:59 to
        // +12:00.
        if (offset > 720) {
            offset -= 1440;
        }
        // 635 formats as GMT+10:35, and 22:30 plus 10:35 is 09:05 local.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        return VoiceLockScreenActivity.getSystemDateTime()[1];
    }

    @Test
    public void timeIsTwelveHourWithPaddedFieldsAndDateSpellsTheMonth() {
        // The minute may tick on while the zone is set, so only its first digit is checked.
        assertTrue(timeAt(0, 5).matches("00:0\\d am"));
        // Midnight must read 00 am and noon 12 pm. Afternoon hours are reduced by twelve, and
        // every hour is zero-padded.
        assertTrue(timeAt(9, 5).matches("09:0\\d am"));
        assertTrue(timeAt(12, 5).matches("12:0\\d pm"));
        assertTrue(timeAt(14, 5).matches("02:0\\d pm"));
        assertTrue(timeAt(23, 45).matches("11:4\\d pm"));

        // In UTC, the date must be the day, the full English month name and the year joined by
        // hyphens. The day is not padded because it is concatenated as an int.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Calendar now = Calendar.getInstance();
        String[] months = {"January", "February", "March", "April", "May", "June", "July", "August",
                "September", "October", "November", "December"};
        assertEquals(now.get(Calendar.DAY_OF_MONTH) + "-" + months[now.get(Calendar.MONTH)] + "-" + now.get(Calendar.YEAR),
                VoiceLockScreenActivity.getSystemDateTime()[0]);
    }
}
