/*
 * Walks the undergrad college finder wizard in Robolectric against the BackendRule server, one
 * step fragment at a time. Each test sets session flags, starts the app, opens the finder from the
 * More sheet, then fills a step's views and clicks its next button. After each click the test
 * calls step(), which waits until the wanted fragment is current and has a view, or settle(),
 * before it asserts anything. Results are checked in backend records, in the rows of the result
 * lists, and through passedOn(), which reads the Serializable answers a step received from the
 * step before it.
 */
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.fragments.ErrorFragment;
import in.mivinor.undergradcollegefinder.fragment.CourseApplyingFragment;
import in.mivinor.undergradcollegefinder.fragment.ExtracurricularsFragment;
import in.mivinor.undergradcollegefinder.fragment.HighSchoolPerformanceFragment;
import in.mivinor.undergradcollegefinder.fragment.RecommendationLetterFragment;
import in.mivinor.undergradcollegefinder.fragment.SafeUniversitiesFragment;
import in.mivinor.undergradcollegefinder.fragment.ScholarshipFragment;
import in.mivinor.undergradcollegefinder.fragment.TestScoresFragment;
import in.mivinor.undergradcollegefinder.fragment.UgSelectExamFragment;
import in.mivinor.undergradcollegefinder.object.UgCollegeFinderObj;
import in.mivinor.utils.SessionManagement;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The undergrad college finder: the wizard's steps to the score the stand-in computes, its lists and a university's scholarships. */
@RunWith(RobolectricTestRunner.class)
public class UgCollegeFinderTest {

    /**
     * The backend is set up once for the whole class, not once per test.
     */
    @ClassRule
    public static BackendRule backend = new BackendRule();

    @Test
    public void wizardStepsReachTheListsAndScholarshipsOfTheComputedScore() throws Exception {
        FragmentActivity main = undergradMain();
        // The othersundergrad card leads to the academic score fields (maths, English) instead of
        // exam score fields.
        View scores = scoresStep(main, R.id.othersundergrad);
        // Only maths is filled, so the first Next has to fail validation on the blank English
        // field.
        type(scores, R.id.etAcademicMaths, "9");
        scores.findViewById(R.id.testScoreNext).performClick();
        // settle() lets the click's work finish before the error text is read; the wizard must
        // still be on TestScoresFragment.
        settle();
        assertEquals("The English score cannot be blank", ((TextView) scores.findViewById(R.id.ErrorEnglish)).getText().toString());
        assertTrue(current(main) instanceof TestScoresFragment);
        type(scores, R.id.etEnglish, "8");
        scores.findViewById(R.id.testScoreNext).performClick();

        View school = step(main, HighSchoolPerformanceFragment.class);
        // Clicks six cards in this order; courseStep clicks only the last four of them.
        for (int card : new int[]{R.id.cvCBSE, R.id.cvAgrade, R.id.cv2CBSE, R.id.cv2Agrade, R.id.cvYes, R.id.cv2No}) {
            school.findViewById(card).performClick();
        }
        // A school name that is not yet in the backend; the assertion after this step expects an
        // institutes record with this name, so moving past this step has to create one.
        type(school, R.id.etSchoolname, "Lakeview Junior College");
        AutoCompleteTextView city = school.findViewById(R.id.etCity);
        // The city field only becomes visible after the step has finished loading, so typing
        // earlier is not enough.
        waitFor(() -> city.getVisibility() == View.VISIBLE);
        type(school, R.id.etCity, "Pun");
        // "Pun" must give exactly one suggestion; the listener is then called directly with
        // position 0, which picks it without a shown dropdown.
        waitFor(() -> city.getAdapter() != null && city.getAdapter().getCount() == 1);
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
        school.findViewById(R.id.step2next).performClick();

        View course = step(main, CourseApplyingFragment.class);
        assertNotNull(Backend.record("institutes", "name", "Lakeview Junior College"));
        ((Spinner) course.findViewById(R.id.spinnerCourse)).setSelection(0);
        course.findViewById(R.id.cvFall).performClick();
        course.findViewById(R.id.cv2024).performClick();
        course.findViewById(R.id.courseNext).performClick();
        // The recommendation letter step is passed with no input at all.
        step(main, RecommendationLetterFragment.class).findViewById(R.id.lorNext).performClick();

        View extra = step(main, ExtracurricularsFragment.class);
        ((RatingBar) extra.findViewById(R.id.rbExtracurriculars)).setRating(4);
        ((RatingBar) extra.findViewById(R.id.rbSkill)).setRating(3);
        ((RatingBar) extra.findViewById(R.id.rbInternship)).setRating(4);
        // Ten hours lies inside the 0-20 range that the last test checks, so this step goes
        // through.
        type(extra, R.id.etHoursSpent, "10");
        type(extra, R.id.etYearSpent, "2");
        type(extra, R.id.etYearExp, "6");
        extra.findViewById(R.id.NextStep5).performClick();

        View results = step(main, SafeUniversitiesFragment.class);
        // The result is stored under user_id 2, the id of the default user; for these answers its
        // JSON must hold a score of 66.7.
        String score = Backend.record("ug_finder_results", "user_id", "2");
        assertTrue(score, score.contains("\"score\":66.7"));
        String safe = texts(results.findViewById(R.id.rvSafeUniversity));
        // The first safe row begins with name and state, and no safe row shows Scholarships text.
        assertTrue(safe, safe.startsWith("Harborview State University | California | ") && !safe.contains("Scholarships"));
        RecyclerView target = results.findViewById(R.id.rvTargetUniversity), ambitious = results.findViewById(R.id.rvAmbitiousUniversity);
        // getChildCount counts the rows that are laid out, so this expects exactly two target
        // universities on screen.
        assertEquals(2, target.getChildCount());
        assertEquals(68, ((ProgressBar) row(target, "Lakeshore University").findViewById(R.id.progressBar)).getProgress());
        assertTrue(texts(row(ambitious, "Westbrook Institute of Technology")).contains("#4 | "));
        // The Scholarship button on an ambitious row is what opens ScholarshipFragment for that
        // university.
        row(ambitious, "Pacific Coast University").findViewById(R.id.btnScholarship).performClick();

        View scholarships = step(main, ScholarshipFragment.class);
        RecyclerView list = scholarships.findViewById(R.id.rvScholarship);
        // The scholarship list fills in later, so the test waits until the adapter holds two
        // items.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        String merit = texts(row(list, "Pacific Undergraduate Merit Award"));
        // texts() joins each text in the row with " | ", so labels and values show up as separate
        // pieces in view order.
        assertTrue(merit, merit.contains("Pacific Coast University | USD 8000 | Merit based | Level:  | Undergrad | ") && merit.contains("Deadline:  | 15 Feb 2027 | "));
        // Go Back must return to the results screen with that university still listed.
        scholarships.findViewById(R.id.btnGoBack).performClick();
        assertTrue(texts(step(main, SafeUniversitiesFragment.class)).contains("Pacific Coast University"));
    }

