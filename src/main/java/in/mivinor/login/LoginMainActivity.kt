/*
 * Drives sign-in and onboarding on one fragment container. Sign-in by email, Google or LinkedIn
 * ends in callFirebaseSignin, which on success passes the server's user to
 * navigateToFragmentOnNullValue; that method copies the user into SessionManagement and calls
 * showNextPage. Each onboarding page reports through onContinueButtonClick, whose save methods
 * post the page's fields with saveUserInfo and, once the server confirms, write them to the
 * session and move on. Because showNextPage decides from session values alone, the session must be
 * written before it runs. When nothing is missing, openSplashScreen hands over to SplashScreen and
 * ends this activity.
 */
package `in`.mivinor.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import `in`.mivinor.R
import `in`.mivinor.base.BaseActivity
import `in`.mivinor.base.UserInfoUpdated
import `in`.mivinor.base.getmyUserProfile
import `in`.mivinor.base.isNotNullString
import `in`.mivinor.login.api.LoginFragmentInterface
import `in`.mivinor.login.fragment.CityPhoneFragment
import `in`.mivinor.login.fragment.DesiredCountriesFragment
import `in`.mivinor.login.fragment.LinkedinLoginPageFragment
import `in`.mivinor.login.fragment.LoginFragment
import `in`.mivinor.login.fragment.NickNameDateOfBirthFragment
import `in`.mivinor.login.fragment.OTPConfirmationFragment
import `in`.mivinor.login.fragment.RegisterNewUserFragment
import `in`.mivinor.login.fragment.UserTypeFragment
import `in`.mivinor.login.interfaces.LoginApiInterface
import `in`.mivinor.login.model.UserLoginObj
import `in`.mivinor.login.model.UserObj
import `in`.mivinor.login.view.SplashScreen
import `in`.mivinor.network.ApiClient
import `in`.mivinor.utils.AppConstant
import `in`.mivinor.utils.SessionManagement
import `in`.mivinor.utils.Util
import `in`.mivinor.utils.abortSignUpDialog
import `in`.mivinor.utils.showBlockedUserDialog

import java.io.File
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hosts every login and onboarding page. A page reports with the code of the page to show next
 * (utils.AppConstant); the pages that collect user data are saved here first. A signed-in user
 * whose account is not saved yet resumes at the first page whose value is still missing.
 */
class LoginMainActivity : BaseActivity(), LoginFragmentInterface {

