/*
 * Holds the name, checkbox and flag views of one country row, looked up once when the holder is
 * created so binding can reuse them.
 */
package `in`.mivinor.login.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import `in`.mivinor.R
import `in`.mivinor.view.textview.CustomTextView

class ViewHolder: RecyclerView.ViewHolder {

    /**
     * The name and flag are nullable, so the adapter sets them through safe calls.
     */
    val tvCountryName: CustomTextView?
    val ivCountrySelected: CheckBox
    val ivCountryFlag: ImageView?

    constructor(view: View): super(view) {
        this.tvCountryName = view.findViewById(R.id.tvCountryName);
        this.ivCountrySelected = view.findViewById(R.id.ivCountrySelected);
        this.ivCountryFlag = view.findViewById(R.id.ivCountryFlag);
    }
}
