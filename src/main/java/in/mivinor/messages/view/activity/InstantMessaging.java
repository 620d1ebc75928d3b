/*
 * Shows one chat thread from the local database and sends new messages to the server. onCreate
 * sets up the list and the send button, then loads the stored thread. It can scroll to a message
 * found by search, and it then posts any unsent messages again. sendTypedMessage stores a message
 * before a SendMessage task posts it, and a successful post reloads the list. messagesList is the
 * only list the adapter draws, so every refresh goes through loadMessages. While the activity is
 * resumed, a local broadcast for this sender triggers the same reload.
 */
package in.mivinor.messages.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import in.mivinor.R;
import in.mivinor.db.DatabaseHandler;
import in.mivinor.messages.adapter.instantadapter.IMAdapter;
import in.mivinor.model.db_models.Messages;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The older one-to-one chat with one user (sender_id). Messages come from the local database that
 * the conversations sync and the message notifications fill. A sent message is stored at once as
 * unsent (status 2) and marked sent (status 0) when the server has saved it; unsent ones are sent
 * again when the chat is opened.
 */
public class InstantMessaging extends AppCompatActivity {

    /**
     * Local timestamps use this pattern. The formatted string is also the key that later finds the
     * unsent copy again, so it must match exactly between storing and updating.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private int senderId;
    private String senderName;
    private DatabaseHandler db;
    private SessionManagement session;
    /**
     * Handed to the adapter by reference and final, so it is only changed in place. The adapter
     * redraws only after notifyDataSetChanged.
     */
    private final List<Messages> messagesList = new ArrayList<>();
    private IMAdapter adapter;
    private RecyclerView recyclerView;
    private EditText messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_messaging);
        Toolbar toolbar = findViewById(R.id.im_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 0 when the extra is missing.
        senderId = getIntent().getIntExtra("sender_id", 0);
        senderName = getIntent().getStringExtra("sender_name");
        getSupportActionBar().setTitle(senderName);

        db = new DatabaseHandler(this);
        session = new SessionManagement(this);

        recyclerView = findViewById(R.id.im_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Pins the content to the bottom, so the newest messages, which come last, are the ones
        // shown first.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new IMAdapter(this, messagesList);
        recyclerView.setAdapter(adapter);
        messageText = findViewById(R.id.im_message_text);
        findViewById(R.id.im_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTypedMessage();
            }
        });

        // Must run before the search scroll below, which looks up positions in the loaded list.
        loadMessages();
        // A chat opened from a search result starts at the message that was found.
        String sentAt = getIntent().getStringExtra("sent_at");
        if (getIntent().getBooleanExtra("isFromSearch", false) && sentAt != null) {
            for (int i = 0; i < messagesList.size(); i++) {
                // Matches the sent_at string exactly and stops at the first equal one. If nothing
                // matches, the list stays at its end.
                if (sentAt.equals(messagesList.get(i).get_sent_at())) {
                    recyclerView.scrollToPosition(i);
                    break;
                }
            }
        }

        // Each stored unsent message is posted with its original local timestamp, so the success
        // path can find and update that row. This runs on every open, and each task posts on its
        // own.
        for (Messages unsent : db.getAllUnsentMessagesForSenderID(senderId)) {
            new SendMessage(unsent.get_message(), unsent.get_sent_at()).execute();
        }
    }

    private void loadMessages() {
        // Clearing and then adding keeps the same list object that the adapter holds.
        messagesList.clear();
        messagesList.addAll(db.getAllMessagesForSenderID(senderId));
        adapter.notifyDataSetChanged();
    }

    private void scrollToEnd() {
        // An empty list has no last position, and size() - 1 would be -1.
        if (!messagesList.isEmpty()) {
            recyclerView.scrollToPosition(messagesList.size() - 1);
        }
    }

    private void sendTypedMessage() {
        // Trimming first means a message of only spaces is dropped and never stored.
        String text = messageText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // This one string becomes both the stored sent_at and the key SendMessage uses to update
        // the row.
        String sentAt = new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
        Messages message = new Messages();
        message.set_sender_id(senderId);
        message.set_sender_name(senderName);
        message.set_message(text);
        message.set_sent_at(sentAt);
        message.set_status(2);
        message.setIsSelf(1);
        // The messages of a chat are listed through its conversation row, so a first message
        // creates it.
        if (db.getCountOfSenderID(senderId) == 0) {
            db.addConversation(message);
        }
        // Stored before posting, so the message appears at once and survives a failed post. A
        // failed post leaves it at status 2 for the retry on the next open.
        db.addMessage(message);
        messageText.setText("");
        // Reload before scrolling so that the new last position exists.
        loadMessages();
        scrollToEnd();
        new SendMessage(text, sentAt).execute();
    }

    /**
     * Posts one message. On success the stored copy takes the server's time and the sent status.
     */
    private class SendMessage extends AsyncTask<Void, Void, Boolean> {
        /**
         * localSentAt identifies the stored row, and text is what gets posted.
         */
        private final String text, localSentAt;

        SendMessage(String text, String localSentAt) {
            this.text = text;
            this.localSentAt = localSentAt;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            List<NameValuePair> params = new ArrayList<>();
            // The signed-in user is the sender and the chat partner is the receiver.
            params.add(new BasicNameValuePair("sender_id", session.getUserId()));
            params.add(new BasicNameValuePair("receiver_id", String.valueOf(senderId)));
            params.add(new BasicNameValuePair("message", text));
            // Runs on the background thread. A null response, or one without a "message" object,
            // counts as failure and changes nothing locally.
            JSONObject json = new JsonParser(InstantMessaging.this).getJSONFromUrl(Urls.BASE_URL + "messages/add.json", params);
            JSONObject saved = json == null ? null : json.optJSONObject("message");
            if (saved == null) {
                return false;
            }
            // Swaps the local timestamp for the server's sent_at and sets status 0. If the server
            // omits sent_at, the local one is kept. The screen shows the change only after
            // onPostExecute reloads.
            db.updateUnsentMessagesByTimeStamp(senderId, localSentAt, saved.optString("sent_at", localSentAt), 0);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            // Skips the reload once the activity is finishing. On failure nothing is reloaded and
            // the message stays unsent.
            if (sent && !isFinishing()) {
                loadMessages();
            }
        }
    }

    /**
     * A message from this user that arrived by notification is already stored; the list is read
     * again.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compared as strings because the extra is read as a String. Broadcasts for other
            // chats are ignored.
            if (String.valueOf(senderId).equals(intent.getStringExtra("sender_id"))) {
                loadMessages();
                scrollToEnd();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so broadcasts sent while the chat is in
        // the background are missed. The reload here picks up whatever was stored in the meantime.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("message-single"));
        loadMessages();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this chat.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
