/*
 * Wraps the profile object returned by the GRE date update.
 */
package `in`.mivinor.grepracticeset.api

import com.google.gson.annotations.SerializedName

data class UpdateGreDateResponse(
    @SerializedName("userProfile")
    val userProfile: UserProfileResponse,
)
