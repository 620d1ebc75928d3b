/*
 * Gson model of a short article entry: id, title, alias, date and category, with no content, image
 * or author. It has getters only.
 */
package in.mivinor.articles.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Another article by the same author, shown under "More by" on the detail view.
 */
public class AuthorArticle implements Serializable {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("url_alias")
    @Expose
    private String urlAlias;

    /**
     * The raw date string as sent, not parsed.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    /**
     * A nested category object, null if the reply leaves it out.
     */
    @SerializedName("article_category")
    @Expose
    private ArticleCategory articleCategory;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlAlias() {
        return urlAlias;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public ArticleCategory getArticleCategory() {
        return articleCategory;
    }
}
