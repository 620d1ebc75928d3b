package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static backend.Backend.route;
import static backend.Store.array;
import static backend.Store.num;
import static backend.Store.pick;
import static backend.Store.str;

/**
 * Part of the stand-in for the app's REST server: sign-in, sign-up, onboarding and profile
 * endpoints (users/..., profiles/..., mobile-app-installs, contact-messages, uploaded pictures), and a
 * plain stand-in of LinkedIn's sign-in and API (linkedin/...), which can't be had.
 */
final class Users {

    /** Fields kept by the stand-in that no reply shows. */
    private static final String[] PRIVATE = {"password", "auth_key"};
    private static final Random random = new SecureRandom();

    private Users() {
    }

    static void register() {
        route("GET", "users/validate-email.json", Users::validateEmail);
        route("GET", "users/verify_password_reset_code.json", Users::verifyResetCode);
        route("POST", "users/login.json", Users::login);
        route("POST", "users/add.json", Users::add);
        route("POST", "users/edit/{id}.json", r -> saved(edit(user(r.path("id")), r.params)));
        route("GET", "users/view/{uuid}.json", r -> wrap("user", view(found(Backend.store().find("users", "uuid", r.path("uuid"))))));
        route("GET", "profiles/{nickname}.json", r -> wrap("user", view(found(Backend.store().find("users", "nickname", r.path("nickname"))))));
        route("GET", "users/get-uuid.json", r -> pick(r.requireUser(), "uuid"));
        route("POST", "users/is-nickname-available/{nickname}.json", Users::nicknameAvailable);
        route("POST", "users/check-user-phone-registered/{phone}.json", Users::phoneRegistered);
        route("POST", "users/sendVerificationSms/{id}.json", Users::sendSms);
        route("POST", "users/send-verification-sms/{id}.json", Users::sendSms);
        route("GET", "users/validate-phone/{phone}.json", Users::validatePhone);
        route("GET", "users/edit/{id}.json", r -> {
            JsonObject reply = wrap("user", view(user(r.path("id"))));
            reply.add("countries", array(Backend.store().all("countries")));
            return reply;
        });
        route("POST", "users/socialLogin.json", Users::socialLogin);
        route("POST", "linkedin/oauth/v2/authorization", Users::linkedinAuthorize);
        route("POST", "linkedin/oauth/v2/accessToken", Users::linkedinToken);
        route("GET", "linkedin/v2/me", r -> pick(linkedinMember(r), "id", "localizedFirstName", "localizedLastName"));
        route("GET", "linkedin/v2/emailAddress", Users::linkedinEmail);
        route("POST", "users/verify-phone/{id}.json", Users::verifyPhone);
        route("POST", "users/uploadImage.json", Users::uploadImage);
        route("GET", "images/users/profile_pictures/{name}", r -> {
            byte[] image = Backend.store().images.get(r.path("name"));
            if (image == null) throw new Backend.Fail(404, "No image " + r.path("name"));
            return image;
        });
        route("POST", "mobile-app-installs/edit.json", Users::saveInstall);
        route("POST", "contact-messages/add.json", Users::contactMessage);
    }

    // ---- sign-in ----

    private static Object validateEmail(Backend.Request r) {
        JsonObject u = Backend.store().find("users", "email", r.param("email"));
        JsonObject reply = new JsonObject();
        if ("true".equals(r.param("password_reset"))) {
            // The mail would carry this code; verify_password_reset_code checks it.
            if (u != null) Backend.store().mailCodes.put(str(u, "email").toLowerCase(), code(6));
            reply.addProperty("saved", u != null);
        } else {
            reply.addProperty("exists", u != null);
            reply.addProperty("is_blocked", num(u, "is_blocked"));
            reply.addProperty("email_verified", u != null && u.get("email_verified").getAsBoolean());
            reply.addProperty("name", str(u, "name"));
            reply.addProperty("profile_picture_url", str(u, "profile_picture_url"));
        }
        return wrap("user", reply);
    }

    private static Object verifyResetCode(Backend.Request r) {
        JsonObject u = Backend.store().find("users", "email", r.param("email"));
        String sent = u == null ? null : Backend.store().mailCodes.get(str(u, "email").toLowerCase());
        if (sent == null || !sent.equals(r.param("password_reset_code"))) {
            JsonObject no = new JsonObject();
            no.addProperty("authenticated", false);
            return wrap("user", no);
        }
        Backend.store().mailCodes.remove(str(u, "email").toLowerCase());
        u.addProperty("email_verified", true);
        return signedIn(u);
    }

