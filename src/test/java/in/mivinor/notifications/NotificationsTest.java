/*
 * Drives NotificationsActivity against notifications that the push helper stores through the app's
 * messaging service, then checks the list the user sees. The first test pushes two notifications,
 * then works through the menu in order: search filters the rows, "read" zeroes the unread count in
 * the local database, and "delete" with a chosen type removes matching rows. After that, tapping
 * the remaining row opens the sender's profile and leaves the stored rows in place. The second
 * test checks the empty state reached by marking all read when nothing is stored. Each step calls
 * settle() so that posted work lands before the next assertion.
 */
package in.mivinor.notifications;

import static in.mivinor.notificationservices.PushTest.ROHAN;
import static in.mivinor.notificationservices.PushTest.push;
import static in.mivinor.start.StartTest.settle;
import static in.mivinor.start.StartTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.db.DatabaseHandler;
import in.mivinor.notifications.view.NotificationsActivity;
import in.mivinor.univreviews.Shown;

/** NotificationsActivity lists what push stored: search, mark read, delete a type, open one. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * Builds a fresh NotificationsActivity through its whole lifecycle, so each call re-reads what
     * the database holds; the delete step relies on this to see rows removed while the earlier
     * instance was open.
     */
    private static Activity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationsActivity.class);
        Activity list = Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
        // Rows are loaded after setup returns, so the activity is only returned once queued
        // main-thread work has run.
        settle();
        return list;
    }

    @Test
    public void listsSearchesMarksReadDeletesAndOpensOne() throws Exception {
        signedIn();
        push("3", "title", "Rohan got an admit", "content", "WIT, MS Computer Science", "sent_at", "2025-03-10T08:00:00+0000",
                "action_parameters", "{\"uuid\":\"" + ROHAN + "\",\"user_name\":\"Rohan Mehta\"}");
        push("6", "title", "Webinar: funding your MS", "content", "Saturday 7 pm", "sent_at", "2025-03-11T08:00:00+0000",
                "action_parameters", "{\"user_id\":\"4\"}");
        Activity list = open();
        RecyclerView rows = list.findViewById(R.id.recycler_notifications);
        String shown = Shown.texts(rows);
        // The webinar was pushed second with the later sent_at, so finding its title before the
        // admit title shows that the list puts the newer notification first.
        assertTrue(shown, shown.indexOf("Webinar: funding your MS") < shown.indexOf("Rohan got an admit"));

        ((SearchView) shadowOf(list).getOptionsMenu().findItem(R.id.search).getActionView()).setQuery("admit", true);
        // Submitting the query runs the filter through the main looper; only after settling do the
        // visible rows match "admit" and drop the webinar.
        settle();
        shown = Shown.texts(rows);
        assertTrue(shown, shown.contains("Rohan got an admit") && !shown.contains("Webinar"));

        shadowOf(list).clickMenuItem(R.id.read);
        // A new DatabaseHandler reads the same stored notifications, so a count of 0 shows that
        // the "read" item updated the database and not just the rows on screen.
        assertEquals(0, new DatabaseHandler(list).getUnreadNotificationCount());

        shadowOf(list).clickMenuItem(R.id.delete);
        // The delete item opens a list dialog of notification types; picking position 1 and
        // confirming should remove only the webinar's type, because the admit row stays.
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        types.getListView().performItemClick(null, 1, 1);
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The list is reopened so that the assertion reads the rows back from the database rather
        // than the filtered adapter of the old instance.
        list = open();
        rows = list.findViewById(R.id.recycler_notifications);
        shown = Shown.texts(rows);
        assertTrue(shown, shown.contains("Rohan got an admit") && !shown.contains("Webinar"));

        // Row 0 is the only row left, so clicking its selector must start the profile screen with
        // the uuid taken from that push's action_parameters.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.listItemSelectorMessages).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals("in.mivinor.OthersProfileActivity", next.getComponent().getClassName());
        assertEquals(ROHAN, next.getStringExtra("uuid"));
        // Opening a notification does not delete it: the stored list is still non-empty
        // afterwards.
        assertFalse(new DatabaseHandler(list).getAllNotifications().isEmpty());
    }

    @Test
    public void markingAllReadWithNothingStoredShowsTheReminder() throws Exception {
        signedIn();
        Activity list = open();
        // With no rows stored, marking all as read leaves an empty list, and the screen falls back
        // to the reminder text that the next assertion looks for.
        shadowOf(list).clickMenuItem(R.id.read);
        settle();
        String shown = Shown.texts(list.findViewById(R.id.recycler_notifications));
        assertTrue(shown, shown.contains("Never miss out on Important notifications for you!"));
    }
}
