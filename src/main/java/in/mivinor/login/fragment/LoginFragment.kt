/*
 * Drives the email-first sign-in screen. A valid address enables the verify button, and
 * checkIfUserExists asks the server about it; the reply sends a new user to signup, shows the
 * password form for an existing one, or shows a block dialog. Two flags, isEmailVerifyRequired and
 * isFromForgetPassword, decide what the submit button does: with both false it calls doLoginCall,
 * otherwise it sends the mailed code to verifyCodeCall, which then logs in or saves a new
 * password. Every successful login ends in callFirebaseSignin, which signs in anonymously with
 * FirebaseAuth and hands the user object to LoginMainActivity.
 */
package `in`.mivinor.login.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.JsonElement

import `in`.mivinor.R
import `in`.mivinor.base.BaseFragment
import `in`.mivinor.base.isNotNullString
import `in`.mivinor.base.UserInfoUpdated
import `in`.mivinor.login.LoginMainActivity
import `in`.mivinor.login.api.LoginFragmentInterface
import `in`.mivinor.login.interfaces.LoginApiInterface
import `in`.mivinor.login.model.UserLoginObj
import `in`.mivinor.login.model.UserObj
import `in`.mivinor.login.view.HelpActivity
import `in`.mivinor.main.Main2Activity
import `in`.mivinor.network.ApiClient
import `in`.mivinor.utils.AppConstant
import `in`.mivinor.utils.showBlockedUserDialog
import `in`.mivinor.utils.GlideApp
import `in`.mivinor.utils.Util

