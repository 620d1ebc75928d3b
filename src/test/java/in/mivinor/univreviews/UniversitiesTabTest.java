package in.mivinor.univreviews;

import static in.mivinor.start.StartTest.follow;
import static in.mivinor.start.StartTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.univreviews.view.activity.CountrySelect;
import in.mivinor.univreviews.view.activity.RegionSelectActivity;
import in.mivinor.univreviews.view.activity.UnivFilters;

/** The Universities tab: its lists for the country and course group, the filters and the banner's lead. */
@RunWith(RobolectricTestRunner.class)
public class UniversitiesTabTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    @ClassRule
    public static TestRule spinners = Shown.realSpinners();

    @Test
    public void listsTheCountrysUniversitiesAndTheChoicesNarrowThem() throws Exception {
        Activity main = Shown.main();
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.universitiesFragment);
        // one task at a time, each reply shown before the next runs: the country spinner's page-1
        // load runs after the first page 1 is shown, as it can on a device
        for (settle(); !tasks.isEmpty(); settle()) {
            Thread task = new Thread(tasks.remove(0));
            task.start();
            task.join();
        }
        ShadowPausedAsyncTask.overrideExecutor(null);
        View tab = Shown.current(main).getView();
        String all = Shown.texts(tab.findViewById(R.id.recyclerViewAllUnivs));
        assertTrue(all, all.indexOf("Westbrook Institute of Technology") < all.indexOf("Harborview State University"));
        assertEquals(all, all.indexOf("Westbrook"), all.lastIndexOf("Westbrook"));
        assertFalse(all, all.contains("Lakeshore") || all.contains("Pacific"));
        assertTrue(Shown.texts(tab.findViewById(R.id.recyclerViewTrending)).contains("PCU"));
        String top20 = Shown.texts(tab.findViewById(R.id.recyclerView1));
        assertTrue(top20, top20.contains("WIT") && !top20.contains("HSU"));
        assertTrue(Shown.texts(tab.findViewById(R.id.recyclerView2)).contains("$18500"));

        tab.findViewById(R.id.promotional_layout_university).performClick();
        settle();
        assertTrue(Backend.record("crm_leads", "Email", "asha@example.com").contains("\"Campaign_Src\":\"UniversityPage\""));
        assertEquals("https://www.app.example/premium-counselling",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        tab.findViewById(R.id.university_other_filters).performClick();
        Activity filters = follow(main);
        assertEquals(UnivFilters.class, filters.getClass());
        filters.findViewById(R.id.btnCompare).performClick();
        assertEquals("Please add filters", ShadowToast.getTextOfLatestToast());
        ((RadioButton) filters.findViewById(R.id.filter_fee_btn1)).setChecked(true);
        filters.findViewById(R.id.btnCompare).performClick();
        settle();
        String results = Shown.texts(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView));
        assertTrue(results, results.contains("Harborview State University") && !results.contains("Westbrook"));

        ((Spinner) tab.findViewById(R.id.spnCountryList)).setSelection(1);
        settle();
        all = Shown.texts(tab.findViewById(R.id.recyclerViewAllUnivs));
        assertTrue(all, all.contains("Lakeshore University | Ontario, Canada") && !all.contains("Westbrook"));
    }

    @Test
    public void theLowFinancialAidChoiceKeepsTheUniversitiesRatedMedium() throws Exception {
        Activity main = Shown.main();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.universitiesFragment);
        settle();
        Shown.current(main).getView().findViewById(R.id.university_other_filters).performClick();
        Activity filters = follow(main);
        filters.findViewById(R.id.finAidFilter).performClick();
        filters.findViewById(R.id.filter_f_aid_btn3).performClick();
        filters.findViewById(R.id.btnCompare).performClick();
        settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("3 results found", ((TextView) sheet.findViewById(R.id.resultsHeader)).getText().toString());
        String results = Shown.texts(sheet.findViewById(R.id.recyclerView));
        assertTrue(results, results.contains("Pacific Coast University"));
    }

    @Test
    public void theRegionChoiceAnswersTheRegionsLeftCheckedOnce() throws Exception {
        Intent choose = new Intent(RuntimeEnvironment.getApplication(), RegionSelectActivity.class).putExtra("region_id", new int[0]);
        Activity regions = Robolectric.buildActivity(RegionSelectActivity.class, choose).setup().get();
        settle();
        RecyclerView list = regions.findViewById(R.id.recyclerList);
        String shown = Shown.texts(list);
        assertTrue(shown, shown.contains("California") && shown.contains("Massachusetts") && !shown.contains("Ontario"));
        CheckBox california = list.getChildAt(0).findViewById(R.id.regionSelectCheckBox);
        california.setChecked(true);
        california.setChecked(false);
        ((CheckBox) list.getChildAt(1).findViewById(R.id.regionSelectCheckBox)).setChecked(true);
        list.getAdapter().notifyDataSetChanged();
        settle();
        regions.findViewById(R.id.btnReset).performClick();
        assertEquals("2", shadowOf(regions).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void theCountryChoiceListsTheCountriesItIsGiven() throws Exception {
        Intent choose = new Intent(RuntimeEnvironment.getApplication(), CountrySelect.class)
                .putStringArrayListExtra("name", new ArrayList<>(Arrays.asList("United States", "Canada")))
                .putStringArrayListExtra("abbr", new ArrayList<>(Arrays.asList("US", "CA")))
                .putIntegerArrayListExtra("id", new ArrayList<>(Arrays.asList(1, 3)))
                .putIntegerArrayListExtra("univs", new ArrayList<>(Arrays.asList(3, 1)));
        Activity countries = Robolectric.buildActivity(CountrySelect.class, choose).setup().get();
        settle();
        String shown = Shown.texts(countries.findViewById(R.id.countryList));
        assertTrue(shown, shown.contains("United States") && shown.contains("Canada | Total Universities: 1"));
    }
}
