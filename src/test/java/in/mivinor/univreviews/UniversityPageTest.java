package in.mivinor.univreviews;

import static in.mivinor.start.StartTest.follow;
import static in.mivinor.start.StartTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.editprofile.Screens;
import in.mivinor.messages.api.ApiInterface;
import in.mivinor.network.ApiClient;
import in.mivinor.network.Urls;
import in.mivinor.univreviews.view.activity.UniversityPage;
import in.mivinor.univreviews.view.activity.ViewYocketersApplied;

/** A university's page, opened from the Universities tab, and by a link to its review. */
@RunWith(RobolectricTestRunner.class)
public class UniversityPageTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    @ClassRule
    public static TestRule spinners = Shown.realSpinners();

    @Test
    public void showsTheUniversityItsCoursesAndReviewsAndLinksOn() throws Exception {
        Activity main = Shown.main();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.universitiesFragment);
        settle();
        RecyclerView trending = Shown.current(main).getView().findViewById(R.id.recyclerViewTrending);
        trending.getChildAt(0).findViewById(R.id.clickLayout).performClick();
        Activity page = follow(main);
        assertEquals(UniversityPage.class, page.getClass());
        assertEquals("Westbrook Institute of Technology", ((TextView) page.findViewById(R.id.univName)).getText().toString());
        assertEquals("Massachusetts, United States", ((TextView) page.findViewById(R.id.univRegion)).getText().toString());
        String shown = Shown.texts(page.findViewById(R.id.courses_layout));
        assertTrue(shown, shown.contains("MS in Computer Science") && !shown.contains("Mechanical"));
        assertTrue(Shown.texts(page.getWindow().getDecorView()).contains("A research university known for engineering and computing."));
        assertEquals("Join Chat", ((TextView) page.findViewById(R.id.join_group_btn)).getText().toString());

        ((Spinner) page.findViewById(R.id.courseCategorySpinner)).setSelection(1);
        settle();
        shown = Shown.texts(page.findViewById(R.id.courses_layout));
        assertTrue(shown, shown.contains("MS in Mechanical Engineering") && !shown.contains("Computer"));

        page.findViewById(R.id.partnerUnivApply).performClick();
        assertEquals(Urls.BASE_URL + "services/university-applications",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        page.findViewById(R.id.yocketersApplied).performClick();
        Intent applied = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Urls.BASE_URL + "application-statuses/find-admits-rejects/westbrook-institute-of-technology/1.json", applied.getStringExtra("url"));
        // Westbrook's one application is an admit: the Applied list shows no one, and no Applied count shows
        assertTrue(Screens.shown(Robolectric.buildActivity(ViewYocketersApplied.class, applied).setup().get()).contains("No profiles found")
                && Shown.texts(page.findViewById(R.id.yocketersApplied)).isEmpty());

        page.findViewById(R.id.join_group_btn).performClick();
        settle();
        assertEquals("univ-westbrook", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("conversation_id"));
        assertTrue(Backend.record("group_chats", "firestore_group_id", "univ-westbrook").contains("\"name\":\"Asha Rao\""));
    }

    @Test
    public void aLinkEndingInTheIdOpensThatUniversity() throws Exception {
        Shown.main();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://reviews.example/universities/reviews/3"));
        Activity page = Robolectric.buildActivity(UniversityPage.class, link).setup().get();
        settle();
        assertEquals("Lakeshore University", ((TextView) page.findViewById(R.id.univName)).getText().toString());
        assertEquals("Join Chat", ((TextView) page.findViewById(R.id.join_group_btn)).getText().toString());
    }

    @Test
    public void aUniversityWithNoGroupChatOpensWithoutTheJoinSection() throws Exception {
        Shown.main();
        // Isar's one group chat is deleted, as its admin can from the group's info page
        assertTrue(ApiClient.makeAPICall(RuntimeEnvironment.getApplication(), new HashMap<>()).create(ApiInterface.class)
                .deleteGroup("univ-isar").execute().isSuccessful());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://reviews.example/universities/reviews/4"));
        Activity page = Robolectric.buildActivity(UniversityPage.class, link).setup().get();
        settle();
        assertEquals("Isar Technical University", ((TextView) page.findViewById(R.id.univName)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.joinGroupLayout).getVisibility());
    }
}
