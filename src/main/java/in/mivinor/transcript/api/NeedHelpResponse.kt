/*
 * Top-level Gson body returned by needHelpRequest, nesting the order's save result.
 */
package `in`.mivinor.transcript.api

import com.google.gson.annotations.SerializedName

data class NeedHelpResponse(
        @SerializedName("mailServiceOrder")
        val mailServiceOrder: MailServiceOrder
)
