/*
 * Binds a list of ArticleModel items to RecyclerView cards inflated from article_card. Each card
 * shows the title, the HTML content flattened to plain text, the author name, the reformatted date
 * and an author picture loaded with Glide. Tapping a card starts ViewArticle with the article's id
 * under the "article_id" extra. The constructor's list is kept by reference, so the item count and
 * binding follow whatever that list holds when RecyclerView asks.
 */
package in.mivinor.articles.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.mivinor.R;
import in.mivinor.articles.model.ArticleModel;
import in.mivinor.articles.view.activity.ViewArticle;

import java.util.ArrayList;

public class AdapterArticles extends RecyclerView.Adapter<AdapterArticles.myViewHolder> {

    /**
     * The constructor replaces this with the caller's list, so the empty list exists only until
     * then.
     */
    private ArrayList<ArticleModel> list = new ArrayList<>();
    private Context context;

    public AdapterArticles(Context context, ArrayList<ArticleModel> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new myViewHolder(LayoutInflater.from(context).inflate(R.layout.article_card, parent, false));
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, int position) {
        // A position past the end of the list leaves the recycled card showing whatever it was
        // last bound to.
        if (position < list.size()) {
            ArticleModel model = list.get(position);

            holder.title.setText(model.getTitle());
            // The HTML is converted, then toString drops the styling spans, so only plain text is
            // shown. API 24 and newer need the flags overload; older releases have only the
            // single-argument one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.content.setText(Html.fromHtml(model.getContent(), Html.FROM_HTML_MODE_LEGACY).toString());
            } else {
                holder.content.setText(Html.fromHtml(model.getContent()).toString());
            }
            holder.authorName.setText(model.getAuthor_name());
            holder.articleTime.setText(model.getDate());
            // An empty link or the literal text "null" falls back to the default profile picture.
            // Any other value is treated as a file name and appended to the profile picture
            // folder.
            if(model.getImage_link().isEmpty() || model.getImage_link().equals("null")) {
                Glide.with(context)
                        .load("https://static.example/images/users/profile_pictures/default-user.png")
                        .into(holder.authorLogo);
            } else {
                Glide.with(context)
                        .load("https://static.example/images/users/profile_pictures/" + model.getImage_link())
                        .into(holder.authorLogo);
            }

            // The listener captures this row's model, so a tap opens the article bound at the time
            // of binding.
            holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ViewArticle.class);
                    intent.putExtra("article_id", model.getId());
                    context.startActivity(intent);
                }
            });

        }
    }

    public static class myViewHolder extends RecyclerView.ViewHolder {
        TextView title, authorName, articleTime, content;
        ImageView authorLogo;
        View clickLayout;

        public myViewHolder(View itemView) {
            super(itemView);
            clickLayout = itemView.findViewById(R.id.article_click_layout);
            title = itemView.findViewById(R.id.article_title);
            content = itemView.findViewById(R.id.article_content);
            authorName = itemView.findViewById(R.id.tv_article_guide_name);
            articleTime = itemView.findViewById(R.id.tv_article_posted_time);
            authorLogo = itemView.findViewById(R.id.iv_article_guide_logo);
        }
    }

    @Override
    public int getItemCount() {
        return(list.size());
    }
}
