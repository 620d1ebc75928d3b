/*
 * Room entity whose public fields Room fills and whose four getters only read them back.
 */
package in.mivinor.grepracticeset.db.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The option a user picked for one question.
 */
@Entity
public class GreUserResponse {
    /**
     * questionID is the primary key, so the table holds at most one row per question.
     */
    @PrimaryKey
    public int questionID;
    public int optionID;
    public String optionText;
    public long userID;

    public int getQuestionID() {
        return questionID;
    }

    public int getOptionID() {
        return optionID;
    }

    public String getOptionText() {
        return optionText;
    }

    public long getUserID() {
        return userID;
    }
}
