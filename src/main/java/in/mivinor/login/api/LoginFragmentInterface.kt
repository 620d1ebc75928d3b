package `in`.mivinor.login.api

import android.os.Bundle

/**
 * Login fragment interface
 */
interface LoginFragmentInterface {

    /**
     * Call from a login page's continue button
     *
     * @param pageNo: position of the page that was continued
     * @param bundle
     */
    fun onContinueButtonClick(pageNo: Int, bundle: Bundle?)

    /**
     * Call from a login page's back button
     *
     * @param pageNo: position of the page
     * for go back to previous screen
     */
    fun onBackButtonClick(pageNo: Int)
}
