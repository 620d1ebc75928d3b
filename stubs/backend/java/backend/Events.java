package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import static backend.Backend.route;
import static backend.Store.num;
import static backend.Store.str;

/**
 * Part of the stand-in for the app's REST server: events with their venues (each a date, time and
 * place), and the users' registrations for them.
 */
final class Events {

    static final int PAGE_SIZE = 10;

    private Events() {
    }

    static void register() {
        route("GET", "events.json", r -> Users.wrap("events", list(r, true, 1, Integer.MAX_VALUE)));
        route("GET", "events/past-events.json", Events::past);
        route("GET", "events/view/{id}.json", r -> Users.wrap("event", event(event(r.path("id")), r.user, null)));
        route("POST", "event-registrations/add.json", Events::registerUser);
        route("POST", "event-registrations/view/{event_id}/{user_id}.json", r -> registration(event(r.path("event_id")), r.path("user_id")));
        route("GET", "profiles/find/profiles-finder.json", Events::undergradProfiles);
    }

    /** A page of the events that have ended (no venue still to come), latest first; 404 past the last. */
    private static Object past(Backend.Request r) {
        JsonArray events = list(r, false, Math.max(1, Integer.parseInt(r.param("page", "1"))), PAGE_SIZE);
        if (events.size() == 0) throw new Backend.Fail(404, "No more past events");
        return Users.wrap("events", events);
    }

