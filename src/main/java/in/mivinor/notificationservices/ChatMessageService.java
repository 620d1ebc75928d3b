/*
 * Fetches the logged-in user's conversations from the server in the background, saves any messages
 * not already in the local database, and posts one chat notification for them. onStartCommand
 * checks the network and the login, then runs SyncMessages. Its doInBackground builds Messages
 * objects from the JSON and records the new-message count, the sender names and the single-sender
 * flag in service fields. onPostExecute uses those fields to choose the single-message or
 * inbox-style notification. Both layouts post under notification id 1 on one channel, so each post
 * replaces the last, and the service stops itself once the sync finishes or when it cannot run.
 */
package in.mivinor.notificationservices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import in.mivinor.R;
import in.mivinor.db.DatabaseHandler;
import in.mivinor.main.Main2Activity;
import in.mivinor.messages.view.activity.InstantMessaging;
import in.mivinor.model.db_models.Messages;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageService extends Service {

    /**
     * Sent as the fragmentCode extra by buildIntent() when a notification opens Main2Activity
     * instead of one chat.
     */
    public static final int TYPE_CONVERSATION = 3;
    /**
     * Created on each start command; the background task reads and writes through it and closes it
     * after a successful parse.
     */
    DatabaseHandler db;
    NotificationCompat.Builder builder;
    NotificationChannel notificationChannel;
    /**
     * Channel id and visible name. On Android 8.0 and later the channel is built in onStartCommand
     * and registered right before each notify.
     */
    String channelId = "channel_chat";
    String name = "Groups & Chats";
    /**
     * Incremented once for each newly stored message; it feeds the notification texts and the
     * choice of single-message layout.
     */
    int msgCount;
    /**
     * singleUser holds the last new message's sender name, and isSingleUser turns false as soon as
     * a sender differs from the previous one. For example, senders A, A, B leave the flag false
     * and singleUser set to B.
     */
    public boolean isSingleUser = true;
    public String singleUser;
    /**
     * Distinct sender names of new messages in first-seen order; its size is the chat count shown
     * when several senders are involved.
     */
    List<String> userList = new ArrayList<>();
    SessionManagement sessionManagement;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        db = new DatabaseHandler(this);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        sessionManagement = new SessionManagement(this);

        // NotificationChannel exists only from API 26, so older devices keep this field null and
        // skip channel registration later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(channelId, name,
                    NotificationManager.IMPORTANCE_HIGH);
        }

        // Syncs only with a connected network and a logged-in session. The user id becomes the
        // task's single parameter, params[0].
        if (activeNetwork != null && activeNetwork.isConnected() && sessionManagement.isLoggedIn()) {
            SyncMessages syncMessages = new SyncMessages();
            syncMessages.execute(String.valueOf(sessionManagement.getUserId()));
        } else
            stopSelf();


        // If the system kills the service it is not recreated, so a new sync needs a new start
        // call.
        return START_NOT_STICKY;
    }


    /**
     * handling notification for messages
     */
    private class SyncMessages extends AsyncTask<String, Void, List<Messages>> {


        @Override
        protected List<Messages> doInBackground(String... params) {
            // Already-saved messages. The contains() check below compares against them through
            // Messages.equals to skip duplicates.
            List<Messages> allMessagesFromSender = db.getAllMessagesFromSender();
            JsonParser jsonParser = new JsonParser(ChatMessageService.this);
            String sBaseGetConversationUrl = Urls.BASE_URL + "conversations.json?user_id=";
            // A null response makes the task return null, and onPostExecute then only stops the
            // service.
            JSONObject jsonObject = jsonParser.getJSONFromUrl_re(sBaseGetConversationUrl + params[0]);

            List<Messages> list = new ArrayList<>();
            if (jsonObject != null) {
                try {
                    JSONArray convArray = jsonObject.getJSONArray("conversations");

                    for (int i = 0; i < convArray.length(); i++) {
                        JSONObject conversationData = convArray.getJSONObject(i);

                        JSONObject senderData;
                        // The other participant counts as the sender: if user1_id is our id the
                        // partner is user2, otherwise user1.
                        if (conversationData.getString("user1_id").equals(params[0])) {
                            senderData = conversationData.getJSONObject("user2");
                        } else {
                            senderData = conversationData.getJSONObject("user1");
                        }

                        JSONArray jsonArray = conversationData.getJSONArray("messages");
                        for (int count = 0; count < jsonArray.length(); count++) {
                            JSONObject messageData = jsonArray.getJSONObject(count);
                            Messages message = new Messages();
                            message.set_id(messageData.getInt("id"));
                            message.set_sent_at(messageData.getString("sent_at"));
                            // Every message in a conversation, including our own, carries the
                            // partner's name and id, so notifications are grouped by partner.
                            message.set_sender_name(senderData.getString("channelName"));
                            message.setConv_id(messageData.optString("conversation_id"));
                            // isSelf is 1 when we sent the message, 0 when the partner did.
                            if (messageData.getString("sender_id").equals(params[0])) {
                                message.setIsSelf(1);
                            } else {
                                message.setIsSelf(0);
                            }
                            message.set_status(0);
                            message.set_message(messageData.getString("message"));
                            message.set_sender_id(Integer.parseInt(senderData.getString("sender_id")));
                            // Only unseen messages are stored, counted, returned and folded into
                            // the sender tracking.
                            if (!allMessagesFromSender.contains(message)) {
                                if (singleUser != null && !singleUser.equals(message.get_sender_name())) {
                                    isSingleUser = false;
                                }
                                if (!userList.contains(message.get_sender_name())) {
                                    userList.add(message.get_sender_name());
                                }
                                singleUser = message.get_sender_name();
                                msgCount++;
                                db.addMessage(message);
                                list.add(message);
                            }


                        }
                    }

                    db.close();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error drops the whole result. Messages already passed to
                    // db.addMessage stay stored, and the counters keep their increments.
                    return null;
                }
            } else
                return null;

            // Empty when nothing was new; onPostExecute then stops the service without notifying.
            return list;
        }

        @Override
        protected void onPostExecute(List<Messages> messages) {
            super.onPostExecute(messages);
            if (messages != null && !messages.isEmpty()) {
                // A fresh builder is made for each post, so settings from an earlier notification
                // do not carry over.
                builder = new NotificationCompat.Builder(ChatMessageService.this, channelId);

                // The single layout is used only when this run found one message and the running
                // count is also 1. Two new messages, or a count left from an earlier run, give the
                // inbox layout.
                if (messages.size() == 1 && msgCount == 1) {
                    sendSingleMessage(messages);
                } else
                    sendExtendedNotification(messages);

                stopSelf();
            } else
                stopSelf();
        }
    }


    /**
     * Sending extended sendNotification for more than 1 message
     *
     * @param messages new messages fetched from server
     */
    private void sendExtendedNotification(List<Messages> messages) {

        // Back stack: Main2Activity's declared parents, then the conversation list, then
        // inboxIntent on top.
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addParentStack(Main2Activity.class);
        taskStackBuilder.addNextIntent(buildIntent());

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        Intent inboxIntent;
        // With one sender, a tap opens that chat using the first message's sender id, name and
        // time; with several senders it opens the conversation list.
        if (isSingleUser) {
            inboxIntent = buildIntent(messages.get(0).get_sender_id(), messages.get(0).get_sender_name(), messages.get(0).get_sent_at());
            inboxStyle.setSummaryText(msgCount + " new messages from " + messages.get(0).get_sender_name());
            builder.setContentText(msgCount + " new messages from " + messages.get(0).get_sender_name());

        } else {
            inboxIntent = buildIntent();
            inboxStyle.setSummaryText(msgCount + " new messages from " + userList.size() + " chats");
            builder.setContentText(msgCount + " new messages from " + userList.size() + " chats");


        }
        for (Messages message : messages) {
            // One line per message, with the sender name bold through HTML markup.
            inboxStyle.addLine(Html.fromHtml(("<b>" + message.get_sender_name() + ":</b> " + message.get_message())));
        }
        taskStackBuilder.addNextIntent(inboxIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each post.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


        builder.setContentTitle("Mivinor")
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.notification_white_logo)
                .setGroupSummary(true)

                .setWhen(getNotificationTime(messages.get(messages.size() - 1).get_sent_at()))
                .setContentIntent(pendingIntent)
                .setPriority(129)
                .setDefaults(Notification.DEFAULT_ALL)
                .setColor(ContextCompat.getColor(this, R.color.primary))
                .setLights(ContextCompat.getColor(this, R.color.primary), 1000, 1000)
                .setStyle(inboxStyle)
                .setChannelId(channelId)
                .setGroup("Message");


        Notification notification = builder.build();
        // This adds FLAG_AUTO_CANCEL to the flags set by build(), as in sendSingleMessage.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering the same channel id again does not add a second channel.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Fixed id 1, shared with sendSingleMessage, so a newer notification replaces the one
        // shown.
        notificationManager.notify(1, notification);

    }

    /**
     * Sending sendNotification when there is a single message
     */

    private void sendSingleMessage(List<Messages> messages) {


        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addParentStack(Main2Activity.class);
        // Opens the chat with the only new message's sender; the back stack puts Main2Activity's
        // parents beneath it.
        Intent intent = buildIntent(messages.get(0).get_sender_id(), messages.get(0).get_sender_name(), messages.get(0).get_sent_at());


        taskStackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // The title is the sender and the text is the message, expanded in full by BigTextStyle.
        builder.setContentTitle(messages.get(0).get_sender_name())
                .setContentText(messages.get(0).get_message())
                .setSmallIcon(R.drawable.notification_white_logo)
                .setAutoCancel(true)
                .setLights(ContextCompat.getColor(this, R.color.colorPrimary), 1000, 1000)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setGroupSummary(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messages.get(0).get_message()))
                .setWhen(getNotificationTime(messages.get(0).get_sent_at()))

                .setContentIntent(pendingIntent)
                .setPriority(129)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setChannelId(channelId)
                .setGroup("message");


        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Same id as the inbox notification, so either layout replaces the other.
        notificationManager.notify(1, notification);

    }

    /**
     * Opens InstantMessaging for one partner; sent_on is added only when sentAt is not null.
     */
    public Intent buildIntent(int senderId, String senderName, String sentAt) {
        Intent intent = new Intent(this, InstantMessaging.class);
        intent.putExtra("sender_id", senderId);
        intent.putExtra("sender_name", senderName);
        if (sentAt != null)
            intent.putExtra("sent_on", sentAt);

        return intent;
    }

    /**
     * Opens Main2Activity with TYPE_CONVERSATION as fragmentCode; used for the back stack and for
     * multi-sender taps.
     */
    public Intent buildIntent() {
        Intent intent = new Intent(this, Main2Activity.class);
        intent.putExtra("fragmentCode", TYPE_CONVERSATION);

        return intent;
    }


    /**
     * converting server date to UNIX times
     *
     * @param sent_at date taken from server
     */
    private long getNotificationTime(String sent_at) {
        // Stays 0 when parsing fails, so the notification time falls back to the epoch.
        long timeInMilliSeconds = 0;
        // The pattern comes from the SERVER_DATE_FORMAT string resource and uses the device's
        // default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(this.getString(R.string.SERVER_DATE_FORMAT));
        try {
            Date messageDate = sdf.parse(sent_at);
            timeInMilliSeconds = messageDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInMilliSeconds;
    }

}
