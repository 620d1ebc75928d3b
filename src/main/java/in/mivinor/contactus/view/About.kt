package `in`.mivinor.contactus.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import `in`.mivinor.R
import `in`.mivinor.login.view.HelpActivity

/**
 * Contact-us screen of the main hub: one row opens the support form, the other the app info
 * screen with the version and the open-source licences.
 */
class About : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.title = "Contact Us"
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.aboutWriteToUs).setOnClickListener {
            val intent = Intent(activity, HelpActivity::class.java)
            intent.putExtra("from", About::class.java.simpleName)
            startActivity(intent)
        }
        view.findViewById<View>(R.id.aboutAppInfo).setOnClickListener {
            startActivity(Intent(activity, AppInfo::class.java))
        }
    }
}
