/*
 * Carries the saved flag reported back after a profile edit.
 */
package `in`.mivinor.grepracticeset.api

import com.google.gson.annotations.SerializedName

data class UserProfileResponse(
    @SerializedName("saved")
    val saved: Boolean,
)
