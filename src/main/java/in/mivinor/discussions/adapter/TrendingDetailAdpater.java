/*
 * Lists one user's trending comments, each card showing the comment, where it was posted, the
 * discussion title as plain text and a colour label. The user id given to the constructor applies
 * to every row: tapping a card opens ViewPosts for that post, passing the label colour,
 * setFocus=false, and canDelete when that id equals the logged-in user's id.
 */
package in.mivinor.discussions.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.discussions.model.TrendingDetailModel;
import in.mivinor.discussions.view.activity.ViewPosts;
import in.mivinor.utils.SessionManagement;

import java.util.List;

public class TrendingDetailAdpater extends RecyclerView.Adapter<TrendingDetailAdpater.ViewHolder> {

    private Context context;
    private List<TrendingDetailModel> trendingDetailModelList;
    private String yocketerId;

    /**
     * The yocketerId is the author of all listed comments and is compared with the session user on
     * each tap to decide canDelete.
     */
    public TrendingDetailAdpater(String yocketerId, Context context, List<TrendingDetailModel> trendingDetailModelList) {
        this.trendingDetailModelList = trendingDetailModelList;
        this.context = context;
        this.yocketerId = yocketerId;
    }

    @Override
    public TrendingDetailAdpater.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_yocketers_detail, parent, false);

        TrendingDetailAdpater.ViewHolder viewHolder = new TrendingDetailAdpater.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TrendingDetailAdpater.ViewHolder holder, int position) {
        final TrendingDetailModel trendingDetailModel = trendingDetailModelList.get(position);
        holder.postContent.setText(trendingDetailModel.getComment());
        holder.postedIn.setText(trendingDetailModel.getPostedIn());
        // fromHtml parses markup and toString drops the styling, so tags and entities in the title
        // show as plain text.
        holder.discussion.setText(Html.fromHtml(trendingDetailModel.getDiscussionName()).toString());
        // The label colour string must be parseable by Color.parseColor, e.g. "#RRGGBB"; the same
        // string goes to ViewPosts as post_color.
        holder.label.setBackgroundColor(Color.parseColor(trendingDetailModel.getLabelColor()));
        holder.trendingDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The post id is parsed as a decimal int at tap time, not when the row binds.
                int postId = Integer.parseInt(trendingDetailModel.getPostId());
                Intent intent = new Intent(context, ViewPosts.class);
                intent.putExtra("post_id", postId);
                intent.putExtra("post_color", trendingDetailModel.getLabelColor());
                intent.putExtra("setFocus", false);
                // A SessionManagement is built on each tap to read the current user id; a match
                // adds canDelete=true, otherwise the extra is absent.
                if (yocketerId.equals(new SessionManagement(context).getUserId())) {
                    intent.putExtra("canDelete", true);
                }
                context.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        // One card per model with no header row, so position maps directly to list index.
        return trendingDetailModelList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView postContent, discussion, postedIn;
        protected View label;
        protected CardView trendingDetail;

        public ViewHolder(View view) {
            super(view);
            postContent = (TextView) view.findViewById(R.id.post_content);
            discussion = (TextView) view.findViewById(R.id.discussion);
            postedIn = (TextView) view.findViewById(R.id.posted_in);
            label = view.findViewById(R.id.label);
            trendingDetail = (CardView) view.findViewById(R.id.trending_detail_card);
        }
    }
}
