/*
 * Wraps one private SharedPreferences file that holds a user name and a logged-in flag. The
 * setters write through a shared editor and apply the change without blocking.
 */
package `in`.mivinor.utils

import android.content.Context
import android.content.SharedPreferences
import java.io.Serializable

class AppPreferences(val context: Context) : Serializable {
    private val PREFS_NAME = "MIVINOR"
    val prefs: SharedPreferences = context.getSharedPreferences(
        PREFS_NAME, Context.MODE_PRIVATE
    )

    /**
     * One editor is kept for the object's whole life, and each setter puts its value and then
     * calls apply().
     */
    val editor: SharedPreferences.Editor =
        this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()

    /**
     * Clear all preference data.
     */
    fun deleteAllSharedPrefs(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }


    fun setUserName(context: Context, userName: String) {
        editor.putString("UserName", userName)
        editor.apply()
    }

    fun getUserName(context: Context): String {
        // Returns an empty string when no name has been stored.
        return prefs.getString("UserName", "")!!
    }

    fun isLoggedIn(): Boolean {
        return prefs.getBoolean("isLoggedIn", false)
    }

    fun setLoggedIn(isLoggedIn: Boolean) {
        editor.putBoolean("isLoggedIn", isLoggedIn)
        editor.apply()
    }
}
