package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.route;
import static backend.Store.array;
import static backend.Store.num;
import static backend.Store.str;
import static backend.Users.wrap;

/**
 * Part of the stand-in for the app's REST server: the main hub's endpoints (join invitations, and
 * the notification types each user has opted out of).
 */
final class MainHub {

    private MainHub() {
    }

    static void register() {
        route("POST", "join-invitations/add.json", MainHub::invite);
        route("GET", "notificationSubscriptions.json", r -> wrap("notificationSubscriptions", array(optedOut(r.param("user_id", "")))));
        route("POST", "notificationSubscriptions/add.json", MainHub::optOut);
        route("POST", "notificationSubscriptions/delete.json", MainHub::optIn);
    }

    /** Stores an invitation; saved is false when this invitor already invited this invitee. */
    private static Object invite(Backend.Request r) {
        JsonObject reply = new JsonObject();
        boolean known = Backend.store().find("users", "id", r.param("invitee_id", "")) != null;
        boolean again = false;
        for (JsonObject i : Backend.store().all("join_invitations")) {
            again |= str(i, "invitee_id").equals(r.param("invitee_id")) && str(i, "invitor_id").equals(r.param("invitor_id"));
        }
        reply.addProperty("saved", known && !again);
        if (known && !again) {
            JsonObject i = new JsonObject();
            i.addProperty("invitee_id", r.param("invitee_id"));
            i.addProperty("invitor_id", r.param("invitor_id"));
            i.addProperty("message", r.param("message", ""));
            i.addProperty("created_at", Store.now());
            reply.addProperty("id", num(Backend.store().insert("join_invitations", i), "id"));
        }
        return wrap("joinInvitation", reply);
    }

    /** The user's opt-out rows: one per notification type they turned off. */
    private static List<JsonObject> optedOut(String userId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : Backend.store().all("notification_subscriptions")) {
            if (str(s, "user_id").equals(userId)) rows.add(s);
        }
        return rows;
    }

    private static JsonObject row(Backend.Request r) {
        for (JsonObject s : optedOut(r.param("user_id", ""))) {
            if (str(s, "notification_type_id").equals(r.param("notification_type_id"))) return s;
        }
        return null;
    }

    private static Object optOut(Backend.Request r) {
        JsonObject reply = new JsonObject();
        JsonObject s = toRow(r);
        boolean ok = num(s, "user_id") > 0 && num(s, "notification_type_id") > 0;
        if (ok && row(r) == null) Backend.store().insert("notification_subscriptions", s);
        reply.addProperty("saved", ok);
        return wrap("notificationSubscription", reply);
    }

    private static Object optIn(Backend.Request r) {
        JsonObject s = row(r);
        if (s != null) Backend.store().all("notification_subscriptions").remove(s);
        JsonObject reply = new JsonObject();
        reply.addProperty("deleted", s != null);
        return wrap("notificationSubscription", reply);
    }

    private static JsonObject toRow(Backend.Request r) {
        JsonObject s = new JsonObject();
        s.addProperty("user_id", r.param("user_id", ""));
        s.addProperty("notification_type_id", r.param("notification_type_id", ""));
        s.addProperty("user_id", num(s, "user_id"));
        s.addProperty("notification_type_id", num(s, "notification_type_id"));
        return s;
    }
}
