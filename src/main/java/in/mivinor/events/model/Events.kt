/*
 * Holds one event as Gson reads it from JSON, with its listing details, the current user's
 * registration and login flags, and a list of scheduled venue sessions. The setters of name,
 * description, id and eventVenueId are private, so only Gson, which writes fields by reflection,
 * fills them.
 */
package `in`.mivinor.events.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Events : Serializable {
    @SerializedName("name")
    @Expose
    var name: String? = null
        private set

    @SerializedName("description")
    @Expose
    var description: String? = null
        private set

    @SerializedName("cover_img_url")
    @Expose
    var imgUrl: String? = null

    @SerializedName("id")
    @Expose
    var id = 0
        private set

    @SerializedName("registration_fee")
    @Expose
    var registrationFee: String? = null

    @SerializedName("user_registered")
    @Expose
    var isUserRegistered = false

    @SerializedName("user_logged_in")
    @Expose
    var isUserLoggedIn = false

    @SerializedName("registration_closed")
    @Expose
    var isRegistrationClosed = false

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("data")
    @Expose
    var data: String? = null

    @SerializedName("promo_code")
    @Expose
    var promoCode: String? = null

    @SerializedName("event_venue_id")
    @Expose
    var eventVenueId = 0
        private set

    @SerializedName("hasMultipleLocations")
    @Expose
    var hasMultipleLocations = false

    @SerializedName("hasMultipleDates")
    @Expose
    var hasMultipleDates = false

    @SerializedName("isLive")
    @Expose
    var isLive = false

    /**
     * This list is read from the event_venues key, and UpcomingEvent is Serializable, so the list
     * can be serialized along with this object.
     */
    @SerializedName("event_venues")
    @Expose
    var upcomingEvents: List<UpcomingEvent>? = null

}
