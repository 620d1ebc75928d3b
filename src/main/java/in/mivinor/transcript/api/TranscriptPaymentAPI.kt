/*
 * Declares Retrofit calls that fetch carrier rates for a pickup and delivery address pair, file a
 * support request on an order, and fetch that order's mobile payment URL.
 */
package `in`.mivinor.transcript.api

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface TranscriptPaymentAPI {

    @FormUrlEncoded
    @POST("mail-service-orders/get-rates.json")
    fun getRates(
            @Field("pickup_address_id") pickupAddressId: Int,
            @Field("delivery_address_id") deliveryAddressId: Int
    ): Call<RatesResponse>

    /**
     * The leading slash makes Retrofit resolve this path from the base URL's root, dropping any
     * path segment in the base URL.
     */
    @FormUrlEncoded
    @POST("/mail-service-orders/edit/{orderId}.json")
    fun needHelpRequest(
            @Path("orderId") orderId: String,
            @Field("support_status") status: Int,
            @Field("support_type") type: Int,
            @Field("support_message") message: String
    ): Call<NeedHelpResponse>

    @GET("mailServiceOrders/payMobile/{orderId}.json?source=mobile")
    fun getPaymentUrl(
            @Path("orderId") orderId: String
    ): Call<PaymentUrlResponse>

}
