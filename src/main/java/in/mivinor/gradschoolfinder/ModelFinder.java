/*
 * Holds one course suggestion whose values are fixed once built: the constructor takes all eleven
 * fields in declaration order, each getter returns one of them unchanged, and there are no
 * setters.
 */
package in.mivinor.gradschoolfinder;

/**
 * One suggested university course of the grad school finder, with the average scores of its
 * admits. color is the row's chance colour as Color.parseColor reads it.
 */
public class ModelFinder {

    private int univCourseId;
    private int univ_id;
    private String univName;
    private String course_name;
    private String state;
    private String country;
    /**
     * The three average scores are kept as the strings passed in, so any formatting or parsing is
     * left to the caller.
     */
    private String avg_gre_score;
    private String avg_cgpa;
    private String avg_toefl_score;
    /**
     * Average work experience is the only average held as an int.
     */
    private int avgWorkEx;
    private String color;

    /**
     * Arguments are positional and several share the type String, so swapping two of them, such as
     * avg_cgpa and avg_toefl_score, still compiles.
     */
    public ModelFinder(int univCourseId, int univ_id, String univName, String course_name, String state, String country,
                       String avg_gre_score, String avg_cgpa, String avg_toefl_score, int avgWorkEx, String color) {
        this.univCourseId = univCourseId;
        this.univ_id = univ_id;
        this.univName = univName;
        this.course_name = course_name;
        this.state = state;
        this.country = country;
        this.avg_gre_score = avg_gre_score;
        this.avg_cgpa = avg_cgpa;
        this.avg_toefl_score = avg_toefl_score;
        this.avgWorkEx = avgWorkEx;
        this.color = color;
    }

    public int getUnivCourseId() {
        return univCourseId;
    }

    public int getUniv_id() {
        return univ_id;
    }

    public String getUnivName() {
        return univName;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getAvg_gre_score() {
        return avg_gre_score;
    }

    public String getAvg_cgpa() {
        return avg_cgpa;
    }

    public String getAvg_toefl_score() {
        return avg_toefl_score;
    }

    public int getAvgWorkEx() {
        return avgWorkEx;
    }

    public String getColor() {
        return color;
    }
}
