/*
 * Drives the profile screens shown after sign-up. A session is seeded with no profile,
 * StartTest.start opens the first details screen, and after each Next click StartTest.follow moves
 * to the activity that was launched. The masters path runs through UndergradDetails,
 * InterestsForMasters with its suggestions dialog, ProfileExtras and Main2Activity. The undergrad
 * path runs through HighSchoolDetails with a SAT score, then ProfileExtras and Main2Activity. A
 * refusal is checked by asserting that no activity started after the click, and each flow ends
 * with a fresh start that must land on Main2Activity.
 */
package in.mivinor.editprofile;

import static in.mivinor.start.StartTest.follow;
import static in.mivinor.start.StartTest.installProviders;
import static in.mivinor.start.StartTest.settle;
import static in.mivinor.start.StartTest.signedIn;
import static in.mivinor.start.StartTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.editprofile.view.HighSchoolDetails;
import in.mivinor.editprofile.view.InterestsForMasters;
import in.mivinor.editprofile.view.ProfileExtras;
import in.mivinor.editprofile.view.TestScoreActivity;
import in.mivinor.editprofile.view.UndergradDetails;
import in.mivinor.main.Main2Activity;
import in.mivinor.utils.SessionManagement;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Profile details after sign-up, as SplashScreen routes a user whose steps are missing. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDetailsFlowTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /** A signed-in user of the stand-in's seed who has added no profile details yet. */
    static SessionManagement newUser(String name, String email, String key, String id, String uuid, boolean undergrad) {
        // Starts from StartTest.signedIn and then replaces the login details. The account is
        // marked saved and the profile absent. The undergrad flag decides which screen start()
        // opens below: false gives UndergradDetails and true gives HighSchoolDetails.
        SessionManagement session = signedIn();
        session.createLoginSession(name, email, key, id);
        session.setUserUuid(uuid);
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(false);
        session.setIsUndergrad(undergrad);
        return session;
    }

    @Test
    public void mastersDetailsInterestsAndExtrasEndOnMain() throws Exception {
        SessionManagement session = newUser("Meera Iyer", "meera.i@example.com", "k5000meera3e9a", "5000",
                "d5000a1b-2c3d-4e5f-8a9b-0c1d2e3f4a50", false);
        UndergradDetails details = (UndergradDetails) start();
        details.findViewById(R.id.adddetails_next_btn).performClick();
        // Next with nothing filled in starts no activity.
        assertNull(shadowOf(details).peekNextStartedActivity());

        // what the college and course pickers (SearchData) hand back
        details.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("colg_id", 2).putExtra("colg_name", "Harbour Institute of Technology"));
        details.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("course_id", 1).putExtra("course_name", "B.E. Computer Engineering"));
        ((RadioGroup) details.findViewById(R.id.ug_score_group)).check(R.id.radio_cgpa);
        ((EditText) details.findViewById(R.id.input_gradscore)).setText("11");
        // A CGPA of 11 is refused. The value 8.1 on the next try is accepted, and settle lets the
        // save finish before follow reads the started activity.
        details.findViewById(R.id.adddetails_next_btn).performClick();
        assertNull(shadowOf(details).peekNextStartedActivity());
        ((EditText) details.findViewById(R.id.input_gradscore)).setText("8.1");
        details.findViewById(R.id.adddetails_next_btn).performClick();
        settle();

        InterestsForMasters interests = (InterestsForMasters) follow(details);
        // The result Intents below carry no extras. The course group and dream university are put
        // in the session first, and the suggestions dialog and the stored record later show those
        // values.
        session.setCourseGroupId(1);
        session.setInterestCourseName("Computer Science");
        session.setDreamUniversityId(3);
        session.setDreamUniversityName("Lakeshore University");
        interests.onActivityResult(1, Activity.RESULT_OK, new Intent());
        interests.onActivityResult(2, Activity.RESULT_OK, new Intent());
        interests.findViewById(R.id.butFall).performClick();
        ListView years = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks item 6 from the year list that the Fall button opened.
        years.performItemClick(null, 6, 6);
        ((Spinner) interests.findViewById(R.id.spinner_finance)).setSelection(1);
        settle();
        interests.findViewById(R.id.next_btn).performClick();

        // the suggestions dialog lists the dream university's courses of that group
        AlertDialog suggestions = (AlertDialog) ShadowDialog.getLatestDialog();
        // Lets the dialog load its rows before the RecyclerView is read.
        settle();
        RecyclerView list = suggestions.findViewById(R.id.recyclerView);
        // Exactly one suggested course appears, and it belongs to the dream university set above.
        // Ticking it and pressing the positive button saves it before ProfileExtras opens.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Lakeshore University", ((TextView) list.getChildAt(0).findViewById(R.id.university_name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.checkbox).performClick();
        suggestions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        ProfileExtras extras = (ProfileExtras) follow(interests);
        extras.findViewById(R.id.nextBtn).performClick();
        Activity main = follow(extras);
        assertEquals(Main2Activity.class, main.getClass());
        Screens.shown(main);
        // The CGPA pattern chosen on the first screen shows on the main screen.
        assertEquals("CGPA", ((TextView) main.findViewById(R.id.ug_score_pattern)).getText().toString());

        String stored = Backend.record("users", "id", "5000");
        // The user record must hold score 8.1, dream university 3, the Fall term and an
        // application to course 301 with empty dates and status 4. Passing stored as the message
        // prints the whole record if the check fails.
        assertTrue(stored, stored.contains("\"ug_score\":\"8.1\"") && stored.contains("\"dream_university_id\":\"3\"")
                && stored.contains("\"term\":\"Fall\"") && stored.contains("\"university_course_id\":301,\"applied_date\":\"\",\"decision_date\":\"\",\"status\":4"));
        // With the profile now complete, a second start goes straight to the main screen.
        assertEquals(Main2Activity.class, start().getClass());
    }

    @Test
    public void aScoreOfOnlyADecimalPointIsRefused() throws Exception {
        newUser("Meera Iyer", "meera.i@example.com", "k5000meera3e9a", "5000", "d5000a1b-2c3d-4e5f-8a9b-0c1d2e3f4a50", false);
        installProviders();
        // The activity is built directly here rather than through start(), so installProviders is
        // called by hand first.
        UndergradDetails details = Robolectric.buildActivity(UndergradDetails.class).setup().get();
        details.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("colg_id", 2).putExtra("colg_name", "Harbour Institute of Technology"));
        details.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("course_id", 1).putExtra("course_name", "B.E. Computer Engineering"));
        ((RadioGroup) details.findViewById(R.id.ug_score_group)).check(R.id.radio_cgpa);
        ((EditText) details.findViewById(R.id.input_gradscore)).setText(".");
        details.findViewById(R.id.adddetails_next_btn).performClick();
        settle();
        // A lone decimal point is not accepted as a score, so even after settle no next screen has
        // started.
        assertNull(shadowOf(details).peekNextStartedActivity());
    }

    @Test
    public void undergradSchoolDetailsAndExtrasEndOnMain() throws Exception {
        newUser("Kabir Malhotra", "kabir.m@example.com", "k5001kabir8c2d", "5001", "d5001b2c-3d4e-4f5a-9b0c-1d2e3f4a5b61", true);
        HighSchoolDetails school = (HighSchoolDetails) start();
        // Chooses the school matched by the text green, which the main screen later shows as
        // Greenfield Public School.
        Screens.pick(school, R.id.highSchoolLayout, "green");
        TestScoreActivity sat = Screens.open(school, R.id.content_test_scores, TestScoreActivity.class);
        Screens.date(sat, R.id.selectTestDate, 2026, 10, 3);
        Screens.shown(sat);
        ListView rows = sat.findViewById(R.id.lvTestScoreList);
        ((EditText) rows.getChildAt(0).findViewById(R.id.etSubjectScore)).setText("700");
        ((EditText) rows.getChildAt(1).findViewById(R.id.etSubjectScore)).setText("650");
        sat.findViewById(R.id.btnSaveTestScore).performClick();
        Screens.back(school, sat);
        // Empties the started-activity queue so that the refusal check below sees only what the
        // Next click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        school.findViewById(R.id.classBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // no term chosen yet: refused
        school.findViewById(R.id.nextBtn).performClick();
        // With a class chosen but no term, Next still starts nothing.
        assertNull(shadowOf(school).peekNextStartedActivity());
        school.findViewById(R.id.radio_fall).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 6, 6);
        school.findViewById(R.id.nextBtn).performClick();

        ProfileExtras extras = (ProfileExtras) follow(school);
        extras.findViewById(R.id.nextBtn).performClick();
        String shown = Screens.shown(follow(extras));
        // Checks the school and grade, a Fall term in a year starting with 20, and the SAT total
        // on the same screen.
        assertTrue(shown, shown.contains("Greenfield Public School\nGrade\n11") && shown.contains("\nFall 20") && shown.contains("SAT\n1350"));
        assertEquals(Main2Activity.class, start().getClass());
    }
}
