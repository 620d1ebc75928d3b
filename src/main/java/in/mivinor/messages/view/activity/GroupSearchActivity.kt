/*
 * Searches group chats by name as the user types, and otherwise shows a list of suggested groups
 * for the signed-in user. onCreate binds the list, starts one suggestions request and attaches a
 * text listener. loadSuggestions caches the suggestions, and reloadSuggestions rebuilds the list
 * from that cache when the search box is emptied. Search requests are asynchronous Retrofit calls,
 * and searchCall holds the newest one so that callbacks from older calls are dropped.
 * displayNoResults switches between the list with its header and the no-results layout, and both
 * of its branches hide the progress bar.
 */
package `in`.mivinor.messages.view.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.LinearLayoutManager
import `in`.mivinor.R
import `in`.mivinor.messages.adapter.GroupSearch
import `in`.mivinor.messages.adapter.GroupSearchAdapter
import `in`.mivinor.messages.adapter.GroupSearchResponse
import `in`.mivinor.messages.api.ApiInterface
import `in`.mivinor.messages.model.GroupSuggestionsResponse
import `in`.mivinor.network.ApiClient
import `in`.mivinor.utils.SessionManagement
import `in`.mivinor.utils.Util
import kotlinx.android.synthetic.main.activity_group_search.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("DEPRECATION")
class GroupSearchActivity : AppCompatActivity()
{
    lateinit var session: SessionManagement
    /**
     * Backing list for the shown results; it starts as the list given to searchGroupAdapter and is
     * replaced by the response list after a search that returns a body.
     */
    var searchResults: MutableList<GroupSearch> = ArrayList()
    /**
     * Suggestions from the last successful suggestions response, kept so an emptied search box can
     * restore them without another request.
     */
    private var suggestionResults: List<GroupSuggestionsResponse.GroupSuggestion> = ArrayList()
    /**
     * Newest search request still of interest, or null after the box is cleared; callbacks compare
     * against it by identity.
     */
    private var searchCall: Call<GroupSearchResponse>? = null
    internal val TAG = GroupSearchActivity::class.java.simpleName

