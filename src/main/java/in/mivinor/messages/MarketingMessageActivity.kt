/*
 * Shows a marketing message whose image, title, body text and optional action button are all read
 * from the launching intent's extras. The button either loads its link in an in-app web view
 * fragment or hands it to another app through a view intent.
 */
package `in`.mivinor.messages

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import `in`.mivinor.R
import `in`.mivinor.fragments.LoadWebViewFragment
import `in`.mivinor.view.textview.CustomTextView

class MarketingMessageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_marketing_message)
        // The image view is made visible only when a non-empty image URL is supplied; Glide loads
        // the image into it.
        val url = intent.getStringExtra("contentImageurl")
        if (url != null && url != "") {
            Glide.with(this).load(url).into(findViewById<ImageView>(R.id.message_item_image))
            findViewById<ImageView>(R.id.message_item_image).visibility = View.VISIBLE
        }

        findViewById<CustomTextView>(R.id.tvContent).setText("" + intent.getStringExtra("content"))
        findViewById<CustomTextView>(R.id.tvMarketingTitle).setText("" + intent.getStringExtra("title"))
        // The button is shown only when the "enableButton" extra is true; when the extra is
        // missing, the false default hides it.
        if (intent.getBooleanExtra("enableButton", false))
            findViewById<CustomTextView>(R.id.actionButton).visibility = View.VISIBLE
        else
            findViewById<CustomTextView>(R.id.actionButton).visibility = View.GONE

        val clickUrl = intent.getStringExtra("clickUrl")

        findViewById<CustomTextView>(R.id.actionButton).setText("" + intent.getStringExtra("buttonText"))
        findViewById<CustomTextView>(R.id.actionButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    try {
                        // Links containing mivinor.in/ open inside the app in a web view fragment
                        // that replaces the screen content; all other links go to an external app.
                        if (clickUrl!!.contains("mivinor.in/")) {
                            var loadFragment = LoadWebViewFragment(
                                clickUrl, "" + intent.getStringExtra("title")
                            )
                            // Replacing android.R.id.content puts the fragment over the whole
                            // activity layout, and the transaction isn't added to the back stack.
                            supportFragmentManager.beginTransaction().replace(android.R.id.content, loadFragment)
                                .commit()
                        } else {
                            // Any exception thrown here, for example when no app can handle the
                            // link, is caught and only printed.
                            var intent = Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl))
                            startActivity(intent)
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }
}
