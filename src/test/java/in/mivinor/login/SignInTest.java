/*
 * Signs users in through LoginMainActivity by password, by a mailed reset code, and through the
 * Google and LinkedIn results, and follows one return from the phone page back to the nickname.
 * The static helpers openLogin, type, click and emailPage are shared with RegisterTest; click
 * settles after every tap, so server replies have reached the views before the next check. Effects
 * are checked in the stored rows read through Backend and in SessionManagement. Where a test signs
 * in twice, it clears the "mivinor" preferences in between so the second attempt starts signed
 * out.
 */
package in.mivinor.login;

import static in.mivinor.start.StartTest.find;
import static in.mivinor.start.StartTest.follow;
import static in.mivinor.start.StartTest.installProviders;
import static in.mivinor.start.StartTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.editprofile.Screens;
import in.mivinor.editprofile.view.TestScores;
import in.mivinor.fragments.ServicesTest;
import in.mivinor.login.fragment.NickNameDateOfBirthFragmentKt;
import in.mivinor.main.Main2Activity;
import in.mivinor.utils.SessionManagement;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The email page of LoginMainActivity, opened by the plain intent of the app's login buttons. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    public static LoginMainActivity openLogin() throws Exception {
        installProviders();
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(LoginMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginMainActivity.class)).setup().get();
    }

    /**
     * setText fires the field's text watchers, as typing would, but does not settle.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) throws InterruptedException {
        // performClick runs the listener at once; settle afterwards lets the work it started
        // finish.
        activity.findViewById(id).performClick();
        settle();
    }

    /** Types the email and asks whether it is known. */
    public static LoginMainActivity emailPage(String email) throws Exception {
        LoginMainActivity login = openLogin();
        type(login, R.id.etEmailAddress, email);
        click(login, R.id.btnVerifyEmail);
        return login;
    }

    @Test
    public void rightPasswordOpensMainAndWrongOneStays() throws Exception {
        LoginMainActivity login = emailPage("asha@example.com");
        // A known email greets the user: the nickname view shows the name stored for user id 1.
        assertEquals(new JSONObject(Backend.record("users", "id", "1")).getString("name"), ((TextView) login.findViewById(R.id.tvNickName)).getText().toString());
        type(login, R.id.etPassword, "short");
        click(login, R.id.btnSubmit);
        // The five-letter password fails the length rule and shows the same error as on sign-up.
        assertEquals("Password should be at least 6 characters", ((EditText) login.findViewById(R.id.etPassword)).getError().toString());
        type(login, R.id.etPassword, "not-her-password");
        click(login, R.id.btnSubmit);
        assertEquals("Wrong password", ((EditText) login.findViewById(R.id.etPassword)).getError().toString());
        assertFalse(new SessionManagement(login).isLoggedIn());

        type(login, R.id.etPassword, "asha-pass-1");
        click(login, R.id.btnSubmit);
        assertEquals(Main2Activity.class, follow(login).getClass());
        SessionManagement session = new SessionManagement(login);
        assertEquals("asha@example.com", session.getUserEmail());
        assertTrue(session.isProfilePresent());
    }

    @Test
    public void mailedCodeSetsTheNewPassword() throws Exception {
        LoginMainActivity login = emailPage("neha@example.com");
        // Forgot password makes the server mail a code, read below through Backend.mailCode.
        click(login, R.id.btnForgetPassword);
        type(login, R.id.etPassword, "neha-new-pass");
        // A wrong code, picked to differ from the mailed one: 111111 when the real code is 000000,
        // else 000000.
        type(login, R.id.etEmailVerifyCode, "000000".equals(Backend.mailCode("neha@example.com")) ? "111111" : "000000");
        click(login, R.id.btnSubmit);
        assertEquals("neha-pass-1", new JSONObject(Backend.record("users", "email", "neha@example.com")).getString("password"));

        type(login, R.id.etEmailVerifyCode, Backend.mailCode("neha@example.com"));
        click(login, R.id.btnSubmit);
        assertEquals("neha-new-pass", new JSONObject(Backend.record("users", "email", "neha@example.com")).getString("password"));
        assertEquals(Main2Activity.class, follow(login).getClass());

        // Clearing the preferences ends the session, so the next login page starts signed out.
        login.getSharedPreferences("mivinor", 0).edit().clear().commit();
        LoginMainActivity again = emailPage("neha@example.com");
        type(again, R.id.etPassword, "neha-pass-1");
        click(again, R.id.btnSubmit);
        assertEquals("Wrong password", ((EditText) again.findViewById(R.id.etPassword)).getError().toString());
        type(again, R.id.etPassword, "neha-new-pass");
        click(again, R.id.btnSubmit);
        assertTrue(new SessionManagement(again).isLoggedIn());
        // the seed's GRE sections add up to the total her profile shows
        String scores = Screens.shown(Robolectric.buildActivity(TestScores.class).setup().get());
        // The first argument is the failure message, so a miss prints everything the screen
        // showed.
        assertTrue(scores, scores.contains("156") && scores.contains("162") && scores.contains("318"));
    }

    @Test
    public void aSignedInUserWithoutAPhoneCanStepBackToTheNicknameAndOnAgain() throws Exception {
        // a fresh start of the app: no nickname has been checked in this process yet
        NickNameDateOfBirthFragmentKt.setNickNameSet(false);
        LoginMainActivity login = emailPage("priya@example.com");
        // her email is not verified yet: the mailed code comes with the password
        type(login, R.id.etPassword, "priya-pass-3");
        type(login, R.id.etEmailVerifyCode, Backend.mailCode("priya@example.com"));
        click(login, R.id.btnSubmit);
        // she has no phone yet: the phone page, and back from it to the nickname
        ServicesTest.waitFor(() -> login.findViewById(R.id.etPhoneNumber) != null);
        click(login, R.id.btnBack);
        // Going back restores the nickname already on record rather than an empty field.
        assertEquals("priya_n", ((EditText) login.findViewById(R.id.etNickName)).getText().toString());
        click(login, R.id.btnNext);
        // Next from the nickname returns to the phone page even though no nickname check has run
        // in this process.
        assertTrue(login.findViewById(R.id.etPhoneNumber).isShown());
    }

    /** The account the device's Google sign-in hands back to the activity that asked for it. */
    private static void googleAccount(LoginMainActivity login, String email, String name) throws Exception {
        // The Google button starts the sign-in activity for result, which is answered below.
        click(login, R.id.gmailLayout);
        // The account is built from JSON; the id and identifier are derived from the email, so
        // each address stands for one distinct Google account.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "g-" + email).put("tokenId", "token")
                .put("email", email).put("displayName", name).put("expirationTime", "4102444800")
                .put("obfuscatedIdentifier", email).put("grantedScopes", new JSONArray()).toString());
        // The result carries the account and a success status under the extras keys the Google
        // sign-in result is read from.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The loop above drains activities started so far, so later lookups only see what the
        // sign-in leads to.
        settle();
    }

    @Test
    public void googleAccountSignsInAKnownUserOrANewOne() throws Exception {
        LoginMainActivity login = openLogin();
        googleAccount(login, "asha@example.com", "Asha Rao");
        assertEquals(Main2Activity.class, follow(login).getClass());
        // A known email signs in as that user, id 1, and goes to the main screen.
        assertEquals("1", new SessionManagement(login).getUserId());

        login.getSharedPreferences("mivinor", 0).edit().clear().commit();
        LoginMainActivity second = openLogin();
        googleAccount(second, "tanvi@example.com", "Tanvi Singh");
        // An unknown email creates a row named after the Google display name, and the session
        // holds its new id.
        JSONObject tara = new JSONObject(Backend.record("users", "email", "tanvi@example.com"));
        assertEquals("Tanvi Singh", tara.getString("name"));
        assertEquals(tara.getString("id"), new SessionManagement(second).getUserId());
        // The new user is left on a page that has btnMaster.
        assertTrue(second.findViewById(R.id.btnMaster) != null);
    }

    /** Signs in as a LinkedIn member on the page the LinkedIn button loads, and hands its redirect back to the page. */
    private static void linkedinMember(LoginMainActivity login, String email, String first, String last) throws Exception {
        click(login, R.id.btnLinkedin);
        // The LinkedIn page is a WebView inside the login fragment container; its last loaded URL
        // is the sign-in address.
        WebView page = find(login.findViewById(R.id.loginFragmentContainer), WebView.class);
        FormBody member = new FormBody.Builder().add("email", email).add("first_name", first).add("last_name", last).build();
        // The member form is posted straight to that URL with OkHttp; the JSON reply names the
        // redirect URL.
        String reply = new OkHttpClient().newCall(new Request.Builder().url(shadowOf(page).getLastLoadedUrl()).post(member).build()).execute().body().string();
        // Handing the redirect to the WebViewClient acts as the page navigating there, which is
        // where the activity picks up the sign-in.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new JSONObject(reply).getString("redirect"));
        settle();
    }

    @Test
    public void linkedinRedirectSignsInAKnownMemberOrANewOne() throws Exception {
        LoginMainActivity login = openLogin();
        linkedinMember(login, "asha@example.com", "Asha", "Rao");
        assertEquals(Main2Activity.class, follow(login).getClass());
        assertEquals("1", new SessionManagement(login).getUserId());

        login.getSharedPreferences("mivinor", 0).edit().clear().commit();
        LoginMainActivity second = openLogin();
        linkedinMember(second, "ira@example.com", "Ira", "Bose");
        JSONObject ira = new JSONObject(Backend.record("users", "email", "ira@example.com"));
        assertEquals("Ira Bose", ira.getString("name"));
        assertEquals(ira.getString("id"), new SessionManagement(second).getUserId());
        assertTrue(second.findViewById(R.id.btnMaster) != null);
    }
}
