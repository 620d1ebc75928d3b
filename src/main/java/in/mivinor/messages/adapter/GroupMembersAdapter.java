/*
 * Pages a group's members out of Firestore and draws each one in the conversation row layout, with
 * an orange "Admin" badge on admins. The paging base class supplies the document snapshots.
 * onBindViewHolder fills a row, and the holder's click handler turns the tapped snapshot back into
 * a Member. A tap on another member opens their profile directly, or, when the adapter was built
 * for an admin, opens a three-choice dialog whose remove and admin-toggle choices go to the
 * AdminActionListener. The session's user id is checked on every tap so that the signed-in user's
 * own row does nothing.
 */
package in.mivinor.messages.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;

import in.mivinor.OthersProfileActivity;
import in.mivinor.R;
import in.mivinor.messages.model.Member;
import in.mivinor.messages.view.activity.GroupInfoActivity;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

public class GroupMembersAdapter extends FirestorePagingAdapter<Member, GroupMembersAdapter.GroupInfoViewHolder> {
    private static final String TAG = GroupInfoActivity.class.getSimpleName();
    Context context;
    /**
     * Whether the viewing user may manage members; it decides between the action dialog and a
     * direct profile open on tap.
     */
    boolean admin;
    private AdminActionListener actionListener;
    /**
     * Built once from the context and used to read the signed-in user's uuid on each row tap.
     */
    SessionManagement session;

    public GroupMembersAdapter(@NonNull FirestorePagingOptions<Member> options, Context context, boolean admin, AdminActionListener actionListener) {
        super(options);
        this.context = context;
        this.admin = admin;
        this.actionListener = actionListener;
        session = new SessionManagement(context);
    }

    @NonNull
    @Override
    public GroupInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_conversation, parent, false);
        return new GroupInfoViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull GroupInfoViewHolder holder, int position, @NonNull Member member) {
        String initCapital;
        // Null or empty names fall back to the letter "Y"; otherwise the first character is shown
        // lower-cased, so "Alpha" shows "a".
        if (member.getName() != null && member.getName().length() > 0) {
            initCapital = member.getName().substring(0, 1);
            initCapital = initCapital.toLowerCase();
            holder.init.setText(initCapital);
        } else {
            holder.init.setText("Y");
        }

        holder.name.setText(member.getName());
        holder.nickname.setText(member.getNickname());

        // The time view of the shared conversation layout doubles as the admin badge; rows are
        // recycled, so non-admin rows must set it GONE or an earlier admin's badge would stay
        // visible.
        if (member.isAdmin()) {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setBackgroundResource(R.drawable.custom_button_orange);
            holder.time.setText("Admin");
            holder.time.setTextColor(ContextCompat.getColor(context,android.R.color.white));
        } else {
            holder.time.setVisibility(View.GONE);
        }
    }

    class GroupInfoViewHolder extends RecyclerView.ViewHolder {
        View clickLayout;
        TextView name, nickname, init, time;
        ImageView icon;

        public GroupInfoViewHolder(@NonNull View itemView) {
            super(itemView);
            clickLayout = itemView.findViewById(R.id.item_conversation_view);
            name = itemView.findViewById(R.id.item_conversation_name);
            nickname = itemView.findViewById(R.id.item_conversation_nickname);
            init = itemView.findViewById(R.id.item_conversation_init);
            icon = itemView.findViewById(R.id.item_conversation_icon);
            time = itemView.findViewById(R.id.item_conversation_time);

            // The listener is set once per holder, not on each bind, so the member is read from
            // the current adapter position at tap time instead of being captured during binding.
            clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getItem returns the Firestore snapshot at that position, which is mapped
                    // back into a Member here.
                    Member member = getItem(getAdapterPosition()).toObject(Member.class);
                    // A tap on the user's own row is ignored, whether or not they are an admin.
                    if (!session.getUserUuid().equals(member.getUuid())) {
                        if (admin) {
                            // Only the third label changes with the member's current role; choice
                            // 2 calls makeOrRemoveGroupAdmin in both cases, so the listener must
                            // read member.isAdmin() to choose the direction.
                            final String[] options = !member.isAdmin()
                                    ? new String[]{"Check " + member.getName() + " profile", "Remove " + member.getName(), "Make group admin"}
                                    : new String[]{"Check " + member.getName() + " profile", "Remove " + member.getName(), "Remove group admin"};
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setItems(options, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Util.debugLog(TAG, "dialog click " + which);
                                    switch (which) {
                                        case 0:
                                            openProfile(member);
                                            break;
                                        case 1:
                                            // The position is read again when the choice is made,
                                            // so it gives the row's place at that moment.
                                            actionListener.removeFromGroup(member, getAdapterPosition());
                                            break;
                                        case 2:
                                            actionListener.makeOrRemoveGroupAdmin(member);
                                            break;
                                    }
                                }
                            });
                            builder.show();
                        } else {
                            openProfile(member);
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts the other-user profile screen with the member's uuid under the "uuid" extra.
     */
    private void openProfile(Member member) {
        Intent intent = new Intent(context, OthersProfileActivity.class);
        intent.putExtra("uuid", member.getUuid());
        context.startActivity(intent);
    }

    /**
     * Implemented by the owning screen, which carries out the member changes that this adapter
     * only requests.
     */
    public interface AdminActionListener {
        void removeFromGroup(Member member, int position);

        void makeOrRemoveGroupAdmin(Member member);
    }
}
