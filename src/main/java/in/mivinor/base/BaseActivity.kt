/*
 * Base activity that screens extend to get a blocking loading dialog, a red snackbar pinned to the
 * top, and a four-box phone OTP verification flow. onCreate fills the file-level sharedPreference,
 * and the verification methods read the user id and phone from it, so they can only run after
 * onCreate. showPhoneVerifyDialog builds the dialog and starts a resend countdown. Its text
 * watchers move focus between the boxes and press Next once the fourth box has text. Next calls
 * verifyOTPCode, which sends the code through Retrofit and reports the result to the callback set
 * by setVerifySMSCallBack, while the resend link restarts the countdown and calls
 * sendVerificationCode.
 */
package `in`.mivinor.base

import android.app.Dialog
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonElement
import com.zoho.livechat.android.MbedableComponent
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.salesiqembed.ZohoSalesIQ

import `in`.mivinor.R
import `in`.mivinor.interfaces.callback
import `in`.mivinor.login.interfaces.LoginApiInterface
import `in`.mivinor.network.ApiClient
import `in`.mivinor.utils.GlideApp
import `in`.mivinor.utils.SessionManagement
import `in`.mivinor.utils.Util

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Top-level variable shared by every activity in the process; each BaseActivity.onCreate replaces
 * it with a session built from the newest activity.
 */
var sharedPreference: SessionManagement? = null

open class BaseActivity : AppCompatActivity() {

