/*
 * Gson model of an article summary. Unlike AuthorArticle it carries the image, meta description
 * and author, and it has no creation date.
 */
package in.mivinor.articles.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An article shown under "similar articles" on the detail view.
 */
public class SimilarArticle implements Serializable {

    /**
     * The id is an int, the same type as Article.id.
     */
    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("url_alias")
    @Expose
    private String urlAlias;

    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    @SerializedName("metadesc")
    @Expose
    private String metadesc;

    @SerializedName("article_category")
    @Expose
    private ArticleCategory articleCategory;

    /**
     * The author and category are nested objects, each null when absent.
     */
    @SerializedName("author")
    @Expose
    private Author author;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlAlias() {
        return urlAlias;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMetadesc() {
        return metadesc;
    }

    public ArticleCategory getArticleCategory() {
        return articleCategory;
    }

    public Author getAuthor() {
        return author;
    }
}
