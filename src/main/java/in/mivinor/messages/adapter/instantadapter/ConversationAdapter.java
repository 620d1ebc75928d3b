package in.mivinor.messages.adapter.instantadapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.db.DatabaseHandler;
import in.mivinor.messages.view.activity.InstantMessaging;
import in.mivinor.messages.view.fragment.Conversations;
import in.mivinor.model.db_models.Messages;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * One row per sender. Matches of the search query are highlighted in the name and in the last
 * message, and a badge shows the unread count from the local database.
 */
public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ViewHolderMessages> {
    private Bundle bundle;

    boolean isFromSearch;
    String sender_name, date;

    List<Messages> messagesList;
    Context ct;
    int sender_id;
    DatabaseHandler db;

    public ConversationAdapter(Context ct, List<Messages> messagesList, Bundle bundle) {
        this.ct = ct;
        this.messagesList = messagesList;
        this.isFromSearch = false;
        this.bundle = bundle;
    }

    @Override
    public ViewHolderMessages onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.list_item_conversation, parent, false);
        ViewHolderMessages viewHolderMessages = new ViewHolderMessages(view);
        return viewHolderMessages;
    }

    @Override
    public void onBindViewHolder(final ViewHolderMessages holder, int position) {
        final Messages row = messagesList.get(position);

        // The profile image is always hidden. The sender's initial is shown in its place.
        holder.ivProfile.setVisibility(View.INVISIBLE);

        String senderName = row.get_sender_name().toLowerCase();
        String subtitle = row.get_message().toLowerCase();
        String query = Conversations.SEARCH_QUERY.toLowerCase();

        // Only the first match is highlighted. Indices found in the lowercased text are applied to
        // the original text, e.g. query "an" in "Anna" highlights characters 0 to 2.
        if (subtitle.indexOf(query) != -1) {
            Spannable spannable = new SpannableString(row.get_message());
            spannable.setSpan(new BackgroundColorSpan(ct.getResources().getColor(in.mivinor.R.color.orange_300)), subtitle.indexOf(query), (subtitle.indexOf(query) + query.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.subTitle.setText(spannable);
        } else {
            holder.subTitle.setText(row.get_message());
        }

        if (senderName.indexOf(query) != -1) {
            Spannable spannable = new SpannableString(row.get_sender_name());
            spannable.setSpan(new BackgroundColorSpan(ct.getResources().getColor(in.mivinor.R.color.orange_300)), senderName.indexOf(query), (senderName.indexOf(query) + query.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.title.setText(spannable);
        } else {
            holder.title.setText(row.get_sender_name());
        }

        // The sender name must be non-empty, or substring(0, 1) throws.
        String s = row.get_sender_name().substring(0, 1);
        holder.icon.setText(s.toLowerCase());

        // Stored times must have a numeric zone offset such as +0530 to match this pattern.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Calendar cal = Calendar.getInstance();
        DateFormat currentDate = DateFormat.getDateInstance();
        SimpleDateFormat onlyTime = new SimpleDateFormat("h:mm a");
        SimpleDateFormat noYear = new SimpleDateFormat("d MMM");

        date = row.get_sent_at();
        // a leading underscore marks a message coming from a search
        if (date.substring(0, 1).equals("_")) {
            // This is a field, not per row. Once any bound row carries the marker, it stays true
            // for this adapter and for every later click.
            isFromSearch = true;
            // replace() removes every underscore in the string, not only the leading marker.
            date = date.replace("_", "");
        }
        // The date field is overwritten by each bind, so the listener keeps its own copy without
        // the marker.
        final String sentAt = date;

        sender_id = row.get_sender_id();

        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sender_id and sender_name are shared fields, so they are re-read from this row
                // at click time.
                sender_id = row.get_sender_id();
                sender_name = row.get_sender_name();

                /* if there are unread messages, clear them */
                if (db.getUnreadMsgCountForSenderID(sender_id) != 0)
                    db.clearUnreadMsgForSenderID(sender_id);

                Intent details = new Intent(ct, InstantMessaging.class);
                details.putExtra("sender_id", sender_id);
                details.putExtra("sender_name", sender_name);
                details.putExtra("bundle",bundle);
                if (isFromSearch == true) {
                    details.putExtra("sent_at", sentAt);
                    details.putExtra("isFromSearch", isFromSearch);
                }
                ct.startActivity(details);
            }
        });

        /* Date recipe-
            - originally parsed as string from database
            - the basic obj is converted into date format
            - convert into string from date using simpledataformat
            - then show text
         */
        try {
            String sentDay = currentDate.format(myFormat.parse(date));
            // Both dates are compared as formatted calendar-day strings. On the same day only the
            // time is shown, e.g. "3:05 PM", otherwise day and short month.
            if (sentDay.equals(currentDate.format(cal.getTime()))) {
                String timeText = onlyTime.format(myFormat.parse(date));
                holder.date.setText(timeText);
            } else {
                String dateText = noYear.format(myFormat.parse(date));
                holder.date.setText(dateText);
            }
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        // The click listener above uses db, and it is assigned here during bind, before any click
        // can happen.
        this.db = new DatabaseHandler(ct);

        int count = this.db.getUnreadMsgCountForSenderID(row.get_sender_id());

        // Holders are recycled, so both branches set every badge property. The else branch
        // restores the color captured when the holder was created.
        if (count != 0) {
            holder.unreadNos.setText(count + "");
            holder.date.setTextColor(ct.getResources().getColor(in.mivinor.R.color.primary));
            holder.unreadNos.setVisibility(View.VISIBLE);
            holder.icon.setBackgroundResource(R.drawable.circle_icons_orange);
        } else {
            holder.icon.setBackgroundResource(R.drawable.circle_icons);
            holder.unreadNos.setVisibility(View.INVISIBLE);
            holder.date.setTextColor(holder.oldColor);
        }

    }

    @Override
    public int getItemCount() {
        return this.messagesList.size();
    }


    public class ViewHolderMessages extends RecyclerView.ViewHolder {

        TextView title, subTitle, icon, date, unreadNos;
        View clickLayout;
        ImageView ivProfile;
        ColorStateList oldColor;

        public ViewHolderMessages(View itemView) {
            super(itemView);
            clickLayout = itemView.findViewById(R.id.item_conversation_view);
            title = (TextView) itemView.findViewById(in.mivinor.R.id.item_conversation_title);
            subTitle = (TextView) itemView.findViewById(in.mivinor.R.id.item_conversation_subtitle);
            ivProfile = (ImageView) itemView.findViewById(R.id.item_conversation_icon);
            icon = (TextView) itemView.findViewById(R.id.item_conversation_init);
            date = (TextView) itemView.findViewById(R.id.item_conversation_time);
            unreadNos = (TextView) itemView.findViewById(R.id.item_conversation_count);
            // This is captured before any bind recolors the view, so it keeps the layout's default
            // color.
            oldColor = date.getTextColors();
        }
    }
}
