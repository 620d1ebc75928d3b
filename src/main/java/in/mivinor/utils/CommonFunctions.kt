/*
 * Shared helpers for dialogs, chat notifications, analytics events and session checks, all called
 * as top-level functions. showProgressbar and hideProgressbar share the single mProgressDialog, so
 * a show must come before its hide, and only the most recent show can be hidden.
 * premiumCounsellingBanner wraps its network call in that pair. Several helpers send events
 * through FirebaseAnalytics, and checkifUserAuthEmpty uses addFirebaseEvent before logging the
 * user out.
 */
package `in`.mivinor.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.widget.ImageView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.gson.JsonElement
import `in`.mivinor.R
import `in`.mivinor.base.getSharedPreference
import `in`.mivinor.login.view.HelpActivity
import `in`.mivinor.network.ApiClient
import `in`.mivinor.univreviews.api.UniversityBanner
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import org.apache.commons.codec.binary.Hex
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds only the most recently shown progress dialog; each showProgressbar call overwrites it.
 */
var mProgressDialog: Dialog? = null

fun abortSignUpDialog(context: Context) {
    val builder = AlertDialog.Builder(context)
    builder.setMessage("Do you want to abort signup?")
    builder.setNegativeButton("No") { _, which -> }
    builder.setPositiveButton("Yes") { _, which ->
        val sharedPreference = getSharedPreference()
        // Preferences are cleared before the cast below, so they are already gone even if that
        // cast fails.
        sharedPreference?.deleteAllSharePrefs(context)
        (context as Activity).finish()
    }
    builder.create().show()
}

fun showBlockedUserDialog(context: Context) {
    val builder = AlertDialog.Builder(context)
    builder.setMessage("You have been blocked for misusing Mivinor platform")
    // The dialog can't be dismissed by back or an outside tap, so the support button is the only
    // way to close it.
    builder.setCancelable(false)

    builder.setPositiveButton("Contact Support Team") { _, which ->
        val intent = Intent(context, HelpActivity::class.java)
        // HelpActivity receives the caller's simple class name under "from".
        intent.putExtra("from", context.javaClass.simpleName)
        context.startActivity(intent)
    }
    builder.create().show()
}


fun updateNotification(context: Context, notifyId: Int) {
    val notificationManager = NotificationManagerCompat.from(context)
    // notifyId is cancelled first, so the count below sees only the notifications that remain.
    notificationManager.cancel(notifyId)

    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    var isGroupActive = false
    // activeNotifications needs API 23; below that, isGroupActive stays false and the else branch
    // cancels notifyId again.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val barNotifications = manager.activeNotifications
        var messageCount = 0
        for (notification in barNotifications) {
            if (notification.groupKey == "0|in.mivinor|g:MIVINOR_CHAT") {
                messageCount++
            }
        }
        // For example, with two chat notifications left, messageCount is 2 and only notifyId is
        // cancelled; with exactly one left, notification 10000 is cancelled instead.
        isGroupActive = messageCount == 1
    }

    if(isGroupActive) {
        notificationManager.cancel(10000)
    }
    else{
        notificationManager.cancel(notifyId)
    }
}

/**
 * Uses the same group count as updateNotification, but cancels nothing first and has no else
 * branch, so the only thing it can cancel is notification 10000.
 */
fun checkIsNotificationChannelEmpty(context: Context) {
    val notificationManager = NotificationManagerCompat.from(context)
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    var isGroupActive = false
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val barNotifications = manager.activeNotifications
        var messageCount = 0
        for (notification in barNotifications) {
            if (notification.groupKey == "0|in.mivinor|g:MIVINOR_CHAT") {
                messageCount++
            }
        }
        isGroupActive = messageCount == 1
    }

    if(isGroupActive) {
        notificationManager.cancel(10000)
    }
}

fun showProgressbar(context: Context) {
    // Each call builds a fresh Dialog and replaces the shared reference.
    mProgressDialog = Dialog(context)
    mProgressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
    mProgressDialog!!.setContentView(R.layout.progress_layout)
    val imageView = mProgressDialog!!.findViewById<ImageView>(R.id.login_progressBar)

    // GlideApp is generated from MivinorGlideModule; the GIF plays inside the dialog's ImageView.
    GlideApp.with(context).asGif().load(R.drawable.plane_load).into(imageView)


    mProgressDialog!!.setCancelable(false)
    mProgressDialog!!.setCanceledOnTouchOutside(false)
    mProgressDialog!!.window!!.setBackgroundDrawableResource(R.color.mivinor_default_trans)
    mProgressDialog!!.show()
}

