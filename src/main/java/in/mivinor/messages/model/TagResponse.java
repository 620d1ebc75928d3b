package in.mivinor.messages.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Topic search reply: {"tags":[{"tag":"gre"}, ...]}.
 */
public class TagResponse {

    @SerializedName("tags")
    private List<Tag> tags;

    public List<Tag> getTags() {
        return tags;
    }

    public class Tag {
        @SerializedName("tag")
        private String tag;

        public String getTag() {
            return tag;
        }
    }
}
