/*
 * Walks one visa experience through four screens. AddVisa takes the final university, the
 * consulate and a status; AddVisaExperienceDetails1 takes attempts, finances, duration and a date;
 * AddVisaInterviewExperience collects question-and-answer pairs; AddVisaExperienceDetails2 takes
 * documents and one answer before Main2Activity opens. Each screen is reached with
 * StartTest.follow on the one before it. At the end the backend's users record for id 1 and its
 * visa_experiences record for user 1 are read as text and checked for the values entered along the
 * way.
 */
package in.mivinor.editprofile;

import static in.mivinor.start.StartTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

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
import in.mivinor.editprofile.view.AddVisa;
import in.mivinor.editprofile.view.AddVisaExperienceDetails1;
import in.mivinor.editprofile.view.AddVisaExperienceDetails2;
import in.mivinor.editprofile.view.AddVisaInterviewExperience;
import in.mivinor.main.Main2Activity;
import in.mivinor.start.StartTest;
import in.mivinor.utils.SessionManagement;

/** A visa experience, from My Profile's "Add your visa details" (AddVisa) to its documents. */
@RunWith(RobolectricTestRunner.class)
public class VisaTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * Fills one question and answer and saves them with btnSaveVisa; the test calls it twice
     * before submitting, and the second pair is looked for in the stored record.
     */
    private static void ask(AddVisaInterviewExperience screen, String question, String answer) throws Exception {
        ((EditText) screen.findViewById(R.id.edtQuestion)).setText(question);
        ((EditText) screen.findViewById(R.id.edtAnswer)).setText(answer);
        screen.findViewById(R.id.btnSaveVisa).performClick();
        StartTest.settle();
    }

    @Test
    public void visaExperienceIsSavedStepByStep() throws Exception {
        // Account saved and profile present are both set on the same session before providers are
        // installed and the first activity is built.
        SessionManagement session = StartTest.signedIn();
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);
        StartTest.installProviders();
        // as the add-visa card starts it while no final university is set
        AddVisa visa = Robolectric.buildActivity(AddVisa.class, new Intent(RuntimeEnvironment.getApplication(), AddVisa.class)).setup().get();
        StartTest.settle();
        // The final-university choice is an AlertDialog list, expected to hold exactly one item.
        visa.findViewById(R.id.select_finaluni_layout).performClick();
        StartTest.settle();
        AlertDialog admits = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, admits.getListView().getCount());
        // Checks item 0 and confirms, then confirms the dialog that follows; the users record
        // later holds final_university_course_id 101.
        admits.getListView().performItemClick(null, 0, 0);
        admits.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartTest.settle();
        // Screens.pick opens the consulate search, types Mumbai, picks row 0 and returns the
        // result to AddVisa; the users record later holds consulate id "2".
        Screens.pick(visa, R.id.select_consulate_layout, "Mumbai");
        // Clears the started activities recorded so far, so the next one read after save is the
        // one save starts rather than one left from the picks.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((RadioGroup) visa.findViewById(R.id.radioGroup_status)).check(R.id.radio_pending);
        visa.findViewById(R.id.save_changes_button).performClick();

        AddVisaExperienceDetails1 details = (AddVisaExperienceDetails1) follow(visa);
        ((EditText) details.findViewById(R.id.total_attempts)).setText("2");
        details.findViewById(R.id.btnSaveVisaDetails).performClick();
        // Two attempts but no finances chosen: saving is refused with the Please Choose Finances
        // toast.
        assertEquals("Please Choose Finances", ShadowToast.getTextOfLatestToast());
        ((RadioGroup) details.findViewById(R.id.rgFinances)).check(R.id.radio_loan);
        ((RadioGroup) details.findViewById(R.id.rgDuration)).check(R.id.radio_2min);
        // Month 6 becomes 5 in the dialog's zero-based months; the stored record shows 12 Jun
        // 2025.
        Screens.date(details, R.id.txtDate, 2025, 6, 12);
        details.findViewById(R.id.btnSaveVisaDetails).performClick();

        AddVisaInterviewExperience interview = (AddVisaInterviewExperience) follow(details);
        ask(interview, "Why this university?", "Its research in robotics");
        ask(interview, "Who funds you?", "An education loan");
        interview.findViewById(R.id.btnsubmit).performClick();

        AddVisaExperienceDetails2 documents = (AddVisaExperienceDetails2) follow(interview);
        documents.findViewById(R.id.txtDocs).performClick();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        types.getListView().performItemClick(null, 0, 0);
        // Items 0 and 2 are checked; the stored documents array holds "1" and "3", each one more
        // than its list position.
        types.getListView().performItemClick(null, 2, 2);
        types.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((EditText) documents.findViewById(R.id.edtquestion1)).setText("With a greeting");
        documents.findViewById(R.id.btnSaveVisaDetails2).performClick();
        assertEquals(Main2Activity.class, follow(documents).getClass());

        // Both records come back as text, so the checks match exact JSON fragments, quoting
        // included: visa_consulate_id is the string "2" while visa_status is the number 1.
        String user = Backend.record("users", "id", "1"), stored = Backend.record("visa_experiences", "user_id", "1");
        assertTrue(user, user.contains("\"final_university_course_id\":101") && user.contains("\"visa_consulate_id\":\"2\"") && user.contains("\"visa_status\":1"));
        // The loan radio is stored as finance "2", and attempts as the string "2".
        assertTrue(stored, stored.contains("\"total_attempts\":\"2\"") && stored.contains("\"finance\":\"2\"") && stored.contains("12 Jun 2025"));
        assertTrue(stored, stored.contains("Who funds you?") && stored.contains("An education loan") && stored.contains("\"documents\":[\"1\",\"3\"]"));
        assertTrue(stored, stored.contains("With a greeting"));
    }
}
