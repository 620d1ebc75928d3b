package in.mivinor.messages.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikhaellopez.circularimageview.CircularImageView;

import in.mivinor.R;
import in.mivinor.messages.ChatActionsHandler;
import in.mivinor.messages.db.ChatDatabase;
import in.mivinor.messages.model.Conversation;
import in.mivinor.messages.view.activity.GroupChatActivity;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.util.ArrayList;

/**
 * Lists conversations from a plain in-memory list. Group rows and one-to-one rows share one
 * layout, and each row's unread count comes from the local ChatDatabase.
 */
public class ConversationAdapter1 extends RecyclerView.Adapter<ConversationAdapter1.ConversationHolder> {

    private static final String TAG = ConversationAdapter1.class.getSimpleName();
    ArrayList<Conversation> mConversations;
    private Context context;
    private Bundle bundle;

    private onGroupConversationLongClickListener groupListener;
    private ChatActionsHandler chatActionsHandler;
    private ChatDatabase chatDatabase;
    private SessionManagement session;

    /**
     * The list is kept by reference, so the caller must call a notify method after changing it.
     * groupListener handles the long-press actions for both groups and direct chats.
     */
    public ConversationAdapter1(Context context, Bundle bundle, ArrayList<Conversation> mConversations,
                               onGroupConversationLongClickListener groupListener) {
        this.mConversations = mConversations;
        this.context = context;
        this.bundle = bundle;
        this.groupListener = groupListener;
        chatDatabase = ChatDatabase.getInstance(context);
    }

