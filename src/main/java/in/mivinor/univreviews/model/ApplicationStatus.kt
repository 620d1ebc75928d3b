/*
 * Holds one response of application status records as a tree of nested data classes that is filled
 * in and then read, with no methods of its own. Every property is a nullable var whose default is
 * null. Because every constructor parameter has a default, each class can be built with no
 * arguments and filled in field by field, and a missing value simply stays null. Data flows only
 * downward: the outer object holds a list of records, and each record holds its course, the
 * university, the user and the user's profiles. Readers must null-check at every level.
 */
package `in`.mivinor.univreviews.model

/**
 * The list can be null or empty, and callers must handle both. The two counts are separate values
 * that nothing here ties to the list size. As with every data class here, equals and hashCode
 * cover all constructor properties, and nested objects and lists are included.
 */
data class ApplicationStatus(
    var applicationStatuses: List<ApplicationStatuse>? = null,
    var page_count: Int? = null,
    var result_count: Int? = null
) {
    /**
     * Each record carries the course and user both as nested objects and as plain ids. Nothing
     * here checks that university_course_id matches university_course or that user_id matches
     * user. The dates are plain strings that are never parsed. status, status_label and
     * status_text are stored side by side with no rule linking them.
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
         * Several fields are typed Any?, so whatever value fills them keeps its runtime type. Code
         * that reads them must check the type before using the value. The backticks on data keep
         * the Kotlin property named data. The numeric ids sit next to the nested course and
         * university objects, and nothing here keeps the two in step.
         */
        data class UniversityCourse(
            var admin_user_id: Any? = null,
            var average_salary: Any? = null,
            var course: Course? = null,
            var course_id: Int? = null,
            var credits: Int? = null,
            var `data`: String? = null,
            var degree: String? = null,
            var duration: Int? = null,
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
             * course_group may be null even when name is set. Reach it through safe calls, such as
             * course?.course_group?.course_category_id.
             */
            data class Course(
                var course_group: CourseGroup? = null,
                var name: String? = null
            ) {
                /**
                 * This class holds a single nullable id, so an instance with that id unset still
                 * counts as a present group. Check the field itself, not only the object.
                 */
                data class CourseGroup(
                    var course_category_id: Int? = null
                )
            }

            /**
             * published is a nullable Boolean, so null is a third state. Writing a check as
             * published == true treats null the same as false.
             */
            data class University(
                var abbreviation: String? = null,
                var name: String? = null,
                var published: Boolean? = null
            )
        }

        /**
         * The two profile objects are separate nullable fields, and either, both or neither may be
         * present. Nothing here says which one applies to a given user.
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
             * Most score and date fields are Any?, while the *_appeared flags are Boolean?. A flag
             * set to true does not guarantee that the matching score or date is non-null, so check
             * each value on its own.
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
             * Unlike the undergrad profile, several GRE fields here are typed Int? or String?.
             * comments_array is a list whose elements may themselves be null. Both
             * undergrad_course and undergrad_institute sit alongside ug_course_id and
             * ug_institute_id, and nothing here keeps each pair consistent.
             */
            data class UserProfile(
                var comments: Any? = null,
                var comments_array: List<Any?>? = null,
                var community: Any? = null,
                var dream_university_id: Int? = null,
                var en_exam_date: String? = null,
                var en_exam_format: String? = null,
                var en_exam_key: Int? = null,
                var en_exam_listening_score: Any? = null,
                var en_exam_reading_score: Any? = null,
                var en_exam_score: Int? = null,
                var en_exam_speaking_score: Any? = null,
                var en_exam_writing_score: Any? = null,
                var final_university_course_id: Any? = null,
                var finance: Int? = null,
                var grad_exam_key: Int? = null,
                var grad_quant_score: Any? = null,
                var grad_total: Any? = null,
                var grad_verbal_score: Any? = null,
                var gre_appeared: Boolean? = null,
                var gre_awa_score: String? = null,
                var gre_date: String? = null,
                var gre_quant_score: Int? = null,
                var gre_score: Int? = null,
                var gre_verbal_score: Int? = null,
                var interested_countries_id: Any? = null,
                var interested_course_group_id: Int? = null,
                var passport_number: Any? = null,
                var profile_views: Int? = null,
                var term: String? = null,
                var tpp_key: Int? = null,
                var tpp_text: String? = null,
                var ug_backlogs: Int? = null,
                var ug_course_id: Int? = null,
                var ug_institute_id: Int? = null,
                var ug_score: Int? = null,
                var ug_score_format: String? = null,
                var ug_score_key: Int? = null,
                var undergrad_course: UndergradCourse? = null,
                var undergrad_details: String? = null,
                var undergrad_institute: UndergradInstitute? = null,
                var updated_at: String? = null,
                var user_id: Int? = null,
                var visa_consulate_id: Any? = null,
                var visa_status: Any? = null,
                var visa_status_text: String? = null,
                var work_experience_months: Int? = null,
                var work_experience_text: String? = null,
                var year: String? = null
            ) {
                // source and destination are independent nullable Booleans. Nothing here stops
                // both from being true, both false, or both null.
                data class UndergradCourse(
                    var abbreviation: String? = null,
                    var course_group_id: Int? = null,
                    var destination: Boolean? = null,
                    var id: Int? = null,
                    var name: String? = null,
                    var source: Boolean? = null
                )

                // is_undergrad is typed Any?, so it cannot be used directly as a condition. Check
                // its runtime type first.
                data class UndergradInstitute(
                    var city_id: Int? = null,
                    var id: Int? = null,
                    var is_undergrad: Any? = null,
                    var name: String? = null
                )
            }
        }
    }
}
