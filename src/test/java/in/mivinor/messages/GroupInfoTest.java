/*
 * Opens a group chat directly from intent extras and works through its info screen from the chat's
 * menu. The admin test checks the member count, the similar groups and the spam review, where
 * deleting a reported message removes it from Firestore. It then removes a member, who must leave
 * the list and the REST record, and reports the group with a reason, which must mark it spam in
 * Firestore. The second test reports a group with nothing typed and checks that it stays unmarked.
 * Both tests sign in and call StartTest.installProviders before building the chat.
 */
package in.mivinor.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.messages.view.activity.GroupChatActivity;
import in.mivinor.start.StartTest;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Group info from a group chat's menu: similar groups, the admin's spam review and member list. */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * Id of the member who is removed; afterwards it must be absent from the group's REST record.
     */
    static final String VIKRAM = "f0e1d2c3-b4a5-4968-8776-655443322184";

    /**
     * Lays out the list at phone size, then reads the text view with the given id from each row in
     * display order.
     */
    private static List<String> texts(RecyclerView list, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void adminSeesSimilarGroupsDeletesSpamAndRemovesAMember() throws Exception {
        StartTest.signedIn();
        StartTest.installProviders();
        // group, conversation_id and conversation_name are the extras the chat is opened with; the
        // name matches the seeded group.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class).putExtra("group", true)
                .putExtra("conversation_id", "grp3005").putExtra("conversation_name", "Fall 2027 Housing");
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, open).setup().get();
        StartTest.settle();
        // The info screen opens from the chat's options menu.
        shadowOf(chat).clickMenuItem(R.id.group_chat_menu_info);
        Activity info = StartTest.follow(chat);
        assertEquals("3 Members", ((TextView) info.findViewById(R.id.member_count_text)).getText().toString());
        // For this signed-in admin the group_info_layout must be shown.
        assertEquals(View.VISIBLE, info.findViewById(R.id.group_info_layout).getVisibility());
        assertEquals(2, ((RecyclerView) info.findViewById(R.id.group_similar_rv)).getAdapter().getItemCount());

        info.findViewById(R.id.manage_spam_layout).performClick();
        RecyclerView spam = StartTest.follow(info).findViewById(R.id.spam_messages_rv);
        assertEquals(List.of("Cheap essay help, click here"), texts(spam, R.id.item_spam_message));
        // Deletion asks through an androidx AlertDialog, unlike the platform dialogs used later,
        // so the cast must match.
        spam.getChildAt(0).findViewById(R.id.item_spam_delete_btn).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.settle();
        // After confirming, the review list is empty and the message document no longer exists.
        assertEquals(0, spam.getAdapter().getItemCount());
        assertFalse(FirebaseFirestore.getInstance().collection("Conversation").document("grp3005")
                .collection("Messages").document("m3003").get().getResult().exists());

        info.findViewById(R.id.manage_members_layout).performClick();
        RecyclerView members = StartTest.follow(info).findViewById(R.id.group_members_recycler);
        List<String> names = texts(members, R.id.item_conversation_name);
        assertTrue(names.containsAll(List.of("Asha Rao", "Priya Nair", "Vikram Blocked")));
        // Tapping a member opens a platform dialog; item 1 is the removal entry, as the checks
        // that follow show.
        members.getChildAt(names.indexOf("Vikram Blocked")).findViewById(R.id.item_conversation_view).performClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        StartTest.settle();
        assertFalse(texts(members, R.id.item_conversation_name).contains("Vikram Blocked"));
        assertFalse(Backend.record("group_chats", "firestore_group_id", "grp3005").contains(VIKRAM));

        info.findViewById(R.id.reportGroup).performClick();
        android.app.AlertDialog report = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) report.findViewById(R.id.dialog_edit_text)).setText("Ads for essay writing");
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.settle();
        DocumentSnapshot group = FirebaseFirestore.getInstance().collection("Conversation").document("grp3005").get().getResult();
        // A report with a reason sets spam to true and counts one report.
        assertEquals(Boolean.TRUE, group.getBoolean("spam"));
        assertEquals(1, group.getDouble("spam_count").intValue());
    }

    @Test
    public void reportingAGroupWithNothingEnteredDoesNotMarkItSpam() throws Exception {
        StartTest.signedIn();
        StartTest.installProviders();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class).putExtra("group", true)
                .putExtra("conversation_id", "grp3004").putExtra("conversation_name", "Spring 2027 Intake");
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, open).setup().get();
        StartTest.settle();
        shadowOf(chat).clickMenuItem(R.id.group_chat_menu_info);
        Activity info = StartTest.follow(chat);
        info.findViewById(R.id.reportGroup).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.settle();
        DocumentSnapshot group = FirebaseFirestore.getInstance().collection("Conversation").document("grp3004").get().getResult();
        // With no reason, spam stays false and the count stays zero.
        assertEquals(Boolean.FALSE, group.getBoolean("spam"));
        assertEquals(0, group.getDouble("spam_count").intValue());
    }
}
