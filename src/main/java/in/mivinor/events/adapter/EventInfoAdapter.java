/*
 * Lists the upcoming sessions of one event and highlights a single chosen row. The selected
 * position starts from the constructor argument. Tapping a row stores it in mSelectedItem, reports
 * it to the hosting EventsActivity through setSelectedEventValue and calls notifyDataSetChanged,
 * so every visible row redraws against the new selection. The context must therefore be an
 * EventsActivity, or the cast in the click handler throws.
 */
package in.mivinor.events.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.mivinor.R;
import in.mivinor.events.model.UpcomingEvent;
import in.mivinor.events.view.EventsActivity;

import java.util.ArrayList;

public class EventInfoAdapter extends BaseAdapter {

    Context context;
    ArrayList<UpcomingEvent> upcomingEventArrayList;
    int mSelectedItem;

    public EventInfoAdapter(Context context, ArrayList<UpcomingEvent> upcomingEventArrayList, int mSelectedItem) {
        this.context = context;
        this.upcomingEventArrayList = upcomingEventArrayList;
        this.mSelectedItem = mSelectedItem;
    }

    @Override
    public int getCount() {
        return upcomingEventArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return upcomingEventArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids are stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled view is reused, but the child views are looked up again on every call.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.events_detail_list_item, parent, false);
        }
        TextView tvTitle = (TextView) view.findViewById(R.id.tvEventInfoTitle);
        TextView tvAddress = (TextView) view.findViewById(R.id.tvEventInfoAddress);
        TextView tvDate = (TextView) view.findViewById(R.id.tvEventDate);
        TextView tvTime = (TextView) view.findViewById(R.id.tvEventTime);
        TextView ivCalender = (TextView) view.findViewById(R.id.ivCalender);
        TextView ivEventTime = (TextView) view.findViewById(R.id.ivEventTime);


        // The position stored as the tag is read back on click and equals the captured position.
        view.setTag(position);
        view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // mSelectedItem is updated before notifyDataSetChanged so
                                        // the redraw compares each row against the new selection.
                                        mSelectedItem = position;
                                        int selectedItem = (int) v.getTag();
                                        ((EventsActivity) context).setSelectedEventValue(selectedItem);
                                        notifyDataSetChanged();
                                    }
                                });
        // Both branches set the background and every text color, so a recycled row never keeps the
        // colors of its previous position.
        if (position == mSelectedItem) {
            view.setBackgroundColor(context.getResources().getColor(R.color.teal_500));
            tvTitle.setTextColor(Color.WHITE);
            tvAddress.setTextColor(Color.WHITE);
            tvDate.setTextColor(Color.WHITE);
            tvTime.setTextColor(Color.WHITE);
            ivCalender.setTextColor(Color.WHITE);
            ivEventTime.setTextColor(Color.WHITE);

        } else {
            view.setBackgroundColor(context.getResources().getColor(R.color.md_white_1000));
            tvTitle.setTextColor(Color.BLACK);
            tvAddress.setTextColor(context.getResources().getColor(R.color.grey_700));
            tvDate.setTextColor(context.getResources().getColor(R.color.grey_700));
            tvTime.setTextColor(context.getResources().getColor(R.color.grey_700));
            ivCalender.setTextColor(context.getResources().getColor(R.color.grey_700));
            ivEventTime.setTextColor(context.getResources().getColor(R.color.grey_700));
        }

        // The title must not be null, because trim is called on it.
        tvTitle.setText(""+upcomingEventArrayList.get(position).getTitle().trim());

        // The address line is hidden when the trimmed location is Webinar in any letter case or is
        // empty, so " webinar " also hides it.
        if (upcomingEventArrayList.get(position).getLocation().trim().equalsIgnoreCase("Webinar") || upcomingEventArrayList.get(position).getLocation().trim().equalsIgnoreCase("")) {
            tvAddress.setVisibility(View.GONE);
        } else {
            tvAddress.setVisibility(View.VISIBLE);
            tvAddress.setText(""+upcomingEventArrayList.get(position).getLocation().trim());
        }
        Log.v("mylocation", "" + upcomingEventArrayList.get(position).getLocation());
        tvDate.setText(""+upcomingEventArrayList.get(position).getStartsAtDate());
        // Joins the start time and duration as time | duration hrs; for a duration of 2 the line
        // ends in "| 2 hrs".
        tvTime.setText(upcomingEventArrayList.get(position).getStartsAtTime()+" | "+upcomingEventArrayList.get(position).getDuration()+" hrs");
        return view;
    }
}
