/*
 * Shows a four-digit PIN lock screen with an on-screen keypad, the current date and time, and
 * links to password recovery and to the voice lock screen. Keypad presses fill four single-digit
 * fields in turn. Once all four hold a digit, the PIN is compared with the one saved under
 * "enterpassword" in the "save" preferences, and a match restarts ScreenOffOnService and finishes
 * the screen. Leaving the screen without unlocking arms a timer, in onPause or, after the recovery
 * link, in onStop, that keeps re-sending an intent for this activity until onResume cancels it.
 * The static suppressRelock flag, which the voice lock screen also sets, turns that relaunch off
 * for one exit, and the static launchCount stops a second instance from staying open.
 */
package com.telletor.voicelockscreen.activities.LockScreenActivities;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telletor.voicelockscreen.R;
import com.telletor.voicelockscreen.activities.ForgotPasswordActivity;
import com.telletor.voicelockscreen.passwordmanager.BaseActivity;
import com.telletor.voicelockscreen.servicess.ScreenOffOnService;

import java.util.Timer;
import java.util.TimerTask;

public class PinLockScreenActivity extends BaseActivity {

    public static final String TAG = "PinLockScreenActivity";

    /**
     * Shared with VoiceLockScreenActivity. It is set to true just before an intended exit (unlock,
     * switch of screen, duplicate instance) so that the following onPause arms no relaunch timer.
     * onStop clears it again, so it only covers the exit it was set for.
     */
    public static boolean suppressRelock = false;

    /**
     * One listener serves all ten digit buttons and tells them apart by view id.
     */
    private View.OnClickListener btnListener = new KeypadClickListener();

    protected EditText passcodeField1 = null;
    protected EditText passcodeField2 = null;
    protected EditText passcodeField3 = null;
    protected EditText passcodeField4 = null;
    /**
     * Built in onCreate before the fields are configured: a one-character length limit plus the
     * digit filter. All four fields share this array.
     */
    protected InputFilter[] inputFilters = null;
    private InputFilter numberFilter = new DigitInputFilter();

    /**
     * Only the forgot-password link clears this, which moves the arming of the relaunch timer from
     * onPause to onStop. onStop sets it back to true.
     */
    boolean relockOnStop = true;

    String lockScreenState = "yes";
    protected TextView messageView = null;
    /**
     * Read from the launching intent's "type" extra; it stays -1 when the extra is absent.
     */
    private int type = -1;
    /**
     * A non-null timer means a relaunch is pending. onPause and onStop check it so that only one
     * timer runs at a time, and onResume cancels it and sets it to null.
     */
    RelaunchTimerTask timerTask;
    Timer timer;
    /**
     * Shared by all instances: while one PIN lock screen is shown, a second one finishes at once
     * without re-arming the relock.
     */
    static int launchCount = 1;


