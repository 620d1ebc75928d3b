/*
 * Gson model for one application entry: an integer status and its university course.
 */
package `in`.mivinor.discussions.model

import com.google.gson.annotations.SerializedName

data class ApplicationStatus(
        @SerializedName("status")
        val status: Int,
        @SerializedName("university_course")
        val universityCourse: UniversityCourse
)
