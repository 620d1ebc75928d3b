/*
 * Runs the test-score flow: TestScores opens TestScoreActivity, where the enter helper picks an
 * exam by spinner position, sets a test date and types one score per subject row. Saving moves on
 * to Main2Activity, which StartTest.follow returns. Each test creates a user through
 * ProfileDetailsFlowTest.newUser and calls installProviders before the first screen is built.
 * Saved values are then read back from a freshly built TestScores and, for totals, from the
 * profile screen's shown text.
 */
package in.mivinor.editprofile;

import static in.mivinor.start.StartTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.editprofile.view.TestScoreActivity;
import in.mivinor.editprofile.view.TestScores;
import in.mivinor.main.Main2Activity;
import in.mivinor.start.StartTest;

/** Test scores: TestScores (as My Profile opens it) and its "add a test" screen, TestScoreActivity. */
@RunWith(RobolectricTestRunner.class)
public class TestScoresTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /** Opens the test screen from TestScores, picks the exam and its date, and types the scores. */
    private static TestScoreActivity enter(int exam, String... scores) throws Exception {
        // A new TestScores is built on each call, and Screens.shown lays it out before selectTest
        // is clicked.
        TestScores list = Robolectric.buildActivity(TestScores.class).setup().get();
        Screens.shown(list);
        list.findViewById(R.id.selectTest).performClick();
        // follow answers the activity the click started, cast here to the add-test screen.
        TestScoreActivity add = (TestScoreActivity) follow(list);
        ((Spinner) add.findViewById(R.id.spnTestName)).setSelection(exam);
        // The date is always 10 September 2024: month 9 becomes the zero-based 8 that Screens.date
        // hands the dialog.
        Screens.date(add, R.id.selectTestDate, 2024, 9, 10);
        // A second layout pass runs after the exam and date change, before the rows are read:
        // getChildAt counts only the ListView rows that have been laid out.
        Screens.shown(add);
        ListView rows = add.findViewById(R.id.lvTestScoreList);
        // Scores fill rows from the top, in order; with none passed, as in the planning test,
        // nothing is typed.
        for (int i = 0; i < scores.length; i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.etSubjectScore)).setText(scores[i]);
        }
        return add;
    }

    @Test
    public void savedScoresShowOnReopeningAndOutOfRangeIsRefused() throws Exception {
        ProfileDetailsFlowTest.newUser("Meera Iyer", "meera.i@example.com", "k5000meera3e9a", "5000",
                "d5000a1b-2c3d-4e5f-8a9b-0c1d2e3f4a50", false).setIsProfilePresent(true);
        StartTest.installProviders();

        TestScoreActivity toefl = enter(0, "130");
        toefl.findViewById(R.id.btnSaveTestScore).performClick();
        assertEquals("Enter All Exam Score", ShadowToast.getTextOfLatestToast());
        EditText toeflScore = ((ListView) toefl.findViewById(R.id.lvTestScoreList)).getChildAt(0).findViewById(R.id.etSubjectScore);
        // one digit too many after a score in range: the score in range is not kept
        toeflScore.setText("105");
        toeflScore.setText("1050");
        // Clears the recorded toasts, so the assert that follows reads the toast from this click
        // and not the earlier one.
        ShadowToast.reset();
        toefl.findViewById(R.id.btnSaveTestScore).performClick();
        assertEquals("Enter All Exam Score", ShadowToast.getTextOfLatestToast());
        // The same 105, typed on its own, is accepted, and save moves on to Main2Activity.
        toeflScore.setText("105");
        toefl.findViewById(R.id.btnSaveTestScore).performClick();
        assertEquals(Main2Activity.class, follow(toefl).getClass());

        // GRE rows get 158, 166 and 4; the profile is expected to show 324, which is 158 + 166,
        // without the 4.
        TestScoreActivity gre = enter(3, "158", "166", "4");
        gre.findViewById(R.id.btnSaveTestScore).performClick();
        Activity profile = follow(gre);
        assertEquals(Main2Activity.class, profile.getClass());
        assertTrue(Screens.shown(profile).contains("324"));
        // en_label still reads TOEFL after the GRE save.
        assertEquals("TOEFL", ((TextView) profile.findViewById(R.id.en_label)).getText().toString());

        // A freshly built TestScores shows both saved tests, the TOEFL date as 10 Sep 2024.
        String shown = Screens.shown(Robolectric.buildActivity(TestScores.class).setup().get());
        assertTrue(shown, shown.contains("105") && shown.contains("10 Sep 2024"));
        assertTrue(shown, shown.contains("158") && shown.contains("166") && shown.contains("324"));

        // GMAT: the Total entered (not the sections' sum, 99) is what My Profile shows
        TestScoreActivity gmat = enter(4, "40", "47", "5", "7", "660");
        gmat.findViewById(R.id.btnSaveTestScore).performClick();
        // follow(gmat) answers the profile screen that save starts, and only the 660 total is
        // looked for in it.
        assertTrue(Screens.shown(follow(gmat)).contains("660"));
    }

    @Test
    public void aPlannedGreDateIsSaved() throws Exception {
        ProfileDetailsFlowTest.newUser("Meera Iyer", "meera.i@example.com", "k5000meera3e9a", "5000",
                "d5000a1b-2c3d-4e5f-8a9b-0c1d2e3f4a50", false).setIsProfilePresent(true);
        StartTest.installProviders();

        // Planning hides the scores, so only the planned date is saved
        TestScoreActivity gre = enter(3);
        // enter already set 10 Sep 2024; after planning is chosen the next Screens.date replaces
        // it with 15 March 2027, month 3 becoming dialog month 2.
        gre.findViewById(R.id.rbPlanning).performClick();
        Screens.date(gre, R.id.selectTestDate, 2027, 3, 15);
        gre.findViewById(R.id.btnSaveTestScore).performClick();
        assertEquals(Main2Activity.class, follow(gre).getClass());

        String shown = Screens.shown(Robolectric.buildActivity(TestScores.class).setup().get());
        // The planned date is shown with the full month name, unlike the abbreviated date of a
        // taken test.
        assertTrue(shown, shown.contains("15 March 2027"));
    }
}
