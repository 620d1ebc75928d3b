/*
 * Opens the add-to-group screen with the extras a profile sends for one target user, then picks
 * groups by their displayed names and confirms. The choose helper lays out the list at a fixed
 * size so its rows exist as children. It maps each row's name to its position, clicks the row and
 * presses the dialog's positive button. A private group add that the app rejects must show a toast
 * and store nothing. An allowed add must record the member in both the backend table and the
 * Firestore Members subcollection, and it finishes the screen.
 */
package in.mivinor.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.messages.view.activity.AddToGroupActivity;
import in.mivinor.start.StartTest;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding another user, from their profile, to one of my groups. */
@RunWith(RobolectricTestRunner.class)
public class AddToGroupTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * The target user's id; membership is checked by searching the stored records for this string.
     */
    static final String PRIYA = "c1a2b3d4-e5f6-4a7b-8c9d-0e1f2a3b4c53";

    private static void choose(Activity screen, String group) throws Exception {
        RecyclerView list = screen.findViewById(R.id.add_to_group_rv);
        // No window lays the list out, so it is measured and laid out by hand to create its child
        // rows. A name not among those rows gives index -1 and the click then fails.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.add_to_group_item_name)).getText().toString());
        }
        list.getChildAt(names.indexOf(group)).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.settle();
    }

    @Test
    public void adminAddsTheUserToTheirGroupAndOnlyAnAdminMay() throws Exception {
        StartTest.signedIn();
        StartTest.installProviders();
        Intent fromProfile = new Intent(RuntimeEnvironment.getApplication(), AddToGroupActivity.class)
                .putExtra("yocketer_uuid", PRIYA).putExtra("yocketer_name", "Priya Nair").putExtra("yocketer_nickname", "priya_n");
        Activity screen = Robolectric.buildActivity(AddToGroupActivity.class, fromProfile).setup().get();
        StartTest.settle();

        choose(screen, "Loan Help");
        assertEquals("Only Admin can add members in Private groups", ShadowToast.getTextOfLatestToast());
        // The refused add leaves the private group's stored record without the target id.
        assertFalse(Backend.record("group_chats", "firestore_group_id", "grp3006").contains(PRIYA));

        choose(screen, "GRE Prep Fall");
        assertTrue(screen.isFinishing());
        assertTrue(Backend.record("group_chats", "firestore_group_id", "grp3001").contains(PRIYA));
        // getResult() is read straight away, so the test relies on the Firestore task already
        // being complete.
        assertTrue(FirebaseFirestore.getInstance().collection("Conversation").document("grp3001")
                .collection("Members").document(PRIYA).get().getResult().exists());
    }
}
