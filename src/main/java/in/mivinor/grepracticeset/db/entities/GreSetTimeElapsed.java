/*
 * Room row recording an elapsed-time value against a user-answer record id. It is built through
 * the default constructor, with the private fields set through the setters.
 */
package in.mivinor.grepracticeset.db.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class GreSetTimeElapsed {

    @PrimaryKey(autoGenerate = true)
    private int time_elapsed_id;
    /**
     * A plain int; this class does not fix its unit.
     */
    private int time_elapsed;
    private int gre_user_answer_id;


    public int getGre_user_answer_id() {
        return gre_user_answer_id;
    }

    public int getTime_elapsed() {
        return time_elapsed;
    }

    public int getTime_elapsed_id() {
        return time_elapsed_id;
    }

    public void setGre_user_answer_id(int gre_user_answer_id) {
        this.gre_user_answer_id = gre_user_answer_id;
    }

    public void setTime_elapsed(int time_elapsed) {
        this.time_elapsed = time_elapsed;
    }

    public void setTime_elapsed_id(int time_elapsed_id) {
        this.time_elapsed_id = time_elapsed_id;
    }
}
