/*
 * After a successful Remote Config fetch, activates the fetched values and then debug-logs the
 * show_app_update_dialog string; an unsuccessful task does nothing.
 */
package `in`.mivinor.main

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import `in`.mivinor.messages.view.fragment.ConversationsFragment
import `in`.mivinor.utils.Util
import kotlin.jvm.internal.Ref

class RemoteConfigCompleteListener(val firebaseRemoteConfig: Ref.ObjectRef<FirebaseRemoteConfig?>) :  OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful){
            // The log runs when activation completes, whether or not it succeeded; !! throws if
            // the holder's element is null at that point.
            firebaseRemoteConfig.element!!.activate().addOnCompleteListener {
                Util.debugLog(
                    ConversationsFragment.TAG, "show_app_update_dialog : ${
                        (firebaseRemoteConfig.element!!.getString(
                            "show_app_update_dialog"
                        ))
                    }"
                )
            }
        }
    }
}
