/*
 * Receives Firebase push messages and turns each one into stored data, a system notification and
 * sometimes a local broadcast. onMessageReceived reads a numeric category from the JSON held in
 * the "type" field and branches on it. Categories 2–9 and 14 store a notification row through
 * DatabaseHandler, pass it to sendNotification and broadcast REQUEST_ACCEPT. Categories 11 and 12
 * build a MessagesEntity and run two chained AsyncTasks: one inserts it into the chat database and
 * the next reads the unread rows back and calls sendNotification on the main thread. Category 13
 * logs the user out. sendNotification registers whichever NotificationChannel onMessageReceived
 * last built, so on Android O and later the two must run in that order.
 */
package in.mivinor.notificationservices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.mivinor.MiscellaneousEvents;
import in.mivinor.OthersProfileActivity;
import in.mivinor.R;
import in.mivinor.articles.view.activity.ViewArticle;
import in.mivinor.broadcastreceivers.MessageReplyReceivers;
import in.mivinor.db.DatabaseHandler;
import in.mivinor.discussions.view.activity.ViewPosts;
import in.mivinor.events.view.EventsActivity;
import in.mivinor.main.Main2Activity;
import in.mivinor.messages.db.ChatDatabase;
import in.mivinor.messages.db.entities.MessagesEntity;
import in.mivinor.messages.view.activity.GroupChatActivity;
import in.mivinor.messages.view.activity.InstantMessaging;
import in.mivinor.model.db_models.Messages;
import in.mivinor.utils.CommonFunctionsKt;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

 public class MivinorFCMListener extends FirebaseMessagingService{

    private static final String TAG = MivinorFCMListener.class.getSimpleName();
    /**
     * Fetched again just before each broadcast; it holds nothing between calls.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Public, static and not final. It serves as both the id of the general NotificationChannel
     * and the default channel of every builder that sendNotification starts.
     */
    public static  String channelId = "channel_general";
    public static  String channelName = "General";
    /**
     * Only one of these two channels is assigned per message, chosen by category in
     * onMessageReceived, and only on API 26 and later. sendNotification later registers the same
     * object, so a chat category reads chatChannel and every other category reads generalChannel.
     */
    NotificationChannel generalChannel;
    NotificationChannel chatChannel;
    /**
     * Built again at the start of every onMessageReceived. The AsyncTask callbacks and
     * notificationForAboveNougat read whichever instance was built last.
     */
    private SessionManagement session;
    private DatabaseHandler databaseHandler;
    /**
     * Shared across messages, so it holds the category of the most recently received message.
     */
    private int categoryType = 0;
    /**
     * A fixed id for the chat summary notification, so each newly posted summary replaces the
     * previous one instead of stacking.
     */
    int bundleNotificationId = 10000;
    String chatChannelId = "channel_chat";
    String chatChannelname = "Groups & Chats";
    /**
     * Set once in onCreate. The chat AsyncTasks read and write it from background threads.
     */
    private ChatDatabase chatDatabase;



    /**
     * Creates both database handles before the first message arrives. Every handler in
     * onMessageReceived and the chat tasks depends on these fields being set here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        databaseHandler = new DatabaseHandler(this);
        chatDatabase = ChatDatabase.getInstance(this);

    }

    /**
     * Only logs the refreshed token and defers to the superclass. Nothing here stores or uploads
     * it.
     */
    @Override
    public void onNewToken(String s) {
        Log.v("New Token Generated", s);
        super.onNewToken(s);
    }

    /**
     * The action of the local broadcast sent after a category 2–9 or 14 message has been handled,
     * whether or not storing and showing it succeeded.
     */
    public static final String REQUEST_ACCEPT = "REQUEST_ACCEPT";

    /**
     * Values of the "category" key inside the "type" JSON. onMessageReceived and sendNotification
     * both switch on them; a value not listed here, including 0, matches no case.
     */
    public static final int CATEGORY_MESSAGE = 1;
    public static final int CATEGORY_NOTIFICATION_APPLIED_STATUS = 2;
    public static final int CATEGORY_NOTIFICATION_ADMIT = 3;
    public static final int CATEGORY_NOTIFICATION_REJECT = 4;
    public static final int CATEGORY_NOTIFICATION_INTERESTED = 5;
    public static final int CATEGORY_NOTIFICATION_EVENTS = 6;
    public static final int CATEGORY_NOTIFICATION_MISC = 7;
    public static final int CATEGORY_POSTS = 8;
    public static final int CATEGORY_ARTICLES = 9;
    public static final int CATEGORY_IN_APP_NOTIFICATION = 10;
    public static final int CATEGORY_GROUP_MESSAGE = 11;
    public static final int CATEGORY_PRIVATE_MESSAGE = 12;
    public static final int CATEGORY_BLOCK_USER = 13;
    public static final int CATEGORY_NOTIFICATION_DEADLINE = 14;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived " + remoteMessage.getData().toString());

        // Rebuilt for every message, so mute state, the current user id and the login state are
        // read fresh each time.
        session = new SessionManagement(getApplicationContext());
        Map<String, String> map = remoteMessage.getData();
        try {
            // For example, a "type" value of {"category":12} gives 12, and optInt gives 0 when
            // "category" is missing. A missing "type" also gives 0, and nothing after this switch
            // acts on it. If the JSON does not parse, the exception skips this assignment, so
            // categoryType keeps the previous message's value.
            categoryType = map.get("type") == null ? 0 : new JSONObject(map.get("type").toString()).optInt("category");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (categoryType == CATEGORY_PRIVATE_MESSAGE || categoryType == CATEGORY_GROUP_MESSAGE) {
                    // Chat categories get a high-importance channel; the rest go to the
                    // default-importance general channel below.
                    chatChannel = new NotificationChannel(chatChannelId, chatChannelname, NotificationManager.IMPORTANCE_HIGH);
                    chatChannel.setShowBadge(true);
                }
                else {
                    generalChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                    generalChannel.setShowBadge(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A single action string with no extras. Receivers learn only that something changed, not
        // what.
        Intent intent = new Intent(REQUEST_ACCEPT);
        switch (categoryType) {
            // Category 1 is parsed but nothing is stored, shown or broadcast for it here.
            case CATEGORY_MESSAGE /*1*/:

                break;
            case CATEGORY_NOTIFICATION_APPLIED_STATUS /*2*/:
            case CATEGORY_NOTIFICATION_ADMIT /*3*/:
            case CATEGORY_NOTIFICATION_REJECT /*4*/:
            case CATEGORY_NOTIFICATION_INTERESTED /*5*/:
                // title, content, action_parameters and sent_at are all required here. A missing
                // one throws on toString, the catch swallows it, and nothing is stored or shown,
                // but the broadcast below still goes out.
                try {
                    HashMap<String, String> mapNotifications = new HashMap<>();
                    mapNotifications.put("notification_type_id", String.valueOf(categoryType));
                    mapNotifications.put("notification_title", map.get("title").toString());
                    mapNotifications.put("notification_content", map.get("content").toString());
                    // For example, action_parameters {"uuid":"abc","user_name":"xyz"} stores "abc"
                    // as the action id and "xyz" as the action name. optString returns "" when a
                    // key is absent, so those two fields never stay null.
                    mapNotifications.put("notification_action_id", new JSONObject(map.get("action_parameters").toString()).optString("uuid"));
                    mapNotifications.put("notification_timestamp", map.get("sent_at").toString());
                    Util.debugLog(TAG, "date: " + map.get("sent_at").toString());
                    mapNotifications.put("notification_action_name", new JSONObject(map.get("action_parameters").toString()).optString("user_name"));
                    // Marked unread so the unread counts that sendNotification reads include this
                    // row.
                    mapNotifications.put("notification_unread", "1");
                    // Must run before sendNotification, because that method counts unread rows in
                    // the database. With the new row in place, a count of 1 means this is the only
                    // pending update.
                    databaseHandler.insertNotifications(mapNotifications);
                    sendNotification(mapNotifications, categoryType, null, null);

                }catch (Exception e){
                    e.printStackTrace();
                }
                // Sent after the try block, so it is sent even when the payload was malformed.
                localBroadcastManager = LocalBroadcastManager.getInstance(getBaseContext());
                localBroadcastManager.sendBroadcast(intent);
                break;
            case CATEGORY_NOTIFICATION_EVENTS /*6*/:
            case CATEGORY_NOTIFICATION_MISC /*7*/:
            case CATEGORY_POSTS /*8*/:
            case CATEGORY_ARTICLES /*9*/:
            case CATEGORY_NOTIFICATION_DEADLINE /*14*/:
                // Here the action id comes from "user_id", not "uuid". For posts and articles,
                // sendNotification parses it as an int, so a missing key (optString gives "") or a
                // non-numeric id makes that branch throw and show nothing.
                try {
                    HashMap<String, String> mapNotifications = new HashMap<>();
                    mapNotifications.put("notification_type_id", String.valueOf(categoryType));
                    mapNotifications.put("notification_title", map.get("title").toString());
                    mapNotifications.put("notification_action_id", new JSONObject(map.get("action_parameters").toString()).optString("user_id"));
                    mapNotifications.put("notification_timestamp", map.get("sent_at").toString());
                    Util.debugLog(TAG, "date: " + map.get("sent_at").toString());

                    mapNotifications.put("notification_action_name", new JSONObject(map.get("action_parameters").toString()).optString("user_name"));

                    mapNotifications.put("notification_unread", "1");

                    // content, image_link and notification_description are optional. Leaving them
                    // out of the map keeps map.get null, and SendNotificationNew checks for that
                    // null before using the description.
                    if (map.get("content") != null)
                        mapNotifications.put("notification_content", map.get("content").toString());
                    if (map.get("image_link") != null)
                        mapNotifications.put("image_link", map.get("image_link").toString());
                    if (map.get("notification_description") != null)
                        mapNotifications.put("notification_description", map.get("notification_description").toString());


                    databaseHandler.insertNotifications(mapNotifications);
                    sendNotification(mapNotifications, categoryType, null, null);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // A fresh intent with the same action as the one built above. It carries no extras
                // either.
                intent = new Intent(REQUEST_ACCEPT);
                localBroadcastManager = LocalBroadcastManager.getInstance(getBaseContext());
                localBroadcastManager.sendBroadcast(intent);
                break;

            case CATEGORY_GROUP_MESSAGE:

                // Every payload key read below is required. A missing one throws on toString and
                // the catch drops the message without storing it.
                try {
                    String senderID = map.get("sender_id").toString();
                    String senderName = map.get("sender_name").toString();
                    String msg = map.get("message").toString();
                    String convId = map.get("conversation_id").toString();
                    String conversationName = map.get("conversation_name").toString();
                    String file_type = map.get("file_type").toString();

                    Util.debugLog(TAG, "sender ID: " + senderID);

                    MessagesEntity entity;
                    // The mute flag is saved on the entity itself, so later reads of the chat
                    // table can see whether the conversation was muted when the message arrived.
                    if (session.isGroupMute(convId)) {
                        // The 1 passed here is the conversation type that both notification
                        // builders treat as a group chat; private messages pass 0.
                        entity = new MessagesEntity(msg, senderID, senderName, convId, conversationName, 1, true, file_type);
                    } else {
                        entity = new MessagesEntity(msg, senderID, senderName, convId, conversationName, 1, false, file_type);
                    }

                    // The message is skipped when the sender is the current user or when convId
                    // equals the conversation id kept in the session. Only otherwise does the
                    // insert-then-notify chain start; a skipped message is neither stored nor
                    // shown.
                    if (!(session.getUserUuid().equals(senderID) ||session.getConversationId().equals(convId))) {
                        insertMsgToDatabase(entity);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                break;

            case CATEGORY_PRIVATE_MESSAGE:

                try {
                    String senderID = map.get("sender_id").toString();
                    String senderName = map.get("sender_name").toString();
                    String msg = map.get("message").toString();
                    // a private message payload must carry a message id
                    map.get("message_id").toString();
                    // Private chats have no conversation name, so the sender name is passed in
                    // both the sender and the conversation-name slots below.
                    String convId = map.get("conversation_id").toString();
                    String file_type = map.get("file_type").toString();

                    Util.debugLog(TAG, "sender ID: " + senderID);

                    MessagesEntity entity;
                    // Mute state is looked up by conversation id, the same as for groups, although
                    // the method name refers to groups.
                    if (session.isGroupMute(convId)) {
                        entity = new MessagesEntity(msg, senderID, senderName, convId, senderName, 0, true, file_type);
                    } else {
                        entity = new MessagesEntity(msg, senderID, senderName, convId, senderName, 0, false, file_type);
                    }

                    if (!(session.getUserUuid().equals(senderID) ||session.getConversationId().equals(convId))) {
                        insertMsgToDatabase(entity);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;


            case CATEGORY_BLOCK_USER:
                // No notification or broadcast follows. After logout, GetUnreadMsg's isLoggedIn
                // check stops chat notifications from being posted.
                session.logoutUser();
                break;



        }

    }

    /**
     * Starts the chat chain. InsertMsgToNotification writes the row off the main thread, then from
     * its onPostExecute starts GetUnreadMsg. That task reads the unread rows and calls
     * sendNotification on the main thread, so the new message is included in what is shown.
     */
    private void insertMsgToDatabase(final MessagesEntity entity) {

        new InsertMsgToNotification().execute(entity);
    }

    /**
     * Converts a server timestamp to epoch milliseconds using the format string from resources and
     * a fixed US locale, so month and day names do not depend on the device language. On a
     * ParseException it returns 0.
     */
    private long getNotificationTime(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.SERVER_DATE_FORMAT), Locale.US);
        long timeInMilliseconds = 0;
        try {
            Date mDate = simpleDateFormat.parse(date);
            timeInMilliseconds = mDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInMilliseconds;
    }

    /**
     * Builds and posts the notification for one category. Notification rows arrive in
     * notificationMap; chat calls pass the unread list and the triggering entity instead, with a
     * null map. Each category reuses a fixed id (50, 2, 8, 9, 6, 7) or, for chats, a
     * per-conversation id, so a newer notification of the same kind replaces the older one.
     */
    private void sendNotification(HashMap<String, String> notificationMap, int categoryType, List<MessagesEntity> list, MessagesEntity messagesEntity) {

        // Starts on the general channel. The chat paths either override the channel or build their
        // own notifications.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setSmallIcon(R.drawable.notification_white_logo)
                .setAutoCancel(true)
                .setLights(ContextCompat.getColor(this, R.color.colorPrimary), 1000, 1000)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setChannelId(channelId)
                .setDefaults(Notification.DEFAULT_ALL);

        NotificationManagerCompat manager = NotificationManagerCompat.from(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Registers the channel object that onMessageReceived assigned for this category.
            // Registering an existing id again is allowed, so repeated calls do no harm.
            if (categoryType == CATEGORY_PRIVATE_MESSAGE || categoryType == CATEGORY_GROUP_MESSAGE)
                manager.createNotificationChannel(chatChannel);
            else
                manager.createNotificationChannel(generalChannel);
        }

        // Placed under the target screen in the getActivities calls below, so pressing back from
        // the opened screen returns to Main2Activity.
        Intent backIntent = new Intent(this, Main2Activity.class);
        switch (categoryType) {
            case CATEGORY_MESSAGE:
                try {
                    String from = notificationMap.get("sender_name");
                    String message = notificationMap.get("message");


                    // sender_id must be numeric here. When this sender has no unread messages yet,
                    // a conversation row is added first so that the messages have a conversation
                    // to belong to.
                    if (databaseHandler.getUnreadMsgCountForSenderID(Integer.parseInt(notificationMap.get("sender_id"))) == 0) {
                        Messages messages = new Messages();
                        messages.set_sender_id(Integer.parseInt(notificationMap.get("sender_id")));
                        messages.set_sender_name(notificationMap.get("sender_name"));
                        messages.setConv_id(notificationMap.get("conversation_id"));
                        databaseHandler.addConversation(messages);
                    }

                    int unreadMsg = databaseHandler.getUnreadMessageCount();

                    Util.debugLog(TAG, "unreadMsgCount: " + unreadMsg);
                    ArrayList<HashMap<String, String>> msgList = databaseHandler.getUnreadMessages();
                    // Exactly one unread row and a count of 1 gives a direct notification that
                    // opens the chat. Two or more in either measure gives an inbox summary. A
                    // count of 0 with no rows posts nothing. For example, 3 unread rows gives
                    // three inbox lines and the text "3 new messages from Mivinor".
                    if (msgList.size() == 1 && unreadMsg == 1) {
                        notificationBuilder.setContentTitle(from)
                                .setContentText(message)
                                .setGroupSummary(true)
                                .setGroup("MESSAGE")
                                .setWhen(getNotificationTime(notificationMap.get("msg_timestamp")));
                        Intent instantMessaging = new Intent(this, InstantMessaging.class);
                        instantMessaging.putExtra("sender_name", from);
                        instantMessaging.putExtra("sender_id", Integer.parseInt(notificationMap.get("sender_id")));
                        instantMessaging.putExtra("sent_on", notificationMap.get("msg_timestamp"));
                        instantMessaging.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        notificationBuilder.setContentIntent(PendingIntent.getActivities(this, 0, new Intent[]{backIntent, instantMessaging}, PendingIntent.FLAG_UPDATE_CURRENT));

                        Notification notif = notificationBuilder.build();
                        // setAutoCancel already asked for this flag; setting it on the built
                        // notification as well makes dismiss-on-tap hold regardless of the
                        // builder.
                        notif.flags |= Notification.FLAG_AUTO_CANCEL;
                        // Both message layouts use id 50, so a later summary replaces an earlier
                        // single-message notification.
                        manager.notify(50, notif);

                        // Broadcast 0 carries the message itself and broadcast 1 only tells
                        // listeners to refresh. Both are sent after notify.
                        sendBroadcastMessage(0, notificationMap);
                        sendBroadcastMessage(1, notificationMap);
                        return;
                    } else if (msgList.size() >= 2 || unreadMsg >= 2) {
                        Intent openMain = new Intent(this, Main2Activity.class);
                        openMain.putExtra("fragmentCode", 3);
                        openMain.putExtra("tabCode", 1);
                        openMain.putExtra("hasUnreadMessages", true);
                        openMain.putExtra("isFromNotification", true);
                        openMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        PendingIntent pendingIntent = PendingIntent.getActivities(this, 0, new Intent[]{openMain}, PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();
                        inBoxStyle.setBigContentTitle("Mivinor");
                        inBoxStyle.setSummaryText(unreadMsg + " new messages from Mivinor");
                        notificationBuilder.setContentText(unreadMsg + " new messages from Mivinor");
                        for (int i = 0; i < msgList.size(); i++) {
                            inBoxStyle.addLine(Html.fromHtml("<b>" + msgList.get(i).get("sender_name") + ":</b> " + msgList.get(i).get("message")));
                        }
                        notificationBuilder.setContentTitle("Mivinor")
                                .setGroupSummary(true)
                                .setGroup("MESSAGE")
                                .setContentIntent(pendingIntent)
                                .setStyle(inBoxStyle);

                        Notification notification = notificationBuilder.build();
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        manager.notify(50, notification);
                        sendBroadcastMessage(0, notificationMap);
                        sendBroadcastMessage(1, notificationMap);
                        return;
                    } else {
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return;
            case CATEGORY_NOTIFICATION_APPLIED_STATUS:
            case CATEGORY_NOTIFICATION_ADMIT:
            case CATEGORY_NOTIFICATION_REJECT:
            case CATEGORY_NOTIFICATION_INTERESTED:
                try {
                    String not_title = notificationMap.get("notification_title");
                    String not_content = notificationMap.get("notification_content");

                    // The count already includes the row that onMessageReceived just inserted. A
                    // value of 1 therefore opens the related profile directly; any other value
                    // shows a summary of every unread application update.
                    int unread = databaseHandler.getApplicationStatusUnreadCount();
                    Util.debugLog(TAG, "unread: " + unread);
                    notificationBuilder.setContentTitle(not_title)
                            .setContentText(not_content)
                            .setGroupSummary(true)
                            .setGroup("APPLICATION_STATUS");
                    if (unread == 1) {
                        Intent profileIntent = new Intent(this, OthersProfileActivity.class);
                        profileIntent.putExtra("isFromNotification", true);
                        // The uuid stored from action_parameters identifies the profile that
                        // OthersProfileActivity opens.
                        profileIntent.putExtra("uuid", notificationMap.get("notification_action_id"));
                        profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        PendingIntent pendingIntent = PendingIntent.getActivities(this, 0, new Intent[]{backIntent, profileIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
                        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(not_content))
                                .setContentIntent(pendingIntent);
                    } else {
                        NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();
                        inBoxStyle.setBigContentTitle("Mivinor");
                        notificationBuilder.setContentTitle("Mivinor");
                        inBoxStyle.setSummaryText(unread + " new application status updates");
                        notificationBuilder.setContentText(unread + " new application status updates");

                        ArrayList<HashMap<String, String>> applications = databaseHandler.getUnreadApplications();

                        Util.debugLog(TAG, "SIZE: " + applications.size());
                        for (int i = 0; i < applications.size(); i++) {
                            // Rows whose title contains "Tap here to view" are shown by title
                            // alone. Other rows show a bold action name, a colon and the content.
                            inBoxStyle.addLine(applications.get(i).get("notification_title").contains("Tap here to view") ?
                                    applications.get(i).get("notification_title") :
                                    Html.fromHtml("<b>" + applications.get(i).get("notification_action_name") + ":</b> " + applications.get(i).get("notification_content")));
                        }
                        Intent notiIntent = new Intent(this, Main2Activity.class);
                        notiIntent.putExtra("fragmentCode", 8);
                        notiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        PendingIntent pendingIntent = PendingIntent.getActivities(this, 0, new Intent[]{notiIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
                        notificationBuilder.setStyle(inBoxStyle).setContentIntent(pendingIntent);
                    }
                    Notification notification = notificationBuilder.build();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // Id 2 is shared by every application-status category, so admit, reject and
                    // similar updates replace each other in the tray.
                    manager.notify(2, notification);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return;

            case CATEGORY_NOTIFICATION_EVENTS:
            case CATEGORY_NOTIFICATION_MISC:
                try {
                    // The image download must not run on the main thread, so this category is
                    // handed to an AsyncTask along with the builder and manager. The notification
                    // is posted later from its onPostExecute. The URL goes through the
                    // constructor, so execute receives an empty array.
                    new SendNotificationNew(this, categoryType, notificationMap, manager, notificationBuilder, backIntent, "" + notificationMap.get("image_link")).execute(new String[0]);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return;
            case CATEGORY_POSTS:
                try {
                    String title = notificationMap.get("notification_title");
                    String content = notificationMap.get("notification_content");
                    notificationBuilder.setContentTitle(title)
                            .setContentText(content)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                            .setGroupSummary(true)
                            .setGroup("DISCUSSION");

                    // Counted after the insert. A value of 1 opens the post directly, and a larger
                    // count shows an inbox of the unread posts.
                    int unreadPosts = databaseHandler.getUnreadPostsCount();
                    if (unreadPosts == 1) {
                        Intent viewPosts = new Intent(this, ViewPosts.class);
                        // post_id is the numeric action id stored from "user_id". A non-numeric
                        // value throws, the catch below swallows it, and no notification is shown.
                        viewPosts.putExtra("post_id", Integer.parseInt(notificationMap.get("notification_action_id")));
                        notificationBuilder.setContentIntent(PendingIntent.getActivities(this, 0, new Intent[]{backIntent, viewPosts}, PendingIntent.FLAG_UPDATE_CURRENT));
                        Notification notification = notificationBuilder.build();
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        manager.notify(8, notification);
                    } else {
                        NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();
                        inBoxStyle.setBigContentTitle("Mivinor");
                        notificationBuilder.setContentTitle("Mivinor");
                        inBoxStyle.setSummaryText(unreadPosts + " new comments in discussions");
                        notificationBuilder.setContentText(unreadPosts + " new comments in discussions");
                        ArrayList<HashMap<String, String>> postContents = databaseHandler.getUnreadPosts();

                        for (int i = 0; i < postContents.size(); i++) {
                            inBoxStyle.addLine(Html.fromHtml("<b>" + postContents.get(i).get("notification_title") + ":</b> " + postContents.get(i).get("notification_content")));
                        }
                        // This summary intent gets no task flags, unlike the single-post intent,
                        // and opens Main2Activity at fragmentCode 8.
                        Intent backTo = new Intent(this, Main2Activity.class);
                        backTo.putExtra("fragmentCode", 8);
                        notificationBuilder.setContentIntent(PendingIntent.getActivities(this, 0, new Intent[]{backTo}, PendingIntent.FLAG_UPDATE_CURRENT));
                        notificationBuilder.setStyle(inBoxStyle);
                        Notification notification = notificationBuilder.build();
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        manager.notify(8, notification);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return;
            case CATEGORY_ARTICLES:
                try {
                    Intent articles = new Intent(this, ViewArticle.class);
                    articles.putExtra("article_id", Integer.parseInt(notificationMap.get("notification_action_id")));
                    String title = notificationMap.get("notification_title");
                    String content = notificationMap.get("notification_content");

                    PendingIntent viewPendingIntent;
                    // TaskStackBuilder adds the manifest parent chain of Main2Activity with
                    // ViewArticle on top, so back from the article walks up that chain rather than
                    // leaving the app.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    stackBuilder.addParentStack(Main2Activity.class);
                    stackBuilder.addNextIntent(articles);
                    viewPendingIntent =
                            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    notificationBuilder.setContentTitle(title)
                            .setContentText(content)
                            .setGroupSummary(true)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                            .setContentIntent(viewPendingIntent);
                    Notification notification = notificationBuilder.build();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // Articles use id 9 and set no group, so each new article replaces the
                    // previous one and stays outside the other groups.
                    manager.notify(9, notification);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return;

            case CATEGORY_GROUP_MESSAGE:
            case CATEGORY_PRIVATE_MESSAGE:

                try {
                    // API 24 and above get a separate MessagingStyle notification per
                    // conversation, with reply actions, under a group summary. Older versions get
                    // a single inbox summary. An exception in either path is swallowed, and
                    // nothing is posted.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                        notificationForAboveNougat(list, messagesEntity, manager);

                    } else {

                        notificationForBelowNougat(list, notificationBuilder, manager);
                    }

                }catch (Exception e){

                    e.printStackTrace();
                }

                break;
            default:
                return;
        }
    }

    /**
     * Builds one inbox-style summary for all unread chat messages on versions below API 24. A
     * single conversation opens GroupChatActivity on top of the main screen; more than one opens
     * the chat tab of Main2Activity.
     */
    private void notificationForBelowNougat(List<MessagesEntity> list, NotificationCompat.Builder notificationBuilder, NotificationManagerCompat manager) {

        Intent openMain = new Intent(this, Main2Activity.class);
        openMain.putExtra("fragmentCode", 3);
        openMain.putExtra("tabCode", 0);
        openMain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        openMain.putExtra("hasUnreadMessages", true);
        openMain.putExtra("isFromNotification", true);
        openMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);


        PendingIntent pendingIntent = PendingIntent.getActivities(this, 0, new Intent[]{openMain}, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();

        inBoxStyle.setSummaryText(list.size() + " new messages from Mivinor");
        Intent openMainActivity = new Intent(this, Main2Activity.class);
        String chatId = "";
        String headName = "";
        String uuid = "";
        int count = 0;
        // count the distinct conversations and remember the last one's title
        for (MessagesEntity msgEntity : list) {

            // The count goes up whenever a message's conversation differs from the message before
            // it. A, A, B gives 2, and A, B, A gives 3. Only the first message of each run sets
            // headName and uuid.
            if (!msgEntity.getConversation_id().equals(chatId)) {
                count ++;
                chatId = msgEntity.getConversation_id();
                if (msgEntity.getConversation_type() ==1)
                    headName = msgEntity.getConversation_name();
                else {
                    headName = msgEntity.getSender_name();
                    uuid = msgEntity.getSender_id();
                }
            }
        }

        // When every message belongs to one conversation, the lines drop the group name and the
        // notification opens that chat directly.
        if (count == 1) {
            int i = 0;
            Spanned message;
            for (MessagesEntity msgEntity : list) {
                i++;
                // Caps the inbox at 10 lines (i runs from 1 to 10). Extra messages are still
                // counted in the summary text, which uses list.size().
                if (i < 11) {
                    int unicode = 0x1F4F7;
                    // Character.toChars returns the surrogate pair that a code point above 0xFFFF
                    // needs. A plain char cast could not hold it.
                    String cameraIcon = new String(Character.toChars(unicode));
                    if (msgEntity.getConversation_type() ==1){
                        // An empty message text is taken to mean an attachment, so the line shows
                        // the icon and the word Image instead of blank text.
                        if (msgEntity.getMessage().isEmpty())
                            message = Html.fromHtml("<b>" + msgEntity.getSender_name() + "</b> : " + cameraIcon + " Image");
                        else
                            message = Html.fromHtml("<b>" + msgEntity.getSender_name() + "</b> : " + msgEntity.getMessage());
                    }
                    else{
                        if (msgEntity.getMessage().isEmpty())
                            message = Html.fromHtml(cameraIcon + " Image");
                        else
                            message = Html.fromHtml(msgEntity.getMessage());
                    }
                    inBoxStyle.addLine(message);
                }

            }

            inBoxStyle.setBigContentTitle(headName);
            Intent instantMessaging = new Intent(this, GroupChatActivity.class);
            instantMessaging.putExtra("conversation_id", chatId);
            instantMessaging.putExtra("conversation_name", headName);
            instantMessaging.putExtra("isFromNotification", true);
            instantMessaging.putExtra("hasUnreadMessages", true);

            // uuid is only set from a non-group message. With one conversation, an empty uuid
            // means it is a group, and the flag tells GroupChatActivity which kind to open.
            if (TextUtils.isEmpty(uuid)){
                instantMessaging.putExtra("group", true);
            }
            else{
                instantMessaging.putExtra("yocketerUUID", uuid);
                instantMessaging.putExtra("group", false);
            }

            instantMessaging.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            openMainActivity.putExtra("fragmentCode", 3);
            openMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Replaces the main-screen intent built at the top. Main2Activity goes first in the
            // array so that back from the chat lands there.
            pendingIntent = PendingIntent.getActivities(this, 0, new Intent[]{openMainActivity, instantMessaging}, PendingIntent.FLAG_UPDATE_CURRENT);

        } else {
            Spanned message;
            int i = 0;
            for (MessagesEntity msgEntity: list){
                i++;
                if (i <11) {
                    int unicode = 0x1F4F7;
                    String cameraIcon = new String(Character.toChars(unicode));
                    if (msgEntity.getConversation_type()==1) {
                        if(msgEntity.getMessage().isEmpty())
                            message = Html.fromHtml("<b>" + msgEntity.getSender_name() + "</b>" + " @ " + msgEntity.getConversation_name() + "..: " + cameraIcon + " Image");
                        else
                            message = Html.fromHtml("<b>" + msgEntity.getSender_name() + "</b>" + " @ " + msgEntity.getConversation_name() + "..: " + msgEntity.getMessage());
                    }
                    else{
                        if (msgEntity.getMessage().isEmpty())
                            message = Html.fromHtml("<b>" + msgEntity.getSender_name() + "</b>" + " " + cameraIcon + " Image");
                        else
                            message = Html.fromHtml("<b>" + msgEntity.getSender_name() + ": "+"</b>" + " " + msgEntity.getMessage());
                    }
                    inBoxStyle.addLine(message);
                }

            }

            inBoxStyle.setBigContentTitle("Mivinor");
        }


        // Overrides the general channel that sendNotification started with, and posts under
        // bundleNotificationId. The single-conversation case and the multi-conversation case
        // therefore replace each other.
        notificationBuilder.setContentTitle("Mivinor")
                .setGroupSummary(true)
                .setGroup("CHAT")
                .setContentText(list.size() + " new messages from Mivinor")
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setChannelId(chatChannelId)
                .setStyle(inBoxStyle);
        Notification notification = notificationBuilder.build();
        manager.notify(bundleNotificationId, notification);
    }

    /**
     * Posts a per-conversation MessagingStyle notification for the triggering entity's
     * conversation only, plus a group summary. The summary counts every unread message and
     * conversation in the list. Other conversations' rows are grouped here but used only in that
     * count.
     */
    private void notificationForAboveNougat(List<MessagesEntity> list, MessagesEntity event, NotificationManagerCompat manager) {

        RemoteInput remoteInput = new RemoteInput.Builder("key_text_reply").setLabel("Enter your reply here").build();
        int count;
        ArrayList<String> conversationIds = new ArrayList<>();
        HashMap<String, ArrayList<MessagesEntity>> hashmap = new HashMap<>();
        // The ids are collected in first-seen order, and only while logged in. When logged out,
        // the subtext reads 0 chats and no conversations are grouped.
        if (session.isLoggedIn()) {
            for (MessagesEntity eachEntity : list) {
                if (!conversationIds.contains(eachEntity.conversation_id))
                    conversationIds.add(eachEntity.conversation_id);
            }
        }


        Intent intent = new Intent(this, Main2Activity.class);
        intent.putExtra("fragmentCode", 3);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 200 keeps this summary intent apart from the per-conversation intents,
        // whose request codes are conversation hash codes.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 200, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Uses a low-importance channel of its own, registered further down on API 26 and later,
        // so the summary itself does not make sound.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "bundle_channel_id").setGroup("MIVINOR_CHAT")
                .setGroupSummary(true)
                .setSmallIcon(R.drawable.notification_white_logo)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setContentIntent(resultPendingIntent)
                .setCategory("msg")
                .setSubText(list.size() + " unread messages from " +
                        conversationIds.size() + " chats");

        // group the unread messages by conversation
        for (count = 0; count < conversationIds.size(); count++) {
            ArrayList<MessagesEntity> entities = new ArrayList<>();
            for (MessagesEntity entity : list) {
                if (entity.conversation_id.equals(conversationIds.get(count)))
                    entities.add(entity);
            }
            hashmap.put(conversationIds.get(count), entities);


        }

        // "You" is the display name for the device user in MessagingStyle; every added message
        // below carries its own sender label.
        NotificationCompat.MessagingStyle inbox = new NotificationCompat.MessagingStyle("You");

        ArrayList<MessagesEntity> messageEntities = hashmap.get(event.getConversation_id());
        Intent instantMessagingReply = new Intent(this, GroupChatActivity.class);
        instantMessagingReply.putExtra("fragmentCode", 3);
        instantMessagingReply.putExtra("hasUnreadMessages", true);
        instantMessagingReply.putExtra("isFromNotification", true);
        instantMessagingReply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        String title = "";
        String uuid = "";
        String convid = "";




        if (messageEntities != null) {

            ArrayList<MessagesEntity> mylist = new ArrayList<>();

            // Takes the first six rows in list order and then reverses them. With 8 rows, items 0
            // to 5 are kept and shown as 5, 4, 3, 2, 1, 0, so the list order decides which
            // messages appear and which is drawn first.
            if (messageEntities.size() > 6)
                mylist.addAll(messageEntities.subList(0, 6));
            else
                mylist.addAll(messageEntities);
            convid = "";
            Collections.reverse(mylist);
            String NotificationTitle = "";

            // For example, 3 unread rows in a group give the title "Name (3 new messages)", using
            // the triggering entity's conversation name. The count includes rows dropped by the
            // six-row cap.
            if (messageEntities.size() > 1) {

                NotificationTitle = event.conversation_name + " (" + messageEntities.size() + " new messages)";
            } else {

                NotificationTitle = event.conversation_name;
            }


            for (MessagesEntity eachEntity : mylist) {


                String msg = eachEntity.getMessage();

                // Attachments get a type icon. With no caption the text becomes the icon plus the
                // type with its first letter capitalised, so "video" reads as the icon followed by
                // "Video"; a caption gets the icon as a prefix. Unknown types use the same icon as
                // "file".
                if (!TextUtils.isEmpty(eachEntity.getFile_type())){
                    String fileEmoji;
                    switch (eachEntity.getFile_type()){
                        case "image":
                            fileEmoji = new String(Character.toChars(0x1F4F7));
                            break;
                        case "video":
                            fileEmoji = new String(Character.toChars(0x1F3A5));
                            break;
                        case "file":
                            fileEmoji = new String(Character.toChars(0x1F4E6));
                            break;
                        default:
                            fileEmoji = new String(Character.toChars(0x1F4E6));
                            break;
                    }

                    if (TextUtils.isEmpty(msg)) {
                        msg = fileEmoji + " " + eachEntity.getFile_type().toUpperCase().charAt(0) + eachEntity.getFile_type().substring(1);
                    }
                    else{
                        msg = fileEmoji + " " + msg;
                    }

                }

                // Every row here shares one conversation, so convid ends up as that conversation's
                // id. When there are no rows it stays "".
                convid = eachEntity.getConversation_id();
                if (eachEntity.getConversation_type() == 1) {
                    inbox.setConversationTitle(NotificationTitle);
                    // Group messages are labelled with each sender's name; the timestamp is the
                    // current time, not the time the message was sent.
                    inbox.addMessage(new NotificationCompat.MessagingStyle.Message(msg, new Date().getTime(), Html.fromHtml(eachEntity.sender_name)));
                    title = eachEntity.getConversation_name();
                } else {
                    title = eachEntity.getSender_name();
                    uuid = eachEntity.getSender_id();
                    String newNotificationTitle;

                    if (messageEntities.size() > 1)

                        newNotificationTitle = event.sender_name + " (" + messageEntities.size() + " new messages)";

                    else
                        newNotificationTitle = event.sender_name;

                    // Private messages are labelled with the title string, which includes the
                    // unread count when there is more than one message.
                    inbox.addMessage(new NotificationCompat.MessagingStyle.Message(msg, new Date().getTime(), newNotificationTitle));
                }


            }
        }


        // A stable id per conversation, so a new message in the same chat replaces its
        // notification while other chats keep theirs. The same number is the PendingIntent request
        // code, which keeps FLAG_UPDATE_CURRENT from overwriting the extras of another
        // conversation's intents.
        int notificationId = convid.hashCode();

        instantMessagingReply.putExtra("conversation_id", convid);
        instantMessagingReply.putExtra("conversation_name", title);
        instantMessagingReply.putExtra("hasUnreadMessages", true);
        instantMessagingReply.putExtra("isFromNotification", true);
        // An empty uuid marks a group, because uuid is only set from a non-group message; the same
        // test becomes the isGroup extra of the reply intent.
        if (TextUtils.isEmpty(uuid)) {
            instantMessagingReply.putExtra("group", true);
        } else {
            instantMessagingReply.putExtra("yocketerUUID", uuid);
            instantMessagingReply.putExtra("group", false);
        }

        instantMessagingReply.putExtra("fragmentCode", 3);

        PendingIntent chatPendingIntent = PendingIntent.getActivities(this, notificationId, new Intent[]{instantMessagingReply}, PendingIntent.FLAG_UPDATE_CURRENT);


        Intent replyIntent = new Intent(this, MessageReplyReceivers.class);
        replyIntent.putExtra("conversationId", convid);
        replyIntent.putExtra("conversation_name", title);
        replyIntent.putExtra("isGroup", TextUtils.isEmpty(uuid));
        replyIntent.putExtra("notificationId", notificationId);
        // The notification id travels with the reply broadcast so that MessageReplyReceivers has
        // the id of the notification the action came from.
        PendingIntent pendingIntentReply = PendingIntent.getBroadcast(this, notificationId, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Text typed inline is delivered in the RemoteInput results under key_text_reply.
        // setAllowGeneratedReplies lets the system offer suggested replies.
        NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(android.R.drawable.sym_action_chat, "REPLY", pendingIntentReply)
                .setAllowGeneratedReplies(true)
                .addRemoteInput(remoteInput)
                .build();

        // Fires the same broadcast as REPLY, but without remote input, so the two actions differ
        // only in whether reply text is attached.
        NotificationCompat.Action markAsRead = new NotificationCompat.Action.Builder(android.R.drawable.sym_action_chat, "MARK AS READ", pendingIntentReply).build();

        // The collapsed text shows only the triggering message, as the sender name, a colon, then
        // the text.
        String replySubText = event.sender_name + ":" + event.message;

        String notificationTitle = "";


        if (messageEntities.size() > 1) {
            notificationTitle = event.conversation_name + " (" + messageEntities.size() + " new messages)";
        } else {
            notificationTitle = event.conversation_name;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The summary channel is registered with low importance, and the chat channel is
            // registered with default importance. The chat channel id is the same one
            // onMessageReceived builds with high importance.
            manager.createNotificationChannel(new NotificationChannel("bundle_channel_id", "Notifications", NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(new NotificationChannel(chatChannelId, chatChannelname, NotificationManager.IMPORTANCE_DEFAULT));
        }

        // setGroupSummary(false) with group MIVINOR_CHAT makes this a child of the summary posted
        // next. setOnlyAlertOnce keeps updates to the same conversation id from alerting again.
        manager.notify(notificationId, new NotificationCompat.Builder(this, chatChannelId)
                .setSmallIcon(R.drawable.notification_white_logo)
                .setAutoCancel(true)
                .setLights(ContextCompat.getColor(this, R.color.colorPrimary), 1000, 1000)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setDefaults(Notification.DEFAULT_ALL)
                .setOnlyAlertOnce(true)
                .setContentTitle(notificationTitle)
                .setContentText(replySubText)
                .setWhen(Calendar.getInstance().getTimeInMillis())
                .setContentIntent(chatPendingIntent)
                .setAutoCancel(true)
                .setTicker("You have 1 new message")
                .setGroup("MIVINOR_CHAT")
                .setGroupSummary(false)
                .addAction(replyAction)
                .addAction(markAsRead)
                .setStyle(inbox)
                .build());

        // Posted after the child under the fixed bundle id, so there is one summary however many
        // conversation notifications exist.
        manager.notify(bundleNotificationId, builder.build());
        CommonFunctionsKt.checkIsNotificationChannelEmpty(this);


    }

    /**
     * Mode 0 sends "message-single" with the message fields, status 1 and isSelf 0. Mode 1 sends
     * "notification-messages" with only the mode. Any other id sends nothing.
     */
    private void sendBroadcastMessage(int id, HashMap<String, String> notificationMap) {

        Intent intent;
        switch (id) {
            case 0:
                intent = new Intent("message-single");
                intent.putExtra("message", notificationMap.get("message"));
                intent.putExtra("sender_id", notificationMap.get("sender_id"));
                intent.putExtra("sender_name", notificationMap.get("sender_name"));
                intent.putExtra("status", 1);
                intent.putExtra("sent_at", notificationMap.get("msg_timestamp"));
                intent.putExtra("isSelf", 0);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
            case 1:
                intent = new Intent("notification-messages");
                intent.putExtra("mode", id);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
        }
    }


    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Downloads the image at imageUrl on a background thread, then builds and posts the event or
     * miscellaneous notification on the main thread in onPostExecute. A failed download yields a
     * null bitmap, which switches the layout to text.
     */
    private class SendNotificationNew extends AsyncTask<String, Void, Bitmap> {

        Context ctx;
        NotificationCompat.Builder builder;
        HashMap<String, String> map;
        Intent backIntent;
        String imageUrl, message;
        NotificationManagerCompat nm;

        int notificationType;


        public SendNotificationNew(Context context, int categoryType, HashMap<String, String> map, NotificationManagerCompat nm, NotificationCompat.Builder builder, Intent backIntent, String imageUrl) {
            // The "" is overwritten two lines down by the constructor argument, which callers pass
            // as "" plus the map value.
            this.imageUrl = "";
            this.ctx = context;
            this.map = map;
            this.nm = nm;
            this.builder = builder;
            this.backIntent = backIntent;
            this.imageUrl = imageUrl;
            this.notificationType = categoryType;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            Bitmap myBitmap = null;
            HttpURLConnection connection = null;
            try {

                URL url = new URL(imageUrl);
                // If image_link was absent, imageUrl is the string "null" ("" + null). new URL then
                // throws MalformedURLException and the bitmap stays null, so onPostExecute falls
                // back to text.
                connection = (HttpURLConnection) url
                        .openConnection();
                // decodeStream returns null for data it cannot decode, so a reachable URL that is
                // not an image also ends in the text layout.
                connection.setDoInput(true);
                connection.connect();
                try (InputStream input = connection.getInputStream()) {

                    myBitmap = BitmapFactory.decodeStream(input);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();


            } finally {
                // Runs on success and on both caught exceptions. Exceptions other than those two
                // are not caught here.
                if (connection != null)
                    connection.disconnect();
            }
            Log.v("myBitmap", "" + myBitmap);
            return myBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Events post under id 6. With a bitmap, the picture style is used and the
            // description, when present, becomes the collapsed text. Without one, the description,
            // when present, is used as big text. With neither, only the title is shown.
            if (notificationType == CATEGORY_NOTIFICATION_EVENTS) {
                Intent eventIntent = new Intent(ctx, EventsActivity.class);
                eventIntent.putExtra("fromNotification", true);
                eventIntent.putExtra("id", map.get("notification_action_id"));

                eventIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                String title = map.get("notification_title");
                String content = map.get("notification_content");
                // Request code 0 is shared with the other category intents in this class, so
                // FLAG_UPDATE_CURRENT swaps in these extras on any of them still pending.
                PendingIntent viewPendingIntent = PendingIntent.getActivities(ctx, 0, new Intent[]{backIntent, eventIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
                Log.v("image_Link", map.get("image_link") + bitmap);
                builder.setContentTitle(title)
                        .setContentIntent(viewPendingIntent);
                if (bitmap != null) {
                    if (map.get("notification_description") != null) {
                        builder.setContentText("" + map.get("notification_description"));
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
                    } else {
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
                    }
                } else {
                    if (map.get("notification_description") != null) {
                        builder.setContentText("" + map.get("notification_description"));
                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(map.get("notification_description")));
                    }
                }
                Notification notification = builder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                nm.notify(6, notification);
            } else if (notificationType == CATEGORY_NOTIFICATION_MISC) {
                // Miscellaneous items post under id 7 and follow the same bitmap and description
                // rules as events. The title is rendered as HTML, and content and title are passed
                // to MiscellaneousEvents.
                String title = map.get("notification_title");
                String content = map.get("notification_content");

                Intent detailsIntent = new Intent(ctx, MiscellaneousEvents.class);
                detailsIntent.putExtra("message", content);
                detailsIntent.putExtra("title", title);
                detailsIntent.putExtra("from_notification", true);
                detailsIntent.putExtra("event_id", map.get("notification_action_id"));
                detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                PendingIntent viewPendingIntent = PendingIntent.getActivities(ctx, 0, new Intent[]{backIntent, detailsIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentTitle(Html.fromHtml(title))
                        .setGroupSummary(false)
                        .setContentIntent(viewPendingIntent)
                        .setWhen(getNotificationTime(map.get("notification_timestamp")));
                if (bitmap != null) {
                    if (map.get("notification_description") != null) {
                        builder.setContentText("" + map.get("notification_description"));
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));

                    } else {
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
                    }
                } else {
                    if (map.get("notification_description") != null) {
                        builder.setContentText("" + map.get("notification_description"));
                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(map.get("notification_description")));

                    }
                }
                Notification notification = builder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                nm.notify(7, notification);
            }
        }
    }

    /**
     * The second step of the chat chain. It reads unread chat rows off the main thread and, in
     * onPostExecute, hands them to sendNotification together with the entity that started the
     * chain.
     */
    class GetUnreadMsg extends AsyncTask<MessagesEntity, Void, Void> {

        MessagesEntity messagesEntity;
        List<MessagesEntity> entityList;

        @Override
        protected Void doInBackground(final MessagesEntity... entity) {

            messagesEntity = entity[0];
            // Runs on the background thread, so this query does not block the main thread; the
            // list is read only after doInBackground returns.
            entityList = chatDatabase.messagesDao().getAllUnmuteNotifications();



            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if (session.isLoggedIn()) {

                // An empty result posts nothing, and any existing chat notifications stay as they
                // were.
                if (entityList.size() > 0) {

                    // The category comes from the message that started the chain, so a message
                    // arriving in between does not change which branch of sendNotification runs.
                    sendNotification(null, messagesEntity.getConversation_type() == 1 ? CATEGORY_GROUP_MESSAGE : CATEGORY_PRIVATE_MESSAGE, entityList, messagesEntity);
                }

            }

            super.onPostExecute(aVoid);
        }
    }

    /**
     * The first step of the chat chain. It stores one entity in the chat database on a background
     * thread.
     */
    class InsertMsgToNotification extends AsyncTask<MessagesEntity, Void, Void> {

        MessagesEntity messagesEntity;

        @Override
        protected Void doInBackground(final MessagesEntity... entity) {

            // Kept in a field because onPostExecute does not get the parameters that
            // doInBackground received.
            messagesEntity = entity[0];
            chatDatabase.messagesDao().insertMsg(entity[0]);



            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {


            // Started only after the insert finishes, so the unread query in GetUnreadMsg sees the
            // new row.
            new GetUnreadMsg().execute(messagesEntity);


            super.onPostExecute(aVoid);
        }
    }



}
