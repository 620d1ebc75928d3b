/*
 * Feeds article search results for a search string into the Android paging library, one network
 * request per page number. loadInitial asks for page FIRST_PAGE, and loadAfter and loadBefore ask
 * for the page named by the key that paging passes in. Each load maps the response's articles into
 * ArticleModel rows and hands them to the paging callback with the neighbouring key. Each
 * non-empty page is also pushed to the hosting ArticleSearchActivity, which is told whether to
 * show its no-results state. The three loads share searchResults and hasShownResults, and every
 * view call casts context to ArticleSearchActivity, so context must be one.
 */
package `in`.mivinor.articles

import android.content.Context

import androidx.paging.PageKeyedDataSource

import `in`.mivinor.articles.api.ArticleApiInterface
import `in`.mivinor.articles.model.ArticleCategory
import `in`.mivinor.articles.model.ArticleModel
import `in`.mivinor.articles.view.activity.ArticleSearchActivity
import `in`.mivinor.network.ApiClient
import `in`.mivinor.utils.SessionManagement

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ArticleSearchDataSource : PageKeyedDataSource<Int, ArticleModel> {
  /**
   * Holds the rows of the page being loaded. loadAfter and loadBefore start a new list for each
   * page, because paging keeps every list it is handed as that page. loadInitial appends to the
   * first one.
   */
  private var searchResults: MutableList<ArticleModel> = ArrayList()
  /**
   * Set to true once any page from loadInitial or loadAfter has rows. loadAfter reads it so that
   * an empty later page does not switch on the no-results view over rows already shown.
   */
  private var hasShownResults = false
  var PAGE_SIZE = 50
  /**
   * Page number sent by loadInitial. The next key it reports is derived from this value.
   */
  var FIRST_PAGE = 1
  lateinit var context: Context
  lateinit var searchString: String
  lateinit var session: SessionManagement

  /**
   * This constructor leaves context and searchString unset. Both must be assigned before paging
   * calls any load, because every load reads them, and reading an unset lateinit property throws.
   */
  constructor()

  constructor(context: Context, searchString: String) : this() {
    this.context = context
    this.searchString = searchString
  }

  override fun loadInitial(
      params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, ArticleModel>) {
    session = SessionManagement(context)
    val headers = HashMap<String, String>()
    val retrofit = ApiClient.makeAPICall(context, headers)
    val apiInterface = retrofit.create(ArticleApiInterface::class.java)
    // The request is built from the search string and page number only. enqueue below runs it
    // asynchronously, so this method returns before any rows exist.
    val articlesByTag = apiInterface.getArticlesByTag(searchString, FIRST_PAGE)
    articlesByTag.enqueue(object : Callback<ArticleCategory> {
      override fun onResponse(
          call: Call<ArticleCategory>, response: Response<ArticleCategory>) {
        if (response.isSuccessful) {
          if (response.body() != null) {
            for (article in response.body()!!.articles) {
              val id = article.id
              val title = article.title
              val excerpt = article.excerpt
              // The author's picture URL and name are flattened into the row, so each article must
              // carry a non-null author.
              val profilePic: String = article.author.getProfilePictureUrl()
              val createdAt: String = article.createdAt
              val urlAlias: String = article.urlAlias
              val userName: String = article.author.getName()
              val model = ArticleModel(id, title, excerpt, profilePic, createdAt, urlAlias, userName)
              searchResults.add(model)
            }
            // An empty first page still reaches callback.onResult below; paging moves on to page 2
            // only if the response has more pages.
            if (searchResults.size > 0) {
              hasShownResults = true
              (context as ArticleSearchActivity).setLabelAndAdapter(searchResults, searchString)
              (context as ArticleSearchActivity).displayNoResults(false)
            } else {
              (context as ArticleSearchActivity).displayNoResults(true)
            }
            // No previous key is given, so paging starts at page 1. The next key is
            // FIRST_PAGE + 1 (2 with the default) when the response has more pages, else null.
            callback.onResult(searchResults, null, if (response.body()!!.hasMore) FIRST_PAGE + 1 else null)
          } else {
            (context as ArticleSearchActivity).displayNoResults(true)
          }
        }
      }

      // On failure the callback gets an empty page with no keys, so this load finishes; the
      // activity is told there are no results.
      override fun onFailure(call: Call<ArticleCategory>, t: Throwable) {
        (context as ArticleSearchActivity).displayNoResults(true)
        // An empty list with both keys null ends paging in both directions for this data source.
        callback.onResult(ArrayList(), null, null)
      }
    })
  }

  override fun loadAfter(
      params: LoadParams<Int>, callback: LoadCallback<Int, ArticleModel>) {
    val headers = HashMap<String, String>()
    val retrofit = ApiClient.makeAPICall(context, headers)
    val apiInterface = retrofit.create(ArticleApiInterface::class.java)
    val key = params.key
    val articlesByTag = apiInterface.getArticlesByTag(searchString, key)
    articlesByTag.enqueue(object : Callback<ArticleCategory> {
      override fun onResponse(
          call: Call<ArticleCategory>, response: Response<ArticleCategory>) {
        if (response.isSuccessful) {
          if (response.body() != null) {
            // The next key is the requested key plus one, so page 2 with more pages asks for page
            // 3 next. When hasMore is false the key is null and paging requests no further pages.
            val adjacentKey = if (response.body()!!.hasMore) params.key + 1 else null
            searchResults = ArrayList()
            for (article in response.body()!!.articles) {
              val id = article.id
              val title = article.title
              val excerpt = article.excerpt
              val profilePic: String = article.author.getProfilePictureUrl()
              val createdAt: String = article.createdAt
              val urlAlias: String = article.urlAlias
              val userName: String = article.author.getName()
              val model = ArticleModel(id, title, excerpt, profilePic, createdAt, urlAlias, userName)
              searchResults.add(model)
            }
            // An empty page after earlier results updates nothing on screen, but it is still
            // passed to the callback below so paging records it.
            if (searchResults.size > 0) {
              hasShownResults = true
              (context as ArticleSearchActivity).displayNoResults(false)
              (context as ArticleSearchActivity).setLabelAndAdapter(searchResults, searchString)
            } else if (!hasShownResults) {
              (context as ArticleSearchActivity).displayNoResults(true)
            }
            // Only the next key is given here. paging stores it and calls loadAfter with it when
            // the list nears its end.
            callback.onResult(searchResults, adjacentKey)
          } else {
            (context as ArticleSearchActivity).displayNoResults(true)
          }
        }
      }

      override fun onFailure(call: Call<ArticleCategory>, t: Throwable) {
        (context as ArticleSearchActivity).displayNoResults(true)
      }
    })
  }

  override fun loadBefore(
      params: LoadParams<Int>, callback: LoadCallback<Int, ArticleModel>) {
    val headers = HashMap<String, String>()
    val retrofit = ApiClient.makeAPICall(context, headers)
    val apiInterface = retrofit.create(ArticleApiInterface::class.java)
    val key = params.key
    val articlesByTag = apiInterface.getArticlesByTag(searchString, key)
    articlesByTag.enqueue(object : Callback<ArticleCategory> {
      override fun onResponse(
          call: Call<ArticleCategory>, response: Response<ArticleCategory>) {
        if (response.body() != null) {
          // For a requested key above 1 the previous key is one lower, so page 3 reports page 2 as
          // the page before it.
          val adjacentKey = if ((params.key > 1)) (params.key - 1) else 0
          if (response.isSuccessful) {
            if (response.body() != null) {
              searchResults = ArrayList()
              for (article in response.body()!!.articles) {
                val id = article.id
                val title = article.title
                val excerpt = article.excerpt
                val profilePic: String = article.author.getProfilePictureUrl()
                val createdAt: String = article.createdAt
                val urlAlias: String = article.urlAlias
                val userName: String = article.author.getName()
                val model = ArticleModel(id, title, excerpt, profilePic, createdAt, urlAlias, userName)
                searchResults.add(model)
              }
              // Unlike loadAfter, this branch neither reads nor sets hasShownResults, so an empty
              // earlier page always switches on the no-results view.
              if (searchResults.size > 0) {
                (context as ArticleSearchActivity).displayNoResults(false)
                (context as ArticleSearchActivity).setLabelAndAdapter(searchResults, searchString)
              } else {
                (context as ArticleSearchActivity).displayNoResults(true)
              }
              // The previous key passed here is what paging hands to the next loadBefore call.
              callback.onResult(searchResults, adjacentKey)
            } else {
              (context as ArticleSearchActivity).displayNoResults(true)
            }
          }
        }
      }

      override fun onFailure(call: Call<ArticleCategory>, t: Throwable) {
        (context as ArticleSearchActivity).displayNoResults(true)
      }
    })
  }
}
