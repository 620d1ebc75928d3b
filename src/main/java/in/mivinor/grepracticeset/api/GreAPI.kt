/*
 * Declares the Retrofit endpoints for GRE topics, practice sets, answer submission, user progress
 * and section lists, plus a form-encoded profile edit that stores a GRE date. Each method returns
 * an unexecuted Call, so the caller decides whether to run it synchronously or enqueue it.
 */
package `in`.mivinor.grepracticeset.api

import `in`.mivinor.grepracticeset.model.GreAnswerResponse
import `in`.mivinor.grepracticeset.model.GrePracticeSetBase
import `in`.mivinor.grepracticeset.model.GreSectionsBase
import `in`.mivinor.grepracticeset.model.GreTopicsBase
import `in`.mivinor.grepracticeset.model.UserProgressBase
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface GreAPI {

    /**
     * A path that starts with a slash resolves from the host root and drops any path on the base
     * URL, while paths without one are appended to it.
     */
    @GET("/greTopics/view/{id}.json")
    fun getGreLevels(@Path("id") id: Int): Call<GreTopicsBase>

    @GET("/grePracticeSets/view/{id}.json")
    fun getQuestions(@Path("id") id: Int): Call<GrePracticeSetBase>

    @POST("/greUsersResponses/add.json")
    fun getUserResponse(@Body greAnswerResponse: GreAnswerResponse): Call<GreAnswerResponse>

    @GET("greUsersResponses/listUserProgress/{uuid}.json")
    fun getUserProgress(@Path("uuid") userId: String) : Call<UserProgressBase>

    @GET("greTopics.json")
    fun getSectionList(@Query("uuid") uuid: String): Call<GreSectionsBase>

    /**
     * Form-encoded, so day, month and year go as three separate fields whose bracketed names group
     * them under gre_date.
     */
    @FormUrlEncoded
    @POST("user-profiles/edit/{user_id}.json")
    fun updateGreDate(
        @Path("user_id") userId: String,
        @Field("gre_date[day]") greDate: Int,
        @Field("gre_date[month]") greMonth: Int,
        @Field("gre_date[year]") greYear: Int,
    ): Call<UpdateGreDateResponse>
}
