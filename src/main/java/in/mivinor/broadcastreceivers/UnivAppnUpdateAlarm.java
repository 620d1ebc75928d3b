/*
 * Posts a reminder asking the user to update their application status; tapping it opens
 * Main2Activity with openProfile set to true. Like AlarmReceiver it posts into channel_general and
 * registers that channel on Android O and later. It posts with id 1, so it and AlarmReceiver's
 * notification, posted with id 0, can show side by side.
 */
package in.mivinor.broadcastreceivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import in.mivinor.R;
import in.mivinor.main.Main2Activity;

public class UnivAppnUpdateAlarm extends BroadcastReceiver {
    private static final String TAG = UnivAppnUpdateAlarm.class.getSimpleName();
    /**
     * Null on releases before O, where the channel lines are skipped.
     */
    NotificationChannel notificationChannel;
    String channelId="channel_general";
    String name="General";

    @Override
    public void onReceive(Context context, Intent intent) {
       
        Log.d(TAG, "Notify inside onreceive");
        Intent myNotifIntent = new Intent(context, Main2Activity.class).
                putExtra("openProfile", true);
        // Unlike AlarmReceiver, no parent stack is built. Request code 0 with FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing matching PendingIntent.
        PendingIntent pendingIntent = PendingIntent.
                getActivity(context, 0,myNotifIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel=new NotificationChannel(channelId,name,NotificationManager.IMPORTANCE_DEFAULT);
        }


        // Kept as a builder and built at notify time, with colors from the colorPrimary resource.
        // setLights and setDefaults only apply before O, since from O onward the channel's
        // settings govern them.
        NotificationCompat.Builder notification =new NotificationCompat.Builder(context, channelId)
                .setContentTitle("Its been a while")
                .setContentText("Update your application status")
                .setSmallIcon(R.drawable.notification_white_logo)
                .setAutoCancel(true)
                .setLights(ContextCompat.getColor(context,R.color.colorPrimary),1000,1000)
                .setColor(ContextCompat.getColor(context,R.color.colorPrimary))
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setChannelId(channelId)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Id 1 replaces only earlier notifications posted with the same id.
        notificationManager.notify(1, notification.build());
        Log.d(TAG, "Notify UnivAppnUpdate");
    }

}
