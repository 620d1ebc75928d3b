package in.mivinor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.editprofile.Screens;
import in.mivinor.editprofile.view.AddVisa;
import in.mivinor.main.Main2Activity;
import in.mivinor.start.StartTest;
import in.mivinor.utils.SessionManagement;

/** My Profile, opened as the app opens it (Main2Activity with openProfile). */
@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    public static Activity openProfile() throws Exception {
        StartTest.installProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class).putExtra("openProfile", true);
        return Robolectric.buildActivity(Main2Activity.class, intent).setup().get();
    }

    @Test
    public void mastersProfileShowsItsSectionsApplicationsAndFinalUniversity() throws Exception {
        SessionManagement session = StartTest.signedIn();
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);
        String shown = Screens.shown(openProfile());
        assertTrue(shown, shown.contains("B.E. Computer Engineering"));
        assertTrue(shown, shown.contains("322"));
        assertTrue(shown, shown.contains("Westbrook Institute of Technology"));
        assertTrue(shown, shown.contains("Pacific Coast University"));
    }

    @Test
    public void undergradProfileShowsSchoolAndTestScores() throws Exception {
        signedInAs("Rohan Mehta", "rohan@example.com", "k2rohan7a1e5c9", "2", "9d3e6a72-5b1c-4f8e-8c2a-7e6f5d4c3b22").setIsUndergrad(true);
        String shown = Screens.shown(openProfile());
        assertTrue(shown, shown.contains("Greenfield Public School"));
        assertTrue(shown, shown.contains("CBSE") && shown.contains("1420"));
        assertTrue(shown, shown.contains("102"));
    }

    @Test
    public void myDiscussionsListTheUsersOwnPosts() throws Exception {
        SessionManagement session = StartTest.signedIn();
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);
        Activity main = openProfile();
        Screens.shown(main);
        main.findViewById(R.id.viewDiscussion).performClick();
        String shown = Screens.shown(main);
        assertTrue(shown, shown.contains("How I went from 305 to 322") && shown.contains("Which documents did you carry"));
        assertFalse(shown, shown.contains("Is a 1420 SAT enough"));
    }

    /** Signs in that user of the stand-in's seed, with a saved account and profile. */
    public static SessionManagement signedInAs(String name, String email, String authKey, String id, String uuid) {
        SessionManagement session = StartTest.signedIn();
        session.createLoginSession(name, email, authKey, id);
        session.setUserUuid(uuid);
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);
        return session;
    }
}
