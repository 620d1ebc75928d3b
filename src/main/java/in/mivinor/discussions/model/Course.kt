/*
 * Gson model that maps a course's JSON "name" field to courseName.
 */
package `in`.mivinor.discussions.model

import com.google.gson.annotations.SerializedName

data class Course(
        @SerializedName("name")
        val courseName: String
)
