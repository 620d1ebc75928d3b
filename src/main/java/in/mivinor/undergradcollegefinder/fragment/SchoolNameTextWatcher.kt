/*
 * Delays school lookups until typing pauses: each change cancels the pending task, and each
 * finished edit schedules a new one 500 ms later.
 */
package `in`.mivinor.undergradcollegefinder.fragment

import android.text.Editable
import android.text.TextWatcher

class SchoolNameTextWatcher(
    val fragment: HighSchoolPerformanceFragment
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        fragment.handler.removeCallbacks(fragment.myRunnable)
    }

    override fun afterTextChanged(s: Editable?) {
        // Any edit clears the chosen university and schoolFlag, so a suggestion must be picked
        // again.
        fragment.universityId = 0
        fragment.schoolFlag = 0
        fragment.myRunnable = SchoolNameSuggestionsRunnable(this, s)
        fragment.handler.postDelayed(fragment.myRunnable, 500) // 0.5 seconds
    }
}
