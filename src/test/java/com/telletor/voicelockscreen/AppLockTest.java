/*
 * Tests the app's own lock as the launcher reaches it: the voice lock screen that the launch
 * intent opens, and the PIN lock screen behind it. Each test seeds the "save" preferences, drives
 * a screen with click, keys and speak, and then reads the next start request with started().
 * Reading a request takes it off Robolectric's queue, so each assertion sees only what was asked
 * since the previous read. Going offline moves the expected routes from the voice screen to the
 * PIN screen and turns the voice links into toasts.
 */
package com.telletor.voicelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.telletor.voicelockscreen.activities.AppLockActivities.AppPinLockActivity;
import com.telletor.voicelockscreen.activities.AppLockActivities.AppVoiceLockActivity;
import com.telletor.voicelockscreen.activities.ForgotPasswordActivity;
import com.telletor.voicelockscreen.activities.LockScreenActivities.PinLockScreenActivity;
import com.telletor.voicelockscreen.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The app's own lock: the launcher's voice screen and its PIN screen. */
public class AppLockTest extends AppTest {

    /**
     * Resolves the package's launch intent from the manifest and checks that it targets
     * AppVoiceLockActivity. It then builds and sets up that activity with the intent through show,
     * which first destroys screens that have already finished.
     */
    private static Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage("com.telletor.voicelockscreen");
        assertEquals(AppVoiceLockActivity.class, intentClass(intent));
        return show(Robolectric.buildActivity(AppVoiceLockActivity.class, intent)).get();
    }

    @Test
    public void launchGoesHomeUntilAVoicePasswordIsSavedThenLocks() {
        // With no voice password saved, the voice lock finishes at once and hands over to
        // MainActivity.
        assertTrue(launch().isFinishing());
        assertEquals(MainActivity.class, started());

        // Once a voice password exists, the lock stays up and asks for nothing.
        save("voicepassword", "open sesame");
        assertFalse(launch().isFinishing());
        assertNull(started());

        // Without a network the voice screen finishes and routes to the PIN lock instead.
        offline();
        assertTrue(launch().isFinishing());
        assertEquals(AppPinLockActivity.class, started());
    }

    @Test
    public void unlockByVoice() {
        // The password is saved with capitals and later spoken in lower case, so the test requires
        // the comparison to ignore case.
        save("voicepassword", "Open Sesame");
        Activity lock = launch();
        assertWrongVoiceShownInRed(lock);
        assertNull(started());

        // The mic button sends the recognizer request, and speak answers it with the right phrase.
        // That must open MainActivity and finish the lock.
        click(lock, R.id.buttonBroadCastIntentButton);
        speak(lock, "open sesame");
        assertEquals(MainActivity.class, started());
        assertTrue(lock.isFinishing());

        // A fresh launch also offers a link to the PIN screen.
        click(launch(), R.id.textViewEnterpin);
        assertEquals(AppPinLockActivity.class, started());
    }

    @Test
    public void unlockByPin() {
        // The stored PIN is 1234 and 1243 swaps its last two digits. The wrong entry must clear
        // the fourth box, put the error string in the view tree and vibrate for 500 ms.
        save("enterpassword", "1234");
        Activity lock = open(AppPinLockActivity.class);
        keys(lock, "1243");
        assertEquals("", text(lock, R.id.passcode_4));
        assertTrue(shows(lock, R.string.please_enter_corect_password));
        assertEquals(500, vibrated(lock));
        assertNull(started());

        // Advances the looper clock 200 ms so that work delayed by the failed attempt runs before
        // the correct digits are typed.
        idle(200);
        keys(lock, "1234");
        assertEquals(MainActivity.class, started());
        assertTrue(lock.isFinishing());

        // The forgot-password link opens ForgotPasswordActivity.
        click(open(AppPinLockActivity.class), R.id.textViewForgotPassword);
        assertEquals(ForgotPasswordActivity.class, started());
    }

    @Test
    public void voiceLinkAndBackNeedTheNetwork() {
        // While online, the voice link and the back button both lead to the voice lock and close
        // the PIN screen.
        for (int link : new int[]{R.id.gotoVoicePassword, R.id.back}) {
            Activity lock = open(AppPinLockActivity.class);
            click(lock, link);
            assertEquals(AppVoiceLockActivity.class, started());
            assertTrue(lock.isFinishing());
        }
        // Offline, each of the two links shows its own toast text, and the two texts differ, so
        // each is compared exactly.
        offline();
        click(open(AppPinLockActivity.class), R.id.gotoVoicePassword);
        assertEquals("Check Internet Connection....", ShadowToast.getTextOfLatestToast());
        click(open(AppPinLockActivity.class), R.id.back);
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
        // Neither offline click may start an activity.
        assertNull(started());
    }

    @Test
    public void aMessageInTheIntentIsShown() {
        // The app's PIN screen and the lock-screen PIN screen both read a "message" extra from
        // their intent and show it in the message view.
        for (Class<? extends Activity> screen : new Class[]{AppPinLockActivity.class, PinLockScreenActivity.class}) {
            Activity lock = show(Robolectric.buildActivity(screen, new Intent().putExtra("message", "Found it? Call 555"))).get();
            assertEquals("Found it? Call 555", text(lock, R.id.message));
        }
    }

    @Test
    public void eraseRemovesTheLastDigitAndClearEmptiesAll() {
        // Runs the same keypad checks on both PIN screens.
        for (Class<? extends Activity> screen : new Class[]{AppPinLockActivity.class, PinLockScreenActivity.class}) {
            Activity lock = open(screen);
            keys(lock, "123");
            // After three digits, one erase empties the third box, and the next digit refills that
            // box.
            click(lock, R.id.button_erase);
            assertEquals("", text(lock, R.id.passcode_3));
            keys(lock, "5");
            assertEquals("5", text(lock, R.id.passcode_3));
            // Three erases empty all three boxes, and focus must return to the first box.
            click(lock, R.id.button_erase);
            click(lock, R.id.button_erase);
            click(lock, R.id.button_erase);
            assertEquals("", text(lock, R.id.passcode_1) + text(lock, R.id.passcode_2) + text(lock, R.id.passcode_3));
            assertTrue(lock.findViewById(R.id.passcode_1).isFocused());

            keys(lock, "98");
            // Clear empties every filled box. After 200 ms of looper time, the next digit goes
            // back into the first box.
            click(lock, R.id.button_clear);
            assertEquals("", text(lock, R.id.passcode_1) + text(lock, R.id.passcode_2));
            idle(200);
            keys(lock, "7");
            assertEquals("7", text(lock, R.id.passcode_1));
        }
    }
}
