/*
 * A plain data holder for one user's profile fields; undergrad_user_profile has no fixed type.
 */
package `in`.mivinor.univreviews.model

data class User(
    val interested_for: String,
    val name: String,
    val nickname: String,
    val profile_picture_url: String,
    val undergrad_user_profile: Any,
    val uuid: String
)
