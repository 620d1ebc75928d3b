/*
 * Runs the chat-screen actions for one conversation: it watches and changes the blocked state in
 * the Firestore "Conversation" document, reports a user before blocking them, and leaves or adds
 * members to a group through REST calls. Reporting is a chain: reportAndBlock collects reasons in
 * a dialog, sendReport posts them as feedback, and only a response whose contactMessage.saved is
 * true leads blockUser to write blocked and blocked_by. Blocking and unblocking both copy their
 * result into SessionManagement through setUserBlockedByMe, keyed by conversationId. Each network
 * call runs asynchronously behind a progress dialog that its callbacks dismiss.
 */
package `in`.mivinor.messages

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.google.gson.JsonElement

import `in`.mivinor.R
import `in`.mivinor.base.sharedPreference
import `in`.mivinor.greflashcard.api.GreAPI
import `in`.mivinor.messages.api.ApiInterface
import `in`.mivinor.messages.model.CreateGroupResponse
import `in`.mivinor.messages.model.RemoveBlockMembersResponse
import `in`.mivinor.network.ApiClient
import `in`.mivinor.utils.SessionManagement
import `in`.mivinor.utils.Util

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every method acts on the single conversationId given here, and results reach the caller only
 * through the nested listener interfaces or through toasts; the listener and report paths cast
 * context to Activity, so they need one.
 */
class ChatActionsHandler(var context: Context, var conversationId: String) {

    var db: FirebaseFirestore? = null
    var sessionManagement: SessionManagement? = null

    /**
     * Both fields are public vars, so the methods use safe calls and quietly do nothing if either
     * is later set to null.
     */
    init {
        db = FirebaseFirestore.getInstance()
        sessionManagement = SessionManagement(context)
    }

    fun addIsConversationBlockedListener(listener: onReceiveBlockedResult) {
        db?.collection("Conversation")?.document(conversationId)?.apply {
            // Passing the Activity scopes the snapshot listener to it, so Firestore detaches it
            // when the Activity stops; the callback then fires on each change of the document, not
            // just once.
            addSnapshotListener(context as Activity, EventListener<DocumentSnapshot> { snapshot, _ ->
                snapshot?.let {
                    // Snapshots without a blocked field are ignored. Once the field exists,
                    // blocked must be non-null and blocked_by must be present, or the !! throws
                    // inside the listener. Since unBlockUser only sets blocked to false, the old
                    // blocked_by is still reported after an unblock.
                    if (it.contains("blocked")) {
                        val isBlocked = it.getBoolean("blocked")!!
                        val blockedBy: String = it.getString("blocked_by")!!
                        listener.isBlocked(isBlocked, blockedBy)
                    }
                }
            })
        }
    }

