/*
 * Gson-mapped word from a server response, holding its text, type, image URL and nested lists of
 * sentences and definitions. Each @SerializedName ties a field to its JSON key. There are only
 * getters, so values arrive through deserialization alone.
 */
package in.mivinor.greflashcard.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GreWord {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("text")
    private String text;

    @SerializedName("type")
    private String type;

    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    /**
     * Stays null, not empty, when the key is missing from the JSON.
     */
    @Expose
    @SerializedName("gre_word_sentences")
    private List<GreWordSentence> greWordSentences = null;

    @Expose
    @SerializedName("gre_word_definitions")
    private List<GreWordDefinition> greWordDefinitions = null;


    /**
     * Boxes the primitive id, so the result is never null; it is 0 when the JSON had no id.
     */
    public Integer getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<GreWordSentence> getGreWordSentences()
    {
        return greWordSentences;
    }

    public List<GreWordDefinition> getGreWordDefinitions()
    {
        return greWordDefinitions;
    }

    @Override
    public String toString() {
        return "GreWord{" +
                "id=" + id +
                ", text='" + text + '\'' +
                ", type='" + type + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", greWordSentences=" + greWordSentences +
                ", greWordDefinitions=" + greWordDefinitions +
                '}';
    }
}
