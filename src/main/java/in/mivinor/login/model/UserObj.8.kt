/*
 * Holds a user record and that user's study profile as plain mutable data, with UserProfile nested
 * inside User, which in turn is nested inside UserObj. Every field is private, starts at a default
 * value and has no accessor here, so the only way shown to read values back out is
 * UserProfile.toString. User has no toString override of its own.
 */
package `in`.mivinor.login.model

/**
 * UserObj declares no members itself; it only scopes the other types, so they are named
 * UserObj.User and UserObj.User.UserProfile.
 */
class UserObj{
    /**
     * Keeps id, name and updated_at privately with no getters or setters, so code outside this
     * class cannot read or change them through anything shown here.
     */
    class User{
        /**
         * A non-null Int default of 0 means an id that was never set looks the same as a real id
         * of 0.
         */
        private var id: Int = 0
        private var name: String? = null
        private var updated_at: String? = null

        /**
         * UserProfile is nested, not inner, so it carries no reference to an enclosing User and
         * can be created on its own; user_id is its only link to a user, held as a number.
         */
        class UserProfile{
                private var user_id: Int = 0
                private var term: String? = null
                private var year: String? = null
                /**
                 * Fields typed Any? accept any object or null; toString prints whatever that
                 * object's own toString returns, or "null".
                 */
                private var gre_appeared: Any? = null
                private var gre_date: Any? = null
                private var gre_verbal_score: Int? = null
                private var gre_quant_score: Int? = null
                private var grad_verbal_score: Int? = null
                private var grad_quant_score: Int? = null
                private var grad_total: String? = null
                private var grad_exam_key: Int? = null
                private var en_exam_key: Any? = null
                private var en_exam_score: String? = null
                private var en_exam_date: Any? = null
                private var en_exam_reading_score: Any? = null
                private var en_exam_writing_score: Any? = null
                private var en_exam_listening_score: Any? = null
                private var en_exam_speaking_score: Any? = null
                /**
                 * These non-null counters and ids start at 0 instead of null, so an unset value
                 * prints as 0, the same as a real zero.
                 */
                private var ug_institute_id: Int = 0
                private var ug_course_id: Int = 0
                private var ug_score_key: Int = 0
                private var ug_score: Double? = null
                private var ug_backlogs: Int? = null
                private var work_experience_months: Int = 0
                private var tpp_key: Int = 0
                private var interested_course_group_id: Int? = null
                private var interested_countries_id: Any? = null
                private var dream_university_id: Int = 0
                private var final_university_course_id: Int? = null
                private var visa_consulate_id: Int? = null
                private var visa_status: Int? = null
                private var community: Any? = null
                private var finance: Int = 0
                private var comments: Any? = null
                private var profile_views: Int = 0
                private var updated_at: String? = null
                /**
                 * These linked objects' types are declared outside this class, so how they print
                 * depends on their own toString.
                 */
                private var visa_consulate: VisaConsulate? = null
                private var interested_course_group: InterestedCourseGroup? = null
                private var final_university_course: FinalUniversityCourse? = null
                private var dream_university: DreamUniversity? = null
                private var undergrad_course: UndergradCourse? = null
                private var undergrad_institute: UndergradInstitute? = null
                private var gre_score: String? = null
                private var en_exam_format: String? = null
                private var ug_score_format: String? = null
                private var tpp_text: String? = null
                private var work_experience_text: String? = null
                private var undergrad_details: String? = null
                private var visa_status_text: String? = null

                /**
                 * Builds one string of every field as name=value, in declaration order. A fresh
                 * instance begins "UserProfile(user_id=0, term=null". A new field only shows up in
                 * this output if it is also added to this template.
                 */
                override fun toString(): String{
                    return "UserProfile(user_id=$user_id, term=$term, year=$year, gre_appeared=$gre_appeared, gre_date=$gre_date, gre_verbal_score=$gre_verbal_score, gre_quant_score=$gre_quant_score, grad_verbal_score=$grad_verbal_score, grad_quant_score=$grad_quant_score, grad_total=$grad_total, grad_exam_key=$grad_exam_key, en_exam_key=$en_exam_key, en_exam_score=$en_exam_score, en_exam_date=$en_exam_date, en_exam_reading_score=$en_exam_reading_score, en_exam_writing_score=$en_exam_writing_score, en_exam_listening_score=$en_exam_listening_score, en_exam_speaking_score=$en_exam_speaking_score, ug_institute_id=$ug_institute_id, ug_course_id=$ug_course_id, ug_score_key=$ug_score_key, ug_score=$ug_score, ug_backlogs=$ug_backlogs, work_experience_months=$work_experience_months, tpp_key=$tpp_key, interested_course_group_id=$interested_course_group_id, interested_countries_id=$interested_countries_id, dream_university_id=$dream_university_id, final_university_course_id=$final_university_course_id, visa_consulate_id=$visa_consulate_id, visa_status=$visa_status, community=$community, finance=$finance, comments=$comments, profile_views=$profile_views, updated_at=$updated_at, visa_consulate=$visa_consulate, interested_course_group=$interested_course_group, final_university_course=$final_university_course, dream_university=$dream_university, undergrad_course=$undergrad_course, undergrad_institute=$undergrad_institute, gre_score=$gre_score, en_exam_format=$en_exam_format, ug_score_format=$ug_score_format, tpp_text=$tpp_text, work_experience_text=$work_experience_text, undergrad_details=$undergrad_details, visa_status_text=$visa_status_text)"
                }


            }
        }
}
