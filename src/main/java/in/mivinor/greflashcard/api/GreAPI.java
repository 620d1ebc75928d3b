/*
 * Declares the Retrofit calls that fetch the word sets, download the words of one set by level,
 * and post a feedback message. Each path is relative to the base URL of the Retrofit instance that
 * creates this interface.
 */
package in.mivinor.greflashcard.api;

import com.google.gson.JsonElement;

import in.mivinor.greflashcard.model.GreWordResponse;
import in.mivinor.greflashcard.model.GreWordSetResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GreAPI
{
	@GET("greWords.json")
	Call<GreWordSetResponse> getGreWordsSet();

	/**
	 * The level is sent as a ?level= query parameter.
	 */
	@GET("greWords/download.json")
	Call<GreWordResponse> getGreWords(@Query("level") int level);

	@FormUrlEncoded
	@POST("contact-messages/add.json")
	Call<JsonElement> sendFeedback(@Field("user_id") String user_id,
								   @Field("email") String email,
								   @Field("device") String device,
								   @Field("type") String type,
								   @Field("message") String message);
}
