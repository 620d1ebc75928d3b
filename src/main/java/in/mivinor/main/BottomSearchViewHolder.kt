/*
 * Fills one row of a menu list from a MenuItem. Header rows show the title in bold, except a
 * header titled "Help", which hides its title. Other rows set the title and icon and send the item
 * to the listener when tapped.
 */
package `in`.mivinor.main

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import `in`.mivinor.R
import `in`.mivinor.view.imageview.ImageViewFontAwesome
import `in`.mivinor.view.textview.CustomTextView
import `in`.mivinor.view.textview.CustomTextViewBold

class BottomSearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(item: MenuItem, listener: OnClickMenuItem) = with(itemView) {
        if (item.isHeader) {
            if (item.title.equals("Help")) {
                findViewById<CustomTextViewBold>(R.id.more_header_title).visibility = View.GONE
            } else {
                findViewById<CustomTextViewBold>(R.id.more_header_title).visibility = View.VISIBLE
                findViewById<CustomTextViewBold>(R.id.more_header_title).text = item.title
            }

        } else {
            findViewById<CustomTextView>(R.id.more_list_title).text = item.title
            findViewById<ImageViewFontAwesome>(R.id.more_list_icon).setFontImageCode(item.icon, 6)
            // Header rows get no click handler; only item rows respond to taps.
            setOnClickListener { listener.OnClick(item) }
        }
    }
}
