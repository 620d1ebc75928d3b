/*
 * Base DialogFragment that, once its activity exists, builds a SessionManagement from the context
 * and hides the Zoho live chat widget and SalesIQ launcher. It also shows and hides a full-window
 * progress dialog that plays a GIF. showProgressbar calls hideProgressbar first, so only one
 * dialog is tracked in mProgressDialog at a time.
 */
package `in`.mivinor.base

import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.zoho.livechat.android.MbedableComponent
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.salesiqembed.ZohoSalesIQ
import `in`.mivinor.R
import `in`.mivinor.interfaces.callback
import `in`.mivinor.utils.GlideApp
import `in`.mivinor.utils.SessionManagement

open class BaseFragment:DialogFragment()  {
    var sharedPreference: SessionManagement? = null
    private var callback:callback? = null
    private var mProgressDialog: Dialog? = null
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
       // The `!!` throws if the fragment has no context when this runs.
       sharedPreference = context?.let { SessionManagement(it) }!!
        // Any exception from the chat SDK calls is printed and swallowed, so setup continues.
        try {
            ZohoLiveChat.Chat.setVisibility(MbedableComponent.CHAT, false)
            ZohoSalesIQ.showLauncher(false)
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setVerifySMSCallBack(callback: callback)
    {
        this.callback = callback
    }

    fun showProgressbar() {
        hideProgressbar()
        // With no context this stays null and the next line throws.
        mProgressDialog = context?.let { Dialog(it) }
        mProgressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mProgressDialog!!.setContentView(R.layout.progress_layout)
        val progressBar: ImageView = mProgressDialog!!.findViewById(R.id.login_progressBar)
        GlideApp.with(this)
                .asGif()
                .load(R.drawable.plane_load)
                .into(progressBar)
        // Back presses and outside touches cannot dismiss it; only hideProgressbar closes it.
        mProgressDialog!!.setCancelable(false)
        mProgressDialog!!.setCanceledOnTouchOutside(false)
        mProgressDialog!!.window!!.setBackgroundDrawableResource(R.color.mivinor_default_trans)
        mProgressDialog!!.show()
    }

    fun hideProgressbar() {
        try {
            if (mProgressDialog != null) {
                // Cancels only a visible dialog; any exception from cancel is ignored.
                if (mProgressDialog!!.isShowing)
                    mProgressDialog!!.cancel()
            }
        } catch (e: Exception) {
        }
    }
}