    /**
     * Built when the activity object is constructed; later updates install a fresh
     * GroupSearchAdapter rather than notifying this one.
     */
    private val searchGroupAdapter = GroupSearchAdapter(this, searchResults)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_search)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        session = SessionManagement(this)
        group_search_rv.adapter = searchGroupAdapter
        group_search_rv.layoutManager = LinearLayoutManager(this@GroupSearchActivity)

        // Load suggestions
        loadSuggestions()

        // Handle search query typing
        group_search_text_box.onChange { query ->
            if (query.length > 2) {
                // Show progressbar
                group_search_progressbar.visibility = View.VISIBLE

                // Construct data object
                val map = java.util.HashMap<String, String>()
                // The query goes both into the map handed to makeAPICall and as the argument of
                // getSearchedGroups.
                map["name"] = "$query"
                // Each qualifying text change enqueues its own call and cancels the one still
                // pending.
                val apiService = ApiClient.makeAPICall(this@GroupSearchActivity, map).create(ApiInterface::class.java)

                // Fetch the search call
                val search = apiService.getSearchedGroups(query)
                // Cancelling first and then recording the new call means that typing "abc" then
                // "abcd" leaves only the "abcd" call current; the "abc" callback, if it still
                // arrives, fails the identity check below.
                searchCall?.cancel()
                searchCall = search

                // Fetch response on API call
                search.enqueue(object : Callback<GroupSearchResponse> {
                    override fun onFailure(call: Call<GroupSearchResponse>, t: Throwable) {
                        // Stale or cancelled calls exit here, so a slow earlier failure cannot
                        // hide results from a newer query.
                        if (call !== searchCall) return
                        displayNoResults(true)
                        Util.debugLog(TAG, "GroupSearch Response Fail")
                    }

                    override fun onResponse(call: Call<GroupSearchResponse>, response: Response<GroupSearchResponse>) {
                        if (call !== searchCall) return
                        if (response.isSuccessful) {
                            Util.debugLog(TAG, "GroupSearch Response Succesfull " + response.body())
                            if (response.body() != null) {
                                searchResults.clear()
                                // The list object is swapped for the response's items, so later
                                // clear() and add() calls act on that list.
                                searchResults = response.body()!!.items
                                Util.debugLog(TAG, "GroupSearch Response Not Null " + response.body())
                                if (searchResults.size > 0) {
                                    // Hide progressbar
                                    displayNoResults(false)

                                    // Set the title
                                    group_search_header.text = "Search Results"

                                    // Update the search adapter
                                    group_search_rv.adapter = GroupSearchAdapter(this@GroupSearchActivity, searchResults)
                                } else {
                                    // Show no results view
                                    displayNoResults(true)
                                }
                            } else {
                                // Show no results view
                                displayNoResults(true)
                            }
                        } else {
                            // An HTTP error status is treated the same as an empty result.
                            displayNoResults(true)
                        }
                    }
                })
            } else if (query.isEmpty()) {
                // Queries of one or two characters match neither branch and change nothing; only
                // an empty box cancels the pending search and returns to the cached suggestions.
                searchCall?.cancel()
                searchCall = null
                displayNoResults(false)
                reloadSuggestions()
            }
        }

        // Handle back button click
        group_search_back_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    /**
     * Rebuilds the list only from suggestionResults, so before the first suggestions response
     * arrives it shows an empty list under the Suggestions header.
     */
    fun reloadSuggestions() {
        // Append all group suggestions to results
        searchResults.clear()
        for (suggestion in suggestionResults) {
            val search =
                GroupSearch(
                    suggestion.groupChats.firestoreGroupId,
                    suggestion.groupChats.bgImage,
                    suggestion.groupChats.name,
                    suggestion.groupChats.member_count)
            searchResults.add(search)
        }

        // Set the title
        group_search_header.text = "Suggestions"

        // Update the search adapter
        group_search_rv.adapter = GroupSearchAdapter(this@GroupSearchActivity, searchResults)
    }

    /**
     * Called once from onCreate; a successful response fills both suggestionResults and
     * searchResults, and the progress bar is hidden whether the call succeeds or fails.
     */
    private fun loadSuggestions() {
        // Show progressbar
        group_search_progressbar.visibility = View.VISIBLE

        // Construct data object
        val map = java.util.HashMap<String, String>()
        // Concatenating with an empty string turns the user id into the String the map requires;
        // the same id is also passed to getSuggestions.
        map["user_id"] = "" + session.userId
        val apiService = ApiClient.makeAPICall(this@GroupSearchActivity, map).create(ApiInterface::class.java)

        // Fetch the suggestions call
        val suggestions = apiService.getSuggestions(session.userId)

        // Fetch response on API call
        suggestions.enqueue(object : Callback<GroupSuggestionsResponse> {
            // On failure suggestionResults stays as it was, so a later reloadSuggestions has
            // nothing new to show.
            override fun onFailure(call: Call<GroupSuggestionsResponse>, t: Throwable) {
                // Hide progressbar
                group_search_progressbar.visibility = View.GONE
                Util.debugLog(TAG, "GroupSuggestions Response Fail")
            }

            override fun onResponse(call: Call<GroupSuggestionsResponse>, response: Response<GroupSuggestionsResponse>) {
                // Hide progressbar
                group_search_progressbar.visibility = View.GONE
                if (response.isSuccessful) {
                    Util.debugLog(TAG, "GroupSuggestions Response Succesfull " + response.body())
                    if (response.body() != null) {
                        searchResults.clear()
                        suggestionResults = response.body()!!.groupSuggestions
                        Util.debugLog(TAG, "GroupSuggestions Response Not Null " + response.body())

                        // Append all group suggestions to results
                        for (suggestion in suggestionResults) {
                            val search = GroupSearch(suggestion.groupChats.firestoreGroupId, suggestion.groupChats.bgImage, suggestion.groupChats.name, suggestion.groupChats.member_count)
                            searchResults.add(search)
                        }

                        // With zero suggestions, nothing below runs, so the header stays as it
                        // was.
                        if (searchResults.size > 0) {
                            // Hide progressbar
                            group_search_progressbar.visibility = View.GONE

                            // Set the title
                            group_search_header.text = "Suggestions"

                            // Update the search adapter
                            group_search_rv.adapter = GroupSearchAdapter(this@GroupSearchActivity, searchResults)
                        }
                    }
                }
            }
        })
    }

    /**
     * True shows only the no-results layout; false shows the list and header and hides that
     * layout.
     */
    fun displayNoResults(isEmpty: Boolean) {
        if (isEmpty) {
            group_search_progressbar.visibility = View.GONE
            group_search_no_results_layout.visibility = View.VISIBLE
            group_search_rv.visibility = View.GONE
            group_search_header.visibility = View.GONE
        } else {
            group_search_progressbar.visibility = View.GONE
            group_search_no_results_layout.visibility = View.GONE
            group_search_rv.visibility = View.VISIBLE
            group_search_header.visibility = View.VISIBLE
        }
    }
}

// Calls the callback with the current text whenever the text changes
fun EditText.onChange(cb: (String) -> Unit) {
    // afterTextChanged runs after every edit, including text set from code, so cb sees each
    // intermediate string.
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            cb(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}
