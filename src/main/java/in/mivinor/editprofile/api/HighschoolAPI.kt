/*
 * Declares a Retrofit service whose methods each build a Call that the caller must execute or
 * enqueue to send. Four of the methods post different form fields to the same
 * add/{undergradUserId}.json path, so one profile is filled across separate requests that share an
 * id. The paths start with a slash, so Retrofit resolves them against the base URL's host and
 * drops any path the base URL carries.
 */
package `in`.mivinor.editprofile.api

import com.google.gson.JsonElement

import `in`.mivinor.editprofile.model.HighSchooldetailsResponse

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface HighschoolAPI {

    @FormUrlEncoded
    @POST("/undergrad-user-profiles/add/{undergradUserId}.json")
    fun saveBoardDetails(
        @Field("board") board: String?,
        @Field("high_school_score") score: String?,
        @Field("grade") currentGrade: String?,
        @Field("institute_id") colgID: Int?,
        @Field("term") term: String?,
        @Field("year") year: String?,
        @Path("undergradUserId") undergradUserId: String?
    ): Call<JsonElement>

    /**
     * This method is not form-encoded and takes no parameters, so it posts an empty body to
     * add.json with no id.
     */
    @POST("/undergrad-user-profiles/add.json")
    fun createNewUndergradProfile(): Call<JsonElement>

    @GET("/undergrad-user-profiles/get.json")
    fun getProfileForUndergrad(): Call<HighSchooldetailsResponse>

    /**
     * Retrofit throws on a null map or on a null value inside it, so callers must drop null
     * entries first.
     */
    @FormUrlEncoded
    @POST("/undergrad-user-profiles/add/{undergradUserId}.json")
    fun saveUnderGradScores(
        @Path("undergradUserId") user_id: String?,
        @FieldMap params: Map<String, String?>?
    ): Call<JsonElement>

    @FormUrlEncoded
    @POST("/undergrad-user-profiles/add/{undergradUserId}.json")
    fun addHighSchool(
        @Field("institute_id") colgID: Int?,
        @Path("undergradUserId") undergradUserId: String?
    ): Call<JsonElement>

    @FormUrlEncoded
    @POST("/user-profiles/add.json")
    fun saveNewMasterData(
        @FieldMap params: Map<String, String?>?
    ): Call<JsonElement>

    @FormUrlEncoded
    @POST("/user-profiles/edit/{user_id}.json")
    fun saveMasterScores(
        @Path("user_id") user_id: String?,
        @FieldMap params: Map<String, String?>?
    ): Call<JsonElement>

    /**
     * Booleans and ints are sent through toString, so true becomes "true" and 700 becomes "700";
     * null arguments are left out.
     */
    @FormUrlEncoded
    @POST("/undergrad-user-profiles/add/{undergradUserId}.json")
    fun saveUndergradTestScore(
        @Field("sat_maths_score") satMath: Int?,
        @Field("sat_read_write_score") satRW: Int?,
        @Field("sat_essay_score") satEssay: Int?,
        @Field("sat_subject1_score") satsub1: Int?,
        @Field("sat_subject2_score") satsub2: Int?,
        @Field("sat_appeared") satAppeared: Boolean?,
        @Field("act_appeared") actAppeared: Boolean?,
        @Field("act_composite_score") actCompScore: Int?,
        @Field("act_writing_score") actWriteScore: Int?,
        @Field("sat_day") satDay: String?,
        @Field("sat_month") satMonth: String?,
        @Field("sat_year") satYear: String?,
        @Field("act_day") actDay: String?,
        @Field("act_month") actMonth: String?,
        @Field("act_year") actYear: String?,
        @Path("undergradUserId") undergradUserId: String?


    ): Call<JsonElement>

}
