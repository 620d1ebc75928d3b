/*
 * Room table row that links one correctness flag to a user-answer record by its id. Room builds it
 * through the implicit no-argument constructor and fills the private fields through the setters.
 */
package in.mivinor.grepracticeset.db.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class GreCorrectAns {
    @PrimaryKey
    private int correct_ans_id;
    private int gre_user_answer_id;
    private boolean correct_ans;

    public int getCorrect_ans_id() {
        return correct_ans_id;
    }

    public void setCorrect_ans_id(int correct_ans_id) {
        this.correct_ans_id = correct_ans_id;
    }

    public int getGre_user_answer_id() {
        return gre_user_answer_id;
    }

    public void setGre_user_answer_id(int gre_user_answer_id) {
        this.gre_user_answer_id = gre_user_answer_id;
    }

    public void setCorrect_ans(boolean correct_ans) {
        this.correct_ans = correct_ans;
    }

    public boolean getCorrect_ans() {
        return correct_ans;
    }
}
