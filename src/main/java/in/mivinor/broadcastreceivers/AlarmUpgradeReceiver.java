/*
 * Keeps a weekly alarm scheduled and checks Google Play for a newer app version. After boot or an
 * app install or replace, onReceive registers an inexact repeating alarm that targets this same
 * receiver. Every receipt, including the alarm firings, then runs two update checks. One check
 * only logs the latest version or the error, and the other posts a notification offering the
 * update.
 */
package in.mivinor.broadcastreceivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

import in.mivinor.R;

import java.util.Calendar;

public class AlarmUpgradeReceiver extends BroadcastReceiver {
    private static final String TAG  = AlarmUpgradeReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, "onReceive Alarm Upgrade"  );

        try {
            // An alarm firing carries an intent with no action, so getAction() returns null and
            // equals throws; the catch below absorbs that, and the update checks after it still
            // run.
            if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")
                    || intent.getAction().equals("android.intent.action.PACKAGE_ADDED")
                    || intent.getAction().equals("android.intent.action.MY_PACKAGE_REPLACED")) {
                Log.d(TAG, "onReceive: BOOT COMPLETED OR  APP UPDATED");
                scheduleRepeatingRTCNotification(context);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The check runs asynchronously, and its result goes nowhere but the log.
        AppUpdaterUtils appUpdaterUtils = new AppUpdaterUtils(context)
                .withListener(new AppUpdaterUtils.UpdateListener() {
                    @Override
                    public void onSuccess(Update update, Boolean isUpdateAvailable) {
                        Log.d(TAG, update.getLatestVersion() + " :-version");
                    }

                    @Override
                    public void onFailed(AppUpdaterError error) {

                        Log.e(TAG, "error" + error.toString());
                    }
                });
        appUpdaterUtils.start();

        new AppUpdater(context)
                .setDisplay(Display.NOTIFICATION)
                .setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                .setTitleOnUpdateAvailable("New Update available!")
                .setContentOnUpdateAvailable("Update your Mivinor app to get the latest features & improvements.")
                .setTitleOnUpdateNotAvailable("OK")
                .setContentOnUpdateNotAvailable("No update available. Check for updates again later!")
                .setButtonUpdate("UPDATE NOW")
                .setButtonDismiss("later")
                .setIcon(R.drawable.notification_white_logo) // Notification icon
                .setCancelable(false)
                .setButtonDoNotShowAgain(null)
                .start();
    }


    public static void scheduleRepeatingRTCNotification(Context context) {
        Log.d(TAG, "schedule alarm" );

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar day 7 is Saturday, so the first trigger is Saturday of the current week at
        // 19:00 in the default time zone, with seconds left at their current value. If that time
        // has already passed, AlarmManager delivers the first firing right away.
        calendar.set(Calendar.DAY_OF_WEEK, 7);
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        //get a reference to the AlarmManager
        Intent intent = new Intent(context, AlarmUpgradeReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields one shared PendingIntent, so rescheduling
        // after each boot or update replaces the existing alarm instead of adding a second one.
        final PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so an alarm due while it sleeps is delivered at the next
        // wake. INTERVAL_DAY * 7 is 604,800,000 ms, one week, and inexact repeating lets the
        // system shift firings to batch them with other alarms.
        alarm.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pIntent);
    }

}
