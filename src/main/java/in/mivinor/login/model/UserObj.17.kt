package `in`.mivinor.login.model

// Holds the nested User model, along with the related university course type and its nested
// university and course types.
class UserObj {
    class User {
        /**
         * Only id and name are var; the other fields are val with null, zero or false defaults and
         * no setters here, so once built they can change only through reflection.
         */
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
        private val can_apply_in: ArrayList<Int>? = null
        private val is_app_user: Boolean = false
        private val is_yocketapp_helper_ext_installed: Boolean = false
        private val isPasswordpresent: Boolean = false
        /**
         * Every parameter has a default, so an instance can be built with no arguments. university
         * and course default to empty objects rather than null.
         */
        data class RelatedUniversityCourse(
            var id: Int = 0,
            var university_id: Int = 0,
            var course_id: Int = 0,
            var points: Int = 0,
            var is_stem: Boolean? = null,
            var level: Int = 0,
            var credits: Int? = null,
            var degree: String? = null,
            var program_url: String? = null,
            var data: String? = null,
            var is_published: Int = 0,
            var university: University = University(),
            var course: Course = Course(),
            var tuition_fee: Int? = null,
            var duration: Int? = null,
            var rank: Any? = null,
            var institute_id: Any? = null,
            var school_id: Any? = null,
            var average_salary: Any? = null,
            var university_course_name: Any? = null,
            var admin_user_id: Any? = null
        ) {
            /**
             * A University built without data still has non-null strings, empty by default.
             */
            data class University(
                var id: Int = 0,
                var name: String = "",
                var logo: String = "",
                var abbreviation: String = "",
                var url_alias: String = ""
            )
            data class Course(
                var id: Int = 0,
                var name: String = ""
            )
        }
    }
}
