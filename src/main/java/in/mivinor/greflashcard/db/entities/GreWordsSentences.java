/*
 * Holds one example sentence for a word, linked through greWordId, with an int level stored beside
 * it. The public fields, getters and setters all touch the same values.
 */
package in.mivinor.greflashcard.db.entities;

public class GreWordsSentences {

    public int id;

    public int greWordId;

    public String sentence;

    public int level;

    public GreWordsSentences(int id, int greWordId, String sentence, int level) {
        this.id = id;
        this.greWordId = greWordId;
        this.sentence = sentence;
        this.level = level;
    }

    /**
     * Leaves id, greWordId and level at 0 and sentence null until they are assigned.
     */
    public GreWordsSentences() {
    }

    public int getId() {
        return id;
    }

    public int getGreWordId() {
        return greWordId;
    }

    public String getSentence() {
        return sentence;
    }

    public int getLevel() {
        return level;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setGreWordId(int greWordId) {
        this.greWordId = greWordId;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
