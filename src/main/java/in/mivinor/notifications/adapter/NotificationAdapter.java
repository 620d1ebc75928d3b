/*
 * Binds each stored notification row to a list item and routes a tap to the screen for its kind. A
 * row's sender id acts as its kind: it picks the icon glyph, decides whether title and text are
 * parsed as HTML or shown with the search query highlighted, and selects which activity a click
 * opens. A click also marks the row read, both in the database and in memory, and that unread
 * status sets the icon's background colour. The sent-at timestamp is shown as a time of day when
 * it falls today and as a short date otherwise.
 */
package in.mivinor.notifications.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.MiscellaneousEvents;
import in.mivinor.OthersProfileActivity;
import in.mivinor.R;
import in.mivinor.articles.view.activity.ViewArticle;
import in.mivinor.db.DatabaseHandler;
import in.mivinor.discussions.view.activity.ViewPosts;
import in.mivinor.events.view.EventsActivity;
import in.mivinor.messages.view.activity.GroupChatActivity;
import in.mivinor.model.db_models.Messages;
import in.mivinor.notifications.view.NotificationInstructions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * The NotificationAdapter displays the list of notifications and opens the matching screen
 * when an item is clicked
 */

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolderMessages> {

    /**
     * Stored as passed in, so rows are read straight from the caller's list by position; a click
     * changes only the status of the clicked row.
     */
    List<Messages> messagesList;
    Context ct;
    DatabaseHandler db;
    String sender_name;
    int sender_id;
    String date;
    boolean isFromSearch = false;
    /**
     * Glyph strings written into the icon TextView; the switch in onBindViewHolder picks one per
     * sender id, while id 9 takes its glyph from a string resource instead.
     */
    private final String APPLICATION_STATUS_ICON = "\uF007", EVENTS_ICON = "\uf274", APPLIED_ICON = "\uf08d",
            ADMIT_ICON = "\uf164", REJECT_ICON = "\uf165", INTERESTED_ICON = "\uf005",
            MISC_ICON = "\uf0f3", POSTS_ICON = "\uf0e6", IN_APP_NOTIFICATION = "\uf06a";
    private static int openId;
    /**
     * Text searched for in each title and message; only its first occurrence in each is
     * highlighted.
     */
    String query = "";

    /**
     * The query must not be null, since onBindViewHolder calls indexOf and length on it for every
     * row whose sender id is not 7.
     */
    public NotificationAdapter(Context ct, List<Messages> messagesList, String query) {
        this.ct = ct;
        this.messagesList = messagesList;
        this.query = query;
    }

    @Override
    public ViewHolderMessages onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view to the list
        // itself.
        View v = LayoutInflater.from(ct).inflate(R.layout.notification_list_item, parent, false);
        return new NotificationAdapter.ViewHolderMessages(v);
    }

    @Override
    public void onBindViewHolder(final NotificationAdapter.ViewHolderMessages holder, int position) {
        final Messages row;

        row = messagesList.get(position);
        Log.d("Title", row.get_message());

        Log.d("Status before", "" + row.get_status());
        // Rows with sender id 7 skip highlighting and show the sender name as the title, with both
        // strings parsed as HTML; all other rows show the plain message title and text.
        if (row.get_sender_id() != 7) {
            String msg = row.get_message();
            String title = row.getMsg_title();
            String lowerCaseText = msg.toLowerCase();
            // The match is looked up in the lowercased text, and its index becomes the span start;
            // the end is start plus query length, so a four-letter query found at index 10 colours
            // indices 10 up to but not including 14.
            if (lowerCaseText.indexOf(query) != -1) {
                Spannable spannable = new SpannableString(msg);
                spannable.setSpan(new BackgroundColorSpan(ContextCompat.getColor(ct, R.color.orange_300)),
                        lowerCaseText.indexOf(query), lowerCaseText.indexOf(query) + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.subTitle.setText(spannable);
            } else {
                holder.subTitle.setText(msg);
            }
            // Repeats the same highlight step for the title, reusing lowerCaseText to hold the
            // lowercased title.
            lowerCaseText = title.toLowerCase();
            if (lowerCaseText.indexOf(query) != -1) {
                Spannable spannable = new SpannableString(title);
                spannable.setSpan(new BackgroundColorSpan(ContextCompat.getColor(ct, R.color.orange_300)),
                        lowerCaseText.indexOf(query), lowerCaseText.indexOf(query) + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(spannable);
            } else {
                holder.title.setText(title);
            }
        } else {

            holder.title.setText(Html.fromHtml(row.get_sender_name()));
            holder.subTitle.setText(Html.fromHtml(row.get_message()));
        }

        // Each sender id maps to one icon glyph. Ids without a case, including 11, clear the
        // icon text.
        switch (row.get_sender_id()) {
            case 2:
                holder.icon.setText(APPLIED_ICON);
                break;
            case 3:
                holder.icon.setText(ADMIT_ICON);
                break;
            case 4:
                holder.icon.setText(REJECT_ICON);
                break;
            case 5:
                holder.icon.setText(INTERESTED_ICON);
                break;
            case 6:
                holder.icon.setText(EVENTS_ICON);
                break;
            case 7:
                holder.icon.setText(MISC_ICON);
                break;
            case 8:
                holder.icon.setText(POSTS_ICON);
                break;
            case 9:
                holder.icon.setText(ct.getString(R.string.articles_icon));
                break;
            case 10:
                holder.icon.setText(IN_APP_NOTIFICATION);
                break;
            default:
                holder.icon.setText("");
                break;
        }


        Calendar c = Calendar.getInstance();


        // Kept in fields only for the date formatting later in this bind; every later bind
        // overwrites them, so the click listener reads from its own row instead.
        date = row.get_sent_at();
        sender_id=row.get_sender_id();


        // A new listener is set on every bind and replaces the one left by the row this recycled
        // holder showed before, so a tap always acts on the row captured here.
        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                db = new DatabaseHandler(ct);

                // Clears the unread flag in storage for the notification matched by timestamp and
                // action id; the next two lines mirror that in memory and on screen, so the item
                // looks read without a rebind.
                db.clearUnreadNotificationByTimestamp(row.get_sent_at(), row.getAction_id(), null);
                row.set_status(0);
                holder.icon.setBackgroundResource(R.drawable.circle_icons);


                // Sender ids 2 to 5 open the profile of the person named in the notification,
                // passing the action id as that user's uuid; this is the only branch whose failure
                // is caught and logged.
                if (row.get_sender_id() == 2 || row.get_sender_id() == 4 || row.get_sender_id() == 3 || row.get_sender_id() == 5) {

                    try {
                        //Condition to go to OthersProfileActivity when notification clicked
                        sender_name = row.get_sender_name();
                        String uuid = row.getAction_id();
                        String user_name = sender_name;
                        Intent intent = new Intent(ct, OthersProfileActivity.class);
                        intent.putExtra("uuid", uuid);
                        intent.putExtra("user_name", user_name);
                        ct.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (row.get_sender_id() == 6) {
                    Intent intent = new Intent(ct, EventsActivity.class);
                    intent.putExtra("id", row.getAction_id());
                    intent.putExtra("fromNotification", true);
                    ct.startActivity(intent);
                } else if (row.get_sender_id() == 8) {
                    Intent intent = new Intent(ct, ViewPosts.class);
                    // The action id must hold a decimal integer here, as it must for sender id 9
                    // below, or parseInt throws.
                    intent.putExtra("post_id", Integer.parseInt(row.getAction_id()));
                    ct.startActivity(intent);
                } else if (row.get_sender_id() == 7) {

                    // Sender id 7 carries its full content in the row itself, so the title and
                    // message are handed over rather than an id.
                    Intent intent = new Intent(ct, MiscellaneousEvents.class);
                    intent.putExtra("title", row.getMsg_title());
                    intent.putExtra("message", row.get_message());
                    ct.startActivity(intent);
                } else if (row.get_sender_id() == 9) {
                    Intent intent = new Intent(ct, ViewArticle.class);
                    intent.putExtra("article_id", Integer.parseInt(row.getAction_id()));
                    ct.startActivity(intent);
                } else if (row.get_sender_id() == 10) {
                    Intent intent = new Intent(ct, NotificationInstructions.class);
                    ct.startActivity(intent);
                } else if (row.get_sender_id() == 11) {

                    // Sender id 11 opens a group chat identified by the action id and titled with
                    // the sender name. Ids with no branch, such as 1, do nothing beyond marking
                    // the row read.
                    Intent intent = new Intent(ct, GroupChatActivity.class);
                    intent.putExtra("group", true);
                    intent.putExtra("conversation_id", row.getAction_id());
                    intent.putExtra("conversation_name", row.get_sender_name());
                    ct.startActivity(intent);
                }
            }

        });

        // Status 1 marks an unread row with the orange circle; any other value gets the plain
        // circle, which also resets a recycled holder that last showed an unread row.
        if (row.get_status() == 1) {
            holder.icon.setBackgroundResource(R.drawable.circle_icons_orange);
        } else {
            holder.icon.setBackgroundResource(R.drawable.circle_icons);
        }

        // The stored timestamp must carry a numeric zone offset such as +0530, since Z in this
        // pattern expects one.
        SimpleDateFormat toDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

        // Used to compare the sent date with today's date
        DateFormat dateFormat = DateFormat.getDateInstance();

        SimpleDateFormat todayTime = new SimpleDateFormat("h:mm a"); // Date format to be used for display purpose only
        SimpleDateFormat nonTodayDate = new SimpleDateFormat("d MMM");

        try {

            // Both instants go through the same date-only format, so equal strings mean the same
            // calendar day in the device's time zone; a match shows hour, minutes and AM/PM,
            // otherwise day of month and short month name.
            if (dateFormat.format(toDate.parse(date)).equals(dateFormat.format(c.getTime()))) {

                String time = todayTime.format(toDate.parse(date));
                holder.date.setText(time);

            } else {
                String formattedDate = nonTodayDate.format(toDate.parse(date));
                holder.date.setText(formattedDate); //Date format to be used for display purpose only
            }
        } catch (ParseException e) {
            // On a parse failure the date view is not set and keeps whatever text it already had.
            e.printStackTrace();

        }
        Log.d("Status after", "" + row.get_status());
    }

    @Override
    public int getItemCount() {
        return messagesList.size();
    }

    /**
     * Looks up the item's child views once per holder, so each bind only has to set their content.
     */
    public class ViewHolderMessages extends RecyclerView.ViewHolder {
        TextView subTitle, title, icon, helpText, message, date, view_profile, unreadNos;
        LinearLayout cardView;
        View clickLayout;
        View extraLayout;

        public ViewHolderMessages(View itemView) {
            super(itemView);
            helpText = (TextView) itemView.findViewById(R.id.adapterHelpText);
            message = (TextView) itemView.findViewById(R.id.message);
            view_profile = (TextView) itemView.findViewById(R.id.viewProfile);
            // Taps are handled on this inner selector view rather than on the whole item view.
            clickLayout = (View) itemView.findViewById(R.id.listItemSelectorMessages);
            title = (TextView) itemView.findViewById(R.id.university_name);
            subTitle = (TextView) itemView.findViewById(R.id.univ_state);
            icon = (TextView) itemView.findViewById(R.id.init_icon);
            date = (TextView) itemView.findViewById((R.id.date_field));
            cardView = (LinearLayout) itemView.findViewById(R.id.cardView);
            extraLayout = (View) itemView.findViewById(R.id.extra_layout);
        }
    }
}
