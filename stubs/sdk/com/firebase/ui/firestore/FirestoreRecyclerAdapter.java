// Stand-in for FirebaseUI for Cloud Firestore (not served by Maven Central): in-memory, one process.
package com.firebase.ui.firestore;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the query's documents while listening (startListening() to stopListening()). Each change
 * of the result reaches the RecyclerView as item insertions, removals, moves and changes.
 */
public abstract class FirestoreRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirestoreRecyclerOptions<T> options;
    private final List<DocumentSnapshot> snapshots = new ArrayList<>();
    private ListenerRegistration registration;

    /**
     * Unlike FirebaseUI, which also follows a lifecycle owner given in the options, this stub only
     * keeps the options, so listening starts and stops only by hand.
     */
    public FirestoreRecyclerAdapter(FirestoreRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        if (registration == null) {
            // Errors are dropped here, while FirebaseUI hands them to the adapter's onError, which
            // this stub lacks.
            registration = options.query.addSnapshotListener((value, error) -> {
                if (value != null) {
                    show(value.getDocuments());
                }
            });
        }
    }

    /** Stops following the query and empties the list. */
    public void stopListening() {
        if (registration != null) {
            registration.remove();
            registration = null;
            snapshots.clear();
            notifyDataSetChanged();
        }
    }

    public T getItem(int position) {
        return snapshots.get(position).toObject(options.modelClass);
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    private void show(List<DocumentSnapshot> documents) {
        for (int i = snapshots.size() - 1; i >= 0; i--) {
            if (indexOf(documents, snapshots.get(i).getId()) < 0) {
                snapshots.remove(i);
                notifyItemRemoved(i);
            }
        }
        for (int i = 0; i < documents.size(); i++) {
            DocumentSnapshot document = documents.get(i);
            int from = indexOf(snapshots, document.getId());
            if (from < 0) {
                snapshots.add(i, document);
                notifyItemInserted(i);
                continue;
            }
            if (from != i) {
                snapshots.add(i, snapshots.remove(from));
                notifyItemMoved(from, i);
            }
            if (!snapshots.get(i).equals(document)) {
                snapshots.set(i, document);
                notifyItemChanged(i);
            }
        }
    }

    private static int indexOf(List<DocumentSnapshot> documents, String id) {
        for (int i = 0; i < documents.size(); i++) {
            if (documents.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
