/*
 * Shows post search results under a single header row, with row 0 as the header and each later row
 * bound from the post list at one index lower. Header text is passed in, and an empty string hides
 * it; post rows show author, date, message and a category label tinted by the post's colour.
 * Tapping a row or its reply area starts ViewPosts for a result via startActivityForResult with
 * request code 1, so the hosting Activity can react when that screen returns. The context must
 * therefore be an Activity.
 */
package in.mivinor.discussions.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.discussions.model.PostsModel;
import in.mivinor.discussions.view.activity.ViewPosts;
import in.mivinor.utils.SessionManagement;

import java.util.List;

public class AdapterSearchPosts extends RecyclerView.Adapter<AdapterSearchPosts.myViewHolder> {

    private Context context;
    private List<PostsModel> list;
    /**
     * The default is replaced by whatever the constructor receives, so callers pass "" to hide the
     * header rather than null, since equals is called on it in onBindViewHolder.
     */
    private String headerText = "Search results";
    private SessionManagement sessionManagement;

    public AdapterSearchPosts(Context context, List<PostsModel> list, String headerText) {
        this.context = context;
        this.list = list;
        this.headerText = headerText;
        sessionManagement = new SessionManagement(context);
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only position 0 has type 99, so it alone gets the help-text layout and all other rows
        // the post layout.
        if (viewType == 99) {
            View view = LayoutInflater.from(context).inflate(R.layout.applicants_helptext, parent, false);
            return new myViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.posts_list_item2, parent, false);
            return new myViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, int position) {
        // On the header holder only the help text and filter bar are used; the filter bar is
        // always hidden here and the text is hidden when empty.
        if (position == 0) {
            if (headerText.equals("")) {
                holder.helpText.setVisibility(View.GONE);
            }
            holder.postFilterLayout.setVisibility(View.GONE);
            holder.helpText.setText(headerText);
        } else {
            // Search rows never show the latest comment or bottom bar, so these are hidden on each
            // bind before the post fields are filled.
            holder.latestCommentLayout.setVisibility(View.GONE);
            // Position 1 maps to list index 0, because the header occupies position 0.
            final PostsModel model = list.get(position - 1);

            holder.nameTv.setText(model.getYocketerName());
            holder.dateTv.setText(model.getMivinorDate1());
            holder.bottomLayout.setVisibility(View.GONE);
            holder.descTv.setText(model.getMessage());
            holder.categoryText.setText(model.getCategory());
            // A colour string that parseColor cannot read throws; the catch logs it and leaves the
            // label and band with their current colours instead of failing the bind.
            try {
                holder.categoryText.setTextColor(Color.parseColor(model.getColor()));
                holder.colorBand.setBackgroundColor(Color.parseColor(model.getColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cast requires an Activity context; request code 1 is what the caller's
            // onActivityResult sees when ViewPosts closes.
            holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int postId = Integer.parseInt(model.getPostId());
                    Intent intent = new Intent(context, ViewPosts.class);
                    intent.putExtra("post_id", postId);
                    intent.putExtra("post_color", model.getColor());
                    if (model.getYocketer_id().equals(sessionManagement.getUserId())) {
                        intent.putExtra("canDelete", true);
                    }
                    ((Activity) context).startActivityForResult(intent, 1);
                }
            });
            // Same launch as the row tap, with setFocus=true added.
            holder.replyLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int postId = Integer.parseInt(model.getPostId());
                    Intent intent = new Intent(context, ViewPosts.class);
                    intent.putExtra("post_id", postId);
                    intent.putExtra("post_color", model.getColor());
                    intent.putExtra("setFocus", true);
                    if (model.getYocketer_id().equals(sessionManagement.getUserId())) {
                        intent.putExtra("canDelete", true);
                    }
                    ((Activity) context).startActivityForResult(intent, 1);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Adds the header slot, so an empty result list still shows one row.
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0)
            return 99;
        else
            return 0;
    }


    /**
     * Shared by both layouts; views missing from the inflated layout leave their fields null, and
     * some fields here are looked up but not used in binding.
     */
    public static class myViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv, descTv, dateTv, dialogTitle, categoryText, likesCount, commentsCount;
        TextView helpText;
        View colorBand;
        View clickLayout, commentDivider, replyLayout;
        RelativeLayout commentTextLayout, bottomLayout, latestCommentLayout;
        LinearLayout postFilterLayout;
        View rootLayout;
        ProgressBar progressBar;

        public myViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            clickLayout = itemView.findViewById(R.id.selector_posts);
            colorBand = itemView.findViewById(R.id.posts_color_band);
            categoryText = (TextView) itemView.findViewById(R.id.post_category);
            replyLayout = itemView.findViewById(R.id.replyLayout);
            nameTv = (TextView) itemView.findViewById(R.id.post_name);
            descTv = (TextView) itemView.findViewById(R.id.post_message);
            dateTv = (TextView) itemView.findViewById(R.id.post_time);
            likesCount = (TextView) itemView.findViewById(R.id.likesCount);
            commentsCount = (TextView) itemView.findViewById(R.id.commentsCount);
            helpText = (TextView) itemView.findViewById(R.id.adapterHelpText);
            bottomLayout = itemView.findViewById(R.id.bottomLayoutPost);
            latestCommentLayout = itemView.findViewById(R.id.latestCommentLayout);
            postFilterLayout = itemView.findViewById(R.id.post_filter_layout);
            dialogTitle = itemView.findViewById(R.id.dialog_title);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
