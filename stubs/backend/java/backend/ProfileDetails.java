package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static backend.Backend.route;
import static backend.Store.num;
import static backend.Store.pick;
import static backend.Store.str;
import static backend.Users.wrap;

/**
 * Part of the stand-in for the app's REST server: the profile details a user adds after sign-up
 * (user-profiles, undergrad-user-profiles), applications (application-statuses), university
 * courses, course-group pages and visa experiences.
 */
final class ProfileDetails {

    private static final String[] EN_EXAMS = {null, "IELTS", "TOEFL", "PTE"};
    private static final String[] UG_SCORE_FORMATS = {null, "CGPA", "%"};

    private ProfileDetails() {
    }

    static void register() {
        route("POST", "user-profiles/add.json", r -> editProfile(user(r.param("user_id")), r));
        route("POST", "user-profiles/edit/{id}.json", r -> editProfile(user(r.path("id")), r));
        route("POST", "undergrad-user-profiles/add.json", r -> wrap("undergradUserProfile", pick(undergrad(r.requireUser()), "id")));
        route("GET", "undergrad-user-profiles/get.json", ProfileDetails::undergradDetails);
        route("POST", "undergrad-user-profiles/add/{id}.json", ProfileDetails::editUndergrad);
        route("GET", "universityCourses/findRelated.json", ProfileDetails::related);
        route("POST", "application-statuses/edit.json", ProfileDetails::editApplication);
        route("POST", "application-statuses/edit/.json", ProfileDetails::editApplication);
        route("GET", "application-statuses/find-admits-rejects/{id}/{status}.json", ProfileDetails::admitsRejects);
        route("GET", "university-courses/list-by-university/{id}.json", r -> wrap("universityCourses", Store.array(courses(r.path("id"), ""))));
        route("GET", "university-courses/search.json", r -> wrap("universityCourses", Store.array(courses(r.param("university_id"), r.param("name", "")))));
        route("GET", "course-groups/view/{id}.json", ProfileDetails::courseGroup);
        route("GET", "visa-experiences/add.json", ProfileDetails::visaExperience);
        route("POST", "visa-experiences/edit/{id}.json", ProfileDetails::editVisa);
        route("POST", "visa-experiences/save-questions/{id}.json", ProfileDetails::saveQuestion);
        route("POST", "user-profile-extras/add.json", ProfileDetails::addExtras);
    }

    // ---- profiles ----

    /** Writes the form into the user's master's profile; dates sent as x[day|month|year] become x. */
    private static Object editProfile(JsonObject u, Backend.Request r) {
        if (!u.has("user_profile") || !u.get("user_profile").isJsonObject()) u.add("user_profile", new JsonObject());
        JsonObject p = u.getAsJsonObject("user_profile");
        edit(p, dates(r.params));
        // gre_score, the GRE total that profiles show, is Verbal + Quant; none when the GRE scores are cleared
        int gre = num(p, "gre_verbal_score") + num(p, "gre_quant_score");
        if (r.params.containsKey("gre_verbal_score")) p.addProperty("gre_score", gre > 0 ? String.valueOf(gre) : null);
        // the names profiles show beside the keys the app sends: English exam 1 IELTS, 2 TOEFL, 3 PTE; undergrad score 1 CGPA, 2 %, 0 none
        if (r.params.containsKey("en_exam_key")) p.addProperty("en_exam_format", EN_EXAMS[num(p, "en_exam_key")]);
        if (r.params.containsKey("ug_score_key")) p.addProperty("ug_score_format", UG_SCORE_FORMATS[num(p, "ug_score_key")]);
        JsonObject reply = p.deepCopy();
        reply.addProperty("saved", true);
        return wrap("userProfile", reply);
    }

    /** Writes the form into the profile; a field sent blank (an optional score, no board yet, the other exam's scores) is stored as null, as the app's models read it. */
    private static void edit(JsonObject p, Map<String, String> form) {
        Users.edit(p, form);
        for (Map.Entry<String, String> f : form.entrySet()) if (f.getValue().trim().isEmpty()) p.add(f.getKey(), JsonNull.INSTANCE);
    }

