/*
 * Searches articles by tag and shows the matches in a paged list. A tag passed in the intent extra
 * "articleTag" fills the search box and loads at once. Later, each edit longer than two characters
 * starts a new search. loadArticles builds a fresh paging pipeline for each query, detaches the
 * previous one and feeds every new PagedList to one shared adapter. displayNoResults and
 * setLabelAndAdapter are public and switch the result view and set the header text.
 */
package `in`.mivinor.articles.view.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.paging.LivePagedListBuilder
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import `in`.mivinor.R
import `in`.mivinor.articles.ArticleDataSourceFactory
import `in`.mivinor.articles.adapter.ArticleSearchAdapter
import `in`.mivinor.articles.model.ArticleModel
import `in`.mivinor.base.BaseActivity
import `in`.mivinor.messages.model.GroupSuggestionsResponse
import `in`.mivinor.messages.view.activity.onChange
import `in`.mivinor.utils.SessionManagement
import `in`.mivinor.utils.Util
import `in`.mivinor.view.CustomEditText
import `in`.mivinor.view.textview.CustomTextView
import java.util.ArrayList

class ArticleSearchActivity: BaseActivity() {
    private val TAG = ArticleSearchActivity::class.java.simpleName

    private var searchResults: List<ArticleModel> = ArrayList()
    private var suggestionResults: List<GroupSuggestionsResponse.GroupSuggestion> = ArrayList()
    /**
     * A single adapter serves every query, so each search replaces the items it shows rather than
     * creating another adapter.
     */
    private val articleSearchAdapter = ArticleSearchAdapter(this)
    var liveDataSource: LiveData<PageKeyedDataSource<Int, ArticleModel>>? = null
    /**
     * Kept so the observers of the previous query's LiveData can be removed before the next one is
     * built.
     */
    var itemPagedList: LiveData<PagedList<ArticleModel>>? = null
    lateinit var session: SessionManagement

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_search)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        session = SessionManagement(this)
        findViewById<RecyclerView>(R.id.article_search_rv).adapter = articleSearchAdapter


        findViewById<RecyclerView>(R.id.article_search_rv).layoutManager = LinearLayoutManager(this)

        // The onChange listener is attached after this block, so setting the text here does not
        // start a second load.
        if(intent.hasExtra("articleTag")){
            val articleTag = intent.getStringExtra("articleTag")
            Util.debugLog(TAG, "Article tag $articleTag")
            findViewById<CustomEditText>(R.id.article_search_text_box).setText(articleTag)
            loadArticles(articleTag, 1)
        }

        // Search once more than two characters are entered; reset the view when cleared
        findViewById<CustomEditText>(R.id.article_search_text_box).onChange {
            // One or two characters do nothing: after "ab" the earlier results stay on screen,
            // while "abc" starts a new search.
            if(it.length > 2){
                findViewById<ProgressBar>(R.id.article_search_progressbar).visibility = View.VISIBLE
                loadArticles(it, 1)
            }else if(it.isEmpty()){
                displayNoResults(false)
            }
        }

        findViewById<ImageButton>(R.id.article_search_back_btn).setOnClickListener {
            finish()
        }
    }

    /**
     * Each call makes a new factory for the tag, so the paged source restarts from its first page
     * with pages of 10 and no placeholders.
     */
    private fun loadArticles(tag: String, pageNo: Int){
        val factory = ArticleDataSourceFactory(this, tag)
        liveDataSource = factory.itemLiveDataSource
        showProgressbar()
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(10)
            .build()
        // Without this, the old query's LiveData would keep submitting its lists to the shared
        // adapter and could overwrite the newer results.
        itemPagedList?.removeObservers(this)
        val data = LivePagedListBuilder(factory, config).build()
        itemPagedList = data
        data.observe(this,
            Observer<PagedList<ArticleModel>> { t ->
                articleSearchAdapter.submitList(t)
            })
        findViewById<RecyclerView>(R.id.article_search_rv).adapter = articleSearchAdapter
    }

    /**
     * true hides the list and header and shows the empty layout, and false does the reverse. In
     * both cases the progress bar ends up hidden.
     */
    fun displayNoResults(isEmpty: Boolean){
        if(isEmpty){
            findViewById<ProgressBar>(R.id.article_search_progressbar).visibility = View.GONE
            findViewById<LinearLayout>(R.id.article_search_no_results_layout).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.article_search_rv).visibility = View.GONE
            findViewById<CustomTextView>(R.id.article_search_header).visibility = View.GONE

        }else{
            findViewById<ProgressBar>(R.id.article_search_progressbar).visibility = View.GONE
            findViewById<LinearLayout>(R.id.article_search_no_results_layout).visibility = View.GONE
            findViewById<RecyclerView>(R.id.article_search_rv).visibility = View.VISIBLE
            findViewById<CustomTextView>(R.id.article_search_header).visibility = View.VISIBLE
        }
        hideProgressbar()
    }

    fun setLabelAndAdapter(searchResults: List<ArticleModel>, searchString: String){
        // Only the header text changes here. Whether the header is visible is decided by
        // displayNoResults.
        findViewById<CustomTextView>(R.id.article_search_header).text = "Showing All articles tagged with #${searchString}"
    }


}
