/*
 * Gson root model that reads the user object from the "user" key.
 */
package `in`.mivinor.discussions.model

import com.google.gson.annotations.SerializedName

data class UserProfile(
        @SerializedName("user")
        val user: User
)
