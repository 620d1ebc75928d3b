package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import static backend.Backend.route;
import static backend.Store.num;
import static backend.Store.pick;
import static backend.Store.str;

/**
 * Part of the stand-in for the app's REST server: the profile sections (work experience, skills,
 * projects, papers, extra-curriculars), kept inside each user so that users/view shows them, and
 * the pickers' searches (organisations, job titles, skills, institutes, courses, visa consulates).
 */
final class Profiles {

    /** The user's list that holds each project type: 1 projects, 2 papers, 3 extra-curriculars. */
    private static final String[] PROJECT_LISTS = {"", "projects", "publications", "extracurriculars"};
    private static final String[] JOB_TYPES = {"", "Full time", "Part time", "Internship"};
    private static final String[] LEVELS = {"Beginner", "Intermediate", "Expert"};

    private Profiles() {
    }

    static void register() {
        route("GET", "workExperiences/listByUser/{uid}.json", r -> Users.wrap("workExperiences", list(r.path("uid"), "work_experiences")));
        route("POST", "workExperiences/add.json", r -> saved("workExperience", saveWork(r, new JsonObject())));
        route("POST", "workExperiences/edit/{id}.json", r -> saved("workExperience", saveWork(r, mine(r, "work_experiences"))));
        route("POST", "workExperiences/delete/{id}.json", r -> deleted("workExperience", r, "work_experiences"));
        route("GET", "usersSkills/listByUser/{uid}.json", r -> Users.wrap("usersSkills", list(r.path("uid"), "users_skills")));
        route("GET", "usersSkills/searchSkills.json", r -> Users.wrap("skills", search("skills", "name", r.param("term"))));
        route("POST", "usersSkills/add.json", Profiles::addSkill);
        route("POST", "usersSkills/delete/{id}.json", r -> deleted("usersSkill", r, "users_skills"));
        route("GET", "projects/listByUser/{uid}.json", r -> Users.wrap("projects", list(r.path("uid"), projectList(r.param("type", "1")))));
        route("POST", "projects/add.json", r -> saved("project", saveProject(r, new JsonObject())));
        route("POST", "projects/edit/{id}.json", r -> saved("project", saveProject(r, mine(r, projectList(r.param("type", "1"))))));
        route("POST", "projects/delete/{id}.json", Profiles::deleteProject);
        route("GET", "organizations/search.json", r -> Users.wrap("organizations", search("organizations", "name", r.param("term"))));
        route("GET", "jobPositions/search.json", r -> Users.wrap("jobPositions", search("job_positions", "title", r.param("term"))));
        route("GET", "courses.json", Profiles::courses);
        route("GET", "visa-consulates.json", Profiles::consulates);
        route("GET", "institutes/search.json", Profiles::institutes);
        route("POST", "institutes/add.json", Profiles::addInstitute);
    }

    // ---- the sections ----

    /** The records of one of a user's lists (by user id), oldest first. */
    private static JsonArray list(String userId, String name) {
        JsonObject u = Backend.store().find("users", "id", userId);
        if (u == null) throw new Backend.Fail(404, "No such user");
        return u.has(name) ? u.getAsJsonArray(name) : new JsonArray();
    }

    /** The signed-in user's record {id} of that list; 404 when the user has none. */
    private static JsonObject mine(Backend.Request r, String name) {
        for (JsonElement e : list(str(r.requireUser(), "id"), name)) {
            if (str(e.getAsJsonObject(), "id").equals(r.path("id"))) return e.getAsJsonObject();
        }
        throw new Backend.Fail(404, "No " + name + " " + r.path("id"));
    }

    /** Adds a new record (one without an id) to the user's list, with an id unused in any user's. */
    private static JsonObject store(JsonObject u, String name, JsonObject row) {
        if (row.has("id")) return row;
        int max = 3999;
        for (JsonObject other : Backend.store().all("users")) {
            for (String list : new String[]{"work_experiences", "users_skills", "projects", "publications", "extracurriculars"}) {
                if (other.has(list)) for (JsonElement e : other.getAsJsonArray(list)) max = Math.max(max, num(e.getAsJsonObject(), "id"));
            }
        }
        row.addProperty("id", max + 1);
        row.addProperty("user_id", num(u, "id"));
        if (!u.has(name)) u.add(name, new JsonArray());
        u.getAsJsonArray(name).add(row);
        return row;
    }

