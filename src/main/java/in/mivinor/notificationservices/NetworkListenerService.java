/*
 * Registers a connectivity receiver in onCreate and removes it in onDestroy, so the receiver is
 * active only while the service exists. Each broadcast does nothing but write a log line.
 */
package in.mivinor.notificationservices;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import in.mivinor.utils.Util;

/**
 * Started by Main2Activity for a logged-in user. While it runs it listens for connectivity changes
 * and logs whether the device is online.
 */
public class NetworkListenerService extends Service {

    private static final String TAG = NetworkListenerService.class.getSimpleName();

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Util.debugLog(TAG, "Connected: " + Util.isConnected(context));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per service instance, even if startService is called many times, so
        // the receiver is registered once.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed, the system does not recreate the service, and listening stops
        // until it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // This must pair with the registration in onCreate, because unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