    /**
     * Nothing is sent unless the user taps BLOCK, and the block itself happens only after the
     * server confirms the report was saved.
     */
    fun reportAndBlock(yocketerUuid: String, yocketerName: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("This User is... ")
        val view = (context as Activity).layoutInflater.inflate(R.layout.dialog_report_user_private_chat, null)
        builder.setView(view)
        val msgText = view.findViewById(R.id.dialog_edit_text) as EditText
        val reason1 = view.findViewById(R.id.reason01) as CheckBox
        val reason2 = view.findViewById(R.id.reason02) as CheckBox
        val reason3 = view.findViewById(R.id.reason03) as CheckBox
        val reason4 = view.findViewById(R.id.reason04) as CheckBox
        builder.setNegativeButton("CANCEL") { _, _ -> }
        builder.setPositiveButton("BLOCK") { _, _ ->
            val user_message = "\nUser's Comment:\n" + msgText.text.toString().trim { it <= ' ' }
            val user_details = "\n\nSpammer Details: \nName: $yocketerName\nUUID: $yocketerUuid"

            // Worked example: with reason1 and reason3 checked this becomes "\n\nReason for
            // reporting:\n<reason1>\n<reason3>\n". The reason1 branch rebuilds the same header
            // before adding its text, so the result matches appending.
            var whatsChecked = "\n\nReason for reporting:\n"
            val message = user_message + user_details
            if (reason1.isChecked) {
                whatsChecked = """${"\n\n" + "Reason for reporting:"}
${(reason1.text)}
"""
            }
            if (reason2.isChecked) {
                whatsChecked += """${reason2.text}
"""
            }
            if (reason3.isChecked) {
                whatsChecked += """${reason3.text}
"""
            }
            if (reason4.isChecked) {
                whatsChecked += "${reason4.text}\n"
            }
            // With no connection the report is dropped with a toast and no block happens, and the
            // dialog's input is gone once it closes.
            if (Util.isConnected(context)) {
                sendReport(whatsChecked, message)
            } else {
                Toast.makeText(context, "No Internet Connection Available!", Toast.LENGTH_SHORT).show()
            }
        }
        builder.create().show()
    }
    /**
     * Only a successful update clears the local flag and calls the listener; a failed update is
     * not reported at all.
     */
    fun unBlockUser(listener: onUnblockUser) {
        db?.collection("Conversation")?.document(conversationId)?.apply {
            update("blocked", false)
                .addOnSuccessListener {
                    sessionManagement?.setUserBlockedByMe(conversationId, false)
                    listener.onUnBlockSuccess()
                }
        }
    }
    private fun sendReport(whatsChecked: String, msg: String){

        val user_details = "At: PrivateChatFragment"
        // The final text is "At: PrivateChatFragment", then the reasons, the user's comment and
        // the name and UUID lines, with a version line added below.
        val user_message = user_details + whatsChecked + msg
        val message = "$user_message\n\nApp Version: 8.2.14"
        val DEVICE_MODEL = "${Build.BRAND} ${Build.MODEL}"
        val feedbackType = "1"
        val param = HashMap<String, String>()
        // sharedPreference must be non-null here or the !! throws. The map goes to
        // ApiClient.makeAPICall, while the same values are also passed directly to sendFeedback.
        param["user_id"] = "" + sharedPreference!!.userId
        param["email"] = "" + sessionManagement?.userEmail
        param["device"] = "" + DEVICE_MODEL
        param["type"] = "" + feedbackType
        param["message"] = "" + message
        val apiService = ApiClient.makeAPICall(context, param).create(GreAPI::class.java)
        val progressDialog = ProgressDialog(context)
        progressDialog.isIndeterminate = true
        // The dialog cannot be cancelled, so the screen stays blocked until one of the callbacks
        // below dismisses it.
        progressDialog.setCancelable(false)
        progressDialog.setMessage("Please wait...")
        progressDialog.show()
        val responseBodyCall =
            apiService.sendFeedback(
                sessionManagement?.userId,
                sessionManagement?.userEmail,
                DEVICE_MODEL,
                feedbackType,
                message
            )
        responseBodyCall.enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                progressDialog.dismiss()
                // A non-2xx response only closes the dialog, with no message. A body without
                // contactMessage.saved throws JSONException, which is just logged, so the user
                // sees nothing in that case either.
                if (response.isSuccessful) {
                    try {
                        val json_contact: JsonElement = response.body()!!
                        val json_contact_resp = json_contact.toString()
                        val jobj = JSONObject(json_contact_resp)
                        if (jobj.getJSONObject("contactMessage").getBoolean("saved")) {
                            blockUser(progressDialog)
                        } else {
                            Toast.makeText(context, "Sorry your message couldn't be sent, please try again", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                progressDialog.dismiss()
                Toast.makeText(context, "Sorry your message couldn't be sent, please try again", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Writes the two fields that addIsConversationBlockedListener reads, in a single update so a
     * watcher never sees blocked without blocked_by; the as String cast throws if userUuid is
     * null.
     */
    private fun blockUser(dialog: ProgressDialog) {
        // An anonymous HashMap subclass filled in its init block, typed as a read-only Map for
        // update.
        val updateMap: Map<String, Any?> = object : HashMap<String, Any?>() {
            init {
                put("blocked", true)
                put("blocked_by", sessionManagement?.userUuid as String)
            }
        }
        db?.collection("Conversation")?.document(conversationId)?.apply {
            // The complete listener runs on failure as well as success; the toast and the local
            // blocked flag are set only when the Firestore update applied.
            update(updateMap).addOnCompleteListener {
                if (it.isSuccessful) {
                    Toast.makeText(context, "User Blocked. You won't receive any message from this user anymore.", Toast.LENGTH_SHORT).show()

                    sessionManagement?.setUserBlockedByMe(conversationId, true)
                } else {
                    Toast.makeText(context, "Sorry the user couldn't be blocked, please try again", Toast.LENGTH_SHORT).show()
                }
                dialog.dismiss()
            }
        }
    }

    fun leaveAndDeleteGroup() {
        // A confirmation step: leaveGroup runs only on "Leave", and "Cancel" just closes the
        // dialog.
        android.app.AlertDialog.Builder(context)
            .setMessage("Do you want to leave this group?")
            .setTitle("Confirm")
            .setPositiveButton("Leave") { _: DialogInterface?, _: Int ->
                leaveGroup()
            }.setNegativeButton("Cancel") { _, _ -> }
            .create().show()
    }

    /**
     * Removes only the current user by sending a one-element JSON array such as ["<uuid>"], so
     * userUuid must be set or the !! throws.
     */
    private fun leaveGroup() {
        val progress = ProgressDialog(context)
        progress.setMessage("Leaving Group...")
        progress.show()
        val uuidList = ArrayList<String>()
        uuidList.add(sessionManagement?.userUuid!!)
        val uuids = Gson().toJson(uuidList)
        val requestMap = HashMap<String, String>()
        requestMap["conversationId"] = "" + conversationId
        requestMap["json"] = "" + uuids
        val apiService = ApiClient.makeAPICall(context, requestMap).create(ApiInterface::class.java)
        val responseBodyCall = apiService.removeMembers(conversationId, uuids)
        responseBodyCall.enqueue(object : Callback<RemoveBlockMembersResponse> {
            override fun onResponse(call: Call<RemoveBlockMembersResponse>, response: Response<RemoveBlockMembersResponse>) {
                // Success logs group_left and closes the dialog; no listener is called, so the
                // caller is not told that the user left.
                if (response.isSuccessful) {
                    FirebaseAnalytics.getInstance(context).logEvent("group_left", null)
                    progress.dismiss()
                } else {
                    Toast.makeText(context, "Something went Wrong!", Toast.LENGTH_SHORT).show()
                    progress.dismiss()
                }
            }

            override fun onFailure(call: Call<RemoveBlockMembersResponse>, t: Throwable) {
                progress.dismiss()
                Toast.makeText(context, "Something went Wrong!", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Each list holds exactly one entry, so the three JSON arrays line up by index, e.g. uuids
     * ["u1"], names ["<name>"], nicknames ["<nickname>"].
     */
    fun addNewMemberToExistingGroup(name: String, nickname: String, uuid: String, listener: onMemberAddedListener) {
        val pd = ProgressDialog(context)
        pd.setMessage("Adding $name")
        pd.setCancelable(false)
        pd.show()

        val uuidList = ArrayList<String>()
        val nameList = ArrayList<String>()
        val nicknameList = ArrayList<String>()
        uuidList.add(uuid)
        nameList.add(name)
        nicknameList.add(nickname)
        val uuids = Gson().toJson(uuidList)
        val names = Gson().toJson(nameList)
        val nicknames = Gson().toJson(nicknameList)
        val requestMap = HashMap<String, String>()
        requestMap["conversationId"] = "" + conversationId
        requestMap["uuids"] = "" + uuids
        requestMap["names"] = "" + names
        requestMap["nicknames"] = "" + nicknames
        val apiService = ApiClient.makeAPICall(context, requestMap).create(ApiInterface::class.java)
        val responseBodyCall = apiService.addToGroup(conversationId, uuids, names, nicknames)
        responseBodyCall.enqueue(object : Callback<CreateGroupResponse> {
            override fun onResponse(call: Call<CreateGroupResponse>, response: Response<CreateGroupResponse>) {
                pd.dismiss()
                // A non-2xx response closes the dialog with no toast and no listener call; only a
                // transport failure shows the error toast.
                if (response.isSuccessful) {
                    FirebaseAnalytics.getInstance(context).logEvent("group_add_member", null)
                    Toast.makeText(context, "Member Added", Toast.LENGTH_SHORT).show()
                    listener.onMemberAddedSuccess()
                }
            }

            override fun onFailure(call: Call<CreateGroupResponse>, t: Throwable) {
                pd.dismiss()
                Toast.makeText(context, "Something went wrong, Please try again later", Toast.LENGTH_SHORT).show()
            }
        })
    }


    /**
     * Receives each blocked-state change together with the uuid stored in blocked_by.
     */
    interface onReceiveBlockedResult {
        fun isBlocked(isBlocked: Boolean, blockedBy: String)
    }
    /**
     * Called only after the Firestore update succeeds and the local blocked flag has been cleared.
     */
    interface onUnblockUser {
        fun onUnBlockSuccess()
    }

    /**
     * Called only for a 2xx response from addToGroup, after the success toast.
     */
    interface onMemberAddedListener {
        fun onMemberAddedSuccess()
    }
}
