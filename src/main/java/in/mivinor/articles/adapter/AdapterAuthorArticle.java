/*
 * Shows an author's articles as similar_article_card rows. Each row gets the title and a subtitle
 * made of "On " followed by the creation time as formatted by GetTime. Tapping a row starts
 * ViewArticle with that article's id as the "article_id" extra. The list is held by reference and
 * read directly for both the count and each bind.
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
import in.mivinor.articles.model.AuthorArticle;
import in.mivinor.articles.view.activity.ViewArticle;
import in.mivinor.utils.GetTime;

import java.util.List;

public class AdapterAuthorArticle extends RecyclerView.Adapter<AdapterAuthorArticle.CategoryViewHolder> {

    private List<AuthorArticle> authorArticleList;
    private Context context;

    public AdapterAuthorArticle(Context context, List<AuthorArticle> authorArticleList) {
        this.context = context;
        this.authorArticleList = authorArticleList;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.similar_article_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Unlike AdapterArticles, there is no bounds check here; RecyclerView only asks for
        // positions below getItemCount.
        final AuthorArticle authorArticle = authorArticleList.get(position);

        holder.title.setText(authorArticle.getTitle());
        holder.content.setText("On " + GetTime.formatTime(authorArticle.getCreatedAt()));

        // The listener uses the final authorArticle captured at bind time, so a recycled row opens
        // whichever article it was last bound to.
        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ViewArticle.class);
                intent.putExtra("article_id", authorArticle.getId());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return authorArticleList.size();
    }


    /**
     * Looks up the same view ids as SimilarViewHolder, because both inflate similar_article_card.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView title, content;
        View clickLayout;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.subtitle);
            clickLayout = itemView.findViewById(R.id.click_layout);
        }
    }
}
