/*
 * Holds a paged list of application status records as a tree of nested data classes with no logic
 * of their own. The outer class carries the list and two counts. Each record nests a course, with
 * its course group and university, and a user, with two profile objects. Every property is a
 * nullable var that defaults to null, so each class can be built with no arguments and filled in
 * later, and any field that is never set stays null.
 */
package `in`.mivinor.univreviews.model

/**
 * The list and both counts are independent nullable values, and nothing here checks that the list
 * size matches result_count. Because these are mutable vars in a data class, changing one after
 * the object is used as a hash key changes its hashCode.
 */
data class ApplicationStatusShortProfile(
    var applicationStatuses: List<ApplicationStatuse>? = null,
    var page_count: Int? = null,
    var result_count: Int? = null
) {
    /**
     * The Int status sits beside status_label and status_text, and no code ties them together, so
     * they can disagree. Likewise university_course_id is not kept in step with
     * university_course?.id.
     */
    data class ApplicationStatuse(
        var applied_date: String? = null,
        var comments: String? = null,
        var decision_date: String? = null,
        var status: Int? = null,
        var status_label: String? = null,
        var status_text: String? = null,
        var university_course: UniversityCourse? = null,
        var university_course_id: Int? = null,
        var updated_at: String? = null,
        var user: User? = null,
        var user_id: Int? = null
    ) {
        /**
         * A field typed Any? takes whatever value is assigned, so reading one needs a runtime type
         * check or cast. Note that is_published is an Int while is_stem is a Boolean.
         */
        data class UniversityCourse(
            var admin_user_id: Any? = null,
            var average_salary: Any? = null,
            var course: Course? = null,
            var course_id: Int? = null,
            var credits: Int? = null,
            var data: String? = null,
            var degree: String? = null,
            var duration: Any? = null,
            var id: Int? = null,
            var institute_id: Any? = null,
            var is_published: Int? = null,
            var is_stem: Boolean? = null,
            var level: Int? = null,
            var points: Int? = null,
            var program_url: String? = null,
            var rank: Any? = null,
            var school_id: Int? = null,
            var tuition_fee: Int? = null,
            var university: University? = null,
            var university_course_name: Any? = null,
            var university_id: Int? = null
        ) {
            /**
             * Either level can be null, so reaching the category takes two safe calls, for example
             * course?.course_group?.course_category_id.
             */
            data class Course(
                var course_group: CourseGroup? = null,
                var name: String? = null
            ) {
                data class CourseGroup(
                    var course_category_id: Int? = null
                )
            }

            /**
             * Because published is a nullable Boolean, a caller must handle three states: null,
             * false and true.
             */
            data class University(
                var abbreviation: String? = null,
                var name: String? = null,
                var published: Boolean? = null
            )
        }

        /**
         * Both profile objects, either one or neither may be set, and nothing here chooses between
         * them.
         */
        data class User(
            var interested_for: String? = null,
            var name: String? = null,
            var nickname: String? = null,
            var profile_picture_url: String? = null,
            var undergrad_user_profile: UndergradUserProfile? = null,
            var user_profile: UserProfile? = null,
            var uuid: String? = null
        ) {
            /**
             * Most dates and scores here are Any? or String rather than numbers, so they must be
             * converted before they can be compared or added. Each *_appeared Boolean is stored
             * apart from its matching date and score, and the two are not checked against each
             * other.
             */
            data class UndergradUserProfile(
                var act_appeared: Boolean? = null,
                var act_appeared_date: Any? = null,
                var act_composite_score: Any? = null,
                var act_writing_score: Any? = null,
                var additional_certificate: Any? = null,
                var board: String? = null,
                var created_at: String? = null,
                var curricular_achievements_score: Any? = null,
                var curricular_weeks: Any? = null,
                var dream_university_id: Int? = null,
                var essay_common_app_score: Any? = null,
                var essay_personality_score: Any? = null,
                var essay_writing_score: Any? = null,
                var final_university_course_id: Any? = null,
                var finance: Int? = null,
                var grade: Int? = null,
                var high_school_score: String? = null,
                var id: Int? = null,
                var ielts_appeared: Boolean? = null,
                var ielts_appeared_date: Any? = null,
                var ielts_score: Any? = null,
                var institute_id: String? = null,
                var interested_course_category_id: Int? = null,
                var interested_course_group_id: Any? = null,
                var is_honoured: Any? = null,
                var is_topper: Any? = null,
                var lor_interaction_score: Any? = null,
                var lor_performance_score: Any? = null,
                var profile_views: Any? = null,
                var sat_appeared: Boolean? = null,
                var sat_appeared_date: Any? = null,
                var sat_essay_score: Any? = null,
                var sat_maths_score: Any? = null,
                var sat_read_write_score: Any? = null,
                var sat_subject1_score: Any? = null,
                var sat_subject2_score: Any? = null,
                var score: Any? = null,
                var skill_achievements_score: Any? = null,
                var skill_years: Any? = null,
                var step: Int? = null,
                var term: String? = null,
                var toefl_appeared: Boolean? = null,
                var toefl_appeared_date: Any? = null,
                var toefl_score: Any? = null,
                var updated_at: String? = null,
                var user_id: Int? = null,
                var work_exp_contribution: Any? = null,
                var work_exp_weeks: Any? = null,
                var year: String? = null
            )

            /**
             * The elements of comments_array have no declared type. Scores here are Strings,
             * unlike the Any? scores in UndergradUserProfile.
             */
            data class UserProfile(
                var comments_array: List<Any>? = null,
                var en_exam_format: String? = null,
                var en_exam_score: String? = null,
                var gre_score: String? = null,
                var tpp_key: Int? = null,
                var tpp_text: String? = null,
                var undergrad_details: String? = null,
                var visa_status_text: String? = null,
                var work_experience_text: String? = null
            )
        }
    }
}
