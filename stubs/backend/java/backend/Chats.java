package backend;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import static backend.Backend.route;
import static backend.Store.num;
import static backend.Store.pick;
import static backend.Store.str;

/**
 * Part of the stand-in for the app's REST server: group chats (records "group_chats", each with its
 * Firestore id and members), their tags, and the legacy one-to-one messages. As the real server does,
 * it keeps each group's Firestore documents ({@code Conversation/{id}} and its {@code Members}) in
 * step, writing them into the in-memory Firestore of the app that the running test holds
 * ({@link #attach}); that Firestore is seeded from the same records and the "chat_documents" kind.
 */
final class Chats {

    private static final Gson GSON = new Gson();
    /** Writes one Firestore document (path, fields; null fields delete it) in the attached app. */
    private static BiConsumer<String, Map<String, Object>> firestore = (path, fields) -> { };
    /** Whether this class loader's Firestore has been handed to the server. */
    private static boolean attached;

    private Chats() {
    }

    static void register() {
        route("POST", "group-chats/add.json", Chats::add);
        route("POST", "group-chats/add-members.json", Chats::addMembers);
        route("POST", "group-chats/remove-members.json", Chats::removeMembers);
        route("POST", "group-chats/delete.json", Chats::delete);
        route("GET", "group-chats/view/{id}.json", r -> {
            JsonObject reply = new JsonObject();
            reply.add("groupInfo", info(group(r.path("id"))));
            return reply;
        });
        route("GET", "group-chats/similar.json", Chats::similar);
        route("GET", "group-chats/suggestions/{user_id}.json", Chats::suggestions);
        route("GET", "group-chats/search/{name}.json", Chats::search);
        route("GET", "group-chat-tags/search/{tag}.json", Chats::tags);
        route("POST", "group-chats/upload-media.json", Chats::upload);
        route("GET", "group-chats/media/{name}", r -> {
            byte[] file = Backend.store().images.get("chat-" + r.path("name"));
            if (file == null) throw new Backend.Fail(404, "No such file");
            return file;
        });
        route("GET", "conversations.json", Chats::legacyConversations);
        route("POST", "messages/add.json", Chats::legacyAdd);
    }

