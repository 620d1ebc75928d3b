/*
 * Gson wrapper that unwraps the "greTopics" object of a response into a GreSections with its
 * Verbal and Quant lists.
 */
package in.mivinor.grepracticeset.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GreSectionsBase {
    @SerializedName("greTopics")
    @Expose
    private GreSections greTopics;

    public GreSections getGreTopics() {
        return greTopics;
    }

    public void setGreTopics(GreSections greTopics) {
        this.greTopics = greTopics;
    }
}
