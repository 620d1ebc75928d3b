/*
 * Declares the Retrofit service for the college finder's score, university-suggestion and
 * scholarship endpoints. Each method returns a Call that sends nothing until it is executed or
 * enqueued.
 */
package `in`.mivinor.undergradcollegefinder

import com.google.gson.JsonElement

import `in`.mivinor.undergradcollegefinder.`object`.UgCollegeFinderUnivObj

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SchoolFinderAPI {

    /**
     * Each map entry is sent as one form field.
     */
    @POST("under-grad-college-finder/calculate-scores.json")
    @FormUrlEncoded
    fun calculateScore(@FieldMap params: MutableMap<String, String>): Call<JsonElement>

    @POST("under-grad-college-finder/get-universities.json")
    @FormUrlEncoded
    fun suggestedUniv(
        @Field("scores") scores: String,
        @Field("step") step: Int,
        @Field("course_category_id") course_category_id: Int
    ): Call<UgCollegeFinderUnivObj>

    /**
     * When university_id is null, Retrofit leaves the query parameter out of the request.
     */
    @GET("scholarships.json")
    fun viewScholarship(
        @Query("university_id") university_id: Int?
    ):Call<JsonElement>
}
