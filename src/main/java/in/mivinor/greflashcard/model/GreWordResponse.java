/*
 * Top-level Gson wrapper whose greWords key maps to the list of words; the list stays null if the
 * key is absent.
 */
package in.mivinor.greflashcard.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GreWordResponse {

    @Expose
    @SerializedName("greWords")
    private List<GreWord> greWords = null;

    public List<GreWord> getGreWords() {
        return greWords;
    }
}