    /**
     * Null until the first showProgressbar call, then holds the most recently created loading
     * dialog.
     */
    private var mProgressDialog: Dialog?=null
    /**
     * Set only through setVerifySMSCallBack; if a verify response arrives before that, reading it
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var callback: callback
    /**
     * These views are assigned only inside showPhoneVerifyDialog; GenericTextWatcher and
     * verifyOTPCode read them, so they work only after that dialog has been shown.
     */
    lateinit var phoneVerifyDialog: Dialog
    lateinit var otp1: EditText
    lateinit var otp2:EditText
    lateinit var otp3:EditText
    lateinit var otp4:EditText
    lateinit var btnNext: TextView
    lateinit var tvErrorLabel: TextView
    lateinit var customTextView2: TextView
    /**
     * Kept between dialog shows so the next showPhoneVerifyDialog can cancel the earlier countdown
     * before starting a new one.
     */
    lateinit var timer: CountDownTimer
    lateinit var tvResendOTP: TextView
    lateinit var resendOTPLabel: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPreference = SessionManagement(this)
    }

    override fun onResume() {
        super.onResume()
        try
        {
            // Runs on every resume to hide the embedded chat and its launcher; any exception from
            // the chat SDK is printed and ignored, so resume still completes.
            ZohoLiveChat.Chat.setVisibility(MbedableComponent.CHAT, false)
            ZohoSalesIQ.showLauncher(false)
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setVerifySMSCallBack(callback: callback) {
        this.callback=callback
    }

    /**
     * Cancels only a dialog that is showing and swallows any exception, so network callbacks can
     * call it at any time, even when nothing was shown.
     */
    fun hideProgressbar() {
        try {
            if (mProgressDialog != null) {
                if (mProgressDialog!!.isShowing) {
                    mProgressDialog!!.cancel()
                }
            }
        } catch (ignored: Exception) {
        }
    }

    fun showProgressbar() {
        // Each call replaces mProgressDialog, so any dialog still showing is cancelled first.
        hideProgressbar()
        mProgressDialog = Dialog(this)
        mProgressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mProgressDialog!!.setContentView(R.layout.progress_layout)
        val progressBar = mProgressDialog!!.findViewById<ImageView>(R.id.login_progressBar)
        // Plays the animated GIF inside the dialog's image view as the loading indicator.
        val loadingAnimation = GlideApp.with(this).asGif().load(R.drawable.plane_load)
        loadingAnimation.into(progressBar)
        // Back press and outside touches cannot close it, so only hideProgressbar or a later
        // showProgressbar removes it.
        mProgressDialog!!.setCancelable(false)
        mProgressDialog!!.setCanceledOnTouchOutside(false)
        mProgressDialog!!.window!!.setBackgroundDrawableResource(R.color.mivinor_default_trans)
        mProgressDialog!!.show()
    }

    fun showSnackBar(view: View, text :String)
    {
        val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG)
        val sbView = snackbar.view
        //Set SnackbarTop.
        val params = sbView.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        // Layout params are in pixels, so the bar is a fixed 100 px tall whatever the screen
        // density.
        params.height = 100
        sbView.layoutParams = params
        //Set Text attributes
        val textView =
            sbView.findViewById<TextView>(R.id.snackbar_text)
        textView.gravity = Gravity.CENTER_HORIZONTAL
        // bar background color.
        sbView.setBackgroundColor(resources.getColor(R.color.red_A700))
        // text color
        textView.setTextColor(resources.getColor(R.color.md_white_1000))
        snackbar.show()
    }

    fun showPhoneVerifyDialog(errorText: String) {
        phoneVerifyDialog = Dialog(this)
        phoneVerifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        phoneVerifyDialog.setCancelable(true)
        phoneVerifyDialog.setCanceledOnTouchOutside(false)
        phoneVerifyDialog.setContentView(R.layout.dialog_phone_verfiy)
        tvResendOTP = phoneVerifyDialog.findViewById(R.id.tvResendOTP)
        resendOTPLabel = phoneVerifyDialog.findViewById(R.id.resendOTPLabel)
        tvErrorLabel = phoneVerifyDialog.findViewById<TextView>(R.id.tvErrorLabel)
        customTextView2 = phoneVerifyDialog.findViewById(R.id.customTextView2)
        // Both labels are rebuilt on every show from the caller's text and the phone stored in the
        // session.
        customTextView2.text= "Verify phone number to $errorText"
        tvErrorLabel.text= "This help us to keep spammers away. Verification code send to  "+sharedPreference!!.phone
        otp1 = phoneVerifyDialog.findViewById<EditText>(R.id.otp1)
        otp2 = phoneVerifyDialog.findViewById<EditText>(R.id.otp2)
        otp3 = phoneVerifyDialog.findViewById<EditText>(R.id.otp3)
        otp4 = phoneVerifyDialog.findViewById<EditText>(R.id.otp4)
        val tvPhoneNumber = phoneVerifyDialog.findViewById<TextView>(R.id.tvPhoneNumber)
        // Each watcher gets its own box so afterTextChanged can pick the next or previous box by
        // view id.
        otp1!!.addTextChangedListener(GenericTextWatcher(otp1!!))
        otp2!!.addTextChangedListener(GenericTextWatcher(otp2!!))
        otp3!!.addTextChangedListener(GenericTextWatcher(otp3!!))
        otp4!!.addTextChangedListener(GenericTextWatcher(otp4!!))
        // Cancels a countdown left over from an earlier show, so two timers never write to the
        // labels at once.
        if (this::timer.isInitialized) {
            timer.cancel()
        }
        // 59000 ms ticking every 1000 ms; the label uses whole seconds by integer division, e.g.
        // 58999 ms left shows 58 seconds. Each tick hides the resend link and onFinish shows it
        // again.
        timer = object : CountDownTimer(59000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                resendOTPLabel.text = "Didn't receive OTP? Try again in " + millisUntilFinished / 1000 + " seconds"
                tvResendOTP.visibility= View.GONE
            }

            override fun onFinish() {
                resendOTPLabel.text = "Didn't receive OTP? Try again"
                tvResendOTP.visibility= View.VISIBLE
            }
        }
        timer.start()

        tvPhoneNumber.text = " "+sharedPreference!!.phone
        btnNext = phoneVerifyDialog.findViewById(R.id.btnNext)
        btnNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val code = otp1!!.text.toString() + otp2!!.text.toString() + otp3!!.text.toString() + otp4!!.text.toString()
                // Needs at least four characters across the boxes, e.g. "1","2","3","" joins to
                // "123" (length 3) and only shows the toast.
                if (code.length > 3) {
                    verifyOTPCode(code)
                } else {
                    Toast.makeText(
                        this@BaseActivity,
                        "Please Enter OTP",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        })

        tvResendOTP.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Restarting the same timer resets the countdown to its full length, and the next
                // tick hides the resend link again.
                timer.start()
                sendVerificationCode()
            }
        })
        phoneVerifyDialog.show()
        phoneVerifyDialog.window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    }

    // Moves focus between the OTP boxes and submits once the last digit is entered.
    internal inner class GenericTextWatcher(private val view: View) :
        TextWatcher {
        /**
         * Typing one character moves focus forward and clearing a box moves it back. Any text in
         * the last box fires Next, so filling all four boxes submits without a tap.
         */
        override fun afterTextChanged(editable: Editable) {
            val text = editable.toString()
            when (view.id) {
                R.id.otp1 -> if (text.length == 1) otp2!!.requestFocus()
                R.id.otp2 -> if (text.length == 1) otp3!!.requestFocus() else if (text.length == 0) otp1!!.requestFocus()
                R.id.otp3 -> if (text.length == 1) otp4!!.requestFocus() else if (text.length == 0) otp2!!.requestFocus()
                R.id.otp4 -> if (text.length == 0) otp3!!.requestFocus() else btnNext.performClick()
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Shows the loading dialog first; every response and failure path below hides it again.
     */
    internal fun verifyOTPCode(otpCode: String) {
        showProgressbar()
        val params = HashMap<String, String>()
        // The map goes to ApiClient.makeAPICall, while the endpoint also receives the user id and
        // code as direct arguments.
        params["user_id"] = "" + sharedPreference!!.userId
        params["otpCode"] = "" + otpCode
        val apiService = ApiClient.makeAPICall(this, params).create(LoginApiInterface::class.java)
        val user_id = sharedPreference!!.userId
        val call = apiService.verifyOTPCode(user_id, otpCode)
        call.enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                // Progress is hidden on both branches; on a non-success status the OTP dialog
                // stays open and the callback is not called.
                if (response.isSuccessful) {
                    hideProgressbar()
                    try {
                        val o = JSONObject(
                            response.body()!!.toString()
                        )
                        // org.json's getJSONObject throws JSONException when "user" is missing
                        // instead of returning null, so that case ends in the catch below with the
                        // OTP dialog still open.
                        if (o.getJSONObject("user") != null) {
                            val mobNoVerified =
                                o.getJSONObject("user").getBoolean("saved")
                            // The dialog closes for both a right and a wrong code. Retrying needs
                            // showPhoneVerifyDialog again.
                            phoneVerifyDialog!!.dismiss()
                            // "saved" true marks the phone as verified in the session before
                            // notifying the callback of success.
                            if (mobNoVerified) {
                                sharedPreference!!.setIsPhoneVerified(true)
                                callback.onVerificationSuccessfull()
                                Toast.makeText(
                                    baseContext,
                                    "Phone number verified !",
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {
                                callback.onVerificationFail()
                                Toast.makeText(
                                    baseContext,
                                    "Wrong OTP code",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    hideProgressbar()
                }
            }

            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                Util.debugLog("Error", t.message)
                // A network failure closes both dialogs but does not call the callback.
                phoneVerifyDialog!!.dismiss()
                hideProgressbar()
            }
        })
    }

    /**
     * Runs without the loading dialog, and its result reaches the user only through toasts.
     */
    fun sendVerificationCode() {
        val params = HashMap<String, String>()
        params["user_id"] = sharedPreference!!.userId.toString()
        params["phone"] = sharedPreference!!.phone.toString()
        params["extPhoneCode"] = sharedPreference!!.extPhoneCode.toString()
        val apiService = ApiClient.makeAPICall(this, params).create(LoginApiInterface::class.java)
        val user_id = sharedPreference!!.userId
        // The phone is passed as stored, while extPhoneCode is converted to a string first.
        val call = apiService.getVerificationMsg(user_id, sharedPreference!!.phone,sharedPreference!!.extPhoneCode.toString() )
        call.enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                if (response.isSuccessful) {
                    try {
                        val o = JSONObject(
                            response.body()!!.toString()
                        )
                        if (o.getJSONObject("user") != null) {
                            Log.d("Send code", o.toString())
                            val isSmsSent =
                                o.getJSONObject("user").getBoolean("sendVerificationSms")
                            val phoneNumber = o.getJSONObject("user").getString("phone")
                            // "sendVerificationSms" decides which toast appears; a missing key
                            // throws and is only printed.
                            if (!isSmsSent) {
                                Toast.makeText(
                                    baseContext,
                                    "Something went wrong! Try again",
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {
                                Toast.makeText(
                                    baseContext,
                                    "OTP Sent Successfully",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            // A network failure is only logged, so the user sees no message and the countdown
            // keeps running.
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                Util.debugLog("issue", t.message)
            }
        })
    }


    fun showEmailVerificationAlert() {
    }
}