    @Test
    public void aProfileRequestThatFailsShowsTheErrorScreen() throws Exception {
        // Kabir's session, its account no longer known to the server: the profile request answers 404
        FragmentActivity main = undergradMain("Kabir Malhotra", "kabir.m@example.com", "k5001kabir8c2d", "5001", "d5001b2c-0000-4000-8000-000000000000");
        // The profile request made on opening has to fail, and the wizard gives way to
        // ErrorFragment, whose view must show something_is_wrong.
        open(main, "Undergrad College Finder");
        waitFor(() -> current(main) instanceof ErrorFragment && current(main).getView() != null);
        assertTrue(texts(current(main).getView()).contains(main.getString(R.string.something_is_wrong)));
    }

    @Test
    public void aUserWithNoUndergradProfileYetGoesOn() throws Exception {
        // Same account as the error test but with a different uuid; reaching TestScoresFragment is
        // the whole check.
        FragmentActivity main = undergradMain("Kabir Malhotra", "kabir.m@example.com", "k5001kabir8c2d", "5001", "d5001b2c-3d4e-4f5a-9b0c-1d2e3f4a5b61");
        scoresStep(main, R.id.othersundergrad);
    }

    @Test
    public void anActSubjectScoreEditedAfterGoingBackIsPassedOn() throws Exception {
        FragmentActivity main = undergradMain();
        // The ACT card shows composite and subject score fields instead of academic ones.
        View scores = scoresStep(main, R.id.actundergrad);
        type(scores, R.id.etComposite, "30");
        type(scores, R.id.etSatSub1, "600");
        scores.findViewById(R.id.testScoreNext).performClick();
        // Going back from the school step rebuilds the test scores step, so it is looked up again.
        step(main, HighSchoolPerformanceFragment.class).findViewById(R.id.step2prev).performClick();

        View again = step(main, TestScoresFragment.class);
        type(again, R.id.etSatSub1, "700");
        again.findViewById(R.id.testScoreNext).performClick();
        step(main, HighSchoolPerformanceFragment.class);
        // The subject score was changed from 600 to 700 after going back; the school step must
        // receive 700, not the first value.
        assertEquals(700, passedOn(main).getSat_subject1_score());
    }

    @Test
    public void theCourseChosenAfterTermAndYearIsPassedOn() throws Exception {
        FragmentActivity main = undergradMain();
        View course = courseStep(main);
        // Term and year are picked before the course, to check that the later spinner choice is
        // not lost.
        course.findViewById(R.id.cvSpring).performClick();
        course.findViewById(R.id.cv2023).performClick();
        ((Spinner) course.findViewById(R.id.spinnerCourse)).setSelection(2);
        course.findViewById(R.id.courseNext).performClick();
        step(main, RecommendationLetterFragment.class);
        // Spinner position 2 has to arrive as course category id 3.
        assertEquals(3, passedOn(main).getInterested_course_category_id());
    }

