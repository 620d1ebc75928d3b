/*
 * Maps the eventRegistration JSON object of a reply to an EventRegistration for Gson.
 */
package `in`.mivinor.events.model

import com.google.gson.annotations.SerializedName

data class RegistrationResponse(
    @SerializedName("eventRegistration")
    val eventRegistration: EventRegistration
)