    @Override
    public ConversationAdapter1.ConversationHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // One layout serves both row kinds; bind switches between the group image and the initial
        // badge.
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_group_conversation, viewGroup, false);
        return new ConversationHolder(v);
    }

    @Override
    public void onBindViewHolder(ConversationAdapter1.ConversationHolder holder, int i) {
        // A new SessionManagement is made on every bind. muteGroup and the click handlers read
        // this field, and they can only run after a bind has set it.
        session = new SessionManagement(context);
        try {
            final Conversation model = mConversations.get(i);

            // Registers a LiveData observer that sets the count badge and the row tag. The click
            // handler later reads that tag.
            showCount(model.getId(), holder);

            holder.timestamp.setText(model.getTime(context));
            // The last message is parsed as HTML, so any markup in it is rendered, not shown as
            // text.
            holder.last_message.setText(Html.fromHtml(model.getLast_message()));

            // Mute state is stored per conversation id. It applies to direct chats as well as
            // groups.
            if (session.isGroupMute(model.getId())) {
                holder.muteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.muteIcon.setVisibility(View.GONE);
            }

            final String conversationName;
            if (model.isGroup()) {
                conversationName = model.getName();

                holder.name.setText(conversationName);

                // Groups show the round image and hide the initial badge. Direct chats do the
                // opposite.
                holder.yocketerIcon.setVisibility(View.INVISIBLE);
                holder.groupIcon.setVisibility(View.VISIBLE);

                if (model.isOfficial()) {
                    holder.groupIcon.setBorderColor(ContextCompat.getColor(context,R.color.primary));
                    // The logo URL is built first but loaded only when Util.isValidImageName
                    // accepts the logo name. Otherwise the fixed chat_bg drawable is shown.
                    String groupLogo = Urls.GROUP_LOGO + model.getLogo();
                    if (Util.isValidImageName(model.getLogo())) {
                        Glide.with(context).load(groupLogo).placeholder(R.drawable.chat_bg).into(holder.groupIcon);
                    } else {
                        holder.groupIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.chat_bg));

                    }
                    // The status is compared case-insensitively to "admits". An empty status
                    // hides the admit icon.
                    if (!TextUtils.isEmpty(model.getStatus())) {
                        holder.admitIcon.setVisibility(model.getStatus().toLowerCase().equals("admits") ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        holder.admitIcon.setVisibility(View.INVISIBLE);
                    }
                } else {

                    holder.groupIcon.setBorderColor(ContextCompat.getColor(context, R.color.grey_400));
                    holder.groupIcon.setImageResource(R.drawable.users);
                    holder.admitIcon.setVisibility(View.INVISIBLE);
                }

            } else {
                // The other person's name is read from yocketer_names using the current user's
                // UUID as the key. A missing entry gives a null name.
                conversationName = model.getYocketer_names().get(session.getUserUuid());

                holder.name.setText(conversationName);
                holder.groupIcon.setVisibility(View.INVISIBLE);
                holder.yocketerIcon.setVisibility(View.VISIBLE);

                // With an empty or null name, the badge is cleared.
                if(!TextUtils.isEmpty(conversationName)) {
                    holder.yocketerIcon.setText(conversationName.substring(0 , 1).toLowerCase());
                } else {
                    holder.yocketerIcon.setText("");
                }
            }


            // Menu entries depend on mute and block state at the moment of the long press. Index 0
            // is always mute or unmute, and index 1 is always leave, block or unblock.
            holder.view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    String[] options;
                    // Check if its group or not and mute options accordingly

                    if (session.isGroupMute(model.getId())) {
                        if(model.isGroup()){
                            options= new String[]{"Unmute Conversation","Leave Group"};
                        } else {
                            if(session.isUserBlocked(model.getId())){
                                options = new String[]{"Unmute Conversation", "Unblock User"};
                            } else {
                                options = new String[]{"Unmute Conversation", "Block User"};
                            }
                        }
                    } else {
                        if(model.isGroup()){
                            options= new String[]{"Mute Conversation","Leave Group"};
                        }else {
                            if(session.isUserBlocked(model.getId())){
                                options = new String[]{"Mute Conversation", "Unblock User"};
                            } else {
                                 options = new String[]{"Mute Conversation", "Block User"};
                            }
                        }
                    }
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the position in options, so this switch depends on the
                            // order of the entries above.
                            switch (which) {
                                case 0:
                                    // muteGroup decides between mute and unmute from the session
                                    // again, not from the menu label.
                                    muteGroup(model.getId());
                                    break;
                                case 1:
                                    if (model.isGroup()) {
                                        groupListener.onLeaveAndDeleteGroup(model.getId());
                                    } else {
                                        if (!model.isGroup()) {
                                            // The block state is read again at selection time and
                                            // picks unblock or report-and-block.
                                            if (session.isUserBlocked(model.getId())) {
                                                groupListener.onUnblockUser(model.getId());
                                            } else {
                                                groupListener.onReportAndBlockUser(model);
                                            }
                                        }


                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    builder.show();
                    // Returning true consumes the long press, so the row's click handler does not
                    // also fire.
                    return true;
                }
            });

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GroupChatActivity.class);
                    intent.putExtra("group", model.isGroup());
                    intent.putExtra("conversation_id", model.getId());
                    intent.putExtra("conversation_desc", model.getDescription());
                    // The adapter's bundle is passed through unchanged under the key "bundle".
                    intent.putExtra("bundle", bundle);

                    if (model.isGroup()) {
                        intent.putExtra("conversation_name", conversationName);
                    } else {
                        intent.putExtra("conversation_name", conversationName);
                        // Only direct chats carry the other participant's UUID.
                        intent.putExtra("yocketerUUID", model.getYocketerUUID(session));
                    }
                    // The tag is the string "true" or "false" that the showCount observer set on
                    // this row's view.
                    if(v.getTag().toString().equalsIgnoreCase("true")){
                        intent.putExtra("hasUnreadMessages",true);
                    } else {
                        intent.putExtra("hasUnreadMessages", false);
                    }
                    context.startActivity(intent);
                }
            });

        } catch (Exception e) {
            // Any failure while binding clears the row's texts and click handlers.
            holder.name.setText("");
            holder.last_message.setText("");
            holder.view.setOnClickListener(null);
            holder.view.setOnLongClickListener(null);
            Toast.makeText(context, "Something went Wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mConversations.size();
    }

    /**
     * Observes the unread count for one conversation. The observer lives as long as the context's
     * lifecycle, and each bind adds another observer.
     */
    private void showCount(String conversationId, final ConversationHolder holder) {
        this.chatDatabase.messagesDao().getMessagesbyConversationId(conversationId)
                .observe(((LifecycleOwner) context),
                        new Observer<Integer>() {
                            @Override
                            public void onChanged(Integer integer) {
                                // A null value changes nothing, so the badge and tag keep their
                                // earlier state.
                                if (integer != null) {
                                    if (integer > 0) {
                                        holder.unread_Count.setVisibility(View.VISIBLE);
                                        holder.unread_Count.setText(String.valueOf(integer));
                                        // The initial badge turns orange whenever there are unread
                                        // messages.
                                        holder.yocketerIcon.setBackgroundResource(R.drawable.circle_icons_orange);
                                        holder.view.setTag("true");

                                    } else {
                                        holder.unread_Count.setVisibility(View.INVISIBLE);
                                        holder.yocketerIcon.setBackgroundResource(R.drawable.circle_icons);
                                        holder.view.setTag("false");
                                    }
                                }
                            }
                        });
    }


    /**
     * Muting asks for confirmation first. Unmuting happens at once and shows a toast.
     */
    private void muteGroup(final String conversationId) {
        if (!session.isGroupMute(conversationId)) {
            new android.app.AlertDialog.Builder(context)
                    .setMessage("You wont be notified when you receive new messages")
                    .setTitle("Confirm")
                    .setPositiveButton("Mute", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FirebaseAnalytics.getInstance(context).logEvent("group_mute", null);
                            session.setGroupMute(conversationId, true);
                            // Every row is rebound so the mute icon matches the new state.
                            notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
        } else {
            session.setGroupMute(conversationId, false);
            notifyDataSetChanged();
            FirebaseAnalytics.getInstance(context).logEvent("group_unmute", null);
            Toast.makeText(context, "Great! You will be notified when you receive new messages.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Declared here, but this adapter only takes and calls onGroupConversationLongClickListener.
     */
    public interface onChatConversationLongClickListener {
        void onUnblockUser(String conversationId);

        void onReportAndBlockUser(Conversation conversation);

    }

    /**
     * Receives the index 1 action from the long-press menu for both groups and direct chats.
     */
    public interface onGroupConversationLongClickListener {
        void onLeaveAndDeleteGroup(String conversationId);

        void onReportAndBlockUser(Conversation conversation);

        void onUnblockUser(String conversationId);
    }


    /**
     * Holds the row's views. All of them are looked up once, when the holder is created.
     */
    public class ConversationHolder extends RecyclerView.ViewHolder {

        CircularImageView groupIcon;
        TextView yocketerIcon;
        TextView name;
        TextView last_message;
        TextView timestamp;
        TextView unread_Count;
        ImageView muteIcon;
        ConstraintLayout view;
        ImageView admitIcon;

        public ConversationHolder(View itemView) {
            super(itemView);

            groupIcon = itemView.findViewById(R.id.item_group_conversation_image);
            admitIcon = itemView.findViewById(R.id.item_group_conversation_admit_icon);
            yocketerIcon = itemView.findViewById(R.id.item_conversation_init);
            muteIcon = itemView.findViewById(R.id.item_conversation_mute_icon);
            name = itemView.findViewById(R.id.item_group_conversation_name);
            last_message = itemView.findViewById(R.id.item_group_conversation_last_message);
            timestamp = itemView.findViewById(R.id.item_conversation_time);
            unread_Count = itemView.findViewById(R.id.item_conversation_count);
            view = itemView.findViewById(R.id.item_conversation_view);
        }
    }

    }
