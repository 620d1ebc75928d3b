/*
 * Describes one scheduled occurrence of an event as received in JSON, with its timing, place and
 * registration link kept as raw strings for callers to parse. It is Serializable so that the
 * upcomingEvents list inside a Serializable Events object can be serialized with it.
 */
package `in`.mivinor.events.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class UpcomingEvent(
    @SerializedName("id")
    val id: Int,
    @SerializedName("event_id")
    val eventId: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("starts_at")
    val startsAt: String,
    @SerializedName("duration")
    val duration: String,
    @SerializedName("google_place_id")
    val googlePlaceId: String,
    @SerializedName("coordinates")
    val coordinates: String,
    @SerializedName("is_external_link")
    val isExternalLink: Boolean,
    @SerializedName("is_virtual")
    val isVirtual: Boolean,
    @SerializedName("registration_url")
    val registrationUrl: String,
    @SerializedName("location")
    val location: String,
    @SerializedName("ends_at")
    val endsAt: String,
    @SerializedName("starts_at_date")
    val startsAtDate: String,
    @SerializedName("starts_at_time")
    val startsAtTime: String,
    @SerializedName("livetime")
    val livetime: String
) : Serializable
