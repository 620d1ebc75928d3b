/*
 * Shows one image full screen: Glide loads the URL from the "image_url" intent extra into a
 * zoomable PhotoView, and the "description" extra, if present, is shown as a caption under a
 * toolbar whose up arrow closes the screen. Taps on the photo and taps outside it both call one
 * toggle that hides or shows the toolbar and caption together with an animated transition. The
 * descEmpty flag is set once in onCreate and read by the toggle, so a missing caption stays hidden
 * when the toolbar comes back.
 */
package `in`.mivinor

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.transition.TransitionManager

import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener
import com.github.chrisbanes.photoview.OnPhotoTapListener
import com.github.chrisbanes.photoview.PhotoView

class ImageViewerActivity : AppCompatActivity() {
    lateinit var photoView: PhotoView
    lateinit var toolbar: Toolbar
    lateinit var description: TextView
    /**
     * True only when no caption was supplied.
     */
    var descEmpty: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_viewer)
        photoView = findViewById<PhotoView>(R.id.photo)
        toolbar = findViewById<Toolbar>(R.id.image_viewer_toolbar)
        description = findViewById<TextView>(R.id.image_description)

        val image_url = intent.getStringExtra("image_url")
        val desc = intent.getStringExtra("description")

        // isEmpty is true for both a null extra and an empty string, so either one hides the
        // caption.
        if(TextUtils.isEmpty(desc)) {
            description.visibility = View.GONE
            descEmpty = true
        }
        else {
            description.text = desc
        }

        setSupportActionBar(toolbar)
        // The non-null assertion relies on setSupportActionBar having run just above.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar!!.setTitle("View Image")

        Glide.with(this)
            .load(image_url)
            .into(photoView)

        photoView.setOnPhotoTapListener(object: OnPhotoTapListener {

            override fun onPhotoTap(view: ImageView?, x: Float, y: Float) {
                toggleToolbarDescription()
            }

        })

        photoView.setOnOutsidePhotoTapListener(object : OnOutsidePhotoTapListener {

            override fun onOutsidePhotoTap(imageView: ImageView?) {
                toggleToolbarDescription()
            }

        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun toggleToolbarDescription(){
        // Starting the transition on the decor view animates the visibility changes made below in
        // this same call.
        TransitionManager.beginDelayedTransition(window.decorView as ViewGroup)
        // Only VISIBLE and GONE are handled, so an INVISIBLE toolbar is left unchanged.
        when(toolbar.visibility) {
            View.VISIBLE -> {
                toolbar.visibility = View.GONE
                description.visibility = View.GONE
            }

            View.GONE -> {
                toolbar.visibility = View.VISIBLE
                if(!descEmpty) {description.visibility = View.VISIBLE}
            }
        }
    }
}
