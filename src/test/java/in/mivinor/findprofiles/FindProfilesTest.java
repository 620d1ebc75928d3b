/*
 * Drives the Find Profiles screen of the More sheet under Robolectric, checking that each filter
 * screen hands its choice back and that Save Filters then opens a matching result list. Each test
 * gets a main activity from a helper, opens the screen, taps a filter button, takes the started
 * activity with follow, fills it in, and passes its result intent back to main by hand with
 * receiveResult, because Robolectric does not call onActivityResult by itself. Assertions read the
 * rendered text of lists and chips through Shown.texts, so they depend on the users seeded in the
 * backend.
 */
package in.mivinor.findprofiles;

import static in.mivinor.fragments.ServicesTest.fragment;
import static in.mivinor.fragments.ServicesTest.open;
import static in.mivinor.fragments.ServicesTest.signedInMain;
import static in.mivinor.start.StartTest.follow;
import static in.mivinor.start.StartTest.settle;
import static in.mivinor.undergradcollegefinder.UgCollegeFinderTest.undergradMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.univreviews.Shown;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Find profiles (More sheet): the users that pass the interest filters, and users found by name. */
@RunWith(RobolectricTestRunner.class)
public class FindProfilesTest {

    /**
     * ClassRule gives one backend for the whole class, set up before the first test and shared by
     * all three.
     */
    @ClassRule
    public static BackendRule backend = new BackendRule();

