/*
 * Fills an article_card row from an ArticleModel and supplies the DiffUtil callback that the paged
 * search adapter uses. Binding sets the title, plain-text content, date and author name, loads the
 * author image with Glide, and makes the row open ViewArticle for that article's id.
 */
package `in`.mivinor.articles.adapter

import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import `in`.mivinor.R
import `in`.mivinor.articles.model.ArticleModel
import `in`.mivinor.articles.view.activity.ViewArticle
import `in`.mivinor.utils.Util
import `in`.mivinor.view.textview.CustomTextView
import `in`.mivinor.view.textview.CustomTextViewBold

class ArticlesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    companion object {
        /**
         * Items are matched by id and contents by ArticleModel's equals, so an item that keeps its
         * id but has changed fields is rebound in place.
         */
        val diffCallback = object : DiffUtil.ItemCallback<ArticleModel>() {
            override fun areItemsTheSame(oldItem: ArticleModel, newItem: ArticleModel): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: ArticleModel, newItem: ArticleModel): Boolean {
                return oldItem == newItem
            }
        }
    }


    fun bind(item: ArticleModel, context: Context) {
        Util.debugLog("ARTICLE",item.title+item.date+item.author_name)
        itemView.findViewById<CustomTextViewBold>(R.id.article_title).text = item.title
        // fromHtml parses the markup and toString then drops all styling, so the card shows only
        // plain text.
        itemView.findViewById<CustomTextView>(R.id.article_content).text =  Html.fromHtml(item.content).toString()
        itemView.findViewById<CustomTextView>(R.id.article_date).text = item.date
        itemView.findViewById<CustomTextViewBold>(R.id.author_name).text = item.author_name
        // Fall back to a default avatar when the author has no image
        if (!TextUtils.isEmpty(item.image_link) && item.image_link != "null")
            // Runs only when image_link is non-empty and is not the text "null"; both of those
            // cases use the default image below.
            Glide.with(context).load(item.image_link).into(itemView.findViewById<ImageView>(R.id.author_logo))
        else
            Glide.with(context)
                .load("https://static.cdn.example/images/users/profile_pictures/default-profile.png")
                .into(itemView.findViewById<ImageView>(R.id.author_logo))

        itemView.setOnClickListener {

            val intent = Intent(context, ViewArticle::class.java)
            // ViewArticle gets only the article id under article_id, not the whole model.
            intent.putExtra("article_id", item.id)
            context.startActivity(intent)
        }
    }
}
