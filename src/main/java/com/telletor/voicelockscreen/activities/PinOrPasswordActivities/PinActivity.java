/*
 * Collects a four-character PIN, its repeat and an email address, checks them in onClick, and
 * saves them to the private "save" preferences before handing off to voice-password setup.
 * onResume reloads the Facebook interstitial each time the screen comes back, and the Next path
 * shows it, if loaded, right after starting VoiceLockPasswordActivity. The
 * "changepasswordActivity" value read from the same preferences decides whether voice setup opens
 * or the screen just closes. Without a network the values are still saved, a message is shown and
 * FinishActivityTask closes the activity three seconds later.
 */
package com.telletor.voicelockscreen.activities.PinOrPasswordActivities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.telletor.voicelockscreen.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PinActivity extends AppCompatActivity implements  View.OnClickListener {

    /**
     * Rebuilt on every onResume by loadFBInterstitialAd and released in onDestroy; null until the
     * first onResume runs.
     */
    private InterstitialAd interstitialAdFB;

    /**
     * Builds a new interstitial on every call, destroying the previous one. Load errors are only
     * logged, so showFBInterstitial does nothing until a load succeeds.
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

    /**
     * Shows the ad only once its load has finished; if the load is still pending or failed, the
     * call does nothing and the caller carries on without an ad.
     */
    private void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }


    /**
     * Returns true only when an active network exists and reports connected; with no active
     * network the lookup gives null and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
    @Override
    public void onClick(View view) {

        // Views and preferences are looked up on every click, so both buttons share this setup
        // even though Cancel only uses the three fields.
        final EditText pinOne = (EditText) findViewById(R.id.editTextEnterPassword);
        final EditText pinTwo = (EditText) findViewById(R.id.editTextReEnterPassword);
        EditText pinMail = (EditText) findViewById(R.id.editTextEnterEmail);
        // The pattern only needs at least one character on each side of an @, so "a@b" passes
        // while "ab" or "@b" do not.
        Pattern p = Pattern.compile("^(.+)@(.+)$");     // regex patter for email address
        String pinOnes = pinOne.getText().toString();    //  get passwords and email ids from edittext
        String pinTwos = pinTwo.getText().toString();
        String pinEmailIds = pinMail.getText().toString();
        Matcher m = p.matcher(pinEmailIds.toString());    // matches email address pettern with typed mail ids
        SharedPreferences sharedPreference = getSharedPreferences("save", Context.MODE_PRIVATE);
        SharedPreferences.Editor pref = sharedPreference.edit();  // sharedpreferences to store pin and mail id

        // Both buttons arrive here because onCreate registers this activity as their click
        // listener.
        switch (view.getId()) {
            case R.id.buttonCancel:
                // Cancel only clears the inputs; nothing is written to preferences on this path.
                pinOne.setText("");
                pinTwo.setText("");
                pinMail.setText("");
                break;
            case R.id.buttonNext:
                Log.d("NextButton", "if working");


                    Log.d("NextButton", "else working");
                    // The checks run in order and stop at the first one that fails, so one tap
                    // shows a single Snackbar; for example PIN "1234" with repeat "1243" stops at
                    // the match check even when the email is empty.
                    if (pinOnes.length() != 4) {     // check that pin is of four digits or not
                        Snackbar snackbar = Snackbar
                                .make(view, R.string.Please_enter_four_digits_pin, Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } else if (pinOnes.equals("")) {  // check that pin is typed or not
                        Snackbar snackbar = Snackbar
                                .make(view, R.string.Please_enter_pin, Snackbar.LENGTH_SHORT);

                        snackbar.show();
                    } else if (pinTwos.equals("")) {    // check that re enter pin is typed or not
                        Snackbar snackbar = Snackbar
                                .make(view, R.string.Please_reenter_pin, Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } else if (!pinOnes.equals(pinTwos)) {    // check that both pins should match
                        Snackbar snackbar = Snackbar
                                .make(view, R.string.please_enter_corect_password, Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } else if (pinEmailIds.equals("")) {           // check that email id is typed or not
                        Snackbar snackbar = Snackbar
                                .make(view, R.string.Please_enter_mail_id, Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } else if (!m.matches()) {                     // pettern email addresss and matches it
                        Snackbar snackbar = Snackbar
                                .make(view, R.string.Please_enter_correct_mailid, Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } else {

                        Log.d("NextButton", "if inside working");

                        // Written before the network check, so the PIN and email persist even when
                        // voice setup cannot go ahead.
                        pref.putString("enterpassword", pinOnes);     // put pin password in sharedpreference
                        pref.putString("checkfontactivity", "true");    //  put this flag in sharedprefernce
                        pref.putString("mailid", pinEmailIds);         //  put mail id in sharedpreference.
                        // commit writes synchronously, so the values are on disk before the next
                        // activity reads the same "save" file.
                        pref.commit();

                        if(isOnline()){

                        //  open voice password setup unless only the password is being changed
                        String checkactivity = sharedPreference.getString("changepasswordActivity", "no");

                        // The default "no" means the key was never written; any other value skips
                        // voice setup and just closes this screen.
                        if (checkactivity.equals("no")) {
                            Intent myintent = new Intent(this, VoiceLockPasswordActivity.class);
                            startActivity(myintent);
                            // Called after startActivity; if no ad has loaded yet the flow
                            // continues without one.
                            showFBInterstitial();
                        }
                        // Runs whether or not voice setup was started, so this screen closes after
                        // every valid online submit.
                        finish();
                    }else{

                            Snackbar snackbar = Snackbar
                                    .make(view,getResources().getString(R.string.Network_is_not_available_you_cant_configure__Voice_Password), Snackbar.LENGTH_LONG);
                            snackbar.show();
                            // Gives the long Snackbar time to be read before FinishActivityTask
                            // closes the screen; onClick runs on the main thread, so the Handler
                            // posts back to it.
                            new Handler().postDelayed(new FinishActivityTask(), 3000);



                        }
                    }


                break;
        }
    }

    /**
     * Inner class so it can reach PinActivity.this; onClick posts it with a 3000 ms delay.
     */
    class FinishActivityTask implements Runnable {
        @Override
        public void run() {
            PinActivity.this.finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide buttonNext, buttonCancel, back and the three EditTexts that
        // onClick looks up.
        setContentView(R.layout.setpasswordactivity);
        Button nextbutton = (Button) findViewById(R.id.buttonNext);
        Button cancelbutton = (Button) findViewById(R.id.buttonCancel);
        cancelbutton.setOnClickListener(this);
        nextbutton.setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Releases the last ad built by loadFBInterstitialAd; the null check covers an activity
        // destroyed before any onResume.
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
