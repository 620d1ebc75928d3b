/*
 * Gson model of a category and its articles, with getters only, so it is filled during parsing. It
 * is Serializable so it can travel inside an Article.
 */
package in.mivinor.articles.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * An article category with its articles. Also the body of a tag search page, where hasMore says
 * whether a further page exists.
 */
public class ArticleCategory implements Serializable {

    /**
     * The id is a long here, while Article ids are int.
     */
    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("shortname")
    @Expose
    private String shortname;

    @SerializedName("bg_image")
    @Expose
    private String bgImage;

    @SerializedName("url_alias")
    @Expose
    private String urlAlias;

    /**
     * null, not an empty list, when the reply has no articles key.
     */
    @SerializedName("articles")
    @Expose
    private List<Article> articles = null;

    /**
     * false when absent, so a reply without has_more reads as the last page.
     */
    @SerializedName("has_more")
    @Expose
    private boolean hasMore;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortname() {
        return shortname;
    }

    public String getBgImage() {
        return bgImage;
    }

    public String getUrlAlias() {
        return urlAlias;
    }

    public List<Article> getArticles() {
        return articles;
    }

    public boolean getHasMore() {
        return hasMore;
    }
}
