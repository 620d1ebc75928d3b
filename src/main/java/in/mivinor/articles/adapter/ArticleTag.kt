/*
 * Holds one tag on an article, with fields filled from the JSON keys named in the annotations and
 * Serializable so it can go into an Intent.
 */
package `in`.mivinor.articles.adapter

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ArticleTag(
        @SerializedName("article_tag")
        val articleTag: String,
        @SerializedName("id")
        val id: Int,
        @SerializedName("article_id")
        val articleId: String
):Serializable
