/*
 * Top-level wrapper for the deadline endpoints' response, holding the list under the key
 * universityCourseDeadlines. The getter returns null if that key is absent.
 */
package in.mivinor.univdeadlines.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UniversityDeadlineBase {

    @SerializedName("universityCourseDeadlines")
    @Expose
    private List<UniversityCourseDeadline> universityCourseDeadlines = null;

    public List<UniversityCourseDeadline> getUniversityCourseDeadlines() {
        return universityCourseDeadlines;
    }
}
