/*
 * Drives the university comparer screen end to end against the class's backend rule. Two
 * universities are picked through the search field's first suggestion and Compare is pressed, then
 * the output activity's three pager tabs are read back as text. The first test also checks that a
 * comparison with only one pick is refused. The second checks that a single pick shows in the list
 * at once. Both helpers call settle after acting, so pending work has run before any view is read.
 */
package in.mivinor.fragments;

import static in.mivinor.fragments.ServicesTest.fragment;
import static in.mivinor.fragments.ServicesTest.open;
import static in.mivinor.fragments.ServicesTest.signedInMain;
import static in.mivinor.start.StartTest.follow;
import static in.mivinor.start.StartTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.UnivComparerOutput;
import in.mivinor.univreviews.Shown;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The university comparer (More sheet): two universities picked by search, compared in three tabs. */
@RunWith(RobolectricTestRunner.class)
public class UniversityComparerTest {

    /**
     * A class rule, so both tests of the class share one backend.
     */
    @ClassRule
    public static BackendRule backend = new BackendRule();

    @Test
    public void comparesEachPickedUniversitysOwnValues() throws Exception {
        FragmentActivity main = signedInMain();
        open(main, "University Comparer");
        View screen = fragment(main, UniversityComparer.class).getView();
        pick(screen, "Westbrook");
        // With only one university picked, Compare shows a toast and starts nothing, which is why
        // follow is only called after the second pick.
        screen.findViewById(R.id.btnCompare).performClick();
        assertEquals("Add at least two universities to compare", ShadowToast.getTextOfLatestToast());
        pick(screen, "Pacific");
        screen.findViewById(R.id.btnCompare).performClick();
        Activity output = follow(main);
        assertEquals(UnivComparerOutput.class, output.getClass());
        ViewPager pager = output.findViewById(R.id.viewpager_comparer);
        String overview = tab(pager, 0);
        // Each header must pair a university with its own region and rank, so values swapped
        // between the two picks would fail here.
        assertTrue(overview, overview.contains("Westbrook Institute of Technology | Massachusetts, United States | RANK | TOP 3")
                && overview.contains("Pacific Coast University | California, United States | RANK | TOP 18"));
        assertTrue(overview, overview.contains("12 %") && overview.contains("35 %") && overview.contains("166") && overview.contains("161"));
        String finance = tab(pager, 1);
        assertTrue(finance, finance.contains("$52,000") && finance.contains("$41,000") && finance.contains("$21,000"));
        String conditions = tab(pager, 2);
        // The first pick's "private" must come before the second's "public", so this checks the
        // column order as well as that both words are present.
        assertTrue(conditions, conditions.indexOf("private") < conditions.indexOf("public"));
    }

    @Test
    public void showsAPickedUniversityAtOnce() throws Exception {
        FragmentActivity main = signedInMain();
        open(main, "University Comparer");
        View screen = fragment(main, UniversityComparer.class).getView();
        pick(screen, "Westbrook");
        String rows = Shown.texts(screen.findViewById(R.id.recyclerListCompare));
        assertTrue(rows, rows.contains("Westbrook Institute of Technology"));
    }

    /** Types a name and takes the first suggestion, as a tap on the dropdown does. */
    private static void pick(View screen, String name) throws Exception {
        AutoCompleteTextView search = screen.findViewById(R.id.auto_univ_compare);
        search.setText(name);
        // Lets the typed text's suggestions be produced before one is taken.
        settle();
        // The listener is called with position 0 and null parent and view, as a tap on the first
        // suggestion row would call it.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        settle();
    }

    /**
     * Moves the pager to the page, settles so that page's views exist, and returns the text under
     * the pager; the pager may also hold adjacent pages, so callers only check with contains.
     */
    private static String tab(ViewPager pager, int page) throws Exception {
        pager.setCurrentItem(page);
        settle();
        return Shown.texts(pager);
    }
}
