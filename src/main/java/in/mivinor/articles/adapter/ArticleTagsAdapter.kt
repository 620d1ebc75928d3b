/*
 * Shows a fixed list of ArticleTag items in list_item_article_tag rows, with ArticleTagsViewHolder
 * making each tag open a search for it.
 */
package `in`.mivinor.articles.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import `in`.mivinor.R
import `in`.mivinor.utils.inflate

class ArticleTagsAdapter(val context: Context, val tagsList: List<ArticleTag>) : RecyclerView.Adapter<ArticleTagsViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleTagsViewHolder {
        return ArticleTagsViewHolder(parent.inflate(R.layout.list_item_article_tag))
    }

    override fun getItemCount(): Int {
       return tagsList.size
    }

    override fun onBindViewHolder(holder: ArticleTagsViewHolder, position: Int) {
        // position is always below tagsList.size, because getItemCount reports that size.
        holder.bind(tagsList[position],context)
    }

}
