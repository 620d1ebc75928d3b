/*
 * Request body for posting a user's response to an article. articleId and userId map to
 * "article_id" and "user_id". response has no Gson annotations, so whether it is sent depends on
 * how Gson is set up.
 */
package in.mivinor.articles.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostArticle {

    @SerializedName("article_id")
    @Expose
    private int articleId;

    private int response;

    @SerializedName("user_id")
    @Expose
    private int userId;

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public void setResponse(int response) {
        this.response = response;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
