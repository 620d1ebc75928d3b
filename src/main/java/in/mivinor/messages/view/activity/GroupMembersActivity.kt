/*
 * Shows the active members of one Firestore group conversation and lets an admin add, remove and
 * promote or demote them. onCreate reads the group id and admin flag from the intent, then builds
 * one query (active members ordered by name) and uses it twice: a snapshot listener keeps
 * memberArrayList as a full copy, and a paging adapter draws the list. The activity is handed to
 * the adapter as its AdminActionListener. Removal calls the REST API first and then deletes the
 * Firestore document, while the admin toggle writes Firestore directly. Adding opens SearchMember,
 * drops already-present picks from the result and posts the rest to the API.
 */
package `in`.mivinor.messages.view.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.firebase.ui.firestore.paging.FirestorePagingOptions
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.gson.Gson

import `in`.mivinor.R
import `in`.mivinor.messages.adapter.GroupMembersAdapter
import `in`.mivinor.messages.api.ApiInterface
import `in`.mivinor.messages.model.CreateGroupResponse
import `in`.mivinor.messages.model.Member
import `in`.mivinor.messages.model.RemoveBlockMembersResponse
import `in`.mivinor.network.ApiClient
import `in`.mivinor.utils.SessionManagement
import `in`.mivinor.utils.Util

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GroupMembersActivity : AppCompatActivity(), GroupMembersAdapter.AdminActionListener {
    /**
     * Replaced in full on every snapshot and read only when opening SearchMember and when
     * filtering its result. It stays empty until the first snapshot arrives, so nothing is
     * filtered out before then.
     */
    private var memberArrayList: ArrayList<Member> = ArrayList()
    /**
     * Kept so onDestroy can detach the snapshot listener, which is not tied to the lifecycle.
     */
    private var membersRegistration: ListenerRegistration? = null
    lateinit var adapter: GroupMembersAdapter
    lateinit var groupId: String
    lateinit var recyclerView: RecyclerView
    lateinit var loadingAnimation: ImageView
    var areFurtherPagesLoaded = false
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Matched in onActivityResult to recognise the SearchMember result.
     */
    private val SEARCH_MEMBER_REQUEST_CODE = 1
    var isAdmin = false
    val TAG = javaClass.simpleName
    lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var session: SessionManagement
    lateinit var addMemberButton: FloatingActionButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_members)
        setSupportActionBar(findViewById<Toolbar>(R.id.group_members_toolbar))
        val context: Context = this
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // Both extras are required: if the extras bundle is missing, or it has no
        // firestore_group_id string, the !! throws while the activity starts.
        isAdmin = intent.extras?.getBoolean("is_admin", false)!!
        groupId = intent.extras?.getString("firestore_group_id")!!
        Util.debugLog(TAG, "Group Details: $isAdmin -- $groupId")
        addMemberButton = findViewById(R.id.addMember)
        // The button stays hidden for non-admins, so only admins can reach SearchMember from here.
        if (!isAdmin) addMemberButton.hide()
        addMemberButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@GroupMembersActivity, SearchMember::class.java)
                // Sends a copy of the current members, so later snapshots do not change what
                // SearchMember receives.
                intent.putExtra("member", ArrayList(memberArrayList))
                startActivityForResult(intent, SEARCH_MEMBER_REQUEST_CODE)
            }

        })
        recyclerView = findViewById(R.id.group_members_recycler)
        loadingAnimation = findViewById(R.id.group_members_loading_anim)
        Glide.with(this@GroupMembersActivity).asGif().load(R.drawable.plane_load).into(
                loadingAnimation
        )

        Util.debugLog(TAG, "activity loading true")
        setLoading(false)

        // The same query feeds both the listener and the pager, so both see the same filtered,
        // name-ordered set.
        val mQuery = FirebaseFirestore.getInstance().collection("Conversation").document(groupId)
                .collection("Members").whereEqualTo("status", "active").orderBy("name")
        // Errors are ignored. A null snapshot leaves the previous list unchanged.
        membersRegistration = mQuery.addSnapshotListener { snapshot, _ ->
            if (snapshot != null) {
                memberArrayList.clear()
                memberArrayList.addAll(snapshot.toObjects(Member::class.java))
            }
        }
        // Loads 10 items at a time and asks for the next page once the user scrolls within 8 items
        // of the end. No placeholder rows are shown.
        val config = PagedList.Config.Builder()
                .setInitialLoadSizeHint(10)
                .setEnablePlaceholders(false)
                .setPrefetchDistance(8)
                .setPageSize(10)
                .build()

        val options = FirestorePagingOptions.Builder<Member>()
                .setLifecycleOwner(this)
                .setQuery(mQuery, config, Member::class.java)
                .build()

        adapter = GroupMembersAdapter(options, context, isAdmin, this)
        recyclerView.adapter = adapter
        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager
        session = SessionManagement(context)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The Up arrow finishes this activity instead of navigating to a declared parent.
        if (item.itemId == android.R.id.home)
            this.finish()

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        adapter.stopListening()
    }

    override fun onResume() {
        super.onResume()
        adapter.startListening()
    }

    /**
     * Detaches the snapshot listener before the activity is torn down so it no longer writes to
     * memberArrayList.
     */
    override fun onDestroy() {
        membersRegistration?.remove()
        super.onDestroy()
    }

    /**
     * Sends the member's uuid as a one-element JSON array such as ["u1"], both as the call
     * parameters and as the removeMembers body. Only an HTTP success leads on to deleting the
     * member's Firestore document, and the snapshot listener then drops that member from
     * memberArrayList.
     */
    override fun removeFromGroup(member: Member, position: Int) {
        val uuidList = ArrayList<String>()
        uuidList.add(member.uuid)
        val members = Gson().toJson(uuidList)
        val paramObject = HashMap<String, String>()
        paramObject["groupId"] = "" + groupId
        paramObject["members"] = "" + members
        val apiService =
                ApiClient.makeAPICall(this, paramObject)
                        .create(ApiInterface::class.java)
        apiService.removeMembers(groupId, members).enqueue(object : Callback<RemoveBlockMembersResponse> {
            override fun onResponse(
                    call: Call<RemoveBlockMembersResponse>?,
                    response: Response<RemoveBlockMembersResponse>?
            ) {
                // A non-success status or a transport failure is only logged, and the user sees
                // nothing.
                if (response!!.isSuccessful) {
                    FirebaseFirestore.getInstance().collection("Conversation").document(groupId)
                            .collection("Members").document(member.uuid).delete()
                            .addOnSuccessListener(object : OnSuccessListener<Void> {
                                override fun onSuccess(p0: Void?) {
                                    Util.debugLog(TAG, "Member Kicked")
                                }
                            })

                    Util.debugLog(TAG, response.body()!!.response.msg)
                }
            }

            override fun onFailure(call: Call<RemoveBlockMembersResponse>?, t: Throwable?) {
                Util.debugLog(TAG, t!!.message)
            }

        })
    }

    /**
     * Writes the opposite of the isAdmin value on the Member passed in, so the result depends on
     * that copy matching what is stored. Only success is handled.
     */
    override fun makeOrRemoveGroupAdmin(member: Member) {
        FirebaseFirestore.getInstance().collection("Conversation").document(groupId)
                .collection("Members").document(member.uuid).update("admin", !member.isAdmin)
                .addOnSuccessListener(object : OnSuccessListener<Void> {
                    override fun onSuccess(p0: Void?) {
                        Util.debugLog(TAG, "Admin successful ")
                    }

                })
    }

    private fun setLoading(isLoading: Boolean) {
        if (!isLoading) {
            loadingAnimation.visibility = View.GONE
        } else {
            loadingAnimation.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SEARCH_MEMBER_REQUEST_CODE && resultCode == RESULT_OK) {
            // Requires the result intent to carry a "member" list, and the !! throws if no intent
            // came back.
            val newMembers: ArrayList<Member> = data!!.getSerializableExtra("member") as ArrayList<Member>
            Util.debugLog(TAG, "new List before count" + newMembers.size)
            // Drop selected members that are already in the group
            for (currentMember in memberArrayList) {
                for (newMember in newMembers) {
                    if (newMember.uuid == currentMember.uuid) {
                        Util.debugLog(TAG, "user Exist " + newMember.name)
                        newMembers.remove(newMember)
                        break
                    }
                }
            }
            Util.debugLog(TAG, "new List after count " + newMembers.size)

            // If every pick was already a member, no request is sent.
            if (newMembers.size > 0)
                addNewToExistingGroup(newMembers)
        }
    }

    /**
     * Builds three arrays in the same order, one entry per member, and serialises them to JSON.
     * For example, two picks give members ["u1","u2"], userName ["n1","n2"] and nickName
     * ["k1","k2"]. A dialog the user cannot cancel blocks the screen until either callback
     * dismisses it.
     */
    private fun addNewToExistingGroup(memberList: List<Member>) {
        val context: Context = this
        val pd = ProgressDialog(context)
        pd.setMessage(if (memberList.size > 1) "Adding Members" else "Adding Member")
        pd.setCancelable(false)
        pd.show()
        val usersUuid: ArrayList<String> = ArrayList()
        val userNames: ArrayList<String> = ArrayList()
        val nickNames: ArrayList<String> = ArrayList()
        for (user in memberList) {
            usersUuid.add(user.uuid)
            userNames.add(user.name)
            nickNames.add(user.nickname)
        }

        val members = Gson().toJson(usersUuid)
        val nameArray = Gson().toJson(userNames)
        val nickNaemArray = Gson().toJson(nickNames)
        Util.debugLog(TAG, members)
        // create key:val pair array
        val paramObject = HashMap<String, String>()
        // The group id is sent under the pushID key here, but addToGroup also receives it as its
        // first argument.
        paramObject["pushID"] = "" + groupId
        paramObject["members"] = "" + members
        paramObject["userName"] = "" + nameArray
        paramObject["nickName"] = "" + nickNaemArray

        val apiService =
                ApiClient.makeAPICall(context, paramObject)
                        .create(ApiInterface::class.java)
        apiService.addToGroup(
                groupId, members, nameArray,
                nickNaemArray
        ).enqueue(object :
                Callback<CreateGroupResponse> {
            override fun onResponse(
                    call: Call<CreateGroupResponse>,
                    response: Response<CreateGroupResponse>
            ) {
                // The dialog is closed whatever the status. A non-success response shows no toast
                // and is only logged.
                pd.dismiss()
                if (response.isSuccessful) {
                    // The analytics event is logged only when the server accepts the addition.
                    firebaseAnalytics.logEvent("group_add_member", null)
                    Toast.makeText(this@GroupMembersActivity, "Member Added", Toast.LENGTH_SHORT).show()
                }
                Util.debugLog(TAG, response.toString())
                Util.debugLog(TAG, "" + response.code())
            }

            override fun onFailure(
                    call: Call<CreateGroupResponse>,
                    t: Throwable
            ) {
                Util.debugLog(TAG, t.message)
                // Network or parsing failures close the dialog and show a generic message.
                pd.dismiss()
                Toast.makeText(
                        this@GroupMembersActivity,
                        "Operation Failed",
                        Toast.LENGTH_SHORT
                ).show()
            }
        })
    }


}
