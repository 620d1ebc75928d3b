/*
 * Covers the questionnaire screens in order; each answer() call fills two fields, taps the FAB and
 * follows whatever activity the app starts next. The first test sets a final university from My
 * Profile: it picks the first admit in the dialog, confirms a second dialog, and then walks the
 * "Why" and GRE screens back to Main2Activity. It then checks how the answers were joined into the
 * users record. The second test opens the work-experience screen directly, leaves some fields
 * empty, and checks that only the filled answer is sent.
 */
package in.mivinor.questionnaire;

import static in.mivinor.start.StartTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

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
import in.mivinor.home.UserProfileFragmentTest;
import in.mivinor.main.Main2Activity;
import in.mivinor.start.StartTest;

/** The questionnaires, opened once the final university is set on My Profile; answers go to user-profile-extras. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * Sets both fields, submits with the FAB and returns the activity the app opens next, so calls
     * can be chained from screen to screen.
     */
    private static Activity answer(Activity screen, int first, String firstText, int second, String secondText) throws Exception {
        ((EditText) screen.findViewById(first)).setText(firstText);
        ((EditText) screen.findViewById(second)).setText(secondText);
        screen.findViewById(R.id.fab).performClick();
        return follow(screen);
    }

    @Test
    public void finalUniversityAnswersAreSavedEachOpeningTheNextBackToMain() throws Exception {
        // Signs in as user 9001, whose users record is read back at the end of the test.
        UserProfileFragmentTest.signedInAs("Ananya Ghosh", "ananya.g@example.com", "k9001ananya4f2", "9001", "f9001a2b-3c4d-4e5f-8a9b-0c1d2e3f9001");
        Activity main = UserProfileFragmentTest.openProfile();
        Screens.shown(main);
        // The yes button opens a dialog of admits; item 0 is chosen and confirmed, and a second
        // dialog must also be confirmed before the next screen is started.
        main.findViewById(R.id.yes_btn).performClick();
        AlertDialog admits = (AlertDialog) ShadowDialog.getLatestDialog();
        admits.getListView().performItemClick(null, 0, 0);
        admits.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartTest.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartTest.settle();

        // follow() starts from main because that is where the confirmation started the first
        // questionnaire.
        Activity why = follow(main);
        assertTrue(Screens.shown(why).contains("Why Lakeshore University"));
        // the final university's image was looked up (universities/reviews)
        assertEquals(View.VISIBLE, why.findViewById(R.id.toolbar_background).getVisibility());
        Activity gre = answer(why, R.id.reasonEt, "Its robotics lab", R.id.scholarshipEt, "50% tuition waiver");
        // The GRE screen is the last step, so submitting it must land on Main2Activity.
        assertEquals(Main2Activity.class, answer(gre, R.id.greScoreEt, "318", R.id.grePreparationEt, "Three months of practice sets").getClass());

        // The two answers of each screen are merged into one field with a label and a newline,
        // e.g. reason "Its robotics lab" plus scholarship "50% tuition waiver" become "Its
        // robotics lab\nScholarship - 50% tuition waiver".
        String stored = Backend.record("users", "id", "9001");
        assertTrue(stored, stored.contains("\"final_university_course_id\":301")
                && stored.contains("\"final_university_reason\":\"Its robotics lab\\nScholarship - 50% tuition waiver\"")
                && stored.contains("\"gre_details\":\"GRE score: 318\\nPreparation: Three months of practice sets\""));
    }

    @Test
    public void onlyFilledAnswersAreSentAndEmptyOnesSkipSaving() throws Exception {
        StartTest.signedIn();
        // The activity is built directly instead of through start(), so the manifest's content
        // providers have to be created first.
        StartTest.installProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkExQuestionare.class);
        Activity workEx = Robolectric.buildActivity(WorkExQuestionare.class, intent).setup().get();
        // The name field is left empty and only the experience is typed; the stored text expects
        // it under the "Internship: " prefix.
        Activity gre = answer(workEx, R.id.nameEt, "", R.id.experienceEt, "3 months at a robotics startup");
        // Both GRE fields are empty, yet submitting still returns to Main2Activity; the stored
        // record then holds no GRE entry.
        assertEquals(Main2Activity.class, answer(gre, R.id.greScoreEt, "", R.id.grePreparationEt, "").getClass());

        String stored = Backend.record("users", "id", "1");
        // user_profile_extra holds just work_experience, so the empty name and GRE answers add no
        // keys.
        assertTrue(stored, stored.contains("\"user_profile_extra\":{\"work_experience\":\"Internship: 3 months at a robotics startup\"}"));
    }
}
