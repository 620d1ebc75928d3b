/*
 * Shows messages reported as spam in a list backed by a live Firestore query, with each row
 * showing the sender, text and report count. Tapping a row shows or hides its action buttons.
 * Delete and unspam each ask for confirmation before calling removeAt or unspamAt. Both methods
 * change two documents that share one id in a single atomic batch: the message under the
 * conversation's Messages subcollection and its entry in the top-level SpamMessages collection.
 */
package in.mivinor.messages.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import in.mivinor.R;
import in.mivinor.messages.model.Message;

import java.util.HashMap;
import java.util.Map;

public class SpamMessagesAdapter extends FirestoreRecyclerAdapter<Message, SpamMessagesAdapter.SpamMessagesHolder> {
    private static final String TAG = SpamMessagesAdapter.class.getSimpleName();

    private Context context;
    private FirebaseFirestore db;
    /**
     * Id of the Conversation document whose Messages subcollection holds the original messages;
     * both write methods build their paths from it.
     */
    private String conversationId;

    public SpamMessagesAdapter(@NonNull FirestoreRecyclerOptions<Message> options, Context context, String conversationId) {
        super(options);
        this.context = context;
        this.db = FirebaseFirestore.getInstance();
        this.conversationId = conversationId;
    }

    @Override
    protected void onBindViewHolder(@NonNull SpamMessagesHolder holder, int i, @NonNull Message message) {
        holder.name.setText(message.getSender_name());
        holder.message.setText(message.getMessage());

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row flips the action buttons between VISIBLE and GONE, and GONE also
                // removes the space they take in the row layout.
                if (holder.action_buttons_view.getVisibility()==View.VISIBLE)
                    holder.action_buttons_view.setVisibility(View.GONE);
                else {
                    holder.action_buttons_view.setVisibility(View.VISIBLE);
                }
            }
        });

        holder.deleteSpamBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be cancelled, so it closes only through Delete or Cancel, and
                // only Delete changes any data.
                new AlertDialog.Builder(context)
                        .setTitle("Confirm")
                        .setMessage("Delete this message?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The position is read when Delete is pressed, not when the row
                                // was bound, because the live list may shift while the dialog is
                                // open. NO_POSITION means the row has already left the adapter, so
                                // nothing is written.
                                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) removeAt(holder.getAdapterPosition());
                            }})
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}})
                        .setCancelable(false)
                        .create().show();
            }
        });

        holder.unspamBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle("Confirm")
                        .setMessage("Unspam this message?")
                        .setPositiveButton("Unspam", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The position is checked at confirm time for the same reason as
                                // in the delete dialog, so a row that has left the list is
                                // skipped.
                                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) unspamAt(holder.getAdapterPosition());
                            }})
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}})
                        .setCancelable(false)
                        .create().show();
            }
        });

        int spam_count = message.getSpam_count();
        // For example, a spam_count of 3 shows as "Reported 3 time(s)".
        holder.spamCountText.setText("Reported " +  spam_count + " time(s)");
    }

    /**
     * Clears the spam flag and resets the report count to 0 on both copies of the message at the
     * given adapter position, so the message counts as never reported.
     */
    public void unspamAt(int position) {
        Map<String, Object> updates = new HashMap<>();
        updates.put("spam", false);
        updates.put("spam_count", 0);

        // The batch applies both updates together, so the conversation copy and the SpamMessages
        // entry cannot end up with different spam states.
        WriteBatch batch = db.batch();
        DocumentReference messageRef = db.collection("Conversation").document(conversationId)
                                        .collection("Messages").document(getItem(position).getId());
        // The spam entry is keyed by the same document id as the conversation message, so both
        // references come from one getItem call.
        DocumentReference spamMessageRef = db.collection("SpamMessages").document(getItem(position).getId());

        // A Firestore update needs its document to exist, so if either document is missing the
        // whole batch is rejected and neither one changes.
        batch.update(messageRef, updates);
        batch.update(spamMessageRef, updates);
        // The toast appears only when the commit succeeds; no listener is attached for a failed
        // commit.
        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Toast.makeText(context, "Great! Message marked safe.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Deletes the message at the given position from its conversation and, in the same batch, sets
     * spam to false on its SpamMessages entry instead of deleting that entry.
     */
    public void removeAt(int position) {
        Map<String, Object> updates = new HashMap<>();
        updates.put("spam", false);

        WriteBatch batch = db.batch();
        DocumentReference messageRef = db.collection("Conversation").document(conversationId)
                                        .collection("Messages").document(getItem(position).getId());
        DocumentReference spamMessageRef = db.collection("SpamMessages").document(getItem(position).getId());

        batch.delete(messageRef);
        batch.update(spamMessageRef, updates);
        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Toast.makeText(context, "Great! Spam message removed. ", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @NonNull
    @Override
    public SpamMessagesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, whatever the view type.
        return new SpamMessagesHolder(LayoutInflater.from(context).inflate(in.mivinor.R.layout.list_item_spam_message, parent, false));
    }

    /**
     * Holds the views of one spam row. The root layout receives the tap that toggles
     * action_buttons_view, which contains the unspam and delete controls.
     */
    public class SpamMessagesHolder extends RecyclerView.ViewHolder {
        ConstraintLayout view;
        TextView name, message, deleteSpamBtn, spamCountText;
        Button unspamBtn;
        LinearLayout action_buttons_view;

        public SpamMessagesHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.rootLayout);
            name = itemView.findViewById(R.id.item_spam_name);
            message = itemView.findViewById(R.id.item_spam_message);
            deleteSpamBtn = itemView.findViewById(R.id.item_spam_delete_btn);
            spamCountText = itemView.findViewById(R.id.item_spam_count_text);
            unspamBtn = itemView.findViewById(R.id.item_spam_unspam_btn);
            action_buttons_view = itemView.findViewById(R.id.item_spam_action_buttons);
        }
    }
}
