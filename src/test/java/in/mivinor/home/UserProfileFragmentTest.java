/*
 * Tests My Profile, built by openProfile as Main2Activity with openProfile set, against the
 * backend seed. It covers the sections shown for masters and undergrad users and the user's own
 * discussions. It edits one application to an admit and deletes another, chooses the final
 * university and then saves a visa, and opens the editor of a visa that has no consulate. Last, it
 * reads the admits list of a course. signedInAs writes a user's login details and saved flags to
 * the session. application reads user 4500's stored application_statuses back, so each test can
 * check what an edit wrote.
 */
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
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.editprofile.Screens;
import in.mivinor.editprofile.view.AddVisa;
import in.mivinor.main.Main2Activity;
import in.mivinor.questionnaire.UniversityQuestionare;
import in.mivinor.start.StartTest;
import in.mivinor.univreviews.view.activity.ViewYocketersApplied;
import in.mivinor.utils.SessionManagement;

/** My Profile, opened as the app opens it (Main2Activity with openProfile). */
@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * Public and static so other tests can open the profile in the same way; it builds a fresh
     * activity on each call.
     */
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
        // The default signed-in user, with account and profile flags set, sees the masters
        // sections.
        String shown = Screens.shown(openProfile());
        assertTrue(shown, shown.contains("B.E. Computer Engineering"));
        assertTrue(shown, shown.contains("322"));
        assertTrue(shown, shown.contains("Westbrook Institute of Technology"));
        assertTrue(shown, shown.contains("Pacific Coast University"));
    }

    @Test
    public void undergradProfileShowsSchoolAndTestScores() throws Exception {
        // setIsUndergrad on the returned session switches this user's profile to the school and
        // test-score sections.
        signedInAs("Rohan Mehta", "rohan@example.com", "k2rohan7a1e5c9", "2", "9d3e6a72-5b1c-4f8e-8c2a-7e6f5d4c3b22").setIsUndergrad(true);
        Activity main = openProfile();
        String shown = Screens.shown(main);
        assertTrue(shown, shown.contains("Greenfield Public School"));
        assertTrue(shown, shown.contains("CBSE") && shown.contains("1420"));
        assertTrue(shown, shown.contains("102"));
        main.findViewById(R.id.edit_college).performClick();
        // The college edit starts another activity, whose GPA button must show the stored grade
        // "A1".
        assertEquals("A1", ((TextView) StartTest.follow(main).findViewById(R.id.gpaBtn)).getText().toString());
    }

    @Test
    public void myDiscussionsListTheUsersOwnPosts() throws Exception {
        SessionManagement session = StartTest.signedIn();
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);
        Activity main = openProfile();
        // The first read lets the profile load before the discussions link is pressed; the second
        // read gets the list it shows.
        Screens.shown(main);
        main.findViewById(R.id.viewDiscussion).performClick();
        String shown = Screens.shown(main);
        assertTrue(shown, shown.contains("How I went from 305 to 322") && shown.contains("Which documents did you carry"));
        // A post by another user must not be listed.
        assertFalse(shown, shown.contains("Is a 1420 SAT enough"));
    }

    /** Zoya, a masters user of the profile seed: an admit (Alpenrand) and two applications (Donau, Lechfeld), at universities only she applies to. */
    private static void signedInAsZoya() {
        signedInAs("Zoya Thakkar", "zoya.thakkar@example.com", "k4500zoya5d1f7a", "4500", "3f8d1c27-6a4e-4b9d-9e52-4500c7a1b3d8");
    }

    /** Zoya's stored application to that university course, or null. */
    private static JSONObject application(int courseId) throws Exception {
        // Walks the array and returns the first entry whose university_course_id matches; null
        // means no such application, which is how a delete is checked.
        JSONArray all = new JSONObject(Backend.record("users", "id", "4500")).getJSONArray("application_statuses");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("university_course_id") == courseId) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void applicationIsMovedToAdmitAndAnotherDeleted() throws Exception {
        signedInAsZoya();
        Activity main = openProfile();
        Screens.row(main, 1, R.id.editButton).performClick();
        Screens.row(main, 1, R.id.admitButton).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button without a decision date shows an error alert, and the edit dialog
        // stays open to be used again below.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView error = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Select decision date", error.getText().toString());
        edit.findViewById(R.id.decision_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month index is zero-based, so index 1 is stored as month 02 in
        // decision_date.
        picker.updateDate(2026, 1, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.settle();
        // With the date set, the second press saves the admit.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.shown(main);
        edit.findViewById(R.id.laterBtn).performClick();
        // The status becomes 2 and the decision date is set, while the earlier applied_date stays
        // as it was.
        assertEquals(2, application(4511).getInt("status"));
        assertEquals("2026-02-14T00:00:00+0000", application(4511).getString("decision_date"));
        assertEquals("2025-11-05T00:00:00+0000", application(4511).getString("applied_date"));

        Screens.row(main, 2, R.id.editButton).performClick();
        // Delete asks for confirmation; only the positive button removes the application, course
        // 4521.
        Screens.row(main, 2, R.id.deleteItem).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.shown(main);
        assertNull(application(4521));
        Activity again = openProfile();
        String shown = Screens.shown(again);
        assertTrue(shown, shown.contains("Donau School of Management") && !shown.contains("Lechfeld College of Commerce"));
        // After reloading, row 1's status icon must read back exactly this glyph string.
        assertEquals("\uf2bb", ((TextView) Screens.row(again, 1, R.id.applied_status_icon)).getText().toString());
    }

    @Test
    public void finalUniversityIsChosenThenItsVisaShows() throws Exception {
        signedInAsZoya();
        Activity main = openProfile();
        Screens.shown(main);
        // Confirming with no university picked only shows a toast asking for a tap.
        main.findViewById(R.id.yes_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.settle();
        assertEquals("Tap on your final university to proceed", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.yes_btn).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first listed university is chosen, then a second dialog is confirmed, which starts
        // the questionnaire and stores course 4501 as final.
        choose.getListView().performItemClick(null, 0, 0);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.settle();
        assertEquals(UniversityQuestionare.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4501, new JSONObject(Backend.record("users", "id", "4500")).getJSONObject("user_profile").getInt("final_university_course_id"));

        main = openProfile();
        assertEquals("\uf072", ((TextView) Screens.row(main, 0, R.id.applied_status_icon)).getText().toString());
        // Cleared so that the next started activity read is the one this click starts and not the
        // questionnaire.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.add_visa_click_layout).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // AddVisa is built from the intent the click started.
        AddVisa visa = Robolectric.buildActivity(AddVisa.class, next).setup().get();
        Screens.shown(visa);
        visa.findViewById(R.id.save_changes_button).performClick();
        Screens.shown(visa);
        // Saving with no consulate chosen writes no visa_consulate_id.
        assertFalse(Backend.record("users", "id", "4500").contains("visa_consulate_id"));
        Screens.pick(visa, R.id.select_consulate_layout, "Mumbai");
        visa.findViewById(R.id.radio_pending).performClick();
        visa.findViewById(R.id.save_changes_button).performClick();
        Screens.shown(visa);
        String shown = Screens.shown(openProfile());
        // The reopened profile shows the visa for the final university's country with the chosen
        // consulate and status.
        assertTrue(shown, shown.contains("VISA (Germany)") && shown.contains("Mumbai") && shown.contains("Pending"));
    }

    @Test
    public void visaWithoutAConsulateOpensItsEditor() throws Exception {
        // Ananya's visa is pending and names no consulate
        signedInAs("Ananya Ghosh", "ananya.g@example.com", "k9001ananya4f2", "9001", "f9001a2b-3c4d-4e5f-8a9b-0c1d2e3f9001");
        Activity main = openProfile();
        String shown = Screens.shown(main);
        assertTrue(shown, shown.contains("Pending"));
        // Cleared so the check reads the activity started by the edit click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.edit_visa).performClick();
        assertEquals(AddVisa.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void admitsOfACourseListTheOthersAdmittedThere() throws Exception {
        // Asha, interested in management, records an admit to Zoya's course as the university search opens it
        StartTest.signedIn().setCourseCategoryId(3);
        // Course category 3 is set first; the course is then added for university 4500 with status
        // 2 and both dates, and only Add is pressed, with no mail dialog or follow.
        SelectCourseAndStatus add = AddApplicationTest.open(4500, "Alpenrand Business School");
        AlertDialog courses = (AlertDialog) ShadowDialog.getLatestDialog();
        courses.getListView().performItemClick(null, 0, 0);
        courses.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.radioGroup_btn2).performClick();
        Screens.date(add, R.id.application_date_layout, 2025, 10, 1);
        Screens.date(add, R.id.decision_date_layout, 2026, 1, 10);
        add.findViewById(R.id.btnDone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAdd).performClick();
        StartTest.settle();

        signedInAsZoya();
        Activity main = openProfile();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Row 0's layout opens a dialog whose similar-applicants entry starts the admits list.
        Screens.row(main, 0, R.id.layout1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.viewSimilarYocketers).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String shown = Screens.shown(Robolectric.buildActivity(ViewYocketersApplied.class, next).setup().get());
        // Another user's admit to the same course shows there, and the viewer's own entry does
        // not.
        assertTrue(shown, shown.contains("Asha Rao") && !shown.contains("Zoya Thakkar"));
    }

    /** Signs in that user of the stand-in's seed, with a saved account and profile. */
    public static SessionManagement signedInAs(String name, String email, String authKey, String id, String uuid) {
        // Each call starts from StartTest.signedIn and then overwrites the login with this user's
        // details and flags, so the last call sets who is signed in.
        SessionManagement session = StartTest.signedIn();
        session.createLoginSession(name, email, authKey, id);
        session.setUserUuid(uuid);
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);
        return session;
    }
}
