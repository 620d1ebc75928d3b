/*
 * Gson model that maps a university's JSON "name" field to univName.
 */
package `in`.mivinor.discussions.model

import com.google.gson.annotations.SerializedName

data class University(
        @SerializedName("name")
        val univName: String
)
