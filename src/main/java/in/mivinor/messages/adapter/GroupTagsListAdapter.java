/*
 * Shows a list of group chat tags, one text row per tag, with no click handling. The list is held
 * by reference, so a caller that changes it must notify the adapter.
 */
package in.mivinor.messages.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.messages.model.GroupInfo;

import java.util.List;

public class GroupTagsListAdapter extends RecyclerView.Adapter<GroupTagsListAdapter.TagsViewHolder> {
    Context ctx;
    List<GroupInfo.GroupChatTag> tagsList;

    public GroupTagsListAdapter(Context ctx, List<GroupInfo.GroupChatTag> tagsList) {
        this.ctx = ctx;
        this.tagsList = tagsList;
    }

    @NonNull
    @Override
    public GroupTagsListAdapter.TagsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.list_item_group_tag, parent, false);
        return new TagsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupTagsListAdapter.TagsViewHolder holder, int position) {
        // Row position maps straight to a list index, and the row count comes from the same list's
        // size.
        GroupInfo.GroupChatTag tag = tagsList.get(position);
        holder.tvTagName.setText(tag.getTag());
    }

    @Override
    public int getItemCount() {
        return tagsList.size();
    }

    public class TagsViewHolder extends RecyclerView.ViewHolder {
        TextView tvTagName;

        public TagsViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTagName = itemView.findViewById(R.id.group_chat_tag);
        }
    }
}
