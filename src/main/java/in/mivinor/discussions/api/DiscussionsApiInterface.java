/*
 * Declares the Retrofit GET endpoints for searching users by name, searching hashtags by query and
 * loading one user's profile by id. Each method returns a Call that the caller must execute or
 * enqueue.
 */
package in.mivinor.discussions.api;

import in.mivinor.discussions.model.UserProfile;
import in.mivinor.discussions.model.response.HashtagSearchResponse;
import in.mivinor.discussions.model.response.YocketerResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface DiscussionsApiInterface {

    @GET("users/search/{name}.json")
    Call<YocketerResponse> getYocketers(@Path("name") String name);


    @GET("hashtags/search/{query}.json")
    Call<HashtagSearchResponse> getHashtags(@Path("query") String query);


    @GET("users/view/{userUUid}.json")
    Call<UserProfile> getUserInfo(@Path("userUUid") String userUUid);

}
