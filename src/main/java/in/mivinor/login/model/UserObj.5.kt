/*
 * Describes the shape of a JSON payload that Gson fills by reflection: a top-level object with a
 * "User" entry, which may in turn hold a "UserProfile" entry of profile fields. Under Gson's
 * default naming, a field without an annotation is matched to the JSON key with exactly its name,
 * so the snake_case names must match the payload's keys.
 */
package `in`.mivinor.login.model

import com.google.gson.annotations.SerializedName

class UserObj {

    /**
     * The annotation maps the capitalised "User" key. The default User() means a payload without
     * that key still gives a user with id 0 and an empty name.
     */
    @SerializedName("User")
    var user: User = User()

    class User {

        // These defaults keep id and name non-null when the JSON leaves them out.
        var id: Int = 0
        var name: String = ""

        class ApplicationStatuse {

        }

        // Stays null when the payload has no "UserProfile" key.
        @SerializedName("UserProfile")
        private var userProfile: UserProfile? = null

        // Fields typed Any? take whatever JSON value arrives; under Gson's default handling a
        // number becomes a Double, an array a List and an object a Map.
        class UserProfile{
            private var undergrad_course: UndergradCourse? = null

            private var undergrad_institute: UndergradInstitute? = null

            /**
             * Non-null Int fields start at 0, so a missing key reads the same as a real 0.
             */
            private var user_id: Int = 0
            private var term: String? = null
            private var year: String? = null

            private var gre_appeared: Any? = null
            private var gre_date: Any? = null
            private var gre_verbal_score: Int? = null
            private var gre_quant_score: Int? = null
            private var grad_verbal_score: Int? = null
            private var grad_quant_score: Int? = null
            private var grad_total: String? = null
            private var grad_exam_key: Int? = null

            private var en_exam_key: Any? = null
            private var en_exam_score: String? = null
            private var en_exam_date: Any? = null
            private var en_exam_reading_score: Any? = null
            private var en_exam_writing_score: Any? = null
            private var en_exam_listening_score: Any? = null
            private var en_exam_speaking_score: Any? = null

            private var ug_institute_id: Int = 0
            private var ug_course_id: Int = 0
            private var ug_score_key: Int = 0
            private var ug_score: Double? = null
            private var ug_backlogs: Int? = null
            private var work_experience_months: Int = 0
            private var tpp_key: Int = 0

            private var interested_course_group_id: Int? = null
            private var interested_countries_id: Any? = null
            private var dream_university_id: Int = 0
            private var final_university_course_id: Int? = null
            private var visa_consulate_id: Int? = null
            private var visa_status: Int? = null
            private var community: Any? = null
            private var finance: Int = 0

            private var comments: Any? = null
            private var profile_views: Int = 0
            private var updated_at: String? = null

            private var visa_consulate: VisaConsulate? = null
            private var interested_course_group: InterestedCourseGroup? = null
            private var final_university_course: FinalUniversityCourse? = null
            private var dream_university: DreamUniversity? = null

            private var gre_score: String? = null
            private var en_exam_format: String? = null
            private var ug_score_format: String? = null

            /**
             * These text fields hold strings exactly as sent; nothing here builds them from the
             * numeric keys above.
             */
            private var tpp_text: String? = null
            private var work_experience_text: String? = null
            private var undergrad_details: String? = null
            private var visa_status_text: String? = null
        }
    }
}
