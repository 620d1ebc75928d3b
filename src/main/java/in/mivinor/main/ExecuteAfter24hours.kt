package `in`.mivinor.main

import android.content.Context
import android.util.Log
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.Calendar

/**
 * Each run sets isAppNotOpen24Hrs to true in the "mivinor" prefs; nothing in this worker ever
 * resets it.
 */
class ExecuteAfter24hours(val context : Context, params: WorkerParameters) : Worker(context,params) {
    override fun doWork(): Result {
        context.getSharedPreferences("mivinor",Context.MODE_PRIVATE).edit().putBoolean("isAppNotOpen24Hrs",true).apply()
        var cal : Calendar = Calendar.getInstance()
        Log.v("Dinjit","${cal.getTimeInMillis()} ${context.getSharedPreferences("mivinor",Context.MODE_PRIVATE).getBoolean("isAppNotOpen24Hrs",false)}")
        return Result.success()
    }
}
