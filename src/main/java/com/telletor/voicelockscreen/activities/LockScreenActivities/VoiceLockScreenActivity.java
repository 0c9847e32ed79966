/*
 * Shows the voice lock screen: it wakes the screen, holds a full wake lock, disables the system
 * keyguard and displays the date and time. getSystemDateTime also formats the date and time for
 * the PIN screen. The microphone button starts the speech recognizer with request code 100, and
 * the first result is compared, ignoring case, with the phrase saved under "voicepassword". A
 * match restarts ScreenOffOnService and finishes; a miss shows the heard text in red and vibrates.
 * Leaving without unlocking makes onPause arm a timer that keeps relaunching this activity until
 * onResume cancels it, and relockOnStop and PinLockScreenActivity.suppressRelock turn that off for
 * speech input and for intended exits.
 */
package com.telletor.voicelockscreen.activities.LockScreenActivities;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.voicelockscreen.R;
import com.telletor.voicelockscreen.servicess.ScreenOffOnService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceLockScreenActivity extends Activity implements View.OnClickListener {

    Button speakButton;
    TextView voiceTextView;
    RelaunchTimerTask timerTask;
    Timer timer;
    Context context = this;
    /**
     * Cleared while speech recognition is in front so that neither onPause nor onStop relaunches
     * this screen over the recognizer.
     */
    boolean relockOnStop = true;
    int resumeCount = 0;
    static boolean bypassLock = false;
    /**
     * Shared by all instances: while one lock screen is shown, a second one finishes at once.
     */
    static int createCount = 1;
    PowerManager.WakeLock wl;
    public static String pinRecovered = "No";
    private static final String TAG = "VoiceLockScreenActivity";

    /**
     * Empty so the back key cannot leave the lock screen.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow()//for hide notification bar
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );//for hide notification bar
        super.onCreate(savedInstanceState);
        setContentView(R.layout.broadcastintentactivity);
        // The service stays stopped while this screen is up; a correct phrase starts it again.
        this.stopService(new Intent(this, ScreenOffOnService.class));
        // A duplicate finishes at once, with suppressRelock set so its onPause arms no timer. It
        // acquires no wake lock, so its onDestroy leaves createCount alone.
        if (createCount > 1) {
            PinLockScreenActivity.suppressRelock = true;
            finish();
        } else {
            createCount += 1;
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The screen is woken and kept on until this activity is destroyed, and the system
            // keyguard is disabled, so this activity is what the user sees.
            wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE, "INFO");
            wl.acquire();
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardManager.KeyguardLock keyguardLock = keyguardManager
                    .newKeyguardLock("name");
            keyguardLock.disableKeyguard();
            speakButton = (Button) findViewById(R.id.buttonBroadCastIntentButton);
            TextView pinEnter = (TextView) findViewById(R.id.textViewEnterpin);
            pinEnter.setOnClickListener(this);
            ImageView appicon = (ImageView) findViewById(R.id.appImageIcon);
            appicon.setVisibility(View.GONE);
            speakButton.setOnClickListener(this);
            voiceTextView = (TextView) findViewById(R.id.editTextVoice);
//-------------------------------------for time and date

            String[] dateTime = getSystemDateTime();

            TextView time = (TextView) findViewById(R.id.timetodisplay);
            TextView date = (TextView) findViewById(R.id.datetodisplay);

            date.setText("" + dateTime[0]);
            time.setText("" + dateTime[1]);
        }

    }

    /**
     * Returns {date, time}. The date is the day, the English month name and the year joined by
     * "-". The time is in 12-hour form with two-digit hours and minutes and an "am" or "pm"
     * suffix. Hours 13 to 23 lose 12, so 15:07 gives "03:07 pm"; hours 0 to 11 keep their value,
     * so 0:05 gives "00:05 am".
     */
    public static String[] getSystemDateTime() {

        Calendar calendar = Calendar.getInstance();
        String date = calendar.get(Calendar.DAY_OF_MONTH) + "-" + calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + "-"
                + calendar.get(Calendar.YEAR);
        String time = "";


        if (calendar.get(Calendar.HOUR_OF_DAY) >= 12) {//-------only when time is in between 12pm to 12am---
            //--------------------Hours---
            String hourText = "" + (calendar.get(Calendar.HOUR_OF_DAY) - 12);
            //-----------Minutes--------------------------------------
            String minuteText = "" + calendar.get(Calendar.MINUTE);

            int hourDigits = hourText.length();
            int minuteDigits = minuteText.length();
            Log.d(TAG, "onResume1: " + hourDigits);
            Log.d(TAG, "onResume2: " + minuteDigits);

            String hours = "";
            String minutes = "";


            Log.d("digits Checking", "" + hourDigits);
            // Pads a single-digit value with a leading 0, so 3 becomes "03".
            if (hourDigits == 1) {
                hours = "0" + (calendar.get(Calendar.HOUR_OF_DAY) - 12);
            } else {
                hours = "" + (calendar.get(Calendar.HOUR_OF_DAY) - 12);
            }
            Log.d(TAG, "onResume3: " + hours);
            if (minuteDigits == 1) {
                minutes = "0" + calendar.get(Calendar.MINUTE);
            } else {
                minutes = "" + calendar.get(Calendar.MINUTE);
            }

            time = hours + ":" + minutes + " " + "pm";

            // At noon the subtraction gives 0, which would read "00:mm pm", so the time is rebuilt
            // with "12"; 12:30 gives "12:30 pm".
            if ((calendar.get(Calendar.HOUR_OF_DAY) - 12) == 0) {//----only for 12 o clock-----
                //-----------Minutes--------------------------------------
                String noonMinuteText = "" + calendar.get(Calendar.MINUTE);

                int noonMinuteDigits = noonMinuteText.length();

                String noonMinutes;
                if (noonMinuteDigits == 1) {
                    noonMinutes = "0" + calendar.get(Calendar.MINUTE);
                } else {
                    noonMinutes = "" + calendar.get(Calendar.MINUTE);
                }

                time = "12" + ":" + noonMinutes + " " + "pm";
            }


        } else {//--------only when time is in between non 12 value to 11--------
            //--------------------Hours---
            String hourText = "" + calendar.get(Calendar.HOUR_OF_DAY);
            final String minuteText = "" + calendar.get(Calendar.MINUTE);
            int hourDigits = hourText.length();
            int minuteDigits = minuteText.length();

            String hours;
            if (hourDigits == 1) {
                hours = "0" + calendar.get(Calendar.HOUR_OF_DAY);
            } else {
                hours = "" + calendar.get(Calendar.HOUR_OF_DAY);
            }


            String minutes;
            if (minuteDigits == 1) {
                minutes = "0" + calendar.get(Calendar.MINUTE);
            } else {
                minutes = "" + calendar.get(Calendar.MINUTE);
            }
            time = hours + ":" + minutes + " " + "am";
        }
        return new String[]{date, time};

    }

    /**
     * Used on a wrong phrase; it vibrates for 800 ms, while the PIN screen uses 500 ms.
     */
    private void startVibrate() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for milliseconds
        v.vibrate(800);
    }

    class RelaunchTimerTask extends TimerTask {
        @Override
        public void run() {
            bringApplicationToFront();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 100:
                // The recognizer has answered, so leaving this screen arms the timer again.
                relockOnStop = true;
                // A cancelled or empty recognition leaves the screen as it is, with relockOnStop
                // already restored above.
                if (resultCode == RESULT_OK && null != data) {
                    // EXTRA_RESULTS holds the recognizer's candidate phrases, best first; only the
                    // first is checked.
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    SharedPreferences sharedpreferences = getSharedPreferences("save", Context.MODE_PRIVATE);
                    // Check Voice Password
                    String password = sharedpreferences.getString("voicepassword", "ok");
                    if (!(password.equalsIgnoreCase(result.get(0)))) {
                        voiceTextView.setText("" + result.get(0));
                        voiceTextView.setTextColor(Color.RED);
                        startVibrate();
                    }
                    // On a match, the service is restarted and suppressRelock is set before
                    // finish, so onPause arms no relaunch. On a miss, the flag is cleared.
                    if (password.equalsIgnoreCase(result.get(0))) {

                        startService(new Intent(this, ScreenOffOnService.class));
                        PinLockScreenActivity.suppressRelock = true;
                        finish();

                    } else {
                        PinLockScreenActivity.suppressRelock = false;
                    }
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonBroadCastIntentButton:
                relockOnStop = false;
                speechToText();
                break;
            // Switches to the PIN screen with suppressRelock set, so this screen's onPause arms no
            // timer. The PIN screen's own launchCount check decides whether it stays.
            case R.id.textViewEnterpin:
                Log.d("NOT", "Listenning");
                PinLockScreenActivity.suppressRelock = true;
                startActivity(new Intent(VoiceLockScreenActivity.this,
                        PinLockScreenActivity.class));
                finish();
                break;


        }
    }

    /**
     * Asks for free-form speech in the default locale's language, and the answer arrives in
     * onActivityResult under request code 100. If no activity can take the intent, the exception
     * is caught, relockOnStop is restored so leaving the screen relocks again, and a short
     * snackbar is shown.
     */
    public void speechToText() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "speak now");

        try {
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            relockOnStop = true;
            Snackbar.make(findViewById(R.id.buttonBroadCastIntentButton),
                    getResources().getString(R.string.tap_the_mike), Snackbar.LENGTH_SHORT).show();

        }
    }

    /**
     * Stops and clears any pending relaunch timer now that this screen is in front again, so the
     * next onPause can arm a fresh one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        resumeCount = resumeCount + 1;
    }


    @Override
    protected void onStop() {
        // If relockOnStop was cleared for speech input, the recognizer covers this screen: it is
        // restored here and no timer is armed, so the recognizer stays in front.
        if (!relockOnStop) {
            relockOnStop = true;
        }

        // Cleared after onPause has read it, so a suppression set for one exit does not carry over
        // to the next.
        PinLockScreenActivity.suppressRelock = false;

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Only the instance that was shown holds the wake lock. Its end lets the next one show.
        if (wl != null) {
            wl.release();
            createCount = 1;
        }
        super.onDestroy();
    }

    /**
     * Unless speech input is open, an intended exit has set suppressRelock, or a timer already
     * runs, this arms a timer that calls bringApplicationToFront after 1 ms and every 1 ms after
     * that, until onResume cancels it.
     */
    @Override
    protected void onPause() {
        if (relockOnStop &&
                !PinLockScreenActivity.suppressRelock
                && timer == null) {
            timerTask = new RelaunchTimerTask();
            timer = new Timer();
            timer.schedule(timerTask, 1, 1);

        }
        super.onPause();
    }

    //------------------------------------- this code will bring the application into front if it is not in front ----------------------
    private void bringApplicationToFront() {

        // Runs on the Timer thread and does nothing while the system keyguard is up. Otherwise it
        // sends a PendingIntent for this activity with CLEAR_TOP and SINGLE_TOP, reusing an
        // instance at the top of the task instead of stacking a new one.
        KeyguardManager mKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean isKeyguardUp = mKM.inKeyguardRestrictedInputMode();
        if (!isKeyguardUp) {
            Log.d("TAG", "====Bringging Application to Front====");
            Intent notificationIntent = new Intent(this, VoiceLockScreenActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            try {
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                        0);
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

}
