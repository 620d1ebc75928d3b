/*
 * Gson model for a user's progress on one practice set: its ids, a status string, and totals for
 * time, correct answers, wrong answers and questions. Every number is boxed, so a key missing from
 * the JSON leaves its field null rather than 0. Callers that unbox these values must handle null.
 */
package in.mivinor.grepracticeset.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GreUserProgress {
    @SerializedName("gre_practice_set_id")
    @Expose
    private String grePracticeSetId;
    @SerializedName("gre_topic_id")
    @Expose
    private String greTopicId;
    /**
     * A free-form status string; the class does not restrict its values.
     */
    @SerializedName("gre_practice_set_status")
    @Expose
    private String grePracticeSetStatus;
    /**
     * The user id is a string here, while GreUserResponse declares it as a long.
     */
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("total_time_elapsed")
    @Expose
    private Integer totalTimeElapsed;
    /**
     * A Float, so an average such as 47.5 keeps its fraction, which an Integer would drop.
     */
    @SerializedName("avg_time_elapsed")
    @Expose
    private Float avgTimeElapsed;
    /**
     * Correct and wrong counts are separate fields; nothing here ties their sum to totalQuestions.
     */
    @SerializedName("total_correct_ans")
    @Expose
    private Integer totalCorrectAns;
    @SerializedName("total_wrong_ans")
    @Expose
    private Integer totalWrongAns;
    @SerializedName("total_questions")
    @Expose
    private Integer totalQuestions;

    public String getGrePracticeSetId() {
        return grePracticeSetId;
    }

    public void setGrePracticeSetId(String grePracticeSetId) {
        this.grePracticeSetId = grePracticeSetId;
    }

    public String getGreTopicId() {
        return greTopicId;
    }

    public void setGreTopicId(String greTopicId) {
        this.greTopicId = greTopicId;
    }

    public String getGrePracticeSetStatus() {
        return grePracticeSetStatus;
    }

    public void setGrePracticeSetStatus(String grePracticeSetStatus) {
        this.grePracticeSetStatus = grePracticeSetStatus;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getTotalTimeElapsed() {
        return totalTimeElapsed;
    }

    public void setTotalTimeElapsed(Integer totalTimeElapsed) {
        this.totalTimeElapsed = totalTimeElapsed;
    }

    public Float getAvgTimeElapsed() {
        return avgTimeElapsed;
    }

    public void setAvgTimeElapsed(Float avgTimeElapsed) {
        this.avgTimeElapsed = avgTimeElapsed;
    }

    public Integer getTotalCorrectAns() {
        return totalCorrectAns;
    }

    public void setTotalCorrectAns(Integer totalCorrectAns) {
        this.totalCorrectAns = totalCorrectAns;
    }

    public Integer getTotalWrongAns() {
        return totalWrongAns;
    }

    public void setTotalWrongAns(Integer totalWrongAns) {
        this.totalWrongAns = totalWrongAns;
    }

    public Integer getTotalQuestions() {
        return totalQuestions;
    }

    public void setTotalQuestions(Integer totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

}
