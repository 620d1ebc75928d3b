package `in`.mivinor.base

import `in`.mivinor.utils.SessionManagement

/**
 * Starts null; inside BaseFragment its own sharedPreference member shadows this one.
 */
var sharedPreference: SessionManagement? = null
