/*
 * Lists a conversation's messages flagged as spam, most-flagged first, kept live by a listening
 * SpamMessagesAdapter built on a Firestore query. The conversation comes from the "conversationId"
 * extra. onCreate runs init first because loadSpamMessages needs the database, the list view and
 * that ID. Swipe handling is attached last because its callback uses the adapter created by
 * loadSpamMessages. An empty-state view is toggled as rows are added or removed. Listening is
 * restarted in onResume and stopped in onStop.
 */
package in.mivinor.messages.view.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import in.mivinor.R;
import in.mivinor.messages.adapter.SpamMessagesAdapter;
import in.mivinor.messages.model.Message;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

public class GroupSpamMessagesActivity extends AppCompatActivity {
    
    
    private static final String TAG = GroupSpamMessagesActivity.class.getSimpleName();
    private RecyclerView spamMesagesRv;
    private SpamMessagesAdapter adapter;
    private LinearLayout noSpamView;
    private FirebaseFirestore db;
    private SessionManagement session;
    private Toolbar toolbar;
    /**
     * Set only when the intent has extras; loadSpamMessages uses it as a document path without
     * checking it.
     */
    private String conversationId;
    private LinearLayoutManager linearLayoutManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_spam_messages);
        
        init();
        showSnackbar();
        loadSpamMessages();
        attachSwipetoDelete();
    
    }
    
    private void showSnackbar() {
        Snackbar.make(findViewById(R.id.spam_messages_root), "Tap message to take action.", Snackbar.LENGTH_LONG)
                .show();
    }
    
    private void attachSwipetoDelete() {
        //swiping either way asks to delete the message
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0
                , ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }
    
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The dialog cannot be dismissed without a button, so every swipe ends in either a
                // delete or a restore.
                new androidx.appcompat.app.AlertDialog.Builder(GroupSpamMessagesActivity.this)
                        .setTitle("Confirm")
                        .setMessage("Delete this message?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Removes the row at the swiped holder's current adapter position
                                // through the adapter.
                                adapter.removeAt(viewHolder.getAdapterPosition());
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The swiped row has already slid off screen, so a full refresh
                                // draws it back in place after Cancel.
                                adapter.notifyDataSetChanged();
                            }
                        }).setCancelable(false).create().show();
            }
        };
        
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(spamMesagesRv);
    }
    
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    
    private void loadSpamMessages() {
        CollectionReference messagesList = db.collection("Conversation")
                .document(conversationId)
                .collection("Messages");
        
        // Only messages with spam equal to true are listed, with the highest spam_count at the
        // top.
        Query query = messagesList
                .whereEqualTo("spam", true)
                .orderBy("spam_count", Query.Direction.DESCENDING);
        
        FirestoreRecyclerOptions<Message> options = new FirestoreRecyclerOptions.Builder<Message>()
                .setQuery(query, Message.class)
                .build();
        adapter = new SpamMessagesAdapter(options, GroupSpamMessagesActivity.this, conversationId);
        // Listening starts here and again in onResume; onStop pairs with the onResume restart.
        adapter.startListening();
        spamMesagesRv.setAdapter(adapter);
    
        // The empty-state view is updated only on inserts and removals, so with no spam messages
        // at all it keeps the visibility set in the layout.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                Util.debugLog(TAG, "Item Inserted" + adapter.getItemCount());
                if (adapter.getItemCount() > 0){
                    noSpamView.setVisibility(View.GONE);
                }else{
                    noSpamView.setVisibility(View.VISIBLE);
                }
            }
    
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                Util.debugLog(TAG, "Item Removed" + adapter.getItemCount());
                if (adapter.getItemCount() > 0){
                    noSpamView.setVisibility(View.GONE);
                }else{
                    noSpamView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Guards the case where the adapter was never created.
        if (adapter != null) {
            adapter.startListening();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Stops live updates while the screen is not visible.
        adapter.stopListening();
    }
    
    @Override
    protected void onPostResume() {
        super.onPostResume();
        
    }
    
    private void init() {
        toolbar = findViewById(R.id.spam_messages_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Spam Messages");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        if (getIntent().getExtras() != null) {
            conversationId = getIntent().getStringExtra("conversationId");
        }
        
        spamMesagesRv = findViewById(R.id.spam_messages_rv);
        linearLayoutManager = new LinearLayoutManager(this);
        spamMesagesRv.setLayoutManager(linearLayoutManager);
    
        noSpamView = findViewById(R.id.no_spams_view);
        db = FirebaseFirestore.getInstance();
        session = new SessionManagement(this);
    }
}
