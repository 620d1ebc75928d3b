/*
 * Holds the hashtag list that Gson fills from a response's "hashtags" field; the field is public
 * and is also exposed through the getter and setter.
 */
package in.mivinor.discussions.model.response;

import com.google.gson.annotations.SerializedName;

import in.mivinor.discussions.model.HashtagMentionable;

import java.util.List;

public class HashtagSearchResponse {

    @SerializedName("hashtags")
    public List<HashtagMentionable> hashtags;

    public List<HashtagMentionable> getHashtags() {
        return hashtags;
    }

    public void setHashtags(List<HashtagMentionable> hashtags) {
        this.hashtags = hashtags;
    }
}
