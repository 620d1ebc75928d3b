/*
 * Shows a two-tab "Apply" / "My Orders" pager and keeps the tab strip and pager in step in both
 * directions. After the tabs are built, login state and connectivity decide what else appears.
 * Online and logged in, it starts a background task that posts a "MailServiceOrder" behavior
 * event. Offline, an error screen replaces the root layout. Online but logged out, a sign-up
 * prompt is added over it. `sessionManagement` is set in `onCreate` before that task starts, and
 * the task reads the user id, auth key and email from it off the main thread.
 */
package `in`.mivinor.transcript.view

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import `in`.mivinor.R
import `in`.mivinor.fragments.ErrorFragment
import `in`.mivinor.fragments.SignUpRedirectFragment
import `in`.mivinor.network.JsonParser
import `in`.mivinor.network.Urls
import `in`.mivinor.transcript.adapter.TranscriptPagerAdapter
import `in`.mivinor.utils.SessionManagement
import `in`.mivinor.utils.Util
import org.apache.http.NameValuePair
import org.apache.http.message.BasicNameValuePair
import org.json.JSONException
import org.json.JSONObject

class TranscriptsActivity : AppCompatActivity() {
    var sessionManagement: SessionManagement? = null
    var transcriptPagerAdapter: TranscriptPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transcripts)
        setSupportActionBar(findViewById<Toolbar>(R.id.transcripts_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "Send Transcripts"

        val context: Context = this
        sessionManagement = SessionManagement(context)

        // Both tabs are added before the adapter is built, so `tabCount` passed on the next line
        // is 2.
        findViewById<TabLayout>(R.id.transcriptTabLayout).addTab(findViewById<TabLayout>(R.id.transcriptTabLayout).newTab().setText("Apply"))
        findViewById<TabLayout>(R.id.transcriptTabLayout).addTab(findViewById<TabLayout>(R.id.transcriptTabLayout).newTab().setText("My Orders"))

        transcriptPagerAdapter = TranscriptPagerAdapter(supportFragmentManager, findViewById<TabLayout>(R.id.transcriptTabLayout).tabCount)
        findViewById<ViewPager>(R.id.transcriptViewPager).adapter = transcriptPagerAdapter

        // A caller opens the orders page by passing "showOrders" = true, which selects page 1 with
        // smooth scrolling; otherwise page 0 ("Apply") is shown.
        if (intent != null) {
            if (intent.getBooleanExtra("showOrders", false)) {
                findViewById<ViewPager>(R.id.transcriptViewPager).setCurrentItem(1, true)
            } else {
                findViewById<ViewPager>(R.id.transcriptViewPager).setCurrentItem(0)
            }
        }

        // Pager swipes update the selected tab here, and the listener below turns tab taps into
        // page changes; together they keep both views on the same index.
        findViewById<ViewPager>(R.id.transcriptViewPager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById(R.id.transcriptTabLayout)))
        findViewById<TabLayout>(R.id.transcriptTabLayout).setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                findViewById<ViewPager>(R.id.transcriptViewPager).setCurrentItem(tab.position, true)
            }

        })
        // The branches are checked in order. Offline wins even when logged out, so a logged-out
        // user with no network sees the error screen, not the sign-up prompt. The string passed is
        // sent as `app_version`.
        if ((sessionManagement as SessionManagement).isLoggedIn && Util.isConnected(context)) {
            SendFeedback().execute("8.2.14")
        } else if (!Util.isConnected(context)) {
            val errorFragment = ErrorFragment()
            val data = Bundle()
            // Retry puts the same tabs, as TranscriptsFragment, on mainNavigationFragment.
            data.putString("errorAction", TranscriptsFragment::class.java.canonicalName)
            data.putString("errorIcon", "\uf12a")
            data.putString("errorText", resources.getString(R.string.no_internet))
            errorFragment.arguments = data
            // `replace` removes whatever fragments are in `rootLayout` before showing the error.
            // `commitAllowingStateLoss` does not throw if the activity state has already been
            // saved.
            supportFragmentManager.beginTransaction().replace(R.id.rootLayout, errorFragment).commitAllowingStateLoss()
        } else if (!(sessionManagement as SessionManagement).isLoggedIn) {
            val signUpRedirectFragment = SignUpRedirectFragment()
            val data = Bundle()
            data.putString("description", "Send Transcripts when by Sign up")
            data.putString("fragment", "Transcript")
            signUpRedirectFragment.arguments = data
            // `add` puts the prompt on top of the existing `rootLayout` content instead of
            // removing it.
            supportFragmentManager.beginTransaction().add(R.id.rootLayout, signUpRedirectFragment).commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_transcript_policy, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            // The toolbar's up arrow closes this screen rather than navigating to a parent.
            item.itemId == android.R.id.home -> {
                finish()
                return true
            }
            // This branch does not return, so after opening the policy screen control falls
            // through to the superclass result.
            item.itemId == R.id.transcripts_policy -> startActivity(Intent(this, TranscriptPolicyActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }


    // Records a "MailServiceOrder" behavior event for the logged-in user.
    private inner class SendFeedback : AsyncTask<String, Void, Boolean>() {
        /**
         * Starts false and is only set from a parsed response, so a null reply or a missing key
         * leaves the task's result false.
         */
        internal var savedValue: Boolean = false
        internal var url = Urls.BASE_URL + "/behaviorData/add.json"

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun onPostExecute(aBoolean: Boolean?) {
            super.onPostExecute(aBoolean)

        }

        /**
         * Posts `user_id`, `event` and `data` as form pairs. `data` is a JSON string such as
         * {"device":"Android","app_version":"8.2.14"}. The result is read from
         * `behaviorData.saved` in the reply, and `onPostExecute` ignores it.
         */
        override fun doInBackground(vararg params: String): Boolean? {
            val appVersion = params[0]
            val jsonParser = JsonParser(sessionManagement?.authKey, sessionManagement?.userEmail)
            val postData = ArrayList<NameValuePair>()
            postData.add(BasicNameValuePair("user_id", sessionManagement?.userId))
            postData.add(BasicNameValuePair("event", "MailServiceOrder"))

            val data = JSONObject()
            try {
                data.put("device", "Android")
                data.put("app_version", appVersion)
                Log.d("response", "doInBackground: $data")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            postData.add(BasicNameValuePair("data", data.toString()))

            val wholeData = jsonParser.getJSONFromUrl(url, postData)
            if (wholeData != null) {
                Log.d("response", "is " + wholeData.toString())
                try {
                    // If either `behaviorData` or `saved` is absent, the JSONException is caught
                    // and `savedValue` keeps its previous value.
                    savedValue = wholeData.getJSONObject("behaviorData").getBoolean("saved")

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            return savedValue

        }
    }
}
