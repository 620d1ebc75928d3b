/*
 * Declares the group chat calls as Retrofit methods, and each returns a Call that has not run yet.
 * The caller chooses whether to execute it or enqueue it, and a single Call can run only once.
 * POST methods marked form-encoded send their arguments as name=value pairs in the body. GET
 * methods put their arguments in the path or the query string. Each reply is turned into the
 * declared type by the converter the client uses, except deleteGroup, which returns a raw JSON
 * tree.
 */
package in.mivinor.messages.api;

import com.google.gson.JsonElement;

import in.mivinor.messages.adapter.GroupSearchResponse;
import in.mivinor.messages.model.CreateGroupResponse;
import in.mivinor.messages.model.GroupInfoResponse;
import in.mivinor.messages.model.GroupSuggestionsResponse;
import in.mivinor.messages.model.RemoveBlockMembersResponse;
import in.mivinor.messages.model.SearchResponse;
import in.mivinor.messages.model.SimilarGroupsResponse;
import in.mivinor.messages.model.TagResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Group chat endpoints, relative to the base URL ApiClient supplies. Member lists (uuids, names,
 * nicknames) are sent as JSON arrays in one form field each, in the same order.
 */
public interface ApiInterface {

    /**
     * The two booleans are sent as the text true or false, and tags arrives as one already-built
     * string. In Retrofit, a null field value leaves that field out of the body.
     */
    @FormUrlEncoded
    @POST("group-chats/add.json")
    Call<CreateGroupResponse> createGroup(@Field("name") String name,
                                          @Field("user_id") String userId,
                                          @Field("description") String description,
                                          @Field("members") String uuids,
                                          @Field("user_names") String userNames,
                                          @Field("nick_names") String nickNames,
                                          @Field("tags") String tags,
                                          @Field("logo") String logo,
                                          @Field("bg_image") String bgImage,
                                          @Field("is_public") boolean isPublic,
                                          @Field("post_to_discussions") boolean postToDiscussions);

    /**
     * The reply has the same shape as createGroup's. The three list fields must stay in step so
     * that the entries at the same position describe one user.
     */
    @FormUrlEncoded
    @POST("group-chats/add-members.json")
    Call<CreateGroupResponse> addToGroup(@Field("firestore_group_id") String firestoreGroupId,
                                         @Field("members") String uuids,
                                         @Field("user_names") String userNames,
                                         @Field("nick_names") String nickNames);

    /**
     * Only uuids are sent here; names and nicknames are not needed to remove a member.
     */
    @FormUrlEncoded
    @POST("group-chats/remove-members.json")
    Call<RemoveBlockMembersResponse> removeMembers(@Field("firestore_group_id") String firestoreGroupId,
                                                   @Field("members") String uuids);

    /**
     * The group id is URL-encoded into the path just before the .json suffix.
     */
    @GET("group-chats/view/{firestore_group_id}.json")
    Call<GroupInfoResponse> getGroupDetails(@Path("firestore_group_id") String firestoreGroupId);

    /**
     * All three values go in the query string; Retrofit omits any that are null.
     */
    @GET("group-chats/similar.json")
    Call<SimilarGroupsResponse> getSimilarGroups(@Query("firestore_group_id") String firestoreGroupId,
                                                 @Query("tags") String tags,
                                                 @Query("name") String groupName);

    /**
     * The reply stays a raw JsonElement, so the caller reads whatever fields it needs.
     */
    @FormUrlEncoded
    @POST("group-chats/delete.json")
    Call<JsonElement> deleteGroup(@Field("firestore_group_id") String firestoreGroupId);

    @GET("group-chats/suggestions/{user_id}.json")
    Call<GroupSuggestionsResponse> getSuggestions(@Path("user_id") String userId);

    /**
     * The search text becomes a URL-encoded path segment rather than a query parameter.
     */
    @GET("group-chats/search/{name}.json")
    Call<GroupSearchResponse> getSearchedGroups(@Path("name") String name);

    @GET("users/search/{name}.json")
    Call<SearchResponse> getData(@Path("name") String name);

    /**
     * The tag is matched by the server; the reply lists matching tags for the group's tag picker.
     */
    @GET("group-chat-tags/search/{tag}.json")
    Call<TagResponse> getTags(@Path("tag") String tag);

    /**
     * The reply's "response" holds the URL the uploaded file can be fetched from.
     */
    @Multipart
    @POST("group-chats/upload-media.json")
    Call<ResponseBody> uploadFile(@Part("firestoreId") RequestBody firestoreId,
                                  @Part MultipartBody.Part media);

    /**
     * Streams the body, so large files are not held in memory.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}
