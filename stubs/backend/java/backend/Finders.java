package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static backend.Backend.route;
import static backend.Store.num;
import static backend.Store.pick;
import static backend.Store.str;
import static backend.Users.wrap;

/**
 * Part of the stand-in for the app's REST server: the grad school finder (courses ranked from the
 * entered scores against their admits' scores), the profile and applicant finders (users whose
 * profile passes the filters, or the asking user's interests), and roommates (users going to the
 * same university in the same term).
 */
final class Finders {

    private static final int PAGE_SIZE = 10;
    private static final String[] STATUSES = {"", "Applied", "Admit", "Reject", "Interested"};

    private Finders() {
    }

    static void register() {
        route("POST", "grad-school-finder/get-universities.json", Finders::gradSchools);
        route("POST", "user-profiles/find/matching-profiles.json", r -> matching(r, false));
        route("POST", "user-profiles/find/matching-applicants.json", r -> matching(r, true));
        route("GET", "user-profiles/find-roommates/{userId}.json", Finders::roommates);
    }

    /**
     * The courses of the course group, each ranked by how the entered GRE quant score compares
     * with its admits' average (the university's average with no admits): 3 or more below is
     * ambitious, 3 or more above safe, else moderate.
     */
    private static Object gradSchools(Backend.Request r) {
        JsonObject reply = new JsonObject();
        for (String group : new String[]{"ambitious", "moderate", "safe"}) reply.add(group, new JsonArray());
        int quant = Integer.parseInt(r.param("gre_quant_score", "0"));
        for (JsonObject u : Backend.store().all("universities")) {
            JsonObject review = Backend.store().byId("university_reviews", num(u, "id"));
            for (JsonElement c : u.getAsJsonArray("courses")) {
                JsonObject course = c.getAsJsonObject();
                if (num(course, "course_group_id") != Integer.parseInt(r.param("course_group_id", "0"))) continue;
                List<JsonObject> admits = applicants(num(course, "id"), 2);
                double bar = admits.isEmpty() ? num(review, "average_gre_quant_score") : average(admits, "gre_quant_score", null, null);
                JsonObject row = new JsonObject();
                row.addProperty("university_course_id", num(course, "id"));
                row.addProperty("university_id", num(u, "id"));
                row.addProperty("university_name", str(u, "name"));
                row.addProperty("course_name", str(course, "name"));
                JsonObject region = Places.region(num(u, "region_id"));
                row.addProperty("state", str(region, "name"));
                row.addProperty("country", str(region.getAsJsonObject("country"), "name"));
                row.addProperty("average_gre_score", shown(average(admits, "gre_score", null, null)));
                row.addProperty("average_ug_score", shown(average(admits, "ug_score", "ug_score_key", r.param("ug_score_key"))));
                row.addProperty("average_en_exam_score", shown(average(admits, "en_exam_score", "en_exam_key", r.param("en_exam_key"))));
                row.addProperty("average_work_experience_months", (int) Math.max(0, average(admits, "work_experience_months", null, null)));
                String group = quant - bar <= -3 ? "ambitious" : quant - bar >= 3 ? "safe" : "moderate";
                reply.getAsJsonArray(group).add(row);
            }
        }
        return reply;
    }

