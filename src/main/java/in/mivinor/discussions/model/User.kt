/*
 * Gson model that holds the list read from the "application_statuses" JSON array.
 */
package `in`.mivinor.discussions.model

import com.google.gson.annotations.SerializedName

data class User(
        @SerializedName("application_statuses")
        val applicationList: MutableList<ApplicationStatus>
        )
