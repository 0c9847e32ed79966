/*
 * Picks which lock screen to open when the display turns on: the voice lock if a mobile or wifi
 * network is connected or connecting, otherwise the PIN lock. It acts only when the "save"
 * preferences hold "enable", and the static lockArmed flag allows one launch per
 * screen-off/screen-on cycle: screen-on clears it and screen-off sets it again.
 */
package com.telletor.voicelockscreen.broadcastrecivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.telletor.voicelockscreen.activities.LockScreenActivities.PinLockScreenActivity;
import com.telletor.voicelockscreen.activities.LockScreenActivities.VoiceLockScreenActivity;

public class OnOffScreenBroadcast extends BroadcastReceiver {
    /**
     * Static so its value is shared by every receiver instance in the process; starts true so the
     * first screen-on after process start can lock.
     */
    public static boolean lockArmed = true;
    public boolean isnetworkConnected(Context context){
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // devices without a mobile or wifi radio return no network info for that type
        NetworkInfo mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
        NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
        // CONNECTING also counts, so a network that is still joining already routes to the voice
        // lock.
        if(mobile== NetworkInfo.State.CONNECTED || mobile== NetworkInfo.State.CONNECTING )
            return true;
        else if (wifi == NetworkInfo.State.CONNECTED || wifi== NetworkInfo.State.CONNECTING)
            return true;
        return false;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("OnRecieve", "Yes");
        SharedPreferences sharedPreference = context.getSharedPreferences("save", Context.MODE_PRIVATE);
        // The default "notstored" never equals "enable", so nothing locks until the setting has
        // been saved.
        String enableordisable = sharedPreference.getString("enableordisable", "notstored");

        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) && enableordisable.equals("enable") && lockArmed) {
            // Cleared before launching, so a second screen-on without a screen-off in between
            // opens no second lock screen.
            lockArmed = false;
            if(isnetworkConnected(context)) {
                Log.d("OnRecieve", "IFYes");
                Intent lockIntent = new Intent(context, VoiceLockScreenActivity.class);

                // Needed because a receiver's Context is not an Activity, so the launch has to
                // start a new task.
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(lockIntent);
            }else{

                Intent lockIntent = new Intent(context,PinLockScreenActivity.class);
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockIntent);
            }


        }

        else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            lockArmed = true;

        }

    }
}
