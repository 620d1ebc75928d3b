package in.mivinor.univdeadlines.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The kind of a deadline (e.g. fall priority, spring final).
 */
public class UniversityDeadlineType {

    @SerializedName("type")
    @Expose
    private String type;

    public String getType() {
        return type;
    }
}
