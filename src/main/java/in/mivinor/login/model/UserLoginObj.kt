/*
 * Describes the JSON body of a login response so Gson can turn it into Kotlin objects and back.
 * Gson matches each JSON key named in a @SerializedName annotation to its property. The outer
 * object carries the user record and a device-blocked flag, and the nested User holds profile,
 * verification and token fields. Being plain data classes, they share no state and need no call
 * order.
 */
package `in`.mivinor.login.model

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. Gson
 * can build the object through it, which leaves the defaults in place for keys absent from the
 * JSON: for example, user stays an empty User when "user" is missing.
 */
data class UserLoginObj (

    @SerializedName("user") var user: User = User(),
    @SerializedName("is_device_blocked") var is_device_blocked: Boolean = false

) {
    /**
     * Several properties take names unlike their JSON keys: userId reads "id", emailAddress reads
     * "email" and profilePic reads "profile_picture_url". Renaming a property therefore leaves the
     * JSON mapping intact, while changing an annotation breaks it. loginRedirectUrl has no
     * annotation, so Gson maps it to a key spelled exactly loginRedirectUrl. Fields typed Any?
     * keep whatever JSON value arrives, which Gson fills with maps, lists, strings, booleans or
     * numbers as Double.
     */
    data class User (

        @SerializedName("data") var data: Any? = null,
        @SerializedName("address") var address: Any? = null,
        @SerializedName("auth_token") var auth_token: String = "",
        @SerializedName("auth_token_plain_text") var auth_token_plain_text: String = "",
        @SerializedName("authenticated") var authenticated: Boolean = false,
        @SerializedName("bio") var bio: Any? = null,
        @SerializedName("birthdate") var birthdate: String = "",
        @SerializedName("city_id") var city_id: Any? = "",
        @SerializedName("created_at") var created_at: String = "",
        @SerializedName("custom_referrer") var custom_referrer: Any? = null,
        
        @SerializedName("email") var emailAddress: String = "",
        @SerializedName("email_verification_digest") var email_verification_digest: String = "",
        @SerializedName("email_verified") var isEmailVerified: Boolean = false,
        @SerializedName("email_verified_at") var email_verified_at: String = "",
        @SerializedName("facebook_id") var facebook_id: Any? = null,
        @SerializedName("gender") var gender: String = "",
        @SerializedName("google_id") var google_id: String = "",
        @SerializedName("id") var userId: Int = 0,
        @SerializedName("id_token") var id_token: Any? = null,
        @SerializedName("interested_for") var interested_for: String = "",
        @SerializedName("last_visit_at") var last_visit_at: Any? = null,
        var loginRedirectUrl: String = "",
        
        @SerializedName("name") var username: String = "",
        @SerializedName("nickname") var nickname: String = "",
        @SerializedName("password") var password: String = "",
        @SerializedName("password_reset_at") var password_reset_at: Any? = null,
        @SerializedName("password_reset_digest") var password_reset_digest: Any? = null,
        @SerializedName("phone") var phoneNumber: String = "",
        @SerializedName("phone_calling_code") var phone_calling_code: Int = 0,
        @SerializedName("phone_verification_digest") var phone_verification_digest: Any? = null,
        @SerializedName("phone_verified") var phone_verified: Boolean = false,
        @SerializedName("phone_verified_at") var phone_verified_at: Any? = null,
        @SerializedName("pincode") var pincode: Any? = null,
        @SerializedName("profile_picture_url") var profilePic: String = "",
        @SerializedName("security_token") var security_token: String = "",
        @SerializedName("session_id") var session_id: String = "",
        @SerializedName("university_id") var university_id: Any? = null,
        @SerializedName("updated_at") var updated_at: String = "",
        @SerializedName("usergroup_id") var usergroup_id: Int = 0,
        @SerializedName("uuid") var uuid: String = "",
        @SerializedName("verification_attempts") var verification_attempts: Int = 0,
        @SerializedName("verification_sms_sent_at") var verification_sms_sent_at: Any? = null,
        @SerializedName("web_notifications_read_at") var web_notifications_read_at: String = "",
        @SerializedName("saved") var saved: Any? = null,
        @SerializedName("is_blocked") var is_blocked: Int = 0,
        @SerializedName("errors") var errors: Any? = ""

    )
}
