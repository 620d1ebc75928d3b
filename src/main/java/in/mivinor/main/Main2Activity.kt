/*
 * Serves as the app's main screen. One fragment container is swapped by the bottom navigation, app
 * shortcuts, deep links, launch extras and share intents, and each of these routes to a fragment
 * or to another activity. onCreate runs initialize first because the later steps read the session
 * and analytics objects it creates. For logged-in users, the screen hashes a device id, sends the
 * push token to the server once per stored app version, and refreshes cached profile flags in the
 * session through background tasks. Unread counts come from a local notifications table, which a
 * broadcast refreshes, and from an observed chat-count query. Profile photo pick and crop results
 * end in a multipart upload, and Play in-app update flows report back through onActivityResult.
 */
package `in`.mivinor.main

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener
import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.CampaignMetadata
import com.google.firebase.inappmessaging.model.InAppMessage
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.mikhaellopez.circularimageview.CircularImageView
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.zoho.livechat.android.MbedableComponent
import com.zoho.livechat.android.ZohoLiveChat

import `in`.mivinor.R
import `in`.mivinor.articles.view.activity.ArticlesActivity
import `in`.mivinor.base.BaseActivity
import `in`.mivinor.base.getSharedPreference
import `in`.mivinor.base.isNotNullString
import `in`.mivinor.contactus.view.About
import `in`.mivinor.db.DatabaseHandler
import `in`.mivinor.discussions.view.fragment.Posts
import `in`.mivinor.events.view.EventsFragment
import `in`.mivinor.findprofiles.FindProfiles
import `in`.mivinor.fragments.BuyEduLoanFragment
import `in`.mivinor.fragments.LoadWebViewFragment
import `in`.mivinor.fragments.ModuleIntro
import `in`.mivinor.fragments.RoomateFinder
import `in`.mivinor.fragments.SignUpRedirectFragment
import `in`.mivinor.fragments.SimilarApplicantsFragment
import `in`.mivinor.fragments.SimilarProfilesFragment
import `in`.mivinor.fragments.UniversityApplicationFragment
import `in`.mivinor.fragments.UniversityComparer
import `in`.mivinor.gradschoolfinder.GradSchoolFinderNew
import `in`.mivinor.greflashcard.view.Fragment.GreFlashcardsHome
import `in`.mivinor.home.UserProfileFragment
import `in`.mivinor.login.LoginMainActivity
import `in`.mivinor.login.interfaces.LoginApiInterface
import `in`.mivinor.login.model.UserLoginObj
import `in`.mivinor.main.api.MainApiInterface
import `in`.mivinor.main.model.UserUuidResponse
import `in`.mivinor.messages.db.ChatDatabase
import `in`.mivinor.messages.db.dao.MessagesDao
import `in`.mivinor.messages.view.activity.MessagesActivity
import `in`.mivinor.messages.view.fragment.ConversationsFragment
import `in`.mivinor.network.ApiClient
import `in`.mivinor.network.CheckNetworkConnection
import `in`.mivinor.network.JsonParser
import `in`.mivinor.network.Urls
import `in`.mivinor.notifications.view.NotificationsActivity
import `in`.mivinor.notificationservices.NetworkListenerService
import `in`.mivinor.transcript.view.TranscriptsActivity
import `in`.mivinor.transcript.view.TranscriptsFragment
import `in`.mivinor.undergradcollegefinder.fragment.UgSelectExamFragment
import `in`.mivinor.univdeadlines.view.fragment.UnivDeadlinesNewFragment
import `in`.mivinor.univreviews.view.fragment.UniversityReviewsNewFragment
import `in`.mivinor.utils.GlideApp
import `in`.mivinor.utils.SessionManagement
import `in`.mivinor.utils.Util
import `in`.mivinor.utils.checkifUserAuthEmpty
import `in`.mivinor.utils.log
import `in`.mivinor.utils.premiumCounsellingBanner
import `in`.mivinor.view.imageview.ImageViewFontAwesome

import java.io.File
import java.io.Serializable
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.apache.commons.codec.binary.Hex
import org.apache.http.message.BasicNameValuePair
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Being a FirebaseInAppMessagingClickListener lets onCreate register this activity, so in-app
 * message clicks arrive in messageClicked.
 */
class Main2Activity : BaseActivity(), Serializable, FirebaseInAppMessagingClickListener {
    val TAG = Main2Activity::class.java.simpleName
    /**
     * These three values are compared with the "action" string extra in handleAppShortcuts and
     * navigateFromMainActivity, not with Intent.getAction.
     */
    val MESSAGE_SHORTCUT_ACTION = "android.intent.action.MESSAGING"
    val CONTACT_SHORTCUT_ACTION = "android.intent.action.CONTACT"
    val NOTIFICATION_SHORTCUT_ACTION = "android.intent.action.NOTIFICATION"
    /**
     * The string extra under this key selects a transcripts-related screen in
     * navigateFromMainActivity; any other non-empty value falls back to Posts.
     */
    val TRANSCRIPTS_INTENT_KEY = "fromtranscript"

    /**
     * The first back press sets this flag. It is cleared 5000 ms later or on the next onResume,
     * and while it is set a second press finishes the activity.
     */
    var backPressed = false
    /**
     * This is the badge view currently attached to the second bottom-navigation item.
     * setMessageCount keeps it so the old badge can be removed before a new one is added, and the
     * chat-count observer hides it when the count drops to zero.
     */
    var notificationBadge: View? = null
    /**
     * initialize fills this in, and SendFireBaseIdToServer posts to it, so initialize must run
     * before any token is sent.
     */
    var mobileAppInstallsUrl = ""
    /**
     * These are the default preferences that hold the registration token, its app version and its
     * expiry time.
     */
    private var defaultSharedPref: SharedPreferences? = null
    private var mivinorSharedPref: SharedPreferences? = null
    /**
     * setRemoteConfigValues sets this from the already-activated remote config, and onCreate reads
     * it once to decide whether to call checkForAppUpdate.
     */
    var enableAppUpdateDialog = false

