/*
 * Feeds paged ArticleModel items into article_card rows, comparing pages with the diffCallback
 * shared from ArticlesViewHolder and passing each loaded item to ArticlesViewHolder.bind.
 */
package `in`.mivinor.articles.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.paging.PagedListAdapter

import `in`.mivinor.R
import `in`.mivinor.articles.model.ArticleModel

class ArticleSearchAdapter(val context: Context) : PagedListAdapter<ArticleModel, ArticlesViewHolder>(ArticlesViewHolder.diffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticlesViewHolder {
        val view=LayoutInflater.from(context).inflate(R.layout.article_card,parent,false)
        return ArticlesViewHolder(view)
    }

    override fun onBindViewHolder(holder: ArticlesViewHolder, position: Int) {
        try {
            // getItem gives null for a placeholder that has not loaded yet, so that row is
            // skipped; any exception from bind is only printed.
            getItem(position)?.let { holder.bind(it, context) }
        }
        catch (e:Exception){
            e.printStackTrace()
        }

    }
}
