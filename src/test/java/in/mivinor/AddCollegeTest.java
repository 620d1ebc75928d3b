/*
 * Robolectric tests that drive screens end to end against a backend held by BackendRule. open
 * walks from a profile screen through the search picker to AddCollege, and add picks a city, types
 * a name and submits. The first test checks validation, the stored institute and the user's link
 * for a college, then does the same for a high school. The second makes the link call fail. The
 * third covers the course-group filter of UnivFilters. Each test first signs in and sets session
 * flags so that start() opens the screen it casts to.
 */
package in.mivinor;

import static in.mivinor.start.StartTest.follow;
import static in.mivinor.start.StartTest.settle;
import static in.mivinor.start.StartTest.signedIn;
import static in.mivinor.start.StartTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.editprofile.Screens;
import in.mivinor.editprofile.view.HighSchoolDetails;
import in.mivinor.editprofile.view.UndergradDetails;
import in.mivinor.univreviews.Shown;
import in.mivinor.univreviews.view.activity.UnivFilters;
import in.mivinor.utils.SessionManagement;

/** A college or high school added from the search picker's "Add" link; a course group picked for the university filters. */
@RunWith(RobolectricTestRunner.class)
public class AddCollegeTest {

    /**
     * JUnit builds a ClassRule once, before the first test of the class.
     */
    @ClassRule
    public static BackendRule backend = new BackendRule();

    /** Opens AddCollege as the user does: the screen's school field, then the search picker's "Add" link. */
    private static AddCollege open(Activity screen, int field) throws Exception {
        // The field click opens the search picker, and its need_help link opens AddCollege. The
        // casts fail if either screen differs.
        screen.findViewById(field).performClick();
        Activity search = follow(screen);
        search.findViewById(R.id.need_help).performClick();
        return (AddCollege) follow(search);
    }

    /** Picks the first city suggested for "Pun", types the name and adds it. */
    private static void add(AddCollege add, String name) throws Exception {
        AutoCompleteTextView city = add.findViewById(R.id.auto_ug_city);
        city.setText("Pun");
        // settle runs pending work, so the suggestions for "Pun" are in the adapter before item 0
        // is read.
        settle();
        // Does what a tap on the first suggestion does: fills the text, then runs the item
        // listener with null views and position 0.
        city.setText(city.getAdapter().getItem(0).toString());
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((EditText) add.findViewById(R.id.input_ug_name)).setText(name);
        add.findViewById(R.id.btnAddCollege).performClick();
        settle();
        // The screen finishes only after the institute is added and linked.
        assertTrue(add.isFinishing());
    }

    @Test
    public void aNewCollegeOrHighSchoolIsStoredAndLinkedToTheUser() throws Exception {
        SessionManagement session = signedIn();
        session.setIsAccountSaved(true);
        // With an account saved, no profile and no undergrad details, start() gives
        // UndergradDetails; the cast fails on any other screen.
        session.setIsProfilePresent(false);
        session.setAreUndergradDetailsAdded(false);
        UndergradDetails details = (UndergradDetails) start();
        AddCollege add = open(details, R.id.ug_colg_layout);
        ((AutoCompleteTextView) add.findViewById(R.id.auto_ug_city)).setText("Pu"); // too short to search
        // With no city picked and no name, both fields show their errors and the screen stays
        // open.
        add.findViewById(R.id.btnAddCollege).performClick();
        assertEquals("Select City", ((TextInputLayout) add.findViewById(R.id.input_layout_ug_city)).getError().toString());
        assertEquals("Add college name", ((TextInputLayout) add.findViewById(R.id.input_layout_ug_name)).getError().toString());
        assertFalse(add.isFinishing());

        add(add, "Sahyadri Institute of Design");
        assertEquals("Sahyadri Institute of Design", ((TextView) details.findViewById(R.id.ug_colg_text)).getText().toString());
        // Backend.record returns the stored row as JSON text, so the checks below are string
        // matches.
        String college = Backend.record("institutes", "name", "Sahyadri Institute of Design");
        assertTrue(college, college.contains("\"city_id\":1") && college.contains("\"is_undergrad\":false"));
        // Pulls the new institute's id out of that text for the user check.
        String id = college.replaceAll(".*\"id\":(\\d+).*", "$1");
        String asha = Backend.record("users", "id", "1");
        // The trailing commas keep an id such as 1 from also matching 12.
        assertTrue(asha, asha.contains("\"ug_institute_id\":" + id + ",") && asha.contains("\"ug_course_id\":1,"));

        // As an undergrad without high school details, start() opens the screen whose
        // highSchoolLayout field leads to AddCollege.
        session.setIsUndergrad(true);
        session.setHighschoolDetailsAdded(false);
        add(open(start(), R.id.highSchoolLayout), "Pune Valley High School");
        assertTrue(Backend.record("institutes", "name", "Pune Valley High School").contains("\"is_undergrad\":true"));
        // The last broadcast the app sent carries the new school's name under colg_name.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("Pune Valley High School", sent.get(sent.size() - 1).getStringExtra("colg_name"));
        // A freshly started HighSchoolDetails shows the name after settling, so the link outlived
        // the AddCollege screen.
        HighSchoolDetails reopened = (HighSchoolDetails) start();
        settle();
        assertEquals("Pune Valley High School", ((TextView) reopened.findViewById(R.id.schoolLbl)).getText().toString());
    }

