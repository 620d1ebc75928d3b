/*
 * Gson model that pairs a course with its university inside each application status.
 */
package `in`.mivinor.discussions.model

import com.google.gson.annotations.SerializedName

data class UniversityCourse(
        @SerializedName("course")
        val course: Course,
        @SerializedName("university")
        val university: University
)
