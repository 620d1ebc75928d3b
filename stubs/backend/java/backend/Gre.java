/*
 * Maps the undergrad finder, scholarship, GRE prep and flashcard routes onto handlers that read
 * and write tables in the Backend store, and answers each with JSON built by copying picked fields
 * and adding fixed ones. The score handler saves the request's fields plus the computed score in
 * ug_finder_results, and the university lists sort ug_university_courses by ug_total_score and
 * bucket them by their gap from the sent score. A practice set gives each option the id question
 * id × 10 + option index, and addResponses marks an answer correct by the same formula, so the two
 * must change together. Topic counts and per-set progress both come from answered(), which matches
 * the user's stored responses against a set's question ids.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Backend.route;
import static backend.Store.num;
import static backend.Store.pick;
import static backend.Store.str;

/**
 * Part of the stand-in for the app's REST server: the undergrad college finder (score, the
 * safe/target/ambitious lists, scholarships), GRE prep (topics, practice sets, the user's
 * responses and progress) and the GRE flashcard sets and words.
 */
final class Gre {

    private static final String[] SECTIONS = {"", "Quant", "Verbal"};

    private Gre() {
    }

    static void register() {
        route("POST", "under-grad-college-finder/calculate-scores.json", Gre::calculateScore);
        route("POST", "under-grad-college-finder/get-universities.json", Gre::universities);
        route("GET", "scholarships.json", Gre::scholarships);
        route("GET", "greTopics.json", Gre::topics);
        route("GET", "greTopics/view/{id}.json", r -> Users.wrap("greTopic", topic(r.requireUser(), topicRow(r.path("id")), true)));
        route("GET", "grePracticeSets/view/{id}.json", Gre::practiceSet);
        route("POST", "greUsersResponses/add.json", Gre::addResponses);
        route("GET", "greUsersResponses/listUserProgress/{uuid}.json", Gre::progress);
        route("GET", "greWords.json", Gre::wordSets);
        route("GET", "greWords/download.json", Gre::words);
    }

    // ---- undergrad college finder ----

    /**
     * A score out of 100 from the finder's answers: the best test (ACT, SAT or the academic
     * scores) 40, recommendations and essays 20, the three achievement ratings 15, the time spent
     * 10, topper, honours and a certificate 5 each. Stored as the user's last result.
     */
    private static Object calculateScore(Backend.Request r) {
        double test = Math.max(Math.max(n(r, "act_composite_score") / 36, (n(r, "sat_maths_score") + n(r, "sat_read_write_score")) / 1600),
                (n(r, "eng_score") + n(r, "maths_score")) / 20);
        double letters = n(r, "lor_interaction_score") + n(r, "lor_performance_score") + n(r, "essay_common_app_score")
                + n(r, "essay_writing_score") + n(r, "essay_personality_score");
        double ratings = n(r, "curricular_achievements_score") + n(r, "skill_achievements_score") + n(r, "work_exp_contribution");
        double time = Math.min(n(r, "curricular_weeks") / 20, 1) + Math.min(n(r, "skill_years") / 5, 1) + Math.min(n(r, "work_exp_weeks") / 12, 1);
        double score = 40 * Math.min(test, 1) + 20 * letters / 25 + 15 * ratings / 15 + 10 * time / 3
                + 5 * (n(r, "is_topper") + n(r, "is_honoured") + n(r, "additional_certificate"));
        score = Math.round(score * 10) / 10.0;
        JsonObject result = new JsonObject();
        for (Map.Entry<String, String> f : r.params.entrySet()) result.addProperty(f.getKey(), f.getValue());
        result.addProperty("score", score);
        Backend.store().insert("ug_finder_results", result);
        JsonObject reply = new JsonObject();
        reply.addProperty("score", score);
        return reply;
    }

