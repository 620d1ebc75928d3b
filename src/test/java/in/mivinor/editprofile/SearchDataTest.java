/*
 * Drives the search picker activity through Robolectric against the test backend, once for each
 * search_type value its callers pass. Each test builds a picker from an Intent carrying
 * search_type, sometimes with is_undergrad or finalUniCourseId as well, and may type a term
 * through Screens.search. It then reads what the screen shows, what the picker returns, or what it
 * starts. The checks cover rows listed for a term, a request for a missing university written to
 * the backend's contact_messages records, and the result intent or next activity that a picked row
 * produces. Every test signs in through StartTest.signedIn before opening a picker.
 */
package in.mivinor.editprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.editprofile.view.SearchData;
import in.mivinor.start.StartTest;

/** The search picker, opened with each search_type its callers give it. */
@RunWith(RobolectricTestRunner.class)
public class SearchDataTest {

    /**
     * One backend rule for the whole class: as a ClassRule it wraps all the tests together rather
     * than each test apart.
     */
    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * Builds the picker through Robolectric's full setup (create, start, resume) and calls
     * StartTest.settle before returning it.
     */
    private static SearchData open(Intent intent) throws Exception {
        SearchData picker = Robolectric.buildActivity(SearchData.class, intent).setup().get();
        StartTest.settle();
        return picker;
    }

    /**
     * Every picker intent names SearchData explicitly and carries the type as an int extra under
     * search_type; callers chain further extras onto the intent returned here.
     */
    private static Intent searchType(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), SearchData.class).putExtra("search_type", type);
    }

    /**
     * Open, type, then lay out and read: the answer is the text of every visible TextView, one per
     * line, so the assertions match substrings.
     */
    private static String results(Intent intent, String term) throws Exception {
        return Screens.shown(Screens.search(open(intent), term));
    }

    @Test
    public void eachSearchTypeListsWhatMatchesTheTypedTerm() throws Exception {
        StartTest.signedIn();
        // Screens.shown ends each TextView's text with a newline, so a name followed by its place
        // in the next view reads as "Deccan College of Engineering\nPune".
        String shown = results(searchType(1), "college");
        assertTrue(shown, shown.contains("Deccan College of Engineering\nPune"));
        // Riverside Junior College also contains the typed term, yet it must stay out of the
        // type-1 list when is_undergrad is not set.
        assertFalse(shown, shown.contains("Riverside Junior College"));
        // The same type with is_undergrad true is expected to list schools for the term school.
        shown = results(searchType(1).putExtra("is_undergrad", true), "school");
        assertTrue(shown, shown.contains("Greenfield Public School"));
        shown = results(searchType(2), "engineering");
        assertTrue(shown, shown.contains("B.E. Computer Engineering") && shown.contains("B.E. Mechanical Engineering"));
        // Type 2 is checked both ways: both B.E. engineering entries listed, and no entry
        // containing B.Sc. or MS in shown.
        assertFalse(shown, shown.contains("B.Sc.") || shown.contains("MS in"));
        shown = results(searchType(3), "science");
        assertTrue(shown, shown.contains("Computer Science") && shown.contains("Data Science") && !shown.contains("Mechanical"));
        shown = results(searchType(4), "univ");
        assertTrue(shown, shown.contains("Pacific Coast University") && shown.contains("Lakeshore University") && !shown.contains("Westbrook"));
        shown = results(searchType(5), "kestrel");
        assertTrue(shown, shown.contains("Kestrel Software") && shown.contains("Kestrel Analytics") && !shown.contains("Indus"));
        shown = results(searchType(6), "engineer");
        assertTrue(shown, shown.contains("Software Engineer") && shown.contains("Design Engineer") && !shown.contains("Data Analyst"));
        shown = results(searchType(7), "Mu");
        assertTrue(shown, shown.contains("Mumbai") && shown.contains("Munich") && !shown.contains("Pune"));
        shown = results(searchType(8), "java");
        assertTrue(shown, shown.contains("Java") && shown.contains("JavaScript") && !shown.contains("Python"));

        // Type 11 is opened without typing any term, with finalUniCourseId 101 as its only extra
        // besides the type.
        SearchData consulates = open(searchType(11).putExtra("finalUniCourseId", 101));
        shown = Screens.shown(consulates);
        // The row count is read from the adapter, not from the text, and the next line checks
        // order: New Delhi must come before Toronto in the shown text.
        assertEquals("the US consulates, those in India first", 3, ((RecyclerView) consulates.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertTrue(shown, shown.indexOf("New Delhi") < shown.indexOf("Toronto"));
    }

    @Test
    public void aMissingUniversityIsReported() throws Exception {
        StartTest.signedIn();
        // Type 40 opened with no term; its need_help view opens the dialog in which the missing
        // university is described.
        SearchData picker = open(searchType(40));
        picker.findViewById(R.id.need_help).performClick();
        // getLatestDialog answers the dialog shown most recently, here the one that need_help just
        // opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_text)).setText("Zenith Tech");
        ((EditText) dialog.findViewById(R.id.dialog_edit_text2)).setText("zenith.edu");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.settle();
        // The expected message puts the name after the first newline and the website after three
        // more, behind the fixed "At- Request university : " prefix.
        assertNotNull(Backend.record("contact_messages", "message", "At- Request university : \nZenith Tech\n\n\nWebsite : zenith.edu"));
    }

    @Test
    public void aPickedUniversityGoesBackOrOpensItsScreen() throws Exception {
        StartTest.signedIn();
        // Type 4 hands its pick back as a result rather than starting a screen: for pacific's
        // first row, dream_univ_id 2 and dream_univ_name.
        SearchData dream = Screens.search(open(searchType(4)), "pacific");
        Screens.row(dream, 0, R.id.listItemSelector).performClick();
        assertEquals(2, shadowOf(dream).getResultIntent().getIntExtra("dream_univ_id", 0));
        assertEquals("Pacific Coast University", shadowOf(dream).getResultIntent().getStringExtra("dream_univ_name"));
        // Types 16 and 40 both start a screen for lakeshore's first row; each intent carries
        // univ_id 3, and only the target class differs.
        for (int type : new int[]{16, 40}) {
            SearchData picker = Screens.search(open(searchType(type)), "lakeshore");
            Screens.row(picker, 0, R.id.listItemSelector).performClick();
            Intent next = shadowOf(picker).getNextStartedActivity();
            // The regex strips everything up to the last dot, so ".view.UniversityPage" becomes
            // "UniversityPage"; type 16 expects that screen and type 40 SelectCourseAndStatus.
            assertEquals(type == 16 ? "UniversityPage" : "SelectCourseAndStatus", next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            assertEquals(3, next.getIntExtra("univ_id", 0));
        }
    }
}
