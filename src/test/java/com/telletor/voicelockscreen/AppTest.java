/*
 * Base for the app's Robolectric tests, holding the helpers that every subclass test uses.
 * resetStatics restores the static flags of OnOffScreenBroadcast, PinLockScreenActivity and
 * MainActivity before each test, because static values can carry over between tests run in the
 * same class loader. Screens built through show or open are recorded in SCREENS, and
 * destroyScreens destroys them after each test and empties the list. Input reaches a screen as
 * clicks on view ids, typed text, digit keys mapped through DIGITS, and recognizer answers from
 * speak. Results are read as view text, start requests, vibration time and text found in the view
 * tree.
 */
package com.telletor.voicelockscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telletor.voicelockscreen.activities.LockScreenActivities.PinLockScreenActivity;
import com.telletor.voicelockscreen.activities.MainActivity;
import com.telletor.voicelockscreen.broadcastrecivers.OnOffScreenBroadcast;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the app's tests share: the "save" preferences, the network, the keypad and the recognizer. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Button ids indexed by digit value, so keys maps a character c to DIGITS[c - '0']. For
     * example, '7' - '0' = 7 gives button7. Characters outside '0' to '9' fall outside the array.
     */
    static final int[] DIGITS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    @Before
    public void resetStatics() {
        // lockArmed starts each test as true, and the other two flags start as false.
        OnOffScreenBroadcast.lockArmed = true;
        PinLockScreenActivity.suppressRelock = false;
        MainActivity.isChecked = false;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // Every test reads and writes the private preferences file named "save".
        return app().getSharedPreferences("save", Context.MODE_PRIVATE);
    }

    static void save(String key, String value) {
        // commit writes synchronously, so the value is already visible to the next screen created
        // in the same test.
        prefs().edit().putString(key, value).commit();
    }

    /**
     * Clears both the active network and the mobile network entry on the shadow
     * ConnectivityManager, so either kind of check reports no connection.
     */
    static void offline() {
        ShadowConnectivityManager network =
                shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(null);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    /**
     * Every controller passed to show, kept so that finished screens can be destroyed before the
     * next one is set up and all of them after the test.
     */
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    /** Sets a screen up as Android does: the screens that have finished are destroyed first. */
    static <T extends Activity> ActivityController<T> show(ActivityController<T> screen) {
        for (ActivityController<?> shown : SCREENS) {
            // Only screens that have finished but are not yet destroyed are destroyed here; the
            // isDestroyed check keeps a screen from being destroyed twice.
            if (shown.get().isFinishing() && !shown.get().isDestroyed()) {
                shown.destroy();
            }
        }
        SCREENS.add(screen);
        // setup drives the new screen through create, start, postCreate, resume and visible.
        return screen.setup();
    }

    @After
    public void destroyScreens() {
        // Destroys every screen still alive so that no screen from one test acts during the next,
        // then empties the list.
        for (ActivityController<?> shown : SCREENS) {
            if (!shown.get().isDestroyed()) {
                shown.destroy();
            }
        }
        SCREENS.clear();
    }

    static <T extends Activity> T open(Class<T> type) {
        return show(Robolectric.buildActivity(type)).get();
    }

    static void idle(long millis) {
        // idleFor moves the paused main looper's clock forward and runs the tasks that fall due.
        // idle(0) runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Lets work that the click handler posted run before the test checks the result.
        idle(0);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void keys(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // Clicks one digit button per character; for example, "12" clicks button1 and then
            // button2.
            click(activity, DIGITS[digit - '0']);
        }
    }

    /** The activity that the app asked to start last, or null. */
    static Class<?> started() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : intentClass(intent);
    }

    /**
     * Turns an explicit intent into its target class. A class name that cannot be loaded fails the
     * test with an AssertionError.
     */
    static Class<?> intentClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Answers the recognizer intent that the screen sent with what the user said. */
    static void speak(Activity activity, String heard) {
        // Takes the next start-for-result request the screen made and checks that it is a speech
        // recognition request with request code 100.
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, sent.intent.getAction());
        assertEquals(100, sent.requestCode);
        // The same request is also queued as a started activity, so it is discarded here.
        // Otherwise a later started() would return the recognizer intent.
        shadowOf(activity).getNextStartedActivity();
        // receiveResult calls the screen's result handler with RESULT_OK and a one-item
        // EXTRA_RESULTS list that holds the heard text.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList(heard))));
    }

    /** Speaks a wrong password on a voice lock: the heard text shows in red and the phone vibrates. */
    static void assertWrongVoiceShownInRed(Activity lock) {
        click(lock, R.id.buttonBroadCastIntentButton);
        speak(lock, "hello");
        TextView heard = lock.findViewById(R.id.editTextVoice);
        assertEquals("hello", heard.getText().toString());
        assertEquals(Color.RED, heard.getCurrentTextColor());
        // A wrong phrase must vibrate for 800 ms, whereas a wrong PIN in these tests vibrates for
        // 500 ms.
        assertEquals(800, vibrated(lock));
    }

    static long vibrated(Activity activity) {
        // Returns the duration that the shadow Vibrator recorded for the screen's vibrate call.
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    /** Whether a text view under root shows the text, as a snackbar or dialog puts it. */
    static boolean shows(View root, String text) {
        // contentEquals compares the string with the view's CharSequence, so styled text with the
        // same characters also matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        // Searches the children depth first and stops at the first match. Views outside root, such
        // as those of another window, are not searched.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean shows(Activity activity, int string) {
        // Resolves the string resource and searches from the window's decor view, so views added
        // to the window outside the content layout are included.
        return shows(activity.getWindow().getDecorView(), activity.getString(string));
    }
}
