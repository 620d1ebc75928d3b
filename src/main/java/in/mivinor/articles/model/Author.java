/*
 * Gson model of an article's writer, nested in Article and SimilarArticle. It has getters only and
 * is Serializable so it travels with its article.
 */
package in.mivinor.articles.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The writer of an article.
 */
public class Author implements Serializable {

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("nickname")
    @Expose
    private String nickname;

    /**
     * The picture URL, bio and nickname are null when the reply omits them.
     */
    @SerializedName("profile_picture_url")
    @Expose
    private String profilePictureUrl;

    @SerializedName("bio")
    @Expose
    private String bio;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public String getBio() {
        return bio;
    }
}
