/*
 * Unlocks MainActivity by matching spoken words against the "voicepassword" string in the "save"
 * preferences. onCreate skips straight to MainActivity when that key is missing or still "1". It
 * hands off to AppPinLockActivity when no network is connected. Otherwise the speak button calls
 * speechToText, which launches the platform speech recognizer with request code 100.
 * onActivityResult compares the top result with the stored phrase: a match opens MainActivity, and
 * a miss shows the heard text in red and vibrates.
 */
package com.telletor.voicelockscreen.activities.AppLockActivities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telletor.voicelockscreen.R;
import com.telletor.voicelockscreen.activities.MainActivity;

import java.util.ArrayList;
import java.util.Locale;

public class AppVoiceLockActivity extends AppCompatActivity implements View.OnClickListener {
    Button speakButton;
    TextView voiceResultView;

    //CODE TO CHECK INTERNET CONNECTIVITY
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null active network is treated as offline.
        return (netInfo != null && netInfo.isConnected());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request-code-100 launch from speechToText is handled, and only when it returns
        // RESULT_OK with data. A cancelled recognition changes nothing.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            SharedPreferences preferences = getSharedPreferences("save", Context.MODE_PRIVATE);

            // Only the first, highest-ranked result is checked, ignoring case, so "Open Sesame"
            // matches a stored "open sesame". The stored value falls back to "ok" when the key is
            // absent.
            if (!preferences.getString("voicepassword", "ok").equalsIgnoreCase(result.get(0))) {
                // A miss shows the recognized text in red and vibrates for 800 ms. The screen
                // stays up for another try.
                voiceResultView.setText(result.get(0) + "");
                voiceResultView.setTextColor(Color.RED);
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(800);
            }

            if (preferences.getString("voicepassword", "ok").equalsIgnoreCase(result.get(0))) {

                startActivity(new Intent(AppVoiceLockActivity.this, MainActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The PIN link replaces this screen with the PIN screen.
            case R.id.textViewEnterpin:
                Intent intent = new Intent(AppVoiceLockActivity.this, AppPinLockActivity.class);
                intent.putExtra("openintent", "no");
                startActivity(intent);
                finish();
                break;
            case R.id.buttonBroadCastIntentButton:
                speechToText();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set after super.onCreate but before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.broadcastintentactivity);
         final TextView timeView = (TextView) findViewById(R.id.timetodisplay);
        TextView dateView = (TextView) findViewById(R.id.datetodisplay);
        timeView.setVisibility(View.GONE);
        dateView.setVisibility(View.GONE);
        Log.d("Is working", "XXXXXX");

        speakButton = (Button) findViewById(R.id.buttonBroadCastIntentButton);

        Button enterPin = (Button) findViewById(R.id.textViewEnterpin);
        enterPin.setOnClickListener(this);

        speakButton.setOnClickListener(this);
        voiceResultView = (TextView) findViewById(R.id.editTextVoice);
        SharedPreferences preferences = getSharedPreferences("save", Context.MODE_PRIVATE);
        // A value of "1", also the default, means no voice phrase has been configured. The lock is
        // then bypassed straight to MainActivity.
        if (preferences.getString("voicepassword", "1").equals("1")) {
            startActivity(new Intent(AppVoiceLockActivity.this, MainActivity.class));
            finish();


        } else {
            // Offline, this screen hands off to the PIN screen instead of offering speech input.
            if (isOnline() == false) {
                startActivity(new Intent(AppVoiceLockActivity.this, AppPinLockActivity.class));
                finish();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    //CODE FOR SPEECH TO TEXT
    public void speechToText() {
        // Create the intent.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Requests free-form recognition in the device's default locale, given as a language tag,
        // with the "speak now" prompt.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_now));

        try {

            // If no activity can handle the recognition intent, the launch throws, and the catch
            // shows a snackbar instead.
            this.startActivityForResult(intent, 100);

        } catch (Exception e) {

            // Finally, let the user know something went wrong.
            Snackbar snackbar =Snackbar.make(findViewById(R.id.buttonBroadCastIntentButton),getResources().getString(R.string.tap_the_mike),Snackbar.LENGTH_SHORT);
            snackbar.show();

        }

    }
}
