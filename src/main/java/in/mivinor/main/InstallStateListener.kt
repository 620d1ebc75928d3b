/*
 * Reacts to Play in-app update progress for the factory's activity: a finished download triggers
 * its completion snackbar, and other non-installed statuses are only logged.
 */
package `in`.mivinor.main

import android.util.Log
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus

class InstallStateListener(private val factory: AppUpdatedListenerFactory) :
    InstallStateUpdatedListener {

    override fun onStateUpdate(installState: InstallState) {
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            factory.activity.popupSnackbarForCompleteUpdate()
        } else if (installState.installStatus() == InstallStatus.INSTALLED) {
            // Once installed, the listener detaches itself from the activity's update manager.
            factory.activity.appUpdateManager.unregisterListener(this)
        } else {
            Log.d("state: %s", "" + installState.installStatus())
        }
    }

}
