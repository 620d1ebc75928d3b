/*
 * Gson model of one example sentence: its id, the id of the word it belongs to (gre_word_id) and
 * its text, read through getters only.
 */
package in.mivinor.greflashcard.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GreWordSentence {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("gre_word_id")
    private int greWordId;

    @Expose
    @SerializedName("text")
    private String text;

    public int getId() {
        return id;
    }

    public int getGreWordId() {
        return greWordId;
    }

    public String getText() {
        return text;
    }
}
