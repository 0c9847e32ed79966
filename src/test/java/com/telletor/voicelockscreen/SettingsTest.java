/*
 * Tests the home screen and the setup screens behind it: MainActivity, PinActivity for the PIN and
 * mail, VoiceLockPasswordActivity for the spoken password, and ForgotPasswordActivity. Each test
 * seeds or reads the "save" preferences and checks which activity or service the app asked for
 * next. The preferences used are enterpassword, mailid, voicepassword, enableordisable and
 * changepasswordActivity. Going offline changes what the voice-password routes do. The home
 * screen's switch and the voice screen's checkbox both write enableordisable and start or stop
 * ScreenOffOnService.
 */
package com.telletor.voicelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.telletor.voicelockscreen.activities.ForgotPasswordActivity;
import com.telletor.voicelockscreen.activities.MainActivity;
import com.telletor.voicelockscreen.activities.PinOrPasswordActivities.PinActivity;
import com.telletor.voicelockscreen.activities.PinOrPasswordActivities.VoiceLockPasswordActivity;
import com.telletor.voicelockscreen.servicess.ScreenOffOnService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The home screen and the screens that set the PIN, the mail and the voice password. */
public class SettingsTest extends AppTest {

    /**
     * The service queues return null when nothing was started or stopped, so null passes through
     * instead of reaching intentClass.
     */
    private static Class<?> service(Intent intent) {
        return intent == null ? null : intentClass(intent);
    }

    private static int image(Activity home) {
        // Reads, through the drawable's shadow, which resource the on/off image was created from.
        return shadowOf(((ImageView) home.findViewById(R.id.onoffImageView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void forgotPasswordToastsThePinForTheSavedMail() {
        save("enterpassword", "1234");
        save("mailid", "me@home.org");
        Activity forgot = open(ForgotPasswordActivity.class);
        // A mail that differs from the saved one gives an error toast and keeps the screen open.
        type(forgot, R.id.editTextEntermailInForgotPAssword, "you@home.org");
        click(forgot, R.id.buttonokinbroadcastrecivers);
        assertEquals(forgot.getString(R.string.Wrong_mail_enter_corect_one), ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());

        // With the saved mail, the toast shows the password string followed by the saved PIN, and
        // the screen closes.
        type(forgot, R.id.editTextEntermailInForgotPAssword, "me@home.org");
        click(forgot, R.id.buttonokinbroadcastrecivers);
        assertEquals(forgot.getString(R.string.u_r_password_is) + "1234", ShadowToast.getTextOfLatestToast());
        assertTrue(forgot.isFinishing());

        forgot = open(ForgotPasswordActivity.class);
        // Cancel closes the screen without a check.
        click(forgot, R.id.buttoncancelinbroadcastrecivers);
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void homeScreen() {
        MainActivity home = open(MainActivity.class);
        // With nothing saved, only the set button is visible, and it opens PinActivity.
        assertEquals(View.VISIBLE, home.findViewById(R.id.buttonSetPassword).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.buttonChangePassword).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.onoffImageView).getVisibility());
        click(home, R.id.buttonSetPassword);
        assertEquals(PinActivity.class, started());

        // Once a voice password exists, the change buttons and the switch appear and the set
        // button starts nothing.
        save("voicepassword", "open sesame");
        home = open(MainActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.buttonChangePassword).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.buttonChangeVoicePassword).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.onoffImageView).getVisibility());
        click(home, R.id.buttonSetPassword);
        assertNull(started());
        // Besides opening PinActivity, the change-PIN button stores changepasswordActivity as
        // "yes", which setPinAndMail shows PinActivity acting on.
        click(home, R.id.buttonChangePassword);
        assertEquals(PinActivity.class, started());
        assertEquals("yes", prefs().getString("changepasswordActivity", null));
        click(home, R.id.buttonChangeVoicePassword);
        assertEquals(VoiceLockPasswordActivity.class, started());

        // Offline, the voice-password button starts nothing and shows the network message instead;
        // back closes the home screen.
        offline();
        click(home, R.id.buttonChangeVoicePassword);
        assertNull(started());
        assertTrue(shows(home, R.string.Network_is_not_available_you_cant_configure__Voice_Password));
        click(home, R.id.back);
        assertTrue(home.isFinishing());
    }

    /**
     * Fills both PIN fields and the mail field and presses next, then returns the screen so the
     * caller can check whether it finished.
     */
    private static Activity setPin(String pin, String again, String mail) {
        Activity screen = open(PinActivity.class);
        type(screen, R.id.editTextEnterPassword, pin);
        type(screen, R.id.editTextReEnterPassword, again);
        type(screen, R.id.editTextEnterEmail, mail);
        click(screen, R.id.buttonNext);
        return screen;
    }