    /**
     * The user being signed in. The email page fills emailAddress for the sign-up page.
     */
    var loginUserObj = UserLoginObj.User()
    /**
     * Set in onCreate before any page is shown; every method below reads or writes it.
     */
    lateinit var session: SessionManagement
    /**
     * onActivityResult dispatches on these two codes and on the crop library's own codes; results
     * with any other code are ignored here.
     */
    private val RC_SIGN_IN = 9001
    private val RC_HINT = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_main)
        session = SessionManagement(this)
        // On recreation the fragment manager restores the page already shown, so a new page is
        // placed only on a fresh start.
        if (savedInstanceState == null) {
            if (session.isLoggedIn) showNextPage() else showFragment(AppConstant.Fragment_EmailCheck)
        }
    }

    override fun onContinueButtonClick(pageNo: Int, bundle: Bundle?) {
        when (pageNo) {
            // The code a page reports names the page to show next, so the OTP code here means the
            // city and phone page has finished and its bundle is saved; a missing bundle throws.
            AppConstant.Fragment_OTPConfirmation -> saveCityPhone(bundle!!)
            AppConstant.Fragment_CityPhone -> saveNickNameDateOfBirth(bundle!!)
            AppConstant.Fragment_Signup_First -> {
                // Concatenating with "" turns a missing value into the text "null", so the field
                // never holds a Kotlin null.
                loginUserObj.emailAddress = "" + bundle?.getString("emailAddress")
                showFragment(pageNo)
            }
            // DesiredCountriesFragment reports 5 as well, with an empty bundle.
            AppConstant.Fragment_Profile_Pic_Gender ->
                if (bundle != null && bundle.containsKey("userGroupId")) saveUserType(bundle) else showFragment(pageNo)
            AppConstant.RegisterNewUser -> registerNewUser(bundle!!)
            else -> showFragment(pageNo)
        }
    }

    /**
     * The page code from a back press is shown directly, with nothing saved.
     */
    override fun onBackButtonClick(pageNo: Int) {
        showFragment(pageNo)
    }

    override fun onBackPressed() {
        // A signed-in user is in the middle of sign-up and is asked whether to abort it.
        if (session.isLoggedIn) abortSignUpDialog(this) else super.onBackPressed()
    }

    /**
     * Each call builds a new page instance. Profile_Pic_Gender and NickName_DOB both show the
     * nickname page, and any code not listed shows LoginFragment.
     */
    private fun showFragment(pageNo: Int) {
        val fragment: Fragment = when (pageNo) {
            AppConstant.Fragment_OTPConfirmation -> OTPConfirmationFragment()
            AppConstant.Fragment_LinkedinLoginPage -> LinkedinLoginPageFragment()
            AppConstant.Fragment_CityPhone -> CityPhoneFragment.newInstance()
            AppConstant.Fragment_Signup_First -> RegisterNewUserFragment.newInstance("", "")
            AppConstant.Fragment_Profile_Pic_Gender, AppConstant.Fragment_NickName_DOB -> NickNameDateOfBirthFragment()
            AppConstant.Fragment_UserType -> UserTypeFragment.newInstance("", "")
            AppConstant.Fragment_DesiredCountries -> DesiredCountriesFragment.newInstance("", "")
            else -> LoginFragment()
        }
        // replace keeps one page in the container and nothing is added to the back stack, so for a
        // user who is not signed in, onBackPressed finishes the activity instead of returning to
        // an earlier page. commitAllowingStateLoss lets network callbacks change pages after state
        // is saved, although that change can be lost if the activity is recreated.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left)
                .replace(R.id.loginFragmentContainer, fragment)
                .commitAllowingStateLoss()
    }

    /**
     * Stores the signed-in user in the session and shows the first page whose value is missing.
     */
    fun navigateToFragmentOnNullValue(user: UserLoginObj.User) {
        // The whole server user replaces the one the pages were filling.
        loginUserObj = user
        // A reply without a token or email (such as a password change) keeps the stored ones.
        val authKey = if (isNotNullString(user.auth_token_plain_text)) user.auth_token_plain_text else session.authKey
        val email = if (isNotNullString(user.emailAddress)) user.emailAddress else session.userEmail
        // The user id is stored in its string form.
        session.createLoginSession(user.username, email, authKey, user.userId.toString())
        session.setUserUuid(user.uuid)
        session.setIsEmailVerified(user.isEmailVerified)
        // Any non-zero is_blocked marks the account as permanently blocked.
        session.setUserBlockPermanent(user.is_blocked != 0)
        session.setUserGroupId(user.usergroup_id)
        session.setInterestedFor(user.interested_for)
        // Only interested_for "U" counts as undergraduate; any other value, including null, stores
        // false.
        session.setIsUndergrad(user.interested_for == "U")
        session.setNickName(user.nickname)
        session.setDateOfBirth(user.birthdate)
        session.setGender(user.gender)
        session.setProfilePic(user.profilePic)
        session.setPhone(user.phoneNumber)
        session.setExtPhoneCode(user.phone_calling_code)
        // A missing city_id is passed on as null rather than as the text "null".
        session.setCityId(user.city_id?.toString())
        session.setIsPhoneVerified(user.phone_verified)
        // showNextPage reads only the session, so every value it checks is stored first.
        showNextPage()
    }

    /**
     * The checks run in onboarding order and the first gap wins. For example, a user with
     * interestedFor "G" and a nickname but no birth date sees the nickname page even if the phone
     * and city are missing too.
     */
    private fun showNextPage() {
        if (!isNotNullString(session.interestedFor)) {
            showFragment(AppConstant.Fragment_UserType)
        } else if (!isNotNullString(session.nickName) || !isNotNullString(session.dateOfBirth)) {
            showFragment(AppConstant.Fragment_NickName_DOB)
        } else if (!isNotNullString(session.phone) || session.cityId == null) {
            showFragment(AppConstant.Fragment_CityPhone)
        } else if (!session.isPhoneVerified) {
            sendVerificationCode()
            showFragment(AppConstant.Fragment_OTPConfirmation)
        } else {
            openSplashScreen()
        }
    }

    /**
     * The account is complete: the profile is fetched for the flags SplashScreen routes on (as
     * OTPConfirmationFragment's skip does), then SplashScreen routes on to the profile pages or
     * the main page.
     */
    private fun openSplashScreen() {
        // Both flags are set before the profile call, so they hold whether the call succeeds or
        // fails.
        session.setIsBasicInfoSaved(true)
        session.setIsAccountSaved(true)
        showProgressbar()
        getmyUserProfile(this, object : UserInfoUpdated {
            override fun onSuccess(userObj: UserObj.User) {
                hideProgressbar()
                // The same flag marks high-school details for undergraduates, and undergraduate
                // details and interests for everyone else; a graduate-track profile also needs
                // isGreAdded to count as present.
                val courseAdded = session.getIsInterestedCourseAdded()
                if (session.isUnderGrad) {
                    session.setHighschoolDetailsAdded(courseAdded)
                    session.setIsProfilePresent(courseAdded)
                } else {
                    session.setAreUndergradDetailsAdded(courseAdded)
                    session.setAreInterestsAdded(courseAdded)
                    session.setIsProfilePresent(courseAdded && session.isGreAdded)
                }
                startSplashScreen()
            }

            override fun onError(error: String) {
                hideProgressbar()
                // On error the profile flags are left as they were, and SplashScreen still opens.
                startSplashScreen()
            }
        })
    }

    private fun startSplashScreen() {
        val intent = Intent(this, SplashScreen::class.java)
        // NEW_TASK with CLEAR_TASK clears the task, so back from SplashScreen cannot return to
        // login; finish also ends this instance.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    private fun saveUserType(bundle: Bundle) {
        // getInt gives 0 when the key is absent, but onContinueButtonClick calls this only when
        // userGroupId is present.
        val userGroupId = bundle.getInt("userGroupId")
        val interestedCourse = "" + bundle.getString("interestedCourse")
        val fieldMap = HashMap<String, String>()
        fieldMap["usergroup_id"] = userGroupId.toString()
        fieldMap["interested_for"] = interestedCourse
        // The session changes only after the server confirms, so a failed save leaves the user on
        // this page with the old values.
        saveUserInfo(fieldMap) {
            session.setUserGroupId(userGroupId)
            session.setInterestedFor(interestedCourse)
            session.setIsUndergrad(interestedCourse == "U")
            showFragment(AppConstant.Fragment_Profile_Pic_Gender)
        }
    }

    private fun saveNickNameDateOfBirth(bundle: Bundle) {
        val nickName = "" + bundle.getString("nickName")
        val year = "" + bundle.getString("DOBYear")
        val month = "" + bundle.getString("DOBMonth")
        val day = "" + bundle.getString("DOBDay")
        val fieldMap = HashMap<String, String>()
        fieldMap["nickname"] = nickName
        // The birth date goes as three bracketed form fields, one per part.
        fieldMap["birthdate[year]"] = year
        fieldMap["birthdate[month]"] = month
        fieldMap["birthdate[day]"] = day
        // Example: year "1995", month "3" and day "7" are stored as "1995-03-07T00:00:00+0000"; a
        // two-digit part such as "12" is left as it is.
        saveUserInfo(fieldMap) {
            session.setNickName(nickName)
            // The form NickNameDateOfBirthFragment reads the stored date back in.
            session.setDateOfBirth(year + "-" + month.padStart(2, '0') + "-" + day.padStart(2, '0') + "T00:00:00+0000")
            showFragment(AppConstant.Fragment_CityPhone)
        }
    }

    private fun saveCityPhone(bundle: Bundle) {
        val phoneNumber = "" + bundle.getString("phoneNumber")
        // extPhoneCode is read as an Int, 0 when absent, and sent as its decimal text.
        val extPhoneCode = bundle.getInt("extPhoneCode")
        val cityId = "" + bundle.getString("cityId")
        val fieldMap = HashMap<String, String>()
        fieldMap["phone"] = phoneNumber
        fieldMap["phone_calling_code"] = extPhoneCode.toString()
        fieldMap["city_id"] = cityId
        saveUserInfo(fieldMap) {
            session.setPhone(phoneNumber)
            session.setExtPhoneCode(extPhoneCode)
            session.setCityId(cityId)
            // showNextPage picks the next page from the session values just written.
            showNextPage()
        }
    }

    /**
     * Saves one onboarding page with users/edit/{id}.json and runs onSaved when the server
     * reports it saved.
     */
    private fun saveUserInfo(fieldMap: HashMap<String, String>, onSaved: () -> Unit) {
        // The progress bar shown here is hidden on every outcome. onSaved runs only when the HTTP
        // call succeeds and the user's saved value reads as "true", ignoring case; any other value
        // shows the retry toast.
        showProgressbar()
        val api = ApiClient.makeAPICall(this, HashMap()).create(LoginApiInterface::class.java)
        // The record edited is the one whose id the session holds.
        api.saveUserInfo(session.userId, fieldMap).enqueue(object : Callback<UserLoginObj> {
            override fun onFailure(call: Call<UserLoginObj>, t: Throwable) {
                hideProgressbar()
                Toast.makeText(this@LoginMainActivity, "Something went wrong!", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<UserLoginObj>, response: Response<UserLoginObj>) {
                hideProgressbar()
                if (response.isSuccessful && response.body()!!.user.saved.toString().toBoolean()) {
                    onSaved()
                } else {
                    Toast.makeText(this@LoginMainActivity, "Could not save, please try again", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun registerNewUser(bundle: Bundle) {
        showProgressbar()
        val fieldMap = HashMap<String, String>()
        fieldMap["name"] = "" + bundle.getString("UserName")
        fieldMap["email"] = "" + bundle.getString("emailAddress")
        fieldMap["password"] = "" + bundle.getString("password")
        val api = ApiClient.makeAPICall(this, HashMap()).create(LoginApiInterface::class.java)
        // On success the progress bar stays up through callFirebaseSignin, which hides it.
        api.registerNewUser(fieldMap, session.uniqueDeviceId).enqueue(object : Callback<JsonElement> {
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                hideProgressbar()
                Toast.makeText(this@LoginMainActivity, "Something went wrong!", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                // The raw JSON body is parsed with Gson into UserLoginObj; an unsuccessful reply
                // leaves user null and shows the sign-up error.
                val user = if (response.isSuccessful) Gson().fromJson(response.body(), UserLoginObj::class.java).user else null
                if (user != null && user.saved.toString().toBoolean()) {
                    callFirebaseSignin(user)
                } else {
                    hideProgressbar()
                    Toast.makeText(this@LoginMainActivity, "Could not sign up with this email", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Signs in the account that Google or LinkedIn handed back (users/socialLogin.json): a known
     * email signs in, a new one is registered.
     */
    fun socialLogin(email: String?, name: String?, token: String?, googleId: String?) {
        showProgressbar()
        val api = ApiClient.makeAPICall(this, HashMap()).create(LoginApiInterface::class.java)
        // The device id and the platform text "android" are sent along with the account details.
        api.googleLoginCall(email, name, token, googleId, session.uniqueDeviceId, "android")
                .enqueue(object : Callback<UserLoginObj> {
                    override fun onFailure(call: Call<UserLoginObj>, t: Throwable) {
                        hideProgressbar()
                        Toast.makeText(this@LoginMainActivity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                    }

                    override fun onResponse(call: Call<UserLoginObj>, response: Response<UserLoginObj>) {
                        // An unsuccessful HTTP reply only hides the progress bar and shows no
                        // message.
                        if (!response.isSuccessful) {
                            hideProgressbar()
                            return
                        }
                        val loginObj = response.body()!!
                        // The block check comes first, so a blocked device or account never
                        // reaches Firebase sign-in, even if authenticated is true.
                        if (loginObj.is_device_blocked || loginObj.user.is_blocked != 0) {
                            hideProgressbar()
                            session.setUserBlockPermanent(true)
                            showBlockedUserDialog(this@LoginMainActivity)
                        } else if (loginObj.user.authenticated) {
                            callFirebaseSignin(loginObj.user)
                        } else {
                            hideProgressbar()
                            Toast.makeText(this@LoginMainActivity, "Sign in failed", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }

    private fun callFirebaseSignin(user: UserLoginObj.User) {
        // Anonymous Firebase sign-in gates entry, and the progress bar is hidden whatever the
        // outcome. The listener is tied to this activity and stops being called once the activity
        // stops.
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this) { task ->
            hideProgressbar()
            if (task.isSuccessful) {
                // Only at this point is the user written to the session.
                navigateToFragmentOnNullValue(user)
            } else {
                Toast.makeText(this, "Something failed.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Uploads the cropped profile picture picked on the nickname page.
     */
    private fun uploadImage(filePath: String) {
        val file = File(filePath)
        val filePart = MultipartBody.Part.createFormData("profile_pic", file.name,
                RequestBody.create(MediaType.parse("image/*"), file))
        showProgressbar()
        val api = ApiClient.makeAPICall(this, HashMap()).create(LoginApiInterface::class.java)
        api.uploadImage(filePart).enqueue(object : Callback<UserLoginObj> {
            override fun onFailure(call: Call<UserLoginObj>, t: Throwable) {
                Log.v("error", "" + t.localizedMessage)
                hideProgressbar()
                Toast.makeText(this@LoginMainActivity, "Something went wrong", Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<UserLoginObj>, response: Response<UserLoginObj>) {
                hideProgressbar()
                if (response.isSuccessful && response.body()!!.user.saved.toString().toBoolean()) {
                    // The session keeps the profilePic value the server returns, not the local
                    // file path.
                    session.setProfilePic(response.body()!!.user.profilePic)
                } else Toast.makeText(this@LoginMainActivity, "Something went wrong", Toast.LENGTH_LONG).show()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Google sign-in, started here by LoginFragment and RegisterNewUserFragment
            RC_SIGN_IN -> {
                // A missing intent counts as failure; resultCode is not checked, and the sign-in
                // result's own status decides.
                val result = if (data != null) Auth.GoogleSignInApi.getSignInResultFromIntent(data) else null
                val account = result?.signInAccount
                if (result != null && result.isSuccess && account != null) socialLogin(account.email, account.displayName, account.idToken, account.id)
                else Toast.makeText(this, "Google sign in failed", Toast.LENGTH_SHORT).show()
            }
            // Phone-number hint picked on CityPhoneFragment: the number without its calling code
            RC_HINT -> if (resultCode == Activity.RESULT_OK && data != null) {
                val credential: Credential? = data.getParcelableExtra(Credential.EXTRA_KEY)
                val fragment = supportFragmentManager.findFragmentById(R.id.loginFragmentContainer)
                if (credential != null && fragment is CityPhoneFragment) {
                    // The hint includes the calling code, which is stripped: "+15551234567" with
                    // calling code 1 becomes "5551234567", and a number without that prefix is set
                    // unchanged.
                    fragment.view?.findViewById<EditText>(R.id.etPhoneNumber)
                            ?.setText(credential.id.removePrefix("+" + fragment.phone_calling_code))
                }
            }
            // Avatar picked on NickNameDateOfBirthFragment: crop it, then upload it
            CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                // The cropper's result comes back to this activity under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(CropImage.getPickImageResultUri(this, data))
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setMultiTouchEnabled(true)
                        .start(this)
            }
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                val resultUri = CropImage.getActivityResult(data).getUri()
                // The preview updates only if ivPV is in the current layout; the upload runs
                // either way.
                findViewById<ImageView>(R.id.ivPV)?.setImageURI(resultUri)
                uploadImage(Util.getRealPathFromURI(resultUri, this))
            }
        }
    }
}
