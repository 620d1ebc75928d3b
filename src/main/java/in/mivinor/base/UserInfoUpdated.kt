/*
 * Callback contract through which getmyUserProfile reports success or failure.
 */
package `in`.mivinor.base

import `in`.mivinor.login.model.UserObj

interface UserInfoUpdated {
    fun onSuccess(userObj: UserObj.User)
    fun onError(error: String)
}