    /** Stores organisation, title, city, dates, type and description; null when one is missing. */
    private static JsonObject saveWork(Backend.Request r, JsonObject w) {
        JsonObject org = named("organizations", "name", r.param("organization_id"), r.param("organization_name"));
        JsonObject title = named("job_positions", "title", r.param("job_position_id"), r.param("job_position_title"));
        JsonObject city = Backend.store().find("cities", "id", r.param("city_id"));
        String from = date(r, "from_date");
        int type = Integer.parseInt(r.param("job_type", "1"));
        if (org == null || title == null || city == null || from == null || type < 1 || type > 3) return null;
        w.addProperty("organization_id", num(org, "id"));
        w.add("organization", pick(org, "id", "name"));
        w.addProperty("job_position_id", num(title, "id"));
        w.add("job_position", pick(title, "id", "title"));
        w.addProperty("city_id", num(city, "id"));
        w.add("city", pick(city, "id", "name"));
        w.addProperty("from_date", from);
        String to = date(r, "to_date");
        w.add("to_date", to == null ? JsonNull.INSTANCE : new JsonPrimitive(to));
        w.addProperty("job_type", type);
        w.addProperty("job_type_text", JOB_TYPES[type]);
        w.addProperty("job_description", r.param("job_description", ""));
        w.addProperty("is_posted_by_user", true);
        store(r.requireUser(), "work_experiences", w);
        months(r.requireUser());
        return w;
    }

    /** The profile's work_experience_months: the months of all the user's jobs, to today for a current one. */
    private static void months(JsonObject u) {
        if (!u.has("user_profile")) return;
        long months = 0;
        for (JsonElement e : list(str(u, "id"), "work_experiences")) {
            String from = str(e.getAsJsonObject(), "from_date"), to = str(e.getAsJsonObject(), "to_date");
            LocalDate start = LocalDate.parse(from.substring(0, 10));
            months += ChronoUnit.MONTHS.between(start, to.isEmpty() ? LocalDate.now() : LocalDate.parse(to.substring(0, 10)));
        }
        u.getAsJsonObject("user_profile").addProperty("work_experience_months", months);
    }

    private static Object addSkill(Backend.Request r) {
        JsonObject skill = named("skills", "name", r.param("skill_id"), r.param("skill_name"));
        String level = r.param("skill_level", "");
        if (skill == null || !Arrays.asList(LEVELS).contains(level)) return saved("usersSkill", null);
        JsonObject s = new JsonObject();
        s.addProperty("skill_id", num(skill, "id"));
        s.addProperty("skill_level", level);
        s.add("skill", pick(skill, "id", "name"));
        return saved("usersSkill", store(r.requireUser(), "users_skills", s));
    }

    /** Stores type, title and the details (a JSON text); null without a title. */
    private static JsonObject saveProject(Backend.Request r, JsonObject p) {
        String title = r.param("title", "").trim();
        if (title.isEmpty()) return null;
        p.addProperty("type", Integer.parseInt(r.param("type", "1")));
        p.addProperty("title", title);
        p.add("details", JsonParser.parseString(r.param("details", "{}")));
        return store(r.requireUser(), projectList(r.param("type", "1")), p);
    }

    private static Object deleteProject(Backend.Request r) {
        for (int type = 1; type <= 3; type++) {
            JsonArray list = list(str(r.requireUser(), "id"), PROJECT_LISTS[type]);
            for (JsonElement e : list) {
                if (str(e.getAsJsonObject(), "id").equals(r.path("id"))) return result("project", "deleted", list.remove(e));
            }
        }
        return result("project", "deleted", false);
    }

    private static Object deleted(String reply, Backend.Request r, String name) {
        JsonArray list = list(str(r.requireUser(), "id"), name);
        for (JsonElement e : list) {
            if (!str(e.getAsJsonObject(), "id").equals(r.path("id"))) continue;
            list.remove(e);
            months(r.requireUser());
            return result(reply, "deleted", true);
        }
        return result(reply, "deleted", false);
    }

    private static String projectList(String type) {
        int t = Integer.parseInt(type);
        if (t < 1 || t > 3) throw new Backend.Fail(400, "No project type " + type);
        return PROJECT_LISTS[t];
    }

    /** The record of that id, else the one of that name, else a new one of that name; null with neither. */
    private static JsonObject named(String kind, String field, String id, String name) {
        if (id != null && !id.isEmpty()) return Backend.store().find(kind, "id", id);
        if (name == null || name.trim().isEmpty()) return null;
        JsonObject row = Backend.store().find(kind, field, name.trim());
        if (row != null) return row;
        row = new JsonObject();
        row.addProperty(field, name.trim());
        return Backend.store().insert(kind, row);
    }