    private static Object login(Backend.Request r) {
        JsonObject u = Backend.store().find("users", "email", r.param("email"));
        if (u == null || !str(u, "password").equals(r.param("password"))) {
            JsonObject no = new JsonObject();
            no.addProperty("authenticated", false);
            no.addProperty("is_blocked", num(u, "is_blocked"));
            return wrap("user", no);
        }
        u.addProperty("last_visit_at", Store.now());
        return signedIn(u);
    }

    private static Object add(Backend.Request r) {
        return add(r.params);
    }

    private static JsonObject add(Map<String, String> params) {
        String email = params.getOrDefault("email", "").trim();
        JsonObject errors = new JsonObject();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.addProperty("email", "Enter a valid email");
        else if (Backend.store().find("users", "email", email) != null) errors.addProperty("email", "This email is already registered");
        if (params.getOrDefault("password", "").length() < 6) errors.addProperty("password", "Password must have at least 6 characters");
        if (errors.size() > 0) {
            JsonObject no = new JsonObject();
            no.addProperty("saved", false);
            no.add("errors", errors);
            return wrap("user", no);
        }
        JsonObject u = new JsonObject();
        u.addProperty("uuid", UUID.randomUUID().toString());
        u.addProperty("auth_key", UUID.randomUUID().toString().replace("-", ""));
        for (String f : new String[]{"name", "nickname", "gender", "birthdate", "interested_for", "phone", "profile_picture_url", "bio", "address"}) {
            u.addProperty(f, "");
        }
        u.addProperty("usergroup_id", 1);
        u.addProperty("city_id", 0);
        u.addProperty("phone_calling_code", 0);
        u.addProperty("phone_verified", false);
        u.addProperty("email_verified", false);
        u.addProperty("is_blocked", 0);
        u.addProperty("yocketer", false);
        u.addProperty("created_at", Store.now());
        Backend.store().insert("users", u);
        edit(u, params);
        JsonObject reply = signedIn(u);
        reply.getAsJsonObject("user").addProperty("saved", true);
        return reply;
    }

    /** A Google account: its user signs in, an unknown email gets a new user with no password. */
    private static Object socialLogin(Backend.Request r) {
        JsonObject u = Backend.store().find("users", "email", r.param("email"));
        if (u == null) {
            Map<String, String> form = new java.util.HashMap<>(r.params);
            form.remove("security_token");
            form.put("password", UUID.randomUUID().toString());
            JsonObject added = add(form);
            if (!added.getAsJsonObject("user").get("saved").getAsBoolean()) return added;
            u = Backend.store().find("users", "email", r.param("email"));
            u.addProperty("email_verified", true);
            u.addProperty("password", "");
        }
        if (!r.param("google_id", "").isEmpty()) u.addProperty("google_id", r.param("google_id"));
        u.addProperty("last_visit_at", Store.now());
        return signedIn(u);
    }

    // ---- LinkedIn's sign-in and API, which can't be had: a plain stand-in of what the app calls ----

    /** authorization code, and access token, -> the LinkedIn member it was given for. */
    private static final Map<String, JsonObject> linkedinCodes = new java.util.HashMap<>();
    private static final Map<String, JsonObject> linkedinTokens = new java.util.HashMap<>();

    /**
     * A member signs in on LinkedIn's authorization page (email and names, the page's own form) for
     * the redirect_uri and state in its address; answers the redirect that the page hands back.
     */
    private static Object linkedinAuthorize(Backend.Request r) {
        // Unlike LinkedIn, whose authorization endpoint shows its own sign-in page and answers
        // with an HTTP redirect to redirect_uri, this stub takes the member's email and names as
        // fields of a POST and returns the redirect address in a JSON body; client_id and scope
        // are never read.
        if (r.param("email", "").isEmpty() || r.param("redirect_uri", "").isEmpty()) throw new Backend.Fail(400, "Enter your email");
        JsonObject member = new JsonObject();
        member.addProperty("id", "li" + Integer.toHexString(r.param("email").toLowerCase().hashCode()));
        member.addProperty("localizedFirstName", r.param("first_name", ""));
        member.addProperty("localizedLastName", r.param("last_name", ""));
        member.addProperty("email", r.param("email"));
        member.addProperty("redirect_uri", r.param("redirect_uri"));
        String code = UUID.randomUUID().toString();
        // Codes here stay valid until they are exchanged, while LinkedIn's authorization codes
        // expire a short time after they are issued.
        linkedinCodes.put(code, member);
        JsonObject reply = new JsonObject();
        reply.addProperty("redirect", r.param("redirect_uri") + "?code=" + code + "&state=" + r.param("state", ""));
        return reply;
    }

