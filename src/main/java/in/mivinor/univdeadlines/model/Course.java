package in.mivinor.univdeadlines.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The course of a university course.
 */
public class Course {

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