    @Test
    public void hoursChangedToOutOfRangeAfterAValidOneHoldTheStep() throws Exception {
        FragmentActivity main = undergradMain();
        courseStep(main).findViewById(R.id.courseNext).performClick();
        step(main, RecommendationLetterFragment.class).findViewById(R.id.lorNext).performClick();

        View extra = step(main, ExtracurricularsFragment.class);
        ((RatingBar) extra.findViewById(R.id.rbExtracurriculars)).setRating(4);
        ((RatingBar) extra.findViewById(R.id.rbSkill)).setRating(3);
        ((RatingBar) extra.findViewById(R.id.rbInternship)).setRating(4);
        // A valid 7 is typed first and then replaced by an out-of-range 25, so the check must use
        // the latest text.
        type(extra, R.id.etHoursSpent, "7");
        type(extra, R.id.etYearSpent, "2");
        type(extra, R.id.etYearExp, "6");
        type(extra, R.id.etHoursSpent, "25");
        extra.findViewById(R.id.NextStep5).performClick();
        settle();
        // No result row carries the earlier valid 7, so nothing was submitted; the error is shown
        // and the step stays current.
        assertNull(Backend.record("ug_finder_results", "curricular_weeks", "7"));
        assertEquals("Hour spent every week must be between 0-20", ((TextView) extra.findViewById(R.id.HoursSpentError)).getText().toString());
        assertTrue(current(main) instanceof ExtracurricularsFragment);
    }

    /** The seed's undergrad user Rohan, signed in with a complete profile, in Main2Activity. */
    public static FragmentActivity undergradMain() throws Exception {
        // The default undergrad user, account id 2, which the first test's result lookup relies
        // on.
        return undergradMain("Rohan Mehta", "rohan@example.com", "k2rohan7a1e5c9", "2", "9d3e6a72-5b1c-4f8e-8c2a-7e6f5d4c3b22");
    }

    /** A seed user interested in undergrad studies, signed in with the session flags of a complete profile, in Main2Activity. */
    public static FragmentActivity undergradMain(String name, String email, String authKey, String id, String uuid) throws Exception {
        // All flags are set before start() so the app finds a complete undergrad profile when it
        // launches.
        SessionManagement session = signedIn();
        session.createLoginSession(name, email, authKey, id);
        session.setUserUuid(uuid);
        session.setIsUndergrad(true);
        session.setHighschoolDetailsAdded(true);
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);
        session.setModuleIntroShown(true);
        return (FragmentActivity) start();
    }

    /** The view of the wizard's step once it is Main2Activity's screen. */
    public static View step(FragmentActivity main, Class<? extends Fragment> type) throws Exception {
        // Waits for the view as well as the fragment type, because a fragment can be current
        // before its view exists.
        waitFor(() -> type.isInstance(current(main)) && current(main).getView() != null);
        return current(main).getView();
    }

    /** The test scores step, reached from the More sheet with the given exam card picked. */
    private static View scoresStep(FragmentActivity main, int examCard) throws Exception {
        open(main, "Undergrad College Finder");
        View exam = step(main, UgSelectExamFragment.class);
        // Next gets its click listener only once the exam step has loaded; a click before that
        // would do nothing.
        waitFor(() -> exam.findViewById(R.id.nextStep).hasOnClickListeners());
        exam.findViewById(examCard).performClick();
        exam.findViewById(R.id.nextStep).performClick();
        return step(main, TestScoresFragment.class);
    }

    /** Rohan's way to the course step: no exam, academic scores, and his school as his profile has it. */
    private static View courseStep(FragmentActivity main) throws Exception {
        View scores = scoresStep(main, R.id.othersundergrad);
        type(scores, R.id.etAcademicMaths, "9");
        type(scores, R.id.etEnglish, "8");
        scores.findViewById(R.id.testScoreNext).performClick();
        View school = step(main, HighSchoolPerformanceFragment.class);
        for (int card : new int[]{R.id.cv2CBSE, R.id.cv2Agrade, R.id.cvYes, R.id.cv2No}) {
            school.findViewById(card).performClick();
        }
        // settle() lets the card clicks take effect before Next is pressed.
        settle();
        school.findViewById(R.id.step2next).performClick();
        return step(main, CourseApplyingFragment.class);
    }

    /** The answers the current step was given by the one before. */
    private static UgCollegeFinderObj passedOn(FragmentActivity main) {
        // Reads the answers the previous step stored under the key ugCollegeFinderObj in this
        // fragment's arguments.
        return (UgCollegeFinderObj) current(main).getArguments().getSerializable("ugCollegeFinderObj");
    }

    public static void type(View step, int id, String text) {
        ((TextView) step.findViewById(id)).setText(text);
    }

    /** The row of the list that shows this text. */
    public static View row(RecyclerView list, String university) {
        // Only laid-out children are searched, so a row scrolled off screen is not found and the
        // AssertionError names the missing text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(university)) return list.getChildAt(i);
        }
        throw new AssertionError(university + " not listed");
    }
}
