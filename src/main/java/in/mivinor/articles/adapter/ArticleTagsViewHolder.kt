/*
 * Puts a tag's text into its row and makes a tap start ArticleSearchActivity, passing the tag text
 * under the extra key articleTag.
 */
package `in`.mivinor.articles.adapter

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import `in`.mivinor.R
import `in`.mivinor.articles.view.activity.ArticleSearchActivity
import `in`.mivinor.view.textview.CustomTextView

class ArticleTagsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(item: ArticleTag,context:Context) {

        itemView.findViewById<CustomTextView>(R.id.list_item_article_tag).text = item.articleTag
        // Rows are reused, so each bind replaces the listener left by the row's previous tag.
        itemView.setOnClickListener {

            context.startActivity(Intent(context, ArticleSearchActivity::class.java).apply {
                putExtra("articleTag",item.articleTag)
            })
        }

    }
}
