/*
 * Tests adding applications through SelectCourseAndStatus and CourseNotFound, started with the
 * extras a university pick passes. It also tests the admits list screen. The first test adds one
 * course chosen from the course dialog and one found through course search. It then checks the
 * date rule for a rejected status, and reads both the profile screen that opens after saving and
 * the stored user record. open is package-visible and is also used by UserProfileFragmentTest.
 * save walks the dialogs that follow Done.
 */
package in.mivinor.home;

import static in.mivinor.start.StartTest.follow;
import static in.mivinor.start.StartTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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
import in.mivinor.editprofile.Screens;
import in.mivinor.network.Urls;
import in.mivinor.start.StartTest;
import in.mivinor.univreviews.view.activity.ViewYocketersApplied;
import in.mivinor.utils.SessionManagement;

/** Adding applications (SelectCourseAndStatus, CourseNotFound), as My Profile's university search opens it. */
@RunWith(RobolectricTestRunner.class)
public class AddApplicationTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /** SelectCourseAndStatus as AdapterSearchData starts it for a university picked from My Profile. */
    static SelectCourseAndStatus open(int univId, String name) throws Exception {
        // Called before the activity is built, as UserProfileFragmentTest.openProfile also does.
        StartTest.installProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCourseAndStatus.class)
                .putExtra("univ_id", univId).putExtra("univ_name", name).putExtra("univ_region", "USA").putExtra("isFromFindProfile", false);
        // setup takes the activity through create, start and resume; settle then lets the course
        // list load and its dialog show, which callers read as the latest dialog.
        SelectCourseAndStatus screen = Robolectric.buildActivity(SelectCourseAndStatus.class, intent).setup().get();
        settle();
        return screen;
    }

    /** Saves through the details dialog, closes the mail-service dialog and answers the screen that opens. */
    private static Activity save(SelectCourseAndStatus screen, String comment) throws Exception {
        // Done opens the details dialog, which must be the latest dialog when read on the next
        // line.
        screen.findViewById(R.id.btnDone).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        ((EditText) details.findViewById(R.id.dialog_edit_text)).setText(comment);
        details.findViewById(R.id.btnAdd).performClick();
        settle();
        // After the save settles, a second dialog appears; its dismiss view must be closed before
        // follow reads the activity the screen started.
        ShadowDialog.getLatestDialog().findViewById(R.id.dismiss).performClick();
        return follow(screen);
    }

    @Test
    public void applicationsAddedShowOnMyProfile() throws Exception {
        SessionManagement session = StartTest.signedIn();
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);

        // a course of the university's list, marked Interested
        SelectCourseAndStatus screen = open(3, "Lakeshore University");
        AlertDialog courses = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking position 0 and pressing the positive button chooses the first course in the
        // university's list.
        courses.getListView().performItemClick(null, 0, 0);
        courses.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.radioGroup_btn4).performClick();
        save(screen, "Hoping for a scholarship");

        // a course found through "Other courses" (CourseNotFound), rejected; first without dates
        screen = open(1, "Westbrook Institute of Technology");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        CourseNotFound all = (CourseNotFound) follow(screen);
        ((EditText) all.findViewById(R.id.courseEt)).setText("mech");
        settle();
        RecyclerView list = all.findViewById(R.id.recyclerView);
        // The list is measured and laid out by hand so that getChildAt(0) has a row to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        // Typing "mech" must leave exactly one matching course.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.listItemSelector).performClick();
        // CourseNotFound's result code and intent are passed to the screen by hand, with request
        // code 1.
        screen.onActivityResult(1, shadowOf(all).getResultCode(), shadowOf(all).getResultIntent());
        screen.findViewById(R.id.radioGroup_btn3).performClick();
        Dialog courseList = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.btnDone).performClick();
        // With status 3 and no dates, Done opens no new dialog, so the latest dialog is still the
        // course list, and the application date label turns red.
        assertSame(courseList, ShadowDialog.getLatestDialog());
        assertEquals(screen.getColor(R.color.red_700), ((TextView) screen.findViewById(R.id.application_date)).getCurrentTextColor());
        // Screens.date's month is used as written: 11 here shows as month 11 in the stored
        // applied_date.
        Screens.date(screen, R.id.application_date_layout, 2024, 11, 5);
        Screens.date(screen, R.id.decision_date_layout, 2025, 2, 20);

        // An empty comment is allowed; the profile that opens after saving must list both
        // applications.
        String shown = Screens.shown(save(screen, ""));
        assertTrue(shown, shown.contains("Lakeshore University") && shown.contains("MEng in Computer Science"));
        assertTrue(shown, shown.contains("MS in Mechanical Engineering"));
        String stored = Backend.record("users", "id", "1");
        // Both dates are stored at midnight with a zero offset, and the rejected course keeps
        // status 3.
        assertTrue(stored, stored.contains("\"university_course_id\":102,\"applied_date\":\"2024-11-05T00:00:00+0000\",\"decision_date\":\"2025-02-20T00:00:00+0000\",\"status\":3"));
    }

    /** The admits of a university (its url_alias, as UniversityPage asks) list each applicant but the viewer. */
    @Test
    public void admitsListShowsOtherApplicants() throws Exception {
        SessionManagement session = StartTest.signedIn();
        // The viewer is user 5000, so the lists below must hold only other applicants.
        session.createLoginSession("Meera Iyer", "meera.i@example.com", "k5000meera3e9a", "5000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewYocketersApplied.class)
                .putExtra("url", Urls.BASE_URL + "application-statuses/find-admits-rejects/westbrook-institute-of-technology/2.json")
                .putExtra("statusText", "Admit").putExtra("univ_name", "Westbrook Institute of Technology");
        String shown = Screens.shown(Robolectric.buildActivity(ViewYocketersApplied.class, intent).setup().get());
        assertTrue(shown, shown.contains("Asha Rao") && shown.contains("MS in Computer Science"));
        // The same intent is reused: the url and name are replaced, and statusText stays "Admit".
        intent.putExtra("url", Urls.BASE_URL + "application-statuses/find-admits-rejects/lakeshore-university/2.json").putExtra("univ_name", "Lakeshore University");
        shown = Screens.shown(Robolectric.buildActivity(ViewYocketersApplied.class, intent).setup().get());
        // This admit has CGPA and TOEFL labels, and the text "null" must never show for a value it
        // lacks.
        assertTrue(shown, shown.contains("Ananya Ghosh") && shown.contains("CGPA") && shown.contains("TOEFL") && !shown.contains("null"));
    }
}