    /** The form with each date triple x[year], x[month], x[day] joined into x as the app's parser reads it. */
    private static Map<String, String> dates(Map<String, String> form) {
        Map<String, String> out = new HashMap<>(form);
        for (String key : form.keySet()) {
            if (!key.endsWith("[year]")) continue;
            String name = key.substring(0, key.length() - 6);
            String year = out.remove(key), month = out.remove(name + "[month]"), day = out.remove(name + "[day]");
            out.put(name, year.isEmpty() ? "" : String.format("%s-%02d-%02dT00:00:00+0000", year, Integer.parseInt(month), Integer.parseInt(day)));
        }
        return out;
    }

    /** The user's undergrad profile, made (with its own id) when the user has none. */
    private static JsonObject undergrad(JsonObject u) {
        if (!u.has("undergrad_user_profile") || !u.get("undergrad_user_profile").isJsonObject()) {
            int max = 0;
            for (JsonObject other : Backend.store().all("users")) max = Math.max(max, num(other.getAsJsonObject("undergrad_user_profile"), "id"));
            JsonObject p = new JsonObject();
            p.addProperty("id", max + 1);
            u.add("undergrad_user_profile", p);
        }
        return u.getAsJsonObject("undergrad_user_profile");
    }

    private static Object undergradDetails(Backend.Request r) {
        JsonObject u = r.requireUser();
        JsonObject reply = new JsonObject();
        reply.add("boards", Store.array(Backend.store().all("boards")));
        JsonArray grades = new JsonArray();
        for (int g = 9; g <= 12; g++) grades.add(g);
        reply.add("availableGrades", grades);
        JsonArray categories = new JsonArray();
        for (JsonObject c : Backend.store().all("course_categories")) categories.add(pick(c, "id", "name"));
        reply.add("courseCategories", categories);
        reply.add("undergradUserProfile", Users.view(u).get("undergrad_user_profile"));
        reply.add("user", pick(Users.view(u), "id", "name", "email", "uuid", "interested_for", "nickname", "profile_picture_url"));
        return reply;
    }

    /** Writes the form into the undergrad profile with that id, and answers its best test scores. */
    private static Object editUndergrad(Backend.Request r) {
        JsonObject u = r.requireUser();
        JsonObject p = undergrad(u);
        if (num(p, "id") != Integer.parseInt(r.path("id"))) throw new Backend.Fail(404, "No such undergrad profile");
        edit(p, dates(r.params));
        int sat = num(p, "sat_maths_score") + num(p, "sat_read_write_score");
        if (sat > 0 || num(p, "act_composite_score") > 0) {
            p.addProperty("highest_test_score_exam", sat > 0 ? "SAT" : "ACT");
            p.addProperty("highest_test_score", sat > 0 ? sat : num(p, "act_composite_score"));
        }
        if (num(p, "toefl_score") > 0 || !str(p, "ielts_score").isEmpty()) {
            boolean toefl = num(p, "toefl_score") > 0;
            p.addProperty("highest_eng_test_exam", toefl ? "TOEFL" : "IELTS");
            p.addProperty("highest_eng_test_score", toefl ? str(p, "toefl_score") : str(p, "ielts_score"));
        }
        JsonObject reply = Users.view(u).getAsJsonObject("undergrad_user_profile");
        reply.addProperty("saved", true);
        return wrap("undergradUserProfile", reply);
    }

    // ---- applications and courses ----

    /** The university's courses in that course group, as the sign-up suggestions show them. */
    private static Object related(Backend.Request r) {
        JsonArray found = new JsonArray();
        for (JsonObject c : courses(r.param("university_id"), "")) {
            if (num(c, "course_group_id") == number(r.param("course_group_id"))) found.add(c);
        }
        return wrap("relatedUniversityCourses", found);
    }

    /** A university's courses whose name holds the text, each with its course and university. */
    private static List<JsonObject> courses(String universityId, String name) {
        List<JsonObject> found = new ArrayList<>();
        JsonObject univ = Backend.store().find("universities", "id", universityId);
        if (univ == null) return found;
        for (JsonElement c : univ.getAsJsonArray("courses")) {
            JsonObject uc = Users.universityCourse(num(c.getAsJsonObject(), "id"));
            if (str(uc.getAsJsonObject("course"), "name").toLowerCase().contains(name.toLowerCase())) found.add(uc);
        }
        return found;
    }

