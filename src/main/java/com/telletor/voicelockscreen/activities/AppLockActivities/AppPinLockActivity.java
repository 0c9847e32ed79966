/*
 * Gates entry to MainActivity behind a four-digit PIN typed on an on-screen keypad. Each keypad
 * press goes through KeypadClickListener, which writes the digit into whichever of the four masked
 * fields has focus and then moves focus to the next field. Once all four fields hold text, the
 * joined digits are compared with the "enterpassword" string in the "save" preferences. A match
 * opens MainActivity and finishes this screen; a mismatch calls clearFields, shows a snackbar and
 * vibrates. Erase and the hardware delete key step focus backwards, and the back and voice links
 * switch to AppVoiceLockActivity only while a network is connected.
 */
package com.telletor.voicelockscreen.activities.AppLockActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telletor.voicelockscreen.R;
import com.telletor.voicelockscreen.activities.ForgotPasswordActivity;
import com.telletor.voicelockscreen.activities.MainActivity;

public class AppPinLockActivity extends AppCompatActivity {


    /**
     * All ten digit buttons share this single listener instance, which tells the buttons apart by
     * view id.
     */
    private View.OnClickListener btnListener = new KeypadClickListener();


    /**
     * Each field holds one digit, in order. The field that has focus marks the next slot to fill,
     * so the keypad and erase logic both rely on focus rather than on any separate index.
     */
    protected EditText passcodeField1 = null,
            passcodeField2 = null,
            passcodeField3 = null,
            passcodeField4 = null;


    /**
     * Filled in onCreate before the first configureField call, because configureField installs
     * this same array on every field.
     */
    protected InputFilter[] inputFilters = null;
    private InputFilter numberFilter = new SingleDigitFilter();
    /**
     * Switched to "no" each time this screen hands off to another activity: unlock, the voice
     * screen or forgot password.
     */
    String passcodeStatus = "yes";


    protected TextView messageView = null;


