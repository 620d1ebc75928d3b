/*
 * Exports a user's archived chats: after the storage permission check, SyncMessages fetches every
 * conversation from the server into the local DatabaseHandler, then performDownload writes one
 * text file per conversation partner, createZipFolder packs them into a zip, and exportChat offers
 * that zip through a share chooser. The steps run strictly in that order, each calling the next on
 * success, and any exception ends the chain with an "Export failed" toast. conversationList and
 * chatDownloadProgress are shared across the steps, with the list holding the partners whose
 * messages get written.
 */
package `in`.mivinor.messages.view.activity

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.android.material.snackbar.Snackbar
import `in`.mivinor.R
import `in`.mivinor.db.DatabaseHandler
import `in`.mivinor.model.db_models.Messages
import `in`.mivinor.network.JsonParser
import `in`.mivinor.network.Urls
import `in`.mivinor.utils.GetTime
import `in`.mivinor.utils.SessionManagement
import `in`.mivinor.utils.Util
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URLConnection
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONException
import org.json.JSONObject

class OldChatDownloadActivity : AppCompatActivity() {

    private val TAG = OldChatDownloadActivity::class.java.simpleName
    /**
     * Request code that ties the permission request in the click handler to the branch in
     * onRequestPermissionsResult.
     */
    private val REQUEST_WRITE_EXTERNAL_STORAGE = 111
    lateinit var session: SessionManagement
    lateinit var olddb: DatabaseHandler
    lateinit var chatDownloadProgress: ProgressDialog

