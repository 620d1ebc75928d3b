/*
 * Exercises ProjectsList for the three kinds of item chosen by its type extra: 1 for projects, 2
 * for papers and 3 for extra-curriculars. Each list is opened with fromEdit set. Items are added
 * through the matching add screen opened from the list, saved, and handed back to the list with
 * Screens.back, while edits and deletes go through a row's popup menu. Results are read from the
 * list's text, often from a newly built list so the data must come back from the backend, and once
 * from the stored user record.
 */
package in.mivinor.editprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.editprofile.view.AddExtraCurricular;
import in.mivinor.editprofile.view.AddPaper;
import in.mivinor.editprofile.view.AddProjects;
import in.mivinor.editprofile.view.ProjectsList;
import in.mivinor.start.StartTest;

/** Projects, papers and extra-curriculars: ProjectsList of each type as My Profile opens it. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsListTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * Builds and sets up a new activity on every call. Calling it again therefore reloads the
     * items instead of reusing a screen already open.
     */
    private static ProjectsList openList(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectsList.class).putExtra("fromEdit", true).putExtra("type", type);
        return Robolectric.buildActivity(ProjectsList.class, intent).setup().get();
    }

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void projectsAddEditAndDeleteShowOnReload() throws Exception {
        StartTest.signedIn().setIsProjectAdded(true);
        ProjectsList list = openList(1);
        AddProjects add = Screens.open(list, R.id.addProjectBtn, AddProjects.class);
        type(add, R.id.project_title, "Crop yield model");
        add.findViewById(R.id.btn_save).performClick();
        // Lets pending work finish before isFinishing is checked.
        StartTest.settle();
        assertFalse("no description: the screen stays to ask for it", add.isFinishing());
        type(add, R.id.project_description, "Forecasts yields from rainfall");
        type(add, R.id.project_duration, "4");
        add.findViewById(R.id.increment).performClick();
        add.findViewById(R.id.btn_save).performClick();
        Screens.back(list, add);
        add = Screens.open(list, R.id.addProjectBtn, AddProjects.class);
        type(add, R.id.project_title, "Campus map app");
        type(add, R.id.project_description, "Indoor routing");
        type(add, R.id.project_duration, "2");
        add.findViewById(R.id.btn_save).performClick();
        Screens.back(list, add);
        String shown = Screens.shown(list);
        assertTrue(shown, shown.contains("Crop yield model") && shown.contains("Campus map app"));

        // Opens Edit from row 0's menu. The edit screen is built from the intent the list started
        // for a result, so it opens on that row's project.
        Screens.menu(Screens.row(list, 0, R.id.edit_icon), R.id.edit);
        add = Robolectric.buildActivity(AddProjects.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        type(add, R.id.project_title, "Crop yield forecaster");
        add.findViewById(R.id.btn_save).performClick();
        Screens.back(list, add);
        // Deletes row 1, the second project added. The next line checks the result on a newly
        // built list.
        Screens.menu(Screens.row(list, 1, R.id.edit_icon), R.id.delete);
        shown = Screens.shown(openList(1));
        // The new title replaces the old one, and the description saved earlier is kept.
        assertTrue(shown, shown.contains("Crop yield forecaster") && shown.contains("Forecasts yields from rainfall"));
        assertFalse(shown, shown.contains("Campus map app"));
    }

    @Test
    public void papersAndExtraCurricularsAreListedByType() throws Exception {
        StartTest.signedIn().setIsPaperAdded(true);
        // The extra-curricular flag is set through a second SessionManagement on the same
        // application context.
        new in.mivinor.utils.SessionManagement(RuntimeEnvironment.getApplication()).setIsExtraCurricularAdded(true);
        ProjectsList papers = openList(2);
        // Saves one paper at national level and one at local level. Each gets a different title so
        // both can be found in the list.
        for (int level : new int[]{R.id.radio_national, R.id.radio_local}) {
            AddPaper add = Screens.open(papers, R.id.addProjectBtn, AddPaper.class);
            type(add, R.id.paper_title, level == R.id.radio_local ? "Soil sensors" : "Rainfall nowcasting");
            type(add, R.id.paper_desc, "A study");
            add.findViewById(level).performClick();
            add.findViewById(R.id.btn_save).performClick();
            Screens.back(papers, add);
        }
        ProjectsList extras = openList(3);
        AddExtraCurricular club = Screens.open(extras, R.id.addProjectBtn, AddExtraCurricular.class);
        type(club, R.id.titleEt, "Robotics club");
        type(club, R.id.descriptionEt, "Captain");
        club.findViewById(R.id.saveChangesBtn).performClick();
        Screens.back(extras, club);

        String shown = Screens.shown(openList(2));
        assertTrue(shown, shown.contains("Rainfall nowcasting") && shown.contains("Soil sensors"));
        // The papers list leaves out the extra-curricular, so items are filtered by type.
        assertFalse(shown, shown.contains("Robotics club"));
        assertTrue(Screens.shown(openList(3)).contains("Robotics club"));
        JSONObject profile = new JSONObject(Backend.record("users", "id", "1")).getJSONObject("user_profile");
        // Per the message, tpp_key holds 2 for national even though the local paper was saved
        // last.
        assertEquals("SendHighestPaperLevel saves the highest level, national", 2, profile.getInt("tpp_key"));
    }

    @Test
    public void deletingAProjectLeavesNoLinkOnTheNextOne() throws Exception {
        StartTest.signedIn().setIsProjectAdded(true);
        ProjectsList list = openList(1);
        Screens.shown(list);
        RecyclerView.Adapter<?> before = ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter();
        // Existing rows are counted first because the class rule is shared by every test in this
        // class, so earlier tests may have left projects behind. A missing adapter counts as zero
        // rows.
        int first = before == null ? 0 : before.getItemCount();
        AddProjects add = Screens.open(list, R.id.addProjectBtn, AddProjects.class);
        type(add, R.id.project_title, "Rain gauge logger");
        type(add, R.id.project_description, "Logs rainfall");
        type(add, R.id.project_duration, "3");
        type(add, R.id.project_link, "example.org/rain-gauge");
        add.findViewById(R.id.btn_save).performClick();
        Screens.back(list, add);
        add = Screens.open(list, R.id.addProjectBtn, AddProjects.class);
        type(add, R.id.project_title, "Bus tracker");
        type(add, R.id.project_description, "Live bus times");
        type(add, R.id.project_duration, "3");
        add.findViewById(R.id.btn_save).performClick();
        Screens.back(list, add);

        // Deletes the first of the two new projects, the one with a link. Bus tracker then moves
        // up into that row.
        Screens.menu(Screens.row(list, first, R.id.edit_icon), R.id.delete);
        String shown = Screens.shown(list);
        assertTrue(shown, shown.contains("Bus tracker"));
        assertFalse("the link of the deleted project stays on the next row", shown.contains("example.org/rain-gauge"));
        // Deletes Bus tracker as well, so both projects this test added are removed.
        Screens.menu(Screens.row(list, first, R.id.edit_icon), R.id.delete);
    }
}
