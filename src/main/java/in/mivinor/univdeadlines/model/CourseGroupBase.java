/*
 * Gson maps the reply's course group list into this wrapper.
 */
package in.mivinor.univdeadlines.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reply of GET /course-groups.json.
 */
public class CourseGroupBase {

    /**
     * This stays null when the reply has no courseGroups key, so check it before iterating.
     */
    @SerializedName("courseGroups")
    @Expose
    private List<CourseGroup> courseGroups = null;

    public List<CourseGroup> getCourseGroups() {
        return courseGroups;
    }
}