import kotlinx.android.synthetic.main.fragment_check_email_exist.*

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Argument keys; onCreate reads the same names as string literals.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class LoginFragment : BaseFragment(), GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, UserInfoUpdated {

    /**
     * Copied from arguments in onCreate and not read anywhere else in this class.
     */
    private var param1: String? = null
    private var param2: String? = null
    private var listener: LoginFragmentInterface? = null
    private var mAuth: FirebaseAuth? = null
    /**
     * Request code for the Google sign-in intent; the intent is started through the activity, so
     * the result is delivered to the activity's onActivityResult.
     */
    val RC_SIGN_IN = 9001
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * True while an existing account's email still needs verifying. checkIfUserExists sets it;
     * tvNotUser, the forgot-password button and a successful verifyCodeCall clear it.
     */
    var isEmailVerifyRequired: Boolean = false
    /**
     * True after the forgot-password button was used; btnSubmit then verifies the code, and
     * verifyCodeCall saves the typed password as the new one.
     */
    var isFromForgetPassword: Boolean = false
    /**
     * Set to this fragment in onActivityCreated; both UserInfoUpdated callbacks below are empty.
     */
    var userInfoUpdated : UserInfoUpdated? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_check_email_exist, container, false)
    }

    /**
     * Runs after the view is inflated, which the synthetic view properties used below require.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setOnClicks()
        userInfoUpdated = this

        etPassword.inputType = 129

        // Starts from skipText's paint flags and adds underline, so tvNotUser also takes on any
        // other flags that skipText has.
        tvNotUser.paintFlags = skipText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvScreenTitle.visibility = View.GONE

        mAuth = FirebaseAuth.getInstance()

        // Configure Google Sign In
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build()

        // enableAutoManage ties the client's connect and disconnect to the activity lifecycle and
        // reports connection failures to onConnectionFailed in this fragment.
        if (activity != null) {
            mGoogleApiClient = GoogleApiClient.Builder(activity!!)
                    .enableAutoManage(activity!!, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build()
        }

        etEmailAddress.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val email = p0.toString()
                if (Util.isValidEmail(email.trim())) {
                    btnVerifyEmail.isEnabled = true
                    btnVerifyEmail.isClickable = true
                } else {
                    btnVerifyEmail.isEnabled = false
                    btnVerifyEmail.isClickable = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Switches the form to code entry: mails a code to the typed address and sets
        // isFromForgetPassword, so btnSubmit will verify the code and then save the typed
        // password.
        btnForgetPassword.setOnClickListener {
            btnForgetPassword.visibility = View.GONE
            emailVerificationLayout.visibility = View.VISIBLE
            sendMailCode(etEmailAddress.getText().toString())
            etPassword.error = null
            isFromForgetPassword = true
            isEmailVerifyRequired = false
            tvScreenTitle.visibility = View.VISIBLE
            tvScreenTitle.text = "Change Password"
            textInputPassword.hint = "New Password"
        }
    }

    override fun onPause() {
        super.onPause()
        val googleApiClient = mGoogleApiClient
        // Only a connected client is removed from auto-management and disconnected; the Gmail
        // button later calls clearDefaultAccountAndReconnect on this same client.
        if (googleApiClient != null && googleApiClient.isConnected) {
            activity?.let { googleApiClient.stopAutoManage(it) }
            googleApiClient.disconnect()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws a RuntimeException when the host does not implement LoginFragmentInterface, since
        // the signup and LinkedIn pages are opened through listener.
        if (context is LoginFragmentInterface) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Asks the server about the email with an empty header map; the user object in the reply leads
     * to one of three outcomes: blocked, existing account or new address.
     */
    private fun checkIfUserExists(email: String) {
        val headerMap = HashMap<String, String>()
        val apiService = ApiClient.makeAPICall(context, headerMap)
        val api = apiService.create(LoginApiInterface::class.java)
        showProgressbar()
        api.checkExistance(email).enqueue(object : Callback<JsonElement> {
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                hideProgressbar()
            }

            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                if (response.isSuccessful) {
                    hideProgressbar()
                    try {
                        // Serializes the Gson body to text and parses it again with org.json; a
                        // missing user key throws JSONException, which is only printed, after the
                        // progress bar is already hidden.
                        val jsonObj = JSONObject(response.body()!!.toString())
                        val getCurrentUser = jsonObj.getJSONObject("user")

                        var isBlocked = false
                        try {
                            // is_blocked may arrive as a number or a boolean: for example 1 gives
                            // true and 0 gives false through getInt, while a JSON true makes
                            // getInt throw and is then read by getBoolean.
                            isBlocked = getCurrentUser.getInt("is_blocked") != 0
                        } catch (e: Exception) {
                            isBlocked = getCurrentUser.getBoolean("is_blocked")
                        }
                        if (!isBlocked) {
                            // exists, email_verified, name and profile_picture_url must all be
                            // present; any missing key throws into the JSONException handler.
                            val isExist = getCurrentUser.getBoolean("exists")
                            if (isExist) {
                                val isEmailVerified = getCurrentUser.getBoolean("email_verified")
                                val nickName = getCurrentUser.getString("name")
                                val profileUrl = getCurrentUser.getString("profile_picture_url")

                                // Load profile picture here
                                if (activity != null) {
                                    // Shows the placeholder until the picture loads, then crops
                                    // the picture to a circle in ivProfilePic.
                                    GlideApp
                                            .with(activity!!)
                                            .load(profileUrl)
                                            .placeholder(R.drawable.user)
                                            .apply(RequestOptions.circleCropTransform())
                                            .into(ivProfilePic)
                                }

                                // For an existing account, hides the other sign-in options and
                                // shows the password form with the account's name.
                                OtherSignInOptionLayout.visibility = View.GONE
                                PasswordLayout.visibility = View.VISIBLE
                                tvNickName.text = nickName
                                if (isEmailVerified) {
                                    emailVerificationLayout.visibility = View.GONE
                                    isEmailVerifyRequired = false

                                } else {
                                    // For an unverified email, mails a code at once and sets the
                                    // flags so that btnSubmit verifies the code before logging in.
                                    emailVerificationLayout.visibility = View.VISIBLE
                                    sendMailCode(etEmailAddress.getText().toString())
                                    isEmailVerifyRequired = true
                                    isFromForgetPassword = false
                                    tvScreenTitle.visibility = View.VISIBLE
                                    tvScreenTitle.text = "Email Verification"
                                }

                                val mBundle = Bundle()
                                mBundle.putString("emailAddress", etEmailAddress.getText().toString())
                                mBundle.putString("name", nickName)
                                mBundle.putBoolean("existingUser", isExist)
                                mBundle.putString("profilePic", profileUrl)

                            } else {
                                // For a new address, the host opens the first signup page with the
                                // typed email under emailAddress.
                                val mBundle = Bundle()
                                mBundle.putString("emailAddress", etEmailAddress.getText().toString())
                                listener?.onContinueButtonClick(AppConstant.Fragment_Signup_First, mBundle)
                            }
                        } else {
                            // Show permanent Block dialog here
                            hideProgressbar()
                            if (context != null) {
                                // The null check means the dialog is shown only while a context is
                                // attached.
                                showBlockedUserDialog(context as Context)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    hideProgressbar()
                    // Any non-2xx reply gives a generic toast, while onFailure above only hides
                    // the progress bar.
                    Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }


    override fun onConnectionFailed(p0: ConnectionResult) {
        Log.d("CheckEmailExitFragment", "Connection Failed")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        showProgressbar()

    }

    private fun doLoginCall() {
        showProgressbar()
        val headerMap = HashMap<String, String>()
        // The email and device id go both in the header map and in the call arguments; when no
        // device id is stored, the header value becomes the text null through string
        // concatenation.
        headerMap["email"] = etEmailAddress.text.toString()
        headerMap["_uniqueDeviceKey"] = "" + sharedPreference?.getUniqueDeviceId()
        val apiService = ApiClient.makeAPICall(context, headerMap)
        val api = apiService.create(LoginApiInterface::class.java)

        val emailAddress = etEmailAddress.text.toString()
        val passwordStr = etPassword.text.toString()
        val deviceId = sharedPreference?.getUniqueDeviceId()

        api.doEmailLogin(emailAddress, passwordStr, deviceId).enqueue(object : Callback<UserLoginObj> {
            override fun onFailure(call: Call<UserLoginObj>, t: Throwable) {
                hideProgressbar()
                // A network failure is shown to the user as an error on the password field.
                etPassword.error = "Invalid Password"
            }

            override fun onResponse(call: Call<UserLoginObj>, response: Response<UserLoginObj>) {
                if (response.isSuccessful) {
                    val userObj: UserLoginObj = response.body()!!
                    val loadedUser = userObj.user

                    var isBlocked = false
                    try {
                        // Tries the comparison with 0 first and reaches the Boolean cast only if
                        // that comparison throws.
                        isBlocked = loadedUser.is_blocked != 0
                    } catch (e: Exception) {
                        isBlocked = loadedUser.is_blocked as Boolean
                    }

                    // authenticated and is_blocked together decide the result: authenticated and
                    // not blocked goes to Firebase sign-in, not authenticated and not blocked
                    // marks the password wrong, and blocked shows the dialog in either case.
                    val isLoginSuccess = loadedUser.authenticated
                    if (isLoginSuccess) {
                        if (!isBlocked) {
                            // The progress bar stays visible here; callFirebaseSignin hides it
                            // when its task completes.
                            callFirebaseSignin(loadedUser)
                        } else {
                            hideProgressbar()
                            if (context != null) {
                                showBlockedUserDialog(context as Context)
                            }
                        }
                    } else {
                        if (!isBlocked) {
                            hideProgressbar()
                            etPassword.error = "Wrong password"
                        } else {
                            hideProgressbar()
                            if (context != null) {
                                showBlockedUserDialog(context as Context)
                            }
                        }
                    }
                } else {
                    hideProgressbar()
                    Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }
        })

    }

    private fun callFirebaseSignin(loadedUser: UserLoginObj.User) {
        // mAuth is assigned in onActivityCreated, so this check fails only if the method runs
        // before that.
        if (mAuth != null) {
            // The completion listener is bound to the activity, so it is dropped if the activity
            // stops before the task finishes; activity!! throws when the fragment is detached.
            mAuth!!.signInAnonymously().addOnCompleteListener(activity!!) { task ->
                if (task.isSuccessful) {
                    // Passes the server's user object to
                    // LoginMainActivity.navigateToFragmentOnNullValue, which decides where to go
                    // next.
                    hideProgressbar()
                    (activity as LoginMainActivity?)!!.navigateToFragmentOnNullValue(loadedUser)
                } else {
                    // If sign in fails, display a message to the user.
                    Toast.makeText(context, "Something failed.",
                            Toast.LENGTH_SHORT).show()

                    hideProgressbar()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.gmailLayout -> {
                try {
                    // Any exception here, such as one from a client that is not connected, is
                    // printed and the sign-in flow continues.
                    mGoogleApiClient?.clearDefaultAccountAndReconnect()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // A permanent block saved in shared preferences stops the Google flow before it
                // starts.
                if (!sharedPreference!!.isUserBlockPermanent) {
                    val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
                    activity?.startActivityForResult(signInIntent, RC_SIGN_IN);

                } else {
                    if (context != null) {
                        showBlockedUserDialog(context as Context)
                    }
                }
            }
            R.id.skipText -> {
                //start Main Activity here
                val i = Intent(context, Main2Activity::class.java)
                // NEW_TASK together with CLEAR_TASK replaces the whole task with Main2Activity, so
                // pressing back does not return to login; finish and the slide animation follow.
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(i)
                activity?.finish()
                activity?.overridePendingTransition(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left)

            }
            R.id.needHelp -> {
                val intent = Intent(context, HelpActivity::class.java)
                // Tells HelpActivity which screen opened it.
                intent.putExtra("from", "LoginFragment")
                startActivity(intent)
            }
            R.id.tvNotUser -> {
                // Returns to the email step: restores the sign-in options, clears the password,
                // resets both flags and the title, and undoes the hint that forgot-password
                // changed.
                OtherSignInOptionLayout.visibility = View.VISIBLE
                PasswordLayout.visibility = View.GONE
                etPassword.setText("")
                isFromForgetPassword = false
                isEmailVerifyRequired = false
                tvScreenTitle.visibility = View.GONE
                textInputPassword.hint = "Password"
            }
            R.id.btnVerifyEmail -> {
                if (!sharedPreference!!.isUserBlockPermanent) {
                    btnForgetPassword.visibility = View.VISIBLE
                    checkIfUserExists(etEmailAddress.text.toString())
                } else {
                    if (context != null) {
                        showBlockedUserDialog(context as Context)
                    }
                }
            }

            R.id.btnSubmit -> {
                // Both flags false means a plain password login; either flag true means a code was
                // mailed and must be verified first. Both paths require at least 6 characters
                // after trimming, so " abc12 " counts as 5 and is rejected.
                if (!isEmailVerifyRequired && !isFromForgetPassword) {
                    if (etPassword.text.toString().trim().length >= 6) {
                        doLoginCall()
                    } else {
                        etPassword.error = "Password should be at least 6 characters"
                    }
                } else {
                    //verify the otp request and submit password
                    if (etPassword.text.toString().trim().length >= 6) {
                        if (isNotNullString(etEmailVerifyCode.text.toString())) {
                            // The code is sent as typed, without trimming.
                            verifyCodeCall(etEmailVerifyCode.text.toString())
                        } else {
                            etEmailVerifyCode.error = "Enter Verification code"
                        }
                    } else {
                        etPassword.error = "Password should be at least 6 characters"
                    }
                }
            }

            R.id.btnLinkedin -> {
                // Asks the host to open the LinkedIn login page.
                listener?.onContinueButtonClick(AppConstant.Fragment_LinkedinLoginPage, Bundle())
            }

            R.id.tvOpenMail -> {
                try {
                    // Opens the default mail app; if none is installed, startActivity throws
                    // ActivityNotFoundException, which shows the toast.
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.addCategory(Intent.CATEGORY_APP_EMAIL)
                    startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(context, "No Email Application Found", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Registers the views handled in onClick; btnForgetPassword has its own lambda in
     * onActivityCreated instead.
     */
    private fun setOnClicks() {
        btnLinkedin.setOnClickListener(this)
        skipText.setOnClickListener(this)
        btnVerifyEmail.setOnClickListener(this)
        tvNotUser.setOnClickListener(this)
        gmailLayout.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        tvOpenMail.setOnClickListener(this)
        needHelp.setOnClickListener(this)
    }

    private fun sendMailCode(email: String) {
        showProgressbar()
        val headerMap = HashMap<String, String>()
        val apiService = ApiClient.makeAPICall(context, headerMap)
        val api = apiService.create(LoginApiInterface::class.java)
        // Requests a code mailed to the address; the reply's user.saved must be present as a
        // boolean, otherwise the JSONException branch shows the error toast.
        api.sendCodeToMail(email, true).enqueue(object : Callback<JsonElement> {
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                hideProgressbar()
                Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                if (response.isSuccessful) {
                    try {
                        val jsonObj = JSONObject(response.body()!!.toString())
                        val getCurrentUser = jsonObj.getJSONObject("user")
                        getCurrentUser.getBoolean("saved")
                        if (email.contains("@gmail.com")) {
                            tvOpenMail.visibility = View.VISIBLE
                        } else {
                            tvOpenMail.visibility = View.GONE
                        }
                        hideProgressbar()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        hideProgressbar()
                        Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    hideProgressbar()
                    Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Checks the mailed code against the typed email; onFailure and non-2xx replies only hide the
     * progress bar.
     */
    private fun verifyCodeCall(code: String) {
        val headerMap = HashMap<String, String>()
        val apiService = ApiClient.makeAPICall(context, headerMap)
        val api = apiService.create(LoginApiInterface::class.java)
        showProgressbar()

        api.verifyEmailCode(etEmailAddress.text.toString(),code).enqueue(object : Callback<UserLoginObj> {
            override fun onFailure(call: Call<UserLoginObj>, t: Throwable) {
                hideProgressbar()
            }

            override fun onResponse(call: Call<UserLoginObj>, response: Response<UserLoginObj>) {
                hideProgressbar()
                if (response.isSuccessful) {
                    val userObj: UserLoginObj = response.body()!!
                    val loadedUser = userObj.user
                    // Saves the auth key and email on every 2xx reply, before authenticated and
                    // isEmailVerified are checked.
                    sharedPreference?.setAuthKey(loadedUser.auth_token_plain_text)
                    sharedPreference?.setUserEmail(etEmailAddress.text.toString())

                    if(loadedUser.authenticated && loadedUser.isEmailVerified) {
                        // After a successful check, a pending email verification continues into a
                        // normal password login and a forgot-password flow saves the typed
                        // password; both flags are then cleared, so btnSubmit goes back to plain
                        // login.
                        if (isEmailVerifyRequired) {
                            doLoginCall()
                        }

                        if (isFromForgetPassword) {
                            savePasswordCall(etPassword.text.toString(), loadedUser.userId)
                        }
                        isFromForgetPassword = false
                        isEmailVerifyRequired = false
                    }else{
                        Toast.makeText(context, "Wrong code entered or code expired!", Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    private fun savePasswordCall(passwordStr: String, userID: Int){
        showProgressbar()
        val headerMap = HashMap<String, String>()
        // user_id goes in both the header map and the call arguments.
        headerMap["user_id"] = (userID).toString()
        val apiService = ApiClient.makeAPICall(context, headerMap)
        val api = apiService.create(LoginApiInterface::class.java)
        api.changePassword((userID).toString(), passwordStr).enqueue(object : Callback<UserLoginObj> {
            override fun onFailure(call: Call<UserLoginObj>, t: Throwable) {
                Util.debugLog("save password failed", "failure: " + t.message)
                hideProgressbar()
            }

            override fun onResponse(call: Call<UserLoginObj>, response: Response<UserLoginObj>) {
                try {
                    hideProgressbar()
                    if (response.isSuccessful) {
                        val personObj: UserLoginObj = response.body()!!
                        val getData = personObj.user
                        val savePassword = getData?.saved
                        // Converts saved to text and parses it with toBoolean, so only text equal
                        // to true, ignoring case, counts; a null saved becomes "null", which gives
                        // false.
                        if(savePassword.toString().toBoolean()){
                            Toast.makeText(context,"Password changed !", Toast.LENGTH_SHORT).show()
                            // On success, runs the same Firebase sign-in that a password login
                            // uses.
                            callFirebaseSignin(getData)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    override fun onSuccess(userObj: UserObj.User) {

    }

    override fun onError(error: String) {

    }

}
