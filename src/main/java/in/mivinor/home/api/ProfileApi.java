/*
 * Declares one Retrofit call that posts a user's id, a university course id and a new status as
 * form fields to an absolute status-edit URL, returning raw JSON.
 */
package in.mivinor.home.api;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ProfileApi {

        @Headers("X-Requested-With: XMLHttpRequest")
        @FormUrlEncoded
        @POST("http://192.168.0.125/web-app-main/application-statuses/edit.json")
        Call<JsonElement> editStatus(@Field("user_id") String userId,
                                     @Field("university_course_id") String course_id,
                                     @Field("status") String status);

}
