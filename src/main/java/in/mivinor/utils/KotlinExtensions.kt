/*
 * Small view helpers: inflating a layout without attaching it to its parent, loading a URL into an
 * ImageView through Glide with an optional placeholder, and a log extension that does nothing.
 */
package `in`.mivinor.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide

fun ViewGroup.inflate(layoutRes: Int): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}

fun ImageView.loadImageFrom(url: String, placeholder :Int?=null) {
    if(placeholder != null) {
        Glide.with(this).load(url)
            .placeholder(placeholder)
            .into(this)
    } else {
        Glide.with(this).load(url).into(this)
    }
}

fun Any.log(tag: String, label: String) {
    // Logging is disabled
}