    /** An authorization code, once and for the redirect_uri it was given for, becomes an access token. */
    private static Object linkedinToken(Backend.Request r) {
        // LinkedIn's token endpoint also checks client_id and client_secret; this stub ignores
        // both and checks only code, grant_type and redirect_uri.
        JsonObject member = linkedinCodes.remove(r.param("code", ""));
        if (member == null || !"authorization_code".equals(r.param("grant_type"))
                || !str(member, "redirect_uri").equals(r.param("redirect_uri"))) throw new Backend.Fail(400, "invalid_grant");
        String token = UUID.randomUUID().toString().replace("-", "");
        // The token is kept with no expiry, whatever expires_in says, while LinkedIn rejects a
        // token once it has expired.
        linkedinTokens.put(token, member);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("expires_in", 5184000);
        return reply;
    }

    /** The member whose token the "Authorization: Bearer" header carries; answers 401 without one. */
    private static JsonObject linkedinMember(Backend.Request r) {
        String header = r.authorization == null ? "" : r.authorization;
        JsonObject member = header.startsWith("Bearer ") ? linkedinTokens.get(header.substring(7).trim()) : null;
        if (member == null) throw new Backend.Fail(401, "Invalid access token");
        return member;
    }

    private static Object linkedinEmail(Backend.Request r) {
        JsonObject member = linkedinMember(r);
        JsonObject handle = new JsonObject();
        handle.addProperty("emailAddress", str(member, "email"));
        JsonObject element = new JsonObject();
        element.addProperty("handle", "urn:li:emailAddress:" + str(member, "id"));
        element.add("handle~", handle);
        JsonArray elements = new JsonArray();
        elements.add(element);
        JsonObject reply = new JsonObject();
        reply.add("elements", elements);
        return reply;
    }

    /** The sign-in reply: the user's own fields and the auth key the app sends back. */
    private static JsonObject signedIn(JsonObject u) {
        JsonObject user = new JsonObject();
        for (Map.Entry<String, JsonElement> e : u.entrySet()) {
            if (e.getValue().isJsonPrimitive() && !isPrivate(e.getKey())) user.add(e.getKey(), e.getValue());
        }
        user.addProperty("authenticated", true);
        user.addProperty("auth_token_plain_text", str(u, "auth_key"));
        JsonObject reply = wrap("user", user);
        reply.addProperty("is_device_blocked", false);
        return reply;
    }

    // ---- profile ----

    /**
     * Writes form fields into the user: "password" sets the password, "a[b]" a field of the nested
     * object a; a field keeps the type (number, true/false) it had.
     */
    static JsonObject edit(JsonObject u, Map<String, String> fields) {
        for (Map.Entry<String, String> f : fields.entrySet()) {
            String key = f.getKey();
            if (key.startsWith("_") || key.equals("id") || key.equals("uuid") || key.equals("auth_key")) continue;
            JsonObject target = u;
            int open = key.indexOf('[');
            if (open > 0 && key.endsWith("]")) {
                String outer = key.substring(0, open);
                if (!u.has(outer) || !u.get(outer).isJsonObject()) u.add(outer, new JsonObject());
                target = u.getAsJsonObject(outer);
                key = key.substring(open + 1, key.length() - 1);
            }
            target.add(key, typed(target.get(key), f.getValue()));
        }
        // birthdate[year|month|day] is stored as the date the app's parsers read
        if (u.has("birthdate") && u.get("birthdate").isJsonObject()) {
            JsonObject d = u.getAsJsonObject("birthdate");
            u.addProperty("birthdate", String.format("%04d-%02d-%02dT00:00:00+0000", num(d, "year"), num(d, "month"), num(d, "day")));
        }
        u.addProperty("updated_at", Store.now());
        return u;
    }

    private static JsonElement typed(JsonElement old, String value) {
        if (old != null && old.isJsonPrimitive() && value != null) {
            JsonPrimitive p = old.getAsJsonPrimitive();
            if (p.isBoolean() && value.matches("true|false|1|0")) return new JsonPrimitive(value.equals("true") || value.equals("1"));
            if (p.isNumber() && value.matches("-?\\d+")) return new JsonPrimitive(Long.parseLong(value));
            if (p.isNumber() && value.matches("-?\\d*\\.\\d+")) return new JsonPrimitive(Double.parseDouble(value));
        }
        return new JsonPrimitive(value == null ? "" : value);
    }

    private static JsonObject saved(JsonObject u) {
        JsonObject reply = signedIn(u);
        JsonObject user = reply.getAsJsonObject("user");
        user.remove("authenticated");
        user.remove("auth_token_plain_text");
        user.addProperty("saved", true);
        return reply;
    }

