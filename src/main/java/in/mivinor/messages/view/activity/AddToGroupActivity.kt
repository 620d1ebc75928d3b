/*
 * Lets the current user pick one of their group conversations and add the member passed in the
 * launching intent to it. onCreate reads the member's extras, then loads from Firestore the group
 * conversations that contain the current user and lists them. Picking a row opens a confirmation
 * dialog. Non-official groups first check the current user's admin flag before adding, while
 * official groups add directly. The add goes through ChatActionsHandler, and its success callback
 * closes the activity.
 */
package `in`.mivinor.messages.view.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.firestore.FirebaseFirestore

import `in`.mivinor.R
import `in`.mivinor.messages.ChatActionsHandler
import `in`.mivinor.messages.adapter.AddMemberToGroupListener
import `in`.mivinor.messages.adapter.AddToGroupAdapter
import `in`.mivinor.messages.model.Conversation
import `in`.mivinor.utils.SessionManagement
import `in`.mivinor.view.textview.CustomTextView

class AddToGroupActivity : AppCompatActivity(), AddMemberToGroupListener {

    var db: FirebaseFirestore? = null

    var sessionManagement: SessionManagement? = null

    /**
     * Each member field stays an empty string unless the matching extra is present, and is passed
     * as-is to addNewMemberToExistingGroup.
     */
    var memberUuid = ""
    var memberNickname = ""
    var memberName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_to_group)
        setSupportActionBar(findViewById(R.id.add_to_group_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        db = FirebaseFirestore.getInstance()
        sessionManagement = SessionManagement(this)

        // The member fields must be filled before the list can be tapped, since the selection
        // callback and the dialog title read them.
        getMemberFromIntent()
        getUserConversations()

        findViewById<CustomTextView>(R.id.create_new_group_button).setOnClickListener {
            val intent = Intent(this, CreateNewGroupActivity::class.java)
            startActivity(intent)
        }
    }

    private fun getMemberFromIntent() {
        if (intent.hasExtra("yocketer_uuid"))
            memberUuid = intent.getStringExtra("yocketer_uuid")!!
        if (intent.hasExtra("yocketer_name"))
            memberName = intent.getStringExtra("yocketer_name")!!
        if (intent.hasExtra("yocketer_nickname"))
            memberNickname = intent.getStringExtra("yocketer_nickname")!!
    }

    private fun getUserConversations() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.no_conversations).visibility = View.GONE

        // Matches conversations whose group_members array holds the current user's uuid and whose
        // is_group is true, ascending by timestamp; sessionManagement!! relies on it being set
        // just above in onCreate.
        val query = db?.collection("Conversation")?.whereArrayContains("group_members", sessionManagement!!.getUserUuid())?.whereEqualTo("is_group", true)?.orderBy("timestamp")
        query?.get()?.addOnSuccessListener { documents ->

            val conversations = documents.toObjects(Conversation::class.java)

            // With reverseLayout on, item 0 (the oldest conversation) sits at the bottom and the
            // newest appears at the top.
            val mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
            mLayoutManager.stackFromEnd = true

            findViewById<ProgressBar>(R.id.progress).visibility = View.GONE

            // An empty result shows the no_conversations placeholder instead of the list.
            if (conversations.isNotEmpty()) {

                findViewById<LinearLayout>(R.id.no_conversations).visibility = View.GONE
                findViewById<RecyclerView>(R.id.add_to_group_rv).layoutManager = mLayoutManager
                findViewById<RecyclerView>(R.id.add_to_group_rv).adapter = AddToGroupAdapter(this, conversations, this)

            } else findViewById<LinearLayout>(R.id.no_conversations).visibility = View.VISIBLE
        }?.addOnFailureListener {
            // On failure the spinner is hidden and the list and placeholder both stay hidden,
            // leaving only the toast.
            print("ERROR ${it.localizedMessage}")
            findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            Toast.makeText(this, "Could not load conversations. Please try again.", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * isOfficial picks the path: false requires the admin check, true adds the member without
     * checking.
     */
    override fun OnSelectConversation(conversationId: String, isOfficial: Boolean, conversationName: String) {
        AlertDialog.Builder(this)
                .setTitle("Add $memberName to $conversationName?")
                .setPositiveButton("Add") { dialog, which ->
                    if (!isOfficial)
                        checkifUserisAdmin(conversationId)
                    else
                        addMember(conversationId)
                }
                .setNegativeButton("Cancel") { dialog, which -> }
                .create().show()
    }

    private fun addMember(conversationId: String) {
        ChatActionsHandler(this, conversationId).addNewMemberToExistingGroup(memberName, memberNickname, memberUuid, object : ChatActionsHandler.onMemberAddedListener {
            override fun onMemberAddedSuccess() {
                finish()
            }
        })
    }

    private fun checkifUserisAdmin(conversationId: String) {
        val pd = ProgressDialog(this)
        pd.setMessage("Please Wait...")
        // The blocking, non-cancelable dialog keeps the user from starting a second lookup or add
        // while the request is pending.
        pd.setCancelable(false)
        pd.show()
        // Defaults to false, so a missing Members document or a missing admin field is treated as
        // not admin.
        var isAdmin= false
        // Reads Conversation/{conversationId}/Members/{current user uuid}, i.e. the current user's
        // own membership record in that group.
        db?.collection("Conversation")?.document(conversationId)?.collection("Members")?.document(sessionManagement?.getUserUuid()!!)
                ?.get()?.addOnSuccessListener {
                    pd.dismiss()
                    if (it.contains("admin"))
                        isAdmin = it.getBoolean("admin")!!
                    if (isAdmin)
                        addMember(conversationId)
                    else Toast.makeText(this, "Only Admin can add members in Private groups", Toast.LENGTH_SHORT).show()
                }?.addOnFailureListener {
                    pd.dismiss()
                    Toast.makeText(this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show()
                }
    }

    /**
     * The toolbar up arrow closes the activity, and the item is still passed on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
