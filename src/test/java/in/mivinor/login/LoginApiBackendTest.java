/*
 * Calls the sign-in and onboarding endpoints directly, without any screen, and checks the replies
 * the server gives. Each request goes through a client that api() builds anew from ApiClient, so a
 * session that keepSession writes into the "mivinor" preferences is in place for every call made
 * after it. Untyped replies are opened at their "user" object by user(), and typed ones through
 * the login models. Backend reads the codes the server sent and the rows it stored.
 */
package in.mivinor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.login.interfaces.LoginApiInterface;
import in.mivinor.login.model.Nickname;
import in.mivinor.login.model.UserLoginObj;
import in.mivinor.login.model.UserObj;
import in.mivinor.main.api.MainApiInterface;
import in.mivinor.network.ApiClient;

/** The sign-in and onboarding calls, through LoginApiInterface and ApiClient, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginApiBackendTest {

    /**
     * A class rule starts once for the whole class, so all tests share its server and whatever
     * data earlier tests wrote to it.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private LoginApiInterface api() {
        return ApiClient.makeAPICall(context, new HashMap<>()).create(LoginApiInterface.class);
    }

    /** What the app keeps after a sign-in, and what ApiClient then sends as credentials. */
    private void keepSession(UserLoginObj.User user) {
        // commit() writes synchronously, so the keys are already stored when the next client is
        // built; the file and key names are the ones the credential lookup reads.
        context.getSharedPreferences("mivinor", Context.MODE_PRIVATE).edit()
                .putString("email", user.getEmailAddress()).putString("authKey", user.getAuth_token_plain_text()).commit();
    }

    private UserLoginObj.User login(String email, String password) throws Exception {
        // execute() runs the request on the test thread; if the server answers with an error
        // status, body() is null and the chain fails here.
        return api().doEmailLogin(email, password, "device-1").execute().body().getUser();
    }

    /**
     * Untyped replies wrap their flags, such as exists or saved, in a top-level user object.
     */
    private JsonObject user(JsonElement reply) {
        return reply.getAsJsonObject().getAsJsonObject("user");
    }

    @Test
    public void loginChecksStoredPasswordAndItsKeyIdentifiesTheUser() throws Exception {
        // A wrong password still gets a normal reply, with authenticated false, rather than an
        // error status.
        assertFalse(login("asha@example.com", "not-her-password").getAuthenticated());
        UserLoginObj.User asha = login("asha@example.com", "asha-pass-1");
        assertTrue(asha.getAuthenticated());
        assertEquals(1, asha.getUserId());

        // With the key stored, the main API resolves the caller to the same uuid the login
        // returned, which shows the key names this user.
        keepSession(asha);
        MainApiInterface main = ApiClient.makeAPICall(context, new HashMap<>()).create(MainApiInterface.class);
        assertEquals(asha.getUuid(), main.getUserUUID().execute().body().getUuid());
    }

    @Test
    public void signUpStoresAUserThatEmailCheckAndLoginKnow() throws Exception {
        assertFalse(user(api().checkExistance("nila@example.com").execute().body()).get("exists").getAsBoolean());
        Map<String, String> form = new HashMap<>();
        form.put("name", "Nila Iyer");
        form.put("email", "nila@example.com");
        form.put("password", "nila-pass");
        assertTrue(user(api().registerNewUser(form, "device-1").execute().body()).get("saved").getAsBoolean());
        // Registering the same form a second time answers saved false, so an email already on
        // record is not stored twice.
        assertFalse(user(api().registerNewUser(form, "device-1").execute().body()).get("saved").getAsBoolean());

        JsonObject known = user(api().checkExistance("nila@example.com").execute().body());
        assertTrue(known.get("exists").getAsBoolean());
        assertEquals("Nila Iyer", known.get("name").getAsString());
        assertTrue(login("nila@example.com", "nila-pass").getAuthenticated());
    }

    @Test
    public void mailedResetCodeVerifiesTheEmail() throws Exception {
        assertTrue(user(api().sendCodeToMail("priya@example.com", true).execute().body()).get("saved").getAsBoolean());
        String code = Backend.mailCode("priya@example.com");
        // A code certain to differ from the mailed one: if the real code is 000000 the wrong guess
        // is 111111, otherwise 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertFalse(api().verifyEmailCode("priya@example.com", wrong).execute().body().getUser().getAuthenticated());

        UserLoginObj.User priya = api().verifyEmailCode("priya@example.com", code).execute().body().getUser();
        assertTrue(priya.getAuthenticated() && priya.isEmailVerified());
        assertTrue(user(api().checkExistance("priya@example.com").execute().body()).get("email_verified").getAsBoolean());
    }

    @Test
    public void takenNicknameGetsFreeSuggestions() throws Exception {
        Nickname taken = api().checkNickname("asha", "2001").execute().body();
        assertEquals("error", taken.getStatus());
        for (String suggestion : taken.getResponseData()) {
            // Each suggestion for the taken name must itself check as free; an empty suggestion
            // list lets the loop pass without any check.
            assertEquals("success", api().checkNickname(suggestion, "2001").execute().body().getStatus());
        }
        assertEquals("success", api().checkNickname("brand_new_name", "2001").execute().body().getStatus());
    }

    @Test
    public void savedUserInfoIsWhatTheProfileViewReturns() throws Exception {
        UserLoginObj.User asha = login("asha@example.com", "asha-pass-1");
        keepSession(asha);
        Map<String, String> info = new HashMap<>();
        info.put("name", "Asha R. Rao");
        info.put("city_id", "2");
        assertEquals("true", String.valueOf(api().saveUserInfo(String.valueOf(asha.getUserId()), info).execute().body().getUser().getSaved()));

        UserObj.User viewed = api().getUserDetails1(asha.getUuid(), "device-1").execute().body().getUser();
        assertEquals("Asha R. Rao", viewed.getName());
        assertEquals(2, viewed.getCity_id());
        // The course group was not part of the saved info, so it comes from the profile already on
        // record.
        assertEquals("Computer Science", viewed.getUser_profile().getInterested_course_group().getName());
    }

    @Test
    public void smsCodeVerifiesTheNewPhone() throws Exception {
        UserLoginObj.User rohan = login("rohan@example.com", "rohan-pass-2");
        String id = String.valueOf(rohan.getUserId());
        // Here status success marks a number already held by an account, the same number the
        // sign-up screen reports as taken, and error marks one still free.
        JsonObject registered = api().validatePhoneNumber("9876543210", id).execute().body().getAsJsonObject();
        assertEquals("success", registered.get("status").getAsString());
        assertEquals("error", api().validatePhoneNumber("9000012345", id).execute().body().getAsJsonObject().get("status").getAsString());

        assertTrue(user(api().getVerificationMsg(id, "9000012345", "91").execute().body()).get("sendVerificationSms").getAsBoolean());
        String code = Backend.smsCode(rohan.getUserId());
        // Same alternation as for the mailed code, on four digits: 1111 when the real code is
        // 0000, else 0000.
        assertFalse(user(api().verifyOTPCode(id, code.equals("0000") ? "1111" : "0000").execute().body()).get("saved").getAsBoolean());
        assertTrue(user(api().verifyOTPCode(id, code).execute().body()).get("saved").getAsBoolean());

        UserObj.User viewed = api().getUserDetails1(rohan.getUuid(), "device-1").execute().body().getUser();
        assertTrue(viewed.getPhone_verified());
        assertEquals("9000012345", new org.json.JSONObject(Backend.record("users", "id", id)).getString("phone"));
    }

    @Test
    public void citySearchFiltersByTheTypedName() throws Exception {
        // The query is lowercase yet matches capitalised names, and the order of the results is
        // part of what is asserted.
        JsonElement reply = api().getAutoCompleteCitySuggestion("mu").execute().body();
        List<String> names = new ArrayList<>();
        for (JsonElement city : reply.getAsJsonObject().getAsJsonArray("cities")) {
            JsonObject c = city.getAsJsonObject();
            names.add(c.get("name").getAsString() + "/" + c.getAsJsonObject("region").getAsJsonObject("country").get("name").getAsString());
        }
        assertEquals(List.of("Mumbai/India", "Munich/Germany"), names);
        assertNotEquals(0, api().getCountryCodes().execute().body().getAsJsonObject().getAsJsonArray("countries").size());
    }
}
