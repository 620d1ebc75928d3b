/*
 * Gson model for one visa experience record and the user data nested inside it. Each field takes
 * its JSON key from @SerializedName. Each also carries @Expose, which only matters when the Gson
 * instance is built to skip unexposed fields. The record links to User, which links to
 * UserProfile, whose consulate and final course objects lead on to VisaConsulate,
 * FinalUniversityCourse, Course and University. The getters and setters only read and assign
 * fields; nothing here validates values or keeps ids in step with the embedded objects.
 */
package in.mivinor.editprofile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Several keys are typed Object, so Gson fills them with whatever JSON shape arrives. Callers have
 * to check the runtime type before casting.
 */
public class VisaExperience {

    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * The owner's id, held independently of user.id below; nothing compares the two.
     */
    @SerializedName("user_id")
    @Expose
    private Integer userId;
    @SerializedName("visa_type")
    @Expose
    private String visaType;
    /**
     * Boxed Boolean and Integer fields stay null when the key is missing or null, so unboxing them
     * straight into a primitive throws NullPointerException.
     */
    @SerializedName("is_interview")
    @Expose
    private Boolean isInterview;
    /**
     * Declared as Object. With Gson's default handling, a JSON string stays a String, a number
     * becomes a Double (3 arrives as 3.0), and null stays null. VisaAPI.saveVisaDetails posts this
     * same key as a form string.
     */
    @SerializedName("final_decision_date")
    @Expose
    private Object finalDecisionDate;
    /**
     * Read back as an integer, while saveVisaDetails sends the same key as a string field.
     */
    @SerializedName("total_attempts")
    @Expose
    private Integer totalAttempts;
    /**
     * Also posted by saveVisaDetails. Read back as Object, so its Java type depends on what the
     * server returns.
     */
    @SerializedName("interview_duration")
    @Expose
    private Object interviewDuration;
    @SerializedName("is_anonymous")
    @Expose
    private Boolean isAnonymous;
    /**
     * Untyped like the other Object fields. A JSON object here arrives as a Gson map, not as a
     * model class.
     */
    @SerializedName("description")
    @Expose
    private Object description;
    /**
     * documents and document_comments are the keys VisaAPI.saveVisaDocs posts as arrays. Read back
     * as Object, a JSON array of numbers arrives as a List of Double, so id 7 is read as 7.0.
     */
    @SerializedName("documents")
    @Expose
    private Object documents;
    @SerializedName("document_comments")
    @Expose
    private Object documentComments;
    /**
     * Kept as the raw string; nothing in this class parses it as a date.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    /**
     * Typed Object, unlike createdAt, so its value may not be a String.
     */
    @SerializedName("modified_at")
    @Expose
    private Object modifiedAt;
    @SerializedName("views")
    @Expose
    private Integer views;
    @SerializedName("is_published")
    @Expose
    private Boolean isPublished;
    /**
     * Starts null rather than empty, so a record without the key reports null from getVisaAnswers.
     * Its elements are untyped, like the Object fields above.
     */
    @SerializedName("visa_answers")
    @Expose
    private List<Object> visaAnswers = null;
    @SerializedName("user")
    @Expose
    private User user;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getVisaType() {
        return visaType;
    }

    public void setVisaType(String visaType) {
        this.visaType = visaType;
    }

    public Boolean getIsInterview() {
        return isInterview;
    }

    public void setIsInterview(Boolean isInterview) {
        this.isInterview = isInterview;
    }

    public Object getFinalDecisionDate() {
        return finalDecisionDate;
    }

    public void setFinalDecisionDate(Object finalDecisionDate) {
        this.finalDecisionDate = finalDecisionDate;
    }

    public Integer getTotalAttempts() {
        return totalAttempts;
    }

    public void setTotalAttempts(Integer totalAttempts) {
        this.totalAttempts = totalAttempts;
    }

    public Object getInterviewDuration() {
        return interviewDuration;
    }

    public void setInterviewDuration(Object interviewDuration) {
        this.interviewDuration = interviewDuration;
    }

