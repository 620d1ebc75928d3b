/*
 * Room row summarising one attempt at a practice set. It holds totals for questions, answered,
 * unanswered and correct, plus the review-mode flag, average time and set id. Room builds rows
 * through the constructor, whose parameter names match the fields, and sets user_answer_id through
 * its setter.
 */
package in.mivinor.grepracticeset.db.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class GreUserAnswers {
    /**
     * The constructor leaves it at 0, so Room treats it as unset and generates a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int user_answer_id;
    private int totalQuestion;
    private int unanswered;
    private boolean reviewMode;
    private float average_time;
    private int setId;
    private int correctAnswer;
    private int answered;

    /**
     * The parameters are not in field order: correctAnswer and answered come before reviewMode,
     * and setId is last. Callers must keep this order, because all four counts are ints and the
     * compiler cannot catch a swap.
     */
    public GreUserAnswers(int totalQuestion, int unanswered,int correctAnswer, int answered, boolean reviewMode, float average_time, int setId) {
        this.totalQuestion = totalQuestion;
        this.unanswered = unanswered;
        this.reviewMode = reviewMode;
        this.average_time = average_time;
        this.setId = setId;
        this.correctAnswer = correctAnswer;
        this.answered = answered;
    }

    public int getUser_answer_id() {
        return user_answer_id;
    }

    public void setUser_answer_id(int user_answer_id) {
        this.user_answer_id = user_answer_id;
    }

    public void setReviewMode(boolean reviewMode) {
        this.reviewMode = reviewMode;
    }

    public void setTotalQuestion(int totalQuestion) {
        this.totalQuestion = totalQuestion;
    }

    public void setUnanswered(int unanswered) {
        this.unanswered = unanswered;
    }

    public int getTotalQuestion() {
        return totalQuestion;
    }

    public int getUnanswered() {
        return unanswered;
    }

    public boolean getReviewMode() {
        return reviewMode;
    }

    public float getAverage_time() {
        return average_time;
    }

    public void setAverage_time(float average_time) {
        this.average_time = average_time;
    }

    public int getSetId() {
        return setId;
    }

    public void setSetId(int setId) {
        this.setId = setId;
    }

    public void setAnswered(int answered) {
        this.answered = answered;
    }

    public void setCorrectAnswer(int correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public int getAnswered() {
        return answered;
    }

    public int getCorrectAnswer() {
        return correctAnswer;
    }
}
