package in.mivinor.univreviews;

import static in.mivinor.start.StartTest.follow;
import static in.mivinor.start.StartTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.network.Urls;
import in.mivinor.univreviews.view.activity.UniversityCourseActivity;
import in.mivinor.univreviews.view.activity.UniversityPage;

/** A course's page, opened from its university's page, and from there its admits. */
@RunWith(RobolectricTestRunner.class)
public class UniversityCourseTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    @Test
    public void showsTheCourseItsUniversityAndDeadlines() throws Exception {
        Shown.main();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UniversityPage.class).putExtra("univ_id", 6000);
        Activity page = Robolectric.buildActivity(UniversityPage.class, open).setup().get();
        settle();
        ((RecyclerView) page.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.clickLayout).performClick();
        Activity course = follow(page);
        assertEquals(UniversityCourseActivity.class, course.getClass());
        assertEquals("MS in Computer Science", text(course, R.id.univ_course_name));
        assertEquals("MS", text(course, R.id.univ_course_degree));
        assertEquals("Harborview State University", text(course, R.id.univ_course_university));
        assertEquals("Fall deadline: 5 Jan\nSpring deadline: 1 Sep", text(course, R.id.univ_course_deadlines));
        course.findViewById(R.id.univ_course_admits).performClick();
        assertEquals(Urls.BASE_URL + "application-statuses/find-admits-rejects/6001/2.json",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));

        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), UniversityCourseActivity.class).putExtra("univ_course_id", 999);
        course = Robolectric.buildActivity(UniversityCourseActivity.class, unknown).setup().get();
        settle();
        assertEquals(View.VISIBLE, course.findViewById(R.id.univ_course_error).getVisibility());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
