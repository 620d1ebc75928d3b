/*
 * Wraps the server's "saved" flag for a mail service order after a support request.
 */
package `in`.mivinor.transcript.api

import com.google.gson.annotations.SerializedName

data class MailServiceOrder(
        @SerializedName("saved")
        val saved: Boolean
)
