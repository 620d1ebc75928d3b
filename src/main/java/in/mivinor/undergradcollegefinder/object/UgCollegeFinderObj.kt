package `in`.mivinor.undergradcollegefinder.`object`

import java.io.Serializable

/**
 * The answers of the undergrad college finder, handed from step to step under "ugCollegeFinderObj".
 * Boards are kept in upper case; is_topper and is_honoured stay null until answered (1 yes, 0 no).
 */
class UgCollegeFinderObj(
    var act_appeared: Boolean = false,
    var sat_appeared: Boolean = false,
    var act_composite_score: Int = 0,
    var act_writing_score: Int = 0,
    var sat_subject1_score: Int = 0,
    var sat_subject2_score: Int = 0,
    var sat_maths_score: Int = 0,
    var sat_read_write_score: Int = 0,
    var sat_essay_score: Int = 0,
    var eng_score: Int = 0,
    var maths_score: Int = 0,
    var board: String? = "",
    var high_school_score: String = "",
    var board2: String? = "",
    var high_school_score2: String = "",
    var high_school_name: String = "",
    var institute_id: Int = 0,
    var is_topper: Int? = null,
    var is_honoured: Int? = null,
    var interested_course_category_id: Int = 0,
    var term: String = "",
    var year: Int = 0,
    var lor_interaction_score: Int = 0,
    var lor_performance_score: Int = 0,
    var essay_common_app_score: Int = 0,
    var essay_writing_score: Int = 0,
    var essay_personality_score: Int = 0,
    var skill_years: Int = 0,
    var work_exp_weeks: Int = 0
) : Serializable
