/*
 * Handles the broadcast from a chat notification's action. With inline reply text it writes the
 * reply to Firestore, and without it it only updates the notification. Both paths first start a
 * background AsyncTask that deletes the conversation's locally stored messages. onReceive fills
 * the instance fields from Firestore, the chat database, analytics, the stored uuid and name, and
 * the intent extras. sendMessage and the uuid callback later read those fields, so onReceive must
 * run before them. When no uuid is stored, sendMessage fetches it over the API, saves it and then
 * calls itself again.
 */
package in.mivinor.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.RemoteInput;

import com.google.firebase.Timestamp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import in.mivinor.main.api.MainApiInterface;
import in.mivinor.main.model.UserUuidResponse;
import in.mivinor.messages.db.ChatDatabase;
import in.mivinor.network.ApiClient;
import in.mivinor.utils.CommonFunctionsKt;
import in.mivinor.utils.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageReplyReceivers extends BroadcastReceiver {

    /**
     * Holds the reply text from the RemoteInput; it stays null when the broadcast carried no
     * inline reply.
     */
    CharSequence message;
    String conversationId,conversationName;

    private ChatDatabase chatDatabase;
    private FirebaseFirestore db;
    private FirebaseAnalytics firebaseAnalytics;
    String userUUID, userName;
    boolean isGroup;
    /**
     * Taken from the intent extra, 0 when the extra is absent, and handed to updateNotification.
     */
    int notificationId;

    @Override
    public void onReceive(Context context, Intent intent) {
        db = FirebaseFirestore.getInstance();
        chatDatabase = ChatDatabase.getInstance(context);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        SharedPreferences preferences = context.getSharedPreferences("mivinor", Context.MODE_PRIVATE);
        // With no uuid stored this is "", so the empty check in sendMessage fires.
        userUUID = preferences.getString("uuid", "");
        userName = preferences.getString("name", "Hey Guest");

        conversationId = intent.getStringExtra("conversationId");
        conversationName = intent.getStringExtra("conversation_name");
        isGroup = intent.getBooleanExtra("isGroup", false);
        notificationId = intent.getIntExtra("notificationId", 0);

        // getResultsFromIntent returns null unless the intent carries RemoteInput results, which
        // is how a typed reply is told apart from a plain action.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            // This key must match the one the RemoteInput was attached with; a mismatch leaves
            // message null, and sendMessage then writes nothing.
            message = remoteInput.getCharSequence("key_text_reply");
            new DeleteNotificationFromDb().execute();

            // Without a conversation id there is no Firestore path to write to, so the reply is
            // not sent.
            if (!TextUtils.isEmpty(conversationId)) {
                sendMessage(context);
            }
        }else {
            new MessageReplyReceivers.DeleteNotificationFromDb().execute();

            CommonFunctionsKt.updateNotification(context, notificationId);
        }
    }

    private void sendMessage(Context context) {
        // An empty uuid triggers a fetch and returns immediately; the reply is sent once the fetch
        // returns a uuid.
        if (userUUID.equals("")) {
            getUserUUid(context);
            return;
        }

        // An empty or null reply writes nothing and also skips updateNotification, so the
        // notification stays as it was.
        if (!TextUtils.isEmpty(message)) {
            Map<String, Object> map = new HashMap<>();
            map.put("file_url", null);
            map.put("file_type", null);

            // The batch commits the new message document and the conversation summary update
            // together or not at all; commit is not awaited here.
            WriteBatch batch = db.batch();
            DocumentReference messageRef = db.collection("Conversation").
                    document(conversationId).collection("Messages").document();

            DocumentReference conversationRef = db.collection("Conversation").document(conversationId);

            map.put("id", messageRef.getId());
            map.put("message", message);
            map.put("sender_name", userName);
            map.put("timestamp", new Timestamp(new Date()));
            map.put("sender_id", userUUID);
            map.put("is_group", isGroup);
            map.put("conversation_id", conversationId);
            map.put("conversation_name", conversationName);
            map.put("spam", false);
            map.put("type", "parent");
            map.put("spam_count", 0);

            Map<String, Object> conversationUpdateMap = new HashMap<>();
            // With the default name and a reply of hi, this gives <b>Hey Guest</b>: hi, and the
            // tags are stored as plain text.
            conversationUpdateMap.put("last_message", "<b>" + userName + "</b>: " + message);
            // Firestore fills serverTimestamp in at commit, unlike the message's Timestamp above,
            // which comes from the device clock.
            conversationUpdateMap.put("timestamp", FieldValue.serverTimestamp());
            if (!isGroup) {
                // The dotted key updates only this user's entry in the yocketer_names map and
                // leaves the others in place.
                conversationUpdateMap.put("yocketer_names." + userUUID, conversationName);
            }
            batch.set(messageRef, map);
            // update, unlike set, requires the conversation document to exist already, or the
            // whole batch is rejected.
            batch.update(conversationRef, conversationUpdateMap);
            batch.commit();

            // Analytics are logged as soon as commit is called, before Firestore confirms the
            // write.
            if (isGroup) {
                Bundle params = new Bundle();
                params.putString("group_id", conversationId);
                params.putString("group_name", conversationName);
                params.putString("sender_name", userName);
                firebaseAnalytics.logEvent("group_message_send", params);
            } else {
                Bundle params = new Bundle();
                params.putString("chat_id", conversationId);
                params.putString("sender_name", userName);
                firebaseAnalytics.logEvent("chat_message_send", params);
            }
            CommonFunctionsKt.updateNotification(context, notificationId);
        }
    }

    /**
     * A successful response with a uuid stores it and sends the pending reply. Errors are only
     * logged.
     */
    private void getUserUUid(Context context) {
        Map<String, String> header = new HashMap<>();
        // The header map is empty and is passed to makeAPICall as it is.
        Call<UserUuidResponse> userDetailsCall = ApiClient.makeAPICall(context, header).create(MainApiInterface.class).getUserUUID();
        userDetailsCall.enqueue(new Callback<UserUuidResponse>() {
            @Override
            public void onResponse(Call<UserUuidResponse> call, Response<UserUuidResponse> response) {
                Util.debugLog("MesageFromNotification", "ON Success :");

                if (response.isSuccessful()) {
                    // This reassigns the field that sendMessage reads, so the retry below passes
                    // the empty-uuid check.
                    userUUID = response.body().getUuid();
                    // An empty uuid from the server stores nothing and does not call sendMessage
                    // again, so the fetch is not repeated.
                    if (!TextUtils.isEmpty(userUUID)) {
                        context.getSharedPreferences("mivinor", Context.MODE_PRIVATE).edit()
                                .putString("uuid", userUUID).apply();
                        sendMessage(context);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserUuidResponse> call, Throwable t) {
                Util.debugLog("MesageFromNotification", "ON FAILED " + t.getMessage());
            }
        });
    }

    /**
     * As an inner class it reads conversationId from the enclosing receiver when doInBackground
     * runs.
     */
    class DeleteNotificationFromDb extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // The delete is keyed only by conversationId and runs for group and one-to-one chats
            // alike.
            chatDatabase.messagesDao().deleteGroupMessage(conversationId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

}
