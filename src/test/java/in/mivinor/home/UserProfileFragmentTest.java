package in.mivinor.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.editprofile.Screens;
import in.mivinor.main.Main2Activity;
import in.mivinor.start.StartTest;
import in.mivinor.utils.SessionManagement;

/** My Profile, opened as the app opens it (Main2Activity with openProfile). */
@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    static Activity openProfile() throws Exception {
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
        SessionManagement session = new SessionManagement(RuntimeEnvironment.getApplication());
        session.createLoginSession("Rohan Mehta", "rohan@example.com", "k2rohan7a1e5c9", "2");
        session.setUserUuid("9d3e6a72-5b1c-4f8e-8c2a-7e6f5d4c3b22");
        session.setIsUndergrad(true);
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);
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
}
