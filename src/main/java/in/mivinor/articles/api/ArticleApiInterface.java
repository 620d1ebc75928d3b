/*
 * Declares the Retrofit endpoints for article categories, a single article's details, posting a
 * user's response to an article, and paged articles by tag. Each method returns a Call that the
 * caller must enqueue or execute.
 */
package in.mivinor.articles.api;

import in.mivinor.articles.model.Article;
import in.mivinor.articles.model.ArticleCategory;
import in.mivinor.articles.model.ArticleCategoryResponse;
import in.mivinor.articles.model.ArticleDetailResponse;
import in.mivinor.articles.model.PostArticle;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ArticleApiInterface {

    @GET("/articleCategories.json")
    Call<ArticleCategoryResponse> getArticleCategories();

    @GET("/articles/view/{id}.json")
    Call<ArticleDetailResponse> getArticleDetails(@Path("id") long id);

    @POST("/articleResponses/add.json")
    Call<Article> sendUserRecommended(@Body PostArticle article);

    /**
     * The tag fills the path segment, and page is sent as the "page" query parameter.
     */
    @GET("/blog/tag/{tag}.json")
    Call<ArticleCategory> getArticlesByTag(@Path("tag") String tag,@Query("page") int page);
}
