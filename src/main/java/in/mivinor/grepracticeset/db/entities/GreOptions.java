/*
 * Room row for one answer option, tied to its question through questionID. The fields are public,
 * and Room fills them through the six-argument constructor, whose parameter names match the field
 * names.
 */
package in.mivinor.grepracticeset.db.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class GreOptions {
    @PrimaryKey
    public int optionID;

    public int questionID;

    public String optionText;
    public String answerPart;
    public String label;
    public String isAnswer;

    /**
     * The parameters are not in field order, and optionText comes last. Positional callers must
     * pass answerPart, label and isAnswer in that sequence, before the text.
     */
    public GreOptions(int optionID, int questionID, String answerPart, String label, String isAnswer , String optionText) {
        this.optionID = optionID;
        this.questionID = questionID;
        this.answerPart = answerPart;
        this.label = label;
        this.isAnswer = isAnswer;
        this.optionText = optionText;
    }

    /**
     * Reads and writes optionID despite the underscored name.
     */
    public int getOption_id() {
        return optionID;
    }

    public void setOption_id(int optionID) {
       this.optionID = optionID;
    }

    public String getOptionText() {
        return optionText;
    }

    public void setOptionText(String optionText) {
        this.optionText = optionText;
    }

    public int getQuestionID() {
        return questionID;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public String getAnswerPart() {
        return answerPart;
    }

    public void setAnswerPart(String answerPart) {
        this.answerPart = answerPart;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIsAnswer() {
        return isAnswer;
    }

    public void setIsAnswer(String isAnswer) {
        this.isAnswer = isAnswer;
    }
}
