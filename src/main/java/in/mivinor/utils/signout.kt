/*
 * An AsyncTask that shows the shared progress dialog, asks the user on the main thread whether to
 * abort signup, and hides the progress dialog once the task completes. Confirming clears all
 * preferences, restarts at Main2Activity in a fresh task and exits the process.
 */
package `in`.mivinor.utils

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import `in`.mivinor.base.getSharedPreference
import `in`.mivinor.main.Main2Activity

class signout(var context: Context) :
    AsyncTask<String?, Void?, Void?>() {
    override fun onPreExecute() {
        showProgressbar(context)
        super.onPreExecute()
    }

    override fun doInBackground(vararg params: String?): Void? {
        // doInBackground runs off the main thread, so the dialog is built and shown through a
        // main-looper Handler; post returns at once, so onPostExecute can hide the progress dialog
        // before the user answers.
        Handler(Looper.getMainLooper()).post {
        val builder = AlertDialog.Builder(context)
        builder.setMessage("Do you want to abort signup?")
        builder.setNegativeButton("No") { _, _ -> }
        builder.setPositiveButton("Yes") { _, _ ->
            val sharedPreference = getSharedPreference()
            sharedPreference?.deleteAllSharePrefs(context)
            val intent = Intent(context, Main2Activity::class.java)
            // CLEAR_TASK only takes effect together with NEW_TASK, so both flags are set.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            System.exit(0)


        }

        builder.create().show()
        }

        return null
    }

    override fun onPostExecute(result: Void?) {
        hideProgressbar()
        super.onPostExecute(result)
    }
}