    /**
     * These three keys are read by getRegistrationId and written by setRegistrationId in the
     * default shared preferences.
     */
    private val REG_ID = "registration_id"
    private val PROPERTY_APP_VERSION = "appVersion"
    private val PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs"
    /**
     * The value is 1000 × 3600 × 24 × 30 = 2,592,000,000 ms, which is 30 days. That is larger than
     * Int.MAX_VALUE (2,147,483,647), so the 1000L literal keeps the product in Long.
     */
    private val REGISTRATION_EXPIRY_TIME_MS = 1000L * 3600 * 24 * 30
    private var mAuth: FirebaseAuth? = null
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var db: FirebaseFirestore? = null
    /**
     * createUserId sets this to the MD5 hex of the user id, manufacturer and model, and
     * SendFireBaseIdToServer sends it as mobile_device_id.
     */
    var udId: String? = ""
    /**
     * The intro is built when the activity object is constructed. setupBottomNavigation shows it
     * only while the session says it has not been shown, and openPreimumPage removes it.
     */
    var moduleIntro = ModuleIntro.newInstance(this, "")
    /**
     * Leaving for the messages shortcut or receiving a shared item sets this. The next onResume
     * clears it and switches the bottom bar back to the home tab.
     */
    var isFromMessages = false
    /**
     * This stays null until onCreateOptionsMenu runs for a logged-in user and creates it. Until
     * then onStart skips registration, and onStop's unregister throws, which is caught.
     */
    private var receiver: BroadcastReceiver? = null
    var session: SessionManagement? = null
    private var editor: SharedPreferences.Editor? = null
    /**
     * This holds the picked image Uri between the permission request in onActivityResult and the
     * grant in onRequestPermissionsResult.
     */
    private var mCropImageUri: Uri? = null

