/*
 * Shows a list of discussion posts below one header row, with row 0 as the header and each later
 * row bound from the post list at one index lower. getItemViewType marks row 0 as type 99, so
 * onCreateViewHolder inflates the help-text layout for it and the post layout for the rest; a
 * single holder class serves both. The key passed in picks the row style: 0 shows author and date,
 * 1 or more shows category colour and last activity, and 2 also hides the header text. Tapping a
 * row or its reply area opens ViewPosts for that post and marks it deletable when its author id
 * matches the session user.
 */
package in.mivinor.discussions.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import in.mivinor.R;
import in.mivinor.discussions.model.PostsModel;
import in.mivinor.discussions.view.activity.ViewPosts;
import in.mivinor.utils.SessionManagement;
import in.mivinor.view.imageview.ImageViewFontAwesome;

import java.util.List;

public class AdapterPostsCategory extends RecyclerView.Adapter<AdapterPostsCategory.myViewHolder> {

    private List<PostsModel> list;
    private Context context;
    /**
     * Picks the layout variant in onBindViewHolder: 0 gives the author view, any value of 1 or
     * more gives the category view, and exactly 2 also hides the header text.
     */
    int key = 0;
    /**
     * Set only by the four-argument constructor and null otherwise; it drives both the header
     * wording and the letter shown in place of a missing picture.
     */
    private String yocketer_name;
    SessionManagement sessionManagement;

    public AdapterPostsCategory(Context context, List<PostsModel> list, int key) {
        this.list = list;
        this.context = context;
        this.key = key;
        sessionManagement = new SessionManagement(context);
    }

    /**
     * Use this form when the list holds one author's posts, so the header can name them and rows
     * can show their initial.
     */
    public AdapterPostsCategory(Context context, List<PostsModel> list, int key, String yocketer_name) {
        this.list = list;
        this.context = context;
        this.key = key;
        this.yocketer_name = yocketer_name;
        sessionManagement = new SessionManagement(context);
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 0 gets the header layout; getItemViewType returns 99 only for
        // position 0, so exactly one header is inflated.
        if (viewType != 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.applicants_helptext, parent, false);
            return new myViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.posts_list_item2, parent, false);
            return new myViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty list still yields a count of 1 and shows just
        // the header.
        return list.size() + 1;
    }

    @Override
    public void onBindViewHolder(final myViewHolder holder, int position) {
        // The header holder comes from the help-text layout, so only helpText is used here; the
        // post fields of that holder may be null because findViewById returns null for ids the
        // layout lacks.
        if (position == 0) {
            if (key == 2) {
                holder.helpText.setVisibility(View.GONE);
            } else {
                if (yocketer_name != null && !yocketer_name.isEmpty()) {
                    holder.helpText.setText("All discussions started by " + yocketer_name);
                } else
                    holder.helpText.setText("All discussions");
            }
        } else {
            // Rows are shifted by the header: position 3 reads list index 2.
            final PostsModel model = list.get(position - 1);
            holder.likesCount.setText(String.valueOf(model.getLikes()));
            holder.commentsCount.setText(String.valueOf(model.getComments()));
            holder.descTv.setText(model.getMessage());


            // Author variant: shows the poster's name and date and hides all category decoration.
            if (key == 0) {
                holder.nameTv.setText(model.getYocketerName());
                holder.categoryText.setVisibility(View.GONE);
                holder.colorBand.setVisibility(View.GONE);
                holder.categoryLayout.setVisibility(View.GONE);
                holder.dateTv.setText(model.getMivinorDate1());
            } else if (key >= 1) {
                holder.categoryText.setText(model.getCategory());
                holder.nameTv.setVisibility(View.GONE);
                holder.dateTv.setVisibility(View.GONE);
                holder.lastPostedAt.setVisibility(View.VISIBLE);
                holder.lastPostedAt.setText("Last activity: " + model.getMivinorDate());
                // Color.parseColor accepts strings such as "#RRGGBB" or a named colour; the same
                // getColor value is also passed on to ViewPosts as post_color.
                holder.categoryText.setTextColor(Color.parseColor(model.getColor()));
                holder.colorBand.setBackgroundColor(Color.parseColor(model.getColor()));
                holder.bottomLayout.setVisibility(View.GONE);
                holder.latestCommentLayout.setVisibility(View.GONE);
            }
            // The initial comes from the adapter's author name rather than from the post, so every
            // row shows the same letter; without a name the text is left unchanged.
            if (yocketer_name != null && !yocketer_name.isEmpty()) {
                holder.profileInitialText.setText("" + yocketer_name.charAt(0));
            }
            // With no picture URL no load starts; any earlier image is cleared and
            // profileInitialText is shown.
            if (!TextUtils.isEmpty(model.getProfile_picture_url()))
                Glide.with(context)
                        .load(model.getProfile_picture_url())
                        .listener(new RequestListener<Drawable>() {
                            // Returning false from either callback lets Glide go on to set the
                            // image or error drawable itself; the callbacks only toggle the
                            // initial so it shows exactly when no picture is displayed.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                holder.profileInitialText.setVisibility(View.VISIBLE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                holder.profileInitialText.setVisibility(View.GONE);
                                return false;
                            }
                        }).into(holder.profileImage);
            else {
                Glide.with(context).clear(holder.profileImage);
                holder.profileInitialText.setVisibility(View.VISIBLE);
            }


            // The post id is parsed as an int when tapped, so getPostId must hold a decimal
            // number; canDelete is put only on an id match and is absent otherwise.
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
                    context.startActivity(intent);
                }
            });
            // Same as the row tap but adds setFocus=true, which ViewPosts receives alongside the
            // post id and colour.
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
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {

        // 99 tags the header and 0 every post row; onCreateViewHolder only checks whether the type
        // is 0.
        if (position == 0)
            return 99;
        else
            return 0;
    }

    /**
     * One holder type for both layouts: each field is looked up by id and holds null when the
     * inflated layout has no such view.
     */
    public static class myViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv, descTv, dateTv, categoryText, likesCount, commentsCount, lastPostedAt;
        View colorBand;
        View clickLayout, replyLayout, bottomLayout;
        TextView helpText;
        LinearLayout categoryLayout;
        RelativeLayout commentTextLayout, latestCommentLayout;
        View rootLayout, bottomDivider;
        ImageView profileImage;
        ImageViewFontAwesome profileInitialText;

        public myViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            clickLayout = itemView.findViewById(R.id.selector_posts);
            colorBand = itemView.findViewById(R.id.posts_color_band);
            bottomLayout = itemView.findViewById(R.id.bottomLayoutPost);
            categoryLayout = (LinearLayout) itemView.findViewById(R.id.categoryLayout);
            categoryText = (TextView) itemView.findViewById(R.id.post_category);
            replyLayout = itemView.findViewById(R.id.replyLayout);
            lastPostedAt = (TextView) itemView.findViewById(R.id.last_activity);
            nameTv = (TextView) itemView.findViewById(R.id.post_name);
            profileImage = (ImageView) itemView.findViewById(R.id.post_profile_pic);
            profileInitialText = (ImageViewFontAwesome) itemView.findViewById(R.id.post_profile_name_initial);
            descTv = (TextView) itemView.findViewById(R.id.post_message);
            dateTv = (TextView) itemView.findViewById(R.id.post_time);
            likesCount = (TextView) itemView.findViewById(R.id.likesCount);
            commentsCount = (TextView) itemView.findViewById(R.id.commentsCount);
            helpText = (TextView) itemView.findViewById(R.id.adapterHelpText);
            latestCommentLayout = itemView.findViewById(R.id.latestCommentLayout);
        }
    }
}