    /**
     * Left empty so the back key cannot dismiss the lock screen.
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
                );//for hide notification bar FLAG_FULLSCREEN-value 1024
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_passcode);
        // The service stays stopped while the lock is shown and is started again by an unlock.
        this.stopService(new Intent(this, ScreenOffOnService.class));
        // A second instance, created while one is showing, finishes at once. Setting
        // suppressRelock keeps its own onPause from arming a timer. Its passcode fields stay null,
        // and onDestroy uses that to leave launchCount alone.
        if (launchCount > 1) {
            suppressRelock = true;
            finish();
        } else {
            launchCount += 1;


            //-------------------------------------for time and date

            String[] dateTime = VoiceLockScreenActivity.getSystemDateTime();

            TextView time = (TextView) findViewById(R.id.timetodisplay);
            TextView date = (TextView) findViewById(R.id.datetodisplay);

            date.setText("" + dateTime[0]);
            time.setText("" + dateTime[1]);


            //----------------------------------------for time and date

            messageView = (TextView) findViewById(R.id.message);
            // The optional "message" extra replaces the layout's message text.
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                String msg = extras.getString("message");

                if (msg != null) {
                    messageView.setText(msg);
                }

                type = extras.getInt("type", -1);

            }


            // The filters must exist before configurePasscodeField runs, because each field takes
            // this array.
            inputFilters = new InputFilter[2];
            inputFilters[0] = new InputFilter.LengthFilter(1);
            inputFilters[1] = numberFilter;

            passcodeField1 = (EditText) findViewById(R.id.passcode_1);
            configurePasscodeField(passcodeField1);
            Log.d(TAG, "onCreate: " + passcodeField1);
            passcodeField2 = (EditText) findViewById(R.id.passcode_2);
            configurePasscodeField(passcodeField2);

            passcodeField3 = (EditText) findViewById(R.id.passcode_3);
            configurePasscodeField(passcodeField3);

            passcodeField4 = (EditText) findViewById(R.id.passcode_4);
            configurePasscodeField(passcodeField4);

            // Digit buttons feed KeypadClickListener; the clear, erase, forgot-password and voice
            // links each get their own listener.
            findViewById(R.id.button0).setOnClickListener(
                    btnListener);
            findViewById(R.id.button1).setOnClickListener(
                    btnListener);
            findViewById(R.id.button2).setOnClickListener(
                    btnListener);
            findViewById(R.id.button3).setOnClickListener(
                    btnListener);
            findViewById(R.id.button4).setOnClickListener(
                    btnListener);
            findViewById(R.id.button5).setOnClickListener(
                    btnListener);
            findViewById(R.id.button6).setOnClickListener(
                    btnListener);
            findViewById(R.id.button7).setOnClickListener(
                    btnListener);
            findViewById(R.id.button8).setOnClickListener(
                    btnListener);
            findViewById(R.id.button9).setOnClickListener(
                    btnListener);
            findViewById(R.id.textViewForgotPassword)
                    .setOnClickListener(
                            new ForgotPasswordClickListener());
            findViewById(R.id.gotoVoicePassword)
                    .setOnClickListener(
                            new VoiceLockClickListener());
            findViewById(R.id.button_clear)
                    .setOnClickListener(
                            new ClearClickListener());
            findViewById(R.id.button_erase)
                    .setOnClickListener(
                            new EraseClickListener());

        }

    }

    /**
     * Returns false when there is no active network (getActiveNetworkInfo gives null) or when it
     * is not connected. The result decides whether the voice lock screen can be opened.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }


    /**
     * A hardware delete key acts like the erase button; every other key goes to the default
     * handling, whose result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                onDeleteKey();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    /**
     * TYPE_NULL keeps the soft keyboard from editing the field, so digits arrive only through the
     * keypad buttons and pass the filters. The password transformation masks each digit.
     */
    protected void configurePasscodeField(EditText field) {
        field.setInputType(InputType.TYPE_NULL);
        field.setFilters(inputFilters);
        field.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
    }


    /**
     * The focused field is the empty one after the last digit: focus moves one field back and that
     * digit is cleared. Field 1 has no previous field, so it is only cleared.
     */
    private void onDeleteKey() {
        if (passcodeField1.isFocused()) {
            passcodeField1.setText("");
        } else if (passcodeField2.isFocused()) {
            passcodeField1.requestFocus();
            passcodeField1.setText("");
        } else if (passcodeField3.isFocused()) {
            passcodeField2.requestFocus();
            passcodeField2.setText("");
        } else if (passcodeField4.isFocused()) {
            passcodeField3.requestFocus();
            passcodeField3.setText("");
        }
    }

    /**
     * Leaving without an intended exit arms a timer that calls bringApplicationToFront after 1 ms
     * and then every 1 ms until onResume cancels it. The timer is skipped when suppressRelock is
     * set, when the forgot-password link has cleared relockOnStop, or when a timer already runs.
     */
    @Override
    protected void onPause() {
        if (relockOnStop &&
                !suppressRelock && timer == null) {
            timerTask = new RelaunchTimerTask();
            timer = new Timer();
            timer.schedule(timerTask, 1, 1);
        }

        super.onPause();
    }