    /**
     * Lazy creation means the update manager is built on first use, normally the update check in
     * onStart.
     */
    internal val appUpdateManager by lazy { AppUpdateManagerFactory.create(this) }
    /**
     * checkForAppUpdate registers this listener and onDestroy unregisters it. Once a download
     * finishes, it shows the install snackbar.
     */
    private val appUpdatedListener by lazy {
        InstallStateUpdatedListener { state ->
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate()
            }
        }
    }

    /**
     * onCreateOptionsMenu binds this for logged-in users. While it is null,
     * updateNotificationCount changes nothing on screen.
     */
    var notificationsCountText: TextView? = null
    var messagesCountText: TextView? = null

    /**
     * This comes from the "fragmentCode" extra and is 0 when absent. The value 3 makes
     * setupBottomNavigation select the messages tab, and other values pick a screen in
     * navigateFromMainActivity.
     */
    var fragmentCode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main2)
        // This must run first: it creates the session, analytics and preferences that every later
        // step in onCreate dereferences.
        initialize()
        handleAppShortcuts()
        // fetch completes asynchronously, so the values read right after it are the ones activated
        // earlier. A newly fetched flag therefore takes effect on a later launch.
        setRemoteConfigValues()
        // The UUID is requested only when the session holds an empty one. Its response may then
        // start UpdateProfile, which needs that UUID.
        if (session?.userUuid == "") {
            getUserUUid()
        }
        // This is read before setupBottomNavigation, which checks for the value 3 to choose the
        // starting tab.
        fragmentCode = intent.getIntExtra("fragmentCode", 0)
        setupBottomNavigation()
        // The tab selections inside setupBottomNavigation happen before its item listener is
        // attached, so they load no fragment. This call picks the first screen shown.
        navigateFromMainActivity()
        try {
            // ANDROID_ID is passed through Util.convertToHashValue before it is stored. Any
            // failure here is ignored and leaves the stored device id unchanged.
            var uniqueId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            var uidValue = Util.convertToHashValue(uniqueId)
            session?.setUniqueDeviceId(uidValue)
        } catch (e: Exception) {
        }
        // Every open resets this flag to false. The worker scheduled below runs 3 hours later.
        this.getSharedPreferences("mivinor", Context.MODE_PRIVATE).edit().putBoolean("isAppNotOpen24Hrs", false).apply()
        // Cancelling by tag before enqueuing leaves at most one pending reminder from this code,
        // so each launch restarts the 3-hour countdown.
        val oneTimeNotificationRequest: OneTimeWorkRequest = OneTimeWorkRequest.Builder(ExecuteAfter24hours::class.java)
            .setInitialDelay(3, TimeUnit.HOURS)
            .addTag("isAppNotOpen24Hrs").build()
        WorkManager.getInstance().cancelAllWorkByTag("isAppNotOpen24Hrs")
        WorkManager.getInstance().enqueue(oneTimeNotificationRequest)

        // Checking item 4 updates the highlighted tab. The fragment itself is loaded by the
        // explicit goToFragment call that follows.
        findViewById<ImageViewFontAwesome>(R.id.eventsView).setOnClickListener {
            findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.getItem(4).isChecked = true

            goToFragment(EventsFragment())

            mFirebaseAnalytics?.logEvent("bottom_navigation_premium",null)
        }

        // Only the remote-config flag gates this check. onStart runs its own update check on every
        // start regardless of the flag.
        if (enableAppUpdateDialog)
            checkForAppUpdate()

        FirebaseInAppMessaging.getInstance().addClickListener(this)

        val action: String? = intent.action
        val data: String? = intent.dataString
        // Everything after "NavigateTo/" to the end of the URI is read as the code. For example,
        // ".../NavigateTo/7" gives 7. A link without the marker, or text that is not a whole
        // number, is ignored.
        if (Intent.ACTION_VIEW == action && data != null) {
            val precedeText = "NavigateTo/"
            val end = data.length - 1
            val start = data.indexOf(precedeText)
            val Info = if (start >= 0) data.substring(start + precedeText.length, end + 1) else ""
            Info.toIntOrNull()?.let { NavigateBydeepLinking(it) }
        }
        // The Firebase display name is pushed when the session name is empty or a single space.
        // For example, " " goes through the else branch and "" through the inner if, so both
        // update, while "Ann" sends nothing.
        if (session!!.isLoggedIn) {
            val mAuth = FirebaseAuth.getInstance()

            val firebaseUser: FirebaseUser? = mAuth.currentUser

            if (firebaseUser != null) {
                try {
                    if (!session!!.userName.equals(" ")) {
                        if (session!!.userName.isEmpty()) {
                            updateUserName(firebaseUser)
                        }
                    } else {
                        updateUserName(firebaseUser)
                    }
                } catch (e: Exception) {
                }
            }

        }
        checkifUserAuthEmpty(this)

    }

    /**
     * The Firebase display name is posted under "name" for the stored user id. The response is
     * only logged, and the progress bar is hidden whether the call succeeds or fails.
     */
    private fun updateUserName(firebaseUser: FirebaseUser) {
        val userInfoHashMap: HashMap<String, String> = HashMap()
        val loginHashMap: HashMap<String, String> = HashMap()
        userInfoHashMap.putAll(loginHashMap)

        userInfoHashMap["userId"] = "${getSharedPreference()?.userId}"
        // A string template turns a null display name into the text "null", which is what gets
        // sent in that case.
        loginHashMap["name"] = "${firebaseUser.displayName}"

        val lai: LoginApiInterface = ApiClient.makeAPICall(this, userInfoHashMap).create(LoginApiInterface::class.java)
        val call = lai.saveUserInfo(getSharedPreference()?.userId, loginHashMap)
        call.enqueue(object : Callback<UserLoginObj> {
            override fun onFailure(call: Call<UserLoginObj>, t: Throwable) {
                Log.v("error", "" + t.localizedMessage)
                hideProgressbar()
            }

            override fun onResponse(call: Call<UserLoginObj>, response: Response<UserLoginObj>) {

                if (response.isSuccessful) {
                    val result = response.body()!!
                    val user_obj = result.user
                    // saved is converted to text and then to Boolean, which is true only for
                    // "true" in any letter case. For example, a value of 1 gives "1" and then
                    // false.
                    if (user_obj.saved.toString().toBoolean()) {
                        Log.v("Robin", "" + user_obj.saved)
                    }
                } else Log.v("error", "" + response.errorBody())
                hideProgressbar()
            }
        })

    }

    /**
     * Any code is ignored while logged out, and SignUpRedirectFragment is shown instead. A
     * logged-in code outside 1 to 14 matches no branch and leaves the current screen as it is.
     */
    private fun NavigateBydeepLinking(idVal: Int) {

        if (session!!.isLoggedIn) {
            when (idVal) {
                //1 = articles
                //2 = similar applicants
                //3 = similar profiles
                //4 = find profiles
                //5 = roommate finder
                //6 = ug finder
                //7 = flashcards
                //8 = grad school finder
                //9 = univ deadlines
                //10 = univ comparer
                //11 = transcripts
                //12 = loans
                //13 = messages
                //14 = premium counselling
                1 -> goToActivity(ArticlesActivity(), null)
                2 -> goToFragment(SimilarApplicantsFragment())
                3 -> goToFragment(SimilarProfilesFragment())
                4 -> goToFragment(FindProfiles())
                5 -> goToFragment(RoomateFinder())
                6 -> goToFragment(UgSelectExamFragment())
                7 -> goToFragment(GreFlashcardsHome())
                8 -> goToFragment(GradSchoolFinderNew())
                9 -> goToFragment(UnivDeadlinesNewFragment())
                10 -> goToFragment(UniversityComparer())
                11 -> goToFragment(TranscriptsFragment())
                12 -> goToFragment(BuyEduLoanFragment())
                13 -> {
                    val bundle = Bundle()
                    Util.debugLog(TAG, "message page")
                    bundle.putInt("tabCode", intent.getIntExtra("tabCode", 0))
                    val fragment: Fragment = ConversationsFragment()
                    goToFragment(fragment)
                }
                // This opens the premium counselling banner with a fixed booking address and the
                // "InAppPopup" source label.
                14 -> premiumCounsellingBanner(this, "InAppPopup", "https://consultation.example/#/customer/booking")

            }

        } else {
            goToFragment(SignUpRedirectFragment())
        }
    }

    /**
     * Checks run in a fixed order, and the first match wins: the openProfile extra, then a
     * non-empty "notification" extra, then a non-zero fragmentCode, then the transcripts key, then
     * the default branch.
     */
    private fun navigateFromMainActivity() {
        if (intent.getBooleanExtra("openProfile", false)) {
            findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.getItem(4).isChecked = true
            goToFragment(UserProfileFragment())
        } else if (!TextUtils.isEmpty(intent.getStringExtra("notification"))) {
            goToActivity(NotificationsActivity(), null)
        } else when {
            // These codes differ from the deep-link codes. For example, 7 opens similar applicants
            // here but flashcards in NavigateBydeepLinking. A non-zero code not listed, such as 4,
            // loads nothing in this method.
            fragmentCode != 0 -> when (fragmentCode) {
                7 -> goToFragment(SimilarApplicantsFragment())
                6 -> goToFragment(SimilarProfilesFragment())
                5 -> goToFragment(FindProfiles())
                9 -> goToActivity(ArticlesActivity(), null)
                8 -> goToActivity(NotificationsActivity(), null)
                3 ->{
                    val bundle = Bundle()
                    Util.debugLog(TAG, "message page")
                    bundle.putInt("tabCode", intent.getIntExtra("tabCode", 0))
                    val fragment: Fragment = ConversationsFragment()
                    goToFragment(fragment)

                }
                11 -> goToFragment(UniversityApplicationFragment())
                12 -> goToFragment(BuyEduLoanFragment())
            }
            // "showorders" passes showOrders=true to TranscriptsFragment, and the other two values
            // open their own screens.
            !TextUtils.isEmpty(intent.getStringExtra(TRANSCRIPTS_INTENT_KEY)) -> {
                when (intent.getStringExtra(TRANSCRIPTS_INTENT_KEY)) {
                    "showorders" -> {
                        val fragment = TranscriptsFragment()
                        val bundle = Bundle()
                        bundle.putBoolean("showOrders", true)
                        fragment.arguments = bundle
                        goToFragment(fragment)
                    }
                    "transciptshome" -> goToActivity(TranscriptsActivity(), null)
                    "contactus" -> goToFragment(About())
                    else -> goToFragment(Posts())
                }
            }
            else -> {
                // The profile refresh needs both a connection and a login. Posts is shown either
                // way, unless the CONTACT shortcut has opened About.
                if (CheckNetworkConnection(this).haveNetworkConnection()) {
                    if (session!!.isLoggedIn) {
                        Util.debugLog(TAG, "updateProfile")
                        UpdateProfile().execute()
                    }
                }
                if (CONTACT_SHORTCUT_ACTION != intent.getStringExtra("action")) goToFragment(Posts())
            }
        }
    }

    /**
     * onCreateOptionsMenu calls this for logged-in users. It refreshes the notification count
     * whenever a local "REQUEST_ACCEPT" broadcast arrives, and badges the messages tab from the
     * observed unread chat count. Any exception during setup is printed and the rest is skipped.
     */
    private fun addMessageAndNotificationCountListeners() {
        try {
            // The focused view's window token is needed to hide the soft keyboard. When nothing
            // has focus, the keyboard is left alone.
            val view = currentFocus
            if (view != null) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
            receiver = object : BroadcastReceiver() {
                override fun onReceive(contxt: Context, intent: Intent) {
                    updateNotificationCount()
                }
            }

            updateNotificationCount()

            if (receiver != null) {
                LocalBroadcastManager.getInstance(this).registerReceiver(
                    receiver!!, IntentFilter(
                        "REQUEST_ACCEPT"
                    )
                )
            }
            val dao: MessagesDao = ChatDatabase.getInstance(this).messagesDao()
            val count = dao.getTotalUnreadCount()
            // Using this activity as the lifecycle owner ties the observer's updates to the
            // activity's lifecycle. For example, 3 unread messages show a badge reading "3", and 0
            // hides any existing badge.
            count.observe(this, object : Observer<Int> {
                override fun onChanged(integer: Int?) {
                    if (integer!! > 0) {
                        setMessageCount(integer)
                    } else if (notificationBadge != null) {
                        notificationBadge!!.visibility = View.GONE
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The count is read synchronously from DatabaseHandler on the calling thread. For example, 5
     * shows "5" on the menu counter and 0 hides it. Nothing changes while the counter view is
     * unbound.
     */
    private fun updateNotificationCount() {
        val unreadNotificationCount: Int = DatabaseHandler(applicationContext).unreadNotificationCount
        if (unreadNotificationCount > 0) {
            if (notificationsCountText != null) {
                notificationsCountText!!.setVisibility(View.VISIBLE)
                notificationsCountText!!.setText(unreadNotificationCount.toString())
            }
        } else {
            if (notificationsCountText != null) {
                notificationsCountText!!.setVisibility(View.GONE)
            }
        }
    }

    /**
     * The request is sent with an empty header map. On success it stores the UUID in the session
     * and, for logged-in users, starts UpdateProfile, whose URL is built from that UUID. A failure
     * is only logged.
     */
    private fun getUserUUid() {
        val userInfoHashMap: HashMap<String?, String?> = HashMap()
        val mai: MainApiInterface = ApiClient.makeAPICall(this, userInfoHashMap).create(MainApiInterface::class.java)
        val userUuidCall: Call<UserUuidResponse> = mai.getUserUUID()
        userUuidCall.enqueue(object : Callback<UserUuidResponse> {
            override fun onResponse(call: Call<UserUuidResponse>, response: Response<UserUuidResponse>) {
                Util.debugLog(TAG, "On Success :")
                if (response.isSuccessful) {
                    val result = response.body()!!
                    val uuid = result.uuid
                    session?.userUuid = uuid
                    Util.debugLog("MainActivity uuid", session?.userUuid)
                    if (session?.isLoggedIn == true) UpdateProfile().execute()
                }
            }

            override fun onFailure(call: Call<UserUuidResponse>, t: Throwable) {
                Util.debugLog(TAG, "ON FAILED " + t.message)
            }
        })
    }

    /**
     * For logged-in users, the first menu item's action view holds the unread counter and opens
     * notifications on click. Binding the counter here is what makes updateNotificationCount and
     * the count listeners take effect.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (session!!.isLoggedIn) {
            menuInflater.inflate(R.menu.menu_main, menu)
            val menuItem = menu!!.getItem(0)
            val actionView = MenuItemCompat.getActionView(menuItem)
            notificationsCountText = actionView.findViewById<TextView>(R.id.count_notifications)
            // Each time the menu is created, a new receiver replaces the field and is registered
            // again.
            addMessageAndNotificationCountListeners()
            actionView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    goToActivity(NotificationsActivity(), null)
                }
            })
        } else {
            menuInflater.inflate(R.menu.menu_no_login, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Pressing at 0 s shows the toast, and pressing again at 3 s finishes the activity. A second
     * press at 6 s only shows the toast again, because the flag was reset at 5 s. super is not
     * called, so the fragment back stack plays no part here.
     */
    override fun onBackPressed() {
        if (backPressed) {
            finish()
        } else {
            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show()
            backPressed = true
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    backPressed = false
                }
            }, 5000)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the sign-up item, which appears in the logged-out menu, is handled here. Every
        // other item goes straight to super.
        if (item!!.itemId == R.id.signUp)
            goToActivity(LoginMainActivity(), null)
        return super.onOptionsItemSelected(item)
    }

    /**
     * This runs on every onResume. When the launching intent is an ACTION_SEND with a MIME type,
     * the first resume replaces the current screen with conversations and then clears the action,
     * so later resumes keep the current screen. The text goes in "sharedText"
     * and any stream Uri goes in "sharedImage" as a string.
     */
    private fun handleSharedDataToMivinor() {
        val intent = intent
        val action = intent.action
        val type = intent.type
        if (Intent.ACTION_SEND == action && type != null) {
            val sharedText = intent
                .getStringExtra(Intent.EXTRA_TEXT)
            val sharedImage = intent
                .getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            Util.debugLog(TAG, "shared text $sharedText")
            val bundle = Bundle()
            bundle.putString("sharedText", sharedText)
            // The stream Uri is added only when it is present and not Uri.EMPTY. A text-only share
            // therefore carries just "sharedText".
            if (sharedImage != null && sharedImage != Uri.EMPTY) {
                bundle.putString("sharedImage", sharedImage.toString())
            }
            isFromMessages = true
            val f: ConversationsFragment = ConversationsFragment()
            f.arguments = bundle
            supportFragmentManager.beginTransaction()
                .replace(R.id.mainNavigationFragment, f).commit()
            intent.action = null
        }
    }

    /**
     * The new fragment replaces whatever is in mainNavigationFragment, and no back-stack entry is
     * added.
     */
    fun goToFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.mainNavigationFragment, fragment).commit()
    }

    private fun goToActivity(activity: Activity, extras: Bundle?) {
        // Only the runtime class of the passed instance is used to build the Intent. The instance
        // itself is never started or kept.
        val intent = Intent(this, activity::class.java)
        if (extras != null) {
            intent.putExtras(extras)
        }
        startActivity(intent)
    }

    /**
     * The three checks are independent ifs on the "action" extra, so at most one of them can match
     * a given value. mFirebaseAnalytics must already be set by initialize for the events to be
     * logged.
     */
    private fun handleAppShortcuts() {
        val action = intent.getStringExtra("action")
        if (action != null) {
            action.log(TAG, "Action: ")
        }
        if (MESSAGE_SHORTCUT_ACTION == intent.getStringExtra("action")) {
            mFirebaseAnalytics?.logEvent("shortcut_message", null)
            // Setting this flag makes the resume after returning from MessagesActivity switch the
            // bottom bar back to the home tab.
            isFromMessages = true
            goToActivity(MessagesActivity(), null)
        }
        if (CONTACT_SHORTCUT_ACTION == intent.getStringExtra("action")) {
            mFirebaseAnalytics?.logEvent("shortcut_contact_us", null)
            goToFragment(About())
        }
        if (NOTIFICATION_SHORTCUT_ACTION == intent.getStringExtra("action")) {
            mFirebaseAnalytics?.logEvent("shortcut_notification", null)
            goToActivity(NotificationsActivity(), null)
        }
    }

    /**
     * The session is created before createUserId, which reads the user id and interest from it.
     * Crash reporting with the user id, the network listener service and the profile avatar are
     * set up only for logged-in users.
     */
    private fun initialize() {
        mAuth = FirebaseAuth.getInstance()
        db = FirebaseFirestore.getInstance()
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        defaultSharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        mivinorSharedPref = getSharedPreferences("mivinor", MODE_PRIVATE)
        session = SessionManagement(this)
        editor = mivinorSharedPref?.edit()
        if (session!!.isLoggedIn) {
            createUserId()
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
            session?.userId?.let {
                FirebaseCrashlytics.getInstance().setUserId(it)
            }
            val intent =  Intent(this, NetworkListenerService::class.java)
            // Any exception from starting the service is swallowed, so the rest of the setup still
            // runs.
            try {
                startService(intent)
            } catch (e:Exception) {

            }
            findViewById<CircularImageView>(R.id.ivViewProfile).visibility = View.VISIBLE
            // Glide loads the stored picture only when the session holds a usable string.
            // Otherwise the avatar keeps its layout image.
            if (getSharedPreference()?.userProfilePic.isNotNullString()) {
                GlideApp.with(this).load(getSharedPreference()?.userProfilePic).placeholder(R.drawable.user)
                    .apply(RequestOptions.circleCropTransform()).into(findViewById<CircularImageView>(R.id.ivViewProfile))
            }

        } else {
            findViewById<CircularImageView>(R.id.ivViewProfile).visibility = View.GONE

        }
        mFirebaseAnalytics?.logEvent("home", null)
        val firebaseInstanceId = FirebaseInstanceId.getInstance().id
        firebaseInstanceId.log(TAG, "Firebase Instance ID")
        mobileAppInstallsUrl = Urls.BASE_URL + "mobile-app-installs/edit.json"

        // Tapping the avatar behaves like the openProfile launch extra: it highlights item 4 and
        // shows UserProfileFragment.
        findViewById<CircularImageView>(R.id.ivViewProfile).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.getItem(4).isChecked = true
                goToFragment(UserProfileFragment())
            }

        })

    }

    /**
     * The user id, manufacturer and model are joined and hashed. For example, "42" + "Maker" +
     * "M1" gives "42MakerM1", whose MD5 is a 32-character hex string stored as "ud_id". A null
     * user id becomes the text "null" in this input.
     */
    private fun createUserId() {
        val inputString = "" + session!!.userId + Build.MANUFACTURER + Build.MODEL
        udId = createMD5Hash(inputString)
        // A new token is requested and sent only when getRegistrationId returns empty, meaning
        // nothing is stored or it was stored for a different app version.
        var regId = getRegistrationId()
        Log.v("my regId", "" + regId)
        editor?.putString("ud_id", udId)
        editor?.apply()
        // initialize assigns mFirebaseAnalytics before it calls this method, so the throw branch
        // is not reached on that path.
        if (mFirebaseAnalytics == null) {
            throw NullPointerException()
        } else {
            mFirebaseAnalytics!!.setUserProperty("UserType", session!!.interestedFor);
            if (regId.length == 0) {
                FirebaseInstanceId.getInstance().instanceId
                    .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                        override fun onComplete(task: Task<InstanceIdResult>) {
                            if (!task.isSuccessful) {
                                Log.w(TAG, "getInstanceId failed", task.exception)
                                return
                            }
                            // A null token is passed on, and updateRegId then does nothing.
                            // Because no id is stored, the next launch asks again.
                            val token = task.result?.token
                            updateRegId(token)
                        }

                    })
            }
        }
    }

    /**
     * MD5 produces 16 bytes, which Hex.encodeHex turns into 32 lowercase hex characters. The key
     * is encoded with Kotlin's default UTF-8. null is returned only when the MD5 algorithm is
     * unavailable.
     */
    fun createMD5Hash(key: String): String? {
        try {
            val md = MessageDigest.getInstance("MD5")
            md.update(key.toByteArray())
            val digest = md.digest()
            val hex: CharArray = Hex.encodeHex(digest)
            return String(hex)
        } catch (nsae: NoSuchAlgorithmException) {
            nsae.printStackTrace()
        }
        return null
    }

    private fun getRegistrationId(): String {
        // defaultSharedPref is set in initialize before any call to this method, and getString
        // with a "" default returns that default when the key is missing.
        val registrationId: String = defaultSharedPref?.getString(REG_ID, "")!!
        var emptyRegId = ""
        if (registrationId.length == 0) {
            return emptyRegId
        }
        // A registration ID stored by another app version is treated as missing
        val registeredVersion: Int? = defaultSharedPref?.getInt(PROPERTY_APP_VERSION, -1)
        Util.debugLog(TAG, "Reg Version: $registeredVersion")
        // This must equal the version written by setRegistrationId. For example, a stored version
        // of 243 returns the stored id, while the default -1 for a never-written version returns
        // "".
        val currentVersion = 243
        Util.debugLog(TAG, "Current Version: $currentVersion")
        // registeredVersion is null only when defaultSharedPref itself is null.
        return if (registeredVersion != null) {
            if (registeredVersion != currentVersion) {
                emptyRegId
            } else {
                registrationId
            }
        } else {
            emptyRegId
        }
    }

    /**
     * Nothing is sent without a network connection or a token. Since no id is stored in that case,
     * createUserId retries on a later launch.
     */
    private fun updateRegId(refreshedToken: String?) {
        if (CheckNetworkConnection(this).haveNetworkConnection()) {
            if (refreshedToken != null) {
                val sendTokenTask = SendFireBaseIdToServer()
                sendTokenTask.execute(refreshedToken)
            }
        }
    }

    /**
     * The token is posted as form parameters to mobileAppInstallsUrl on a background thread. Only
     * a response that contains "mobileAppInstall" stores the token, and that makes later
     * getRegistrationId calls non-empty.
     */
    inner class SendFireBaseIdToServer : AsyncTask<String?, Void?, Void?>() {
        protected override fun doInBackground(vararg param: String?): Void? {
            try {
                var refreshedToken = param[0]
                // mobile_device_id is the udId set by createUserId, which assigns it before the
                // token callback can start this task.
                val params: MutableList<BasicNameValuePair> = ArrayList<BasicNameValuePair>()
                params.add(BasicNameValuePair("user_id", "" + session?.userId))
                params.add(BasicNameValuePair("is_online", "1"))
                params.add(BasicNameValuePair("mobile_device_id", "" + udId))
                params.add(BasicNameValuePair("registration_token", refreshedToken))
                params.add(BasicNameValuePair("mobile_device_name", Build.BRAND + "-" + Build.MODEL))
                params.add(BasicNameValuePair("mobile_device_os", "A"))
                params.add(BasicNameValuePair("mobile_device_os_version", "" + Build.VERSION.SDK_INT))
                params.add(BasicNameValuePair("app_version", "8.2.14"))
                val json: JSONObject? = JsonParser(this@Main2Activity).getJSONFromUrl(mobileAppInstallsUrl, params)
                try {
                    if (json != null) {
                        // org.json's getString throws JSONException when the key is missing. The
                        // inner catch logs it, and the token is not stored.
                        val mobileAppInstall = json.getString("mobileAppInstall");
                        if (mobileAppInstall != null) {
                            setRegistrationId(refreshedToken)
                            Log.d("Response: success", json.toString())
                        }
                    } else {
                        Log.d("Registration Response", " is NULL")
                    }
                } catch (e: Exception) {
                    Log.d("Registration Exception", "")
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                Log.v("Registration Exception", "")
                e.printStackTrace()
            }
            return null
        }
    }


    override fun onResume() {
        super.onResume()
        // Clearing the flag here stops a back press made before leaving the screen from counting
        // as the first of an exit pair.
        backPressed = false
        updateNotificationCount()
        // isFromMessages is checked before handleSharedDataToMivinor runs, so a flag set there
        // takes effect on the next resume. setSelectedItemId fires the listener, so the home tab's
        // Posts screen is loaded.
        if (isFromMessages) {
            findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.getItem(2).isChecked = true

            findViewById<BottomNavigationView>(R.id.bottom_navigation).setSelectedItemId(R.id.homeFragment)
            isFromMessages = false
        }
        // The live chat launcher is hidden each time this screen resumes.
        ZohoLiveChat.Chat.setVisibility(MbedableComponent.CHAT, false)
        handleSharedDataToMivinor()
    }

    /**
     * The token is stored together with version 243 and an expiry 30 days ahead. For example, a
     * current time of 1,000,000,000,000 ms stores 1,002,592,000,000. apply writes the preferences
     * asynchronously.
     */
    private fun setRegistrationId(regId: String?) {
        Util.debugLog(TAG, "Setting Registration ID in SP: $regId")
        val appVersion = 243
        session?.setAppVersion(appVersion)
        val prefEditor = defaultSharedPref?.edit()
        prefEditor?.putString(REG_ID, regId)
        prefEditor?.putInt(PROPERTY_APP_VERSION, appVersion)
        val expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS
        prefEditor?.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime)
        prefEditor?.apply()
    }

    /**
     * The toolbar becomes the action bar, then the starting tab is chosen, and the item listener
     * is attached last. Because of that order, the selections made here load no fragment.
     */
    fun setupBottomNavigation() {
        setSupportActionBar(findViewById<Toolbar>(R.id.home_toolbar))
        title  = "Unihub"

        if (fragmentCode == 3) {
            findViewById<BottomNavigationView>(R.id.bottom_navigation).setSelectedItemId(R.id.messageFragment)
        } else {
            findViewById<BottomNavigationView>(R.id.bottom_navigation).setSelectedItemId(R.id.homeFragment)
            // The intro dialog is shown only once. The session flag is saved right away, so later
            // launches skip this branch.
            if (!session!!.isModuleIntroShown ) {
                findViewById<BottomNavigationView>(R.id.bottom_navigation).setSelectedItemId(R.id.eventsFragment)
                moduleIntro.show(supportFragmentManager, null)
                session!!.isModuleIntroShown = true
            }
        }
        // getDrawable(int) needs API 21, so older devices keep the menu's own icon and title for
        // this tab.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(R.id.eventsFragment).icon = getDrawable(R.drawable.crown)
            findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(R.id.eventsFragment).title = "Premium"
        }
        findViewById<BottomNavigationView>(R.id.bottom_navigation)
            .setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {

                // Each item replaces the container, except moreDialog, which opens a bottom sheet
                // instead. Returning true marks whatever item was tapped as selected. A logged-out
                // user who taps messages gets the sign-up redirect.
                override fun onNavigationItemSelected(it: MenuItem): Boolean {
                    when (it.itemId) {
                        R.id.universitiesFragment -> {
                            goToFragment(UniversityReviewsNewFragment())
                        }
                        R.id.eventsFragment ->{
                            // The premium counselling page opens in a web view fragment with a
                            // fixed address and title.
                            goToFragment(LoadWebViewFragment("https://www.app.example/premium-counselling?utm_source=app&utm_medium=menu&utm_campaign=AppMenuFooter","Premium Counselling"))

                        }
                        R.id.moreDialog -> {
                            val bottomSheetDialogFragment = BottomSheetMoreFragment()
                            bottomSheetDialogFragment.show(supportFragmentManager, bottomSheetDialogFragment.tag)
                        }
                        R.id.homeFragment -> {
                            goToFragment(Posts())

                        }
                        R.id.messageFragment -> {
                            if (session!!.isLoggedIn)
                                goToFragment(ConversationsFragment())
                            else
                                goToFragment(SignUpRedirectFragment())

                        }


                    }
                    return true
                }
            })
    }

    /**
     * This relies on the bottom navigation's internal layout: child 0 is the menu view, and that
     * view's child 1 is the second item. The old badge is removed first, so only one badge is ever
     * attached. For example, 12 shows "12".
     */
    private fun setMessageCount(messageCountInteger: Int) {
        val bottomNavigationView: BottomNavigationMenuView =
            findViewById<BottomNavigationView>(R.id.bottom_navigation).getChildAt(0) as BottomNavigationMenuView
        val view = bottomNavigationView.getChildAt(1)
        val itemView = view as BottomNavigationItemView
        val inflater = LayoutInflater.from(this)
        notificationBadge?.let { itemView.removeView(it) }
        notificationBadge = inflater.inflate(R.layout.badges_message, bottomNavigationView, false)
        val tvBadge = notificationBadge!!.findViewById<View>(R.id.badge) as TextView
        tvBadge.textSize = 10.0f
        tvBadge.gravity = Gravity.CENTER
        tvBadge.setTextColor(Color.WHITE)
        tvBadge.text = "" + messageCountInteger
        itemView.addView(notificationBadge)

    }

    /**
     * The receiver is registered again only once it has been created. Every start also checks Play
     * for an update. A finished download shows the install snackbar, and an available update
     * starts an IMMEDIATE flow whatever the remote flag says.
     */
    override fun onStart() {
        super.onStart()

        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(
                receiver!!, IntentFilter(
                    "REQUEST_ACCEPT"
                )
            )
        }

        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate()
            }

            try {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    // The outcome of this flow returns to onActivityResult with
                    // APP_UPDATE_REQUEST_CODE.
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo, AppUpdateType.IMMEDIATE, this, APP_UPDATE_REQUEST_CODE
                    )
                }
            } catch (e: IntentSender.SendIntentException) {
                e.printStackTrace()
            }
        }
    }

    override fun onStop() {
        // The receiver is unregistered only for logged-in users. A null receiver or a receiver
        // that was never registered throws, and the empty catch swallows it.
        try {
            if (session!!.isLoggedIn) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver!!)
            }
        } catch (e: Exception) {
        }
        super.onStop()

    }

    override fun onDestroy() {
        // Reading the lazy listener here creates it if checkForAppUpdate never did, so
        // unregistering always has an object to pass.
        appUpdateManager.unregisterListener(appUpdatedListener)
        super.onDestroy()
    }

    /**
     * onPreExecute runs on the main thread and builds the URL from the session UUID. An empty UUID
     * cancels the task before doInBackground starts. doInBackground then copies fields from the
     * user JSON into the session.
     */
    inner class UpdateProfile : AsyncTask<Void, Void, Void>() {
        internal var url = ""
        override fun onPreExecute() {
            url = Urls.BASE_URL + "users/view/" + session?.userUuid + ".json"
            if (session?.userUuid.isNullOrEmpty()) cancel(false)
        }

        override fun doInBackground(vararg param: Void): Void? {
            try {
                val json = JsonParser(this@Main2Activity).getJSONFromUrl_re(url)
                if (json != null) {
                    // Only usergroup_id "1" reads the profile, exam, university and applications
                    // fields. Every user reaches the list-based flags further down.
                    val userObj = json.getJSONObject("user")

                    session?.setNickName(userObj.getString("nickname"))

                    if (userObj.getString("usergroup_id") == "1") {
                        val userProfileObj = userObj.getJSONObject("user_profile")
                        val interestedCouseGroupObj = userProfileObj.getJSONObject("interested_course_group")

                        session?.setCourseCategoryId(interestedCouseGroupObj.getInt("course_category_id"))
                        session?.setInterestCourseName(interestedCouseGroupObj.getString("name"))
                        session?.setCourseGroupId(userProfileObj.getInt("interested_course_group_id"))
                        session?.setYear("" + userProfileObj.getString("year"))
                        val applicationsArray = userObj.getJSONArray("application_statuses")
                        // For example, statuses [1, 2] set applications and admits to true, [1, 1]
                        // sets admits to false, and an empty array sets applications to false and
                        // leaves admits as it was.
                        if (applicationsArray.length() > 0) {
                            session?.setUnivApplicationsAdded(true)
                            var isAdmitsFilled = false
                            for (i in 0 until applicationsArray.length()) {
                                val currentApplication = applicationsArray.getJSONObject(i)
                                if (currentApplication.getInt("status") == 2)
                                    isAdmitsFilled = true
                            }
                            if (isAdmitsFilled)
                                session?.setAdmitsAdded(true)
                            else
                                session?.setAdmitsAdded(false)
                        } else
                            session?.setUnivApplicationsAdded(false)

                        // Any missing step on the path to the university name throws, and both
                        // flags are then reset. An empty name matches neither branch and leaves
                        // the stored values unchanged.
                        try {
                            val finalUnivName = userProfileObj.getJSONObject("final_university_course").getJSONObject("university").getString("name")
                            if (finalUnivName != null) {
                                if (finalUnivName.length != 0) {
                                    session?.setIsFinalUnivSet(true)
                                    session?.setFinalUnivName(finalUnivName)
                                }
                            } else {
                                session?.setIsFinalUnivSet(false)
                                session?.setFinalUnivName("")
                            }
                        } catch (e: JSONException) {
                            session?.setIsFinalUnivSet(false)
                            session?.setFinalUnivName("")
                            e.printStackTrace()
                        }

                        try {
                            // A grad_exam_key of 1 marks GRE as added, and the later block marks
                            // GMAT for 2. Both blocks store gre_date, and a missing key aborts
                            // only the block it is in.
                            val gradExamKey = userProfileObj.getInt("grad_exam_key")
                            session?.setGradExamKey(gradExamKey)
                            if (gradExamKey == 1)
                                session?.setIsGreAdded(true)
                            else
                                session?.setIsGreAdded(false)
                            session?.setGreDate(userProfileObj.getString("gre_date"))

                            Log.d("Gre date saved ", session?.greDate!!.toString())

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        try {
                            session?.setEnDate(userProfileObj.getString("en_exam_date"))
                            session?.setEnExamKey(userProfileObj.getInt("en_exam_key"))
                            // A key of 0 clears the entrance-exam flag. A non-zero key does not
                            // set it here.
                            if (session?.enExamKey == 0)
                                session?.setIsEnAdded(false)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        try {
                            val gradExamKey = userProfileObj.getInt("grad_exam_key")
                            session?.setGradExamKey(gradExamKey)
                            if (gradExamKey == 2)
                                session?.setIsGmatAdded(true)
                            else
                                session?.setIsGmatAdded(false)
                            session?.setGreDate(userProfileObj.getString("gre_date"))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        try{
                            // optString returns "" for a missing key, so only "M" means not
                            // undergraduate, and every other value, absent included, means
                            // undergraduate.
                            if (userObj.optString("interested_for") == "M")
                                session!!.setIsUndergrad(false)
                            else
                                session!!.setIsUndergrad(true)
                        }catch (e:Exception) {
                            e.printStackTrace()
                        }


                        try {
                            if (session!!.isUnderGrad) {
                                // For undergraduates, the year from the undergraduate profile
                                // overwrites the year stored earlier from user_profile.
                                val ugUserObj = userObj.getJSONObject("undergrad_user_profile");
                                session?.setYear("" + ugUserObj.getString("year"));
                            }
                        }catch (e: Exception){}

                    }
                    // A missing array leaves its flag as it was, an empty array sets it to false,
                    // and a non-empty array sets it to true. The same rule applies to all five
                    // lists below.
                    val workExpArray = json.getJSONObject("user").optJSONArray("work_experiences")
                    Log.v("workexp", "" + workExpArray)
                    if(workExpArray != null) {
                        if (workExpArray.length() > 0) {
                            session?.setIsWorkAdded(true)
                        }else{
                            session?.setIsWorkAdded(false)
                        }
                    }
                    val skillsArray = json.getJSONObject("user").optJSONArray("users_skills")
                    if(skillsArray != null) {
                        if (skillsArray.length() > 0) {
                            session?.setIsSkillAdded(true)
                        }else{
                            session?.setIsSkillAdded(false)
                        }
                    }
                    val projectsArray = json.getJSONObject("user").optJSONArray("projects")
                    if(projectsArray != null) {
                        if (projectsArray.length() > 0) {
                            session?.setIsProjectAdded(true)
                        }else{
                            session?.setIsProjectAdded(false)
                        }
                    }
                    val papersArray = json.getJSONObject("user").optJSONArray("publications")
                    if(papersArray != null) {
                        if (papersArray.length() > 0) {
                            session?.setIsPaperAdded(true)
                        } else{
                            session?.setIsPaperAdded(false)
                        }
                    }
                    val extracurricularsArray = json.getJSONObject("user").optJSONArray("extracurriculars")
                    if(extracurricularsArray != null) {
                        if (extracurricularsArray.length() > 0) {
                            session?.setIsExtraCurricularAdded(true)
                        } else{
                            session?.setIsExtraCurricularAdded(false)
                        }
                    }

                    Util.debugLog(TAG, "UPDATED USER PROFILE IN MAIN ACITIVITY")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }

    /**
     * Image pick, crop and app update results are checked independently. super still runs
     * afterwards for every request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val imageUri = CropImage.getPickImageResultUri(this, data)
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions first
                mCropImageUri = imageUri;
                // Request code 0 here matches the check in onRequestPermissionsResult, which
                // resumes the crop once permission is granted.
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE , Manifest.permission.CAMERA ,Manifest.permission.WRITE_EXTERNAL_STORAGE), 0);
            } else {
                // no permissions required or already available, start crop image activity
                startCropImageActivity(imageUri);
            }
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.getUri()
                // This uses UserProfileFragment's static image view, so that view must already be
                // set when a crop result arrives.
                val userProfilePic: ImageView = UserProfileFragment.userProfilePic
                userProfilePic.setImageURI(resultUri);
                // The cropped Uri is turned into a file path for uploadImage, and the preview has
                // already been updated before the upload starts.
                val fileName: String = Util.getRealPathFromURI(resultUri,this);
                uploadImage(fileName);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.getError()
                Toast.makeText(this, "Image Capturing Failed " + error, Toast.LENGTH_LONG).show()
            }
        }
        if (requestCode == APP_UPDATE_REQUEST_CODE) {
            // The update was cancelled or failed
            if (resultCode != Activity.RESULT_OK) {
                // Any result other than RESULT_OK from the update flow shows this toast.
                Toast.makeText(
                    this,
                    "App Update failed!! Please try again on the next app launch.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val uri = mCropImageUri
        // Only the first grant result is checked, which is for READ_EXTERNAL_STORAGE, the first
        // permission requested.
        if (requestCode == 0 && uri != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCropImageActivity(uri)
        }
    }

    fun startCropImageActivity(imageUri: Uri) {
        // The cropper reports back through onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
            .setGuidelines(CropImageView.Guidelines.ON)
            .setMultiTouchEnabled(true)
            .start(this);
    }

    fun uploadImage(filePath: String) {
        val file = File(filePath)
        val filePart = MultipartBody.Part.createFormData(
            "profile_pic", file.name,
            RequestBody.create(MediaType.parse("image/*"), file)
        )
        val userInfoHashMap: HashMap<String, String> = HashMap()
        userInfoHashMap["filePart"] = "" + filePart

        val call = ApiClient.makeAPICall(this, userInfoHashMap).create(LoginApiInterface::class.java).uploadImage(filePart)
        call.enqueue(object : Callback<UserLoginObj> {
            override fun onFailure(call: Call<UserLoginObj>, t: Throwable) {
                Log.v("error", "" + t.localizedMessage)
                hideProgressbar()
            }

            override fun onResponse(call: Call<UserLoginObj>, response: Response<UserLoginObj>) {

                if (response.isSuccessful) {
                    val result = response.body()!!
                    val user_obj = result.user
                    // As in updateUserName, only a saved value whose text is "true" in any letter
                    // case counts as success.
                    if (user_obj.saved.toString().toBoolean()) {
                        getSharedPreference()?.setProfilePic(user_obj.profilePic)
                        Log.v("Robin", "" + user_obj.saved)
                    } else Toast.makeText(this@Main2Activity, "Something went wrong", Toast.LENGTH_LONG).show()
                } else Log.v("error", "" + response.errorBody())
                hideProgressbar()

            }
        })

    }

    /**
     * FLEXIBLE is preferred when both update types are allowed, and the install listener is
     * registered for either one. When neither type is allowed, no flow starts.
     */
    private fun checkForAppUpdate() {
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                try {
                    val updateType = when {
                        appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) -> AppUpdateType.FLEXIBLE
                        appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) -> AppUpdateType.IMMEDIATE
                        else -> null
                    }
                    if (updateType != null) {
                        if (updateType == AppUpdateType.FLEXIBLE) {
                            appUpdateManager.registerListener(appUpdatedListener)
                        }
                        if (updateType == AppUpdateType.IMMEDIATE) {
                            appUpdateManager.registerListener(appUpdatedListener)
                        }
                    }
                    if (updateType != null) appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo, updateType, this, APP_UPDATE_REQUEST_CODE
                    )
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * LENGTH_INDEFINITE keeps the snackbar on screen until it is dismissed or acted on. INSTALL
     * calls completeUpdate to install the downloaded update.
     */
    internal fun popupSnackbarForCompleteUpdate() {
        val snackbar = Snackbar.make(
            findViewById<View>(R.id.container),
            "A new version downloaded successfully!",
            Snackbar.LENGTH_INDEFINITE
        )
        snackbar.setAction("INSTALL") {
            appUpdateManager.completeUpdate()
        }
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.accent))
        snackbar.show()
    }

    companion object {
        /**
         * Both update-flow starts use this code, and onActivityResult matches on it.
         */
        private const val APP_UPDATE_REQUEST_CODE = 1991
    }

    private fun setRemoteConfigValues() {
        val firebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // A cache expiration of 0 asks the server each time, and a successful fetch activates its
        // values for later reads.
        firebaseRemoteConfig.fetch(0).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                firebaseRemoteConfig.activate()
            }
        }
        try {
            // The value is parsed as a JSON object and its "enable" member is read. For example,
            // {"enable":true} sets the flag. Text that is not such an object, or a missing member,
            // throws, and the flag stays false.
            val showAppUpdateDialog = firebaseRemoteConfig.getString("show_app_update_dialog")
            val showAppUpdateDialogObj = Gson().fromJson(showAppUpdateDialog, JsonObject::class.java)
            enableAppUpdateDialog = showAppUpdateDialogObj.get("enable").asBoolean
        } catch (e: Exception) {
        }
    }

    /**
     * This removes the intro dialog and selects the events tab. The listener is attached by then,
     * so the selection loads the premium web page.
     */
    fun openPreimumPage() {
        supportFragmentManager.beginTransaction().remove(moduleIntro).commit()
        findViewById<BottomNavigationView>(R.id.bottom_navigation).setSelectedItemId(R.id.eventsFragment)
        mFirebaseAnalytics?.logEvent("bottom_navigation_premium",null)
    }

    /**
     * A null actionUrl becomes the text "null". Only URLs containing the booking marker open the
     * premium counselling banner, and other clicks are just logged.
     */
    override fun messageClicked(inAppMessage: InAppMessage, action: Action) {
        try {
            val url = "${action.actionUrl}"
            val campaignMetaData: CampaignMetadata? = inAppMessage.campaignMetadata
            Log.v("Firebase Inapp url", "" + url)
            Log.v("Firebase Inapp metadata", "" + campaignMetaData)
            if (url.contains("profile-consultation.zohobookings")){
                premiumCounsellingBanner(this,"InAppPremium","https://consultation.example/#/customer/booking")

            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Without setIntent, later reads of intent still return the launching intent, so a new
     * intent's extras, deep link or share data are not routed by this activity's handlers.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }
}