    /**
     * Taken from the optional "type" extra; stays -1 when the extra is absent.
     */
    private int type = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The fullscreen flag is set on the window before super.onCreate and setContentView run.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_passcode);

         // The shared layout carries date and time views that this screen hides.
         TextView dateView = (TextView) findViewById(R.id.datetodisplay);
        TextView timeView = (TextView) findViewById(R.id.timetodisplay);
        timeView.setVisibility(View.GONE);
        dateView.setVisibility(View.GONE);

        messageView = (TextView) findViewById(R.id.message);
        Bundle extras = getIntent().getExtras();


        // Extras are optional. A "message" extra replaces the layout's prompt text only when it is
        // non-null.
        if (extras != null) {
            String message = extras.getString("message");

            if (message != null)
                messageView.setText(message);

            type = extras.getInt("type", -1);

        }
        // The LengthFilter caps each field at one character; SingleDigitFilter then rejects
        // anything that is not a digit.
        inputFilters = new InputFilter[2];
        inputFilters[0] = new InputFilter.LengthFilter(1);
        inputFilters[1] = numberFilter;
        passcodeField1 = (EditText) findViewById(R.id.passcode_1);

        configureField(passcodeField1);

        Log.d("PinLockScreenActivity", "onCreate: " + passcodeField1);
        passcodeField2 = (EditText) findViewById(R.id.passcode_2);
        configureField(passcodeField2);


        passcodeField3 = (EditText) findViewById(R.id.passcode_3);
        configureField(passcodeField3);


        passcodeField4 = (EditText) findViewById(R.id.passcode_4);
        configureField(passcodeField4);


        Button b0 = (Button) findViewById(R.id.button0);
        b0.setOnClickListener(btnListener);


        Button b1 = (Button) findViewById(R.id.button1);
        b1.setOnClickListener(btnListener);


        Button b2 = (Button) findViewById(R.id.button2);
        b2.setOnClickListener(btnListener);


        Button b3 = (Button) findViewById(R.id.button3);
        b3.setOnClickListener(btnListener);


        Button b4 = (Button) findViewById(R.id.button4);
        b4.setOnClickListener(btnListener);


        Button b5 = (Button) findViewById(R.id.button5);
        b5.setOnClickListener(btnListener);


        Button b6 = (Button) findViewById(R.id.button6);
        b6.setOnClickListener(btnListener);


        Button b7 = (Button) findViewById(R.id.button7);
        b7.setOnClickListener(btnListener);


        Button b8 = (Button) findViewById(R.id.button8);
        b8.setOnClickListener(btnListener);


        Button b9 = (Button) findViewById(R.id.button9);
        b9.setOnClickListener(btnListener);
        TextView forgotPassWordView = (TextView) findViewById(R.id.textViewForgotPassword);
        forgotPassWordView.setOnClickListener(new ForgotPasswordClickListener());

        TextView voicePassword = (TextView) findViewById(R.id.gotoVoicePassword);
        voicePassword.setOnClickListener(new GotoVoicePasswordClickListener());


        Button cBtn = (Button) findViewById(R.id.button_clear);
        cBtn.setOnClickListener(new ClearClickListener());


        Button eBtn = (Button) findViewById(R.id.button_erase);
        eBtn.setOnClickListener(new EraseClickListener());


        View backButton = findViewById(R.id.back);
        // The back control leaves for the voice screen only when online; offline, it shows a toast
        // and the PIN screen stays.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnline()) {
                    passcodeStatus = "no";

                    Intent i = new Intent(AppPinLockActivity.this, AppVoiceLockActivity.class);
                    startActivity(i);
                    AppPinLockActivity.this.finish();
                } else {
                    Toast.makeText(AppPinLockActivity.this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();


    }


    /**
     * Set up a text field for editing a PIN digit.
     *
     * @param field
     */
    protected void configureField(EditText field) {
        // TYPE_NULL keeps the soft keyboard from opening, so digits arrive only from the on-screen
        // keypad. The transformation method masks each digit.
        field.setInputType(InputType.TYPE_NULL);
        field.setFilters(inputFilters);
        field.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }


    /**
     * Clear out the PIN digit fields.
     */
    private void clearFields() {
        passcodeField1.setText("");
        passcodeField2.setText("");
        passcodeField3.setText("");
        passcodeField4.setText("");
        // Focus goes back to the first field through FocusFirstFieldRunnable after 200 ms, so the
        // next keypad press starts the PIN over at field 1.
        passcodeField1.postDelayed(new FocusFirstFieldRunnable(), 200);
    }


    /**
     * Figure out the next field to be cleared by the ERASE... button, and clear
     * it.
     */
    private void onDeleteKey() {


        // With field 1 focused, erase just empties field 1. From any later field it steps back one
        // field and empties that one. Example: after three digits focus sits on field 4, so erase
        // focuses field 3 and clears it.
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


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        boolean handled = false;


        switch (keyCode) {
            // Only the delete key is handled here, through the same path as the on-screen erase
            // button.
            case KeyEvent.KEYCODE_DEL:
                onDeleteKey();
                handled = true;
                break;
        }


        // Returns true for delete; any other key goes to the default handling.
        return handled ? handled : super.onKeyDown(keyCode, event);
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A null active network counts as offline, as does one that exists but is not connected.
        return (ni != null && ni.isConnected());

    }

    /**
     * Input filter for PIN digit fields that restricts them to a single digit
     * from 0 to 9.
     */
    class SingleDigitFilter implements InputFilter {


        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {


            int result = -1;


            if (source.length() > 1) {
                return ("");
            } else if (source.length() == 0) {
                return (null);
            }


            try {
                String value = source.toString();


                // Any single non-digit character, such as a letter or "-", makes parseInt throw,
                // and the catch rejects it. "7" parses to 7 and is returned as "7".
                result = Integer.parseInt(value);


                if (result < 0 || result > 9) {
                    return ("");
                }
            } catch (NumberFormatException e) {
                return ("");
            }


            return (String.valueOf(result));
        }
    }


    /**
     * Button callback method for when one of the keys is pressed. Figures out
     * the next field to be filled with a digit and fills it.
     */
    class KeypadClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            Log.d("PinLockScreenActivity", "btnListener onClick: ");
            int id = v.getId();
            // Every one of the ten digit buttons maps to a digit below, so -1 remains only for a
            // view id outside them.
            int digit = -1;


            if (id == R.id.button0) {
                digit = 0;
            } else if (id == R.id.button1) {
                digit = 1;
            } else if (id == R.id.button2) {
                digit = 2;
            } else if (id == R.id.button3) {
                digit = 3;
            } else if (id == R.id.button4) {
                digit = 4;
            } else if (id == R.id.button5) {
                digit = 5;
            } else if (id == R.id.button6) {
                digit = 6;
            } else if (id == R.id.button7) {
                digit = 7;
            } else if (id == R.id.button8) {
                digit = 8;
            } else if (id == R.id.button9) {
                digit = 9;
            }


            // The focused field takes the digit. Focus then moves on and the next field is emptied
            // so that no leftover digit remains. Field 4 keeps focus after it is filled.
            if (passcodeField1.isFocused()) {
                String value = String.valueOf(digit);
                passcodeField1.setText(value);
                Log.d("PinLockScreenActivity", "codeField1 filled");
                passcodeField2.requestFocus();
                passcodeField2.setText("");
            } else if (passcodeField2.isFocused()) {
                String value = String.valueOf(digit);
                passcodeField2.setText(value);
                Log.d("PinLockScreenActivity", "codeField2 filled");


                passcodeField3.requestFocus();
                passcodeField3.setText("");
            } else if (passcodeField3.isFocused()) {
                String value = String.valueOf(digit);
                passcodeField3.setText(value);
                Log.d("PinLockScreenActivity", "codeField3 filled");


                passcodeField4.requestFocus();
                passcodeField4.setText("");
            } else if (passcodeField4.isFocused()) {
                String value = String.valueOf(digit);
                passcodeField4.setText(value);
                Log.d("PinLockScreenActivity", "codeField4 filled");
            }
            // This completion check runs after every press and fires only when all four fields are
            // non-empty.
            if (passcodeField4.getText().toString().length() > 0
                    && passcodeField3.getText().toString().length() > 0
                    && passcodeField2.getText().toString().length() > 0
                    && passcodeField1.getText().toString().length() > 0
            ) {
                // The digits are joined in field order, so pressing 1, 2, 3 and 4 gives "1234".
                String currentPin = passcodeField1.getText().toString()
                        + passcodeField2.getText().toString()
                        + passcodeField3.getText().toString()
                        + passcodeField4.getText().toString();
                Log.d("PinLockScreenActivity", "onClick: pin complete");
                SharedPreferences preferences = getSharedPreferences("save", Context.MODE_PRIVATE);
                // Falls back to "No" when no PIN has been stored. A four-digit entry can never
                // equal that, so no PIN unlocks until one is saved.
                String originalPassword = preferences.getString("enterpassword", "No");
                // On a match this screen is finished after MainActivity starts, so going back does
                // not return to the lock.
                if (originalPassword.equals(currentPin)) {
                    passcodeStatus = "no";

                    startActivity(new Intent(AppPinLockActivity.this, MainActivity.class));
                    AppPinLockActivity.this.finish();
                } else { // PIN is incorrect.
                    // Clear the fields.
                    clearFields();
                    // Show the user an error message.


                    String message = getResources().getString(R.string.please_enter_corect_password);
                    // The snackbar is anchored to the button that completed the wrong PIN, and the
                    // device vibrates for 500 ms.
                    Snackbar snackbar = Snackbar.make(v, message, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(500);

                }
            }


        }
    }

    /**
     * The erase button shares onDeleteKey with the hardware delete key.
     */
    class EraseClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            onDeleteKey();
        }
    }


    class ClearClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            clearFields();
        }
    }


    /**
     * Posted with a delay by clearFields to put focus back on the first digit field.
     */
    class FocusFirstFieldRunnable implements Runnable {


        @Override
        public void run() {
            passcodeField1.requestFocus();
        }
    }

    class GotoVoicePasswordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same hand-off as the back control: the voice screen opens only while a network is
            // connected.
            if (isOnline()) {
                passcodeStatus = "no";
                Intent i = new Intent(AppPinLockActivity.this, AppVoiceLockActivity.class);
                startActivity(i);
                AppPinLockActivity.this.finish();
            } else {
                Toast.makeText(AppPinLockActivity.this, "Check Internet Connection....", Toast.LENGTH_SHORT).show();

            }
        }

        class NoOpDialogClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }
    }

    /**
     * Opens ForgotPasswordActivity without finishing this screen, so the user comes back to the
     * keypad afterwards.
     */
    class ForgotPasswordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            passcodeStatus = "no";
            Intent intent = new Intent(AppPinLockActivity.this, ForgotPasswordActivity.class);
            startActivity(intent);
        }
    }
}