    /**
     * Only the instance that was shown set up its fields. Its end lets the next one show.
     */
    @Override
    protected void onDestroy() {
        if (passcodeField1 != null) {
            launchCount = 1;
        }
        super.onDestroy();
    }

    /**
     * Now that the screen is in front, any pending relaunch timer is stopped and cleared so the
     * next onPause can arm a fresh one.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * After the forgot-password link, relockOnStop is restored here and the timer that onPause
     * skipped is armed, unless the exit is suppressed or a timer already runs. suppressRelock is
     * reset last; onPause runs before onStop, so it has already read the flag.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (!relockOnStop) {
            relockOnStop = true;
            if (!suppressRelock &&
                    timer == null) {
                timerTask = new RelaunchTimerTask();
                timer = new Timer();
                timer.schedule(timerTask, 1, 1);
            }

        }

        suppressRelock = false;
    }

    /**
     * Lets through only a single character that parses to 0 through 9. A longer insertion or a
     * non-digit becomes "" and is dropped. An empty source returns null, which keeps the change as
     * it is, so deletions pass. Example: "7" gives "7", while "a" throws NumberFormatException and
     * gives "".
     */
    class DigitInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            CharSequence result = null;

            if (source.length() > 1) {
                result = "";
            } else if (source.length() == 0) {
                result = null;
            } else {
                result = "";

                try {
                    int num = Integer.parseInt(source.toString());

                    if (num >= 0 && num <= 9) {
                        result = String.valueOf(num);
                    }
                } catch (NumberFormatException e) {
                    // ignore
                }
            }