    /** The profile as users/view and profiles/{nickname} show it, with its linked records. */
    static JsonObject view(JsonObject u) {
        JsonObject v = u.deepCopy();
        for (String f : PRIVATE) v.remove(f);
        for (String list : new String[]{"application_statuses", "work_experiences", "users_skills", "projects", "publications", "extracurriculars"}) {
            if (!v.has(list)) v.add(list, new JsonArray());
        }
        Store s = Backend.store();
        JsonObject city = s.byId("cities", num(v, "city_id"));
        if (city != null) v.add("city", Places.city(city));
        for (String profile : new String[]{"user_profile", "undergrad_user_profile"}) {
            if (!v.has(profile) || !v.get(profile).isJsonObject()) continue;
            JsonObject p = v.getAsJsonObject(profile);
            p.addProperty("user_id", num(v, "id"));
            join(p, "interested_course_group", s.byId("course_groups", num(p, "interested_course_group_id")));
            join(p, "dream_university", pick(s.byId("universities", num(p, "dream_university_id")), "id", "name", "abbreviation", "logo", "bg_image", "url_alias"));
            join(p, "final_university_course", universityCourse(num(p, "final_university_course_id")));
            JsonObject college = s.byId("institutes", num(p, "ug_institute_id"));
            join(p, "undergrad_institute", college);
            if (college != null) p.getAsJsonObject("undergrad_institute").addProperty("institute_city", str(s.byId("cities", num(college, "city_id")), "name"));
            join(p, "undergrad_course", s.byId("courses", num(p, "ug_course_id")));
            join(p, "institute", s.byId("institutes", num(p, "institute_id")));
            join(p, "visa_consulate", Profiles.visaConsulate(num(p, "visa_consulate_id")));
        }
        for (JsonElement a : v.getAsJsonArray("application_statuses")) {
            join(a.getAsJsonObject(), "university_course", universityCourse(num(a.getAsJsonObject(), "university_course_id")));
        }
        return v;
    }

    private static void join(JsonObject into, String name, JsonObject row) {
        if (row != null && row.size() > 0) into.add(name, row.deepCopy());
    }

    /** A university course with its course name, university and deadlines; null when unknown. */
    static JsonObject universityCourse(int id) {
        for (JsonObject univ : Backend.store().all("universities")) {
            for (JsonElement c : univ.getAsJsonArray("courses")) {
                JsonObject course = c.getAsJsonObject();
                if (num(course, "id") != id) continue;
                JsonObject uc = pick(course, "id", "course_group_id");
                uc.addProperty("university_id", num(univ, "id"));
                uc.add("course", pick(course, "id", "name"));
                uc.addProperty("course_id", num(course, "id"));
                JsonObject university = pick(univ, "id", "name", "abbreviation", "logo", "bg_image", "url_alias");
                university.add("region", Places.region(num(univ, "region_id")));
                uc.add("university", university);
                uc.add("university_course_deadlines", Universities.deadlines(course));
                return uc;
            }
        }
        return null;
    }

    private static Object nicknameAvailable(Backend.Request r) {
        String nickname = r.path("nickname");
        JsonObject reply = new JsonObject();
        JsonArray suggestions = new JsonArray();
        if (taken(nickname, r.user)) {
            String year = r.param("birth_year", "");
            for (String s : new String[]{nickname + year, nickname + "_" + year, nickname + (year.length() > 2 ? year.substring(2) : "1"), nickname + code(3)}) {
                if (suggestions.size() < 2 && !taken(s, r.user) && !suggestions.contains(new JsonPrimitive(s))) suggestions.add(s);
            }
            reply.addProperty("status", "error");
            reply.addProperty("msg", "Nickname is already taken");
        } else {
            reply.addProperty("status", "success");
            reply.addProperty("msg", "Nickname is available");
        }
        reply.add("response_data", suggestions);
        return reply;
    }

    private static boolean taken(String nickname, JsonObject me) {
        JsonObject owner = Backend.store().find("users", "nickname", nickname);
        return owner != null && owner != me;
    }

    // ---- phone ----

    /** status "success" means another account already has this number. */
    private static Object phoneRegistered(Backend.Request r) {
        JsonObject reply = new JsonObject();
        boolean registered = false;
        for (JsonObject u : Backend.store().all("users")) {
            registered |= str(u, "phone").equals(r.path("phone")) && !str(u, "id").equals(r.param("user_id", ""));
        }
        reply.addProperty("status", registered ? "success" : "error");
        reply.addProperty("msg", registered ? "This phone number is already registered with another account." : "This phone number is not registered yet.");
        return reply;
    }

