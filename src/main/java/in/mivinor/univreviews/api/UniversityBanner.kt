/*
 * Retrofit interface that POSTs a map of form fields, URL-encoded, to the add-CRM-lead endpoint
 * and returns untyped JSON.
 */
package `in`.mivinor.univreviews.api

import com.google.gson.JsonElement
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface UniversityBanner {

    // Posts a CRM lead
    @FormUrlEncoded
    @POST("users/addCrmLead.json")
    fun univBanner(@FieldMap univBanner: MutableMap<String, String>): Call<JsonElement>
}
