/*
 * Gson target for the categories response; it exposes the "articleCategories" array, which stays
 * null when the JSON lacks that key.
 */
package in.mivinor.articles.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArticleCategoryResponse {

    @SerializedName("articleCategories")
    @Expose
    private List<ArticleCategory> articleCategories = null;

    public List<ArticleCategory> getArticleCategoryList() {
        return articleCategories;
    }

}
