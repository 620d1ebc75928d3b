package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.route;
import static backend.Store.num;
import static backend.Store.pick;
import static backend.Store.str;

/** Part of the stand-in for the app's REST server: the discussion feed and its categories. */
final class Posts {

    static final int PAGE_SIZE = 10;

    private Posts() {
    }

    static void register() {
        route("GET", "posts.json", Posts::list);
        route("GET", "post-categories.json", r -> Users.wrap("postCategories", Store.array(Backend.store().all("post_categories"))));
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
        found.sort(Comparator.comparing((JsonObject p) -> !p.get("is_pinned").getAsBoolean())
                .thenComparing(p -> str(p, "posted_at"), Comparator.reverseOrder()));
        int page = Math.max(1, Integer.parseInt(r.param("page", "1")));
        JsonArray posts = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            posts.add(post(found.get(i), r.user));
        }
        JsonObject reply = new JsonObject();
        reply.add("posts", posts);
        reply.addProperty("page_count", Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE));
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
        post.add("user", author(num(p, "posted_by")));
        post.add("post_category", Backend.store().byId("post_categories", num(p, "post_category_id")).deepCopy());
        JsonArray comments = new JsonArray();
        for (JsonObject c : Backend.store().all("posts")) {
            if (num(c, "parent_id") == num(p, "id")) {
                JsonObject comment = pick(c, "id", "content", "posted_by", "posted_at", "parent_id");
                comment.add("user", author(num(c, "posted_by")));
                comments.add(comment);
            }
        }
        post.add("child_posts", comments);
        post.addProperty("child_posts_count", comments.size());
        JsonObject upvotes = new JsonObject();
        upvotes.addProperty("post_id", num(p, "id"));
        upvotes.addProperty("count", p.getAsJsonArray("upvoted_by").size());
        JsonArray upvoteList = new JsonArray();
        upvoteList.add(upvotes);
        post.add("post_upvotes", upvoteList);
        JsonElement myId = me == null ? null : new JsonPrimitive(num(me, "id"));
        post.addProperty("user_upvote_exists", myId != null && p.getAsJsonArray("upvoted_by").contains(myId));
        post.addProperty("user_follow_exists", myId != null && p.getAsJsonArray("followed_by").contains(myId));
        return post;
    }

    static JsonObject author(int userId) {
        return pick(Backend.store().byId("users", userId), "id", "uuid", "name", "nickname", "profile_picture_url");
    }

    /** Users by their number of posts, most first (at most five). */
    private static JsonArray activeUsers() {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (JsonObject p : Backend.store().all("posts")) {
            if (num(p, "parent_id") == 0) counts.merge(num(p, "posted_by"), 1, Integer::sum);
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
