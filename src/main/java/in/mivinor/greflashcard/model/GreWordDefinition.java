/*
 * Gson-mapped definition entry nested inside a word, holding the word id, a synonym flag and the
 * text, read through getters only.
 */
package in.mivinor.greflashcard.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GreWordDefinition {

    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("gre_word_id")
    private int greWordId;

    @Expose
    @SerializedName("is_synonym")
    private boolean synonym;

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

    public boolean isSynonym() {
        return synonym;
    }
}