    /** Adds, changes or (status 0) removes the user's application to a university course. */
    private static Object editApplication(Backend.Request r) {
        JsonObject u = user(r.param("user_id"));
        JsonObject reply = new JsonObject();
        int courseId = number(r.param("university_course_id"));
        if (Users.universityCourse(courseId) == null) {
            reply.addProperty("saved", false);
            reply.addProperty("error", "Select a course");
            return wrap("applicationStatus", reply);
        }
        if (!u.has("application_statuses")) u.add("application_statuses", new JsonArray());
        JsonArray list = u.getAsJsonArray("application_statuses");
        JsonObject app = null;
        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
            JsonObject a = it.next().getAsJsonObject();
            if (num(a, "university_course_id") != courseId) continue;
            if ("0".equals(r.param("status"))) it.remove();
            app = a;
        }
        if (!"0".equals(r.param("status"))) {
            if (app == null) {
                app = new JsonObject();
                app.addProperty("university_course_id", courseId);
                app.addProperty("applied_date", "");
                app.addProperty("decision_date", "");
                list.add(app);
            }
            Map<String, String> form = dates(r.params);
            form.remove("user_id");
            form.remove("university_course_id");
            form.entrySet().removeIf(f -> f.getKey().endsWith("_date") && f.getValue().isEmpty());
            app.addProperty("status", 0);
            app.addProperty("updated_at", Store.now());
            Users.edit(app, form);
        }
        reply.addProperty("saved", true);
        return wrap("applicationStatus", reply);
    }

    private static final int PAGE_SIZE = 10;

    /** A page of the users with that status for a university course (its id) or a university (its url_alias). */
    private static Object admitsRejects(Backend.Request r) {
        JsonObject univ = Backend.store().find("universities", "url_alias", r.path("id"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : Backend.store().all("users")) {
            if (!u.has("application_statuses")) continue;
            for (JsonElement e : u.getAsJsonArray("application_statuses")) {
                JsonObject a = e.getAsJsonObject(), course = Users.universityCourse(num(a, "university_course_id"));
                boolean same = univ == null ? r.path("id").equals(str(a, "university_course_id")) : course != null && num(course, "university_id") == num(univ, "id");
                if (!same || num(a, "status") != number(r.path("status"))) continue;
                JsonObject entry = pick(a, "university_course_id", "status", "applied_date", "decision_date");
                entry.addProperty("user_id", num(u, "id"));
                JsonObject user = pick(Users.view(u), "id", "name", "uuid", "interested_for", "user_profile", "undergrad_user_profile");
                for (String profile : new String[]{"user_profile", "undergrad_user_profile"}) {
                    if (!user.has(profile)) user.add(profile, new JsonObject());
                    for (String f : new String[]{"term", "year", "gre_score", "gre_date", "ug_score", "ug_score_format", "work_experience_months", "en_exam_score", "en_exam_format",
                            "highest_test_score_exam", "highest_test_score", "highest_eng_test_exam", "highest_eng_test_score", "board", "high_school_score"}) {
                        if (!user.getAsJsonObject(profile).has(f)) user.getAsJsonObject(profile).add(f, JsonNull.INSTANCE);
                    }
                }
                entry.add("user", user);
                entry.add("university_course", course);
                found.add(entry);
            }
        }
        int page = Math.max(1, number(r.param("page", "1")));
        JsonObject reply = new JsonObject();
        reply.add("applicationStatuses", Store.array(found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE))));
        reply.addProperty("page_count", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        reply.addProperty("result_count", found.size());
        return reply;
    }

    /** A course group's page: its description, and its courses at the most and the less selective universities. */
    private static Object courseGroup(Backend.Request r) {
        JsonObject group = Backend.store().find("course_groups", "id", r.path("id"));
        if (group == null) throw new Backend.Fail(404, "No such course group");
        JsonObject reply = pick(group, "id", "name", "description");
        JsonArray best = new JsonArray(), average = new JsonArray();
        for (JsonObject univ : Backend.store().all("universities")) {
            for (JsonElement c : univ.getAsJsonArray("courses")) {
                if (num(c.getAsJsonObject(), "course_group_id") != num(group, "id")) continue;
                JsonObject uc = Users.universityCourse(num(c.getAsJsonObject(), "id"));
                (num(univ, "acceptance_ratio") < 30 ? best : average).add(uc);
            }
        }
        reply.add("best_university_courses", best);
        reply.add("average_university_courses", average);
        return wrap("courseGroup", reply);
    }

    // ---- visa ----

    /** The signed-in user's visa experience (made when there is none) and the document types. */
    private static Object visaExperience(Backend.Request r) {
        JsonObject u = r.requireUser();
        JsonObject reply = new JsonObject();
        JsonObject visa = Backend.store().find("visa_experiences", "user_id", str(u, "id"));
        reply.addProperty("response", visa == null ? "Visa experience Not Exists" : "Visa experience Exists");
        if (visa == null) {
            visa = new JsonObject();
            visa.addProperty("user_id", num(u, "id"));
            visa.add("questions", new JsonArray());
            visa.addProperty("created_at", Store.now());
            Backend.store().insert("visa_experiences", visa);
        }
        reply.addProperty("experienceId", num(visa, "id"));
        reply.add("visaExperience", visa);
        reply.add("userProfile", Users.view(u).get("user_profile"));
        reply.add("documentTypes", Store.array(Backend.store().all("document_types")));
        return reply;
    }

    private static JsonObject visa(Backend.Request r) {
        JsonObject visa = Backend.store().find("visa_experiences", "id", r.path("id"));
        if (visa == null || num(visa, "user_id") != num(r.requireUser(), "id")) throw new Backend.Fail(404, "No such visa experience");
        return visa;
    }

    /** Stores the form; repeated fields (documents[] ...) keep every value the app sent, in order. */
    private static Object editVisa(Backend.Request r) {
        JsonObject visa = visa(r);
        for (Map.Entry<String, List<String>> f : r.lists.entrySet()) {
            String key = f.getKey();
            if (key.endsWith("[]")) {
                JsonArray values = new JsonArray();
                for (String v : f.getValue()) values.add(v);
                visa.add(key.substring(0, key.length() - 2), values);
            } else {
                visa.addProperty(key, f.getValue().get(0));
            }
        }
        visa.addProperty("updated_at", Store.now());
        JsonObject reply = new JsonObject();
        reply.addProperty("response", "Visa experience saved");
        return reply;
    }

    private static Object saveQuestion(Backend.Request r) {
        JsonObject visa = visa(r);
        JsonObject qa = new JsonObject();
        qa.addProperty("question", r.param("question", ""));
        qa.addProperty("answer", r.param("answer", ""));
        visa.getAsJsonArray("questions").add(qa);
        JsonObject reply = new JsonObject();
        reply.addProperty("saved", !r.param("question", "").isEmpty());
        return wrap("visaExperience", reply);
    }

    // ---- questionnaires ----

    /** Stores the questionnaire's answers (final_university_reason, work_experience, gre_details) with the user; saved when one was given. */
    private static Object addExtras(Backend.Request r) {
        JsonObject u = r.requireUser();
        if (!u.has("user_profile_extra")) u.add("user_profile_extra", new JsonObject());
        JsonObject extras = u.getAsJsonObject("user_profile_extra");
        boolean saved = false;
        for (Map.Entry<String, String> f : r.params.entrySet()) {
            if (f.getValue().trim().isEmpty()) continue;
            extras.addProperty(f.getKey(), f.getValue());
            saved = true;
        }
        JsonObject reply = extras.deepCopy();
        reply.addProperty("saved", saved);
        return wrap("userProfileExtra", reply);
    }

    // ---- helpers ----

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject user(String id) {
        JsonObject u = Backend.store().find("users", "id", id);
        if (u == null) throw new Backend.Fail(404, "No such user");
        return u;
    }
}
