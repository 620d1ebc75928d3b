/*
 * Shows each UpcomingEvent title as a tappable row and keeps exactly one row index as the
 * selection. The selection starts at the constructor's selectedItem. A tap stores the tapped
 * holder's position and rebinds every row. Binding highlights the row whose position matches, and
 * hands that row's UpcomingEvent to the VenueItemClickListener. The listener is therefore called
 * from binding rather than from the tap, so it also fires on the first bind and on any later
 * rebind of the selected row.
 */
package in.mivinor.events.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.events.model.UpcomingEvent;
import in.mivinor.utils.Util;

import java.util.List;

public class VenueAdapter extends RecyclerView.Adapter<VenueAdapter.MyViewHolder> {

    private static final String TAG = VenueAdapter.class.getSimpleName();
    Context context;
    /**
     * Index into venueList of the highlighted row; a value outside 0..size-1, such as -1, leaves
     * no row highlighted and the listener uncalled.
     */
    int selected_position;
    private List<UpcomingEvent> venueList;
    /**
     * Called with no null check every time the selected row is bound, so it must be set whenever
     * selected_position points at a real row.
     */
    private VenueItemClickListener mClickListener;

    public VenueAdapter(Context c, List<UpcomingEvent> venueList, VenueItemClickListener clickListener, int selectedItem) {
        this.venueList = venueList;
        context = c;
        mClickListener = clickListener;
        this.selected_position = selectedItem;
        // Calling size() here means venueList must not be null.
        Util.debugLog(TAG, venueList.size() + " Size Constructor");
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_venue, parent, false);
        Util.debugLog(TAG, "onCreate");
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        UpcomingEvent location = venueList.get(position);
        holder.tvLocation.setText(location.getTitle());

        // The selected row gets the selected state plus white text, and is reported to the
        // listener. Every other row is reset to unselected with black text, because recycled
        // holders keep whatever state was set on them last.
        if (position == selected_position) {
            holder.tvLocation.setSelected(true);
            holder.tvLocation.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            mClickListener.onVenueListItemSelect(location);
        } else {
            holder.tvLocation.setSelected(false);
            holder.tvLocation.setTextColor(ContextCompat.getColor(context, android.R.color.black));
        }

        // The click listener is replaced on each bind and reads getAdapterPosition at click time,
        // so a row that moved since binding still reports its current index;
        // RecyclerView.NO_POSITION (-1) would clear the highlight.
        holder.tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_position = holder.getAdapterPosition();
                // A full refresh rebinds both the old and the new selected rows, which also makes
                // onBindViewHolder call the listener for the new selection.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return venueList.size();
    }

    public interface VenueItemClickListener {
        void onVenueListItemSelect(UpcomingEvent upcomingEvent);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvLocation;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvLocation = itemView.findViewById(R.id.chip_venue);
        }

        /**
         * Sets a listener on the same title view that onBindViewHolder also assigns, so whichever
         * assignment runs last is the one kept.
         */
        public void setOnClickListener(View.OnClickListener onClickListener) {
            tvLocation.setOnClickListener(onClickListener);
        }
    }
}
