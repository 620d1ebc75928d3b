/*
 * Confirms the user's phone number with a four-character one-time code, typed into four
 * single-character boxes or filled in from an SMS Retriever broadcast through onOTPReceived and
 * setOTP. The box watchers move focus as characters are typed or deleted and press btnNext once
 * the last box gets text, and btnNext sends the stored user id and code through verifyOTPCode. A
 * "saved" user in the reply restarts the app at SplashScreen. Skipping increments a stored counter
 * and fetches the profile, whose result arrives in onSuccess or onError and picks the next screen
 * from stored flags. A 59-second countdown hides the resend link until it finishes.
 */
package `in`.mivinor.login.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.phone.SmsRetrieverClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.Task
import com.google.gson.JsonElement

import `in`.mivinor.R
import `in`.mivinor.base.BaseFragment
import `in`.mivinor.base.UserInfoUpdated
import `in`.mivinor.base.getSharedPreference
import `in`.mivinor.base.getmyUserProfile
import `in`.mivinor.base.isNotNullString
import `in`.mivinor.broadcastreceivers.MySMSBroadcastReceiver
import `in`.mivinor.editprofile.view.HighSchoolDetails
import `in`.mivinor.editprofile.view.ProfileExtras
import `in`.mivinor.editprofile.view.UndergradDetails
import `in`.mivinor.login.LoginMainActivity
import `in`.mivinor.login.api.LoginFragmentInterface
import `in`.mivinor.login.interfaces.LoginApiInterface
import `in`.mivinor.login.model.UserObj
import `in`.mivinor.login.view.HelpActivity
import `in`.mivinor.login.view.SplashScreen
import `in`.mivinor.main.Main2Activity
import `in`.mivinor.network.ApiClient
import `in`.mivinor.utils.AppConstant
import `in`.mivinor.view.imageview.ImageViewFontAwesome

import java.util.HashMap

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The four Google API client and OTP timeout callbacks have empty bodies; the class implements
 * them so it can be passed as the listener to the client builder and to smsBroadcast.
 */
class OTPConfirmationFragment : BaseFragment(), GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, MySMSBroadcastReceiver.OTPReceiveListener, UserInfoUpdated {
    override fun onConnected(p0: Bundle?) {
    }

    override fun onConnectionSuspended(p0: Int) {
    }

    override fun onConnectionFailed(p0: ConnectionResult) {
    }

    override fun onOTPTimeOut() {
    }

    /**
     * Request code that onActivityResult compares against to pick out the credential result.
     */
    private val RC_HINT = 2

