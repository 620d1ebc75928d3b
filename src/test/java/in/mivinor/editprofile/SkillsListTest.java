/*
 * Exercises the skills list opened with fromEdit true: it adds one skill chosen from search
 * results and one typed as a new entry, each with a level, then deletes one and reopens the list.
 * Each add goes through Screens.open, which clicks addSkillBtn and builds the AddSkill activity
 * started for a result. Screens.back then hands AddSkill's result back to the list.
 */
package in.mivinor.editprofile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.editprofile.view.AddSkill;
import in.mivinor.editprofile.view.SearchData;
import in.mivinor.editprofile.view.SkillsList;
import in.mivinor.start.StartTest;

/** Skills: the list as My Profile opens it, a searched and a typed skill added, one deleted. */
@RunWith(RobolectricTestRunner.class)
public class SkillsListTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * Builds a new SkillsList on each call; the test calls it again after the delete to read a
     * fresh instance rather than the one it changed.
     */
    private static SkillsList openList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkillsList.class).putExtra("fromEdit", true);
        return Robolectric.buildActivity(SkillsList.class, intent).setup().get();
    }

    @Test
    public void addTwoDeleteOneShowOnReload() throws Exception {
        // The skill-added flag is set on the session that signedIn returns, before any list is
        // built.
        StartTest.signedIn().setIsSkillAdded(true);
        SkillsList list = openList();

        AddSkill add = Screens.open(list, R.id.addSkillBtn, AddSkill.class);
        Screens.pick(add, R.id.skill_name_layout, "pyth");
        add.findViewById(R.id.addSkillBtn).performClick();
        StartTest.settle();
        // isFinishing is false only while the activity has not called finish, so a save with no
        // level must leave AddSkill open.
        assertFalse("no level chosen: the screen stays to ask for it", add.isFinishing());
        add.findViewById(R.id.radio_expert).performClick();
        add.findViewById(R.id.addSkillBtn).performClick();
        Screens.back(list, add);

        add = Screens.open(list, R.id.addSkillBtn, AddSkill.class);
        SearchData picker = Screens.search(Screens.open(add, R.id.skill_name_layout, SearchData.class), "Kotlin");
        // btnAdd adds the typed Kotlin term itself instead of picking a row.
        picker.findViewById(R.id.btnAdd).performClick();
        Screens.back(add, picker);
        add.findViewById(R.id.radio_beginner).performClick();
        add.findViewById(R.id.addSkillBtn).performClick();
        Screens.back(list, add);
        String shown = Screens.shown(list);
        // Python, added first, must appear above Kotlin in the shown text.
        assertTrue(shown, shown.indexOf("Python") < shown.indexOf("Kotlin"));
        assertTrue(shown, shown.contains("Expert") && shown.contains("Beginner"));

        // Row 0 is the card that the order check above places first, Python.
        Screens.row(list, 0, R.id.delete).performClick();
        shown = Screens.shown(openList());
        assertFalse(shown, shown.contains("Python"));
        assertTrue(shown, shown.contains("Kotlin"));
    }
}
