/*
 * Top-level body of getRates; its only field holds the quotes under "rates".
 */
package `in`.mivinor.transcript.api

import com.google.gson.annotations.SerializedName

data class RatesResponse(
        @SerializedName("rates")
        val rates: Rates
)
