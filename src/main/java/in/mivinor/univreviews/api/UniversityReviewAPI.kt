package `in`.mivinor.univreviews.api

import `in`.mivinor.univreviews.model.ApplicationStatus
import retrofit2.Call
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

interface UniversityReviewAPI {

    @FormUrlEncoded
    @POST("{url}.json")
    fun getApplicationStatusUsers(
            @Query("url") orderId: String): Call<ApplicationStatus>


}
