/*
 * Gson model for one recorded answer to a question: the question and chosen option ids, free text,
 * a correctness flag and the user id.
 */
package in.mivinor.grepracticeset.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GreUserResponse {

    @SerializedName("gre_question_id")
    @Expose
    private String greQuestionId;
    @SerializedName("user_id")
    private long userId;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("gre_option_id")
    @Expose
    private String greOptionId;
    @SerializedName("text")
    @Expose
    private String text;
    /**
     * A string, not a boolean, so whatever text the JSON carries is kept unparsed.
     */
    @SerializedName("is_correct")
    @Expose
    private String isCorrect;

    public String getGreQuestionId() {
        return greQuestionId;
    }

    public void setGreQuestionId(String greQuestionId) {
        this.greQuestionId = greQuestionId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGreOptionId() {
        return greOptionId;
    }

    public void setGreOptionId(String greOptionId) {
        this.greOptionId = greOptionId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIsCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(String isCorrect) {
        this.isCorrect = isCorrect;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
