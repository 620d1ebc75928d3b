/*
 * Groups the choice lists (exams, boards, grades, finance options, course categories, years,
 * subjects) with one saved undergraduate profile and a user into a single set of nested data
 * classes. Every property is a mutable var, and all but Board.scores have defaults. So every class
 * except Board can be built with no arguments and filled in later. Nested types are reached
 * through the outer class name. Two unrelated classes named User live at different depths.
 */
package `in`.mivinor.editprofile.model

/**
 * undergradUserProfile is nullable but defaults to an empty UndergradUserProfile, so it is null
 * only when null is passed explicitly.
 */
data class HighSchooldetailsResponse(

    var availableExams: List<AvailableExam> = emptyList(),
    var availableBoards: AvailableBoards = AvailableBoards(),
    var availableGrades: List<Int> = emptyList(),
    var availableFinance: List<AvailableFinance> = emptyList(),
    var boards: List<Board> = emptyList(),
    var courseCategories: List<CourseCategory> = emptyList(),
    var years: List<Int> = emptyList(),
    var undergradUserProfile: UndergradUserProfile? = UndergradUserProfile(),
    var undergradSubjects: List<UndergradSubject> = emptyList(),
    var user: User = User()
) {
    data class AvailableExam(
        var id: Int = 0,
        var exam_type: String = ""
    )

    /**
     * Property names are numeric keys written as backtick-quoted identifiers; exactly these keys
     * can be held, each defaulting to an empty string.
     */
    data class AvailableBoards(

        var `144`: String = "",
        var `123`: String = "",
        var `137`: String = "",
        var `151`: String = "",
        var `130`: String = ""
    )

    data class AvailableFinance(
        var id: Int = 0,
        var name: String = ""
    )

    /**
     * scores has no default, so unlike the other classes here Board cannot be constructed with no
     * arguments.
     */
    data class Board(
        var id: Int = 0,
        var exam_type: String = "",
        var scores: ArrayList<String>
    )

    data class CourseCategory(

        var id: String = "",
        var name: String = ""
    )

    /**
     * Scores mix Int, Int? and Any? types, and Any? fields such as ielts_score carry no type, so
     * readers must check or cast before use. Inside this class the name User resolves to the
     * nested UndergradUserProfile.User, not the outer one. Likewise, institute is nullable yet
     * defaults to an instance.
     */
    data class UndergradUserProfile(

        var id: Int = 0,
        var user_id: Int = 0,
        var sat_appeared: Boolean = false,
        var sat_maths_score: Int = 0,
        var sat_read_write_score: Int? = 0,
        var sat_essay_score: Int = 0,
        var sat_subject1_score: Int = 0,
        var sat_subject2_score: Int = 0,
        var act_composite_score: Int? = 0,
        var act_appeared: Boolean = false,
        var act_writing_score: Int = 0,
        var board: String = "",
        var grade: Int? = 0,
        var high_school_score: String? = "",
        var institute_id: String = "",
        var is_topper: Int = 0,
        var is_honoured: Int = 0,
        var interested_course_group_id: Any? = null,
        var interested_course_category_id: Int = 0,
        var dream_university_id: Int = 0,
        var term: String? = "",
        var year: String? = "",
        var lor_interaction_score: Int = 0,
        var lor_performance_score: Int = 0,
        var essay_common_app_score: Int = 0,
        var essay_writing_score: Int = 0,
        var essay_personality_score: Int = 0,
        var curricular_achievements_score: Int = 0,
        var curricular_weeks: Int = 0,
        var skill_achievements_score: Int = 0,
        var skill_years: Int = 0,
        var work_exp_weeks: Int = 0,
        var work_exp_contribution: Int = 0,
        var additional_certificate: Int = 0,
        var step: Int = 0,
        var toefl_score: Int = 0,
        var toefl_appeared: Boolean = false,
        var toefl_appeared_date: Any? = null,
        var ielts_score: Any? = null,
        var ielts_appeared: Boolean = false,
        var ielts_appeared_date: Any? = null,
        var finance: Int = 0,
        var final_university_course_id: Any? = null,
        var created_at: String = "",
        var updated_at: String = "",
        var interested_course_group: Any? = null,
        var dream_university: DreamUniversity = DreamUniversity(),
        var user: User = User(),
        var institute: Institute? = Institute(),
        var total_sat_score: Int = 0,
        var total_sat_score_round: Int = 0,
        var sat_points: Double = 0.0,
        var highest_test_score_exam: String = "",
        var highest_test_score: Int? = 0,
        var highest_eng_test_exam: String = "",
        var highest_eng_test_score: String? = ""
    ) {

        data class DreamUniversity(
            var name: String = "",
            var id: Int = 0,
            var bg_image: String = ""
        )

        // Holds a smaller field set than the outer HighSchooldetailsResponse.User, with no email,
        // uuid or interested_for.
        data class User(
            var name: String = "",
            var id: Int = 0,
            var nickname: String = "",
            var profile_picture_url: String = ""
        )

        data class Institute(
            var id: Int = 0,
            var name: String = "",
            var city_id: Int = 0,
            var is_undergrad: Boolean = false
        )
    }

    data class UndergradSubject(
        var id: String = "",
        var name: String = ""
    )

    /**
     * Shares name, id, nickname and profile_picture_url with UndergradUserProfile.User, but the
     * two are distinct types and cannot be assigned to each other.
     */
    data class User(
        var id: Int = 0,
        var name: String = "",
        var email: String = "",
        var uuid: String = "",
        var interested_for: String = "",
        var data: String = "",
        var nickname: String = "",
        var profile_picture_url: String = ""
    )
}
