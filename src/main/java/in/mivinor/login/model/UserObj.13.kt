/*
 * Declares nested data holders for a user and an undergraduate profile, with no behavior of their
 * own. Every field has a default, so each class can be created empty and filled in later. The
 * nested classes are not inner, so none holds a reference to an enclosing instance.
 */
package `in`.mivinor.login.model

class UserObj {

    /**
     * Can be built without a UserObj instance; its fields start as zero ids and empty strings and
     * are private, with no accessors declared here.
     */
    class User {
        private var id: Int = 0
        private var name: String = ""
        private var city_id: Int = 0
        private var updated_at: String = ""

        /**
         * Every parameter has a default, so the class can be built with no arguments. Default
         * expressions run on each call, so each instance gets its own new InterestedCourseGroup,
         * FinalUniversityCourse, DreamUniversity and Institute objects. Several nullable scores
         * default to 0, while act_writing_score defaults to null, so zero and null differ only
         * when set explicitly. Fields typed Any? take values of any type, so a reader must check
         * the type before use.
         */
        class UndergradUserProfile(
            var id: Int = 0, var user_id: Int = 0, var sat_appeared: Boolean = false,
            var sat_maths_score: Int? = 0, var sat_read_write_score: Int? = 0, var sat_essay_score: Int? = 0,
            var sat_subject1_score: Int? = 0, var sat_subject2_score: Int? = 0, var act_composite_score: Int? = 0,
            var act_appeared: Boolean = false, var act_writing_score: Int? = null, var board: String = "",
            var grade: Int = 0, var high_school_score: String? = "", var institute_id: String = "",
            var is_topper: Any? = null, var is_honoured: Any? = null,
            var interested_course_group: InterestedCourseGroup? = InterestedCourseGroup(),
            var interested_course_category_id: Int? = 0, private var dream_university_id: Int = 0,
            private var term: String = "", private var year: String = "", private var lor_interaction_score: Any? = null,
            private var lor_performance_score: Any? = null, private var essay_common_app_score: Any? = null,
            private var essay_writing_score: Any? = null, private var essay_personality_score: Any? = null,
            private var curricular_achievements_score: Any? = null, private var curricular_weeks: Any? = null,
            private var skill_achievements_score: Any? = null, private var skill_years: Any? = null,
            private var work_exp_weeks: Any? = null, private var work_exp_contribution: Any? = null,
            private var interested_course_group_id: Int = 0, private var sat_appeared_date: Any? = null,
            private var act_appeared_date: Any? = null, private var additional_certificate: Any? = null,
            private var step: Int = 0, private var score: Any? = null, private var toefl_score: Int? = 0,
            private var toefl_appeared: Boolean = false, private var toefl_appeared_date: Any? = null,
            private var ielts_score: Any? = null, private var ielts_appeared: Boolean = false,
            private var ielts_appeared_date: Any? = null, private var finance: Int = 0, private var created_at: String = "",
            private var updated_at: String = "", private var final_university_course: FinalUniversityCourse? = FinalUniversityCourse(),
            private var final_university_course_id: Int? = null,
            private var dream_university: DreamUniversity? = DreamUniversity(),
            private var institute: Institute? = Institute(),
            private var interested_course_category: String = "",
            private var total_sat_score: Int = 0, private var total_sat_score_round: Int = 0,
            private var sat_points: Double = 0.0, private var highest_test_score_exam: String = "",
            private var highest_test_score: Int? = 0, private var highest_eng_test_exam: String = "",
            private var highest_eng_test_score: Any? = 0
        )

        /**
         * Holds only an id and an institute. Here the institute starts as null, while in
         * UndergradUserProfile it defaults to a new Institute().
         */
        class UndergradUserProfiles {

            private var id: Int = 0
            private var institute: Institute? = null


        }
    }
}
