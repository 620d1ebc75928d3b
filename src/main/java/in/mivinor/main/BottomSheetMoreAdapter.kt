package `in`.mivinor.main

import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import `in`.mivinor.R
import `in`.mivinor.base.sharedPreference
import `in`.mivinor.utils.inflate

class BottomSheetMoreAdapter(val context: FragmentActivity, val menuItems: List<MenuItem>, val listener: OnClickMenuItem) : RecyclerView.Adapter<BottomSearchViewHolder>() {
    var VIEW_TYPE_HEADER = 0
        private set
    val VIEW_TYPE_MENU_ITEM = 1

    /**
     * The view type picks the layout, and bind relies on that layout's view ids.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BottomSearchViewHolder = if (viewType == VIEW_TYPE_HEADER) BottomSearchViewHolder(parent.inflate(R.layout.list_item_more_header)) else BottomSearchViewHolder(parent.inflate(R.layout.list_item_more))

    override fun getItemCount(): Int = menuItems.size

    // Header rows sit at fixed positions that depend on which menu the user sees
    override fun getItemViewType(position: Int): Int {
        // Header positions must match the order of menuItems for each menu variant. For example, a
        // logged-in undergraduate gets header rows at 0, 3, 9 and 15. A row at these positions
        // uses the header layout whatever its isHeader says.
        var headerPositions = if (sharedPreference!!.isLoggedIn) if (sharedPreference!!.isUnderGrad)  intArrayOf(0, 3, 9, 15) else intArrayOf(0, 5, 12, 19) else intArrayOf(0, 5, 12, 19)
        return if (headerPositions.contains(position)) VIEW_TYPE_HEADER else VIEW_TYPE_MENU_ITEM
    }

    override fun onBindViewHolder(holder: BottomSearchViewHolder, position: Int) = holder.bind(menuItems[position], listener)
}
