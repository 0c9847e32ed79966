/*
 * Lets the user record a spoken phrase as the voice password and turn the voice lock on or off.
 * The mic button launches the system speech recognizer with request code 100; onActivityResult
 * puts the top match into the text field, and the OK button stores that text under "voicepassword"
 * in the shared "save" preferences. The checkbox writes "enable" or "disable" to the same
 * preferences and starts or stops ScreenOffOnService to match. Two interstitials run side by side:
 * an AdMob one created in onCreate and shown after recognition, and a Facebook one reloaded in
 * onResume and shown when OK saves.
 */
package com.telletor.voicelockscreen.activities.PinOrPasswordActivities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.telletor.voicelockscreen.R;
import com.telletor.voicelockscreen.servicess.ScreenOffOnService;

import java.util.ArrayList;
import java.util.Locale;

public class VoiceLockPasswordActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Recreated on every onResume by loadFBInterstitialAd and destroyed in onDestroy.
     */
    private InterstitialAd interstitialAdFB;
    /**
     * Created once in onCreate; its listener reloads it after each close, so the next recognition
     * result can show a fresh ad.
     */
    private  com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;

    /**
     * Destroys any previous instance before building a new one, so only one Facebook interstitial
     * is held at a time; load errors are only logged.
     */
    private void loadFBInterstitialAd() {
        if (interstitialAdFB != null) {
            interstitialAdFB.destroy();
        }
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("ddss",""+adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAdFB.loadAd();

    }

    private void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    /**
     * Needs mInterstitialAdMob to be set first, which onCreate does right before calling this.
     */
    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);

    }

    /**
     * The listener's onAdClosed calls loadAdmobAd, so after each display the same object starts
     * loading the next ad.
     */
    private com.google.android.gms.ads.InterstitialAd createAdmobInterstitial() {
        com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }
        });
        return interstitial;
    }


    /**
     * Does nothing while the ad is unloaded, for example on the first recognition if the request
     * from onCreate is still pending.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }


    //  SPECH TO TEXT FUNCTION IN WHICH INTENT GETS THE VOICE INPUT; THE RECOGNIZED TEXT COMES BACK IN ONACTIVITYRESULT.
    public void speechToText() {
        Intent intents = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intents.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Passes the device locale as a language tag such as "en-US", so recognition follows the
        // phone's language.
        intents.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intents.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_now));
        try {
            startActivityForResult(intents, 100);           // here intent has been launch to get the input
        } catch (Exception e) {
            // startActivityForResult throws when no installed app handles the recognize intent;
            // the Toast is shown in place of a crash.
            Toast.makeText(VoiceLockPasswordActivity.this, getString(R.string.tap_the_mike), Toast.LENGTH_SHORT).show();
        }
    }

    // RETURN THE RESULT OF INTENT CALLED WHEN IT REQUEST SUCCESSFULL MOREOVER REQUEST CODE HERE IS 100
    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        super.onActivityResult(requestcode, resultcode, data);

        //   ONLY EXECUTE THIS IF BLOCK IF THE RESULT OF INTENT IS SUCCESSFULL  AND REQUSET IS NOT FAILED

        if (requestcode == 100 && resultcode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);        // getting the input in string arraylist.
            EditText edittext = (EditText) findViewById(R.id.editTextVoiceText);     //instantiating the layout edittext
            // Only the first match is used, which the recognizer lists as its most confident; the
            // full list is logged below.
            edittext.setText(result.get(0));           // set the result contents to edittext
            Log.d("List", result + "");           // output in debug
            showAdmobInterstitial();
        }

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The broadcast receiver reads this same "enableordisable" key on each screen-on, so a
        // change takes effect at the next wake.
        SharedPreferences sharedPreference = getSharedPreferences("save", Context.MODE_PRIVATE);
        SharedPreferences.Editor pref = sharedPreference.edit();  // sharedpreferences to store whether the voice lock is enabled


        if (isChecked) {
            pref.putString("enableordisable", "enable");
            pref.commit();
            // Starting the service together with the flag keeps the two in step; the unchecked
            // branch writes "disable" and stops the same service.
            Intent screenon = new Intent(this, ScreenOffOnService.class);
            startService(screenon);
        } else {
            pref.putString("enableordisable","disable");
            pref.commit();
            Intent screenon = new Intent(this, ScreenOffOnService.class);
            stopService(screenon);

        }





    }


    @Override
    public void onClick(View view) {
        EditText SpeechEditText = (EditText) findViewById(R.id.editTextVoiceText);        // edittext having the voice to store the text in it
        SharedPreferences sharedPreference = getSharedPreferences("save", Context.MODE_PRIVATE);
        SharedPreferences.Editor pref = sharedPreference.edit();  // sharedpreferences to store the voice password
        final String stotext = SpeechEditText.getText().toString();
        switch (view.getId()) {
            case R.id.buttonVoiceListener:                       //  call speechToText to listen the voice.
                speechToText();
                break;
            case R.id.buttonOk:
                // Empty text means nothing has been recognized or typed yet; the Snackbar points
                // to the mic instead of saving a blank password.
                if (stotext.equals("")) {
                    Snackbar snackbar = Snackbar
                            .make(view, R.string.Click_on_Mic_to_Speak, Snackbar.LENGTH_SHORT);
                    snackbar.show();

                } else {
                    pref.putString("voicepassword", stotext);         // store the voice password string in shared preference
                    // Committed synchronously before finish, so the password is stored even though
                    // the activity closes right after.
                    pref.commit();
                    showFBInterstitial();
                    finish();
                }
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setvoicepasswordactivity);

        mInterstitialAdMob = createAdmobInterstitial();
        loadAdmobAd();


        Button okbutton = (Button) findViewById(R.id.buttonOk);
        Button voicelistner = (Button) findViewById(R.id.buttonVoiceListener);
        CheckBox checkforvoiceDisable = (CheckBox) findViewById(R.id.radioButtonVoiceDisableOrNot);

        SharedPreferences sharedPreference = getSharedPreferences("save", Context.MODE_PRIVATE);
        // The default "no" leaves the box unchecked when the key was never written.
        String enableordisable = sharedPreference.getString("enableordisable", "no");
        if (enableordisable.equals("enable")){
            checkforvoiceDisable.setChecked(true);
        }
        // The listener is attached after setChecked, so restoring the saved state does not fire
        // onCheckedChanged and start the service again.
        checkforvoiceDisable.setOnCheckedChangeListener(this);

        okbutton.setOnClickListener(this);
        voicelistner.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    @Override
    public void onDestroy() {
        // Releases the last Facebook ad built in onResume; null only if no resume ever ran.
        if (interstitialAdFB != null) {
            interstitialAdFB.destroy();
        }
        super.onDestroy();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests a fresh ad on every resume, destroying the previous instance.
        loadFBInterstitialAd();
    }

}
