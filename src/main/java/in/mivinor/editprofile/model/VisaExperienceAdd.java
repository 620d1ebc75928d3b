/*
 * Gson data classes for a JSON payload about one visa experience entry. The top level carries an
 * id, a title, a response string, a VisaExperience object, the poster's profile and a list of
 * document types. The profile nests a visa consulate and a final university course, and the course
 * nests a university and a course. Each field is bound to a JSON key by @SerializedName, so
 * renaming a Java field is harmless, but changing an annotation string breaks the mapping. The
 * classes hold no logic: values come in through Gson or setters and go out through getters, and no
 * setter validates anything or keeps related fields in step.
 */
package in.mivinor.editprofile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VisaExperienceAdd {

    @SerializedName("experienceId")
    @Expose
    private Integer experienceId;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Kept as a raw String; nothing here parses it, so any structure inside it is left for the
     * caller to interpret.
     */
    @SerializedName("response")
    @Expose
    private String response;
    @SerializedName("visaExperience")
    @Expose
    private VisaExperience visaExperience;
    @SerializedName("userProfile")
    @Expose
    private UserProfile_ userProfile;
    /**
     * Starts as null, and Gson leaves it null when the "documentTypes" key is missing, so callers
     * must null-check before iterating. An empty JSON array yields an empty list instead.
     */
    @SerializedName("documentTypes")
    @Expose
    private List<DocumentType> documentTypes = null;

    /**
     * 
     * @return
     *     The visaExperience
     */
    public VisaExperience getVisaExperience() {
        return visaExperience;
    }

    /**
     * 
     * @param visaExperience
     *     The visaExperience
     */
    public void setVisaExperience(VisaExperience visaExperience) {
        this.visaExperience = visaExperience;
    }

    /**
     * 
     * @return
     *     The userProfile
     */
    public UserProfile_ getUserProfile() {
        return userProfile;
    }

    /**
     * 
     * @param userProfile
     *     The userProfile
     */
    public void setUserProfile(UserProfile_ userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * 
     * @return
     *     The documentTypes
     */
    public List<DocumentType> getDocumentTypes() {
        return documentTypes;
    }

    /**
     * 
     * @param documentTypes
     *     The documentTypes
     */
    public void setDocumentTypes(List<DocumentType> documentTypes) {
        // Stores the given list reference as is, so later changes to that list show through
        // getDocumentTypes.
        this.documentTypes = documentTypes;
    }


    /**
     * These accessors have no Javadoc but work like those above: plain reads and writes with no
     * checks, so null is accepted and returned unchanged.
     */
    public Integer getExperienceId() {
        return experienceId;
    }

    public void setExperienceId(Integer experienceId) {
        this.experienceId = experienceId;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A non-static inner class, so Java code that creates one needs an enclosing instance, as in
     * outer.new VisaConsulate_(). It keeps both the numeric consulate_city_id and the
     * consulate_city text, and setting one never changes the other.
     */
    public class VisaConsulate_ {

        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("consulate_city_id")
        @Expose
        private Integer consulateCityId;
        @SerializedName("destination_country_id")
        @Expose
        private Integer destinationCountryId;
        /**
         * City and country are plain strings exactly as received; nothing here ties them to
         * consulateCityId or destinationCountryId.
         */
        @SerializedName("consulate_city")
        @Expose
        private String consulateCity;
        @SerializedName("country")
        @Expose
        private String country;

        /**
         * 
         * @return
         *     The id
         */
        public Integer getId() {
            return id;
        }

        /**
         * 
         * @param id
         *     The id
         */
        public void setId(Integer id) {
            this.id = id;
        }

        /**
         * 
         * @return
         *     The consulateCityId
         */
        public Integer getConsulateCityId() {
            return consulateCityId;
        }

        /**
         * 
         * @param consulateCityId
         *     The consulate_city_id
         */
        public void setConsulateCityId(Integer consulateCityId) {
            this.consulateCityId = consulateCityId;
        }

        /**
         * 
         * @return
         *     The destinationCountryId
         */
        public Integer getDestinationCountryId() {
            return destinationCountryId;
        }

        /**
         * 
         * @param destinationCountryId
         *     The destination_country_id
         */
        public void setDestinationCountryId(Integer destinationCountryId) {
            this.destinationCountryId = destinationCountryId;
        }

        /**
         * 
         * @return
         *     The consulateCity
         */
        public String getConsulateCity() {
            return consulateCity;
        }

        /**
         * 
         * @param consulateCity
         *     The consulate_city
         */
        public void setConsulateCity(String consulateCity) {
            this.consulateCity = consulateCity;
        }

        /**
         * 
         * @return
         *     The country
         */
        public String getCountry() {
            return country;
        }

        /**
         * 
         * @param country
         *     The country
         */
        public void setCountry(String country) {
            this.country = country;
        }

    }


    /**
     * Filled from the "university" object of a final university course. url_alias and logo are
     * kept as plain strings, and nothing here checks their format.
     */
    public class University_ {

        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("url_alias")
        @Expose
        private String urlAlias;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("abbreviation")
        @Expose
        private String abbreviation;
        @SerializedName("logo")
        @Expose
        private String logo;

        /**
         * 
         * @return
         *     The id
         */
        public Integer getId() {
            return id;
        }

        /**
         * 
         * @param id
         *     The id
         */
        public void setId(Integer id) {
            this.id = id;
        }

        /**
         * 
         * @return
         *     The urlAlias
         */
        public String getUrlAlias() {
            return urlAlias;
        }

        /**
         * 
         * @param urlAlias
         *     The url_alias
         */
        public void setUrlAlias(String urlAlias) {
            this.urlAlias = urlAlias;
        }

        /**
         * 
         * @return
         *     The name
         */
        public String getName() {
            return name;
        }

        /**
         * 
         * @param name
         *     The name
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * 
         * @return
         *     The abbreviation
         */
        public String getAbbreviation() {
            return abbreviation;
        }

        /**
         * 
         * @param abbreviation
         *     The abbreviation
         */
        public void setAbbreviation(String abbreviation) {
            this.abbreviation = abbreviation;
        }

        /**
         * 
         * @return
         *     The logo
         */
        public String getLogo() {
            return logo;
        }

        /**
         * 
         * @param logo
         *     The logo
         */
        public void setLogo(String logo) {
            this.logo = logo;
        }

    }

    /**
     * Holds several values in two forms: visa_consulate_id beside the visa_consulate object,
     * final_university_course_id beside final_university_course, and the numeric finance and
     * visa_status beside their _text strings. Each setter updates only its own field. Code that
     * changes an id must therefore also change or clear the matching object and text itself, or
     * readers will see them disagree.
     */
    public class UserProfile_ {

        @SerializedName("user_id")
        @Expose
        private Integer userId;
        @SerializedName("term")
        @Expose
        private String term;
        /**
         * year is a String, not a number, so it must be parsed before any arithmetic; term is
         * likewise free text.
         */
        @SerializedName("year")
        @Expose
        private String year;
        @SerializedName("finance")
        @Expose
        private Integer finance;
        @SerializedName("finance_text")
        @Expose
        private String financeText;
        @SerializedName("final_university_course_id")
        @Expose
        private Integer finalUniversityCourseId;
        @SerializedName("visa_consulate_id")
        @Expose
        private Integer visaConsulateId;
        /**
         * The numeric code is stored as received, and this class has no mapping from it to
         * visa_status_text, so both must come from the payload.
         */
        @SerializedName("visa_status")
        @Expose
        private Integer visaStatus;
        /**
         * Example: {"visa_consulate_id": 4, "visa_consulate": {"id": 4}} gives 4 for both
         * getVisaConsulateId() and getVisaConsulate().getId(). If the payload leaves out the
         * object, getVisaConsulate() returns null while the id is still set.
         */
        @SerializedName("visa_consulate")
        @Expose
        private VisaConsulate_ visaConsulate;
        @SerializedName("final_university_course")
        @Expose
        private FinalUniversityCourse_ finalUniversityCourse;
        @SerializedName("visa_status_text")
        @Expose
        private String visaStatusText;
        /**
         * 
         * @return
         *     The userId
         */
        public Integer getUserId() {
            return userId;
        }

        /**
         * 
         * @param userId
         *     The user_id
         */
        public void setUserId(Integer userId) {
            this.userId = userId;
        }

        /**
         * 
         * @return
         *     The term
         */
        public String getTerm() {
            return term;
        }

        /**
         * 
         * @param term
         *     The term
         */
        public void setTerm(String term) {
            this.term = term;
        }

        /**
         * 
         * @return
         *     The year
         */
        public String getYear() {
            return year;
        }

        /**
         * 
         * @param year
         *     The year
         */
        public void setYear(String year) {
            this.year = year;
        }

        /**
         * 
         * @return
         *     The finance
         */
        public Integer getFinance() {
            return finance;
        }

        /**
         * 
         * @param finance
         *     The finance
         */
        public void setFinance(Integer finance) {
            this.finance = finance;
        }

        /**
         * 
         * @return
         *     The finalUniversityCourseId
         */
        public Integer getFinalUniversityCourseId() {
            return finalUniversityCourseId;
        }

        /**
         * 
         * @param finalUniversityCourseId
         *     The final_university_course_id
         */
        public void setFinalUniversityCourseId(Integer finalUniversityCourseId) {
            this.finalUniversityCourseId = finalUniversityCourseId;
        }

        /**
         * 
         * @return
         *     The visaConsulateId
         */
        public Integer getVisaConsulateId() {
            return visaConsulateId;
        }

        /**
         * 
         * @param visaConsulateId
         *     The visa_consulate_id
         */
        public void setVisaConsulateId(Integer visaConsulateId) {
            this.visaConsulateId = visaConsulateId;
        }

        /**
         * 
         * @return
         *     The visaStatus
         */
        public Integer getVisaStatus() {
            return visaStatus;
        }

        /**
         * 
         * @param visaStatus
         *     The visa_status
         */
        public void setVisaStatus(Integer visaStatus) {
            this.visaStatus = visaStatus;
        }

        /**
         * 
         * @return
         *     The visaConsulate
         */
        public VisaConsulate_ getVisaConsulate() {
            return visaConsulate;
        }

        /**
         * 
         * @param visaConsulate
         *     The visa_consulate
         */
        public void setVisaConsulate(VisaConsulate_ visaConsulate) {
            this.visaConsulate = visaConsulate;
        }

        /**
         * 
         * @return
         *     The finalUniversityCourse
         */
        public FinalUniversityCourse_ getFinalUniversityCourse() {
            return finalUniversityCourse;
        }

        /**
         * 
         * @param finalUniversityCourse
         *     The final_university_course
         */
        public void setFinalUniversityCourse(FinalUniversityCourse_ finalUniversityCourse) {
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
     * Holds only the course name; the course's numeric id sits on the enclosing
     * FinalUniversityCourse_ as course_id, not here.
     */
    public class Course_ {

        @SerializedName("name")
        @Expose
        private String name;

        /**
         * 
         * @return
         *     The name
         */
        public String getName() {
            return name;
        }

        /**
         * 
         * @param name
         *     The name
         */
        public void setName(String name) {
            this.name = name;
        }

    }


    /**
     * Links a university and a course. university_id and course_id are ids, while university and
     * course hold nested objects that stay null when their keys are absent. A chain such as
     * getFinalUniversityCourse().getCourse().getName() therefore needs a null check at each step.
     */
    public class FinalUniversityCourse_ {

        @SerializedName("university_id")
        @Expose
        private Integer universityId;
        @SerializedName("course_id")
        @Expose
        private Integer courseId;
        @SerializedName("university")
        @Expose
        private University_ university;
        @SerializedName("course")
        @Expose
        private Course_ course;

        /**
         * 
         * @return
         *     The universityId
         */
        public Integer getUniversityId() {
            return universityId;
        }

        /**
         * 
         * @param universityId
         *     The university_id
         */
        public void setUniversityId(Integer universityId) {
            this.universityId = universityId;
        }

        /**
         * 
         * @return
         *     The courseId
         */
        public Integer getCourseId() {
            return courseId;
        }

        /**
         * 
         * @param courseId
         *     The course_id
         */
        public void setCourseId(Integer courseId) {
            this.courseId = courseId;
        }

        /**
         * 
         * @return
         *     The university
         */
        public University_ getUniversity() {
            return university;
        }

        /**
         * 
         * @param university
         *     The university
         */
        public void setUniversity(University_ university) {
            this.university = university;
        }

        /**
         * 
         * @return
         *     The course
         */
        public Course_ getCourse() {
            return course;
        }

        /**
         * 
         * @param course
         *     The course
         */
        public void setCourse(Course_ course) {
            this.course = course;
        }

    }

}