    @Test
    public void findsTheUsersThatPassTheFiltersAndByName() throws Exception {
        FragmentActivity main = signedInMain();
        open(main, "Find Profiles");
        View screen = fragment(main, FindProfiles.class).getView();
        // With no filter picked, Save must start nothing; getNextStartedActivity returns null when
        // no activity was started.
        screen.findViewById(R.id.btnSaveFilters).performClick();
        assertNull("no filters, no search", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        screen.findViewById(R.id.btnInterestFilter).performClick();
        // The interest filter screen is whatever follow returns for main after the click, and the
        // next steps act on it directly.
        Activity interests = follow(main);
        AutoCompleteTextView course = interests.findViewById(R.id.auto_interest_fi);
        course.setText("Comp");
        // settle runs pending work so suggestions for the partial text can load before one is
        // picked.
        settle();
        // Calling the item click listener at position 0 picks the first suggestion without a real
        // list view; the null views and zero id are passed as they stand.
        course.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((RadioGroup) interests.findViewById(R.id.radioGroup_term_fi)).check(R.id.radioGroup_term_btn1);
        ((Spinner) interests.findViewById(R.id.spinner_term_fi)).setSelection(2);
        // Done stores the filter screen's result intent, which the next line delivers to main as a
        // RESULT_OK reply.
        interests.findViewById(R.id.btnDone_fi).performClick();
        shadowOf(main).receiveResult(interests.getIntent(), Activity.RESULT_OK, shadowOf(interests).getResultIntent());
        // Now that main holds a filter, the same Save click that did nothing before must open the
        // result screen.
        screen.findViewById(R.id.btnSaveFilters).performClick();
        Activity result = follow(main);
        assertEquals(FindProfilesResult.class, result.getClass());
        String found = Shown.texts(result.findViewById(R.id.recyclerList_findProfiles));
        // Matching users must appear with a score shown, and the users outside the chosen course
        // and term must be left out.
        assertTrue(found, found.contains("Ananya Ghosh") && found.contains("Arjun Das") && found.contains("318"));
        assertFalse(found, found.contains("Neha") || found.contains("Leela") || found.contains("Asha"));

        screen.findViewById(R.id.btnFindByName).performClick();
        Activity byName = follow(main);
        ((EditText) byName.findViewById(R.id.search_text)).setText("ananya ghosh");
        // settle lets the search on the typed text run before the list is read.
        settle();
        String names = Shown.texts(byName.findViewById(R.id.recyclerView));
        // Lowercase input still finds the one user, so the name search does not depend on case.
        assertTrue(names, names.contains("Ananya Ghosh") && !names.contains("Arjun"));
        // her profile shows the scores of her row, with her GRE and undergrad course
        ((RecyclerView) byName.findViewById(R.id.recyclerView)).getChildAt(1).findViewById(R.id.listItemSelector).performClick();
        // follow on the name search gives the profile activity opened by the row tap; its whole
        // content view is read as text, so the checks find the score, course and grade in any
        // widget.
        String profile = Shown.texts(follow(byName).findViewById(android.R.id.content));
        assertTrue(profile, profile.contains("318") && profile.contains("B.E. Computer Engineering") && profile.contains("8.1"));
    }

    @Test
    public void findsTheApplicantsOfAUniversityCourseWithAStatus() throws Exception {
        FragmentActivity main = signedInMain();
        open(main, "Find Profiles");
        View screen = fragment(main, FindProfiles.class).getView();
        // University filter: the university is picked from suggestions the same way as the course
        // above.
        screen.findViewById(R.id.btnUniversityFilter).performClick();
        Activity universities = follow(main);
        AutoCompleteTextView university = universities.findViewById(R.id.auto_univ_fu);
        university.setText("Lakeshore");
        settle();
        university.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // A second settle lets the course spinner fill for the chosen university before it is
        // read.
        settle();
        Spinner courses = universities.findViewById(R.id.spinner_courses_fp);
        assertEquals("MEng in Computer Science", courses.getItemAtPosition(1));
        courses.setSelection(1);
        // The course is added as an application, its status set to admit, and Done returns the
        // filter to main.
        universities.findViewById(R.id.btnAddApplication_fu).performClick();
        universities.findViewById(R.id.btnAdmitAppStatus).performClick();
        universities.findViewById(R.id.btnDone_fu).performClick();
        shadowOf(main).receiveResult(universities.getIntent(), Activity.RESULT_OK, shadowOf(universities).getResultIntent());
        screen.findViewById(R.id.btnSaveFilters).performClick();
        Activity result = follow(main);
        String found = Shown.texts(result.findViewById(R.id.recyclerList_findProfiles));
        // The result rows must show the applicant with the chosen university and the admit status,
        // and no applicant without that application.
        assertTrue(found, found.contains("Ananya Ghosh") && found.contains("Lakeshore University") && found.contains("Admit"));
        assertFalse(found, found.contains("Arjun"));
    }

    @Test
    public void switchingSatToActOnAReopenedFilterDropsTheSatRange() throws Exception {
        // Unlike the other tests, main here comes from the undergraduate helper, whose profile
        // filter offers the SAT/ACT choice.
        FragmentActivity main = undergradMain();
        open(main, "Find Profiles");
        View screen = fragment(main, FindProfiles.class).getView();
        screen.findViewById(R.id.btnProfileFilter).performClick();
        Activity filter = follow(main);
        ((RadioGroup) filter.findViewById(R.id.rgSATACT)).check(R.id.ugSecondbtn);
        ((RadioGroup) filter.findViewById(R.id.rgENEXAM)).check(R.id.rbFirstRange);
        filter.findViewById(R.id.btnDone_fp).performClick();
        // Delivering the result makes main rebuild its profile chips from the picked exam and
        // range.
        shadowOf(main).receiveResult(filter.getIntent(), Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        String chips = Shown.texts(screen.findViewById(R.id.profileChipGroup));
        // After the first pass, a chip is shown for each picked range: the SAT one and the English
        // test one.
        assertTrue(chips, chips.contains("SAT Score") && chips.contains("TOEFL Score"));

        // reopened with both ranges, the switch to ACT clears the SAT range and no ACT range is picked
        screen.findViewById(R.id.btnProfileFilter).performClick();
        Activity reopened = follow(main);
        // The switch on the reopened filter flips SAT to ACT, which must clear the SAT range that
        // was carried over.
        reopened.findViewById(R.id.switchSATACT).performClick();
        reopened.findViewById(R.id.btnDone_fp).performClick();
        shadowOf(main).receiveResult(reopened.getIntent(), Activity.RESULT_OK, shadowOf(reopened).getResultIntent());
        chips = Shown.texts(screen.findViewById(R.id.profileChipGroup));
        // Only the English test chip is left: the SAT range was dropped and no ACT range replaced
        // it.
        assertTrue(chips, chips.contains("TOEFL Score") && !chips.contains("SAT Score") && !chips.contains("ACT Score"));
    }
}