    /** A form field as a number; 0 when absent or not numeric (the app sends "null" for none). */
    private static double n(Backend.Request r, String field) {
        try {
            return Double.parseDouble(r.param(field, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The universities of the course category by the gap between their undergrad score and the
     * student's: safe 3 or more below, target within 3, ambitious up to 10 above; highest first.
     */
    private static Object universities(Backend.Request r) {
        double score = n(r, "scores");
        JsonObject reply = new JsonObject();
        for (String tier : new String[]{"safe", "target", "ambitious"}) reply.add(tier, new JsonArray());
        List<JsonObject> rows = new ArrayList<>(Backend.store().all("ug_university_courses"));
        rows.sort(Comparator.comparingDouble(row -> -row.get("ug_total_score").getAsDouble()));
        for (JsonObject row : rows) {
            if (!str(row, "course_category_id").equals(r.param("course_category_id"))) continue;
            double gap = row.get("ug_total_score").getAsDouble() - score;
            String tier = gap <= -3 ? "safe" : gap <= 3 ? "target" : gap <= 10 ? "ambitious" : null;
            if (tier != null) reply.getAsJsonArray(tier).add(finderRow(row));
        }
        return reply;
    }

    private static JsonObject finderRow(JsonObject row) {
        JsonObject u = Backend.store().byId("universities", num(row, "university_id"));
        JsonObject out = pick(row, "university_id", "course_category_id", "ug_total_score", "country_rank", "enrollment");
        out.addProperty("acceptance_ratio", Double.parseDouble(str(u, "acceptance_ratio")));
        out.addProperty("average_annual_fee", num(u, "average_annual_fee"));
        out.add("course_category", pick(Backend.store().byId("course_categories", num(row, "course_category_id")), "url_alias"));
        out.add("institute_id", JsonNull.INSTANCE);
        out.addProperty("hasScholarship", Backend.store().find("scholarships", "university_id", str(u, "id")) == null ? 0 : 1);
        out.addProperty("markedInterested", 0);
        JsonObject university = pick(u, "id", "logo", "name", "url_alias");
        university.addProperty("data", "");
        university.add("region", pick(Backend.store().byId("regions", num(u, "region_id")), "name"));
        JsonArray deadlines = new JsonArray();
        JsonObject deadline = new JsonObject();
        deadline.addProperty("deadline_date", str(row, "deadline_date") + "T00:00:00+0000");
        deadline.addProperty("university_id", num(u, "id"));
        deadlines.add(deadline);
        university.add("university_course_deadlines", deadlines);
        out.add("university", university);
        return out;
    }

    /** The scholarships of a university (all without university_id), in the app's shape; the deadline as the list shows it. */
    private static Object scholarships(Backend.Request r) {
        JsonArray found = new JsonArray();
        for (JsonObject s : Backend.store().all("scholarships")) {
            if (r.param("university_id") != null && !str(s, "university_id").equals(r.param("university_id"))) continue;
            JsonObject u = Backend.store().byId("universities", num(s, "university_id"));
            JsonObject out = pick(s, "id", "name");
            out.addProperty("level", "true".equals(str(s, "for_undergrad")) ? 1 : 2);
            out.addProperty("type", "true".equals(str(s, "need_based")) ? 1 : 2);
            out.addProperty("provider", str(s, "provider").equals(str(u, "name")) ? 1 : 2);
            out.addProperty("application_end_date", LocalDate.parse(str(s, "deadline")).format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH)));
            out.addProperty("url_alias", str(s, "name").toLowerCase().replaceAll("[^a-z0-9]+", "-"));
            JsonObject data = new JsonObject();
            data.addProperty("amount", str(s, "amount").isEmpty() ? "" : str(s, "currency") + " " + str(s, "amount"));
            data.addProperty("provider_name", str(s, "provider"));
            out.add("data", data);
            out.add("currencyCountry", pick(Backend.store().byId("countries", num(s, "country_id")), "name"));
            JsonObject course = new JsonObject();
            course.add("university", pick(u, "logo"));
            JsonArray courses = new JsonArray();
            courses.add(course);
            out.add("scholarship_university_courses", courses);
            found.add(out);
        }
        return Users.wrap("scholarships", found);
    }

    // ---- GRE prep ----

    /** The published topics by section, each with its sets and the signed-in user's progress. */
    private static Object topics(Backend.Request r) {
        JsonObject user = r.requireUser();
        JsonObject sections = new JsonObject();
        for (int s = 1; s < SECTIONS.length; s++) sections.add(SECTIONS[s], new JsonArray());
        for (JsonObject t : Backend.store().all("gre_topics")) {
            sections.getAsJsonArray(SECTIONS[num(t, "section")]).add(topic(user, t, false));
        }
        return Users.wrap("greTopics", sections);
    }

    private static JsonObject topicRow(String id) {
        JsonObject t = Backend.store().find("gre_topics", "id", id);
        if (t == null) throw new Backend.Fail(404, "No GRE topic " + id);
        return t;
    }

    /** A topic with its sets; the list's counts (sets started and completed, questions) when asked. */
    private static JsonObject topic(JsonObject user, JsonObject t, boolean setsOnly) {
        JsonObject out = pick(t, "id", "title", "section", "image_url", "topics_covered");
        out.addProperty("parent_id", (String) null);
        out.addProperty("is_published", true);
        out.addProperty("section_name", SECTIONS[num(t, "section")]);
        JsonArray sets = new JsonArray();
        int questions = 0, started = 0, completed = 0;
        for (JsonObject set : Backend.store().all("gre_sets")) {
            if (num(set, "gre_topic_id") != num(t, "id")) continue;
            int count = set.getAsJsonArray("questions").size();
            JsonObject s = new JsonObject();
            s.addProperty("id", str(set, "id"));
            s.addProperty("title", str(set, "name"));
            JsonObject meta = new JsonObject();
            meta.addProperty("count", count);
            meta.addProperty("gre_practice_set_id", str(set, "id"));
            s.add("gre_question_metadata", meta);
            sets.add(s);
            questions += count;
            int answered = answered(user, set).size();
            if (answered > 0) started++;
            if (answered == count) completed++;
        }
        out.add("gre_practice_sets", sets);
        if (setsOnly) return out;
        out.addProperty("no_of_practice_sets", sets.size());
        out.addProperty("no_of_sets_not_started", sets.size() - started);
        out.addProperty("no_of_sets_in_progress", started - completed);
        out.addProperty("no_of_sets_completed", completed);
        out.addProperty("total_questions_in_set", questions);
        return out;
    }

    /** A set's questions with their options and the signed-in user's responses. */
    private static Object practiceSet(Backend.Request r) {
        JsonObject user = r.requireUser();
        JsonObject set = Backend.store().find("gre_sets", "id", r.path("id"));
        if (set == null) throw new Backend.Fail(404, "No GRE set " + r.path("id"));
        JsonArray questions = new JsonArray();
        for (JsonElement e : set.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            JsonObject out = pick(q, "id", "text");
            out.addProperty("gre_practice_set_id", num(set, "id"));
            out.addProperty("gre_topic_id", num(set, "gre_topic_id"));
            out.addProperty("difficulty", 1);
            out.addProperty("answer_type", 1);
            out.addProperty("answer_parts", 1);
            out.addProperty("answer_explanation", "");
            out.addProperty("is_published", true);
            JsonArray options = new JsonArray();
            JsonArray choices = q.getAsJsonArray("options");
            for (int i = 0; i < choices.size(); i++) {
                JsonObject o = new JsonObject();
                o.addProperty("id", num(q, "id") * 10 + i);
                o.addProperty("gre_question_id", num(q, "id"));
                o.addProperty("answer_part", 1);
                o.addProperty("label", String.valueOf((char) ('A' + i)));
                o.addProperty("is_answer", i == num(q, "answer"));
                o.addProperty("text", choices.get(i).getAsString());
                options.add(o);
            }
            out.add("gre_options", options);
            JsonArray mine = new JsonArray();
            for (JsonObject resp : Backend.store().all("gre_users_responses")) {
                if (num(resp, "user_id") == num(user, "id") && num(resp, "gre_question_id") == num(q, "id")) mine.add(resp);
            }
            out.add("gre_users_responses", mine);
            questions.add(out);
        }
        JsonObject reply = pick(set, "id");
        reply.addProperty("title", str(set, "name"));
        reply.add("gre_questions", questions);
        return Users.wrap("grePracticeSet", reply);
    }

    /** Stores the user's answer to each question (replacing an earlier one), marked right or wrong. */
    private static Object addResponses(Backend.Request r) {
        JsonObject user = r.requireUser();
        JsonArray saved = new JsonArray();
        for (JsonElement e : r.json.getAsJsonObject().getAsJsonArray("greUsersResponses")) {
            JsonObject in = e.getAsJsonObject();
            int question = num(in, "gre_question_id"), option = num(in, "gre_option_id");
            JsonObject q = question(question);
            if (q == null) throw new Backend.Fail(400, "No GRE question " + question);
            Backend.store().all("gre_users_responses").removeIf(old -> num(old, "user_id") == num(user, "id") && num(old, "gre_question_id") == question);
            JsonObject resp = new JsonObject();
            resp.addProperty("gre_question_id", String.valueOf(question));
            resp.addProperty("user_id", num(user, "id"));
            resp.addProperty("gre_option_id", String.valueOf(option));
            resp.addProperty("text", str(in, "text"));
            resp.addProperty("is_correct", option == question * 10 + num(q, "answer") ? "1" : "0");
            saved.add(Backend.store().insert("gre_users_responses", resp));
        }
        return Users.wrap("greUsersResponses", saved);
    }

    private static JsonObject question(int id) {
        for (JsonObject set : Backend.store().all("gre_sets")) {
            for (JsonElement q : set.getAsJsonArray("questions")) {
                if (num(q.getAsJsonObject(), "id") == id) return q.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's responses to a set's questions. */
    private static List<JsonObject> answered(JsonObject user, JsonObject set) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject resp : Backend.store().all("gre_users_responses")) {
            if (num(resp, "user_id") != num(user, "id")) continue;
            for (JsonElement q : set.getAsJsonArray("questions")) {
                if (num(q.getAsJsonObject(), "id") == num(resp, "gre_question_id")) found.add(resp);
            }
        }
        return found;
    }

    /** One row per set the user has answered: right and wrong answers, and 1 started / 2 completed. */
    private static Object progress(Backend.Request r) {
        JsonObject user = Backend.store().find("users", "uuid", r.path("uuid"));
        if (user == null) throw new Backend.Fail(404, "No such user");
        JsonArray rows = new JsonArray();
        for (JsonObject set : Backend.store().all("gre_sets")) {
            List<JsonObject> answers = answered(user, set);
            if (answers.isEmpty()) continue;
            int right = 0;
            for (JsonObject a : answers) right += num(a, "is_correct");
            int total = set.getAsJsonArray("questions").size();
            JsonObject row = new JsonObject();
            row.addProperty("gre_practice_set_id", str(set, "id"));
            row.addProperty("gre_topic_id", str(set, "gre_topic_id"));
            row.addProperty("gre_practice_set_status", answers.size() == total ? "2" : "1");
            row.addProperty("user_id", str(user, "id"));
            row.addProperty("total_time_elapsed", 0);
            row.addProperty("avg_time_elapsed", 0f);
            row.addProperty("total_correct_ans", right);
            row.addProperty("total_wrong_ans", answers.size() - right);
            row.addProperty("total_questions", total);
            rows.add(row);
        }
        return Users.wrap("userProgress", rows);
    }

    // ---- flashcards ----

    private static Object wordSets(Backend.Request r) {
        r.requireUser();
        JsonArray sets = new JsonArray();
        for (JsonObject s : Backend.store().all("gre_word_sets")) {
            JsonObject out = pick(s, "id", "title", "image_url");
            int count = 0;
            for (JsonObject w : Backend.store().all("gre_words")) if (num(w, "level") == num(s, "id")) count++;
            out.addProperty("word_count", count);
            sets.add(out);
        }
        return Users.wrap("greWordSets", sets);
    }

    /** The words of one set (level) with their definitions, synonyms and example sentences. */
    private static Object words(Backend.Request r) {
        r.requireUser();
        JsonArray words = new JsonArray();
        for (JsonObject w : Backend.store().all("gre_words")) {
            if (!str(w, "level").equals(r.param("level"))) continue;
            JsonObject out = pick(w, "id", "text", "type", "image_url");
            JsonArray definitions = new JsonArray(), sentences = new JsonArray();
            int i = 0;
            for (JsonElement d : w.getAsJsonArray("definitions")) {
                JsonObject def = pick(d.getAsJsonObject(), "text", "is_synonym");
                def.addProperty("id", num(w, "id") * 10 + i++);
                def.addProperty("gre_word_id", num(w, "id"));
                definitions.add(def);
            }
            for (JsonElement s : w.getAsJsonArray("sentences")) {
                JsonObject sentence = new JsonObject();
                sentence.addProperty("id", num(w, "id") * 10 + i++);
                sentence.addProperty("gre_word_id", num(w, "id"));
                sentence.addProperty("text", s.getAsString());
                sentences.add(sentence);
            }
            out.add("gre_word_definitions", definitions);
            out.add("gre_word_sentences", sentences);
            words.add(out);
        }
        return Users.wrap("greWords", words);
    }
}
