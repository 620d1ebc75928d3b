/*
 * Carries one applicant's profile for a list of similar applicants: identity, university and
 * course, term and year, status, and test, school and work scores, almost all as Strings. Values
 * arrive through setters and are read back unchanged. compareTo reads only status, so sorting a
 * list orders applicants by that number alone.
 */
package in.mivinor.model;

public class SimilarApplicantsModel implements Comparable<SimilarApplicantsModel> {
    /**
     * All sixteen of these start as "", so their getters return an empty string rather than null
     * until they are set.
     */
    private String user_id = "", name = "", uuid = "", univ_name = "", course_name = "", term = "", year = "", status = "", interested_course = "", gre_date = "", gre_score = "", en_score = "", ug_score = "", work_ex = "", en_exam_pattern = "", ug_score_pattern = "";
    /**
     * Has no default, so getProfilePic returns null until setProfilePic is called.
     */
    private String profilePic;
    private String interestedFor = "";
    private String aptitudeTestScore = "", aptitudeTestName = "";
    /**
     * Unlike the fields above, these four have no initializer and read as null until set.
     */
    private String highSchoolBoard,highSchoolScore,engTestName,engTestScore;

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setUniv_name(String univ_name) {
        this.univ_name = univ_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Status is the only field compareTo reads. Two applicants with the same status compare as 0
     * whatever their other fields hold, so a stable sort keeps their input order.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setGre_score(String gre_score) {
        this.gre_score = gre_score;
    }

    public void setUg_score(String ug_score) {
        this.ug_score = ug_score;
    }

    public void setWork_ex(String work_ex) {
        this.work_ex = work_ex;
    }

    public void setEn_score(String en_score) {
        this.en_score = en_score;
    }

    public void setUg_score_pattern(String ug_score_pattern) {
        this.ug_score_pattern = ug_score_pattern;
    }

    public void setEn_exam_pattern(String en_exam_pattern) {
        this.en_exam_pattern = en_exam_pattern;
    }

    public void setInterested_course(String interested_course) {
        this.interested_course = interested_course;
    }

    public void setGre_date(String gre_date) {
        this.gre_date = gre_date;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getUniv_name() {
        return univ_name;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getTerm() {
        return term;
    }

    public String getYear() {
        return year;
    }

    public String getStatus() {
        return status;
    }

    public String getGre_score() {
        return gre_score;
    }

    public String getUg_score() {
        return ug_score;
    }

    public String getEn_score() {
        return en_score;
    }

    public String getWork_ex() {
        return work_ex;
    }

    public String getUg_score_pattern() {
        return ug_score_pattern;
    }

    public String getEn_exam_pattern() {
        return en_exam_pattern;
    }

    public String getInterested_course() {
        return interested_course;
    }

    public String getGre_date() {
        return gre_date;
    }

    /**
     * Both statuses must be integer strings; the default "" or any non-numeric value throws
     * NumberFormatException. Example: "3" against "1" returns -1, so "3" sorts first; equal
     * statuses return 0.
     */
    @Override
    public int compareTo(SimilarApplicantsModel other) {
        // Higher status first; equal statuses count as equal
        if (Integer.parseInt(getStatus()) == Integer.parseInt(other.getStatus())) {
            return 0;
        } else if (Integer.parseInt(getStatus()) > Integer.parseInt(other.getStatus())) {
            // Returning -1 when this status is larger places this applicant before the other in
            // ascending sort order.
            return -1;
        } else {
            return 1;
        }
    }

    public String getAptitudeTestScore() {
        return aptitudeTestScore;
    }

    public void setAptitudeTestScore(String aptitudeTestScore) {
        this.aptitudeTestScore = aptitudeTestScore;
    }

    public String getAptitudeTestName() {
        return aptitudeTestName;
    }

    public void setAptitudeTestName(String aptitudeTestName) {
        this.aptitudeTestName = aptitudeTestName;
    }

    public String getEngTestScore() {
        return engTestScore;
    }

    public void setEngTestScore(String engTestScore) {
        this.engTestScore = engTestScore;
    }

    public String getEngTestName() {
        return engTestName;
    }

    public void setEngTestName(String engTestName) {
        this.engTestName = engTestName;
    }

    public String getHighSchoolScore() {
        return highSchoolScore;
    }

    public void setHighSchoolScore(String highSchoolScore) {
        this.highSchoolScore = highSchoolScore;
    }

    public String getHighSchoolBoard() {
        return highSchoolBoard;
    }

    public void setHighSchoolBoard(String highSchoolBoard) {
        this.highSchoolBoard = highSchoolBoard;
    }

    public String getInterestedFor() {
        return interestedFor;
    }

    public void setInterestedFor(String interestedFor) {
        this.interestedFor = interestedFor;
    }
}
