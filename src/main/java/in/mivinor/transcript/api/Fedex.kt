/*
 * Carries the "fedex" quote of a rates response, with the same fields as the DHL quote.
 */
package `in`.mivinor.transcript.api

import com.google.gson.annotations.SerializedName

data class Fedex(
        @SerializedName("rate")
        val rate: Int = 0,
        @SerializedName("is_upCountry")
        val isUpcountry: Boolean,
        @SerializedName("prodigy")
        val prodigyRate: Int = 0
)
