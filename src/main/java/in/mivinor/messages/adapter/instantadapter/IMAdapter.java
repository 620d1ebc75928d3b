/*
 * Shows a chat thread from a plain in-memory list. Messages the user sent are drawn with the
 * right-hand layout and get a status glyph, while incoming messages use the left-hand layout. When
 * binding a row, the first match of the shared search query from Conversations is coloured, and
 * the sent time is shown as a time of day for today or as day, month and time for earlier days. A
 * long press makes the message text selectable.
 */
package in.mivinor.messages.adapter.instantadapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.messages.view.fragment.Conversations;
import in.mivinor.model.db_models.Messages;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class IMAdapter extends RecyclerView.Adapter <IMAdapter.ViewHolder> {
    /**
     * View type codes returned by getItemViewType. TO selects the right-hand layout and FROM the
     * left-hand one.
     */
    static final int TO = 1;
    static final int FROM = 0;

    List<Messages> messagesList;
    Context context;

    /* status glyphs from the private use area */
    static final String UNSENT = "\uf017";
    static final String SENT = "\uf00c";
    static final String EMPTY_USER = "\uf071";

    int message_status;
    public IMAdapter(Context context, List<Messages> messagesList) {
        this.messagesList = messagesList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TO falls through to the left-hand layout.
        if(viewType == TO) {
            View v = LayoutInflater.from(context).inflate(R.layout.list_item_message_right, parent, false);
            return new ViewHolder(v);
        }
        else {
            View v = LayoutInflater.from(context).inflate(R.layout.list_item_message_left, parent, false);
            return new ViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Messages rowItem = messagesList.get(position);
        // Both strings are lowercased so the match ignores case, while the span is applied to the
        // original text, which keeps its own casing.
        String stringText = rowItem.get_message().toLowerCase();
        String searchQuery = Conversations.SEARCH_QUERY.toLowerCase();

        if(stringText.indexOf(searchQuery) != -1){
            Spannable wordToSpan = new SpannableString(rowItem.get_message());
            // Only the first match is coloured. For example, the text "Hello World" with the query
            // "wor" gives start 6 and end 9, so "Wor" is coloured. An empty query matches at 0 and
            // gives an empty span.
            int start = stringText.indexOf(searchQuery);
            int end   = start + searchQuery.length();

            wordToSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.primary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.message.setText(wordToSpan);

        }
        else
            holder.message.setText(rowItem.get_message());


        // The stored timestamp is parsed with a numeric zone offset. The default-style date string
        // decides whether the message is from today, and the other two patterns format what is
        // displayed.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Calendar cal = Calendar.getInstance();
        DateFormat currentDate = DateFormat.getDateInstance();
        SimpleDateFormat onlyTime = new SimpleDateFormat("h:mm a");
        SimpleDateFormat noYear = new SimpleDateFormat("d MMM, h:mm a");
        try {
            String time = rowItem.get_sent_at();
            String sentDay = currentDate.format(myFormat.parse(time));
            // Comparing formatted date strings checks only the calendar day in the device's time
            // zone. For example, a message sent earlier today shows as "2:05 PM", while one from
            // an earlier day also shows its day and month.
            if(sentDay.equals(currentDate.format(cal.getTime()))) {
                String timeText = onlyTime.format(myFormat.parse(time));
                holder.message_time.setText(timeText);
            } else {
                String dateText = noYear.format(myFormat.parse(time));
                holder.message_time.setText(dateText);
            }
        }
        catch (ParseException pe) {
            // If the timestamp does not parse, message_time is left as it was.
            pe.printStackTrace();
        }

        holder.clickLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.e("IMAdapter", ""+rowItem.get_message());
                holder.message.setTextIsSelectable(true);
                holder.message.setCursorVisible(true);
                // Returning false leaves the long press unconsumed, so other long-click handling
                // can still run.
                return false;
            }
        });

        // Only outgoing rows show a status. A status of 2 shows UNSENT and 0 shows SENT, while any
        // other value shows EMPTY_USER.
        if(getItemViewType(position) == TO) {
            if(rowItem.get_status() == 2) {
                holder.message_status.setText(UNSENT);
            }
            else if(rowItem.get_status() == 0) {
                holder.message_status.setText(SENT);
            }
            else {
                holder.message_status.setText(EMPTY_USER);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Messages m = messagesList.get(position);
        // An isSelf value of 0 marks an incoming message. Any other value counts as the user's own
        // message.
        if (m.isSelf() == 0) {
            return FROM;
        }
        else
            return TO;
    }
    @Override
    public int getItemCount() {
        return this.messagesList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView message, message_time;
        View clickLayout;
        TextView message_status;

        public ViewHolder(View itemView) {
            super(itemView);
            clickLayout = itemView.findViewById(R.id.msgLayout);
            message = (TextView) itemView.findViewById(R.id.custom_message);
            message_time = itemView.findViewById(R.id.message_time);
            if(getItemViewType() !=FROM)
                message_status = (TextView) itemView.findViewById(R.id.message_status);
        }
    }
}
