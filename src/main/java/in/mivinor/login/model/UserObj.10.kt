package `in`.mivinor.login.model

class UserObj {

    /**
     * Declared as a nested, not inner, class, so a User needs no UserObj instance. Likewise
     * UndergradUserProfiles holds no reference to a User.
     */
    class User {
        /**
         * Starts as null until assigned; callers must handle the null case.
         */
        var updated_at: String? = null
        private var id: Int = 0

        /**
         * Every parameter has a default, so Kotlin also generates a no-argument constructor on the
         * JVM. Being a data class, equals, hashCode and copy cover every field, including the
         * nested objects. Those nested defaults are fresh instances per profile, but their
         * nullable types still allow null to be assigned.
         */
        data class UndergradUserProfiles(
            var id: Int = 0,
            var user_id: Int = 0,
            var sat_appeared: Boolean = false,
            var sat_maths_score: Int = 0,
            var sat_read_write_score: Int = 0,
            var sat_essay_score: Int = 0,
            var sat_subject1_score: Int = 0,
            var sat_subject2_score: Int = 0,
            var act_composite_score: Any? = null,
            var act_appeared: Boolean = false,
            var act_writing_score: Any? = null,
            var board: String = "",
            var grade: Int = 0,
            var high_school_score: String = "",
            var institute_id: String = "",
            var is_topper: Any? = null,
            var is_honoured: Any? = null,
            var interested_course_group: InterestedCourseGroup? = InterestedCourseGroup(),
            var interested_course_category_id: Int? = 0,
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
            var additional_certificate: Any? = null,
            var step: Int = 0,
            var score: Any? = null,
            var toefl_score: Int = 0,
            var toefl_appeared: Boolean = false,
            var interested_course_group_id: Int = 0,
            var toefl_appeared_date: Any? = null,
            var ielts_score: Any? = null,
            var ielts_appeared: Boolean = false,
            var ielts_appeared_date: Any? = null,
            var finance: Int = 0,
            var created_at: String = "",
            var updated_at: String = "",
            var final_university_course_id: Int? = null,
            var final_university_course: FinalUniversityCourse? = FinalUniversityCourse(),
            var dream_university: DreamUniversity? = DreamUniversity(),
            var sat_appeared_date: Any? = null,
            var act_appeared_date: Any? = null,
            var institute: Institute? = Institute(),
            var interested_course_category: String = "",
            var total_sat_score: Int = 0,
            var total_sat_score_round: Int = 0,
            var sat_points: Double = 0.toDouble(),
            var highest_test_score_exam: String = "",
            var highest_test_score: Int = 0,
            var highest_eng_test_exam: String = "",
            var highest_eng_test_score: Int = 0
        )
    }
}
