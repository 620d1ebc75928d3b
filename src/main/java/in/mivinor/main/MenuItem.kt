/*
 * Holds a menu entry's title, icon and fragment; isHeader defaults to false.
 */
package `in`.mivinor.main

import androidx.fragment.app.Fragment

data class MenuItem(var title: String?, var icon: String?, var fragment: Fragment?, var isHeader:Boolean=false)
