/*
 * Retrofit declarations for the event list, single event, registration check, registration submit,
 * profile search and paged past-event requests. Paths are relative to the base URL of the Retrofit
 * instance that creates this interface. Each method returns an unstarted Call that the caller must
 * enqueue or execute.
 */
package in.mivinor.events.api;

import com.google.gson.JsonElement;

import in.mivinor.events.model.EventsBase;
import in.mivinor.events.model.RegistrationResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface EventsAPI {

    @GET("events.json")
    Call<EventsBase> getEvents();

    @GET("events/view/{event_id}.json")
    Call<EventsBase> getEventById(@Path("event_id") String eventId);

    /**
     * POST with both ids carried only in the path and no request body.
     */
    @POST("event-registrations/view/{event_id}/{user_id}.json")
    Call<RegistrationResponse> checkRegistration(@Path("event_id") String eventId, @Path("user_id") String userId);

    @POST("event-registrations/add.json")
    @FormUrlEncoded
    Call<RegistrationResponse> registerForEvent(@Field("user_id") String userId,
                                                @Field("event_id") String eventId,
                                                @Field("registration_source") String registrationSource,
                                                @Field("event_venue_id") String venueId);

    /**
     * These two methods hit the same endpoint with caller-built query maps and return raw JSON for
     * the caller to parse.
     */
    @GET("profiles/find/profiles-finder.json")
    Call<JsonElement> getUndergradProfileList(@QueryMap Map<String, String> params);

    @GET("profiles/find/profiles-finder.json")
    Call<JsonElement> fetchPost(@QueryMap Map<String, String> params);

    /**
     * page is sent as a query parameter; EventsFragment starts it at 1.
     */
    @GET("events/past-events.json")
    Call<EventsBase> getPastEvents(@Query("page") int page);
}