    @Test
    public void setPinAndMail() {
        // On first setup, the PIN and mail are saved and the voice-password step opens next.
        Activity screen = setPin("1234", "1234", "me@home.org");
        assertEquals("1234", prefs().getString("enterpassword", null));
        assertEquals("me@home.org", prefs().getString("mailid", null));
        assertEquals(VoiceLockPasswordActivity.class, started());
        assertTrue(screen.isFinishing());

        // With changepasswordActivity set to "yes", the screen saves the new PIN and closes
        // without opening the voice step.
        save("changepasswordActivity", "yes");
        assertTrue(setPin("4321", "4321", "me@home.org").isFinishing());
        assertEquals("4321", prefs().getString("enterpassword", null));
        assertNull(started());

        // Offline, the PIN is still saved, but a network message appears and the screen closes
        // only after 3 s of looper time.
        offline();
        screen = setPin("5678", "5678", "me@home.org");
        assertEquals("5678", prefs().getString("enterpassword", null));
        assertTrue(shows(screen, R.string.Network_is_not_available_you_cant_configure__Voice_Password));
        assertFalse(screen.isFinishing());
        idle(3000);
        assertTrue(screen.isFinishing());

        // Cancel empties the fields and does not close the screen.
        screen = open(PinActivity.class);
        type(screen, R.id.editTextEnterPassword, "1");
        type(screen, R.id.editTextEnterEmail, "a@b");
        click(screen, R.id.buttonCancel);
        assertEquals("", text(screen, R.id.editTextEnterPassword) + text(screen, R.id.editTextEnterEmail));
    }

    @Test
    public void pinChecksRunInOrderEachWithItsMessage() {
        // Each row holds a PIN, its repeat, a mail and the expected message. Each row passes the
        // earlier checks and breaks the next one, so the first failing check chooses the message.
        // For example, "123" matches its repeat but fails the four-digit check.
        Object[][] cases = {
                {"123", "123", "x", R.string.Please_enter_four_digits_pin},
                {"1234", "", "x", R.string.Please_reenter_pin},
                {"1234", "1243", "x", R.string.please_enter_corect_password},
                {"1234", "1234", "", R.string.Please_enter_mail_id},
                {"1234", "1234", "me.home.org", R.string.Please_enter_correct_mailid},
        };
        for (Object[] c : cases) {
            Activity screen = setPin((String) c[0], (String) c[1], (String) c[2]);
            // The expected string is the failure message, so a failing row names its own check.
            assertTrue(screen.getString((Integer) c[3]), shows(screen, (Integer) c[3]));
            assertFalse(screen.isFinishing());
        }
        // No row may save a PIN.
        assertNull(prefs().getString("enterpassword", null));
    }

    @Test
    public void setVoicePassword() {
        Activity screen = open(VoiceLockPasswordActivity.class);
        // Pressing OK before speaking shows the mic prompt and keeps the screen open.
        click(screen, R.id.buttonOk);
        assertTrue(shows(screen, R.string.Click_on_Mic_to_Speak));
        assertFalse(screen.isFinishing());

        // The heard phrase fills the text field, and OK saves it exactly as heard and closes the
        // screen.
        click(screen, R.id.buttonVoiceListener);
        speak(screen, "Open Sesame");
        assertEquals("Open Sesame", text(screen, R.id.editTextVoiceText));
        click(screen, R.id.buttonOk);
        assertEquals("Open Sesame", prefs().getString("voicepassword", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lockSwitchesOnAndOff() {
        MainActivity home = open(MainActivity.class);
        // Without a voice password, the switch turns red, vibrates for 500 ms and asks for a
        // password. It writes no preference and starts no service.
        click(home, R.id.onoffImageView);
        assertEquals(R.drawable.powerbutton_red, image(home));
        assertEquals(500, vibrated(home));
        assertTrue(shows(home, R.string.Configure_Password));
        assertNull(prefs().getString("enableordisable", null));
        assertNull(shadowOf(app()).getNextStartedService());

        save("voicepassword", "open sesame");
        // isChecked is static and keeps the value from the first click, so it is reset before a
        // fresh home screen is opened.
        MainActivity.isChecked = false;
        home = open(MainActivity.class);
        // With a password saved, each click flips the image, writes "enable" or "disable", and
        // starts or stops ScreenOffOnService.
        click(home, R.id.onoffImageView);
        assertEquals(R.drawable.powerbutton_green, image(home));
        assertEquals("enable", prefs().getString("enableordisable", null));
        assertEquals(ScreenOffOnService.class, service(shadowOf(app()).getNextStartedService()));
        click(home, R.id.onoffImageView);
        assertEquals(R.drawable.powerbutton_red, image(home));
        assertEquals("disable", prefs().getString("enableordisable", null));
        assertEquals(ScreenOffOnService.class, service(shadowOf(app()).getNextStoppedService()));

        Activity voice = open(VoiceLockPasswordActivity.class);
        // The voice screen's checkbox drives the same preference and service. A newly opened voice
        // screen shows the box checked from the saved "enable".
        CheckBox box = voice.findViewById(R.id.radioButtonVoiceDisableOrNot);
        box.setChecked(true);
        assertEquals("enable", prefs().getString("enableordisable", null));
        assertEquals(ScreenOffOnService.class, service(shadowOf(app()).getNextStartedService()));
        assertTrue(((CheckBox) open(VoiceLockPasswordActivity.class).findViewById(R.id.radioButtonVoiceDisableOrNot)).isChecked());
        box.setChecked(false);
        assertEquals("disable", prefs().getString("enableordisable", null));
        assertEquals(ScreenOffOnService.class, service(shadowOf(app()).getNextStoppedService()));
    }
}
