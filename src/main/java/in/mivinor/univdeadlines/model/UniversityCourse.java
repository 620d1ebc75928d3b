/*
 * Gson-mapped record of one course offered at a university. @SerializedName binds each field to a
 * JSON key, and the class offers only getters, so its state comes from deserialization alone.
 */
package in.mivinor.univdeadlines.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UniversityCourse {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("university_id")
    @Expose
    private int universityId;
    @SerializedName("course_id")
    @Expose
    private int courseId;
    /**
     * Primitive int fields stay 0 when their key is absent or null in the JSON, so a real 0 cannot
     * be told apart from a missing value.
     */
    @SerializedName("points")
    @Expose
    private int points;
    @SerializedName("rank")
    @Expose
    private int rank;
    @SerializedName("tuition_fee")
    @Expose
    private int tuitionFee;
    @SerializedName("duration")
    @Expose
    private int duration;
    /**
     * Declared as Object, so Gson fills these with whatever JSON type arrives: a String, a Double
     * for any number (50000 becomes 50000.0), a map, a list or null.
     */
    @SerializedName("degree")
    @Expose
    private Object degree;
    @SerializedName("institute_id")
    @Expose
    private Object instituteId;
    @SerializedName("average_salary")
    @Expose
    private Object averageSalary;
    @SerializedName("program_url")
    @Expose
    private Object programUrl;
    @SerializedName("admin_user_id")
    @Expose
    private Object adminUserId;
    /**
     * Nested objects are deserialized recursively and remain null when their key is missing.
     */
    @SerializedName("university")
    @Expose
    private University university;
    @SerializedName("course")
    @Expose
    private Course course;

    public int getId() {
        return id;
    }

    public int getUniversityId() {
        return universityId;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getPoints() {
        return points;
    }

    public int getRank() {
        return rank;
    }

    public int getTuitionFee() {
        return tuitionFee;
    }

    public int getDuration() {
        return duration;
    }

    public Object getDegree() {
        return degree;
    }

    public Object getInstituteId() {
        return instituteId;
    }

    public Object getAverageSalary() {
        return averageSalary;
    }

    public Object getProgramUrl() {
        return programUrl;
    }

    public Object getAdminUserId() {
        return adminUserId;
    }

    public University getUniversity() {
        return university;
    }

    public Course getCourse() {
        return course;
    }
}
