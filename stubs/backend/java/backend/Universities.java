/*
 * Serves the university part of the backend as in-memory HTTP handlers, which register() must bind
 * through Backend.route before any of these paths answer. Each handler reads records from the
 * shared store, joins a university's missing review fields through full(), and turns universities
 * into list entries with region, country and currency through summary(). Filtering, sorting and
 * paging happen in memory, ten records to a page. Replies go through Users.wrap, and a missing
 * record, a page past the end or a lead without an email is thrown as Backend.Fail with 404 or
 * 400. addCrmLead inserts each lead into the store with the next free id.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Backend.route;
import static backend.Store.num;
import static backend.Store.pick;
import static backend.Store.str;

/**
 * Part of the stand-in for the app's REST server: universities (list, trending, search, review
 * page), regions, course groups, courses and their deadlines, and the banner's CRM lead. A
 * university's review fields that seed.json leaves out come from the "university_reviews" record
 * of the same id.
 */
final class Universities {

    private static final int PAGE_SIZE = 10;

    private Universities() {
    }

    static void register() {
        route("GET", "universities/search.json", Universities::search);
        route("GET", "universities/trending.json", Universities::trending);
        route("GET", "universities/mobile_handler.json", Universities::mobileHandler);
        route("GET", "universities/reviews/{id}.json", Universities::review);
        route("GET", "regions.json", Universities::regions);
        route("GET", "course-groups.json", r -> courseGroups(r.param("name", ""), n(r, "course_category_id")));
        route("GET", "course-groups/search.json", r -> courseGroups(r.param("name", ""), 0));
        route("GET", "university-course-deadlines.json", Universities::deadlines);
        route("GET", "university-courses/view/{id}.json", Universities::course);
        route("POST", "users/addCrmLead.json", Universities::addCrmLead);
        route("GET", "services/university-applications", r -> Users.wrap("universities", list(partners())));
    }

