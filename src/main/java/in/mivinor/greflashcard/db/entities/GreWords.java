/*
 * Holds one flashcard word with its per-user progress counters. Every field is public, so it can
 * be read or set directly as well as through the accessors; id has only a getter and userId only a
 * setter.
 */
package in.mivinor.greflashcard.db.entities;

/**
 * One flashcard word of a user, in the set given by level. streak 0 marks a word not yet shown.
 */
public class GreWords {

    /**
     * id has no setter, so only the second constructor or a direct field write sets it.
     */
    public int id;

    public int userId;

    public String text;

    public String type;

    public String imageUrl;

    public int level;

    /**
     * masterCount and learningCount start at 0 and change only through their setters or direct
     * field writes.
     */
    public int masterCount;

    public int learningCount;

    public int streak;

    public GreWords() {
    }

    /**
     * This constructor leaves masterCount, learningCount and streak at 0, so a word built with it
     * counts as not yet shown.
     */
    public GreWords(int id, int userId, String text, String type, String imageUrl, int level) {
        this.id = id;
        this.userId = userId;
        this.text = text;
        this.type = type;
        this.imageUrl = imageUrl;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getMasterCount() {
        return masterCount;
    }

    public void setMasterCount(int masterCount) {
        this.masterCount = masterCount;
    }

    public int getLearningCount() {
        return learningCount;
    }

    public void setLearningCount(int learningCount) {
        this.learningCount = learningCount;
    }

    public int getStreak() {
        return streak;
    }

    public void setStreak(int streak) {
        this.streak = streak;
    }
}
