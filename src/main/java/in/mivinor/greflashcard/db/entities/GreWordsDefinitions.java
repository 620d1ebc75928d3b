/*
 * Holds one definition entry for a word: greWordId ties it to the word, synonym marks whether text
 * is a synonym rather than a definition, and level is an int stored beside them. The fields are
 * public and also reachable through the getters and setters, so both paths read and write the same
 * state.
 */
package in.mivinor.greflashcard.db.entities;

public class GreWordsDefinitions {

    public int id;

    public int greWordId;

    public boolean synonym;

    public String text;

    public int level;

    public GreWordsDefinitions(int id, int greWordId, boolean synonym, String text, int level) {
        this.id = id;
        this.greWordId = greWordId;
        this.synonym = synonym;
        this.text = text;
        this.level = level;
    }

    /**
     * Leaves the ints at 0, synonym false and text null until the fields are set.
     */
    public GreWordsDefinitions() {
    }

    public int getId() {
        return id;
    }

    public int getGreWordId() {
        return greWordId;
    }

    public boolean isSynonym() {
        return synonym;
    }

    public String getText() {
        return text;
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

    public void setSynonym(boolean synonym) {
        this.synonym = synonym;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
