package in.mivinor.grepracticeset.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A sub-topic listed in the Topics dialog of the topic whose id is parentId.
 */
public class TopicsCovered {

    @SerializedName("parent_id")
    @Expose
    private Integer parentId;
    @SerializedName("title")
    @Expose
    private String title;

    public Integer getParentId() {
        return parentId;
    }

    public String getTitle() {
        return title;
    }
}
