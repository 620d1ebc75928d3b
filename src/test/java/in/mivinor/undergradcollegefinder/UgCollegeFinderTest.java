package in.mivinor.undergradcollegefinder;

import static in.mivinor.fragments.ServicesTest.open;
import static in.mivinor.fragments.ServicesTest.waitFor;
import static in.mivinor.start.StartTest.settle;
import static in.mivinor.start.StartTest.signedIn;
import static in.mivinor.start.StartTest.start;
import static in.mivinor.univreviews.Shown.current;
import static in.mivinor.univreviews.Shown.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.undergradcollegefinder.fragment.CourseApplyingFragment;
import in.mivinor.undergradcollegefinder.fragment.ExtracurricularsFragment;
import in.mivinor.undergradcollegefinder.fragment.HighSchoolPerformanceFragment;
import in.mivinor.undergradcollegefinder.fragment.RecommendationLetterFragment;
import in.mivinor.undergradcollegefinder.fragment.SafeUniversitiesFragment;
import in.mivinor.undergradcollegefinder.fragment.ScholarshipFragment;
import in.mivinor.undergradcollegefinder.fragment.TestScoresFragment;
import in.mivinor.undergradcollegefinder.fragment.UgSelectExamFragment;
import in.mivinor.utils.SessionManagement;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The undergrad college finder: the wizard's steps, the computed lists, a university's scholarships. */
@RunWith(RobolectricTestRunner.class)
public class UgCollegeFinderTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    @Test
    public void wizardListsUniversitiesByTheComputedScoreAndTheirScholarships() throws Exception {
        FragmentActivity main = undergradMain();
        open(main, "Undergrad College Finder");
        View exam = step(main, UgSelectExamFragment.class);
        waitFor(() -> exam.findViewById(R.id.nextStep).hasOnClickListeners());
        exam.findViewById(R.id.othersundergrad).performClick();
        exam.findViewById(R.id.nextStep).performClick();

        View scores = step(main, TestScoresFragment.class);
        type(scores, R.id.etAcademicMaths, "9");
        scores.findViewById(R.id.testScoreNext).performClick();
        settle();
        assertEquals("The English score cannot be blank", ((TextView) scores.findViewById(R.id.ErrorEnglish)).getText().toString());
        assertTrue(current(main) instanceof TestScoresFragment);
        type(scores, R.id.etEnglish, "8");
        scores.findViewById(R.id.testScoreNext).performClick();

        View school = step(main, HighSchoolPerformanceFragment.class);
        for (int card : new int[]{R.id.cvCBSE, R.id.cvAgrade, R.id.cv2CBSE, R.id.cv2Agrade, R.id.cvYes, R.id.cv2No}) {
            school.findViewById(card).performClick();
        }
        type(school, R.id.etSchoolname, "Lakeview Junior College");
        AutoCompleteTextView city = school.findViewById(R.id.etCity);
        waitFor(() -> city.getVisibility() == View.VISIBLE);
        type(school, R.id.etCity, "Pun");
        waitFor(() -> city.getAdapter() != null && city.getAdapter().getCount() == 1);
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
        school.findViewById(R.id.step2next).performClick();

        View course = step(main, CourseApplyingFragment.class);
        assertNotNull(Backend.record("institutes", "name", "Lakeview Junior College"));
        course.findViewById(R.id.cvFall).performClick();
        course.findViewById(R.id.cv2024).performClick();
        course.findViewById(R.id.courseNext).performClick();
        step(main, RecommendationLetterFragment.class).findViewById(R.id.lorNext).performClick();

        View extra = step(main, ExtracurricularsFragment.class);
        ((RatingBar) extra.findViewById(R.id.rbExtracurriculars)).setRating(4);
        ((RatingBar) extra.findViewById(R.id.rbSkill)).setRating(3);
        ((RatingBar) extra.findViewById(R.id.rbInternship)).setRating(4);
        type(extra, R.id.etHoursSpent, "10");
        type(extra, R.id.etYearSpent, "2");
        type(extra, R.id.etYearExp, "6");
        extra.findViewById(R.id.NextStep5).performClick();

        View results = step(main, SafeUniversitiesFragment.class);
        String score = Backend.record("ug_finder_results", "user_id", "2");
        assertTrue(score, score.contains("\"score\":66.7"));
        assertEquals("Harborview State University", shown(results, R.id.rvSafeUniversity));
        assertEquals("Lakeshore University | Isar Technical University", shown(results, R.id.rvTargetUniversity));
        assertEquals("Westbrook Institute of Technology | Pacific Coast University", shown(results, R.id.rvAmbitiousUniversity));

        rows(results.findViewById(R.id.rvAmbitiousUniversity)).get(1).findViewById(R.id.btnScholarship).performClick();
        View scholarships = step(main, ScholarshipFragment.class);
        waitFor(() -> ((RecyclerView) scholarships.findViewById(R.id.rvScholarship)).getAdapter() != null);
        String shown = texts(rows(scholarships.findViewById(R.id.rvScholarship)).get(1)) + texts(rows(scholarships.findViewById(R.id.rvScholarship)).get(0));
        assertTrue(shown, shown.contains("Pacific Undergraduate Merit Award") && shown.contains("Need based") && shown.contains("Undergrad"));
        scholarships.findViewById(R.id.btnGoBack).performClick();
        assertEquals("Harborview State University", shown(step(main, SafeUniversitiesFragment.class), R.id.rvSafeUniversity));
    }

    /** The seed's undergrad user Rohan, signed in with a complete profile, in Main2Activity. */
    public static FragmentActivity undergradMain() throws Exception {
        SessionManagement session = signedIn();
        session.createLoginSession("Rohan Mehta", "rohan@example.com", "k2rohan7a1e5c9", "2");
        session.setUserUuid("9d3e6a72-5b1c-4f8e-8c2a-7e6f5d4c3b22");
        session.setIsUndergrad(true);
        session.setHighschoolDetailsAdded(true);
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);
        session.setModuleIntroShown(true);
        return (FragmentActivity) start();
    }

    /** The view of the wizard's step once it is Main2Activity's screen. */
    public static View step(FragmentActivity main, Class<? extends Fragment> type) throws Exception {
        waitFor(() -> type.isInstance(current(main)) && current(main).getView() != null);
        return current(main).getView();
    }

    public static void type(View step, int id, String text) {
        ((TextView) step.findViewById(id)).setText(text);
    }

    /** The universities a result list shows, each row bound by the list's adapter as the screen binds it. */
    private static String shown(View results, int list) throws Exception {
        waitFor(() -> ((RecyclerView) results.findViewById(list)).getAdapter() != null);
        StringBuilder names = new StringBuilder();
        for (View row : rows(results.findViewById(list))) {
            names.append(names.length() > 0 ? " | " : "").append(((TextView) row.findViewById(R.id.universityName)).getText());
        }
        return names.toString();
    }

    @SuppressWarnings("unchecked")
    private static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** The row of the list that shows this text. */
    public static View row(RecyclerView list, String university) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(university)) return list.getChildAt(i);
        }
        throw new AssertionError(university + " not listed");
    }
}