            return result;
        }
    }

    /**
     * clearFields posts this task to return focus to the first field.
     */
    class FocusFirstFieldTask implements Runnable {

        @Override
        public void run() {
            passcodeField1.requestFocus();
        }
    }

    /**
     * Writes the pressed digit into the focused field, then moves focus to the next field and
     * empties it; field 4 keeps focus. When all four fields hold a digit, the joined PIN is
     * checked.
     */
    class KeypadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Log.d(TAG, "btnListener onClick: ");

            // This stays -1 only for a view id outside button0 to button9, and only those buttons
            // use this listener.
            int btnValue = -1;

            switch (view.getId()) {
                case R.id.button0:
                    btnValue = 0;
                    break;
                case R.id.button1:
                    btnValue = 1;
                    break;
                case R.id.button2:
                    btnValue = 2;
                    break;
                case R.id.button3:
                    btnValue = 3;
                    break;
                case R.id.button4:
                    btnValue = 4;
                    break;
                case R.id.button5:
                    btnValue = 5;
                    break;
                case R.id.button6:
                    btnValue = 6;
                    break;
                case R.id.button7:
                    btnValue = 7;
                    break;
                case R.id.button8:
                    btnValue = 8;
                    break;
                case R.id.button9:
                    btnValue = 9;
                    break;
            }

            String digit = String.valueOf(btnValue);

            if (passcodeField1.isFocused()) {
                passcodeField1.setText(digit);
                Log.d(TAG, "codeField1: ");
                passcodeField2.requestFocus();
                passcodeField2.setText("");
            } else if (passcodeField2.isFocused()) {
                passcodeField2.setText(digit);
                Log.d(TAG, "codeField2: ");
                passcodeField3.requestFocus();
                passcodeField3.setText("");
            } else if (passcodeField3.isFocused()) {
                passcodeField3.setText(digit);
                Log.d(TAG, "codeField3: ");
                passcodeField4.requestFocus();
                passcodeField4.setText("");
            } else if (passcodeField4.isFocused()) {
                passcodeField4.setText(digit);
                Log.d(TAG, "codeField4: ");
            }
            if
                    (passcodeField4.getText().toString().length() > 0 && passcodeField3.getText().toString().length()
                    > 0 && passcodeField2.getText().toString().length() > 0 &&
                    passcodeField1.getText().toString().length() > 0) {
                // Example: presses of 1, 9, 0 and 4 give "1904".
                String currentPin =
                        passcodeField1.getText().toString() + passcodeField2.getText().toString() +
                                passcodeField3.getText().toString() +
                                passcodeField4.getText().toString();
                Log.d(TAG, "onClick: ");
                SharedPreferences sharedpreferences = getSharedPreferences("save", Context.MODE_PRIVATE);
                // Falls back to "No" when no PIN is saved, and a four-digit entry never equals
                // that.
                String password = sharedpreferences.getString("enterpassword", "No");
                // On a match, the service is restarted and suppressRelock is set before finish, so
                // onPause arms no relaunch. On a miss, the fields are cleared and the phone
                // vibrates for 500 ms.
                if (password.equals(currentPin)) {
                    lockScreenState = "no";
                    startService(new Intent(PinLockScreenActivity.this,
                            ScreenOffOnService.class));
                    suppressRelock = true;
                    finish();
                } else {
                    clearFields();
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(500);
                }
            }
        }

    }

    class EraseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {


            onDeleteKey();


        }
    }

    class ClearClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            clearFields();
        }
    }


    /**
     * Empties all four fields and, 200 ms later through the field's message queue, gives focus
     * back to field 1 for the next attempt.
     */
    private void clearFields() {
        passcodeField1.setText("");
        passcodeField2.setText("");
        passcodeField3.setText("");
        passcodeField4.setText("");
        passcodeField1.postDelayed(new FocusFirstFieldTask(), 200);
    }

    /**
     * Its run method executes on the Timer's own background thread, not on the UI thread.
     */
    class RelaunchTimerTask extends TimerTask {
        @Override
        public void run() {
            bringApplicationToFront();
        }
    }

    /**
     * Opens password recovery without suppressing the relock. Clearing relockOnStop makes onPause
     * skip the timer, and onStop then arms it.
     */
    class ForgotPasswordClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {

            lockScreenState = "no";
            relockOnStop = false;

            startActivity(new Intent(PinLockScreenActivity.this,
                    ForgotPasswordActivity.class));
        }
    }


    /**
     * When online, sets suppressRelock, starts the voice lock screen and finishes this one. When
     * offline, shows a dialog whose only button dismisses it and leaves the PIN screen in use. If
     * the dialog cannot be shown, a long toast shows the same message text.
     */
    class VoiceLockClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (isOnline()) {
                lockScreenState = "no";
                suppressRelock = true;
                startActivity(new Intent(PinLockScreenActivity.this,
                        VoiceLockScreenActivity.class));
                finish();

            } else
                try {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(PinLockScreenActivity.this);
                    alertDialog.setTitle(getString(R.string.go_through_pin_screen));
                    alertDialog.setMessage(getString(R.string.voice_lock_screen_works_with_only_internet));
                    alertDialog.setPositiveButton(getString(R.string.Enter_pin), new OfflineDialogListener());
                    final AlertDialog alert = alertDialog.create();

                    alert.show();
                } catch (Throwable t) {
                    Toast.makeText(PinLockScreenActivity.this, getString(R.string.voice_lock_screen_works_with_only_internet),
                            Toast.LENGTH_LONG).show();
                    t.printStackTrace();
                }

        }

        class OfflineDialogListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }

    }


    //------------------------------------- this code will bring the application into front if it is not in front ----------------------
    private void bringApplicationToFront() {

        // Does nothing while the system keyguard is up. Otherwise it sends a PendingIntent for
        // this activity with CLEAR_TOP and SINGLE_TOP, so an instance already at the top of its
        // task is reused rather than stacked.
        KeyguardManager mKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean isKeyguardUp = mKM.inKeyguardRestrictedInputMode();
        if (!isKeyguardUp) {
            Log.d("TAG", "====Bringging Application to Front====");
            Intent notificationIntent = new Intent(this, PinLockScreenActivity.class);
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
