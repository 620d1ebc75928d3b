/*
 * Shows trending users as chips, each with a profile picture, name, comment count and an
 * "@"-prefixed nickname. Positions map one-to-one to the list, and tapping a chip opens
 * TrendingYocketersPosts for that user, passing their id under the "post_id" extra together with
 * their name.
 */
package in.mivinor.discussions.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.mivinor.R;
import in.mivinor.discussions.db.entities.TrendingYocketer;
import in.mivinor.discussions.view.activity.TrendingYocketersPosts;

import java.util.List;

public class TrendingYocketersAdapter extends RecyclerView.Adapter<TrendingYocketersAdapter.ViewHolder> {

    private Context context;
    private List<TrendingYocketer> trendingModelList;

    public TrendingYocketersAdapter(Context context, List<TrendingYocketer> trendingModelList) {
        this.context = context;
        this.trendingModelList = trendingModelList;
    }

    @Override
    public TrendingYocketersAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chips_trending_yocketers, parent, false);

        TrendingYocketersAdapter.ViewHolder viewHolder = new TrendingYocketersAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TrendingYocketersAdapter.ViewHolder holder, int position) {
        final TrendingYocketer trendingModel = trendingModelList.get(position);

        // The user drawable shows while the picture loads; the request goes into this holder's
        // ImageView, so a recycled chip gets the new user's image.
        Glide.with(context).load(trendingModel.getProfilePic()).placeholder(R.drawable.user).into(holder.profilePic);

        holder.name.setText(trendingModel.getName());
        // The count is concatenated as is, so 5 becomes "5 Comments".
        holder.comments.setText(trendingModel.getPostsNumber() + " Comments");
        holder.nickname.setText("@" + trendingModel.getNickname());
        holder.trendingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user id is sent under the key "post_id", and the name is sent alongside it.
                Intent intent = new Intent(context, TrendingYocketersPosts.class);
                intent.putExtra("post_id", trendingModel.getUserId());
                intent.putExtra("name", trendingModel.getName());
                context.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        // No header row, so the count equals the list size and an empty list shows nothing.
        return trendingModelList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView name, comments, nickname;
        protected View trendingCard;
        ImageView profilePic;

        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            comments = (TextView) view.findViewById(R.id.comments);
            trendingCard = view.findViewById(R.id.click_layout);
            nickname = (TextView) view.findViewById(R.id.nick_name);
            profilePic = (ImageView) view.findViewById(R.id.userProfilePic);
        }
    }
}
