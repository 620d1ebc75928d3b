/*
 * Gson wrapper that unwraps the "grePracticeSet" object of a response into a
 * GrePracticeSetQuestions. The field is left null if the key is missing.
 */
package in.mivinor.grepracticeset.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GrePracticeSetBase {
    @SerializedName("grePracticeSet")
    @Expose
    private GrePracticeSetQuestions grePracticeSet;

    public GrePracticeSetQuestions getGrePracticeSet() {
        return grePracticeSet;
    }

    public void setGrePracticeSet(GrePracticeSetQuestions grePracticeSet) {
        this.grePracticeSet = grePracticeSet;
    }
}