    /**
     * The boxes are joined in order 1 to 4 to form the code; they are bound in onCreateView, so
     * reading them earlier throws.
     */
    lateinit var otp1: EditText
    lateinit var otp2: EditText
    lateinit var otp3: EditText
    lateinit var otp4: EditText
    private var listener: LoginFragmentInterface? = null
    lateinit var tvPhoneNumber: TextView
    lateinit var btnNext: TextView
    lateinit var tvSkipOtp: TextView
    /**
     * Built in onActivityCreated with auto-manage on the host activity and released in
     * onDestroyView; it stays null if there is no activity or the builder threw.
     */
    var mCredentialsApiClient: GoogleApiClient? = null
    /**
     * Registered on the context in onActivityCreated and unregistered from it in onDestroyView, so
     * the two calls must stay paired.
     */
    val smsBroadcast = MySMSBroadcastReceiver()
    lateinit var resendOTPLabel: TextView
    lateinit var tvResendOTP: TextView
    lateinit var tvEditPhoneNumber: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_otp_confirmation, container, false)
        otp1 = view.findViewById(R.id.otp1)

        otp2 = view.findViewById(R.id.otp2)
        otp3 = view.findViewById(R.id.otp3)
        otp4 = view.findViewById(R.id.otp4)
        btnNext = view.findViewById(R.id.btnNext)
        tvSkipOtp = view.findViewById(R.id.tvSkipOtp)
        tvPhoneNumber = view.findViewById(R.id.tvPhoneNumber)
        tvEditPhoneNumber = view.findViewById(R.id.tvEditPhoneNumber)
        resendOTPLabel = view.findViewById(R.id.resendOTPLabel)
        tvResendOTP = view.findViewById(R.id.tvResendOTP)


        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        otp1.addTextChangedListener(GenericTextWatcher(otp1))
        otp2.addTextChangedListener(GenericTextWatcher(otp2))
        otp3.addTextChangedListener(GenericTextWatcher(otp3))
        otp4.addTextChangedListener(GenericTextWatcher(otp4))
        // getmyUserProfile reports back through this reference, so the skip path ends in onSuccess
        // or onError below.
        userInfoUpdated = this
        // Null preferences print as the text "null"; otherwise a code 91 and phone 9876543210 show
        // as "+91 9876543210".
        tvPhoneNumber.text = "+" + getSharedPreference()?.getExtPhoneCode() + " " + getSharedPreference()?.getPhone()

        // A builder failure is swallowed and leaves mCredentialsApiClient null.
        try {
            mCredentialsApiClient = activity?.let {
                GoogleApiClient.Builder(it)
                        .addConnectionCallbacks(this)
                        .enableAutoManage(it, this)
                        .addApi(Auth.CREDENTIALS_API)
                        .build()
            }
        } catch (e: Exception) {

        }
        startSMSListener()

        // Listen for the SMS Retriever broadcast to auto-fill the OTP
        smsBroadcast.initOTPListener(this);
        // Only the SMS Retriever's SMS_RETRIEVED action reaches smsBroadcast.
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
        context?.registerReceiver(smsBroadcast, intentFilter)
        btnNext.setOnClickListener {
            val otpCode: String = otp1.text.toString() + otp2.text.toString() + otp3.text.toString() + otp4.text.toString()
            // The joined code needs at least four characters; boxes "1", "2", "3" and "" give
            // length 3 and show the toast instead.
            if (otpCode.length > 3)
                verifyOTPCode(otpCode)
            else {
                Toast.makeText(context, "Please Enter OTP", Toast.LENGTH_LONG).show()

            }
        }
        // The skip link shows while the stored count is 0, 1 or 2; once it passes 2 the link is
        // hidden.
        if( getSharedPreference()!!.getOtpSkipCount() > 2){
            tvSkipOtp.visibility = View.GONE
        }else{
            tvSkipOtp.visibility = View.VISIBLE
        }
        tvSkipOtp.setOnClickListener {
            // The count goes up before the profile request, so a skip counts even if that request
            // fails.
            getSharedPreference()?.setOtpSkipCount(getSharedPreference()!!.getOtpSkipCount() + 1)
            showProgressbar()
            context?.let { it1 ->
                getmyUserProfile(it1, userInfoUpdated)
            }
        }

        class Timer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                // Seconds come from integer division, so 45300 ms left reads as 45.
                resendOTPLabel.text = "Didn't receive OTP? Try again in " + millisUntilFinished / 1000 + " seconds"
                tvResendOTP.visibility = View.GONE
            }

            override fun onFinish() {
                resendOTPLabel.text = "Didn't receive OTP? Try again"
                tvResendOTP.visibility = View.VISIBLE

            }
        }

        // Counts down 59 seconds, ticking every second.
        val timer: CountDownTimer = Timer(59000, 1000)

        timer.start()

        tvResendOTP.setOnClickListener {
            // Restarts the countdown, which hides the resend link again on its next tick; the cast
            // requires the host to be LoginMainActivity.
            timer.start()
            (activity as LoginMainActivity).sendVerificationCode()


        }
        // view is non-null here because onCreateView has already returned it.
        view!!.findViewById<ImageViewFontAwesome>(R.id.needHelp).setOnClickListener {
            val intent = Intent(context, HelpActivity::class.java)
            intent.putExtra("from", "OTPConfirmation")
            startActivity(intent)

        }

        tvEditPhoneNumber.setOnClickListener {
            // Does nothing when the host does not implement LoginFragmentInterface, since listener
            // stays null.
            listener?.onBackButtonClick(AppConstant.Fragment_CityPhone)
        }

    }

    var userInfoUpdated: UserInfoUpdated? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoginFragmentInterface) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(
                    smsBroadcast
            )
        }

        // Clearing listener makes later edit-number clicks do nothing.
        listener = null
    }

    /**
     * Starts the SMS Retriever so a matching SMS arrives as an SMS_RETRIEVED broadcast; with no
     * context no client is made, and a failed start only shows a toast.
     */
    private fun startSMSListener() {

        val mClient: SmsRetrieverClient? = context?.let { SmsRetriever.getClient(it) }

        val task: Task<Void>? = mClient?.startSmsRetriever()

        task?.addOnSuccessListener {

            // API successfully started

        }

        task?.addOnFailureListener {

            Toast.makeText(context, "Error", Toast.LENGTH_LONG).show()

        }

    }

    override fun onOTPReceived(otp: String) {
        context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(smsBroadcast) }

        Toast.makeText(context, otp, Toast.LENGTH_SHORT).show()
        setOTP(otp)

    }

    /**
     * The code must have at least four characters; only the first four are used, and a shorter one
     * throws when indexed.
     */
    private fun setOTP(otp: String) {
        if (isNotNullString(otp)) {
            // Each setText fires that box's GenericTextWatcher, so filling otp4 submits the code
            // through btnNext.
            otp1.setText(otp[0].toString())
            otp2.setText(otp[1].toString())
            otp3.setText(otp[2].toString())
            otp4.setText(otp[3].toString())
        }
    }

    // Moves focus between the OTP boxes as digits are typed or deleted
    inner class GenericTextWatcher(private val view: View) : TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {


        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun afterTextChanged(editable: Editable) {


            val text = editable.toString()
            // A box with one character moves focus forward and an emptied box moves it back; otp1
            // never moves back. For example, typing into otp3 moves to otp4, and clearing otp2
            // moves to otp1.
            when (view.id) {
                R.id.otp1 -> if (text.length == 1)
                    otp2.requestFocus()
                R.id.otp2 -> if (text.length == 1) otp3.requestFocus() else if (text.isEmpty()) otp1.requestFocus()

                R.id.otp3 -> if (text.length == 1) otp4.requestFocus() else if (text.isEmpty()) otp2.requestFocus()

                // Any text in otp4 submits, so setOTP submits once when it fills otp4, its last
                // step.
                R.id.otp4 -> if (text.isEmpty()) otp3.requestFocus() else
                    btnNext.performClick()

            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_HINT) {
            // The credential is read only for RC_HINT with RESULT_OK, and data must then be
            // non-null.
            if (resultCode == Activity.RESULT_OK) {
                val credential : Credential = data!!.getParcelableExtra(Credential.EXTRA_KEY)
            }
        }
    }

    /**
     * Shows the progress bar, which every outcome of the callback below hides again; the "" prefix
     * turns a null user id into the text "null".
     */
    fun verifyOTPCode(otpCode: String) {
        showProgressbar()
        val params: HashMap<String, String> = HashMap()
        params["userId"] = "" + getSharedPreference()?.getUserId()
        params["otpCode"] = "" + otpCode
        val api: LoginApiInterface = ApiClient.makeAPICall(context, params).create(LoginApiInterface::class.java)
        val call: Call<JsonElement> = api.verifyOTPCode(getSharedPreference()?.getUserId(), otpCode)
        call.enqueue(object : Callback<JsonElement> {


            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                try {
                    // A null body throws here and lands in the catch, showing "Something went
                    // wrong".
                    val jsonResponse = response.body()!!.toString()
                    val jsonObj = JSONObject(jsonResponse)
                    if (jsonObj.getJSONObject("user") != null) {
                        // A true "saved" flag on the user object means the code was accepted;
                        // false means a wrong code.
                        if (jsonObj.getJSONObject("user").getBoolean("saved")) {
                            Toast.makeText(context, "Phone number verified !", Toast.LENGTH_LONG).show()

                            val intent = Intent(context, SplashScreen::class.java)
                            // NEW_TASK with CLEAR_TASK leaves SplashScreen as the only activity in
                            // the task.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            startActivity(intent)
                            activity?.finish()
                            activity?.overridePendingTransition(
                                    R.anim.slide_enter_from_right,
                                    R.anim.slide_exit_to_left
                            )
                            // Marks basic info and account as saved in the stored preferences.
                            getSharedPreference()?.setIsBasicInfoSaved(true)
                            getSharedPreference()?.setIsAccountSaved(true)

                        } else {
                            Toast.makeText(context, "Wrong OTP code", Toast.LENGTH_LONG).show()
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show()
                }
                // Reached after success, a wrong code and a caught exception alike.
                hideProgressbar()
            }

            // A network failure is only logged; no toast is shown.
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                Log.v("error", t.localizedMessage ?: t.toString())
                hideProgressbar()

            }


        })

    }

    /**
     * Routes on stored flags: an undergrad with a course added goes to Main2Activity opening the
     * profile, otherwise to HighSchoolDetails; anyone else with a course and GRE added goes to
     * Main2Activity, with a course but no GRE goes to ProfileExtras after marking undergrad
     * details and interests added, and with no course goes to UndergradDetails. Null preferences
     * throw at the !! calls.
     */
    override fun onSuccess(userObj: UserObj.User) {
        var intent:Intent
        hideProgressbar()
        if(getSharedPreference()?.isUnderGrad()!!){
            if(getSharedPreference()?.getIsInterestedCourseAdded()!!){
                getSharedPreference()?.setIsProfilePresent(true)
                intent = Intent(activity, Main2Activity::class.java)
                intent.putExtra("openProfile", true)
            }else{
                intent =  Intent(activity, HighSchoolDetails::class.java)
            }
        }else{
            if(getSharedPreference()?.getIsInterestedCourseAdded()!!){
                if(getSharedPreference()?.isGreAdded()!!){
                    getSharedPreference()?.setIsProfilePresent(true)
                    intent = Intent(activity, Main2Activity::class.java)
                    intent.putExtra("openProfile", true)
                }else{
                    getSharedPreference()?.setAreUndergradDetailsAdded(true)
                    getSharedPreference()?.setAreInterestsAdded(true)
                    intent = Intent(activity, ProfileExtras::class.java)
                }
            }else{
                intent =  Intent(activity, UndergradDetails::class.java)
            }
        }
        // Clears the task, so back does not return to the login screens.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        activity?.finish()

    }

    override fun onError(error: String) {
        hideProgressbar()
        Toast.makeText(context,"Something went wrong",Toast.LENGTH_LONG).show()
    }

    /**
     * Unregisters smsBroadcast from the context it was registered on, then stops auto-manage and
     * drops the client so a new view builds a fresh one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        context?.unregisterReceiver(smsBroadcast)
        activity?.let { act -> mCredentialsApiClient?.stopAutoManage(act) }
        mCredentialsApiClient = null
    }

    override fun onDestroy() {
        super.onDestroy()
        context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(smsBroadcast) }
    }

}
