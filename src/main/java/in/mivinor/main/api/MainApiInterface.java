/*
 * Declares a Retrofit GET call that reads a UserUuidResponse from users/get-uuid.json.
 */
package in.mivinor.main.api;

import in.mivinor.main.model.UserUuidResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MainApiInterface {

    @GET("users/get-uuid.json")
    Call<UserUuidResponse> getUserUUID();
}
