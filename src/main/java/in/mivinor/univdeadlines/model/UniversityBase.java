/*
 * Gson maps the reply's university list into this wrapper.
 */
package in.mivinor.univdeadlines.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reply of GET /universities/search.json.
 */
public class UniversityBase {

    /**
     * This stays null when the reply has no universities key, so check it before iterating.
     */
    @SerializedName("universities")
    @Expose
    private List<University> universities = null;

    public List<University> getUniversities() {
        return universities;
    }
}
