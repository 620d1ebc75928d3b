/*
 * Groups both carriers' quotes with route data from the "rates" object: a USA flag, source and
 * destination strings, and a total_services count.
 */
package `in`.mivinor.transcript.api

import com.google.gson.annotations.SerializedName

data class Rates(
        @SerializedName("fedex")
        val fedex: Fedex,
        @SerializedName("dhl")
        val dhl: Dhl,
        @SerializedName("usa")
        val isUsa: Boolean,
        @SerializedName("source")
        val source: String,
        @SerializedName("destination")
        val destination: String,
        @SerializedName("total_services")
        val totalServices: Int
)
