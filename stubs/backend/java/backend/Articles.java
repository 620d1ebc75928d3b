package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.route;
import static backend.Store.num;
import static backend.Store.pick;
import static backend.Store.str;

/**
 * Part of the stand-in for the app's REST server: article categories, articles, their responses
 * (recommendations), tag search and an author's articles.
 */
final class Articles {

    /** Articles per page of a category's list. */
    static final int PAGE_SIZE = 4;
    /** Articles per page of a tag search (the app's paging asks for pages of 10). */
    static final int TAG_PAGE_SIZE = 10;

    private Articles() {
    }

    static void register() {
        route("GET", "articleCategories.json", Articles::categories);
        route("GET", "articleCategories/view/{id}.json", Articles::category);
        route("GET", "articles/view/{id}.json", Articles::view);
        route("POST", "articleResponses/add.json", Articles::respond);
        route("GET", "blog/tag/{tag}.json", Articles::byTag);
        route("GET", "profiles/author/{nickname}.json", Articles::byAuthor);
    }

    /** Every category with its articles, newest first. */
    private static Object categories(Backend.Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject c : Backend.store().all("article_categories")) {
            JsonObject category = category(c);
            category.add("articles", shortList(articles("article_category_id", str(c, "id"))));
            list.add(category);
        }
        return Users.wrap("articleCategories", list);
    }

    /** One page of a category's articles, newest first, with the number of pages. */
    private static Object category(Backend.Request r) {
        JsonObject c = Backend.store().find("article_categories", "id", r.path("id"));
        if (c == null) throw new Backend.Fail(404, "No such article category");
        List<JsonObject> found = articles("article_category_id", str(c, "id"));
        int page = Math.max(1, Integer.parseInt(r.param("page", "1")));
        JsonObject category = category(c);
        category.add("articles", shortList(found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE))));
        JsonObject reply = new JsonObject();
        reply.addProperty("page_count", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        reply.add("articleCategory", category);
        return reply;
    }

    /** An article whole: author, category, tags, responses, similar articles and the author's others. Counts a view. */
    private static Object view(Backend.Request r) {
        JsonObject a = Backend.store().find("articles", "id", r.path("id"));
        if (a == null) throw new Backend.Fail(404, "No such article");
        a.addProperty("views", num(a, "views") + 1);
        JsonObject article = summary(a);
        article.addProperty("content", str(a, "content"));
        article.addProperty("metadesc", str(a, "excerpt"));
        article.addProperty("views", num(a, "views"));
        JsonObject author = author(a);
        author.add("bio", Backend.store().byId("users", num(a, "author_id")).get("bio"));
        article.add("author", author);
        JsonArray tags = new JsonArray();
        for (JsonElement tag : a.getAsJsonArray("tags")) {
            JsonObject t = new JsonObject();
            t.addProperty("id", tags.size() + 1);
            t.addProperty("article_id", str(a, "id"));
            t.addProperty("article_tag", tag.getAsString());
            tags.add(t);
        }
        article.add("article_tags", tags);
        JsonArray responses = new JsonArray();
        boolean mine = false;
        for (JsonObject response : Backend.store().all("article_responses")) {
            if (num(response, "article_id") == num(a, "id") && num(response, "response") == 1) {
                responses.add(response);
                mine |= r.user != null && num(response, "user_id") == num(r.user, "id");
            }
        }
        article.add("article_responses", responses);
        article.addProperty("is_recommended", mine);
        JsonArray similar = new JsonArray();
        for (JsonObject s : articles("article_category_id", str(a, "article_category_id"))) {
            if (s != a) similar.add(summary(s));
        }
        article.add("similar_articles", similar);
        JsonArray byAuthor = new JsonArray();
        for (JsonObject s : articles("author_id", str(a, "author_id"))) {
            if (s != a) byAuthor.add(summary(s));
        }
        article.add("author_articles", byAuthor);
        return Users.wrap("article", article);
    }

    /** Stores a user's response (1: recommended) to an article, once per user and kind. */
    private static Object respond(Backend.Request r) {
        JsonObject body = r.json == null ? new JsonObject() : r.json.getAsJsonObject();
        if (Backend.store().byId("articles", num(body, "article_id")) == null) throw new Backend.Fail(404, "No such article");
        if (Backend.store().byId("users", num(body, "user_id")) == null) throw new Backend.Fail(422, "No such user");
        for (JsonObject response : Backend.store().all("article_responses")) {
            if (num(response, "article_id") == num(body, "article_id") && num(response, "user_id") == num(body, "user_id")
                    && num(response, "response") == num(body, "response")) {
                return Users.wrap("articleResponse", response);
            }
        }
        JsonObject response = pick(body, "article_id", "user_id", "response");
        response.addProperty("created_at", Store.now());
        return Users.wrap("articleResponse", Backend.store().insert("article_responses", response));
    }

    /** One page of the articles with this tag, newest first; has_more tells whether another follows. */
    private static Object byTag(Backend.Request r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : articles(null, null)) {
            for (JsonElement tag : a.getAsJsonArray("tags")) {
                if (tag.getAsString().equalsIgnoreCase(r.path("tag"))) found.add(a);
            }
        }
        int page = Math.max(1, Integer.parseInt(r.param("page", "1")));
        JsonObject reply = new JsonObject();
        reply.addProperty("name", r.path("tag"));
        reply.add("articles", shortList(found.subList(Math.min(found.size(), (page - 1) * TAG_PAGE_SIZE), Math.min(found.size(), page * TAG_PAGE_SIZE))));
        reply.addProperty("has_more", found.size() > page * TAG_PAGE_SIZE);
        return reply;
    }

    /** The articles that the user with this nickname wrote, newest first. */
    private static Object byAuthor(Backend.Request r) {
        JsonObject user = Backend.store().find("users", "nickname", r.path("nickname"));
        if (user == null) throw new Backend.Fail(404, "No such author");
        JsonObject reply = new JsonObject();
        reply.add("author", pick(user, "id", "name", "nickname", "profile_picture_url"));
        reply.add("articles", shortList(articles("author_id", str(user, "id"))));
        return reply;
    }

    /** The articles whose field equals the value (all when field is null), newest first. */
    private static List<JsonObject> articles(String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : Backend.store().all("articles")) {
            if (field == null || str(a, field).equals(value)) found.add(a);
        }
        found.sort((x, y) -> str(y, "published_at").compareTo(str(x, "published_at")));
        return found;
    }

    private static JsonArray shortList(List<JsonObject> articles) {
        JsonArray list = new JsonArray();
        for (JsonObject a : articles) {
            JsonObject article = summary(a);
            article.add("author", author(a));
            list.add(article);
        }
        return list;
    }

    /** An article's list fields: title, excerpt, links, date, image and category. */
    private static JsonObject summary(JsonObject a) {
        JsonObject article = pick(a, "id", "title", "excerpt", "url_alias");
        article.addProperty("created_at", str(a, "published_at"));
        if (!str(a, "image").isEmpty()) article.addProperty("image_url", str(a, "image"));
        article.add("article_category", category(Backend.store().byId("article_categories", num(a, "article_category_id"))));
        article.add("author", pick(author(a), "name"));
        return article;
    }

    private static JsonObject author(JsonObject a) {
        return pick(Backend.store().byId("users", num(a, "author_id")), "id", "name", "nickname", "profile_picture_url");
    }

    private static JsonObject category(JsonObject c) {
        JsonObject category = pick(c, "id", "name", "url_alias", "bg_image");
        category.addProperty("shortname", c.has("shortname") ? str(c, "shortname") : str(c, "name"));
        return category;
    }
}
