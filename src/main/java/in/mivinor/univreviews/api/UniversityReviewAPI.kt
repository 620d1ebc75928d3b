/*
 * Retrofit interface with one POST call whose path comes from the caller and whose response is
 * parsed as ApplicationStatus.
 */
package `in`.mivinor.univreviews.api

import `in`.mivinor.univreviews.model.ApplicationStatus
import retrofit2.Call
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

interface UniversityReviewAPI {

    /**
     * The argument replaces the placeholder, so passing "x" requests "x.json" relative to the base
     * URL.
     */
    @POST("{url}.json")
    fun getApplicationStatusUsers(
            @Path("url") url: String): Call<ApplicationStatus>


}