    /** The upcoming events (with their venues still to come), soonest first; or the past ones. */
    private static JsonArray list(Backend.Request r, boolean upcoming, int page, int size) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : Backend.store().all("events")) {
            if (!venues(e, true).isEmpty() == upcoming) found.add(event(e, r.user, upcoming));
        }
        found.sort((x, y) -> str(x, "starts_at").compareTo(str(y, "starts_at")) * (upcoming ? 1 : -1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), (long) page * size); i++) list.add(found.get(i));
        return list;
    }

    private static JsonObject event(String id) {
        JsonObject e = Backend.store().find("events", "id", id);
        if (e == null) throw new Backend.Fail(404, "No such event");
        return e;
    }

    /**
     * An event as the app reads it: its upcoming venues (or, with upcoming false or none to come,
     * all), whether the user is registered and where, and whether registration is closed.
     */
    private static JsonObject event(JsonObject e, JsonObject user, Boolean upcoming) {
        boolean open = !venues(e, true).isEmpty();
        List<JsonObject> venues = venues(e, open && !Boolean.FALSE.equals(upcoming));
        JsonObject event = new JsonObject();
        event.addProperty("id", num(e, "id"));
        event.addProperty("name", str(e, "title"));
        event.addProperty("description", str(e, "description"));
        if (!str(e, "image").isEmpty()) event.addProperty("cover_img_url", str(e, "image"));
        event.addProperty("data", str(e, "data"));
        event.addProperty("user_logged_in", user != null);
        JsonObject registration = user == null ? null : find(num(e, "id"), str(user, "id"));
        event.addProperty("user_registered", registration != null);
        event.addProperty("event_venue_id", num(registration, "event_venue_id"));
        event.addProperty("registration_closed", !open || "true".equals(str(e, "registration_closed")));
        event.addProperty("isLive", false);
        event.addProperty("hasMultipleLocations", venues.size() > 1);
        Set<String> dates = new HashSet<>();
        for (JsonObject v : venues) dates.add(str(v, "starts_at_date"));
        event.addProperty("hasMultipleDates", dates.size() > 1);
        event.add("event_venues", Store.array(venues));
        event.addProperty("starts_at", venues.isEmpty() ? "" : str(venues.get(0), "starts_at"));
        return event;
    }

    /** The event's venues in the shape of the app's UpcomingEvent, soonest first; only those to come when upcoming. */
    private static List<JsonObject> venues(JsonObject e, boolean upcoming) {
        SimpleDateFormat in = format("yyyy-MM-dd h:mm a");
        SimpleDateFormat out = format("yyyy-MM-dd'T'HH:mm:ssZ");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : e.getAsJsonArray("venues")) {
            JsonObject v = element.getAsJsonObject();
            Date start;
            try {
                start = in.parse(str(v, "date") + " " + str(v, "time"));
            } catch (ParseException ex) {
                throw new IllegalStateException(ex);
            }
            if (upcoming && start.before(new Date())) continue;
            JsonObject venue = new JsonObject();
            venue.addProperty("id", num(v, "id"));
            venue.addProperty("event_id", num(e, "id"));
            venue.addProperty("title", str(Backend.store().byId("cities", num(v, "city_id")), "name"));
            venue.addProperty("location", str(v, "venue"));
            venue.addProperty("starts_at", out.format(start));
            venue.addProperty("ends_at", out.format(new Date(start.getTime() + num(v, "duration") * 3600_000L)));
            venue.addProperty("livetime", Store.now());
            venue.addProperty("starts_at_date", format("d MMM yyyy").format(start));
            venue.addProperty("starts_at_time", str(v, "time"));
            venue.addProperty("duration", str(v, "duration"));
            venue.addProperty("is_virtual", "true".equals(str(v, "is_virtual")));
            venue.addProperty("is_external_link", !str(v, "registration_url").isEmpty());
            venue.addProperty("registration_url", str(v, "registration_url"));
            venue.addProperty("google_place_id", str(v, "google_place_id"));
            venue.addProperty("coordinates", str(v, "coordinates"));
            list.add(venue);
        }
        list.sort((x, y) -> str(x, "starts_at").compareTo(str(y, "starts_at")));
        return list;
    }

    /** Registers the user at one of the event's venues still to come; a second registration moves it. */
    private static Object registerUser(Backend.Request r) {
        JsonObject e = event(r.param("event_id"));
        if (Backend.store().find("users", "id", r.param("user_id")) == null) throw new Backend.Fail(422, "No such user");
        boolean venueOpen = false;
        for (JsonObject v : venues(e, true)) venueOpen |= str(v, "id").equals(r.param("event_venue_id"));
        if (!venueOpen || "true".equals(str(e, "registration_closed"))) throw new Backend.Fail(422, "Registration closed for this venue");
        JsonObject registration = find(num(e, "id"), r.param("user_id"));
        if (registration == null) {
            registration = new JsonObject();
            registration.addProperty("event_id", num(e, "id"));
            registration.addProperty("user_id", Integer.parseInt(r.param("user_id")));
            registration.addProperty("created_at", Store.now());
            Backend.store().insert("event_registrations", registration);
        }
        registration.addProperty("event_venue_id", Integer.parseInt(r.param("event_venue_id")));
        registration.addProperty("registration_source", r.param("registration_source", ""));
        return registration(e, r.param("user_id"));
    }

    /** Whether the user is registered for the event ("saved"). */
    private static Object registration(JsonObject e, String userId) {
        JsonObject reply = new JsonObject();
        reply.addProperty("user_id", Integer.parseInt(userId));
        reply.addProperty("event_id", num(e, "id"));
        reply.addProperty("saved", find(num(e, "id"), userId) != null);
        return Users.wrap("eventRegistration", reply);
    }

    private static JsonObject find(int eventId, String userId) {
        for (JsonObject reg : Backend.store().all("event_registrations")) {
            if (num(reg, "event_id") == eventId && str(reg, "user_id").equals(userId)) return reg;
        }
        return null;
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    /**
     * The undergrad profiles that match the finder's filters: term, year, high school institute,
     * and a test's and an English test's score range ("sat_start"/"sat_end" for test_score_type SAT).
     */
    private static Object undergradProfiles(Backend.Request r) {
        JsonArray found = new JsonArray();
        for (JsonObject u : Backend.store().all("users")) {
            JsonObject p = u.getAsJsonObject("undergrad_user_profile");
            if (p == null || !matches(p, "term", r.param("term")) || !matches(p, "year", r.param("year"))
                    || !matches(p, "institute_id", r.param("ug_institute_id"))
                    || !inRange(p, "highest_test_score_exam", "highest_test_score", r.param("test_score_type"), r)
                    || !inRange(p, "highest_eng_test_exam", "highest_eng_test_score", r.param("language_score_type"), r)) continue;
            JsonObject profile = p.deepCopy();
            profile.add("user", Store.pick(u, "id", "uuid", "name", "nickname", "profile_picture_url", "interested_for"));
            found.add(profile);
        }
        return Users.wrap("userProfiles", found);
    }

    private static boolean matches(JsonObject profile, String field, String value) {
        return value == null || value.isEmpty() || str(profile, field).equalsIgnoreCase(value);
    }

    /** With a range of a type (e.g. SAT), the profile's score of that exam lies within type_start..type_end. */
    private static boolean inRange(JsonObject profile, String examField, String scoreField, String type, Backend.Request r) {
        String key = String.valueOf(type).toLowerCase(Locale.ENGLISH);
        if (r.param(key + "_start", "").isEmpty() && r.param(key + "_end", "").isEmpty()) return true;
        int score = num(profile, scoreField);
        return str(profile, examField).equalsIgnoreCase(type) && score >= Integer.parseInt(r.param(key + "_start", "0"))
                && score <= Integer.parseInt(r.param(key + "_end", String.valueOf(Integer.MAX_VALUE)));
    }
}
