/*
 * Opens the course-group review page for a group id and checks what it shows. open installs
 * providers, builds the activity with the course_group_id extra and settles. The first test reads
 * the title, collects the laid-out rows, some as headings and some as universities, and clicks one
 * to check the university page intent. The second test checks that an unknown id puts the error
 * fragment in the container.
 */
package in.mivinor.coursereviews;

import static in.mivinor.start.StartTest.installProviders;
import static in.mivinor.start.StartTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.fragments.ErrorFragment;
import in.mivinor.univreviews.view.activity.UniversityPage;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A course group's review page, from the stand-in's course-groups/view. */
@RunWith(RobolectricTestRunner.class)
public class CourseReviewTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * Providers are installed before the activity is built so the page can load on create.
     */
    private static CourseReview open(int courseGroupId) throws Exception {
        installProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseReview.class).putExtra("course_group_id", courseGroupId);
        CourseReview page = Robolectric.buildActivity(CourseReview.class, intent).setup().get();
        settle();
        return page;
    }

    @Test
    public void showsTheGroupsUniversitiesAndOpensOne() throws Exception {
        CourseReview page = open(1);
        assertEquals("Computer Science", page.getTitle().toString());
        RecyclerView list = page.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        // The loop starts at child 1. Only children that are already laid out are read: view type
        // 0 reads univ_name, and any other type reads text.
        for (int i = 1; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(list.getAdapter().getItemViewType(i) == 0 ? R.id.univ_name : R.id.text);
            rows.add(text.getText().toString());
        }
        // Headings and universities come in one list, with each heading before its universities.
        assertEquals("[Best when done from, Westbrook Institute of Technology, Average profiles can aim for, Lakeshore University, Harborview State University]", rows.toString());
        // Child 4 is rows index 3, Lakeshore University, so the started page gets univ_id 3.
        list.getChildAt(4).findViewById(R.id.clickLayout).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(UniversityPage.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("univ_id", 0));
    }

    @Test
    public void unknownGroupShowsTheErrorPage() throws Exception {
        CourseReview page = open(99);
        // The fragment's class is compared exactly, so a subclass of ErrorFragment would fail.
        assertEquals(ErrorFragment.class, page.getSupportFragmentManager().findFragmentById(R.id.fragContainer).getClass());
    }
}
