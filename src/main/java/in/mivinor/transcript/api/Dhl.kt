/*
 * Carries the "dhl" quote of a rates response: an integer rate, an upcountry flag and a prodigy
 * rate.
 */
package `in`.mivinor.transcript.api

import com.google.gson.annotations.SerializedName

data class Dhl(
        @SerializedName("rate")
        val rate: Int = 0,
        @SerializedName("is_upCountry")
        val isUpcountry: Boolean,
        @SerializedName("prodigy")
        val prodigyRate: Int = 0
)
