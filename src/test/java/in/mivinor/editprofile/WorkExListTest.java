/*
 * Tests the work experience list opened with fromEdit true, against backend data whose list
 * already shows Kestrel Software, Pune. Entries are added through AddWorkExp: company, title and
 * location come from search picks, and dates from date dialogs. Screens.back returns each result
 * to the list. Edits and deletes go through the popup menu on a card's edit_icon via Screens.menu,
 * and a reopened list shows what remains. The second test checks that deleting one entry leaves
 * the description of the entry moving into its place shown.
 */
package in.mivinor.editprofile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.editprofile.view.AddWorkExp;
import in.mivinor.editprofile.view.WorkExList;
import in.mivinor.start.StartTest;

/** Work experience: the list as My Profile opens it, then add, edit and delete through its cards. */
@RunWith(RobolectricTestRunner.class)
public class WorkExListTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * Builds a new WorkExList on each call, so a later call reads a fresh instance instead of the
     * one already changed.
     */
    private static WorkExList openList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkExList.class).putExtra("fromEdit", true);
        return Robolectric.buildActivity(WorkExList.class, intent).setup().get();
    }

    @Test
    public void addEditAndDeleteShowOnReload() throws Exception {
        // The work-added flag is set on the signed-in session before the list is built.
        StartTest.signedIn().setIsWorkAdded(true);
        WorkExList list = openList();
        assertTrue(Screens.shown(list).contains("Kestrel Software, Pune"));

        AddWorkExp add = Screens.open(list, R.id.addWorkBtn, AddWorkExp.class);
        add.findViewById(R.id.submit_button).performClick();
        StartTest.settle();
        // Submitting with nothing picked must leave AddWorkExp open; isFinishing stays false until
        // the activity calls finish.
        assertFalse("nothing picked: the screen stays to ask for the company", add.isFinishing());
        Screens.pick(add, R.id.company_name_layout, "analytics");
        Screens.pick(add, R.id.job_title_layout, "data");
        Screens.pick(add, R.id.job_location_layout, "Mum");
        Screens.date(add, R.id.start_date, 2021, 3, 5);
        ((Switch) add.findViewById(R.id.currentlyWorkingSwitch)).setChecked(false);
        // With the switch cleared an end date is set, and the list shows "5 Mar 2021 to 1 Jul
        // 2022"; the second entry leaves the switch alone and is shown as currently working.
        Screens.date(add, R.id.end_date, 2022, 7, 1);
        add.findViewById(R.id.submit_button).performClick();
        Screens.back(list, add);

        add = Screens.open(list, R.id.addWorkBtn, AddWorkExp.class);
        Screens.pick(add, R.id.company_name_layout, "Indus");
        Screens.pick(add, R.id.job_title_layout, "Design");
        Screens.pick(add, R.id.job_location_layout, "Nag");
        Screens.date(add, R.id.start_date, 2022, 9, 12);
        add.findViewById(R.id.submit_button).performClick();
        Screens.back(list, add);
        String shown = Screens.shown(list);
        assertTrue(shown, shown.contains("Kestrel Analytics, Mumbai"));
        assertTrue(shown, shown.contains("5 Mar 2021 to 1 Jul 2022"));
        assertTrue(shown, shown.contains("Indus Motors, Nagpur"));
        assertTrue(shown, shown.contains("Currently working here from 12 Sep 2022"));

        // The menu's edit item starts AddWorkExp for a result, built here from that intent, since
        // Screens.open clicks a view of the list itself rather than a menu item.
        Screens.menu(Screens.row(list, 2, R.id.edit_icon), R.id.edit);
        add = Robolectric.buildActivity(AddWorkExp.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) add.findViewById(R.id.work_desc)).setText("Built data pipelines");
        add.findViewById(R.id.submit_button).performClick();
        Screens.back(list, add);
        // Row 1 is deleted through the same menu; the reopened list is expected without Kestrel
        // Analytics but with the description typed into row 2.
        Screens.menu(Screens.row(list, 1, R.id.edit_icon), R.id.delete);

        shown = Screens.shown(openList());
        assertFalse(shown, shown.contains("Kestrel Analytics"));
        assertTrue(shown, shown.contains("Kestrel Software, Pune"));
        assertTrue(shown, shown.contains("Built data pipelines"));
    }

    @Test
    public void deletingAnEntryKeepsTheNextOnesDescriptionShown() throws Exception {
        StartTest.signedIn().setIsWorkAdded(true);
        WorkExList list = openList();
        Screens.shown(list);
        // The count before adding is the position the test later deletes at, twice.
        int first = ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
        AddWorkExp add = Screens.open(list, R.id.addWorkBtn, AddWorkExp.class);
        Screens.pick(add, R.id.company_name_layout, "Indus");
        Screens.pick(add, R.id.job_title_layout, "Design");
        Screens.pick(add, R.id.job_location_layout, "Nag");
        Screens.date(add, R.id.start_date, 2020, 1, 10);
        add.findViewById(R.id.submit_button).performClick();
        Screens.back(list, add);
        add = Screens.open(list, R.id.addWorkBtn, AddWorkExp.class);
        Screens.pick(add, R.id.company_name_layout, "analytics");
        Screens.pick(add, R.id.job_title_layout, "data");
        Screens.pick(add, R.id.job_location_layout, "Mum");
        Screens.date(add, R.id.start_date, 2021, 3, 5);
        ((EditText) add.findViewById(R.id.work_desc)).setText("Ran the reporting stack");
        add.findViewById(R.id.submit_button).performClick();
        Screens.back(list, add);

        // After the first delete, the entry now at that position must still show its description,
        // although the deleted row had none.
        Screens.menu(Screens.row(list, first, R.id.edit_icon), R.id.delete);
        String shown = Screens.shown(list);
        assertTrue(shown, shown.contains("Kestrel Analytics, Mumbai"));
        assertTrue("the description is hidden on the row that showed none", shown.contains("Ran the reporting stack"));
        // Deletes a second time at the same position.
        Screens.menu(Screens.row(list, first, R.id.edit_icon), R.id.delete);
    }
}
