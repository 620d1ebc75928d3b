/*
 * Gson model of an article: @Expose with SerializedName maps each snake_case JSON key to a field.
 * There are getters only, so values arrive only through deserialization. Being Serializable, an
 * instance can be passed whole in an Intent or Bundle.
 */
package in.mivinor.articles.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import in.mivinor.articles.adapter.ArticleTag;

import java.io.Serializable;
import java.util.List;

/**
 * One article. A category list carries only the short fields; the detail view adds the content,
 * author, tags, responses and the related article lists.
 */
public class Article implements Serializable {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("excerpt")
    @Expose
    private String excerpt;

    @SerializedName("content")
    @Expose
    private String content;

    @SerializedName("url_alias")
    @Expose
    private String urlAlias;

    /**
     * created_at stays the raw string the server sent, because no date parsing happens here.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    @SerializedName("metadesc")
    @Expose
    private String metadesc;

    /**
     * views and recommended fall back to 0 and false when the reply omits them.
     */
    @SerializedName("views")
    @Expose
    private int views;

    @SerializedName("is_recommended")
    @Expose
    private boolean recommended;

    @SerializedName("author")
    @Expose
    private Author author;

    /**
     * A nested category that can itself hold articles, and null when absent.
     */
    @SerializedName("article_category")
    @Expose
    private ArticleCategory articleCategory;

    /**
     * The four lists start null and stay null when the reply lacks them, as in a category listing,
     * so callers must check before iterating.
     */
    @SerializedName("article_tags")
    @Expose
    private List<ArticleTag> articleTags = null;

    @SerializedName("similar_articles")
    @Expose
    private List<SimilarArticle> similarArticles = null;

    @SerializedName("author_articles")
    @Expose
    private List<AuthorArticle> authorArticles = null;

    /**
     * Responses are untyped, so Gson fills them with its generic maps and lists instead of model
     * objects.
     */
    @SerializedName("article_responses")
    @Expose
    private List<Object> articleResponses = null;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getContent() {
        return content;
    }

    public String getUrlAlias() {
        return urlAlias;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMetadesc() {
        return metadesc;
    }

    public int getViews() {
        return views;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public Author getAuthor() {
        return author;
    }

    public ArticleCategory getArticleCategory() {
        return articleCategory;
    }

    public List<ArticleTag> getArticleTags() {
        return articleTags;
    }

    public List<SimilarArticle> getSimilarArticles() {
        return similarArticles;
    }

    public List<AuthorArticle> getAuthorArticles() {
        return authorArticles;
    }

    public List<Object> getArticleResponses() {
        return articleResponses;
    }
}
