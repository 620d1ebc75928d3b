package `in`.mivinor.login.model

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Wraps the "user" key of the response. Every parameter has a default, so Kotlin generates a
 * no-argument constructor that Gson can use, and keys absent from the JSON keep these defaults.
 */
data class UserObj(
    @SerializedName("user")
    var user: UserObj.User = UserObj.User()
) {
    @Entity(tableName = "userdetails")
    data class User(
        @SerializedName("id")
        @PrimaryKey
        var id: Int = 0,
        @SerializedName("uuid")
        var uuid: String = "",
        @SerializedName("name")
        var name: String = "",
        @SerializedName("email")
        var email: String = "",
        @SerializedName("nickname")
        var nickname: String = "",
        @SerializedName("usergroup_id")
        var usergroup_id: Int = 0,
        @SerializedName("bio")
        var bio: Any? = null,
        @SerializedName("profile_picture_url")
        var profile_picture_url: String = "",

        @SerializedName("birthdate")
        var birthdate: String = "",
        @SerializedName("gender")
        var gender: String = "",
        @SerializedName("interested_for")
        var interested_for: String = "",
        @SerializedName("city_id")
        var city_id: Int = 0,
        @SerializedName("phone_calling_code")
        var phone_calling_code: Int = 0,
        @SerializedName("address")
        var address: String = "",
        @SerializedName("updated_at")
        var updated_at: String = "",
        @SerializedName("phone_verified")
        var phone_verified: Boolean = false,
        @SerializedName("email_verified")
        var email_verified: Boolean = false,
        @SerializedName("users_skills")
        var users_skills: List<UsersSkill>? = emptyList(),
        @SerializedName("work_experiences")
        var work_experiences: List<WorkExperience>? = emptyList(),
        @SerializedName("extracurriculars")
        var extracurriculars: List<Extracurricular>? = emptyList(),
        @SerializedName("publications")
        var publications: List<Publication>? = emptyList(),
        @SerializedName("projects")
        var projects: List<Project>? = emptyList(),
        @SerializedName("posts")
        var posts: List<Any> = emptyList(),
        @SerializedName("mobile_app_installs")
        var mobile_app_installs: Any? = null,
        @SerializedName("application_statuses")
        var application_statuses: List<ApplicationStatuse> = emptyList(),
        @SerializedName("user_profile")
        @Embedded
        var user_profile: UserProfile? = UserProfile(),
        @SerializedName("undergrad_user_profiles")
        @Embedded
        var undergradUserProfiles : UndergradUserProfiles = UndergradUserProfiles(),
        @SerializedName("undergrad_user_profile")
        @Embedded
        var undergrad_user_profile: UndergradUserProfile? = UndergradUserProfile(),
        @SerializedName("related_university_courses")
        var related_university_courses: List<RelatedUniversityCourse> = emptyList(),
        @SerializedName("yocketer")
        var yocketer: Boolean = false
    )
}