    @Test
    public void aHighSchoolTheServerWillNotLinkLeavesTheScreenUsable() throws Exception {
        SessionManagement session = signedIn();
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(false);
        session.setIsUndergrad(true);
        session.setHighschoolDetailsAdded(false);
        AddCollege add = open(start(), R.id.highSchoolLayout);
        // Set only after open, so the picker and city search run as before and just the link call
        // meets the missing profile.
        session.setUndergradUserId("999"); // no such undergrad profile: the link answers 404
        AutoCompleteTextView city = add.findViewById(R.id.auto_ug_city);
        city.setText("Pun");
        settle();
        city.setText(city.getAdapter().getItem(0).toString());
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((EditText) add.findViewById(R.id.input_ug_name)).setText("Kothrud Public School");
        add.findViewById(R.id.btnAddCollege).performClick();
        settle();
        // On that failure the progress dialog is dismissed, a toast shows, and the screen stays
        // open.
        assertFalse(add.progressDialog.isShowing());
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aPublishedCourseGroupPickedFiltersTheUniversitiesAndStays() throws Exception {
        signedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnivFilters.class);
        Activity filters = Robolectric.buildActivity(UnivFilters.class, intent).setup().get();
        filters.findViewById(R.id.courseFilter).performClick();
        // Robolectric does not start the next activity, so the picker is built from the intent
        // that UnivFilters started for a result.
        CourseSelect courses = Robolectric.buildActivity(CourseSelect.class, shadowOf(filters).getNextStartedActivityForResult().intent).setup().get();
        String shown = Screens.shown(courses);
        assertTrue(shown, shown.contains("Computer Science") && shown.contains("Data Science") && shown.contains("Mechanical Engineering"));
        // The group that is not published must be absent from the list.
        assertFalse("unpublished", shown.contains("Business Administration"));
        ((RecyclerView) courses.findViewById(R.id.recyclerList)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.listItemSelector).performClick();
        Screens.back(filters, courses);
        assertEquals("Data Science", ((TextView) filters.findViewById(R.id.course_filter_count)).getText().toString());
        filters.findViewById(R.id.btnCompare).performClick();
        settle();
        // The compare results open in a dialog, whose list holds only universities offering the
        // chosen group.
        String results = Shown.texts(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView));
        assertTrue(results, results.contains("Pacific Coast University") && !results.contains("Westbrook"));

        // A new UnivFilters built from the same intent still shows the group, so the choice
        // outlived the first activity.
        filters = Robolectric.buildActivity(UnivFilters.class, intent).setup().get();
        assertEquals("Data Science", ((TextView) filters.findViewById(R.id.course_filter_count)).getText().toString());
    }
}
