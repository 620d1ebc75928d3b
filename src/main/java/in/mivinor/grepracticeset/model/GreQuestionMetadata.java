/*
 * Gson model pairing a practice set id with a count, read from the "gre_practice_set_id" and
 * "count" keys.
 */
package in.mivinor.grepracticeset.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GreQuestionMetadata {

    /**
     * Boxed Integer, so a missing count stays null; unboxing it to int in that case throws.
     */
    @SerializedName("count")
    @Expose
    private Integer count;
    @SerializedName("gre_practice_set_id")
    @Expose
    private String grePracticeSetId;

    public String getGrePracticeSetId() {
        return grePracticeSetId;
    }

    public void setGrePracticeSetId(String grePracticeSetId) {
        this.grePracticeSetId = grePracticeSetId;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
