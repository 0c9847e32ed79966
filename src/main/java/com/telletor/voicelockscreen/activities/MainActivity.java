/*
 * Settings hub shown after unlocking, where the user sets or changes the PIN, changes the voice
 * phrase and toggles the lock service. Which controls are visible follows the "voicepassword" key
 * in the "save" preferences, checked in onCreate and again in onResume; while that key is missing
 * or "1", the power toggle is hidden. The power image flips the static isChecked flag and calls
 * onOffService, which writes "enableordisable" and starts or stops ScreenOffOnService. It refuses
 * to enable the service until a voice phrase exists. Opening the PIN or voice screens is followed
 * by an AdMob or Facebook interstitial, if one has finished loading.
 */
package com.telletor.voicelockscreen.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.telletor.voicelockscreen.R;
import com.telletor.voicelockscreen.activities.PinOrPasswordActivities.PinActivity;
import com.telletor.voicelockscreen.activities.PinOrPasswordActivities.VoiceLockPasswordActivity;
import com.telletor.voicelockscreen.servicess.ScreenOffOnService;

public class MainActivity extends AppCompatActivity {
    Button changePasswordButton, changeVoicePasswordButton;

    Button setPasswordButton;
    ImageView powerImageView;

    /**
     * Static, so its value outlives any one instance. onCreate only ever sets it to true, when
     * "enableordisable" is "enable"; otherwise it keeps its previous value.
     */
    public static boolean isChecked = false;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    private InterstitialAd interstitialAdFB;

    /**
     * Builds a fresh request on every call. It runs once at startup and again from onAdClosed, so
     * the next ad is already loading.
     */
    private void loadAdmobAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Any earlier Facebook ad is destroyed before a new one is created. onResume calls this on
     * every resume.
     */
    private void loadFBInterstitialAd() {
        if (interstitialAdFB != null) {
            interstitialAdFB.destroy();
        }
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Facebook load errors are only logged; showFBInterstitial then finds no loaded ad
                // and does nothing.
                Log.d("ddss", adError.getErrorMessage() + "");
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
        };

