/*
 * Runs one debounced city lookup. It hides the city error label if the layout has one, then
 * rebuilds the city suggestions from the typed text.
 */
package `in`.mivinor.undergradcollegefinder.fragment

import android.text.Editable
import android.view.View

import `in`.mivinor.R
import `in`.mivinor.view.textview.CustomTextView

internal class CitySuggestionsRunnable(// city change listener...
    val watcher: CityTextWatcher,
    val s: Editable?
) : Runnable {
    override fun run() {
        // The step may have been left within the pause, so its view is gone.
        val view = watcher.fragment.view ?: return
        if (view.findViewById<CustomTextView?>(R.id.tvCityError) != null) view.findViewById<CustomTextView>(
            R.id.tvCityError
        ).visibility =
            View.GONE

        watcher.fragment.setAutoCompleteCityAdapter(s.toString())
    }
}
