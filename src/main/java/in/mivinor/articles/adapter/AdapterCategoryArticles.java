/*
 * Lists the articles of one category as article_short_card rows, showing the title and the excerpt
 * with its HTML converted to plain text. Tapping a row starts ViewArticle carrying the article's
 * id as "article_id". Unlike the other adapters here, rows are inflated with the parent's context.
 * The stored context is used only to build and start the click intent.
 */
package in.mivinor.articles.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.articles.model.Article;
import in.mivinor.articles.view.activity.ViewArticle;

import java.util.ArrayList;
import java.util.List;

public class AdapterCategoryArticles extends RecyclerView.Adapter<AdapterCategoryArticles.ArticleCategoryViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list, which is kept by reference.
     */
    private List<Article> articleList = new ArrayList<>();
    private Context context;

    public AdapterCategoryArticles(List<Article> list, Context context) {
        this.articleList = list;
        this.context = context;
    }

    @Override
    public ArticleCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.article_short_card, parent, false);

        return new ArticleCategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ArticleCategoryViewHolder holder, int position) {
        final Article article = articleList.get(position);
        holder.title.setText(article.getTitle());
        // The flags overload of fromHtml exists from API 24 onward. toString strips the spans, so
        // the row shows plain text only.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.content.setText(Html.fromHtml(article.getExcerpt(), Html.FROM_HTML_MODE_LEGACY).toString());
        } else {
            holder.content.setText(Html.fromHtml(article.getExcerpt()).toString());
        }


        // Each bind replaces the previous listener, so a recycled row always opens the article
        // currently bound to it.
        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ViewArticle.class);
                intent.putExtra("article_id", article.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return articleList.size();
    }


    public static class ArticleCategoryViewHolder extends RecyclerView.ViewHolder {

        TextView title, content;
        View clickLayout;

        public ArticleCategoryViewHolder(View itemView) {
            super(itemView);
            // Uses the same ids as the card in AdapterArticles, but in a different layout file.
            clickLayout = itemView.findViewById(R.id.article_click_layout);
            title = itemView.findViewById(R.id.article_title);
            content = itemView.findViewById(R.id.article_content);
        }
    }

}
