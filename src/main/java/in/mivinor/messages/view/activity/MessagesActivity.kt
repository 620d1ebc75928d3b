/*
 * Shows the messages screen and chooses its content by login state. A signed-out user gets a
 * SignUpRedirectFragment whose arguments carry a description and the screen name. A signed-in user
 * gets a ConversationsFragment in the same container, and the screen view is sent to the analytics
 * tracker. The Up arrow in the toolbar finishes the activity.
 */
package `in`.mivinor.messages.view.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import `in`.mivinor.R
import `in`.mivinor.fragments.SignUpRedirectFragment
import `in`.mivinor.messages.db.ChatDatabase
import `in`.mivinor.messages.view.fragment.ConversationsFragment
import `in`.mivinor.utils.GoogleAnalyticsApp
import `in`.mivinor.utils.SessionManagement

class MessagesActivity : AppCompatActivity() {
    private lateinit var chatDatabase: ChatDatabase
    private var sessionManagement: SessionManagement? = null
    private var tabCode: Int = 0
    internal var bundle: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messages)
        // Set custom Toolbar
        setSupportActionBar(findViewById(R.id.messages_toolbar))

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        sessionManagement = SessionManagement(this)
        chatDatabase = ChatDatabase.getInstance(this)

        title = "Messages"
        bundle = Bundle()

        // sessionManagement was assigned just above, so the non-null assertion cannot fail here.
        if (!sessionManagement!!.isLoggedIn) {
            val fragment = SignUpRedirectFragment()
            val bundle = Bundle()
            bundle.putString("description", "Interact with other Acmers with direct messages.")
            bundle.putString("fragment", "Messages")
            fragment.arguments = bundle

            // On recreation the fragment manager restores the added fragment itself, so adding
            // only when there is no saved state avoids a second copy.
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction()
                    .add(R.id.SignUpRedirectFragmentContainer, fragment)
                    .commit()
            }
        } else {
            // Set tab code from intent
            if (intent != null) {
                // A missing tabCode extra yields 0, and bundle becomes the intent's extras, which
                // can be null.
                tabCode = intent.getIntExtra("tabCode", 0)
                bundle = intent.extras
            }
            val fragment = ConversationsFragment()

            val args = Bundle()
            fragment.arguments = args
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction()
                    .add(R.id.SignUpRedirectFragmentContainer, fragment)
                    .commit()
            }

            val application = application as GoogleAnalyticsApp
            val mTracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER)
            mTracker.setScreenName("Messages Home")
            mTracker.send(HitBuilders.AppViewBuilder().build())

            // Any exception from reportActivityStart is printed and swallowed so onCreate still
            // completes.
            try {
                GoogleAnalytics.getInstance(this).reportActivityStart(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // Handles the Up arrow; the superclass result is still returned.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
