/*
 * Each invocation creates a new InstallStateListener tied to the activity.
 */
package `in`.mivinor.main

class AppUpdatedListenerFactory(val activity: Main2Activity) : () -> InstallStateListener {
    override fun invoke(): InstallStateListener {
        return InstallStateListener(this)
    }

}
