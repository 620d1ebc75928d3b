/*
 * Runs the grad school finder from the More sheet: it checks the prefilled form, fills it,
 * confirms that a missing verbal score is refused with a dialog, then submits and reads the result
 * activity's three lists. On the result it taps the first moderate row twice, once to add that
 * course as an application (checked by toast and by user 1's stored record) and once to open the
 * admits screen. Finally it sends the how-it-works menu item to the fragment. The steps share the
 * result activity and the backend record, so they must run in this order.
 */
package in.mivinor.gradschoolfinder;

import static in.mivinor.fragments.ServicesTest.fragment;
import static in.mivinor.fragments.ServicesTest.open;
import static in.mivinor.fragments.ServicesTest.signedInMain;
import static in.mivinor.fragments.ServicesTest.waitFor;
import static in.mivinor.start.StartTest.follow;
import static in.mivinor.start.StartTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.HowItWorksActivity;
import in.mivinor.R;
import in.mivinor.univreviews.Shown;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The grad school finder (More sheet): the scores ranked against the courses' admits, one course added to the applications, its admits. */
@RunWith(RobolectricTestRunner.class)
public class GradSchoolFinderTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    @Test
    public void ranksTheGroupsCoursesFromTheScoresAndAddsOne() throws Exception {
        FragmentActivity main = signedInMain();
        open(main, "Grad School Finder");
        GradSchoolFinderNew finder = fragment(main, GradSchoolFinderNew.class);
        View form = finder.getView();
        // These values are read before any typing, so they are what the form loads with when it
        // opens.
        assertEquals("Computer Science", ((TextView) form.findViewById(R.id.course_label)).getText().toString());
        assertEquals("106", ((TextView) form.findViewById(R.id.enEt)).getText().toString());
        ((RadioGroup) form.findViewById(R.id.radioGroup_en)).check(R.id.radioGroup_en_btn1);
        // Each of the four rating seek bars is set to the same progress, 3.
        for (int id : new int[]{R.id.sop_seekbar, R.id.lor_seekbar, R.id.extracurricular_seekbar, R.id.community_rating_seekbar}) {
            ((SeekBar) form.findViewById(id)).setProgress(3);
        }
        type(form, R.id.enEt, "108");
        type(form, R.id.quantEt, "160");
        // Verbal is left empty so that Done stops at validation: an alert with this message shows
        // and no activity starts.
        type(form, R.id.verbalEt, "");
        form.findViewById(R.id.doneBtn).performClick();
        assertEquals("Enter verbal score to proceed",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        type(form, R.id.verbalEt, "155");
        form.findViewById(R.id.doneBtn).performClick();
        // With verbal filled in, Done starts the result activity, which follow picks up from main.
        Activity result = follow(main);
        assertEquals(GradschoolfinderResult.class, result.getClass());
        assertTrue(Shown.texts(result.findViewById(R.id.ambitious_list)).contains("Westbrook Institute of Technology"));
        String moderate = Shown.texts(result.findViewById(R.id.moderate_list));
        // The moderate row must carry the course's own figures as listed, not only its name.
        assertTrue(moderate, moderate.contains("Lakeshore University") && moderate.contains("318") && moderate.contains("8.1") && moderate.contains("104"));
        assertTrue(Shown.texts(result.findViewById(R.id.safe_list)).contains("Harborview State University"));

        ((RecyclerView) result.findViewById(R.id.moderate_list)).getChildAt(0).findViewById(R.id.listItemSelectorComparer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_interested).performClick();
        settle();
        assertEquals("Great! You will receive updates for this university", ShadowToast.getTextOfLatestToast());
        // The check is a plain substring, so the stored JSON must keep this key order: course 301,
        // both dates empty, status 4.
        assertTrue(Backend.record("users", "id", "1").contains("\"university_course_id\":301,\"applied_date\":\"\",\"decision_date\":\"\",\"status\":4"));

        ((RecyclerView) result.findViewById(R.id.moderate_list)).getChildAt(0).findViewById(R.id.listItemSelectorComparer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.viewAdmits).performClick();
        // The admits screen is started from the result activity, so follow is given result and not
        // main.
        Activity admits = follow(result);
        assertEquals("Yocketers admitted", admits.getTitle().toString());
        // The list fills after a load, so the test polls until a known applicant appears before
        // checking the other value.
        waitFor(() -> Shown.texts(admits.findViewById(R.id.recyclerList_findProfiles)).contains("Ananya Ghosh"));
        assertTrue(Shown.texts(admits.findViewById(R.id.recyclerList_findProfiles)).contains("318"));

        // The item goes straight to the fragment's handler; no menu is inflated.
        finder.onOptionsItemSelected(new RoboMenuItem(R.id.work));
        assertEquals(HowItWorksActivity.class, follow(result).getClass());
    }

    /**
     * Replaces the whole field text, so an empty string clears it.
     */
    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }
}
