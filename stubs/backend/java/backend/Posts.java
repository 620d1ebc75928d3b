package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Backend.route;
import static backend.Store.num;
import static backend.Store.pick;
import static backend.Store.str;

/**
 * Part of the stand-in for the app's REST server: the discussion feed and its categories, a post
 * with its comments, adding, deleting and reporting posts, votes and follows, search of posts,
 * hashtags and users, and the posts a user follows or wrote.
 */
final class Posts {

    static final int PAGE_SIZE = 10;
    private static final Comparator<JsonObject> NEWEST_FIRST = Comparator.comparing((JsonObject p) -> str(p, "posted_at")).reversed();

    private Posts() {
    }

    static void register() {
        route("GET", "posts.json", Posts::list);
        route("GET", "post-categories.json", r -> Users.wrap("postCategories", Store.array(Backend.store().all("post_categories"))));
        route("GET", "posts/view/{id}.json", r -> Users.wrap("post", post(found(r.path("id")), r.user)));
        route("POST", "posts/add.json", Posts::add);
        route("POST", "posts/delete.json", Posts::delete);
        route("POST", "posts/report_spam/{id}.json", Posts::reportSpam);
        route("POST", "posts/report-spam/{id}.json", Posts::reportSpam);
        route("POST", "post-votes/add.json", r -> vote(r, true));
        route("POST", "post-votes/delete.json", r -> vote(r, false));
        route("GET", "posts/search.json", Posts::search);
        route("GET", "hashtags/search/{query}.json", Posts::hashtags);
        route("GET", "hashtags/view/{tag}.json", Posts::hashtagPosts);
        route("GET", "users/search/{name}.json", Posts::users);
        route("GET", "posts/view-user-posts/{userId}.json", Posts::userPosts);
        route("GET", "posts/view_user_child_posts/{userId}.json", Posts::userComments);
    }

    private static JsonObject found(String id) {
        JsonObject p = Backend.store().find("posts", "id", id);
        if (p == null) throw new Backend.Fail(404, "No post " + id);
        return p;
    }