    /**
     * Hands this class loader's Firestore to the server (the copy of this class that runs it) and
     * seeds it from the stored groups and chat documents; once per class loader.
     */
    static synchronized void attach() {
        if (attached) return;
        attached = true;
        BiConsumer<String, Map<String, Object>> writer = Chats::write;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("mivinor-backend-owner") && t.getContextClassLoader() != Chats.class.getClassLoader()) {
                try {
                    Method m = Class.forName(Chats.class.getName(), true, t.getContextClassLoader()).getDeclaredMethod("use", BiConsumer.class);
                    m.setAccessible(true);
                    m.invoke(null, writer);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        use(writer);
    }

    private static void use(BiConsumer<String, Map<String, Object>> writer) {
        synchronized (Backend.store()) {
            firestore = writer;
            for (JsonObject g : Backend.store().all("group_chats")) syncGroup(g, true);
            for (JsonObject d : Backend.store().all("chat_documents")) firestore.accept(str(d, "path"), fields(d.getAsJsonObject("fields")));
        }
    }

    private static void write(String path, Map<String, Object> fields) {
        String[] parts = path.split("/");
        CollectionReference c = FirebaseFirestore.getInstance().collection(parts[0]);
        DocumentReference d = c.document(parts[1]);
        for (int i = 2; i < parts.length; i += 2) d = d.collection(parts[i]).document(parts[i + 1]);
        if (fields == null) d.delete();
        else if (fields.remove("_merge") != null) d.update(fields);
        else d.set(fields);
    }

    /** A seed or stored JSON object as Firestore field values; "timestamp"/"created_at" texts become dates. */
    private static Map<String, Object> fields(JsonObject o) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            Object v = GSON.fromJson(e.getValue(), Object.class);
            if (v instanceof Double && (Double) v == Math.rint((Double) v)) v = ((Double) v).longValue();
            if (e.getKey().equals("timestamp") || e.getKey().equals("created_at")) v = date(e.getValue().getAsString());
            map.put(e.getKey(), v);
        }
        return map;
    }

    private static Date date(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            return new Date();
        }
    }

    /** Writes the group's Conversation document (whole when new, else its REST-side fields) and its members. */
    private static void syncGroup(JsonObject g, boolean whole) {
        String id = str(g, "firestore_group_id");
        Map<String, Object> doc = fields(pick(g, "name", "description", "logo", "bg_image", "is_official", "created_at"));
        List<String> uuids = new ArrayList<>();
        for (JsonElement m : g.getAsJsonArray("members")) uuids.add(str(member(m), "uuid"));
        doc.put("group_members", uuids);
        doc.put("members_count", (long) uuids.size());
        if (whole) {
            doc.put("id", id);
            doc.put("is_group", true);
            doc.put("last_message", str(g, "last_message"));
            doc.put("timestamp", date(str(g, "updated_at")));
            doc.put("messages_count", 0L);
            doc.put("spam", false);
            doc.put("spam_count", 0L);
        } else {
            doc.put("_merge", true);
        }
        firestore.accept("Conversation/" + id, doc);
        for (JsonElement m : g.getAsJsonArray("members")) {
            Map<String, Object> member = fields(member(m));
            member.put("status", "active");
            member.put("conversation_id", id);
            firestore.accept("Conversation/" + id + "/Members/" + member.get("uuid"), member);
        }
    }

    /** A member as stored here, or as a user id (the universities' seed names members so). */
    private static JsonObject member(JsonElement m) {
        return m.isJsonObject() ? m.getAsJsonObject() : pick(Backend.store().byId("users", m.getAsInt()), "uuid", "name", "nickname");
    }

    private static JsonObject group(String firestoreId) {
        JsonObject g = Backend.store().find("group_chats", "firestore_group_id", firestoreId);
        if (g == null) throw new Backend.Fail(404, "No such group");
        return g;
    }

    /** {"response": {status, msg, firestore_group_id}} as CreateGroupResponse reads it. */
    private static JsonObject response(String status, String msg, String firestoreId) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("msg", msg);
        if (firestoreId != null) r.addProperty("firestore_group_id", firestoreId);
        JsonObject reply = new JsonObject();
        reply.add("response", r);
        return reply;
    }

    private static JsonArray list(Backend.Request r, String field) {
        return JsonParser.parseString(r.param(field, "[]")).getAsJsonArray();
    }

    /** Adds the members named by the parallel JSON arrays that are not yet in the group; answers how many. */
    private static int join(JsonObject g, Backend.Request r, boolean firstIsAdmin) {
        JsonArray uuids = list(r, "members"), names = list(r, "user_names"), nicks = list(r, "nick_names");
        int added = 0;
        for (int i = 0; i < uuids.size(); i++) {
            String uuid = uuids.get(i).getAsString();
            if (member(g, uuid) != null) continue;
            JsonObject m = new JsonObject();
            m.addProperty("uuid", uuid);
            m.addProperty("name", text(names, i));
            m.addProperty("nickname", text(nicks, i));
            m.addProperty("admin", firstIsAdmin && i == 0);
            g.getAsJsonArray("members").add(m);
            added++;
        }
        return added;
    }

    private static String text(JsonArray a, int i) {
        return i < a.size() && !a.get(i).isJsonNull() ? a.get(i).getAsString() : "";
    }

    private static JsonObject member(JsonObject g, String uuid) {
        for (JsonElement m : g.getAsJsonArray("members")) {
            if (str(member(m), "uuid").equals(uuid)) return member(m);
        }
        return null;
    }

    private static Object add(Backend.Request r) {
        r.requireUser();
        String name = r.param("name", "").trim();
        if (name.isEmpty()) return response("error", "The group needs a name", null);
        if (Backend.store().find("group_chats", "name", name) != null) return response("error", "A group with this name exists", null);
        JsonObject g = new JsonObject();
        g.addProperty("name", name);
        g.addProperty("description", r.param("description", ""));
        g.addProperty("logo", r.param("logo", ""));
        g.addProperty("bg_image", r.param("bg_image", ""));
        g.addProperty("tags", r.param("tags", ""));
        g.addProperty("is_public", Boolean.parseBoolean(r.param("is_public", "false")));
        g.addProperty("is_official", false);
        g.addProperty("created_by", r.param("user_id", ""));
        g.addProperty("created_at", Store.now());
        g.addProperty("updated_at", Store.now());
        g.addProperty("last_message", "");
        g.add("members", new JsonArray());
        Backend.store().insert("group_chats", g);
        g.addProperty("firestore_group_id", "grp" + num(g, "id"));
        join(g, r, true);
        for (String tag : str(g, "tags").split(",")) {
            if (!tag.trim().isEmpty() && Backend.store().find("group_chat_tags", "tag", tag.trim()) == null) {
                JsonObject t = new JsonObject();
                t.addProperty("tag", tag.trim().toLowerCase(Locale.ENGLISH));
                Backend.store().insert("group_chat_tags", t);
            }
        }
        syncGroup(g, true);
        return response("success", "Group created", str(g, "firestore_group_id"));
    }

    private static Object addMembers(Backend.Request r) {
        JsonObject g = group(r.param("firestore_group_id"));
        int added = join(g, r, false);
        if (added == 0) return response("error", "Already a member of this group", str(g, "firestore_group_id"));
        syncGroup(g, false);
        return response("success", added + " member(s) added", str(g, "firestore_group_id"));
    }

    private static Object removeMembers(Backend.Request r) {
        JsonObject g = group(r.param("firestore_group_id"));
        int removed = 0;
        for (JsonElement uuid : list(r, "members")) {
            JsonObject m = member(g, uuid.getAsString());
            if (m == null) continue;
            g.getAsJsonArray("members").remove(m);
            firestore.accept("Conversation/" + str(g, "firestore_group_id") + "/Members/" + uuid.getAsString(), null);
            removed++;
        }
        if (removed == 0) return response("error", "Not a member of this group", null);
        syncGroup(g, false);
        return response("success", removed + " member(s) removed", null);
    }

    private static Object delete(Backend.Request r) {
        JsonObject g = group(r.param("firestore_group_id"));
        Backend.store().all("group_chats").remove(g);
        for (JsonElement m : g.getAsJsonArray("members")) {
            firestore.accept("Conversation/" + str(g, "firestore_group_id") + "/Members/" + str(member(m), "uuid"), null);
        }
        firestore.accept("Conversation/" + str(g, "firestore_group_id"), null);
        return response("success", "Group deleted", null);
    }

    /** The group as GroupInfo reads it: counts, tags and dates. */
    private static JsonObject info(JsonObject g) {
        JsonObject o = pick(g, "id", "name", "logo", "bg_image", "description", "firestore_group_id", "is_official", "created_by", "created_at", "updated_at");
        o.addProperty("member_count", g.getAsJsonArray("members").size());
        o.addProperty("is_private", !g.get("is_public").getAsBoolean());
        JsonArray tags = new JsonArray();
        for (String tag : str(g, "tags").split(",")) {
            JsonObject t = Backend.store().find("group_chat_tags", "tag", tag.trim());
            if (t == null) continue;
            JsonObject row = pick(t, "id", "tag");
            row.addProperty("group_id", num(g, "id"));
            tags.add(row);
        }
        o.add("group_chat_tags", tags);
        return o;
    }

    private static boolean shareTag(JsonObject g, String tags) {
        for (String tag : tags.split(",")) {
            if (!tag.trim().isEmpty() && ("," + str(g, "tags") + ",").contains("," + tag.trim() + ",")) return true;
        }
        return false;
    }

    /** Public groups other than this one that share one of its tags. */
    private static Object similar(Backend.Request r) {
        JsonArray groups = new JsonArray();
        for (JsonObject g : Backend.store().all("group_chats")) {
            if (g.get("is_public").getAsBoolean() && !str(g, "firestore_group_id").equals(r.param("firestore_group_id", ""))
                    && shareTag(g, r.param("tags", ""))) {
                groups.add(info(g));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("groups", groups);
        return reply;
    }

    /** Public groups the user is not in, each wrapped under "GroupChats". */
    private static Object suggestions(Backend.Request r) {
        JsonObject u = Backend.store().find("users", "id", r.path("user_id"));
        JsonArray list = new JsonArray();
        for (JsonObject g : Backend.store().all("group_chats")) {
            if (g.get("is_public").getAsBoolean() && (u == null || member(g, str(u, "uuid")) == null)) {
                JsonObject row = new JsonObject();
                row.add("GroupChats", info(g));
                list.add(row);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("groupSuggestions", list);
        return reply;
    }

    /** Public groups whose name contains the text. */
    private static Object search(Backend.Request r) {
        JsonArray items = new JsonArray();
        for (JsonObject g : Backend.store().all("group_chats")) {
            if (g.get("is_public").getAsBoolean() && str(g, "name").toLowerCase(Locale.ENGLISH).contains(r.path("name").toLowerCase(Locale.ENGLISH))) {
                items.add(info(g));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("items", items);
        return reply;
    }

    private static Object tags(Backend.Request r) {
        JsonArray tags = new JsonArray();
        for (JsonObject t : Backend.store().all("group_chat_tags")) {
            if (str(t, "tag").contains(r.path("tag").toLowerCase(Locale.ENGLISH))) tags.add(pick(t, "id", "tag"));
        }
        JsonObject reply = new JsonObject();
        reply.add("tags", tags);
        return reply;
    }

    /** Keeps the "media" part and answers the URL it is served from. */
    private static Object upload(Backend.Request r) {
        group(r.param("firestoreId"));
        byte[] media = r.files.get("media");
        if (media == null || media.length == 0) throw new Backend.Fail(400, "No file");
        String name = r.param("firestoreId") + "-" + (Backend.store().images.size() + 1);
        Backend.store().images.put("chat-" + name, media);
        JsonObject reply = new JsonObject();
        reply.addProperty("response", Backend.BASE_URL + "group-chats/media/" + name);
        return reply;
    }

    /** The user's legacy conversations, each with both users and its messages oldest first. */
    private static Object legacyConversations(Backend.Request r) {
        String me = r.param("user_id", "");
        JsonArray list = new JsonArray();
        for (JsonObject c : Backend.store().all("legacy_conversations")) {
            if (!str(c, "user1_id").equals(me) && !str(c, "user2_id").equals(me)) continue;
            JsonObject row = pick(c, "id", "user1_id", "user2_id");
            row.add("user1", pick(Backend.store().byId("users", num(c, "user1_id")), "id", "name"));
            row.add("user2", pick(Backend.store().byId("users", num(c, "user2_id")), "id", "name"));
            JsonArray messages = new JsonArray();
            for (JsonObject m : Backend.store().all("legacy_messages")) {
                if (num(m, "conversation_id") == num(c, "id")) messages.add(m);
            }
            row.add("messages", messages);
            list.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("conversations", list);
        return reply;
    }

    /** Stores a legacy message in the conversation of the two users (made when they have none). */
    private static Object legacyAdd(Backend.Request r) {
        String from = r.param("sender_id", ""), to = r.param("receiver_id", "");
        String text = r.param("message", "").trim();
        if (text.isEmpty() || Backend.store().find("users", "id", to) == null) {
            throw new Backend.Fail(400, "A message needs a text and a known receiver");
        }
        JsonObject conv = null;
        for (JsonObject c : Backend.store().all("legacy_conversations")) {
            if ((str(c, "user1_id") + "-" + str(c, "user2_id")).equals(from + "-" + to) || (str(c, "user1_id") + "-" + str(c, "user2_id")).equals(to + "-" + from)) conv = c;
        }
        if (conv == null) {
            conv = new JsonObject();
            conv.addProperty("user1_id", from);
            conv.addProperty("user2_id", to);
            Backend.store().insert("legacy_conversations", conv);
        }
        JsonObject m = new JsonObject();
        m.addProperty("conversation_id", String.valueOf(num(conv, "id")));
        m.addProperty("sender_id", from);
        m.addProperty("message", text);
        m.addProperty("sent_at", Store.now());
        Backend.store().insert("legacy_messages", m);
        JsonObject reply = new JsonObject();
        reply.add("message", m);
        return reply;
    }
}
