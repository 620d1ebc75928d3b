/*
 * Room row describing one practice set under a topic, keyed by a string id. It carries the set's
 * title, ordering text, paid flag, count and owning user id. Room creates it through the
 * seven-argument constructor, matching parameters to the public fields by name.
 */
package in.mivinor.grepracticeset.db.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class GrePracticeSet {
    /**
     * A string key that Room marks NOT NULL and does not generate, so the caller must supply a
     * non-null value.
     */
    @PrimaryKey
    @NonNull
    public String practice_set_id;
    public int greTopicID;
    public String userId;

    public String titlePracticeSet;

    public String ordering;
    /**
     * Held as an int rather than a boolean, so the column accepts any integer value.
     */
    public int isPaid;

    public int count;


    /**
     * userId comes last in the parameter list, although it is declared third among the fields.
     */
    public GrePracticeSet(String practice_set_id, int greTopicID, String titlePracticeSet, String ordering, int isPaid, int count, String userId) {
        this.practice_set_id = practice_set_id;
        this.greTopicID = greTopicID;
        this.titlePracticeSet = titlePracticeSet;
        this.ordering = ordering;
        this.isPaid = isPaid;
        this.count = count;
        this.userId = userId;
    }

    public String getPractice_set_id() {
        return practice_set_id;
    }

    public void setPractice_set_id(String practice_set_id) {
        this.practice_set_id = practice_set_id;
    }

    public String getTitlePracticeSet() {
        return titlePracticeSet;
    }

    public void setTitlePracticeSet(String titlePracticeSet) {
        this.titlePracticeSet = titlePracticeSet;
    }

    public String getOrdering() {
        return ordering;
    }

    public void setOrdering(String ordering) {
        this.ordering = ordering;
    }

    public int getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(int isPaid) {
        this.isPaid = isPaid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getGreTopicID() {
        return greTopicID;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGreTopicID(int greTopicID) {
        this.greTopicID = greTopicID;
    }

    public String getUserId() {
        return userId;
    }
}
