/*
 * Holds a response made of a status, a message and an optional user record, all as Kotlin data
 * classes. Being data classes, they get generated equals, hashCode, copy and toString over every
 * constructor property. User nests UserProfile, and UserProfile in turn holds other record types
 * as nullable references. The code has no logic; each value is fixed once the object is built.
 */
package `in`.mivinor.login.model

/**
 * Because user is nullable, callers must handle a response that carries no user, while status and
 * message must always be supplied.
 */
data class UserObj(
    val status: String,
    val message: String,
    val user: User?
) {
    /**
     * Apart from picture, fcm_id and the nested record references, every property is non-null, so
     * each must be given a value at construction. The trailing comma after the last parameter is
     * legal Kotlin.
     */
    data class User(
        val user_id: Int,
        val email_id: String,
        val name: String,
        val contact: String,
        val is_verified: Int,
        val is_contact_verified: Int,
        val picture: String?,
        val university: University?,
        val course: Course?,
        val grad_exam: GraduationExam?,
        val updated_at: String,
        val created_on: String,
        val base_picture_url: String,
        val is_profile_complete: Int,
        val profile: UserProfile?,
        val apply_info: ApplyInfo?,
        val fcm_id: String?,
        val device_type: String,
        val otp: Int,
        val user_type: String,
        val reset_password_required: Int,
        val is_pre_signup: Int,
        val campus_code: String,
        val mivinor_email_id: String,
        val last_viewed: String,
        val digi_file_path: String,
        val marketing_admin_created_by: Int,
        val premium_assessment_facebook_lead_id: Int,
        val notification_permission: Int,
        val is_verified_expert: Int,
        val is_campus_ambassador: Int,
        val is_supermentor: Int,
        val remarks_by: Int,
    ) {
        /**
         * Several properties are typed Any?, so reading them needs a type check or cast before
         * use. Equality on this class compares those values through their own equals. The fields
         * under the extra marker are non-null strings, except ug_score_format, which is nullable.
         */
        data class UserProfile(
            val user_id: Int,
            val term: String?,
            val year: String?,
            val gre_appeared: Any?,
            val gre_date: Any?,
            val gre_verbal_score: Int?,
            val gre_quant_score: Int?,
            val grad_verbal_score: Int?,
            val grad_quant_score: Int?,
            val grad_total: String?,
            val grad_exam_key: Int?,
            val en_exam_key: Any?,
            val en_exam_score: String?,
            val en_exam_date: Any?,
            val en_exam_reading_score: Any?,
            val en_exam_writing_score: Any?,
            val en_exam_listening_score: Any?,
            val en_exam_speaking_score: Any?,
            val ug_institute_id: Int,
            val ug_course_id: Int,
            val ug_score_key: Int,
            val ug_score: Double?,
            val ug_backlogs: Int?,
            val work_experience_months: Int,
            val tpp_key: Int,
            val interested_course_group_id: Int?,
            val interested_countries_id: Any?,
            val dream_university_id: Int,
            val final_university_course_id: Int?,
            val visa_consulate_id: Int?,
            val visa_status: Int?,
            val community: Any?,
            val finance: Int,
            val comments: Any?,
            val profile_views: Int,
            val updated_at: String,
            val visa_consulate: VisaConsulate?,
            val interested_course_group: InterestedCourseGroup?,
            val final_university_course: FinalUniversityCourse?,
            val dream_university: DreamUniversity?,
            val undergrad_course: UndergradCourse?,
            val undergrad_institute: UndergradInstitute?,
            //extra
            val gre_score: String,
            val en_exam_format: String,
            val ug_score_format: String?,
            val tpp_text: String,
            val work_experience_text: String,
            val undergrad_details: String,
            val visa_status_text: String,
        )
    }

}
