/*
 * Opens University Deadlines through the bottom navigation's More sheet and checks the deadline
 * list and its filter dialog. openDeadlines selects the More item, finds the
 * BottomSheetMoreFragment among the activity's fragments, clicks its menu item titled University
 * Deadlines, and returns the view of whatever fragment is then current. Each filter round clicks
 * the filter button, takes the newest AlertDialog from ShadowAlertDialog, changes a field, and
 * presses the positive button. A settle() follows each click so the dialog and the list have
 * updated before assertions read them.
 */
package in.mivinor.univdeadlines;

import static in.mivinor.start.StartTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.main.BottomSheetMoreAdapter;
import in.mivinor.main.BottomSheetMoreFragment;
import in.mivinor.main.MenuItem;
import in.mivinor.univreviews.Shown;

/** University Deadlines from the More sheet: all deadlines by date, then those of a course group and type. */
@RunWith(RobolectricTestRunner.class)
public class UnivDeadlinesTest {

    /**
     * One backend for the whole class, not one per test.
     */
    @ClassRule
    public static BackendRule backend = new BackendRule();

    @Test
    public void listsDeadlinesByDateAndTheFilterNarrowsThem() throws Exception {
        View deadlines = openDeadlines(Shown.main());
        RecyclerView list = deadlines.findViewById(R.id.recyclerViewAllUnivs);
        // Nine deadlines in all; the first row is 20 Nov and the second 1 Dec, so the list runs in
        // date order.
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals("20 | Nov | Spring | Pacific Coast University | MBA | ", Shown.texts(list.getChildAt(0)));
        assertTrue(Shown.texts(list.getChildAt(1)).startsWith("1 | Dec | Fall | Westbrook"));

        deadlines.findViewById(R.id.filter_all_univs).performClick();
        settle();
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) filter.findViewById(R.id.course_group_spinner)).setSelection(1);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Filtered Deadlines", ((TextView) deadlines.findViewById(R.id.header_text_all_univs)).getText().toString());
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("15 | Dec | Fall | Westbrook Institute of Technology | MS in Computer Science | ", Shown.texts(list.getChildAt(0)));
        // Clicking a row's clickLayout starts an activity whose univ_course_id extra identifies
        // the course; 101 for this row.
        list.getChildAt(0).findViewById(R.id.clickLayout).performClick();
        Intent course = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(101, course.getIntExtra("univ_course_id", 0));

        deadlines.findViewById(R.id.filter_all_univs).performClick();
        settle();
        filter = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) filter.findViewById(R.id.type_spinner)).setSelection(9);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("No deadlines for the selected filter", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, deadlines.findViewById(R.id.noDeadline_layout).getVisibility());
    }

    @Test
    public void aClearedUniversityNoLongerNarrowsTheDeadlines() throws Exception {
        View deadlines = openDeadlines(Shown.main());
        RecyclerView list = deadlines.findViewById(R.id.recyclerViewAllUnivs);
        deadlines.findViewById(R.id.filter_all_univs).performClick();
        settle();
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        AutoCompleteTextView university = filter.findViewById(R.id.uni_name);
        university.setText("Harborview");
        settle();
        // a device opens the suggestions itself, once the dialog's window has the focus
        university.showDropDown();
        settle();
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Picks the first suggestion for the typed text, as a tap would.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Two deadlines belong to the picked university.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(Shown.texts(list.getChildAt(0)).contains("Harborview State University"));

        deadlines.findViewById(R.id.filter_all_univs).performClick();
        settle();
        filter = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) filter.findViewById(R.id.course_group_spinner)).setSelection(1);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Five rows, the same count as the course group alone gives in the first test, and another
        // university is listed, so the earlier pick no longer narrows the list.
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(Shown.texts(list).contains("Westbrook Institute of Technology"));
    }

    /** Opens University Deadlines from the More sheet; answers the deadlines page. */
    private static View openDeadlines(Activity main) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.moreDialog);
        settle();
        // The More sheet is found by type among all of the activity's fragments.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (!(f instanceof BottomSheetMoreFragment)) continue;
            RecyclerView items = f.getView().findViewById(R.id.more_list);
            for (MenuItem item : ((BottomSheetMoreAdapter) items.getAdapter()).getMenuItems()) {
                // Only the menu item whose title equals University Deadlines exactly is clicked.
                if ("University Deadlines".equals(item.getTitle())) ((BottomSheetMoreFragment) f).OnClick(item);
            }
        }
        settle();
        return Shown.current(main).getView();
    }
}