    public Boolean getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(Boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public Object getDescription() {
        return description;
    }

    public void setDescription(Object description) {
        this.description = description;
    }

    /**
     * Returns the raw deserialized value. Use an instanceof check before treating it as a List or
     * a String.
     */
    public Object getDocuments() {
        return documents;
    }

    public void setDocuments(Object documents) {
        this.documents = documents;
    }

    public Object getDocumentComments() {
        return documentComments;
    }

    public void setDocumentComments(Object documentComments) {
        this.documentComments = documentComments;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Object getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(Object modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public Integer getViews() {
        return views;
    }

    public void setViews(Integer views) {
        this.views = views;
    }

    public Boolean getIsPublished() {
        return isPublished;
    }

    public void setIsPublished(Boolean isPublished) {
        this.isPublished = isPublished;
    }

    /**
     * Returns the list itself, not a copy, so changes made through it alter this record.
     */
    public List<Object> getVisaAnswers() {
        return visaAnswers;
    }

    public void setVisaAnswers(List<Object> visaAnswers) {
        this.visaAnswers = visaAnswers;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * The nested types are inner, non-static classes. Building one in code needs an enclosing
     * VisaExperience instance, as in record.new Course().
     */
    public class Course {

        @SerializedName("name")
        @Expose
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * Holds the university and course ids next to the embedded course and university objects.
     * Either may be present without the other, and the class never compares them.
     */
    public class FinalUniversityCourse {

        @SerializedName("university_id")
        @Expose
        private Integer universityId;
        @SerializedName("course_id")
        @Expose
        private Integer courseId;
        /**
         * Carries only the course name. The id lives in courseId on this class.
         */
        @SerializedName("course")
        @Expose
        private Course course;
        @SerializedName("university")
        @Expose
        private University university;

        public Integer getUniversityId() {
            return universityId;
        }

        public void setUniversityId(Integer universityId) {
            this.universityId = universityId;
        }

        public Integer getCourseId() {
            return courseId;
        }

        public void setCourseId(Integer courseId) {
            this.courseId = courseId;
        }

        public Course getCourse() {
            return course;
        }

        public void setCourse(Course course) {
            this.course = course;
        }

        public University getUniversity() {
            return university;
        }

        public void setUniversity(University university) {
            this.university = university;
        }

    }

    /**
     * url_alias and logo are kept as plain strings; nothing here builds a link or path from them.
     */
    public class University {

        @SerializedName("abbreviation")
        @Expose
        private String abbreviation;
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("url_alias")
        @Expose
        private String urlAlias;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("logo")
        @Expose
        private String logo;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getUrlAlias() {
            return urlAlias;
        }

        public void setUrlAlias(String urlAlias) {
            this.urlAlias = urlAlias;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAbbreviation() {
            return abbreviation;
        }

        public void setAbbreviation(String abbreviation) {
            this.abbreviation = abbreviation;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

    }

    /**
     * Links the record's author to a profile. Its id is read independently of the outer userId
     * key.
     */
    public class User {

        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("user_profile")
        @Expose
        private UserProfile userProfile;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public UserProfile getUserProfile() {
            return userProfile;
        }

        public void setUserProfile(UserProfile userProfile) {
            this.userProfile = userProfile;
        }

    }

    /**
     * Pairs coded values with display text: finance with finance_text, and visa_status with
     * visa_status_text. Both halves are stored as received, and the class does no mapping between
     * them.
     */
    public class UserProfile {

        @SerializedName("user_id")
        @Expose
        private Integer userId;
        @SerializedName("term")
        @Expose
        private String term;
        /**
         * term and year are both held as strings, not numbers.
         */
        @SerializedName("year")
        @Expose
        private String year;
        /**
         * Read back as an integer code here, whereas saveVisaDetails posts a finance value as a
         * form string.
         */
        @SerializedName("finance")
        @Expose
        private Integer finance;
        /**
         * These two ids sit beside the embedded consulate and final course objects. Nothing checks
         * them against the ids inside those objects.
         */
        @SerializedName("final_university_course_id")
        @Expose
        private Integer finalUniversityCourseId;
        @SerializedName("visa_consulate_id")
        @Expose
        private Integer visaConsulateId;
        @SerializedName("visa_status")
        @Expose
        private Integer visaStatus;
        @SerializedName("visa_consulate")
        @Expose
        private VisaConsulate visaConsulate;
        @SerializedName("final_university_course")
        @Expose
        private FinalUniversityCourse finalUniversityCourse;
        @SerializedName("visa_status_text")
        @Expose
        private String visaStatusText;
        @SerializedName("finance_text")
        @Expose
        private String financeText;

        public Integer getUserId() {
            return userId;
        }

        public void setUserId(Integer userId) {
            this.userId = userId;
        }

        public String getTerm() {
            return term;
        }

        public void setTerm(String term) {
            this.term = term;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public Integer getFinance() {
            return finance;
        }

        public void setFinance(Integer finance) {
            this.finance = finance;
        }

        public Integer getFinalUniversityCourseId() {
            return finalUniversityCourseId;
        }

        public void setFinalUniversityCourseId(Integer finalUniversityCourseId) {
            this.finalUniversityCourseId = finalUniversityCourseId;
        }

        public Integer getVisaConsulateId() {
            return visaConsulateId;
        }

        public void setVisaConsulateId(Integer visaConsulateId) {
            this.visaConsulateId = visaConsulateId;
        }

        public Integer getVisaStatus() {
            return visaStatus;
        }

        public void setVisaStatus(Integer visaStatus) {
            this.visaStatus = visaStatus;
        }

        public VisaConsulate getVisaConsulate() {
            return visaConsulate;
        }

        public void setVisaConsulate(VisaConsulate visaConsulate) {
            this.visaConsulate = visaConsulate;
        }

        public FinalUniversityCourse getFinalUniversityCourse() {
            return finalUniversityCourse;
        }

        public void setFinalUniversityCourse(FinalUniversityCourse finalUniversityCourse) {
            this.finalUniversityCourse = finalUniversityCourse;
        }

        public String getVisaStatusText() {
            return visaStatusText;
        }

        public void setVisaStatusText(String visaStatusText) {
            this.visaStatusText = visaStatusText;
        }

        public String getFinanceText() {
            return financeText;
        }

        public void setFinanceText(String financeText) {
            this.financeText = financeText;
        }

    }

    /**
     * Identifies a consulate by ids for its destination country and city, plus their names as
     * plain strings.
     */
    public class VisaConsulate {

        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("destination_country_id")
        @Expose
        private Integer destinationCountryId;
        @SerializedName("consulate_city_id")
        @Expose
        private Integer consulateCityId;
        /**
         * The city name sits alongside consulateCityId; either can be null on its own.
         */
        @SerializedName("consulate_city")
        @Expose
        private String consulateCity;
        @SerializedName("country")
        @Expose
        private String country;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public Integer getConsulateCityId() {
            return consulateCityId;
        }

        public void setConsulateCityId(Integer consulateCityId) {
            this.consulateCityId = consulateCityId;
        }

        public Integer getDestinationCountryId() {
            return destinationCountryId;
        }

        public void setDestinationCountryId(Integer destinationCountryId) {
            this.destinationCountryId = destinationCountryId;
        }

        public String getConsulateCity() {
            return consulateCity;
        }

        public void setConsulateCity(String consulateCity) {
            this.consulateCity = consulateCity;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

    }
}
