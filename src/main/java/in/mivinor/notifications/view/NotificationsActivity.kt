/*
 * Shows the signed-in user's stored notifications in a list that can be swiped away, searched,
 * bulk-deleted by category and marked read, and shows a sign-up prompt fragment to users who are
 * not logged in. onCreate loads rows from DatabaseHandler into the notifications field. Every
 * later action (swipe, search, delete dialog, mark read) rewrites that list and attaches a newly
 * built NotificationAdapter to it. Unless SessionManagement reports it deleted, a locally built
 * tip Messages with sender id 10 is put at the top of the list after search, delete and mark-read
 * reloads. The companion SEARCH_QUERY keeps the current search text at class level, and it is
 * reset whenever the full list is shown again.
 */
package `in`.mivinor.notifications.view

import android.app.NotificationManager
import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.material.snackbar.Snackbar
import com.zoho.livechat.android.MbedableComponent
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.salesiqembed.ZohoSalesIQ

import `in`.mivinor.R
import `in`.mivinor.db.DatabaseHandler
import `in`.mivinor.fragments.SignUpRedirectFragment
import `in`.mivinor.model.db_models.Messages
import `in`.mivinor.notifications.adapter.NotificationAdapter
import `in`.mivinor.utils.GoogleAnalyticsApp
import `in`.mivinor.utils.SessionManagement
import `in`.mivinor.view.textview.CustomTextView

/**
 * Call order matters here: onCreate sets sessionManagement before onCreateOptionsMenu dereferences
 * it with !!, and it opens db only on the logged-in path.
 */
class NotificationsActivity : AppCompatActivity() {

    internal var notificationAdapter: NotificationAdapter? = null
    internal var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Backing list for the RecyclerView. It starts empty and is replaced by the database list in
     * onCreate and in the delete and read actions. searchNotifications clears and refills it in
     * place. onSwiped treats adapter row positions as indexes into this list, so the two must stay
     * in step.
     */
    internal var notifications: MutableList<Messages> = ArrayList<Messages>()

