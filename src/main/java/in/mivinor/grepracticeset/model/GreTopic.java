package in.mivinor.grepracticeset.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One topic with its practice sets, as sent under "greTopic". Not the Room entity of the same
 * name in db.entities.
 */
public class GreTopic {

    @SerializedName("gre_practice_sets")
    @Expose
    private List<GrePracticeSet> grePracticeSets = null;

    public List<GrePracticeSet> getGrePracticeSets() {
        return grePracticeSets;
    }
}
