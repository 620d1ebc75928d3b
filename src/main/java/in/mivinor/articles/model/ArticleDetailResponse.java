package in.mivinor.articles.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of articles/view/{id}: the article under the key "article".
 */
public class ArticleDetailResponse {

    @SerializedName("article")
    @Expose
    private Article article;

    public Article getArticle() {
        return article;
    }
}