    /** A post or a comment (with parent_id): stored for the signed-in user when it has content. */
    private static Object add(Backend.Request r) {
        JsonObject me = r.requireUser();
        String content = r.param("content", "").trim();
        int parent = Integer.parseInt(r.param("parent_id", "0"));
        JsonObject reply = new JsonObject();
        boolean ok = !content.isEmpty() && (parent == 0 || Backend.store().byId("posts", parent) != null)
                && Backend.store().byId("post_categories", Integer.parseInt(r.param("post_category_id", "0"))) != null;
        reply.addProperty("saved", ok);
        if (ok) {
            JsonObject p = new JsonObject();
            p.addProperty("parent_id", parent);
            p.addProperty("post_category_id", Integer.parseInt(r.param("post_category_id")));
            p.addProperty("posted_by", num(me, "id"));
            p.addProperty("posted_at", Store.now());
            p.addProperty("updated_at", Store.now());
            p.addProperty("content", content);
            p.addProperty("is_pinned", false);
            p.addProperty("comments_allowed", 1);
            p.addProperty("url_alias", content.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "").replaceAll("^(.{0,40}).*", "$1"));
            p.addProperty("data", "");
            p.add("upvoted_by", new JsonArray());
            p.add("followed_by", new JsonArray());
            reply.addProperty("id", num(Backend.store().insert("posts", p), "id"));
        }
        return Users.wrap("post", reply);
    }

    /** Only the author deletes a post, and only while it has no comments. */
    private static Object delete(Backend.Request r) {
        JsonObject me = r.requireUser();
        JsonObject p = found(r.param("post_id"));
        boolean ok = num(p, "posted_by") == num(me, "id") && Backend.store().find("posts", "parent_id", str(p, "id")) == null;
        if (ok) Backend.store().all("posts").remove(p);
        JsonObject reply = new JsonObject();
        reply.addProperty("deleted", ok);
        return Users.wrap("post", reply);
    }

    private static Object reportSpam(Backend.Request r) {
        JsonObject me = r.requireUser();
        JsonObject p = found(r.path("id"));
        boolean ok = !r.param("message", "").trim().isEmpty();
        if (ok) {
            JsonObject report = new JsonObject();
            report.addProperty("post_id", num(p, "id"));
            report.addProperty("reported_by", num(me, "id"));
            report.addProperty("message", r.param("message").trim());
            report.addProperty("created_at", Store.now());
            Backend.store().insert("post_spam_reports", report);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("saved", ok);
        return Users.wrap("post", reply);
    }

    /** vote 1 is an upvote, 2 a follow; saved is false when there was nothing to add or remove. */
    private static Object vote(Backend.Request r, boolean add) {
        JsonPrimitive me = new JsonPrimitive(num(r.requireUser(), "id"));
        JsonArray voters = found(r.param("post_id")).getAsJsonArray("2".equals(r.param("vote")) ? "followed_by" : "upvoted_by");
        boolean ok = add != voters.contains(me);
        if (ok && add) voters.add(me);
        if (ok && !add) voters.remove(me);
        JsonObject reply = new JsonObject();
        reply.addProperty("saved", ok);
        return Users.wrap("postVote", reply);
    }

    /**
     * Posts whose text holds a word of the term (of three letters or more; the whole term when it
     * has none), those with the most of them first; parent-id and post-category-id narrow them.
     */
    private static Object search(Backend.Request r) {
        List<String> words = new ArrayList<>();
        for (String w : r.param("term", "").toLowerCase().split("[^\\p{L}\\p{N}#]+")) {
            if (w.length() >= 3) words.add(w);
        }
        if (words.isEmpty() && !r.param("term", "").trim().isEmpty()) words.add(r.param("term").trim().toLowerCase());
        Map<JsonObject, Integer> hits = new LinkedHashMap<>();
        for (JsonObject p : Backend.store().all("posts")) {
            int n = 0;
            for (String w : words) if (str(p, "content").toLowerCase().contains(w)) n++;
            if (n > 0 && (r.param("parent-id") == null || String.valueOf(num(p, "parent_id")).equals(r.param("parent-id")))
                    && (r.param("post-category-id", "").isEmpty() || str(p, "post_category_id").equals(r.param("post-category-id")))) {
                hits.put(p, n);
            }
        }
        JsonArray posts = new JsonArray();
        hits.entrySet().stream().sorted(Map.Entry.<JsonObject, Integer>comparingByValue().reversed())
                .forEach(e -> posts.add(post(e.getKey(), r.user)));
        JsonObject reply = new JsonObject();
        reply.add("posts", posts);
        reply.addProperty("result_count", posts.size());
        return reply;
    }

    /** The hashtags written in posts, each once, that start with the query. */
    private static Object hashtags(Backend.Request r) {
        JsonArray tags = new JsonArray();
        for (JsonObject p : Backend.store().all("posts")) {
            Matcher m = Pattern.compile("#(\\w+)").matcher(str(p, "content"));
            while (m.find()) {
                JsonObject tag = new JsonObject();
                tag.addProperty("id", m.group(1));
                if (m.group(1).toLowerCase().startsWith(r.path("query").toLowerCase().replace("#", "")) && !tags.contains(tag)) tags.add(tag);
            }
        }
        return Users.wrap("hashtags", tags);
    }

    /** The posts and comments that carry the hashtag, each with the id of its discussion. */
    private static Object hashtagPosts(Backend.Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject p : Backend.store().all("posts")) {
            if (Pattern.compile("#" + Pattern.quote(r.path("tag")) + "\\b", Pattern.CASE_INSENSITIVE).matcher(str(p, "content")).find()) {
                JsonObject post = post(p, r.user);
                JsonArray contents = new JsonArray();
                contents.add(pick(p, "content"));
                post.add("post_contents", contents);
                JsonObject d = new JsonObject();
                d.addProperty("post_id", num(p, "parent_id") == 0 ? num(p, "id") : num(p, "parent_id"));
                d.add("post", post);
                list.add(d);
            }
        }
        return Users.wrap("discussions", list);
    }

    /** Users whose name or nickname holds the text. */
    private static Object users(Backend.Request r) {
        JsonArray list = new JsonArray();
        String name = r.path("name").toLowerCase();
        for (JsonObject u : Backend.store().all("users")) {
            if (str(u, "name").toLowerCase().contains(name) || str(u, "nickname").toLowerCase().contains(name)) list.add(author(num(u, "id")));
        }
        return Users.wrap("users", list);
    }

    /** One page of the discussions a user follows (following=1) or started, newest first. */
    private static Object userPosts(Backend.Request r) {
        JsonPrimitive user = new JsonPrimitive(Integer.parseInt(r.path("userId")));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : Backend.store().all("posts")) {
            boolean mine = "1".equals(r.param("following")) ? p.getAsJsonArray("followed_by").contains(user) : p.get("posted_by").equals(user);
            if (num(p, "parent_id") == 0 && mine) found.add(p);
        }
        found.sort(NEWEST_FIRST);
        return page(found, r);
    }

    /** One page of a user's comments, each with the discussion it belongs to. */
    private static Object userComments(Backend.Request r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : Backend.store().all("posts")) {
            if (num(p, "parent_id") != 0 && str(p, "posted_by").equals(r.path("userId"))) found.add(p);
        }
        found.sort(NEWEST_FIRST);
        JsonObject reply = page(found, r);
        for (JsonElement c : reply.getAsJsonArray("posts")) {
            JsonObject comment = c.getAsJsonObject();
            comment.add("parent_post", pick(Backend.store().byId("posts", num(comment, "parent_id")), "id", "content"));
        }
        return reply;
    }

    /** The page that the request names of the posts found, in their order. */
    private static JsonObject page(List<JsonObject> found, Backend.Request r) {
        int page = Math.max(1, Integer.parseInt(r.param("page", "1")));
        JsonArray posts = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            posts.add(post(found.get(i), r.user));
        }
        JsonObject reply = new JsonObject();
        reply.add("posts", posts);
        reply.addProperty("page_count", Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        return reply;
    }

    /**
     * One page of top-level posts, pinned first and then newest first; with post_category_id only
     * those in that category or its sub-categories.
     */
    private static Object list(Backend.Request r) {
        String category = r.param("post_category_id", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : Backend.store().all("posts")) {
            JsonObject c = Backend.store().byId("post_categories", num(p, "post_category_id"));
            if (num(p, "parent_id") == 0 && (category.isEmpty() || str(c, "id").equals(category) || str(c, "parent_id").equals(category))) {
                found.add(p);
            }
        }
        found.sort(Comparator.comparing((JsonObject p) -> !p.get("is_pinned").getAsBoolean()).thenComparing(NEWEST_FIRST));
        JsonObject reply = page(found, r);
        reply.addProperty("is_blocked", num(r.user, "is_blocked"));
        reply.add("active_users", activeUsers());
        reply.add("modules", Store.array(Backend.store().all("modules")));
        if (r.user != null) reply.add("user", pick(r.user, "id", "created_at"));
        return reply;
    }

    /** A post as the feed shows it: its author, category, comments and upvotes. */
    static JsonObject post(JsonObject p, JsonObject me) {
        JsonObject post = p.deepCopy();
        post.remove("upvoted_by");
        post.remove("followed_by");
        if (num(p, "parent_id") == 0) post.add("parent_id", JsonNull.INSTANCE);
        if (!post.has("updated_at")) post.add("updated_at", p.get("posted_at"));
        post.add("user", author(num(p, "posted_by")));
        post.add("post_category", Backend.store().byId("post_categories", num(p, "post_category_id")).deepCopy());
        JsonArray comments = new JsonArray();
        for (JsonObject c : Backend.store().all("posts")) {
            if (num(c, "parent_id") == num(p, "id")) {
                JsonObject comment = pick(c, "id", "content", "posted_by", "posted_at", "parent_id");
                comment.add("user", author(num(c, "posted_by")));
                comment.add("post_upvotes", upvotes(c));
                comments.add(comment);
            }
        }
        post.add("child_posts", comments);
        post.addProperty("child_posts_count", comments.size());
        post.add("post_upvotes", upvotes(p));
        JsonElement myId = me == null ? null : new JsonPrimitive(num(me, "id"));
        post.addProperty("user_upvote_exists", myId != null && p.getAsJsonArray("upvoted_by").contains(myId));
        post.addProperty("user_follow_exists", myId != null && p.getAsJsonArray("followed_by").contains(myId));
        return post;
    }

    /** The upvote count, as the one-element list the app reads. */
    private static JsonArray upvotes(JsonObject p) {
        JsonObject upvotes = new JsonObject();
        upvotes.addProperty("post_id", num(p, "id"));
        upvotes.addProperty("count", p.getAsJsonArray("upvoted_by").size());
        JsonArray upvoteList = new JsonArray();
        upvoteList.add(upvotes);
        return upvoteList;
    }

    static JsonObject author(int userId) {
        return pick(Backend.store().byId("users", userId), "id", "uuid", "name", "nickname", "profile_picture_url");
    }

    /** Users by their number of comments, most first (at most five). */
    private static JsonArray activeUsers() {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (JsonObject p : Backend.store().all("posts")) {
            if (num(p, "parent_id") != 0) counts.merge(num(p, "posted_by"), 1, Integer::sum);
        }
        JsonArray list = new JsonArray();
        counts.entrySet().stream().sorted(Map.Entry.<Integer, Integer>comparingByValue().reversed()).limit(5).forEach(e -> {
            JsonObject a = new JsonObject();
            a.add("user", author(e.getKey()));
            a.addProperty("latest_post_count", e.getValue());
            list.add(a);
        });
        return list;
    }
}
