/*
 * Holds the user id, event id and saved flag that Gson reads from a registration reply.
 */
package `in`.mivinor.events.model

import com.google.gson.annotations.SerializedName

data class EventRegistration(
    @SerializedName("user_id")
    val user_id: Int,
    @SerializedName("event_id")
    val event_id: Int,
    @SerializedName("saved")
    val saved: Boolean
)
