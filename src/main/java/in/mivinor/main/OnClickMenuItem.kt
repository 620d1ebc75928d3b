/*
 * Callback contract invoked with the MenuItem that was clicked.
 */
package `in`.mivinor.main

interface OnClickMenuItem {
    fun OnClick(item: MenuItem)
}
