/*
 * Holds one user's record as immutable value classes: a wrapper whose optional user field carries
 * the nested User, which gathers identity, contact, profile and list data. Every constructor
 * parameter has a default, so either class can be built with no arguments.
 */
package `in`.mivinor.login.model

/**
 * user defaults to null when no record is given, so callers must check it before reading fields.
 */
data class UserObj(
    val user: User? = null
) {

    /**
     * Ids, codes and flags default to 0 or false rather than null, so a missing value looks the
     * same as a real zero or false.
     */
    data class User(
        val id: Int = 0,
        val uuid: String? = null,
        val name: String? = null,
        val email: String? = null,
        val nickname: String? = null,
        val usergroup_id: Int = 0,
        val bio: Any? = null,
        val profile_picture_url: String? = null,
        val birthdate: String? = null,
        val gender: String? = null,
        val interested_for: String? = null,
        val city_id: Int = 0,
        val phone_calling_code: Int = 0,
        val address: String? = null,
        val updated_at: String? = null,
        val phone_verified: Boolean = false,
        val email_verified: Boolean = false,
        val users_skills: List<UsersSkill>? = null,
        val work_experiences: List<WorkExperience>? = null,
        val extracurriculars: List<Extracurricular>? = null,
        val publications: List<Publication>? = null,
        val projects: List<Project>? = null,
        val posts: List<Any>? = null,
        val mobile_app_installs: Any? = null,
        val application_statuses: List<ApplicationStatuse>? = null,
        val user_profile: UserProfile? = null,
        val undergradUserProfiles: UndergradUserProfiles? = null,
        val undergrad_user_profile: UndergradUserProfile? = null,
        val related_university_courses: List<RelatedUniversityCourse>? = null,
        val yocketer: Boolean = false
    ) {

    }

}