fun hideProgressbar() {
    // Does nothing when no dialog has been created yet or it is no longer showing.
    if (mProgressDialog != null)
        if (mProgressDialog!!.isShowing()) {
            mProgressDialog!!.cancel()
        }
}

fun reportAPIissue(context: Context, url: String, header: String, paramlist: List<Any>){
    try {
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val bundle = Bundle()
        bundle.putString("url", "$url")
        // The check is case-sensitive: param_list is added for a url such as "POST /users" but not
        // for "post /users".
        if(url.contains("POST", ignoreCase = false)) {
            bundle.putString("param_list", "" + paramlist)
        }
        val sharedPrefs = context.getSharedPreferences("mivinor", Context.MODE_PRIVATE)
        if (sharedPrefs.getBoolean("IsLoggedIn", false)) {
            // If userId is missing, the cast throws, and the catch below skips both the log line
            // and the analytics event.
            bundle.putString("user_id", "" + (sharedPrefs.getString("userId", null) as String))
        }
        // The auth header is kept out of the log output
        val logBundle = Bundle(bundle)
        logBundle.remove("basic_auth")
        Log.e("api_issue","" + logBundle.toString())
        // Firebase receives the full bundle, not logBundle.
        mFirebaseAnalytics.logEvent("api_issue", bundle)
    }catch (e : Exception){
        e.printStackTrace()
    }
}

fun premiumCounsellingBanner(context: Context, src: String, destinationUrl:String) {
   val sessionManager = SessionManagement(context)

   val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
   val bundle = Bundle()
   bundle.putString("campaign_src", src)
   mFirebaseAnalytics.logEvent("premium_banner_click", bundle)

    // When the user isn't logged in, the click is still logged, but no request is sent and
    // destinationUrl is never opened.
    if(sessionManager.isLoggedIn()) {
        val data = HashMap<String, String>()
        // String concatenation turns a null value into the text "null", so a missing phone number
        // is sent as "null".
        data["Name"] = "" + sessionManager.getUserName()
        data["Mobile"] = "" + sessionManager.getPhone()
        data["Email"] = "" + sessionManager.getUserEmail()
        data["Campaign_Src"] = "" + src
        data["Campaign_Medium"] = "android"
        data["Lead_Source"] = "Mobile App"




        showProgressbar(context)
        try {

            val apiService = ApiClient.makeAPICall(context, data).create(UniversityBanner::class.java)
            val call = apiService?.univBanner(data)

            // Both callbacks hide the progress dialog and open destinationUrl, so the user reaches
            // the page whether the request succeeds or fails.
            call?.enqueue(object : Callback<JsonElement> {
                override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {

                    Log.v("error", "" + response)
                    hideProgressbar()

                    val uri = Uri.parse(destinationUrl)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    ContextCompat.startActivity(context, intent, null)


                }

                override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                    Log.v("error", "" + t.localizedMessage)
                    hideProgressbar()

                    val uri = Uri.parse(destinationUrl)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    ContextCompat.startActivity(context, intent, null)
                }
            })
        } catch (e: Exception) {
            // If building or enqueuing the call throws, the dialog is hidden and the URL is not
            // opened.
            e.printStackTrace()
            hideProgressbar()
        }
    }
}

/**
 * Returns the MD5 digest of key's UTF-8 bytes as 32 lowercase hex characters (16 bytes, two
 * characters each), or null if MD5 is unavailable.
 */
fun createMD5Hash(key: String): String? {
    return try {
        val hash = MessageDigest.getInstance("MD5")
        hash.update(key.toByteArray())
        val digest = hash.digest()
        String(Hex.encodeHex(digest))
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        null
    }
}

fun addFirebaseEvent(context: Context, eventName: String, params: Bundle){
    val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
    mFirebaseAnalytics.logEvent(eventName, params)
}

fun checkifUserAuthEmpty(context: Context) {
    try {
        // If getSharedPreference returns null, the !! throws; the catch below swallows it and
        // nothing else happens.
        if (getSharedPreference()!!.isLoggedIn()) {
            val mAuth: FirebaseAuth = FirebaseAuth.getInstance()
            val currentUser: FirebaseUser? = mAuth.getCurrentUser()
            // Logs the user out when the app session says logged in but FirebaseAuth has no user
            // or an empty uid; both cases log the same event first.
            if (currentUser != null) {
                if (currentUser.getUid().isEmpty()) {
                    addFirebaseEvent(context, "firebase_auth_id_null", Bundle())
                    getSharedPreference()!!.logoutUser()
                }
            } else {
                addFirebaseEvent(context, "firebase_auth_id_null", Bundle())
                getSharedPreference()!!.logoutUser()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
