/*
 * Declares the Retrofit endpoints for sign-in, registration, password reset and change, phone
 * verification, profile edits, lookups and support messages. Each method only describes a request.
 * A caller builds the implementation from a Retrofit instance, as ChangePasswordActivity does
 * through ApiClient, and must then enqueue or execute the returned Call. Relative paths resolve
 * against that instance's base URL. Replies are parsed into UserLoginObj, UserObj or Nickname, or
 * left as raw JsonElement for the caller to read.
 */
package in.mivinor.login.interfaces;

import com.google.gson.JsonElement;

import in.mivinor.login.model.Nickname;
import in.mivinor.login.model.UserLoginObj;
import in.mivinor.login.model.UserObj;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LoginApiInterface {

    /**
     * Social sign-in with the Google details sent as form fields; the device key goes in the query
     * string instead of the body.
     */
    @FormUrlEncoded
    @POST("users/socialLogin.json")
    Call<UserLoginObj> googleLoginCall(@Field("email") String mail, @Field("name") String name, @Field("security_token") String token, @Field("google_id") String id, @Query("_uniqueDeviceKey") String uniqueKey, @Field("signup_source") String cpSource);

    /**
     * Sends one encrypted text and the device type in place of the separate Google fields.
     */
    @FormUrlEncoded
    @POST("users/googleSignin.json")
    Call<UserLoginObj> googleEncryptLoginCall(@Field("enText") String token, @Field("device_type") String deviceType);


    /**
     * Every search carries the fixed is_undergrad=true parameter.
     */
    @GET("institutes/search.json?is_undergrad=true&name=")
    Call<JsonElement> getUniversitySuggestion(@Query("name") String str);

    @GET("countries.json")
    Call<JsonElement> getCountryCodes();

    /**
     * Sent as multipart; the part supplied by the caller carries its own name, filename and media
     * type.
     */
    @Multipart
    @POST("users/uploadImage.json")
    Call<UserLoginObj> uploadImage(@Part MultipartBody.Part file);

    @GET("cities/search.json")
    Call<JsonElement> getAutoCompleteCitySuggestion(@Query("name") String str);

    /**
     * Confirms the reset code mailed to the given address.
     */
    @GET("users/verify_password_reset_code.json")
    Call<UserLoginObj> verifyEmailCode(@Query("email") String str, @Query("password_reset_code") String str1);

    /**
     * Uses the same endpoint as checkExistance; the password_reset flag is the only difference.
     */
    @GET("users/validate-email.json")
    Call<JsonElement> sendCodeToMail(@Query("email") String str, @Query("password_reset") boolean str1);


    /**
     * Sends only the email, with no password_reset parameter.
     */
    @GET("users/validate-email.json")
    Call<JsonElement> checkExistance(@Query("email") String str);

    @GET("users/view/{uuid}.json")
    Call<UserObj> getUserDetails1(@Path("uuid") String id, @Query("_uniqueDeviceKey") String uniqueKey);

    /**
     * Uses the same endpoint as changePassword and saveUserInfo but leaves the reply as raw JSON,
     * which ChangePasswordActivity parses itself.
     */
    @FormUrlEncoded
    @POST("users/edit/{user_id}.json")
    Call<JsonElement> savePassword(@Path("user_id") String user_id, @Field("password") String password);

    /**
     * Sends the same request as savePassword, but the reply is mapped to UserLoginObj.
     */
    @FormUrlEncoded
    @POST("users/edit/{user_id}.json")
    Call<UserLoginObj> changePassword(@Path("user_id") String user_id, @Field("password") String password);


    /**
     * Each map entry becomes one form field, so the caller chooses which profile fields change.
     */
    @FormUrlEncoded
    @POST("users/edit/{user_id}.json")
    Call<UserLoginObj> saveUserInfo(@Path("user_id") String user_id, @FieldMap Map<String, String> fieldMap);

    /**
     * Asks the server to text a code to the phone; verifyOTPCode then submits that code for the
     * same user id.
     */
    @FormUrlEncoded
    @POST("users/sendVerificationSms/{user_id}.json")
    Call<JsonElement> getVerificationMsg(@Path("user_id") String user_id, @Field("phone") String phone,  @Field("phone_calling_code") String phone_calling_code);

    @FormUrlEncoded
    @POST("users/verify-phone/{user_id}.json")
    Call<JsonElement> verifyOTPCode(@Path("user_id") String user_id, @Field("phone_verification_code") String otpCode);


    @FormUrlEncoded
    @POST("users/login.json")
    Call<UserLoginObj> doEmailLogin(@Field("email") String email, @Field("password") String password, @Query("_uniqueDeviceKey") String uniqueKey);

    /**
     * Each map entry becomes one form field of the new account.
     */
    @FormUrlEncoded
    @POST("users/add.json")
    Call<JsonElement> registerNewUser(@FieldMap Map<String, String> fieldMap, @Query("_uniqueDeviceKey") String uniqueKey);


    /**
     * Each text value is its own named part, built by the caller as a RequestBody, and is sent
     * alongside one file part.
     */
    @Multipart
    @POST("contact-messages/add.json")
    Call<JsonElement> callMivinorSupport(@Part("user_id") RequestBody userId,@Part("email") RequestBody email,@Part("device") RequestBody device,@Part("type") RequestBody type,@Part("message") RequestBody message,@Part MultipartBody.Part file);


    /**
     * The nickname goes in the path, where Retrofit URL-encodes it, and the birth year goes as a
     * form field.
     */
    @FormUrlEncoded
    @POST("users/is-nickname-available/{nickname}.json")
    Call<Nickname> checkNickname(@Path("nickname") String nickname, @Field("birth_year") String birth_year);


    /**
     * The phone number goes in the path and the user id as a form field.
     */
    @FormUrlEncoded
    @POST("users/check-user-phone-registered/{phoneNumber}.json")
    Call<JsonElement> validatePhoneNumber(@Path("phoneNumber") String phoneNumber, @Field("user_id") String user_id);
}
