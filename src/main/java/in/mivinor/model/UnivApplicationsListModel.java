/*
 * Holds one university application for list display: getters and setters over course, university,
 * status, dates and two flags. getColor maps the status code to a colour resource. course and
 * univName start as empty strings, so they are non-null unless a setter passes null. The dates,
 * comment and deadline start null.
 */
package in.mivinor.model;

import in.mivinor.R;

/**
 * One university application of a user: course, university, status and dates. Status 1 is
 * applied, 2 admit, 3 reject and 4 interested.
 */
public class UnivApplicationsListModel {
    /**
     * getColor knows the status codes 1 to 4. The default 0 and any other value fall to the
     * "other" colour.
     */
    private int courseId, univId, status;
    private String course = "", univName = "";
    private String applied_date, decision_date, updated_date, comment, deadline;
    /**
     * isFinalUniversity changes only the colour of an admit (status 2). checked is a selection
     * flag that no other member reads.
     */
    private boolean isFinalUniversity, checked;

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    /**
     * Returns the course name stored by setCourse.
     */
    public String getField() {
        return course;
    }

    public String getUnivName() {
        return univName;
    }

    public void setUnivName(String univName) {
        this.univName = univName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getApplied_date() {
        return applied_date;
    }

    public void setApplied_date(String applied_date) {
        this.applied_date = applied_date;
    }

    public String getDecision_date() {
        return decision_date;
    }

    public void setDecision_date(String decision_date) {
        this.decision_date = decision_date;
    }

    public String getUpdated_date() {
        return updated_date;
    }

    public void setUpdated_date(String updated_date) {
        this.updated_date = updated_date;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getUnivId() {
        return univId;
    }

    public void setUnivId(int univId) {
        this.univId = univId;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public boolean isFinalUniversity() {
        return isFinalUniversity;
    }

    public void setIsFinalUniversity(boolean isFinalUniversity) {
        this.isFinalUniversity = isFinalUniversity;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Colour resource for the status: applied, admit (or final university), reject, interested.
     */
    public int getColor() {
        // Worked cases: status 2 with isFinalUniversity true gives the final colour, and with
        // false the admit colour. Status 5 gives the other colour.
        switch (status) {
            case 1:
                return R.color.application_status_applied;
            case 2:
                return isFinalUniversity ? R.color.application_status_final : R.color.application_status_admit;
            case 3:
                return R.color.application_status_reject;
            case 4:
                return R.color.application_status_interested;
            default:
                return R.color.application_status_other;
        }
    }
}
