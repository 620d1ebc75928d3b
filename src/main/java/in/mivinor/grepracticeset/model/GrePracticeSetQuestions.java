package in.mivinor.grepracticeset.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The questions of one practice set, as sent under "grePracticeSet".
 */
public class GrePracticeSetQuestions {

    @SerializedName("gre_questions")
    @Expose
    private List<GreQuestion> greQuestions = null;

    public List<GreQuestion> getGreQuestions() {
        return greQuestions;
    }
}