    /** validPhone: no other account has this number. */
    private static Object validatePhone(Backend.Request r) {
        JsonObject reply = new JsonObject();
        reply.addProperty("validPhone", "error".equals(((JsonObject) phoneRegistered(r)).get("status").getAsString()));
        return reply;
    }

    private static Object sendSms(Backend.Request r) {
        JsonObject u = user(r.path("id"));
        String phone = r.param("phone", str(u, "phone"));
        JsonObject reply = new JsonObject();
        reply.addProperty("sendVerificationSms", !phone.isEmpty());
        reply.addProperty("phone", phone);
        if (!phone.isEmpty()) {
            Backend.store().smsCodes.put(num(u, "id"), new String[]{code(4), phone, r.param("phone_calling_code", str(u, "phone_calling_code"))});
            u.addProperty("verification_sms_sent_at", Store.now());
        }
        return wrap("user", reply);
    }

    private static Object verifyPhone(Backend.Request r) {
        JsonObject u = user(r.path("id"));
        String[] sent = Backend.store().smsCodes.get(num(u, "id"));
        boolean ok = sent != null && sent[0].equals(r.param("phone_verification_code"));
        if (ok) {
            Backend.store().smsCodes.remove(num(u, "id"));
            u.addProperty("phone", sent[1]);
            u.add("phone_calling_code", typed(u.get("phone_calling_code"), sent[2]));
            u.addProperty("phone_verified", true);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("saved", ok);
        reply.addProperty("phone_verified", u.get("phone_verified").getAsBoolean());
        return wrap("user", reply);
    }

    // ---- uploads, devices, support ----

    private static Object uploadImage(Backend.Request r) {
        JsonObject u = r.requireUser();
        byte[] picture = r.files.get("profile_pic");
        JsonObject reply = new JsonObject();
        reply.addProperty("saved", picture != null && picture.length > 0);
        if (picture != null && picture.length > 0) {
            String name = "profile-" + num(u, "id") + "-" + code(6) + ".jpg";
            Backend.store().images.put(name, picture);
            u.addProperty("profile_picture_url", Backend.BASE_URL + "images/users/profile_pictures/" + name);
        }
        reply.addProperty("profile_picture_url", str(u, "profile_picture_url"));
        return wrap("user", reply);
    }

    /** Adds the device, or updates the one with the same mobile_device_id. */
    private static Object saveInstall(Backend.Request r) {
        JsonObject install = Backend.store().find("mobile_app_installs", "mobile_device_id", r.param("mobile_device_id"));
        if (install == null) install = Backend.store().insert("mobile_app_installs", new JsonObject());
        for (Map.Entry<String, String> f : r.params.entrySet()) {
            if (!f.getKey().equals("id")) install.addProperty(f.getKey(), f.getValue());
        }
        install.addProperty("updated_at", Store.now());
        JsonObject reply = pick(install, "id");
        reply.addProperty("saved", true);
        return wrap("mobileAppInstall", reply);
    }

    private static Object contactMessage(Backend.Request r) {
        JsonObject reply = new JsonObject();
        boolean ok = !r.param("message", "").trim().isEmpty();
        reply.addProperty("saved", ok);
        if (ok) {
            JsonObject m = new JsonObject();
            for (Map.Entry<String, String> f : r.params.entrySet()) m.addProperty(f.getKey(), f.getValue());
            m.addProperty("has_screenshot", r.files.containsKey("screenshot"));
            m.addProperty("created_at", Store.now());
            reply.addProperty("id", num(Backend.store().insert("contact_messages", m), "id"));
            byte[] screenshot = r.files.get("screenshot");
            if (screenshot != null) {
                m.addProperty("screenshot", "contact-" + num(m, "id") + "-" + code(6) + ".png");
                m.addProperty("screenshot_size", screenshot.length);
                Backend.store().images.put(str(m, "screenshot"), screenshot);
            }
        }
        return wrap("contactMessage", reply);
    }

    // ---- helpers ----

    private static JsonObject user(String id) {
        return found(Backend.store().find("users", "id", id));
    }

    private static JsonObject found(JsonObject row) {
        if (row == null) throw new Backend.Fail(404, "No such user");
        return row;
    }

    private static boolean isPrivate(String field) {
        for (String f : PRIVATE) if (f.equals(field)) return true;
        return false;
    }

    static JsonObject wrap(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    private static String code(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(random.nextInt(10));
        return b.toString();
    }
}