    /** The profiles of the users with an application of that status (0 any) to the course. */
    private static List<JsonObject> applicants(int courseId, int status) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : Backend.store().all("users")) {
            for (JsonObject a : applications(u)) {
                if (num(a, "university_course_id") == courseId && (status == 0 || num(a, "status") == status)) found.add(profile(u));
            }
        }
        return found;
    }

    /** The average of a field over the profiles (those whose key field has that value, when given); -1 for none. */
    private static double average(List<JsonObject> profiles, String field, String key, String value) {
        double sum = 0;
        int count = 0;
        for (JsonObject p : profiles) {
            if (str(p, field).isEmpty() || key != null && !str(p, key).equals(value)) continue;
            sum += Double.parseDouble(str(p, field));
            count++;
        }
        return count == 0 ? -1 : sum / count;
    }

    private static String shown(double average) {
        return average < 0 ? "-" : average == Math.rint(average) ? String.valueOf((long) average) : String.format("%.1f", average);
    }

    /**
     * One page of the master's users (not the asking user_id) whose profile passes the form's
     * filters; with no course group given, the asking user's own. Applicants are one row per
     * application: to the listed courses ("applications"), else to any course of that group, of
     * application_status (0 any) or the user's final choice (final_university_course). An
     * undergrad asking for profiles gets the other undergrads instead.
     */
    private static Object matching(Backend.Request r, boolean applicants) {
        JsonObject me = Backend.store().find("users", "id", r.param("user_id", ""));
        String group = r.param("interested_course_group_id", str(profile(me), "interested_course_group_id"));
        List<JsonObject> rows = new ArrayList<>();
        boolean undergrad = !applicants && "U".equals(str(me, "interested_for"));
        for (JsonObject u : Backend.store().all("users")) {
            JsonObject p = profile(u);
            if (undergrad) {
                if (u != me && "U".equals(str(u, "interested_for")) && u.has("undergrad_user_profile") && u.get("undergrad_user_profile").isJsonObject() && num(u, "is_blocked") != 1) rows.add(undergradRow(u));
                continue;
            }
            if (u == me || !"M".equals(str(u, "interested_for")) || p.size() == 0 || num(u, "is_blocked") == 1) continue;
            if (!passes(p, r) || !group.isEmpty() && !applicants && !group.equals(str(p, "interested_course_group_id"))) continue;
            if (!applicants) {
                rows.add(row(u, p, null));
                continue;
            }
            for (JsonObject a : applications(u)) {
                JsonObject course = Users.universityCourse(num(a, "university_course_id"));
                if (course == null) continue;
                boolean listed = r.param("applications", "").isEmpty()
                        ? group.isEmpty() || group.equals(str(course, "course_group_id"))
                        : Arrays.asList(r.param("applications").split(",")).contains(str(course, "id"));
                boolean status = "true".equals(r.param("final_university_course"))
                        ? num(a, "university_course_id") == num(p, "final_university_course_id")
                        : "0".equals(r.param("application_status", "0")) || r.param("application_status").equals(str(a, "status"));
                if (listed && status) rows.add(row(u, p, a));
            }
        }
        int page = Math.max(1, Integer.parseInt(r.param("page", "1")));
        JsonObject reply = wrap("userProfiles", Store.array(rows.subList(Math.min(rows.size(), (page - 1) * PAGE_SIZE), Math.min(rows.size(), page * PAGE_SIZE))));
        reply.addProperty("pageCount", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        reply.addProperty("resultCount", rows.size());
        return reply;
    }

    /** Whether the profile passes each filter the form fills: the same term, year, keys and visa, at least the scores. */
    private static boolean passes(JsonObject p, Backend.Request r) {
        for (String same : new String[]{"term", "year", "visa_status", "ug_institute_id", "en_exam_key", "ug_score_key"}) {
            if (!r.param(same, "").isEmpty() && !r.param(same).equalsIgnoreCase(str(p, same))) return false;
        }
        for (String least : new String[]{"gre_score", "en_exam_score", "ug_score", "work_experience_months"}) {
            if (r.param(least, "").isEmpty()) continue;
            if (str(p, least).isEmpty() || Double.parseDouble(str(p, least)) < Double.parseDouble(r.param(least))) return false;
        }
        if (r.param("gre_date[year]", "").isEmpty()) return true;
        String after = String.format("%s-%02d-%02d", r.param("gre_date[year]"), Integer.parseInt(r.param("gre_date[month]", "1")),
                Integer.parseInt(r.param("gre_date[day]", "1")));
        return !str(p, "gre_date").isEmpty() && str(p, "gre_date").compareTo(after) >= 0;
    }

    /** A result row as the lists read it: the user, the profile's scores, and the application when there is one. */
    private static JsonObject row(JsonObject u, JsonObject p, JsonObject application) {
        JsonObject row = new JsonObject();
        row.add("user", pick(u, "id", "name", "uuid", "profile_picture_url", "interested_for"));
        JsonObject profile = pick(p, "term", "year", "gre_score", "ug_score", "work_experience_months", "en_exam_score");
        for (String f : new String[]{"term", "year", "gre_score", "ug_score", "work_experience_months", "en_exam_score"}) {
            if (!profile.has(f)) profile.add(f, JsonNull.INSTANCE);
        }
        String date = str(p, "gre_date");
        if (date.isEmpty()) profile.add("gre_date", JsonNull.INSTANCE);
        else profile.addProperty("gre_date", date);
        profile.addProperty("ug_score_pattern", num(p, "ug_score_key") == 2 ? "%" : "CGPA");
        profile.addProperty("en_exam_pattern", num(p, "en_exam_key") == 1 ? "IELTS" : "TOEFL");
        profile.addProperty("interested_course_group_name", str(Backend.store().byId("course_groups", num(p, "interested_course_group_id")), "name"));
        row.add("profile", profile);
        if (application != null) {
            JsonObject course = Users.universityCourse(num(application, "university_course_id"));
            JsonObject a = new JsonObject();
            a.addProperty("university_name", str(course.getAsJsonObject("university"), "name"));
            a.addProperty("course_name", str(course.getAsJsonObject("course"), "name"));
            a.addProperty("status", STATUSES[Math.min(4, Math.max(0, num(application, "status")))]);
            row.add("application", a);
        }
        return row;
    }

    /** An undergrad's row as the undergrad list reads it: the user, and the profile's term, year, board and highest scores beside it. */
    private static JsonObject undergradRow(JsonObject u) {
        JsonObject p = u.getAsJsonObject("undergrad_user_profile");
        JsonObject row = new JsonObject();
        for (String f : new String[]{"term", "year", "board", "high_school_score", "highest_test_score_exam", "highest_test_score", "highest_eng_test_exam", "highest_eng_test_score"}) {
            row.add(f, p.has(f) ? p.get(f).deepCopy() : JsonNull.INSTANCE);
        }
        row.add("user", pick(u, "id", "name", "uuid", "profile_picture_url", "interested_for"));
        return row;
    }

    /** One page of the users whose final choice is a course at the user's final university, in the same term and year. */
    private static Object roommates(Backend.Request r) {
        JsonObject me = Backend.store().find("users", "id", r.path("userId"));
        if (me == null) throw new Backend.Fail(404, "No such user");
        JsonObject mine = Users.universityCourse(num(profile(me), "final_university_course_id"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : Backend.store().all("users")) {
            JsonObject p = profile(u);
            JsonObject theirs = Users.universityCourse(num(p, "final_university_course_id"));
            if (u == me || mine == null || theirs == null || num(theirs, "university_id") != num(mine, "university_id")
                    || !str(p, "term").equals(str(profile(me), "term")) || !str(p, "year").equals(str(profile(me), "year"))) continue;
            JsonObject row = pick(p, "term", "year");
            row.addProperty("user_id", num(u, "id"));
            row.add("user", pick(u, "name", "uuid"));
            row.add("final_university_course", theirs);
            rows.add(row);
        }
        int page = Math.max(1, Integer.parseInt(r.param("page", "1")));
        JsonObject reply = wrap("roommates", Store.array(rows.subList(Math.min(rows.size(), (page - 1) * PAGE_SIZE), Math.min(rows.size(), page * PAGE_SIZE))));
        reply.addProperty("page_count", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return reply;
    }

    /** The user's master's profile, empty when none. */
    private static JsonObject profile(JsonObject u) {
        return u != null && u.has("user_profile") && u.get("user_profile").isJsonObject() ? u.getAsJsonObject("user_profile") : new JsonObject();
    }

    private static List<JsonObject> applications(JsonObject u) {
        List<JsonObject> found = new ArrayList<>();
        if (u.has("application_statuses")) for (JsonElement a : u.getAsJsonArray("application_statuses")) found.add(a.getAsJsonObject());
        return found;
    }
}
