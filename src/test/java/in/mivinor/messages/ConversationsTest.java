/*
 * Tests the Messages tab: which chats it lists and in what order, mute and leave from a row's
 * long-press menu, and the marketing card. It also covers unread badges driven by incoming FCM
 * messages, mark-all-read, and block and unblock. openMessagesTab signs in with the account and
 * profile flags set, starts the app, selects the messages tab and returns its list. rows, unread
 * and menu all find rows by their displayed name. Results are checked in the list's views, in
 * backend records and in Firestore documents.
 */
package in.mivinor.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.notificationservices.MivinorFCMListener;
import in.mivinor.start.StartTest;
import in.mivinor.utils.SessionManagement;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The Messages tab: the signed-in user's group and private chats, live from Firestore. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * The signed-in user's id, as the block assertion shows.
     */
    static final String ASHA = "5b7c2f1e-0a4d-4c1b-9a8e-1f2d3c4b5a61";

    /** Names shown by the rows of the conversation list, top first. */
    static List<String> rows(RecyclerView list) {
        // Laid out by hand at a fixed size, since no window does it. Only rows that fit become
        // children, and each call lays the list out again so positions follow its current order.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_group_conversation_name)).getText().toString());
        }
        return names;
    }

    static RecyclerView openMessagesTab() throws Exception {
        SessionManagement session = StartTest.signedIn();
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);
        android.app.Activity main = StartTest.start();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.messageFragment);
        StartTest.settle();
        return main.findViewById(R.id.conversations_rv);
    }

    @Test
    public void messagesTabListsMyChatsNewestFirstAndMuteAndLeaveChangeThem() throws Exception {
        RecyclerView list = openMessagesTab();
        List<String> rows = rows(list);
        // Only relative order is checked: the private chat must come before the intake group,
        // which must come before the housing group.
        assertTrue(rows.contains("GRE Prep Fall") && rows.indexOf("Rohan Mehta") >= 0
                && rows.indexOf("Rohan Mehta") < rows.indexOf("Spring 2027 Intake") && rows.indexOf("Spring 2027 Intake") < rows.indexOf("Fall 2027 Housing"));
        assertFalse(rows.contains("MS CS Admits"));

        // mute the private chat: its row shows the mute icon
        list.getChildAt(rows.indexOf("Rohan Mehta")).findViewById(R.id.item_conversation_view).performLongClick();
        // Item 0 of the long-press menu mutes the chat, and the positive button confirms it.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.settle();
        // The list is laid out again so the row rebinds, but the positions read before muting are
        // reused, so this relies on muting not reordering the rows.
        rows(list);
        assertEquals(View.VISIBLE, list.getChildAt(rows.indexOf("Rohan Mehta")).findViewById(R.id.item_conversation_mute_icon).getVisibility());

        // leave a group: the stand-in drops the member and the row goes away
        list.getChildAt(rows.indexOf("Spring 2027 Intake")).findViewById(R.id.item_conversation_view).performLongClick();
        // Item 1 leaves the group; after confirming, the row disappears and the backend group
        // record loses the user's id.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.settle();
        assertFalse(rows(list).contains("Spring 2027 Intake"));
        assertFalse(Backend.record("group_chats", "firestore_group_id", "grp3004").contains(ASHA));
    }

    @Test
    public void marketingCardOpensItsMessage() throws Exception {
        // The list's context is the main activity, which holds the marketing card.
        android.app.Activity main = (android.app.Activity) openMessagesTab().getContext();
        main.findViewById(R.id.marketingLayout).performClick();
        android.app.Activity message = StartTest.follow(main);
        assertEquals("Premium counselling", ((TextView) message.findViewById(R.id.tvMarketingTitle)).getText().toString());
        assertEquals("Book a one-to-one session with a counsellor.", ((TextView) message.findViewById(R.id.tvContent)).getText().toString());
        // The opened message hides its action button.
        assertEquals(View.GONE, message.findViewById(R.id.actionButton).getVisibility());
    }

    /** The row's unread badge, or "" when it is hidden. */
    static String unread(RecyclerView list, String name) {
        TextView count = list.getChildAt(rows(list).indexOf(name)).findViewById(R.id.item_conversation_count);
        // A hidden badge maps to the empty string, so a cleared count and one never shown compare
        // the same.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** The entries of the row's long-press menu. */
    static AlertDialog menu(RecyclerView list, String name) {
        list.getChildAt(rows(list).indexOf(name)).findViewById(R.id.item_conversation_view).performLongClick();
        // Relies on the long press having just shown its dialog, so the latest dialog is this
        // row's menu.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void unreadCountsFromNotificationsThenMarkAllReadBlockAndUnblock() throws Exception {
        RecyclerView list = openMessagesTab();
        android.app.Activity main = (android.app.Activity) list.getContext();
        // Two messages for the group conversation and one for the private conversation arrive
        // through the FCM listener, which gives badges of 2 and 1.
        MivinorFCMListener fcm = Robolectric.setupService(MivinorFCMListener.class);
        for (String message : new String[]{"Any verbal tips?", "Anyone?"}) {
            fcm.onMessageReceived(new RemoteMessage.Builder("chat").setData(Map.of("type", "{\"category\": 11}", "sender_id", GroupChatTest.ROHAN,
                    "sender_name", "Rohan Mehta", "message", message, "conversation_id", "grp3001", "conversation_name", "GRE Prep Fall", "file_type", "")).build());
        }
        fcm.onMessageReceived(new RemoteMessage.Builder("chat").setData(Map.of("type", "{\"category\": 12}", "sender_id", GroupChatTest.ROHAN,
                "sender_name", "Rohan Mehta", "message", "Hi", "message_id", "m1", "conversation_id", "pc3001", "file_type", "")).build());
        StartTest.settle();
        assertEquals("2", unread(list, "GRE Prep Fall"));
        assertEquals("1", unread(list, "Rohan Mehta"));

        // opening the group marks its first unread message and clears its count
        list.getChildAt(rows(list).indexOf("GRE Prep Fall")).findViewById(R.id.item_conversation_view).performClick();
        RecyclerView chat = StartTest.follow(main).findViewById(R.id.group_chat_rv);
        // Opening the group marks the first of its two unread messages and clears only that row's
        // badge, so the private chat keeps 1.
        assertEquals(View.VISIBLE, GroupChatTest.row(chat, "Any verbal tips?").findViewById(R.id.message_item_unread_text).getVisibility());
        assertEquals("", unread(list, "GRE Prep Fall"));
        assertEquals("1", unread(list, "Rohan Mehta"));

        // Mark all read from the options menu clears the remaining badge.
        shadowOf(main).clickMenuItem(R.id.menu_mark_all_read);
        StartTest.settle();
        assertEquals("", unread(list, "Rohan Mehta"));

        // block: the report is sent, then the conversation is marked blocked by me
        shadowOf(menu(list, "Rohan Mehta")).clickOnItem(1);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.settle();
        // The block confirmation is an AppCompat dialog, so it is found through ShadowDialog. Once
        // confirmed, the conversation document must be blocked by the signed-in user, and a type 1
        // report record must hold the other user's id.
        DocumentSnapshot blocked = FirebaseFirestore.getInstance().collection("Conversation").document("pc3001").get().getResult();
        assertTrue(blocked.getBoolean("blocked"));
        assertEquals(ASHA, blocked.getString("blocked_by"));
        assertTrue(Backend.record("contact_messages", "type", "1").contains(GroupChatTest.ROHAN));
        // The second menu entry toggles, so once the user is blocked it reads Unblock User.
        assertEquals("Unblock User", shadowOf(menu(list, "Rohan Mehta")).getItems()[1]);

        // Tapping that entry on the menu just opened unblocks with no confirmation, and the entry
        // goes back to Block User.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        StartTest.settle();
        assertFalse(FirebaseFirestore.getInstance().collection("Conversation").document("pc3001").get().getResult().getBoolean("blocked"));
        assertEquals("Block User", shadowOf(menu(list, "Rohan Mehta")).getItems()[1]);
    }
}
