/*
 * Runs one debounced school lookup. Once the pause ends, it hides both the school and city error
 * labels when present, then rebuilds the university suggestions from the typed text.
 */
package `in`.mivinor.undergradcollegefinder.fragment

import android.text.Editable
import android.view.View

import `in`.mivinor.R
import `in`.mivinor.view.textview.CustomTextView

internal class SchoolNameSuggestionsRunnable(// university change listener...
    val watcher: SchoolNameTextWatcher, val s: Editable?
) : Runnable {

    override fun run() {
        // The step may have been left within the pause; its view is then gone.
        if (watcher.fragment.view == null) return
        if (watcher.fragment.requireView().findViewById<CustomTextView?>(R.id.tvSchoolError) != null) watcher.fragment.requireView().findViewById<CustomTextView>(
            R.id.tvSchoolError
        ).visibility =
            View.GONE
        // The city error is hidden as well, so editing the school clears both messages.
        if (watcher.fragment.requireView().findViewById<CustomTextView?>(R.id.tvCityError) != null) watcher.fragment.requireView().findViewById<CustomTextView>(
            R.id.tvCityError
        ).visibility =
            View.GONE
        try {
            watcher.fragment.setAutoCompleteUniversityAdapter(s.toString())
        } catch (e: Exception) {
        }
    }
}
