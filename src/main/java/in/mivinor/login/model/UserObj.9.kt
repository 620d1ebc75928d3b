/*
 * Declares plain mutable data holders with no behaviour: an outer UserObj that only namespaces a
 * nested User, which itself nests two profile classes. None carries methods, validation or shared
 * state, so data moves only through property reads and writes, and no call order is required.
 */
package `in`.mivinor.login.model

/**
 * UserObj has no members of its own; User is a nested, not inner, class, so a User can be built
 * without any UserObj instance.
 */
class UserObj {

    class User {

        /**
         * Defaults of 0 and empty strings let User be created with the no-argument constructor and
         * filled in afterwards.
         */
        var id: Int = 0
        var name: String = ""
        var updated_at: String = ""

        /**
         * UserProfile declares nothing, so an instance holds no data.
         */
        class UserProfile {

        }

        /**
         * No property has a default, so every one must be passed to the constructor; fields typed
         * Any? accept a value of any type or null, so readers must check the runtime type before
         * using them.
         */
        class UndergradUserProfiles(
            var id: Int,
            var user_id: Int,
            var sat_appeared: Boolean,
            var sat_maths_score: Int,
            var sat_read_write_score: Int,
            var sat_essay_score: Int,
            var sat_subject1_score: Int,
            var sat_subject2_score: Int,
            var act_composite_score: Any?,
            var act_appeared: Boolean,
            var act_writing_score: Any?,
            var board: String,
            var grade: Int,
            var high_school_score: String,
            var institute_id: String,
            var is_topper: Any?,
            var is_honoured: Any?,
            var interested_course_group: InterestedCourseGroup?,
            var interested_course_category_id: Int?,
            var dream_university_id: Int,
            var term: String,
            var year: String,
            var lor_interaction_score: Any?,
            var lor_performance_score: Any?,
            var essay_common_app_score: Any?,
            var essay_writing_score: Any?,
            var essay_personality_score: Any?,
            var curricular_achievements_score: Any?,
            var curricular_weeks: Any?,
            var skill_achievements_score: Any?,
            var skill_years: Any?,
            var work_exp_weeks: Any?,
            var work_exp_contribution: Any?,
            var additional_certificate: Any?,
            var step: Int,
            var score: Any?,
            var toefl_score: Int,
            var toefl_appeared: Boolean,
            var interested_course_group_id: Int,
            var toefl_appeared_date: Any?,
            var ielts_score: Any?,
            var ielts_appeared: Boolean,
            var ielts_appeared_date: Any?,
            var finance: Int,
            var created_at: String,
            var updated_at: String,
            var final_university_course_id: Int?,
            var final_university_course: FinalUniversityCourse?,
            var dream_university: DreamUniversity?,
            var sat_appeared_date: Any?,
            var act_appeared_date: Any?,
            var institute: Institute?,
            var interested_course_category: String,
            var total_sat_score: Int,
            var total_sat_score_round: Int,
            var sat_points: Double,
            var highest_test_score_exam: String,
            var highest_test_score: Int,
            var highest_eng_test_exam: String,
            var highest_eng_test_score: Int
            )

    }
}
