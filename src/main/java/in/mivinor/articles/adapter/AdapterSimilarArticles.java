/*
 * Shows related articles as similar_article_card rows, each with the title and a "By " line naming
 * the article's author. Tapping a row opens ViewArticle with that article's id as "article_id".
 * The list passed in is read by reference, and the stored context serves both for inflating rows
 * and for starting the activity.
 */
package in.mivinor.articles.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.articles.model.SimilarArticle;
import in.mivinor.articles.view.activity.ViewArticle;

import java.util.List;

public class AdapterSimilarArticles extends RecyclerView.Adapter<AdapterSimilarArticles.SimilarViewHolder> {

    private List<SimilarArticle> list;
    private Context context;

    public AdapterSimilarArticles(List<SimilarArticle> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @Override
    public SimilarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimilarViewHolder(LayoutInflater.from(context).inflate(R.layout.similar_article_card, parent, false));
    }

    @Override
    public void onBindViewHolder(SimilarViewHolder holder, int position) {

        final SimilarArticle article = list.get(position);
        holder.title.setText(article.getTitle());
        // The author is read through getAuthor, so each SimilarArticle must carry an author object
        // for this line to produce a name.
        holder.content.setText("By " + article.getAuthor().getName());

        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ViewArticle.class);
                intent.putExtra("article_id", article.getId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Only delegates to the base implementation; nothing per-row is released on detach.
     */
    @Override
    public void onViewDetachedFromWindow(SimilarViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class SimilarViewHolder extends RecyclerView.ViewHolder {
        TextView title, content;
        View clickLayout;

        /**
         * Uses the same ids as AdapterAuthorArticle's holder, because both inflate
         * similar_article_card.
         */
        public SimilarViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.subtitle);
            clickLayout = itemView.findViewById(R.id.click_layout);

        }
    }
}
