/*
 * Declares a user profile record nested inside UserObj, holding personal details, education and
 * activity lists, settings and application flags, all starting as null, zero or false.
 */
package `in`.mivinor.login.model

// Holds the nested User model, along with the related university course type and its nested
// university and course types.
class UserObj {
    /**
     * Only id and name are var; every other field is a val, so ordinary Kotlin code keeps it at
     * its initial null, 0 or false.
     */
    class User {
        private var id: Int = 0
        private var name: String? = null
        private val email: String? = null
        private val phone: String? = null
        private val dob: String? = null
        private val gender: String? = null
        private val external_id: List<String>? = null
        private val education: Education? = null
        private val academic: List<Academic>? = null
        private val extracurricular: List<Extracurricular>? = null
        private val experience: List<Experience>? = null
        private val certification: List<Certification>? = null
        private val publications_conferences_research: List<PublicationsConferencesResearch>? = null
        private val profile_completeness: Int = 0
        private val options: Options? = null
        private val country: String? = null
        private val related_university_courses: List<RelatedUniversityCourse>? = null
        /**
         * Unlike the other list fields, this is typed as the concrete mutable ArrayList rather
         * than List.
         */
        private val can_apply_in: ArrayList<Int>? = null
        /**
         * These three flags default to false, so an unset flag reads the same as a false one.
         */
        private val is_app_user: Boolean = false
        private val is_yocketapp_helper_ext_installed: Boolean = false
        private val isPasswordpresent: Boolean = false
    }
}
