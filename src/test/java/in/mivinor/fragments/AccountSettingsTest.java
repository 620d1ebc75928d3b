/*
 * Tests the account settings page reached from the More sheet: editing name, city and phone,
 * checking and verifying the phone with a code read from the backend, saving, and logging out.
 * Session fields are written before start so Main2Activity opens already signed in as the given
 * user. The helpers find the sheet row by its visible text, climb to its nearest clickable
 * ancestor, click it, then look up the settings fragment among the activity's fragments.
 * Assertions check both the page fields and the backend records after Save and Logout.
 */
package in.mivinor.fragments;

import static in.mivinor.login.SignInTest.click;
import static in.mivinor.login.SignInTest.type;
import static in.mivinor.start.StartTest.follow;
import static in.mivinor.start.StartTest.settle;
import static in.mivinor.start.StartTest.signedIn;
import static in.mivinor.start.StartTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.main.Main2Activity;
import in.mivinor.utils.SessionManagement;

/** Account settings, opened from the More sheet of Main2Activity. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * One backend for the class, shared by both tests.
     */
    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * Depth-first search that checks a view before its children and returns the first TextView
     * whose text matches exactly, or null if none does.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps More, then the "Account Settings" row of the sheet. */
    private static View openSettings(FragmentActivity main) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.moreDialog);
        // settle lets the More sheet show before its fragments are searched.
        settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The match is usually a bare label, so the next line climbs parents until it reaches
            // a view with a click listener.
            View row = f.getView() == null ? null : withText(f.getView(), "Account Settings");
            while (row != null && !row.hasOnClickListeners()) row = (View) row.getParent();
            // Every fragment that holds the text gets its row clicked, not only the first one
            // found.
            if (row != null) row.performClick();
        }
        settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountSettingsFragment) return f.getView();
        }
        // Failing here gives a clear message rather than a null page later in the test.
        throw new AssertionError("Account Settings did not open");
    }

    /**
     * Assumes the view with this id is a TextView; the cast fails otherwise.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void changesShowAgainAndLogoutLeavesAGuest() throws Exception {
        SessionManagement session = signedIn();
        // These session fields are set before start so the app opens for this user with account
        // and profile both marked as saved.
        session.createLoginSession("Isha Menon", "isha@example.com", "k1003isha2b7f", "1003");
        session.setUserUuid("a1f0c3d2-1003-4b7e-9c1a-5d6e7f8a9b03");
        session.setPhone("9811100003");
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);
        Main2Activity main = (Main2Activity) start();
        View page = openSettings(main);
        assertEquals("Isha Menon", text(page, R.id.input_acc_name));
        // The city is not among the session fields set above.
        assertEquals("Mumbai", text(page, R.id.input_acc_city));

        type(main, R.id.input_acc_name, "Isha R. Menon");
        AutoCompleteTextView city = page.findViewById(R.id.input_acc_city);
        // Clearing first makes the partial text a fresh edit.
        city.setText("");
        city.setText("Pun");
        // A real 600 ms sleep lets time-based work on the typed text pass before settle runs the
        // queued tasks and the first suggestion is picked.
        Thread.sleep(600);
        settle();
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);

        type(main, R.id.input_acc_phone, "9876543210");
        settle();
        // A number already held by another user must set this exact error on the phone layout once
        // the check has run.
        assertEquals("Phone no. already in use", ((TextInputLayout) page.findViewById(R.id.input_layout_acc_phone)).getError().toString());
        type(main, R.id.input_acc_phone, "9811100033");
        settle();
        click(main, R.id.btnVerifyNow);
        // smsCode reads the code sent for user 1003; the wrong code is made to differ from it, for
        // example "1111" when the code is "0000" and "0000" otherwise, so the first try always
        // fails.
        String code = Backend.smsCode(1003);
        type(main, R.id.input_acc_code, "0000".equals(code) ? "1111" : "0000");
        click(main, R.id.btnVerify);
        assertEquals("Wrong code!", ((TextInputLayout) page.findViewById(R.id.input_layout_acc_code)).getError().toString());
        type(main, R.id.input_acc_code, code);
        click(main, R.id.btnVerify);
        click(main, R.id.btnSave_AS);

        // The users record is read back as JSON to confirm that Save stored the new number, the
        // verified flag and calling code 91.
        JSONObject isha = new JSONObject(Backend.record("users", "id", "1003"));
        assertEquals("9811100033", isha.getString("phone"));
        assertEquals(true, isha.getBoolean("phone_verified"));
        assertEquals(91, isha.getInt("phone_calling_code"));
        // Reopening the page must show the saved values rather than the ones typed earlier.
        page = openSettings(main);
        assertEquals("Isha R. Menon", text(page, R.id.input_acc_name));
        assertEquals("Pune", text(page, R.id.input_acc_city));
        assertEquals("9811100033", text(page, R.id.input_acc_phone));
        assertFalse(page.findViewById(R.id.input_acc_email).isEnabled());
        // the number is verified now, so the country spinner is hidden: Save keeps the stored code
        type(main, R.id.input_acc_name, "Isha Menon");
        click(main, R.id.btnSave_AS);
        assertEquals(91, new JSONObject(Backend.record("users", "id", "1003")).getInt("phone_calling_code"));

        // Logout asks for confirmation; the latest dialog's positive button confirms it.
        click(main, R.id.btnLogout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Logout blanks the registration token stored for this user's install.
        assertEquals("", new JSONObject(Backend.record("mobile_app_installs", "user_id", "1003")).getString("registration_token"));
        assertFalse(new SessionManagement(main).isLoggedIn());
        assertEquals(LoginMainActivity.class, follow(main).getClass());
        // Starting again opens Main2Activity, not the login screen, with nobody signed in.
        Activity next = start();
        assertEquals(Main2Activity.class, next.getClass());
        assertFalse(new SessionManagement(next).isLoggedIn());
    }

    @Test
    public void aPhoneTheServerCannotCheckCannotBeVerified() throws Exception {
        SessionManagement session = signedIn();
        session.createLoginSession("Dev Patel", "dev@example.com", "k1004dev9a3c1", "1004");
        session.setUserUuid("a1f0c3d2-1004-4b7e-9c1a-5d6e7f8a9b04");
        session.setPhone("9811100004");
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);
        Main2Activity main = (Main2Activity) start();
        openSettings(main);
        type(main, R.id.input_acc_phone, "9811100044");
        settle();
        // A plain new number passes the server check and enables Verify Now.
        assertTrue(main.findViewById(R.id.btnVerifyNow).isEnabled());
        // "/" splits the path, so the check answers 404 and the parser gives null
        type(main, R.id.input_acc_phone, "98111/0044");
        settle();
        // A null check result must leave Verify Now disabled.
        assertFalse(main.findViewById(R.id.btnVerifyNow).isEnabled());
    }
}
