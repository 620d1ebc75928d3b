/*
 * Holds a user record and that user's undergraduate profile as nested classes with mutable
 * properties and no behaviour beyond a string dump. Callers create a User, assign its fields and
 * optionally attach an UndergradUserProfiles. Nothing here checks or derives values, so every
 * field keeps whatever was last assigned or its default.
 */
package `in`.mivinor.login.model

/**
 * UserObj has no members of its own; User is nested without inner, so it can be created without a
 * UserObj instance.
 */
class UserObj {

    class User {
        /**
         * Defaults to 0, so an id that was never set cannot be told apart from a real id of 0.
         */
        var id = 0
        var name: String? = null
        var updated_at: String? = null
        /**
         * Stays null until a profile is assigned, so callers must null-check before reading
         * profile fields.
         */
        var undergrad_user_profiles: UndergradUserProfiles? = null

        /**
         * Nested without inner, so it can be built on its own as User.UndergradUserProfiles().
         */
        class UndergradUserProfiles {
            var id = 0
            var user_id = 0
            /**
             * Appeared flags default to false and are not tied to the scores; setting
             * sat_maths_score alone leaves sat_appeared false.
             */
            var sat_appeared = false
            var sat_maths_score = 0
            var sat_read_write_score = 0
            var sat_essay_score = 0
            var sat_subject1_score = 0
            var sat_subject2_score = 0
            /**
             * Any? fields accept a value of any type, so readers must check the runtime type
             * before use; toString prints them through their own toString, or "null".
             */
            var act_composite_score: Any? = null
            var act_appeared = false
            var act_writing_score: Any? = null
            var board: String? = null
            var grade = 0
            var high_school_score: String? = null
            var institute_id: String? = null
            var is_topper: Any? = null
            var is_honoured: Any? = null
            var interested_course_group: InterestedCourseGroup? = null
            /**
             * Nullable here, whereas interested_course_group_id below is a plain Int defaulting to
             * 0, so "unset" reads as null for one and 0 for the other.
             */
            var interested_course_category_id: Int? = null
            var dream_university_id = 0
            var term: String? = null
            var year: String? = null
            var lor_interaction_score: Any? = null
            var lor_performance_score: Any? = null
            var essay_common_app_score: Any? = null
            var essay_writing_score: Any? = null
            var essay_personality_score: Any? = null
            var curricular_achievements_score: Any? = null
            var curricular_weeks: Any? = null
            var skill_achievements_score: Any? = null
            var skill_years: Any? = null
            var work_exp_weeks: Any? = null
            var work_exp_contribution: Any? = null
            var additional_certificate: Any? = null
            var step = 0
            var score: Any? = null
            var toefl_score = 0
            var toefl_appeared = false
            var interested_course_group_id = 0
            var toefl_appeared_date: Any? = null
            var ielts_score: Any? = null
            var ielts_appeared = false
            var ielts_appeared_date: Any? = null
            var finance = 0
            var created_at: String? = null
            var updated_at: String? = null
            var final_university_course_id: Int? = null
            var final_university_course: FinalUniversityCourse? = null
            var dream_university: DreamUniversity? = null
            var sat_appeared_date: Any? = null
            var act_appeared_date: Any? = null
            var institute: Institute? = null
            var interested_course_category: String? = null
            /**
             * Stored, not computed: setting sat_maths_score to 700 and sat_read_write_score to 650
             * leaves total_sat_score at 0 until it is assigned.
             */
            var total_sat_score = 0
            var total_sat_score_round = 0
            /**
             * A Double, unlike the Int score fields, with a default of 0.0.
             */
            var sat_points = 0.0
            var highest_test_score_exam: String? = null
            var highest_test_score = 0
            var highest_eng_test_exam: String? = null
            var highest_eng_test_score = 0

            /**
             * Lists all sixty properties in declaration order, so a new property shows up only if
             * it is also added to this template by hand; User itself has no toString override and
             * prints with the default Any form.
             */
            override fun toString(): String {
                // With default values the result starts "UndergradUserProfiles(id=0, user_id=0,
                // sat_appeared=false, …"; nested objects are printed through their own toString.
                return "UndergradUserProfiles(id=$id, user_id=$user_id, sat_appeared=$sat_appeared, sat_maths_score=$sat_maths_score, sat_read_write_score=$sat_read_write_score," +
                        " sat_essay_score=$sat_essay_score, sat_subject1_score=$sat_subject1_score, sat_subject2_score=$sat_subject2_score, act_composite_score=$act_composite_score," +
                        " act_appeared=$act_appeared, act_writing_score=$act_writing_score, board=$board, grade=$grade, high_school_score=$high_school_score, institute_id=$institute_id," +
                        " is_topper=$is_topper, is_honoured=$is_honoured, interested_course_group=$interested_course_group, interested_course_category_id=$interested_course_category_id," +
                        " dream_university_id=$dream_university_id, term=$term, year=$year, lor_interaction_score=$lor_interaction_score, lor_performance_score=$lor_performance_score," +
                        " essay_common_app_score=$essay_common_app_score, essay_writing_score=$essay_writing_score, essay_personality_score=$essay_personality_score," +
                        " curricular_achievements_score=$curricular_achievements_score, curricular_weeks=$curricular_weeks, skill_achievements_score=$skill_achievements_score," +
                        " skill_years=$skill_years, work_exp_weeks=$work_exp_weeks, work_exp_contribution=$work_exp_contribution, additional_certificate=$additional_certificate," +
                        " step=$step, score=$score, toefl_score=$toefl_score, toefl_appeared=$toefl_appeared, interested_course_group_id=$interested_course_group_id," +
                        " toefl_appeared_date=$toefl_appeared_date, ielts_score=$ielts_score, ielts_appeared=$ielts_appeared, ielts_appeared_date=$ielts_appeared_date," +
                        " finance=$finance, created_at=$created_at, updated_at=$updated_at, final_university_course_id=$final_university_course_id, final_university_course=$final_university_course," +
                        " dream_university=$dream_university, sat_appeared_date=$sat_appeared_date, act_appeared_date=$act_appeared_date, institute=$institute, " +
                        "interested_course_category=$interested_course_category, total_sat_score=$total_sat_score, total_sat_score_round=$total_sat_score_round," +
                        " sat_points=$sat_points, highest_test_score_exam=$highest_test_score_exam, highest_test_score=$highest_test_score, highest_eng_test_exam=$highest_eng_test_exam," +
                        " highest_eng_test_score=$highest_eng_test_score)"
            }

        }
    }
}
