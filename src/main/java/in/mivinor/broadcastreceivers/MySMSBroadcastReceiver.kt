/*
 * Listens for SMS Retriever broadcasts and passes either a four-character code or a timeout to the
 * listener set through initOTPListener. That listener must be set before the broadcast arrives.
 * Without it, a successful message is ignored, and a timeout makes the !! throw, which the try
 * block catches and prints.
 */
package `in`.mivinor.broadcastreceivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

class MySMSBroadcastReceiver : BroadcastReceiver() {

    interface OTPReceiveListener {
        fun onOTPReceived(otp: String)
        fun onOTPTimeOut()
    }

    /**
     * Stays null until initOTPListener is called, and a later call replaces the earlier listener.
     */
    private var otpReceiver: OTPReceiveListener? = null

    fun initOTPListener(receiver: OTPReceiveListener) {
        otpReceiver = receiver
    }

    override fun onReceive(context: Context, intent: Intent) {
//      Fetch the extra parameters from the intent
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val extras = intent.extras
            // The !! throws if the intent has no extras, and the cast assumes EXTRA_STATUS holds a
            // Status.
            val status = extras!![SmsRetriever.EXTRA_STATUS] as Status
            // Any status code other than SUCCESS and TIMEOUT falls through with no callback.
            when (status.statusCode) {
                CommonStatusCodes.SUCCESS -> {
//                  Getting Full Message
                    val fullMessage = extras[SmsRetriever.EXTRA_SMS_MESSAGE] as String
                    if (otpReceiver != null) {
//                      Extract OTP
                        val messageParts = fullMessage.replace("<#> Your mivinor verification code is ", "").split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        // Strips the fixed message prefix and keeps the first four characters of
                        // the first line, so "<#> Your mivinor verification code is 1234\nabc"
                        // gives "1234".
                        val code = messageParts[0].substring(0, 4)
                        otpReceiver!!.onOTPReceived(code)
                    }
                }
                CommonStatusCodes.TIMEOUT -> {
                    try {
                        otpReceiver!!.onOTPTimeOut()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }
}
