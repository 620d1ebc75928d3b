/*
 * Retrofit GET calls that return raw JSON for the signed-in member and their email address,
 * resolved against the client's base URL.
 */
package in.mivinor.login.api;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.GET;

public interface LinkedinApiInterface {

    @GET("me")
    Call<JsonElement> getAuthorizationKey();



    @GET("emailAddress?q=members&projection=(elements*(handle~))")
    Call<JsonElement> getEmailAddress();

}
