/*
 * Holds one university-and-course filter selection: names, ids, a status code and an abbreviation.
 * Because it is Serializable, the whole object can be put into an Intent or Bundle.
 */
package in.mivinor.model;

import java.io.Serializable;

public class UnivApplicationsFiltersModel implements Serializable {
    private String UnivName = "";
    private int universityId=0;
    private String CourseName = "";
    /**
     * status and univ_course_id default to 0, like universityId; universityAbbrevation has no
     * default and reads as null until set.
     */
    private int status,univ_course_id;
    private String universityAbbrevation;

    public int getUniversityId() {
        return universityId;
    }

    public void setUniversityId(int universityId) {
        this.universityId = universityId;
    }

    public void setUnivName(String univName) {
        this.UnivName = univName;
    }


    public void setCourse(String course) {
        this.CourseName = course;
    }

    public void setStatus(int status){
        this.status = status;
    }

    public void setUniv_course_id(int univ_course_id){
        this.univ_course_id = univ_course_id;
    }

    public String getUnivName() {
        return UnivName;
    }

    public int getUniv_course_id() {
        return univ_course_id;
    }

    /**
     * Returns the course name stored by setCourse.
     */
    public String getField() {
        return CourseName;
    }

    /**
     * Returns the same univ_course_id as getUniv_course_id.
     */
    public int getCourseId() {
        return univ_course_id;
    }


    public int getStatus() {
        return status;
    }

    public String getUniversityAbbrevation() {
        return universityAbbrevation;
    }

    public void setUniversityAbbrevation(String universityAbbrevation) {
        this.universityAbbrevation = universityAbbrevation;
    }
}