    /** Universities whose name or abbreviation contains the term (any case). */
    private static Object search(Backend.Request r) {
        String term = r.param("name", "").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : Backend.store().all("universities")) {
            if (str(u, "name").toLowerCase().contains(term) || str(u, "abbreviation").toLowerCase().equals(term)) found.add(u);
        }
        return Users.wrap("universities", list(found));
    }

    /** Every university, the most applied to first. */
    private static Object trending(Backend.Request r) {
        List<JsonObject> all = new ArrayList<>(Backend.store().all("universities"));
        all.sort(Comparator.comparingInt(u -> -applications(u, 0)));
        return Users.wrap("universities", list(all.subList(0, Math.min(PAGE_SIZE, all.size()))));
    }

    /** One page (page 0 and 1 are the first) of the universities of a country that pass the filters, best ranked first. */
    private static Object mobileHandler(Backend.Request r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject stored : Backend.store().all("universities")) {
            JsonObject u = full(stored);
            JsonObject region = Places.region(num(u, "region_id"));
            if (r.param("country_id") != null && num(region, "country_id") != n(r, "country_id")) continue;
            if (!teaches(u, n(r, "course_id"), n(r, "course_category_id"))) continue;
            if (r.param("region") != null && !r.param("region").isEmpty()
                    && !Arrays.asList(r.param("region").split(",")).contains(str(u, "region_id"))) continue;
            if (r.param("type") != null && !r.param("type").equalsIgnoreCase(str(u, "type"))) continue;
            if (r.param("country_rank") != null && (num(u, "country_rank") == 0 || num(u, "country_rank") > n(r, "country_rank"))) continue;
            if (!atLeast(u, "financial_aid_rating", r) || !atLeast(u, "placements_rating", r)) continue;
            if (!within(u, "average_annual_fee", r.param("fee")) || !within(u, "average_annual_expense", r.param("average_annual_expense"))
                    || !within(u, "acceptance_ratio", r.param("acceptance_ratio"))) continue;
            found.add(stored);
        }
        found.sort(Comparator.comparingInt(u -> num(full(u), "country_rank") == 0 ? Integer.MAX_VALUE : num(full(u), "country_rank")));
        int page = Math.max(1, n(r, "page"));
        JsonObject reply = Users.wrap("universities", list(page(found, page)));
        reply.addProperty("page_count", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        reply.addProperty("result_count", found.size());
        return reply;
    }

    /** A university's review page, its courses only of course-category-id when one is given. */
    private static Object review(Backend.Request r) {
        JsonObject stored = Backend.store().byId("universities", n(r, "id"));
        if (stored == null) throw new Backend.Fail(404, "No university " + r.path("id"));
        int category = n(r, "course-category-id");
        JsonObject u = summary(stored);
        JsonObject details = full(stored);
        for (String field : new String[]{"country_rank", "average_annual_expense", "average_gre_quant_score", "website_url", "type",
                "enrollment", "weather_api", "placements_rating", "financial_aid_rating", "location_rating"}) {
            u.add(field, details.has(field) ? details.get(field) : JsonNull.INSTANCE);
        }
        for (Map.Entry<String, JsonElement> e : details.entrySet()) {
            if (e.getKey().endsWith("_text") || e.getKey().startsWith("temperature_") || e.getKey().endsWith("_in_usd")
                    || e.getKey().equals("digital_marketing") || e.getKey().equals("partner_university")) u.add(e.getKey(), e.getValue());
        }
        u.addProperty("university_weather_data", details.has("temperature_jan_to_mar"));
        u.addProperty("applications_total", applications(stored, 1));
        u.addProperty("admits_total", applications(stored, 2));
        JsonArray categories = new JsonArray();
        JsonArray courses = new JsonArray();
        List<Integer> seen = new ArrayList<>();
        for (JsonElement c : stored.getAsJsonArray("courses")) {
            JsonObject course = universityCourse(stored, c.getAsJsonObject());
            int id = num(course.getAsJsonObject("course").getAsJsonObject("course_group"), "course_category_id");
            if (!seen.contains(id)) {
                seen.add(id);
                categories.add(Users.wrap("course_category", pick(Backend.store().byId("course_categories", id), "id", "name", "url_alias")));
            }
            if (category == 0 || category == id) courses.add(course);
        }
        u.add("course_category", pick(Backend.store().byId("course_categories", category), "id", "name", "url_alias"));
        u.add("course_categories", categories);
        u.add("university_courses", courses);
        JsonArray chats = new JsonArray();
        for (JsonObject g : Backend.store().all("group_chats")) {
            if (num(g, "university_id") != num(stored, "id")) continue;
            JsonObject chat = pick(g, "id", "firestore_group_id", "name", "logo");
            JsonArray members = g.has("members") ? g.getAsJsonArray("members") : new JsonArray();
            chat.addProperty("is_group_member", r.user != null && members.toString().contains("\"" + str(r.user, "uuid") + "\""));
            chat.addProperty("is_group_active", !g.has("is_active") || g.get("is_active").getAsBoolean());
            chat.addProperty("member_count", members.size());
            chats.add(chat);
        }
        u.add("group_chats", chats);
        return Users.wrap("university", u);
    }

    /** The regions of a country. */
    private static Object regions(Backend.Request r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject region : Backend.store().all("regions")) {
            if (r.param("country_id") == null || num(region, "country_id") == n(r, "country_id")) {
                found.add(pick(region, "id", "name", "abbreviation", "country_id"));
            }
        }
        return Users.wrap("regions", Store.array(found));
    }

    /** Course groups whose name contains the term, within one course category when it is not 0. */
    private static Object courseGroups(String term, int category) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : Backend.store().all("course_groups")) {
            if (str(g, "name").toLowerCase().contains(term.trim().toLowerCase()) && (category == 0 || num(g, "course_category_id") == category)) {
                found.add(g.deepCopy());
            }
        }
        return Users.wrap("courseGroups", Store.array(found));
    }

    /** One page of the deadlines that pass the filters (0 is none), the earliest first; a page past the last is 404. */
    private static Object deadlines(Backend.Request r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : Backend.store().all("universities")) {
            if (n(r, "university_id") != 0 && num(u, "id") != n(r, "university_id")) continue;
            for (JsonElement c : u.getAsJsonArray("courses")) {
                JsonObject course = c.getAsJsonObject();
                if (n(r, "course_group_id") != 0 && num(course, "course_group_id") != n(r, "course_group_id")) continue;
                for (JsonElement d : course.getAsJsonArray("deadlines")) {
                    if (n(r, "deadline_type_id") != 0 && num(d.getAsJsonObject(), "deadline_type_id") != n(r, "deadline_type_id")) continue;
                    JsonObject deadline = deadline(d.getAsJsonObject());
                    deadline.addProperty("university_course_id", num(course, "id"));
                    JsonObject universityCourse = pick(course, "id", "degree");
                    universityCourse.addProperty("university_id", num(u, "id"));
                    universityCourse.add("university", pick(u, "id", "name"));
                    universityCourse.add("course", pick(course, "id", "name"));
                    deadline.add("university_course", universityCourse);
                    deadline.add("university", pick(u, "id", "name"));
                    found.add(deadline);
                }
            }
        }
        found.sort(Comparator.comparing(d -> str(d, "deadline_date")));
        int page = Math.max(1, n(r, "page"));
        if (page > 1 && (page - 1) * PAGE_SIZE >= found.size()) throw new Backend.Fail(404, "No page " + page);
        return Users.wrap("universityCourseDeadlines", Store.array(page(found, page)));
    }

    /** One course of a university, with the university and the course's deadlines. */
    private static Object course(Backend.Request r) {
        for (JsonObject u : Backend.store().all("universities")) {
            for (JsonElement c : u.getAsJsonArray("courses")) {
                if (num(c.getAsJsonObject(), "id") == n(r, "id")) {
                    JsonObject course = universityCourse(u, c.getAsJsonObject());
                    course.add("university", summary(u));
                    return Users.wrap("universityCourse", course);
                }
            }
        }
        throw new Backend.Fail(404, "No university course " + r.path("id"));
    }

    /** Stores the banner's lead: who asked, from where. */
    private static Object addCrmLead(Backend.Request r) {
        if (r.param("Email", "").isEmpty()) throw new Backend.Fail(400, "Email is required");
        JsonObject lead = new JsonObject();
        for (String field : new String[]{"Name", "Mobile", "Email", "Campaign_Src", "Campaign_Medium", "Lead_Source"}) {
            lead.addProperty(field, r.param(field, ""));
        }
        lead.addProperty("created_at", Store.now());
        Backend.store().insert("crm_leads", lead);
        JsonObject saved = new JsonObject();
        saved.addProperty("saved", true);
        saved.addProperty("id", num(lead, "id"));
        return Users.wrap("crmLead", saved);
    }

    /** The university record with its review fields (from "university_reviews") joined. */
    private static JsonObject full(JsonObject u) {
        JsonObject full = u.deepCopy();
        JsonObject details = Backend.store().byId("university_reviews", num(u, "id"));
        if (details != null) {
            for (Map.Entry<String, JsonElement> e : details.entrySet()) {
                if (!full.has(e.getKey())) full.add(e.getKey(), e.getValue());
            }
        }
        return full;
    }

    /** A university as the lists read it: with its region, country and the country's currency. */
    private static JsonObject summary(JsonObject u) {
        JsonObject s = pick(full(u), "id", "name", "abbreviation", "logo", "bg_image", "url_alias", "acceptance_ratio",
                "average_annual_fee", "region_id");
        JsonObject region = Places.region(num(u, "region_id"));
        JsonObject country = region.getAsJsonObject("country");
        JsonObject forex = Backend.store().find("forex_currencies", "country_id", str(country, "id"));
        country.add("forex_currency", forex == null ? JsonNull.INSTANCE : pick(forex, "symbol", "code"));
        s.add("region", region);
        return s;
    }

    private static JsonArray list(List<JsonObject> universities) {
        JsonArray a = new JsonArray();
        for (JsonObject u : universities) a.add(summary(u));
        return a;
    }

    /** A course as a university_course: its course and group, and its deadlines. */
    private static JsonObject universityCourse(JsonObject u, JsonObject c) {
        JsonObject course = pick(c, "id");
        course.add("degree", c.has("degree") ? c.get("degree") : JsonNull.INSTANCE);
        course.addProperty("university_id", num(u, "id"));
        JsonObject inner = pick(c, "id", "name", "course_group_id");
        inner.add("course_group", pick(Backend.store().byId("course_groups", num(c, "course_group_id")), "id", "name", "course_category_id"));
        course.add("course", inner);
        course.add("university_course_deadlines", deadlines(c));
        return course;
    }

    /** A stored course's deadlines, each as the app parses it. */
    static JsonArray deadlines(JsonObject c) {
        JsonArray deadlines = new JsonArray();
        for (JsonElement d : c.getAsJsonArray("deadlines")) deadlines.add(deadline(d.getAsJsonObject()));
        return deadlines;
    }

    /** A deadline with its type, its date as the app parses it (2025-12-15T00:00:00+0000). */
    private static JsonObject deadline(JsonObject d) {
        JsonObject deadline = pick(d, "id", "deadline_type_id");
        deadline.addProperty("deadline_date", str(d, "deadline_date") + "T00:00:00+0000");
        deadline.add("university_course_deadline_type",
                pick(Backend.store().byId("university_course_deadline_types", num(d, "deadline_type_id")), "id", "type"));
        return deadline;
    }

    /** Whether a course of the university is in the group (or the category), 0 being any. */
    private static boolean teaches(JsonObject u, int group, int category) {
        for (JsonElement c : u.getAsJsonArray("courses")) {
            int g = num(c.getAsJsonObject(), "course_group_id");
            if ((group == 0 || g == group) && (category == 0 || num(Backend.store().byId("course_groups", g), "course_category_id") == category)) {
                return true;
            }
        }
        return false;
    }

    private static boolean atLeast(JsonObject u, String field, Backend.Request r) {
        return r.param(field) == null || num(u, field) >= n(r, field);
    }

    /** Whether the field lies in "min,max" (always, with no range). */
    private static boolean within(JsonObject u, String field, String range) {
        if (range == null || !range.contains(",")) return true;
        String[] bounds = range.split(",");
        double value = Double.parseDouble(str(u, field).isEmpty() ? "-1" : str(u, field));
        return value >= Double.parseDouble(bounds[0]) && value <= Double.parseDouble(bounds[1]);
    }

    /** How many applications (status 0) or those of one status went to the university's courses. */
    private static int applications(JsonObject u, int status) {
        List<Integer> courses = new ArrayList<>();
        for (JsonElement c : u.getAsJsonArray("courses")) courses.add(num(c.getAsJsonObject(), "id"));
        int count = 0;
        for (JsonObject user : Backend.store().all("users")) {
            if (!user.has("application_statuses")) continue;
            for (JsonElement a : user.getAsJsonArray("application_statuses")) {
                JsonObject application = a.getAsJsonObject();
                if (courses.contains(num(application, "university_course_id")) && (status == 0 || num(application, "status") == status)) count++;
            }
        }
        return count;
    }

    private static List<JsonObject> partners() {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : Backend.store().all("universities")) {
            if (full(u).has("partner_university") && !full(u).get("partner_university").isJsonNull()) found.add(u);
        }
        return found;
    }

    /** A query, form or path parameter as a number: 0 when absent or not numeric. */
    private static int n(Backend.Request r, String name) {
        try {
            return Integer.parseInt(r.pathParams.containsKey(name) ? r.path(name) : r.param(name, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }
}
