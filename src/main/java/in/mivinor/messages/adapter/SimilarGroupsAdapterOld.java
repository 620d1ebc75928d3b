/*
 * Binds a list of Members held in memory into the conversation row layout: name, nickname,
 * lower-cased first letter, and an orange "Admin" badge for admins. It reads straight from the
 * list passed to the constructor, and the row count is that list's size.
 */
package in.mivinor.messages.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.messages.model.Member;
import in.mivinor.messages.view.activity.GroupInfoActivity;
import in.mivinor.utils.SessionManagement;

import java.util.List;

public class SimilarGroupsAdapterOld extends RecyclerView.Adapter<SimilarGroupsAdapterOld.SimilarGroupsViewHolder> {
    private static final String TAG = GroupInfoActivity.class.getSimpleName();
    Context context;
    List<Member> list;
    boolean admin;
    private AdminActionListener actionListener;
    SessionManagement session;

    public SimilarGroupsAdapterOld(Context context, List<Member> list, boolean admin, AdminActionListener actionListener) {
        this.context = context;
        this.list = list;
        this.admin = admin;
        this.actionListener = actionListener;
        session = new SessionManagement(context);
    }

    @NonNull
    @Override
    public SimilarGroupsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_conversation, parent, false);
        return new SimilarGroupsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SimilarGroupsViewHolder holder, int position) {
        Member member = list.get(position);

        // Needs a non-null, non-empty name, because substring(0, 1) throws otherwise; e.g. "Alpha"
        // shows "a".
        String initCapital = member.getName().substring(0, 1);
        initCapital = initCapital.toLowerCase();
        holder.init.setText(initCapital);

        holder.name.setText(member.getName());
        holder.nickname.setText(member.getNickname());

        // Rows are recycled, so the badge view must be hidden again for non-admins or an earlier
        // row's badge would remain.
        if (member.isAdmin()) {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setBackgroundResource(R.drawable.custom_button_orange);
            holder.time.setText("Admin");
            holder.time.setTextColor(ContextCompat.getColor(context,android.R.color.white));
        } else {
            holder.time.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The list is read live, so changes to it show only after the caller notifies the adapter.
        return list.size();
    }

    /**
     * Holds one conversation row's views, looked up once when the row is inflated so binding need
     * not search the layout again.
     */
    class SimilarGroupsViewHolder extends RecyclerView.ViewHolder {
        View clickLayout;
        TextView name, nickname, init, time;
        ImageView icon;

        public SimilarGroupsViewHolder(@NonNull View itemView) {
            super(itemView);
            clickLayout = itemView.findViewById(R.id.item_conversation_view);
            name = itemView.findViewById(R.id.item_conversation_name);
            nickname = itemView.findViewById(R.id.item_conversation_nickname);
            init = itemView.findViewById(R.id.item_conversation_init);
            icon = itemView.findViewById(R.id.item_conversation_icon);
            time = itemView.findViewById(R.id.item_conversation_time);

        }
    }

    /**
     * Callback for member removal and admin changes; removeFromGroup also takes the row position.
     */
    public interface AdminActionListener {
        void removeFromGroup(Member member, int position);

        void makeOrRemoveGroupAdmin(Member member);
    }
}
