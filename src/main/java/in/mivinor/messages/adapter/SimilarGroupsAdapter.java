/*
 * Lists suggested group chats as cards, each showing a name and a background image. The image URL
 * is Urls.GROUP_BG_IMAGE followed by the group's bgImage value, and Glide loads it only when
 * Util.isValidImageName accepts that value; otherwise the default image is set directly. Tapping a
 * card opens GroupInviteActivity for that group and animates the name and image into it as shared
 * elements.
 */
package in.mivinor.messages.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.mivinor.R;
import in.mivinor.messages.model.GroupSuggestionsResponse;
import in.mivinor.messages.view.activity.GroupInviteActivity;
import in.mivinor.network.Urls;
import in.mivinor.utils.Util;

import java.util.List;

public class SimilarGroupsAdapter extends RecyclerView.Adapter<SimilarGroupsAdapter.GroupSuggestionViewHolder> {
    private List<GroupSuggestionsResponse.GroupChats> groupSuggestionsList;
    private Context context;

    public SimilarGroupsAdapter(Context context, List<GroupSuggestionsResponse.GroupChats> groupSuggestionsList) {
        this.groupSuggestionsList = groupSuggestionsList;
        this.context = context;
    }


    @NonNull
    @Override
    public GroupSuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_group_suggestions, parent, false);
        return new GroupSuggestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupSuggestionViewHolder holder, int position) {
        GroupSuggestionsResponse.GroupChats groupSuggestion = groupSuggestionsList.get(position);
        // Built before the check, but used only if the image name passes it.
        String bgImageUrl = Urls.GROUP_BG_IMAGE + groupSuggestion.getBgImage();
        holder.name.setText(groupSuggestion.getName());
        if (Util.isValidImageName(groupSuggestion.getBgImage())) {
            // The default image serves as both placeholder and error image, so the slot shows it
            // while loading and after a failed load.
            Glide.with(context).load(bgImageUrl)
                    .error(R.drawable.default_university_image)
                    .placeholder(R.drawable.default_university_image)
                    .into(holder.icon);
        } else {
            // Setting it directly also replaces any image left in this recycled holder by an
            // earlier bind.
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.default_university_image));
        }
        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GroupInviteActivity.class);
                // The invite screen receives the Firestore group id and the display name under
                // "groupId" and "groupName".
                intent.putExtra("groupId", groupSuggestion.getFirestoreGroupId());
                intent.putExtra("groupName", groupSuggestion.getName());
                String universityNameTransitionName = context.getString(R.string.university_name_transition);
                String universityImageTransitionName = context.getString(R.string.university_img_transition);
                // The name and image views are paired with transition names from string resources;
                // the scene transition matches them with views carrying the same names in the
                // started screen.
                Pair<View, String> universityNamePair = Pair.create((View) holder.name, universityNameTransitionName);
                Pair<View, String> universityImgPair = Pair.create((View) holder.icon, universityImageTransitionName);
                // The context must be an Activity, because it is cast here to build the scene
                // transition; any other context throws ClassCastException on tap.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, universityNamePair, universityImgPair);
                context.startActivity(intent, options.toBundle());
            }
        });
    }

    @Override
    public int getItemCount() {
        return groupSuggestionsList.size();
    }

    class GroupSuggestionViewHolder extends RecyclerView.ViewHolder {
        View clickLayout;
        ImageView icon;
        TextView name, joinButton;

        public GroupSuggestionViewHolder(@NonNull View itemView) {
            super(itemView);
            clickLayout = itemView.findViewById(R.id.item_group_suggestion_card);
            name = itemView.findViewById(R.id.item_group_suggestion_name);
            icon = itemView.findViewById(R.id.item_group_suggestion_image);
            joinButton = itemView.findViewById(R.id.item_group_suggestion_button);
        }
    }
}
