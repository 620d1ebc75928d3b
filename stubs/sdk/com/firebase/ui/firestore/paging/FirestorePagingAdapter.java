// Stand-in for FirebaseUI for Cloud Firestore (not served by Maven Central): in-memory, one process.
package com.firebase.ui.firestore.paging;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the query's documents a page at a time: the initial load size first, one more page each
 * time binding comes within the prefetch distance of the end. While listening (from
 * startListening(), or the owner's start, to stopListening(), or its stop) it follows the query's
 * changes.
 */
public abstract class FirestorePagingAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirestorePagingOptions<T> options;
    private List<DocumentSnapshot> documents = new ArrayList<>();
    private int shown;
    private boolean pageRequested;
    private ListenerRegistration registration;

    public FirestorePagingAdapter(FirestorePagingOptions<T> options) {
        this.options = options;
        shown = options.config.initialLoadSizeHint;
        if (options.owner != null) {
            options.owner.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_START) {
                        startListening();
                    } else if (event == Lifecycle.Event.ON_STOP) {
                        stopListening();
                    } else if (event == Lifecycle.Event.ON_DESTROY) {
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
    }

    public void startListening() {
        if (registration == null) {
            // The whole query is read through one snapshot listener, and pages only cap how many
            // of its documents are shown; FirebaseUI instead fetches each page with its own
            // limited query.
            registration = options.query.addSnapshotListener((value, error) -> {
                if (value != null) {
                    documents = value.getDocuments();
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void stopListening() {
        if (registration != null) {
            registration.remove();
            registration = null;
        }
    }

    public DocumentSnapshot getItem(int position) {
        return documents.get(position);
    }

    @Override
    public int getItemCount() {
        return Math.min(shown, documents.size());
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!pageRequested && getItemCount() < documents.size()
                && position >= getItemCount() - options.config.prefetchDistance) {
            pageRequested = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                pageRequested = false;
                shown += options.config.pageSize;
                notifyDataSetChanged();
            });
        }
        onBindViewHolder(holder, position, getItem(position).toObject(options.modelClass));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
