/*
 * Shows the app info screen. It sets a fixed version label and, when the licenses text is tapped,
 * opens the Play services open-source licenses list.
 */
package `in`.mivinor.contactus.view

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity

import `in`.mivinor.R
import `in`.mivinor.view.textview.CustomTextView
import `in`.mivinor.view.textview.CustomTextViewBold

class AppInfo : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_info)

        // These casts throw ClassCastException if the layout declares these ids with other view
        // types.
        val versionName = findViewById<View>(R.id.versionName) as CustomTextViewBold
        // The version text is a literal here, so it is not read from the package info.
        versionName.setText("v 8.2.14")

        val text: CustomTextView = findViewById<View>(R.id.txtosslibs) as CustomTextView
        text.setOnClickListener {
            val intent = Intent(this@AppInfo, OssLicensesMenuActivity::class.java)
            startActivity(intent)
        }
    }
}
