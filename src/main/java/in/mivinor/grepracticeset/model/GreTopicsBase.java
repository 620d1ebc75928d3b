/*
 * Gson wrapper for the "greTopic" key. The unqualified GreTopic resolves to this model package's
 * class, not the Room entity.
 */
package in.mivinor.grepracticeset.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GreTopicsBase {
    @SerializedName("greTopic")
    @Expose
    private GreTopic greTopic;

    public GreTopic getGreTopic() {
        return greTopic;
    }

    public void setGreTopic(GreTopic greTopic) {
        this.greTopic = greTopic;
    }
}