    /** A date sent as name[year], name[month], name[day], as the server writes it; null if absent. */
    private static String date(Backend.Request r, String name) {
        String y = r.param(name + "[year]"), m = r.param(name + "[month]"), d = r.param(name + "[day]");
        if (y == null || m == null || d == null || y.isEmpty()) return null;
        return String.format("%04d-%02d-%02dT00:00:00+0000", Integer.parseInt(y), Integer.parseInt(m), Integer.parseInt(d));
    }

    // ---- the pickers ----

    /** Records of a kind whose field contains the term (any case). */
    private static JsonArray search(String kind, String field, String term) {
        String t = term == null ? "" : term.trim().toLowerCase();
        JsonArray found = new JsonArray();
        for (JsonObject row : Backend.store().all(kind)) {
            if (str(row, field).toLowerCase().contains(t)) found.add(pick(row, "id", field));
        }
        return found;
    }

    /** Courses, with source=N only those of that source (1: undergraduate degrees). */
    private static Object courses(Backend.Request r) {
        JsonArray found = new JsonArray();
        for (JsonObject c : Backend.store().all("courses")) {
            if (r.param("source") == null || str(c, "source").equals(r.param("source"))) found.add(pick(c, "id", "name"));
        }
        return Users.wrap("courses", found);
    }

    /** The consulates of the country of the final university course's university (all without one). */
    private static Object consulates(Backend.Request r) {
        JsonObject course = Users.universityCourse(Integer.parseInt(r.param("final_university_course_id", "0")));
        int country = course == null ? 0 : num(course.getAsJsonObject("university").getAsJsonObject("region"), "country_id");
        JsonArray found = new JsonArray();
        for (JsonObject c : Backend.store().all("visa_consulates")) {
            if (country != 0 && num(c, "country_id") != country) continue;
            JsonObject consulate = pick(c, "id", "country_id");
            consulate.add("consulate_city", Places.city(Backend.store().byId("cities", num(c, "city_id"))));
            found.add(consulate);
        }
        return Users.wrap("visa_consulates", found);
    }

    /** A consulate as a user's profile names it: its city, and the country whose visa it gives; null when unknown. */
    static JsonObject visaConsulate(int id) {
        JsonObject c = Backend.store().byId("visa_consulates", id);
        if (c == null) return null;
        JsonObject consulate = pick(c, "id");
        consulate.addProperty("consulate_city", str(Backend.store().byId("cities", num(c, "city_id")), "name"));
        consulate.addProperty("country", str(Backend.store().byId("countries", num(c, "country_id")), "name"));
        return consulate;
    }

    /** Colleges whose name contains the term; with is_undergrad=true schools instead. */
    private static Object institutes(Backend.Request r) {
        String term = r.param("name", "").trim().toLowerCase();
        boolean schools = "true".equals(r.param("is_undergrad"));
        JsonArray found = new JsonArray();
        for (JsonObject i : Backend.store().all("institutes")) {
            if (!str(i, "name").toLowerCase().contains(term) || schools != "true".equals(str(i, "is_undergrad"))) continue;
            JsonObject institute = pick(i, "id", "name", "city_id", "is_undergrad");
            JsonObject city = Backend.store().byId("cities", num(i, "city_id"));
            institute.add("institute_city", city == null ? JsonNull.INSTANCE : pick(city, "id", "name"));
            found.add(institute);
        }
        return Users.wrap("institutes", found);
    }

    private static Object addInstitute(Backend.Request r) {
        String name = r.param("name", "").trim();
        JsonObject reply = new JsonObject();
        reply.addProperty("saved", !name.isEmpty() && Backend.store().find("cities", "id", r.param("city_id")) != null);
        if (reply.get("saved").getAsBoolean()) {
            JsonObject i = new JsonObject();
            i.addProperty("name", name);
            i.addProperty("city_id", Integer.parseInt(r.param("city_id")));
            i.addProperty("is_undergrad", "true".equals(r.param("is_undergrad")));
            i = Backend.store().insert("institutes", i);
            reply.addProperty("id", num(i, "id"));
            reply.addProperty("name", name);
        }
        return Users.wrap("institute", reply);
    }

    // ---- replies ----

    private static JsonObject saved(String name, JsonObject row) {
        JsonObject reply = result(name, "saved", row != null);
        if (row != null) reply.getAsJsonObject(name).addProperty("id", num(row, "id"));
        return reply;
    }

    private static JsonObject result(String name, String field, boolean value) {
        JsonObject o = new JsonObject();
        o.addProperty(field, value);
        return Users.wrap(name, o);
    }
}