    /**
     * Assigned only on the logged-in path of onCreate and closed in onDestroy; it stays null for
     * logged-out users, so the db?. calls do nothing for them.
     */
    internal var db: DatabaseHandler? = null
    internal var sessionManagement: SessionManagement? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)

        setSupportActionBar(findViewById(R.id.notifications_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "Notifications"
        sessionManagement = SessionManagement(this)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Logged-out users get only the sign-up fragment, with a screen-specific description and a
        // fragment name in its arguments. The list, swipe handler and database are never set up,
        // and no menu is inflated.
        if(!sessionManagement!!.isLoggedIn){
            val signUpRedirectFragment = SignUpRedirectFragment()
            val bundle = Bundle()
            bundle.putString("description","Get Real-Time Notifications of admits and rejects of other applicants.")
            bundle.putString("fragment","Notifications")
            signUpRedirectFragment.arguments = bundle
            supportFragmentManager.beginTransaction().replace(R.id.SignUpRedirectFragmentContainer,signUpRedirectFragment).commit()
        }else {
            Snackbar.make(findViewById<ConstraintLayout>(R.id.notificationCoordinatorLayout), "Tip: Swipe right to remove notification", Snackbar.LENGTH_SHORT).show()
            val nMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Clears the system-tray notification posted with id 8, if one is showing, when the
            // list opens.
            nMgr.cancel(8)

            // Swipe-only callback: the drag directions are 0, so rows cannot be reordered, and
            // only a right swipe removes a row.
            ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    Log.d("Pos in onMOve", "" + viewHolder.adapterPosition)
                    return false
                }

                // Reads the notifications field at swipe time, so it acts on whatever list
                // onCreate, a search or a menu action last assigned. The row is deleted from the
                // database by its sent-at timestamp before it is dropped from the list.
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

                    val messages = notifications[viewHolder.adapterPosition]
                    val notificationTimeStamp = messages.get_sent_at()

                    Log.d("Notifctn Time", "" + notificationTimeStamp)

                    db?.deleteNotification(notificationTimeStamp)

                    // Sender id 10 is the same value passed to the tip Messages built in this
                    // class. Swiping a row with that id records the tip as deleted and read, so
                    // later reloads stop prepending it.
                    if (messages.get_sender_id() == 10) {
                        sessionManagement?.setIsNotificationDeleted(true)
                        sessionManagement?.setIsNotificationRead(true)
                    }

                    // Removes the swiped row from the shown list and rebuilds the adapter from
                    // it.
                    notifications.removeAt(viewHolder.adapterPosition)
                    // When the last row goes, the empty placeholder replaces the list; otherwise
                    // the stored layoutManager is reused with a new adapter.
                    if (notifications.size == 0) {
                        findViewById<LinearLayout>(R.id.noNotifications_layout).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recycler_notifications).visibility = View.GONE
                    } else {
                        findViewById<RecyclerView>(R.id.recycler_notifications).layoutManager = layoutManager
                        notificationAdapter = NotificationAdapter(this@NotificationsActivity, notifications, "")
                        findViewById<RecyclerView>(R.id.recycler_notifications).adapter = notificationAdapter
                    }
                }
            }).attachToRecyclerView(findViewById(R.id.recycler_notifications))

            // The swipe callback only reaches db once rows exist, and rows exist only after this
            // load.
            db = DatabaseHandler(this)
            notifications = db!!.allNotifications
            SEARCH_QUERY = ""

            // Exceptions while binding the list are printed and swallowed, leaving whatever
            // visibility the layout already had.
            try {
                if (notifications.size == 0) {
                    findViewById<LinearLayout>(R.id.noNotifications_layout).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recycler_notifications).visibility = View.GONE
                } else {
                    layoutManager = LinearLayoutManager(this)
                    notificationAdapter = NotificationAdapter(this, notifications, "")
                    findViewById<RecyclerView>(R.id.recycler_notifications).layoutManager = layoutManager
                    findViewById<RecyclerView>(R.id.recycler_notifications).adapter = notificationAdapter
                    findViewById<LinearLayout>(R.id.noNotifications_layout).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recycler_notifications).visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }//chat layout
        // Runs for both logged-in and logged-out users and hides the chat component and launcher
        // on this screen; errors from those calls are printed and ignored.
        try {
            ZohoLiveChat.Chat.setVisibility(MbedableComponent.CHAT, false)
            ZohoSalesIQ.showLauncher(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Only the handler opened in onCreate is closed here; it is null for logged-out users, and
     * then nothing is closed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (db != null) {
            if (db != null) {
                db!!.close()
            }
        }
    }

    /**
     * The menu is inflated only for logged-in users, so search, delete and read actions never run
     * without db. The !! relies on onCreate having set sessionManagement.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if(sessionManagement!!.isLoggedIn) {
            menuInflater.inflate(R.menu.notification_menu, menu)
            val myActionMenuItem: MenuItem? = menu?.findItem(R.id.search)
            val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
            val searchView = myActionMenuItem?.actionView as SearchView
            searchView.queryHint = "Search notifications"
            // Integer.MAX_VALUE removes the width cap so the expanded search field can span the
            // toolbar.
            searchView.setMaxWidth(Integer.MAX_VALUE)
            searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
            // Both submitting and every text change run the search, so the list is re-queried on
            // each keystroke.
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    searchNotifications(query)
                    return true
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    searchNotifications(newText)
                    return true
                }
            })

        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Every branch returns true, so all selections are treated as handled here; R.id.search
     * returns true and leaves expansion to its SearchView.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.search -> {
                return true
            }
            R.id.settings -> {
                val notifySettings = Intent(this, NotificationSettings::class.java)
                startActivity(notifySettings)
                return true
            }
            R.id.delete -> {

                // Holds the checked dialog indexes, 0 to 3, in the order they were ticked.
                val mUserItems = ArrayList<Int>()

                val notificationTypes = arrayOf<CharSequence>(
                    "Application statuses",
                    "Events",
                    "Discussions",
                    "Others"
                )

                val isChecked = booleanArrayOf(false, false, false, false)

                // setCancelable(false) stops back-press and outside-touch dismissal. The positive
                // button starts with a null listener so that its real handler can be set after
                // show().
                val builder = AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                builder.setCancelable(false)
                builder.setTitle("Delete notifications")
                builder.setNegativeButton("Cancel", null)
                builder.setPositiveButton("Delete Selected", null)
                builder.setMultiChoiceItems(notificationTypes, isChecked) { _, which, isChecked ->
                    if (isChecked) {
                        // If the user checked the item, add it to the selected items
                        mUserItems.add(which)
                    } else if (mUserItems.contains(which)) {
                        // Else, if the item is already in the array, remove it
                        mUserItems.remove(Integer.valueOf(which)) // This will remove the intended "Object", not the index.
                    }
                }
                val listDialog = builder.create()
                listDialog.show()

                // A listener set on the shown button replaces the default click handling, so the
                // dialog stays open until the dismiss() call below.
                listDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                    val db = DatabaseHandler(this)
                    Log.d("Done button", "..clicked...")
                    // Dialog indexes are one less than the types passed to the database. Example:
                    // ticking Events (index 1) and then Others (index 3) calls
                    // deleteNotificationByType with 2 and then 4.
                    for (position in 0 until mUserItems.size) {
                        Log.d("Position $position", " - " + mUserItems[position])
                        db.deleteNotificationByType(mUserItems[position] + 1)
                    }

                    // Reloads from this local handler after the deletions, so the list shows only
                    // the remaining rows.
                    notifications = db.allNotifications

                    // If Others (index 3) was not ticked and the tip was not deleted earlier, the
                    // tip goes back at the top of the reloaded list. Ticking Others instead marks
                    // the tip deleted and read, so later reloads leave it out.
                    if(!mUserItems.contains(3)){
                        if(!sessionManagement!!.isNotificationDeleted) {
                            val notificationTimeStamp = sessionManagement?.getNotificationTimestamp()
                            val mivinorNotification =
                                    Messages(
                                            1,
                                            10,
                                            "na",
                                            "Some devices block notifications for apps by default. Make sure you don't miss out on messages and new Admits.",
                                            notificationTimeStamp,
                                            1,
                                            1,
                                            "Never miss out on Important notifications for you!"
                                    )
                            notifications.add(0, mivinorNotification)
                        }
                    }
                    if(mUserItems.contains(3)){
                        sessionManagement?.setIsNotificationDeleted(true)
                        sessionManagement?.setIsNotificationRead(true)
                    }

                    // Cleared because the list shown below is unfiltered and its adapter gets an
                    // empty query.
                    SEARCH_QUERY = ""
                    // dismiss() closes the dialog and releases its window.
                    listDialog.dismiss()

                    if (notifications.size == 0) {
                        findViewById<LinearLayout>(R.id.noNotifications_layout).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recycler_notifications).visibility = View.GONE
                    } else {
                        layoutManager = LinearLayoutManager(this)
                        notificationAdapter = NotificationAdapter(this, notifications, "")
                        findViewById<RecyclerView>(R.id.recycler_notifications).layoutManager = layoutManager
                        findViewById<RecyclerView>(R.id.recycler_notifications).adapter = notificationAdapter
                        findViewById<LinearLayout>(R.id.noNotifications_layout).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recycler_notifications).visibility = View.VISIBLE
                    }
                }
                return true
            }
            // Marks every stored row read, reloads, and prepends the tip with 2 as its sixth
            // argument where the other builders pass 1. It also records the tip as read in the
            // session.
            R.id.read -> {
                db?.markAllReadNotifications()
                notifications = db!!.allNotifications
                if(!sessionManagement!!.isNotificationDeleted) {
                    val notificationTimeStamp = sessionManagement?.getNotificationTimestamp()
                    val mivinorNotification =
                        Messages(
                            1,
                            10,
                            "na",
                            "Some devices block notifications for apps by default. Make sure you don't miss out on messages and new Admits.",
                            notificationTimeStamp,
                            2,
                            1,
                            "Never miss out on Important notifications for you!"
                        )
                    sessionManagement?.setIsNotificationRead(true)
                    notifications.add(0, mivinorNotification)
                }
                // With an empty list the visibilities are left as they were, but a new adapter is
                // still attached below.
                if (notifications.size > 0) {
                    if (layoutManager == null) layoutManager = LinearLayoutManager(this)
                    findViewById<RecyclerView>(R.id.recycler_notifications).layoutManager = layoutManager
                    findViewById<LinearLayout>(R.id.noNotifications_layout).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recycler_notifications).visibility = View.VISIBLE
                }
                notificationAdapter = NotificationAdapter(this, notifications, "")
                findViewById<RecyclerView>(R.id.recycler_notifications).adapter = notificationAdapter
                return true
            }
            else -> return true
        }
    }

    /**
     * Three cases: a query of two or more characters filters through the database, an empty query
     * reloads everything, and a one-character query leaves the list as it is. In each case the
     * progress bar is hidden at the end, and a new adapter gets the trimmed query.
     */
    private fun searchNotifications(query: String) {
        findViewById<ProgressBar>(R.id.progressBarAutoTV).visibility = View.VISIBLE

        // The predicate drops spaces and any control characters at both ends, so a query of only
        // spaces counts as empty.
        val query = query.trim { it <= ' ' }

        if (query.length >= 2) {
            SEARCH_QUERY = query
            notifications.clear()
            // length counts database hits only and is taken before the tip is prepended. So for
            // zero hits the "No results" text shows even when the tip row is in the list.
            val searchedNotifications = db?.searchNotifications(query)
            val length = searchedNotifications?.size
            for (i in 0 until length!!) {
                notifications.add(searchedNotifications[i])
            }
            if(!sessionManagement!!.isNotificationDeleted) {
                val notificationTimeStamp = sessionManagement?.getNotificationTimestamp()
                val mivinorNotification =
                    Messages(
                        1,
                        10,
                        "na",
                        "Some devices block notifications for apps by default. Make sure you don't miss out on messages and new Admits.",
                        notificationTimeStamp,
                        1,
                        1,
                        "Never miss out on Important notifications for you!"
                    )
                notifications.add(0, mivinorNotification)
            }
            // TextUtils.htmlEncode escapes the query before it is wrapped in bold tags, so typed
            // markup shows as plain text. Example: searching xy with no hits shows No results
            // found for "xy" with xy in bold.
            if (length == 0) {
                findViewById<CustomTextView>(R.id.no_conversations_text)
                    .text = Html.fromHtml("No results found for \"<b>" + TextUtils.htmlEncode(query) + "</b>\"")
                findViewById<CustomTextView>(R.id.no_conversations_text).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recycler_notifications).visibility = View.GONE
            } else {
                findViewById<CustomTextView>(R.id.no_conversations_text).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycler_notifications).visibility = View.VISIBLE
            }
            findViewById<ProgressBar>(R.id.progressBarAutoTV).visibility = View.GONE
        } else if (query.length == 0) {
            SEARCH_QUERY = ""
            findViewById<RecyclerView>(R.id.recycler_notifications).visibility = View.VISIBLE
            findViewById<CustomTextView>(R.id.no_conversations_text).visibility = View.GONE
            findViewById<ProgressBar>(R.id.progressBarAutoTV).visibility = View.GONE
            notifications.clear()
            // The full list is read through a new local DatabaseHandler rather than the db field.
            val db = DatabaseHandler(this)
            notifications.addAll(db.allNotifications)
            if(!sessionManagement!!.isNotificationDeleted) {
                val notificationTimeStamp = sessionManagement?.getNotificationTimestamp()
                val mivinorNotification =
                    Messages(
                        1,
                        10,
                        "na",
                        "Some devices block notifications for apps by default. Make sure you don't miss out on messages and new Admits.",
                        notificationTimeStamp,
                        1,
                        1,
                        "Never miss out on Important notifications for you!"
                    )
                notifications.add(0, mivinorNotification)
            }
        }

        findViewById<ProgressBar>(R.id.progressBarAutoTV).visibility = View.GONE
        // The trimmed query goes to the adapter; for a one-character query the list contents are
        // unchanged.
        findViewById<RecyclerView>(R.id.recycler_notifications).adapter = NotificationAdapter(this, notifications, query)
    }

    /**
     * Pairs with the reportActivityStart call in onResume.
     */
    override fun onPause() {
        super.onPause()
        GoogleAnalytics.getInstance(this).reportActivityStop(this)
    }

    override fun onResume() {
        super.onResume()

        // The cast requires the application object to be GoogleAnalyticsApp. A screen view named
        // Notifications is sent on every resume, including returns from the settings screen.
        val application = application as GoogleAnalyticsApp
        val mTracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER)
        mTracker.setScreenName("Notifications")
        mTracker.send(HitBuilders.AppViewBuilder().build())

        try {
            GoogleAnalytics.getInstance(this).reportActivityStart(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Set to the query by searches of two or more characters, and reset to empty in onCreate,
     * after the delete action and by an empty search.
     */
    companion object {
        var SEARCH_QUERY = ""
    }

}
