/*
 * Gson model for one question as sent over the network, mirroring the snake_case JSON keys. It
 * nests the question's passage, option list and user responses. Ids and the published flag are
 * strings rather than numbers. Every field carries @Expose, so a Gson configured with
 * excludeFieldsWithoutExposeAnnotation reads and writes all of them.
 */
package in.mivinor.grepracticeset.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GreQuestion {


    /**
     * Declared as a String, so a numeric JSON id is kept as text; Gson accepts a JSON number for a
     * String field.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("gre_practice_set_id")
    @Expose
    private String grePracticeSetId;
    @SerializedName("gre_topic_id")
    @Expose
    private String greTopicId;
    @SerializedName("difficulty")
    @Expose
    private String difficulty;
    /**
     * Null when the key is absent or its value is JSON null.
     */
    @SerializedName("gre_passage_id")
    @Expose
    private String grePassageId;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("answer_type")
    @Expose
    private String answerType;
    @SerializedName("answer_parts")
    @Expose
    private String answerParts;
    @SerializedName("answer_explanation")
    @Expose
    private String answerExplanation;
    /**
     * Kept as a string, so the JSON value is not interpreted as a boolean here.
     */
    @SerializedName("is_published")
    @Expose
    private String isPublished;
    @SerializedName("gre_passage")
    @Expose
    private GrePassage grePassage;
    /**
     * Typed as List<Object>, so Gson turns each element into generic values such as maps, strings,
     * doubles and booleans rather than a model class.
     */
    @SerializedName("gre_users_responses")
    @Expose
    private List<Object> greUsersResponses = null;
    /**
     * The explicit null initialisers run in the implicit constructor, so both lists stay null, not
     * empty, when their keys are missing. Iterating one without a null check throws a
     * NullPointerException.
     */
    @SerializedName("gre_options")
    @Expose
    private List<GreOption> greOptions = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public String getGrePassageId() {
        return grePassageId;
    }

    public void setGrePassageId(String grePassageId) {
        this.grePassageId = grePassageId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAnswerType() {
        return answerType;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public String getAnswerParts() {
        return answerParts;
    }

    public void setAnswerParts(String answerParts) {
        this.answerParts = answerParts;
    }

    public String getAnswerExplanation() {
        return answerExplanation;
    }

    public void setAnswerExplanation(String answerExplanation) {
        this.answerExplanation = answerExplanation;
    }

    public String getIsPublished() {
        return isPublished;
    }

    public void setIsPublished(String isPublished) {
        this.isPublished = isPublished;
    }

    public GrePassage getGrePassage() {
        return grePassage;
    }

    public void setGrePassage(GrePassage grePassage) {
        this.grePassage = grePassage;
    }

    public List<Object> getGreUsersResponses() {
        return greUsersResponses;
    }

    public void setGreUsersResponses(List<Object> greUsersResponses) {
        this.greUsersResponses = greUsersResponses;
    }

    public List<GreOption> getGreOptions() {

        return greOptions;
    }

    public void setGreOptions(List<GreOption> greOptions) {
        this.greOptions = greOptions;
    }
}
