/*
 * Room row for one question in a practice set, holding the question text, answer type and parts,
 * explanation and an optional passage reference. Room builds rows through the seven-argument
 * constructor. No constructor sets passage or optionSelectedID, so Room fills them from their
 * columns through the public fields or setters. New objects start with passage null and
 * optionSelectedID 0.
 */
package in.mivinor.grepracticeset.db.entities;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity
public class GreQuestion {

    @PrimaryKey
    public int questionID;
    public int practiceSetID;
    public String answerExplanation;
    public String question;
    public String answerParts;
    public String answerType;
    public String passageID;
    /**
     * Passage text, separate from passageID; no constructor sets it.
     */
    public String passage;

    /**
     * Not set by either constructor, so it reads 0 until setOptionSelectedID is called.
     */
    public int optionSelectedID;

    @Ignore
    public GreQuestion(int questionID, int practiceSetID, String answerExplanation, String answerType, String answerParts, String question) {
        this.questionID = questionID;
        this.practiceSetID = practiceSetID;
        this.answerExplanation = answerExplanation;
        this.answerType = answerType;
        this.answerParts = answerParts;
        this.question = question;
    }

    /**
     * The constructor Room uses; its parameter names match the fields. It puts passageID third and
     * question last, and positional callers must follow that order.
     */
    public GreQuestion(int questionID, int practiceSetID, String passageID, String answerExplanation, String answerType, String answerParts, String question){
        this.questionID = questionID;
        this.practiceSetID = practiceSetID;
        this.passageID = passageID;
        this.question = question;
        this.answerExplanation = answerExplanation;
        this.answerType = answerType;
        this.answerParts = answerParts;
    }

    public int getQuestion_id() {
        return questionID;
    }

    public void setQuestion_id(int questionID) {
        this.questionID = questionID;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getPracticeSetID() {
        return practiceSetID;
    }

    public void setPracticeSetID(int practiceSetID) {
        this.practiceSetID = practiceSetID;
    }

    public String getAnswerExplanation() {
        return answerExplanation;
    }

    public void setAnswerExplanation(String answerExplanation) {
        this.answerExplanation = answerExplanation;
    }

    public int getOptionSelectedID(){
        return optionSelectedID;
    }

    public void setOptionSelectedID(int optionSelectedID){
        this.optionSelectedID = optionSelectedID;
    }

    public String getAnswerParts() {
        return answerParts;
    }

    public void setAnswerParts(String answerParts) {
        this.answerParts = answerParts;
    }

    public String getPassageID() {
        return passageID;
    }

    public void setPassageID(String passageID) {
        this.passageID = passageID;
    }

    public String getAnswerType() {
        return answerType;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public String getPassage() {
        return passage;
    }

    public void setPassage(String passage) {
        this.passage = passage;
    }
}
