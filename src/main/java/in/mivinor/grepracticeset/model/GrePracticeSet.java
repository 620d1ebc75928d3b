package in.mivinor.grepracticeset.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One practice set of a topic. The id arrives as a string; the title is space separated, e.g.
 * "Algebra Set 1".
 */
public class GrePracticeSet {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("gre_question_metadata")
    @Expose
    private GreQuestionMetadata greQuestionMetadata;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public GreQuestionMetadata getGreQuestionMetadata() {
        return greQuestionMetadata;
    }
}
