package com.telletor.voicelockscreen.servicess;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.telletor.voicelockscreen.broadcastrecivers.OnOffScreenBroadcast;

/**
 * Keeps OnOffScreenBroadcast registered for screen on and off while the lock is switched on.
 * Those broadcasts reach only receivers registered at run time.
 */
public class ScreenOffOnService extends Service {
    OnOffScreenBroadcast screenReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new OnOffScreenBroadcast();
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
