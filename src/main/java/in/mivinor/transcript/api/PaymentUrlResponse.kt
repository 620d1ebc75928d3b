/*
 * Body of getPaymentUrl: the payment page URL for one order, read from "paymentUrl".
 */
package `in`.mivinor.transcript.api

import com.google.gson.annotations.SerializedName

data class PaymentUrlResponse(
        @SerializedName("paymentUrl")
        val paymentUrl: String
)
