/*
 * Checks the support form and the password change screen under Robolectric, reading back from the
 * backend rule's records what each screen stored. The support tests reach the help screen through
 * the intent that the login page's help button starts. They attach a screenshot by answering the
 * picker's activity result with a small temp file, then send. The password tests seed a signed-in
 * session, build the change screen directly and save. Every lookup is keyed on an email or user id
 * that no other test in this class uses, since one backend serves the whole class.
 */
package in.mivinor.login.view;

import static in.mivinor.login.SignInTest.click;
import static in.mivinor.login.SignInTest.openLogin;
import static in.mivinor.login.SignInTest.type;
import static in.mivinor.start.StartTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.login.LoginMainActivity;

/** The support form (from the login page's help button) and the password change (as Account settings opens it). */
@RunWith(RobolectricTestRunner.class)
public class HelpAndPasswordTest {

    /**
     * As a ClassRule it is set up once around the whole class, not around each test.
     */
    @ClassRule
    public static BackendRule backend = new BackendRule();

    @Test
    public void supportMessageIsStoredWithItsScreenshot() throws Exception {
        Activity login = openLogin();
        click(login, R.id.needHelp);
        // Under Robolectric the click only records the start, so the help screen is built from
        // that recorded intent and gets whatever extras the login page put in it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
        type(help, R.id.email, "guest@example.com");
        type(help, R.id.phone, "9000000001");
        // This first send has an email and phone but no message, and the form must refuse it with
        // an error on the feedback field.
        click(help, R.id.sendBtn);
        assertEquals("Please enter your message!", ((EditText) help.findViewById(R.id.feedbackText)).getError().toString());

        // Permission is granted before the switch is turned on, because the next step expects the
        // switch to have started a picker activity whose result it can answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ((CompoundButton) help.findViewById(R.id.simpleSwitch)).setChecked(true);
        // Four known bytes, so that the stored screenshot size can be checked as exactly 4.
        File shot = File.createTempFile("screen", ".png");
        Files.write(shot.toPath(), new byte[]{1, 2, 3, 4});
        // Feeds the temp file's Uri back as the result of the activity the switch started, as a
        // gallery pick would.
        shadowOf(help).receiveResult(shadowOf(help).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(shot)));
        type(help, R.id.feedbackText, "The code mail never came");
        click(help, R.id.sendBtn);

        JSONObject message = new JSONObject(Backend.record("contact_messages", "email", "guest@example.com"));
        // The stored message starts with the typed text and must also name LoginFragment, the
        // screen that help was opened from.
        assertTrue(message.getString("message").startsWith("The code mail never came"));
        assertTrue(message.getString("message").contains("LoginFragment"));
        assertEquals(4, message.getInt("screenshot_size"));
        // A successful send closes the help screen.
        assertTrue(help.isFinishing());
    }

    @Test
    public void screenshotTurnedOffAgainIsNotSent() throws Exception {
        Activity login = openLogin();
        click(login, R.id.needHelp);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CompoundButton screenshot = (CompoundButton) help.findViewById(R.id.simpleSwitch);
        // A screenshot is picked exactly as in the first test, then the switch is turned off again
        // before sending.
        screenshot.setChecked(true);
        File shot = File.createTempFile("screen", ".png");
        Files.write(shot.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(help).receiveResult(shadowOf(help).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(shot)));
        screenshot.setChecked(false);
        type(help, R.id.email, "no.screenshot@example.com");
        type(help, R.id.phone, "9000000002");
        type(help, R.id.feedbackText, "The app logs me out");
        click(help, R.id.sendBtn);

        JSONObject message = new JSONObject(Backend.record("contact_messages", "email", "no.screenshot@example.com"));
        // Turning the switch off must drop the file already picked, so the record says there is no
        // screenshot.
        assertFalse(message.getBoolean("has_screenshot"));
    }

    @Test
    public void newPasswordIsStoredWhenBothMatch() throws Exception {
        // The session's user id selects the backend row, and the test expects that row to begin
        // with its seeded password.
        signedIn().createLoginSession("Kabir Shah", "kabir@example.com", "k1002kabir8c4d", "1002");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class)).setup().get();
        type(change, R.id.input_changepassword_1, "kabir-new-9");
        type(change, R.id.input_changepassword_2, "kabir-new-8");
        click(change, R.id.btnSavePassword);
        // Mismatched entries put the error on the second field's layout and leave the stored
        // password unchanged.
        assertEquals("Passwords did not match", ((TextInputLayout) change.findViewById(R.id.input_layout_password2)).getError().toString());
        assertEquals("kabir-pass-1", new JSONObject(Backend.record("users", "id", "1002")).getString("password"));

        // Only the second field is retyped and the first keeps its earlier value, so both now
        // match; the save goes through and closes the screen.
        type(change, R.id.input_changepassword_2, "kabir-new-9");
        click(change, R.id.btnSavePassword);
        assertEquals("kabir-new-9", new JSONObject(Backend.record("users", "id", "1002")).getString("password"));
        assertTrue(change.isFinishing());
    }

    @Test
    public void aPasswordSetAfterLoginWithAnUnverifiedPhoneGoesOnToTheSignInPages() throws Exception {
        signedIn().createLoginSession("Isha Menon", "isha@example.com", "k1003isha2b7f", "1003");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class).putExtra("afterLogin", true)).setup().get();
        type(change, R.id.input_changepassword_1, "isha-new-7");
        type(change, R.id.input_changepassword_2, "isha-new-7");
        click(change, R.id.btnSavePassword);
        assertEquals("isha-new-7", new JSONObject(Backend.record("users", "id", "1003")).getString("password"));
        assertEquals(LoginMainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
