/*
 * Describes a school by name, id and city name, filled through setters.
 */
package in.mivinor.model;

public class Schools {
    String schoolName;
    String schoolId;
    String schoolCityName;

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSchoolCityName(String schoolCityName) {
        this.schoolCityName = schoolCityName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    /**
     * Joins name and city with a comma and no space; for example, name "A" and city "B" give
     * "A,B", and a field never set prints as null.
     */
    @Override
    public String toString() {
        return schoolName +","+schoolCityName;
    }
}
