/*
 * Plain mutable holder for one deadline row, filled through setters and read back through getters,
 * with no logic of its own.
 */
package in.mivinor.univdeadlines.model;

import java.util.Date;

public class DeadlinesModel {

    private String id;
    /**
     * The text fields start as empty strings, so their getters return "" rather than null until
     * set, while id and date start as null.
     */
    private String university_name = "";
    private String course_name = "";
    private Date date;
    private String type = "";
    private String date_string = "";

    public void setId(String id) {
        this.id = id;
    }

    public void setUniversityName(String s) {
        this.university_name = s;
    }

    public void setCourseName(String s) {
        this.course_name = s;
    }

    public void setDate(Date d) {
        this.date = d;
    }

    public void settype(String s) {
        this.type = s;
    }

    public void setDate_string(String s) {
        this.date_string = s;
    }

    public String getUniversityName() {
        return university_name;
    }

    public String getId() {
        return id;
    }

    public String getCourseName() {
        return course_name;
    }

    public Date getDate() {
        return date;
    }

    public String gettype() {
        return type;
    }

    public String getDate_string() {
        return date_string;
    }
}
