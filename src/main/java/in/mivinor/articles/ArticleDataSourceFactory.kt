/*
 * Gives the paging library a new ArticleSearchDataSource, built from the stored context and search
 * text, on every create() call. It also publishes each new source through itemLiveDataSource so
 * observers can reach the current one.
 */
package `in`.mivinor.articles

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource

import `in`.mivinor.articles.model.ArticleModel

class ArticleDataSourceFactory(): DataSource.Factory<Int, ArticleModel>() {
    val itemLiveDataSource: MutableLiveData<PageKeyedDataSource<Int, ArticleModel>>
            = MutableLiveData<PageKeyedDataSource<Int, ArticleModel>>()
    /**
     * These fields are set only by the secondary constructor, so calling create() on an instance
     * built with the empty constructor throws.
     */
    lateinit var context: Context
    lateinit var searchString: String

    constructor(context: Context, searchString: String) : this() {
        this.context = context
        this.searchString = searchString
    }

    override fun create(): DataSource<Int, ArticleModel> {
        val articleDataSource = ArticleSearchDataSource(context, searchString)
        // postValue hands the source to observers asynchronously on the main thread.
        itemLiveDataSource.postValue(articleDataSource)
        return articleDataSource
    }
}
