/*
 * Gson-mapped deadline entry that links a university course to a deadline type and a date, with
 * the related type, course and university objects nested inside it.
 */
package in.mivinor.univdeadlines.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UniversityCourseDeadline {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("university_course_id")
    @Expose
    private int universityCourseId;
    @SerializedName("deadline_type_id")
    @Expose
    private int deadlineTypeId;
    /**
     * Kept as the raw JSON string; nothing in this class parses it into a date.
     */
    @SerializedName("deadline_date")
    @Expose
    private String deadlineDate;
    /**
     * These nested objects are null whenever the response omits their key, so callers must check
     * them before reading through them.
     */
    @SerializedName("university_course_deadline_type")
    @Expose
    private UniversityDeadlineType universityCourseDeadlineType;
    @SerializedName("university_course")
    @Expose
    private UniversityCourse universityCourse;
    @SerializedName("university")
    @Expose
    private University university;

    public int getId() {
        return id;
    }

    public int getUniversityCourseId() {
        return universityCourseId;
    }

    public int getDeadlineTypeId() {
        return deadlineTypeId;
    }

    public String getDeadlineDate() {
        return deadlineDate;
    }

    public UniversityDeadlineType getUniversityCourseDeadlineType() {
        return universityCourseDeadlineType;
    }

    public UniversityCourse getUniversityCourse() {
        return universityCourse;
    }

    public University getUniversity() {
        return university;
    }
}