    /**
     * After a sync it holds one Messages row per conversation partner, loaded from the database in
     * onPostExecute; performDownload uses each row's sender id and name to build a file.
     */
    internal var conversationList: MutableList<Messages> = ArrayList<Messages>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_chat_download)

        val mToolbar = findViewById<Toolbar>(R.id.group_chat_toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        session = SessionManagement(this)


        olddb = DatabaseHandler(this)

        chatDownloadProgress = ProgressDialog(this)
        chatDownloadProgress.setCancelable(false)

        findViewById<Button>(R.id.downloadNow).setOnClickListener {

            if (ContextCompat.checkSelfPermission(this@OldChatDownloadActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this@OldChatDownloadActivity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        REQUEST_WRITE_EXTERNAL_STORAGE)

                // The callback method gets the result of the request.
            }else{
                // Local messages are wiped before each sync, so the export reflects only what the
                // server returns now.
                olddb.deleteMessages()
                SyncMessages().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, session.getUserId())
            }
        }
    }

    /**
     * Runs on the main thread because it is called from onPostExecute, and it leaves the progress
     * dialog showing until exportChat or a failure closes it.
     */
    private fun performDownload() {

        try {
            chatDownloadProgress.setMessage("Downloading Started")
            chatDownloadProgress.show()
        val chatDir: File = File(this.filesDir, "mivinor_chats")

        if (!chatDir.exists()) {
            chatDir.mkdirs()
        }
        // The trailing separator matters for the prefix check: a sibling folder such as
        // "mivinor_chats2" must not pass as inside "mivinor_chats".
        val chatDirPath: String = chatDir.canonicalPath + File.separator
        val txtFiles: MutableList<File> = mutableListOf()
        conversationList.forEach {
            val senderID: Int = it.get_sender_id()
            val msgList: List<Messages> = olddb.getAllMessagesForSenderID(senderID)
            // Spaces become underscores, so a partner named "Study Group" yields
            // "Study_Group.txt".
            val fileName: String = (it.get_sender_name() + ".txt").replace(" ", "_")
            Util.debugLog(TAG, "file Name: $fileName")
            val txtFile: File = File(chatDir.absolutePath, fileName)
            // A name such as "../notes" resolves to filesDir/notes.txt, which lacks the folder
            // prefix, so that partner is skipped and gets no file.
            if (!txtFile.canonicalPath.startsWith(chatDirPath)) {
                Util.debugLog(TAG, "Skipping file outside chat folder: $fileName")
                return@forEach
            }
            txtFiles.add(txtFile)
            txtFile.outputStream().use { fos: FileOutputStream ->
            msgList.forEach {
                val time = GetTime.formatTime(it.get_sent_at())
                // Lines the user wrote show the session nickname; all others show the partner's
                // name, which SyncMessages stored on every message of that conversation.
                val senderName: String = if (it.isSelf() == 1) session.getNickName() else it.get_sender_name()
                // Each line reads like "[time] name: message" followed by a newline, with the time
                // format set by GetTime.
                val msgLog: String = "[$time] $senderName: ${it.get_message()}\n"
                Util.debugLog(TAG, msgLog)
                val msg: ByteArray = msgLog.toByteArray()
                fos.write(msg)
            }
            }
        }
        Util.debugLog(TAG, "Files write complete")
        // Only files that passed the folder check are zipped, and the zip is written into the same
        // chat folder.
        createZipFolder(txtFiles, chatDir)
    }catch (e: Exception){
        e.printStackTrace()
        chatDownloadProgress.dismiss()
        Toast.makeText(this, "Export failed", Toast.LENGTH_SHORT).show()
    }
}

    /**
     * Builds the archive from the text files named in txtFiles, each stored as a flat zip entry
     * under its file name, then hands the zip to exportChat.
     */
    private fun createZipFolder(txtFiles: List<File>, root: File) {
        try {
            val outFile: File = File(root.absolutePath, "mivinor_chats.zip")
            val dest = FileOutputStream(outFile)
            ZipOutputStream(dest).use { out ->
            txtFiles.forEach {
                Util.debugLog(TAG, "Adding File: "+it.name)
                val data = ByteArray(1024)
                FileInputStream(it).use { origin ->
                val zipEntry = ZipEntry(it.name)
                out.putNextEntry(zipEntry)
                var count = origin.read(data)
                // Copies in 1024-byte chunks until read reports no more data, with -1 at end of
                // stream.
                while(count > 0){
                    out.write(data, 0, count)
                    count = origin.read(data)
                }
                out.closeEntry()
                }
            }
            }
            Util.debugLog(TAG, "Zip created.")
            exportChat(outFile)

        }catch (e: Exception) {
            Log.e(TAG, e.message)
            e.printStackTrace()
            chatDownloadProgress.dismiss()
            Toast.makeText(this, "Export failed", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Closes the progress dialog, then shares the zip through a chooser so the user picks the
     * target app.
     */
    private fun exportChat(outFile: File) {

        chatDownloadProgress.cancel()

        val shareIntent = Intent(Intent.ACTION_SEND)
        // The authority string must match a FileProvider declared for this app, and outFile must
        // lie under a path that provider exposes.
        val fileURI = FileProvider.getUriForFile(this, "in.mivinor.provider", outFile )
        shareIntent.type = URLConnection.guessContentTypeFromName(outFile.name)

            shareIntent.putExtra(Intent.EXTRA_STREAM, fileURI)


        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Archived Mivinor Chat")
        // Lets the receiving app read the content URI without any storage permission of its own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        this.startActivity(Intent.createChooser(shareIntent, "Export Archived Folder"))



    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_WRITE_EXTERNAL_STORAGE -> {

                // An empty grantResults means the request was interrupted, which is handled like a
                // denial.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Util.debugLog(TAG, "Permission has been granted by user")
                    olddb.deleteMessages()
                    // Repeats the click handler's success path: clear local messages, then start
                    // the sync on the thread pool.
                    SyncMessages().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, session.getUserId())
                } else {
                    Snackbar.make(findViewById<ConstraintLayout>(R.id.root), "Cannot download chats without Storage Permissions.", Snackbar.LENGTH_INDEFINITE)
                            .setAction("OK") {
                                // The Snackbar action opens this app's system settings page so the
                                // user can grant storage access there.
                                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:in.mivinor")))
                            }
                            .show()

                    Util.debugLog(TAG, "Permission has been denied by user")
                }
            }
            else -> {
                // Ignore all other requests.
            }
        }
    }


    /**
     * Takes the user id as its only parameter; doInBackground fills the database off the main
     * thread, and onPostExecute, back on the main thread, reloads the partner list and starts the
     * file export.
     */
    inner class SyncMessages : AsyncTask<String?, Void, Boolean>() {
        override fun onPreExecute() {
            super.onPreExecute()
            chatDownloadProgress.setMessage("Downloading Archived chats")
            chatDownloadProgress.show()
        }

        override fun doInBackground(vararg params: String?): Boolean {
            val jsonParser = JsonParser(this@OldChatDownloadActivity)
            val url = Urls.BASE_URL + "conversations.json?user_id=" + params[0]

            // A null response skips parsing and returns false, which onPostExecute reports as
            // "Sync Failed".
            val json = jsonParser.getJSONFromUrl_re(url)
            if (json != null) {
                Log.d(TAG, "SYNC RESPONSE - $json")
                conversationList.clear()
                try {
                    val jsonArr = json.getJSONArray("conversations") // Conversations object
                    val size = jsonArr.length()
                    for (i in 0 until size) {
                        val jObject = jsonArr.getJSONObject(i) // Each conversation
                        val userObj: JSONObject
                        // The other party is user2 when the user is user1, otherwise user1; for
                        // example, user id "7" in a conversation whose user1_id is "7" takes the
                        // user2 object.
                        if (jObject.getString("user1_id") == params[0]) {
                            userObj = jObject.getJSONObject("user2")
                        } else {
                            userObj = jObject.getJSONObject("user1")
                        }
                        val msg_array = jObject.getJSONArray("messages")
                        val msg_size = msg_array.length()
                        for (a in 0 until msg_size) {
                            val obj = msg_array.getJSONObject(a)
                            val messages = Messages()
                            messages.set_sent_at(obj.getString("sent_at"))
                            messages.set_sender_name(userObj.getString("name"))
                            messages.setConv_id(obj.optString("conversation_id"))
                            // isSelf records who wrote the message, while the sender id and name
                            // set around it always belong to the other party.
                            if (obj.getString("sender_id") == params[0]) {
                                messages.setIsSelf(1)
                            } else {
                                messages.setIsSelf(0)
                            }
                            messages.set_status(0)
                            messages.set_message(obj.getString("message"))
                            messages.set_sender_id(Integer.parseInt(userObj.getString("id")))
                            // Only the first message of a conversation may create its conversation
                            // row, and only when the database has none yet for that partner id.
                            if (a == 0) {
                                if (olddb.getCountOfSenderID(messages.get_sender_id()) == 0) {
                                    olddb.addConversation(messages)
                                }
                            }
                            olddb.addMessage(messages)
                        }

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A malformed response stops the parse early; messages already saved stay in
                    // the database.
                    return false
                }

                return true
            } else {
                return false
            }
        }

        override fun onPostExecute(aBoolean: Boolean?) {
            super.onPostExecute(aBoolean)
            // The list is rebuilt from the database rather than from the parsed response.
            conversationList.clear()
            val fetched_contacts = olddb
                    .getAllSenderID(0, Int.MAX_VALUE)
            conversationList.addAll(fetched_contacts)
            if (conversationList.size == 0) {
                Toast.makeText(this@OldChatDownloadActivity, "No chat found", Toast.LENGTH_SHORT).show()
            }

            if (aBoolean == null) {
                throw NullPointerException()
            }
            if (!aBoolean) {
                Snackbar.make(findViewById(R.id.root), "Sync Failed", Snackbar.LENGTH_LONG).show()
            }
            // Marked as synced and export proceeds even after a failed sync, so the files hold
            // whatever messages the database has.
            session.setIsMsgSynced(true)

            performDownload()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow closes this screen.
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }


}
