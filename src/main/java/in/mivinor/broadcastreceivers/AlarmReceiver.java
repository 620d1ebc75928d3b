/*
 * Posts a notification on each broadcast, inviting the user to share more about their academic
 * progress. Tapping it opens UniversityQuestionare with that activity's declared parent activities
 * beneath it. On Android O and later a default-importance channel is built and registered just
 * before posting. Every post uses id 0, so a new broadcast replaces the earlier notification.
 */
package in.mivinor.broadcastreceivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import in.mivinor.R;
import in.mivinor.questionnaire.UniversityQuestionare;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Only assigned on Android O and later; on older releases it stays null and the code that
     * registers it is skipped.
     */
    NotificationChannel notificationChannel;
    /**
     * UnivAppnUpdateAlarm uses the same channel id and name, so both receivers post into one
     * channel.
     */
    String channelId="channel_general";
    String name="General";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent resultIntent = new Intent(context,UniversityQuestionare.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // addParentStack adds the parent activities the manifest declares for the questionnaire,
        // so Back from it goes to a parent instead of leaving the app.
        stackBuilder.addParentStack(UniversityQuestionare.class);
        stackBuilder.addNextIntent(resultIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         notificationChannel=new NotificationChannel(channelId,name,NotificationManager.IMPORTANCE_DEFAULT);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes a later broadcast reuse and refresh the
        // same PendingIntent rather than add another.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        // Html.fromHtml turns the br and b tags into a line break and bold text in both the
        // collapsed and the expanded view.
        String text="You're more than just your scores & applications."+"To take this vision ahead, we're collecting more detailed information about various aspects of your academic progress.<br>It's optional, but <b>we recommend filling it completely</b> so Yocketers benefit from your experience, while you are chilling at your University";

        Notification notification=new NotificationCompat.Builder(context,channelId)
                .setContentTitle("Share more about yourself with the community?")
                .setContentText(Html.fromHtml(text))
                .setSmallIcon(R.drawable.notification_white_logo)
                .setAutoCancel(true)
                .setGroupSummary(false)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(text)))
                .setTicker("New Message Alert!")
                .setDefaults(Notification.DEFAULT_ALL)
                .setChannelId(channelId)
                .setColor(Color.parseColor("#FF9800"))
                .setLights(Color.parseColor("#FF9800"), 1000, 1000)
                .setContentIntent(resultPendingIntent)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists keeps the user's settings for it, so
            // repeating this on each broadcast changes nothing the user set.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(0, notification);

    }



}