        interstitialAdFB.setAdListener(interstitialAdListener);
        interstitialAdFB.loadAd();
    }

    private com.google.android.gms.ads.InterstitialAd createAdmobInterstitial() {
        com.google.android.gms.ads.InterstitialAd mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                // Reloading after each close means a later showAdmobInterstitial can find a loaded
                // ad.
                loadAdmobAd();
            }
        });
        return mInterstitialAd;
    }

    private void showAdmobInterstitial() {
        // Does nothing until the ad has finished loading, so an early tap never blocks navigation.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    private void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    //CODE TO CHECK INTERNET CONNECTIVITY
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK to whichever activity started this one.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        mInterstitialAdMob = createAdmobInterstitial();
        loadAdmobAd();
        changePasswordButton = (Button) findViewById(R.id.buttonChangePassword);
        changeVoicePasswordButton = (Button) findViewById(R.id.buttonChangeVoicePassword);
        powerImageView = (ImageView) findViewById(R.id.onoffImageView);
        setPasswordButton = (Button) findViewById(R.id.buttonSetPassword);
        final SharedPreferences prefs = getSharedPreferences("save", Context.MODE_PRIVATE);
        // No voice phrase yet: only the power toggle is hidden, and the set-password path stays
        // available.
        if (prefs.getString("voicepassword", "1").equals("1")) {
            powerImageView.setVisibility(View.INVISIBLE);
        } else {
            changePasswordButton.setVisibility(View.VISIBLE);
            changeVoicePasswordButton.setVisibility(View.VISIBLE);
            powerImageView.setVisibility(View.VISIBLE);
            setPasswordButton.setVisibility(View.INVISIBLE);

        }
        changePasswordButton.setOnClickListener(new ChangePasswordClickListener());
        changeVoicePasswordButton.setOnClickListener(new VoicePasswordClickListener());
        setPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while no voice phrase exists. Once one is set, this button is hidden
                // and clicks do nothing.
                if (prefs.getString("voicepassword", "1").equals("1")) {
                    Intent intent = new Intent(MainActivity.this, PinActivity.class);
                    startActivity(intent);
                    // The interstitial is requested after the PIN screen is started.
                    showAdmobInterstitial();
                }

            }
        });

        powerImageView = (ImageView) findViewById(R.id.onoffImageView);
        powerImageView.setOnClickListener(new PowerToggleListener());

        SharedPreferences preference=getSharedPreferences("save",Context.MODE_PRIVATE);
        // Only the stored value "enable" turns the indicator green. The default "no" leaves the
        // layout's image in place.
        if (preference.getString("enableordisable","no").equals("enable")) {
            powerImageView.setImageResource(R.drawable.powerbutton_green);
            isChecked = true;
        }
        final View backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.finish();
            }
        });

    }

    /**
     * Disabling always stores "disable" and stops ScreenOffOnService. Enabling with no voice
     * phrase turns the image back to red, vibrates, shows a snackbar and stores nothing. Otherwise
     * it stores "enable" and starts the service.
     */
    public void onOffService(View view, boolean enable) {
        SharedPreferences preferences = getSharedPreferences("save", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (enable == false) {
            editor.putString("enableordisable", "disable");
            // commit writes synchronously, so the stored state is in place before the service is
            // stopped or started.
            editor.commit();
            Intent intent = new Intent(MainActivity.this, ScreenOffOnService.class);
            stopService(intent);
        } else {
            if (preferences.getString("voicepassword", "1").equals("1")) {
                powerImageView.setImageResource(R.drawable.powerbutton_red);
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                Snackbar snackbar = Snackbar.make(view, getResources().getString(R.string.Configure_Password), Snackbar.LENGTH_SHORT);
                snackbar.show();
            } else {
                editor.putString("enableordisable", "enable");
                editor.commit();
                Intent intent = new Intent(MainActivity.this, ScreenOffOnService.class);
                startService(intent);
            }

        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // A fresh Facebook interstitial is loaded each time the screen resumes.
        loadFBInterstitialAd();

        SharedPreferences  preferences = getSharedPreferences("save", Context.MODE_PRIVATE);
        // Repeats the onCreate visibility check, so a phrase set on another screen shows up when
        // the user returns here.
        if (preferences.getString("voicepassword", "1").equals("1")) {
            powerImageView.setVisibility(View.INVISIBLE);
        } else {
            changePasswordButton.setVisibility(View.VISIBLE);
            changeVoicePasswordButton.setVisibility(View.VISIBLE);
            powerImageView.setVisibility(View.VISIBLE);
            setPasswordButton.setVisibility(View.INVISIBLE);

        }
    }

    @Override
    protected void onDestroy() {
        // The Facebook ad is destroyed before super.onDestroy runs.
        if (interstitialAdFB != null) {
            interstitialAdFB.destroy();
        }
        super.onDestroy();
    }

    //ON CLICK OF POWER SWITCHER
    class PowerToggleListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {

            // Flips the flag and the image together, then passes the new state on. From red, a tap
            // turns the image green, sets isChecked to true and calls onOffService with true.
            if (isChecked == true) {
                powerImageView.setImageResource(R.drawable.powerbutton_red);
                isChecked = false;
            } else {
                powerImageView.setImageResource(R.drawable.powerbutton_green);
                isChecked = true;

            }
            onOffService(powerImageView, isChecked);
        }
    }

    //ON CLICK OF CHANGE PASSWORD BUTTON
    class ChangePasswordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            SharedPreferences preferences = getSharedPreferences("save", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Stores "changepasswordActivity" as "yes" and commits it before PinActivity starts.
            editor.putString("changepasswordActivity", "yes");
            editor.commit();
            Intent intent = new Intent(MainActivity.this, PinActivity.class);
            startActivity(intent);
            showAdmobInterstitial();
        }
    }

    //ON CLICK OF CHANGE VOICE PASSWORD BUTTON
    class VoicePasswordClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            // The voice phrase screen opens only when online, followed by the Facebook
            // interstitial. Offline, a snackbar explains why nothing opened.
            if (isOnline()) {
                startActivity(new Intent(MainActivity.this, VoiceLockPasswordActivity.class));
                showFBInterstitial();
            } else {
                Snackbar snackbar = Snackbar.make(v, getResources().getString(R.string.Network_is_not_available_you_cant_configure__Voice_Password), Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        }
    }
}
