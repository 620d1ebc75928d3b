/*
 * Receives Firebase data messages, stores them through DatabaseHandler and posts system
 * notifications for two kinds of payload: chat messages (category 1) and application status
 * updates (categories 2 to 5). Any other category, including one whose type fails to parse, is
 * dropped. onMessageReceived parses the payload into instance fields (sender_name,
 * notification_message, sent_at, id, messages, msgsCount, unreadMsgsCount, notificationChannel).
 * The send methods, buildIntent and sendBroadcastMessage then read those fields, so they must run
 * after the fields for the current message are set. A chat message yields either one per-sender
 * notification or one inbox summary, and both are followed by two local broadcasts for open
 * screens.
 */
package in.mivinor.notificationservices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.mivinor.MiscellaneousEvents;
import in.mivinor.OthersProfileActivity;
import in.mivinor.R;
import in.mivinor.db.DatabaseHandler;
import in.mivinor.discussions.view.activity.ViewPosts;
import in.mivinor.events.view.EventsActivity;
import in.mivinor.main.Main2Activity;
import in.mivinor.messages.view.activity.InstantMessaging;
import in.mivinor.model.db_models.Messages;
import in.mivinor.utils.GoogleAnalyticsApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFCMListener extends FirebaseMessagingService {
    private static final String TAG = MyFCMListener.class.getSimpleName();
    /**
     * Set to the service itself in the constructor and used as the Context for notification
     * builders, intents and LocalBroadcastManager.
     */
    private Context mContext;
    private DatabaseHandler db;
    /**
     * Details of the message being handled, read later by buildIntent and sendBroadcastMessage
     * instead of being passed in; sender_name keeps the previous message's value (null on a fresh
     * instance) when the sender JSON fails to parse.
     */
    private String notification_message, sender_name, sent_at;
    /**
     * id is the payload's "id" value; msgsCount is the total unread count summed over the rows in
     * messages.
     */
    private int id, msgsCount;
    private int type;
    private NotificationCompat.Builder builder;
    /**
     * Unread rows from getAllUnreadMessages; its size is the chat count shown in the summary and
     * helps choose between the single and summary layouts.
     */
    private List<Messages> messages;

    /**
     * msgsCount starts at 0 here and is recounted from zero for each chat message in
     * onMessageReceived.
     */
    public MyFCMListener() {
        this.mContext = this;
        this.msgsCount = 0;
        this.type = 0;
        this.messages = new ArrayList<>();
    }

    /**
     * Two channels, general for status updates and chat for messages; builders name a channel by
     * id, while the NotificationChannel registered before notify is whichever one
     * onMessageReceived built last.
     */
    String channelId = "channel_general";
    String name = "General";
    String chatChannelId ="channel_chat";
    String chatChannelname="Groups & Chats";

    /**
     * Stays null below Android O, where no channel is registered.
     */
    NotificationChannel notificationChannel;
    @Override
    public void onMessageReceived(RemoteMessage message) {
        message.getFrom();
        Map data = message.getData();
        // The general channel is built first so status updates have one; a chat message replaces
        // it with the chat channel below.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
        }

        Log.d(TAG, "Notification payload - " + message.getNotification());
        Log.d(TAG, " Message - " + message);
        Log.d(TAG, " Data - " + message.getData());

        // Both keys are required, and a payload missing either is ignored; id must be an integer
        // string and type a JSON object with an integer category, for example {"category":1} for a
        // chat message.
        if(data.get("id")==null || data.get("type")==null) return;

        Log.d(TAG, "notification is not NULL");

        /* Parse JSON string */
        id = Integer.parseInt(data.get("id").toString());
        try {
            type = new JSONObject(data.get("type").toString()).getInt("category");
        } catch (JSONException e) {
            e.printStackTrace();
            // DEFAULT (1024) matches none of the branches below, so a bad type drops the message.
            type = DEFAULT;
        }

        // Chat branch; the message, sender_id, sent_at and sender keys are all read from the
        // payload.
        if(type == CATEGORY_MESSAGE){

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannel = new NotificationChannel(chatChannelId, chatChannelname, NotificationManager.IMPORTANCE_HIGH);

            }
            notification_message = data.get("message").toString();
            int senderID = Integer.parseInt(data.get("sender_id").toString());

            Log.d("Notification ", " id = " + senderID);
            sent_at = data.get("sent_at").toString();
            // sender is itself a JSON object whose name field becomes the notification title.
            try{
                JSONObject message_sender = new JSONObject(data.get("sender").toString());
                sender_name = message_sender.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            /* Insert messages into DB */
            db = new DatabaseHandler(this);
            // Stored with status UNREAD (0) and isSelf SENDER_ISSELF (0).
            Messages msgs = new Messages(id, senderID, sender_name, notification_message, sent_at, UNREAD, SENDER_ISSELF);
            // A conversation row is added only the first time a sender id is seen, keeping one row
            // per sender; the message row is added every time.
            if(db.getCountOfSenderID(senderID) == 0)
                /* Insert into conversations table only if id is new */
                db.addConversation(msgs);
            db.addMessage(msgs);

            /* Create messages list */
            messages = db.getAllUnreadMessages();
            Log.d("FcM", "Message: "+messages.size());
            msgsCount = 0;
             // Sums each listed row's sender unread count, read after the insert so the new
             // message is included; rows for senders with 2 and 1 unread give msgsCount = 3.
             for(Messages m : messages){
                 msgsCount += db.getUnreadMsgCountForSenderID(m.get_sender_id());
            }

            /* Create bigView notification */
            unreadMsgsCount = db.getUnreadMsgCountForSenderID(senderID);
            // messages.size() and unreadMsgsCount decide the layout; sent_at is converted to epoch
            // millis for setWhen.
            sendNotificationForMessage(senderID, getNotificationTime(sent_at));
        }

        else if(type == CATEGORY_NOTIFICATION_APPLIED_STATUS || type == CATEGORY_NOTIFICATION_ADMIT || type == CATEGORY_NOTIFICATION_REJECT || type == CATEGORY_NOTIFICATION_INTERESTED){
            // Status branch for categories 2 to 5; title, content and sent_at are read from the
            // payload.
            String title = data.get("title").toString();
            String content = data.get("content").toString();
            sent_at = data.get("sent_at").toString();

            Log.d("Title received -", title);
            Log.d("Content received -", content);
            Log.d("Sent_at received -", sent_at);
            try {
                // String.valueOf turns a missing action_parameters into the text "null", which
                // fails to parse as an object and lands in the catch, so nothing is stored or
                // shown.
                JSONObject action_parameters = new JSONObject(String.valueOf(data.get("action_parameters")));
                // This local id shadows the field id and is the user id handed to the
                // notification.
                int id = action_parameters.getInt("user_id");
                sender_name = action_parameters.getString("user_name");
                // Two values are packed with an underscore: user_id 42 and user_name "abc" give
                // "42_abc", and title and content are joined the same way; the summary later
                // splits the message at its first underscore.
                String senderKey = id + "_" + sender_name;
                notification_message = title + "_" + content;
                Log.d("Type saved -", type + "");
                Log.d("Sender name saved -", senderKey + "");
                Log.d("Message saved -", message + "");
                Log.d("Sent at saved -", sent_at + "");
                // Stored with id 0, the category in the sender id slot, status UNREAD and isSelf
                // 1.
                Messages msgs = new Messages(0, type, senderKey, notification_message, sent_at, UNREAD, 1);
                db = new DatabaseHandler(this);
                db.addNotification(msgs);

                // Called after addNotification so the unread count read inside includes this
                // update.
                sendNotificationForApplicationStatus(id, title, content, getNotificationTime(sent_at));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*
    * Create and show a notification
    */

    private void sendNotificationForApplicationStatus(int id, String title, String message, long time){
        // Read after the caller stored the new update, so the first unread update gives 1.
        int unreadCount = db.getApplicationStatusesUnreadNotificationCount();
        builder = new NotificationCompat.Builder(mContext,channelId);

        // Base layout for a lone update; the branch below overrides title, text, style and tap
        // intent when the count is not 1.
        builder.setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.notification_white_logo)
                .setWhen(time)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setLights(ContextCompat.getColor(this, R.color.colorPrimary), 1000, 1000)
                .setGroupSummary(true)
                .setGroup(GROUP_APPLICATION_STATUSES)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setDefaults(Notification.DEFAULT_ALL)
                .setChannelId(channelId)
                .setAutoCancel(true);


        // Any count other than exactly 1, 0 included, gets the inbox summary; exactly 1 gets the
        // profile tap and a Message action.
        if(unreadCount != 1) {
            Intent messageIntentNew = buildIntent(APPLICATION_STATUSES, 0, null);
            PendingIntent applicationStatusesIntent = null;

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(Main2Activity.class);
            stackBuilder.addNextIntent(messageIntentNew);
            // The tap opens Main2Activity with fragmentCode 8 over Main2Activity's parent stack;
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
            applicationStatusesIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle("Mivinor");

            builder.setContentTitle("Mivinor");
            // Example: 3 unread updates give "3 new application status updates".
            inboxStyle.setSummaryText(unreadCount + " new application status updates");
            builder.setContentText(unreadCount + " new application status updates");

            List<Messages> applicationStatuses = db.getAllApplicationStatusesUnreadNotifications();
            // Each stored message is split at its first underscore, so "Admitted_See details"
            // becomes a bold "Admitted:" then "See details"; a message with no underscore gets an
            // empty bold label.
            for (Messages curMsg : applicationStatuses) {
                String str = curMsg.get_message();
                String firstWord = "";
                if (str.contains("_")) {
                    firstWord = str.substring(0, str.indexOf("_"));
                    str = str.substring(str.indexOf("_") + 1);
                }
                inboxStyle.addLine(Html.fromHtml("<b>" + firstWord + ":</b> " + str));
            }

            builder.setContentIntent(applicationStatusesIntent);
            builder.setStyle(inboxStyle);
        } else {
            Intent messageIntent = buildIntent(CONVERSATIONS, 0, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent messageIntentNew = buildIntent(INSTANT_MESSAGING, id, sent_at);
            Intent intentMain = buildIntent(DEFAULT, 0, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent profileIntentNew = buildIntent(SHOW_PROFILE, id, sent_at);

            // Tapping opens the user's profile over Main2Activity, while the Message action opens
            // InstantMessaging over the conversations screen; both carry the user id and sent_at.
            PendingIntent instantMessagingPendingIntent =
                    PendingIntent.getActivities(mContext, 0,new Intent[]{messageIntent, messageIntentNew}, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent othersProfilePendingIntent =
                    PendingIntent.getActivities(mContext, 0,new Intent[]{intentMain, profileIntentNew}, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(othersProfilePendingIntent)
                    .addAction(R.drawable.ic_notfication_messages, "Message", instantMessagingPendingIntent);
        }

        /* Create and notify notification */
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registers whichever channel onMessageReceived built; creating a channel with an
            // existing id is allowed.
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }
        // Fixed id APPLICATION_STATUSES (8) with no tag, so each update replaces the previous
        // status notification instead of stacking.
        mNotifyMgr.notify(APPLICATION_STATUSES, notification);
    }

    /**
     * id is the sender id; the layout is chosen from messages and unreadMsgsCount, which
     * onMessageReceived sets just before this call.
     */
    private void sendNotificationForMessage(int id, long time){
        builder = new NotificationCompat.Builder(mContext,chatChannelId);
        PendingIntent finalIntent = null;
        // Single layout needs exactly one unread row and exactly one unread message from this
        // sender; if neither condition below holds, for example an empty list with a count of 1,
        // nothing is posted or broadcast.
        if(messages.size() == 1 && unreadMsgsCount == 1) {
            // Show notification
            PendingIntent instantMessagingPendingIntent = null;

            // With no visible activity the tap starts the conversations screen and then the chat
            // as new-task activities; with one visible, the chat starts over Main2Activity's
            // parent stack.
            if (!GoogleAnalyticsApp.isActivityVisible()) {
                Intent messageIntent = buildIntent(CONVERSATIONS, 0, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent messageIntentNew = buildIntent(INSTANT_MESSAGING, id, null);
                instantMessagingPendingIntent = PendingIntent.getActivities(this, 0, new Intent[]{messageIntent, messageIntentNew}, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                Intent intentNew = buildIntent(INSTANT_MESSAGING,id, null);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addParentStack(Main2Activity.class);
                stackBuilder.addNextIntent(intentNew);
                instantMessagingPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            builder.setContentTitle(sender_name)
                    .setContentText(notification_message)
                    .setSmallIcon(R.drawable.notification_white_logo)
                    .setAutoCancel(true)
                    .setLights(ContextCompat.getColor(this, R.color.colorPrimary), 1000, 1000)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setGroupSummary(true)
                    .setWhen(time)
                    .setContentIntent(instantMessagingPendingIntent)
                    .setPriority(129)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setChannelId(chatChannelId)
                    .setGroup(GROUP_MESSAGE);
            // Kept in a static so a later summary can cancel this per-sender notification; it is 0
            // until the first single notification in the process.
            SINGLE_SENDER_ID = id;
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotifyMgr.createNotificationChannel(notificationChannel);
            }
            // Tagged with GROUP_MESSAGE and keyed by sender id, so each sender has its own slot
            // and a repeat from the same sender replaces it.
            mNotifyMgr.notify(GROUP_MESSAGE, SINGLE_SENDER_ID, notification);
            // The single-message broadcast goes first, then a refresh request for notification
            // lists.
            sendBroadcastMessage(0, id);
            sendBroadcastMessage(1, 0);
        } else if(messages.size() > 1 || unreadMsgsCount > 1) {
            Intent messageIntentNew = buildIntent(CONVERSATIONS, 0, null);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(Main2Activity.class);
            stackBuilder.addNextIntent(messageIntentNew);
            finalIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


            NotificationCompat.InboxStyle inboxStyle;
            inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle("Mivinor");
            // Example: msgsCount 3 with two rows gives "3 new messages from 2 chats"; a single row
            // uses the singular "chat".
            if (messages.size() == 1) {
                inboxStyle.setSummaryText(msgsCount + " new messages from " + messages.size() + " chat");
                builder.setContentText(msgsCount + " new messages from " + messages.size() + " chat");
            } else {
                inboxStyle.setSummaryText(msgsCount + " new messages from " + messages.size() + " chats");
                builder.setContentText(msgsCount + " new messages from " + messages.size() + " chats");
            }

            // Adds one line per unread message of each listed sender, with the sender name in bold
            // before the text.
            for (Messages m : messages) {
                List<Messages> conversations = db.getAllUnreadMessagesBySenderID(m.get_sender_id());
                for (Messages curMsg : conversations) {
                    inboxStyle.addLine(Html.fromHtml("<b>" + curMsg.get_sender_name() + ":</b> " + curMsg.get_message()));
                }
            }
            builder.setContentTitle("Mivinor")
                    .setSmallIcon(R.drawable.notification_white_logo)
                    .setAutoCancel(true)
                    .setGroupSummary(true)
                    .setWhen(time)
                    .setContentIntent(finalIntent)
                    .setPriority(129)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setLights(getResources().getColor(R.color.colorPrimary), 1000, 1000)
                    .setStyle(inboxStyle)
                    .setChannelId(chatChannelId)
                    .setGroup(GROUP_MESSAGE);

            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotifyMgr.createNotificationChannel(notificationChannel);
            }
            // The summary uses the fixed id NOTIFY_ID_MESSAGE (1); afterwards only the per-sender
            // notification recorded in SINGLE_SENDER_ID is cancelled, so it does not show beside
            // the summary.
            mNotifyMgr.notify(NOTIFY_ID_MESSAGE, notification);
            mNotifyMgr.cancel(GROUP_MESSAGE, SINGLE_SENDER_ID);
            sendBroadcastMessage(0, id);
            sendBroadcastMessage(1, 0);
        }
    }

    /**
     * Parses with the pattern held in the SERVER_DATE_FORMAT string resource, using the device's
     * default locale and time zone; on a ParseException it returns 0, so the notification time
     * becomes 0.
     */
    private long getNotificationTime(String time){
        long timeInMillis = 0l;
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.SERVER_DATE_FORMAT));
        try {
            Date date = sdf.parse(time);
            timeInMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInMillis;
    }

    /* layout 0 = single chat message, layout 1 = notification messages refresh */
    private void sendBroadcastMessage(int layout, int sender_id) {
        Intent intent;
        // Any layout other than 0 or 1 sends nothing.
        switch (layout) {
            case 0:
                // Extras are taken from the current message's fields, so they must be set before
                // the call; only sender_id comes from the parameter.
                intent = new Intent("message-single");
                /* Bundle the extra data along - so that UI can query DB to show message */
                intent.putExtra("message", notification_message);
                intent.putExtra("sender_id", sender_id);
                intent.putExtra("sender_name", sender_name);
                intent.putExtra("status", UNREAD);
                intent.putExtra("sent_at", sent_at);
                intent.putExtra("isSelf", SENDER_ISSELF);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                break;

            case 1:
                // Layout 1 carries only mode, which equals layout and is therefore 1.
                intent = new Intent("notification-messages");
                /* Bundle the extra data along - so that UI can query DB to show message */
                intent.putExtra("mode", layout);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                break;

        }
    }

    /**
     * Static, so it is shared by every instance of this service in the same process.
     */
    private static int SINGLE_SENDER_ID = 0;

    static final String GROUP_DISCUSSIONS = "Discussions";
    static final String GROUP_MESSAGE = "message";
    static final String GROUP_APPLICATION_STATUSES = "application_statuses";
    /* Response status codes */
    static final int UNREAD = 0;

    /**
     * Activity codes (passed to buildIntent) and categories (compared with the payload) are separate
     * sets of values. They overlap on purpose-free numbers, for example SHOW_PROFILE and
     * CATEGORY_NOTIFICATION_INTERESTED are both 5. APPLICATION_STATUSES is also used as a
     * notification id.
     */
    public static final int POSTS = 10;
    public static final int SHOW_PROFILE = 5;
    public static final int CATEGORY_MESSAGE = 1;

    public static final int CATEGORY_NOTIFICATION_APPLIED_STATUS = 2;
    public static final int CATEGORY_NOTIFICATION_INTERESTED = 5;

    public static final int CATEGORY_NOTIFICATION_ADMIT = 3;
    public static final int CATEGORY_NOTIFICATION_REJECT = 4;

    public static final int EVENTS = 4;
    public static final int CATEGORY_NOTIFICATION_EVENTS = 6;

    public static final int MISCELLANEOUS = 7;
    public static final int CATEGORY_NOTIFICATION_MISC = 7;

    public static final int CATEGORY_NOTIFICATION_IN_APP = 10;
    public static final int APPLICATION_STATUSES = 8;
    public static final int CATEGORY_POSTS = 8;

    // Activity code for intent bundling
    public static final int INSTANT_MESSAGING = 2;
    public static final int CONVERSATIONS = 3;
    static final int SENDER_ISSELF = 0;
    /**
     * Matches no case in buildIntent, which then falls to the default and opens plain
     * Main2Activity.
     */
    public static final int DEFAULT = 1024;

    public static final int NOTIFY_ID_MESSAGE = 1;
    /**
     * Unread count for the current chat sender, set in onMessageReceived right before
     * sendNotificationForMessage.
     */
    int unreadMsgsCount;
    /**
     * Maps an activity code to an explicit Intent plus extras; the default case means the result
     * is never null. sender_name and notification_message are read from fields, so they describe
     * the message being handled.
     */
    private Intent buildIntent(int activityCode, int id, String sent_on){
        Intent intent = null;
        switch (activityCode){
            case INSTANT_MESSAGING:
                intent = new Intent(mContext, InstantMessaging.class);
                intent.putExtra("sender_id", id);
                intent.putExtra("sender_name", sender_name);
                if(sent_on!=null)
                    intent.putExtra("sent_on", sent_on);
                break;
            case SHOW_PROFILE:
                intent = new Intent(mContext, OthersProfileActivity.class);
                // user_id is sent as a String here, while POSTS sends post_id as an int.
                intent.putExtra("user_id", id+"");
                if(sent_on!=null)
                    intent.putExtra("sent_on", sent_on);
                break;
            case CONVERSATIONS:
                intent = new Intent(mContext, Main2Activity.class);
                // CONVERSATIONS opens Main2Activity with fragmentCode 3; APPLICATION_STATUSES
                // opens it with 8.
                intent.putExtra("fragmentCode", 3);
                break;
            case POSTS:
                intent = new Intent(mContext, ViewPosts.class);
                intent.putExtra("post_id",id);
                break;
            case EVENTS:
                intent = new Intent(mContext, EventsActivity.class);
                intent.putExtra("fromNotification",true);
                intent.putExtra("id",id+"");
                break;
            case APPLICATION_STATUSES:
                intent = new Intent(mContext, Main2Activity.class);
                intent.putExtra("fragmentCode", 8);
                break;
            case MISCELLANEOUS:
                intent = new Intent(mContext, MiscellaneousEvents.class);
                intent.putExtra("message", notification_message);
                // The stored sender_name is sent as the title extra here.
                intent.putExtra("title", sender_name);
                break;
            default:
                intent = new Intent(mContext, Main2Activity.class);
                break;
        }
        return intent;
    }

}
