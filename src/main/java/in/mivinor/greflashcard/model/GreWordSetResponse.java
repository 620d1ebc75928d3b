/*
 * Gson wrapper for the word-set response, mapping the greWordSets key straight onto database
 * entity objects, which the home fragment inserts as they are.
 */
package in.mivinor.greflashcard.model;

import com.google.gson.annotations.SerializedName;

import in.mivinor.greflashcard.db.entities.GreWordSet;

import java.util.List;

public class GreWordSetResponse {

    /**
     * Null when the key is missing; the fragment reads it through the getter right after a
     * successful call.
     */
    @SerializedName("greWordSets")
    public List<GreWordSet> greWordSets = null;

    public List<GreWordSet> getGreWordSets()
    {
        return  greWordSets;
    }

    @Override
    public String toString() {
        return "GreWordSetResponse{" +
                "greWordSets=" + greWordSets +
                '}';
    }
}
