package in.mivinor.grepracticeset.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Network form of an answer option. Ids arrive as strings and are parsed before they go into the
 * GreOptions entity.
 */
public class GreOption {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("gre_question_id")
    @Expose
    private String greQuestionId;
    @SerializedName("answer_part")
    @Expose
    private String answerPart;
    @SerializedName("label")
    @Expose
    private String label;
    @SerializedName("is_answer")
    @Expose
    private String isAnswer;
    @SerializedName("text")
    @Expose
    private String text;

    public String getId() {
        return id;
    }

    public String getGreQuestionId() {
        return greQuestionId;
    }

    public String getAnswerPart() {
        return answerPart;
    }

    public String getLabel() {
        return label;
    }

    public String getIsAnswer() {
        return isAnswer;
    }

    public String getText() {
        return text;
    }
}
