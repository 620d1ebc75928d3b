/*
 * Delays city lookups until typing pauses. Each change cancels the task pending in
 * fragment.myRunnable, and each finished edit schedules a new one 500 ms later.
 * SchoolNameTextWatcher uses the same slot.
 */
package `in`.mivinor.undergradcollegefinder.fragment

import android.text.Editable
import android.text.TextWatcher

class CityTextWatcher(val  fragment : HighSchoolPerformanceFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // A count of 0 means no characters were inserted, as in a deletion, so the chosen city and
        // university are dropped.
        if (count == 0) {
            // reset cityId
            fragment.cityId = 0
            fragment.universityId = 0
        }
        // if still typing (destroy last queue)
        fragment.handler.removeCallbacks(fragment.myRunnable)
    }

    override fun afterTextChanged(s: Editable?) {
        fragment.myRunnable = CitySuggestionsRunnable(this, s)
        fragment.handler.postDelayed(fragment.myRunnable, 500) // 0.5 seconds
    }

}
