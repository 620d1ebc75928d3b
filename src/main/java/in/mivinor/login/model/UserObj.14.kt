package `in`.mivinor.login.model

/**
 * UserObj and User only group nested types. Nested Kotlin classes are not inner, so
 * UndergradUserProfile is built as UserObj.User.UndergradUserProfile(...) with no outer instance
 * and holds no reference to one.
 */
class UserObj {
    /**
     * Every UndergradUserProfile parameter has a default, so Kotlin also emits a no-argument
     * constructor. Its equals and hashCode cover every property, and all of them are vars.
     * Changing a field after the object is put in a HashSet or used as a HashMap key changes its
     * hash, so lookups can then miss it.
     */
    class User {

        // A student's test scores, course choices and related profile fields.
        data class UndergradUserProfile(
                var id: Int = 0,
                var user_id: Int = 0,
                var sat_appeared: Boolean = false,
                var sat_maths_score: Int? = null,
                var sat_read_write_score: Int? = null,
                var sat_essay_score: Int? = null,
                var sat_subject1_score: Int? = null,
                var sat_subject2_score: Int? = null,
                var act_composite_score: Int? = null,
                var act_appeared: Boolean = false,
                var act_writing_score: Int? = null,
                var board: String = "",
                var grade: Int = 0,
                var high_school_score: String? = null,
                var institute_id: String = "",
                var is_topper: Any? = null,
                var is_honoured: Any? = null,
                var interested_course_group: InterestedCourseGroup? = null,
                var interested_course_category_id: Int? = null,
                var dream_university_id: Int = 0,
                var term: String = "",
                var year: String = "",
                var lor_interaction_score: Any? = null,
                var lor_performance_score: Any? = null,
                var essay_common_app_score: Any? = null,
                var essay_writing_score: Any? = null,
                var essay_personality_score: Any? = null,
                var curricular_achievements_score: Any? = null,
                var curricular_weeks: Any? = null,
                var skill_achievements_score: Any? = null,
                var skill_years: Any? = null,
                var work_exp_weeks: Any? = null,
                var work_exp_contribution: Any? = null,
                var interested_course_group_id: Int = 0,
                var sat_appeared_date: Any? = null,
                var act_appeared_date: Any? = null,
                var additional_certificate: Any? = null,
                var step: Int = 0,
                var score: Any? = null,
                var toefl_score: Int? = null,
                var toefl_appeared: Boolean = false,
                var toefl_appeared_date: Any? = null,
                var ielts_score: Any? = null,
                var ielts_appeared: Boolean = false,
                var ielts_appeared_date: Any? = null,
                var finance: Int = 0,
                var created_at: String = "",
                var updated_at: String = "",
                var final_university_course: FinalUniversityCourse? = null,
                var final_university_course_id: Int? = null,
                var dream_university: DreamUniversity? = null,
                var institute: Institute? = null,
                var interested_course_category: String = "",
                var total_sat_score: Int = 0,
                var total_sat_score_round: Int = 0,
                var sat_points: Double = 0.0,
                var highest_test_score_exam: String = "",
                var highest_test_score: Int? = null,
                var highest_eng_test_exam: String = "",
                var highest_eng_test_score: Any? = null
        )
    }
}
