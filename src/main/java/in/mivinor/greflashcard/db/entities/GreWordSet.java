package in.mivinor.greflashcard.db.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One word set, as sent under "greWordSets" and cached in the database. Its id is the level of
 * its words.
 */
public class GreWordSet {

    @SerializedName("id")
    public int id;

    @SerializedName("title")
    public String title;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("word_count")
    public int wordCount;

    public GreWordSet() {
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getWordCount() {
        return wordCount;
    }
}
