/*
 * Exercises GroupChatActivity on seeded group chats, opened from the Messages tab or built again
 * from the same intent. The first test sends a reply, a reaction and a file, then checks that
 * another member's Firestore query sees the new last message. The second test sends, edits,
 * deletes and reports messages, then switches the session's user id and rebuilds the chat to see
 * the result as another member. The third seeds a file message whose media the server lacks and
 * checks the download error on two tries. row finds a laid-out message by its text, and choose
 * long-presses it and clicks a menu entry by its label.
 */
package in.mivinor.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.messages.adapter.MessagesAdapter;
import in.mivinor.messages.model.Message;
import in.mivinor.messages.view.activity.GroupChatActivity;
import in.mivinor.start.StartTest;
import in.mivinor.utils.SessionManagement;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A group chat opened from the Messages tab: messages, replies, reactions and files. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * Id of another member of the seeded groups; used to query conversations and to reopen a chat
     * as that member.
     */
    static final String ROHAN = "9d3e6a72-5b1c-4f8e-8c2a-7e6f5d4c3b22";

    @Test
    public void sendReplyReactAndSendAFileReachTheOtherMembersConversations() throws Exception {
        RecyclerView conversations = ConversationsTest.openMessagesTab();
        List<String> rows = ConversationsTest.rows(conversations);
        conversations.getChildAt(rows.indexOf("GRE Prep Fall")).findViewById(R.id.item_conversation_view).performClick();
        GroupChatActivity chat = (GroupChatActivity) StartTest.follow((Activity) conversations.getContext());
        MessagesAdapter messages = (MessagesAdapter) ((RecyclerView) chat.findViewById(R.id.group_chat_rv)).getAdapter();
        // The adapter's list ends with the newest message; the seeded chat ends with this
        // question.
        Message question = messages.list.get(messages.list.size() - 1);
        assertEquals("Any verbal tips?", question.getMessage());

        EditText text = chat.findViewById(R.id.group_chat_message_text);
        // With an empty box the click must send nothing; an extra message would shift the last two
        // positions checked below.
        chat.findViewById(R.id.group_chat_send_button).performClick(); // nothing typed: nothing sent
        // Called directly, this marks the question as the parent of the next message sent.
        chat.onReplyClick(question);
        text.setText("Read editorials daily");
        chat.findViewById(R.id.group_chat_send_button).performClick();
        // A double tap reacts with thumbs_up; after the reply is sent the question sits second to
        // last, so its count is read there.
        chat.onDoubleTapMessage(question);
        StartTest.settle();
        Message reply = messages.list.get(messages.list.size() - 1);
        assertEquals("Read editorials daily", reply.getMessage());
        assertEquals("Any verbal tips?", reply.getParentMsg());
        assertEquals(1, (int) messages.list.get(messages.list.size() - 2).getEmoji().get("thumbs_up"));

        // A real temporary file gives the upload actual bytes to read and compare later.
        File notes = File.createTempFile("notes", ".txt");
        Files.write(notes.toPath(), "verbal word list".getBytes());
        chat.findViewById(R.id.group_chat_attach_button).performClick();
        // The attach button starts a file picker; its intent is answered with the temp file's Uri
        // as if the user had chosen it.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        // The upload finishes asynchronously, so settle runs up to five times until the newest
        // message is a file.
        for (int i = 0; i < 5 && !messages.list.get(messages.list.size() - 1).isFile(); i++) StartTest.settle();
        Message file = messages.list.get(messages.list.size() - 1);
        // The stored file URL must serve back exactly the bytes written.
        try (InputStream in = new URL(file.getFileUrl()).openStream()) {
            assertArrayEquals("verbal word list".getBytes(), in.readAllBytes());
        }

        // Rohan's conversation list reads the same document
        List<DocumentSnapshot> his = FirebaseFirestore.getInstance().collection("Conversation")
                .whereArrayContains("group_members", ROHAN).get().getResult().getDocuments();
        // For a file, last_message is the sender's name in bold tags followed by ": File", not the
        // message text.
        assertTrue(his.stream().anyMatch(d -> "<b>Asha Rao</b>: File".equals(d.getString("last_message"))));
    }

    /** The shown row of the message with this text. */
    static View row(RecyclerView list, String text) {
        // Lays out at phone size so the rows exist as children before they are searched.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(R.id.message_item_text)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test with the missing text instead of returning null.
        throw new AssertionError("no message " + text);
    }

    /** Long-presses the message with this text, as a finger held on it, and picks an entry of its menu. */
    static void choose(RecyclerView list, String text, String entry) {
        // A single ACTION_DOWN with no ACTION_UP acts as a held finger.
        long now = SystemClock.uptimeMillis();
        row(list, text).findViewById(R.id.message_item_text).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // One second of main-looper time passes the long-press timeout, so the long-click handler
        // opens the message menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        // The entry is found by its label, so a change in menu order does not break the test.
        menu.clickOnItem(Arrays.asList(menu.getItems()).indexOf(entry));
    }

    @Test
    public void editDeleteAndReportSpamShowInTheOtherMembersChat() throws Exception {
        RecyclerView conversations = ConversationsTest.openMessagesTab();
        conversations.getChildAt(ConversationsTest.rows(conversations).indexOf("Loan Help")).findViewById(R.id.item_conversation_view).performClick();
        // peek leaves the intent queued for follow and keeps it, so the same chat can be rebuilt
        // later as the other member.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        GroupChatActivity chat = (GroupChatActivity) StartTest.follow((Activity) conversations.getContext());
        RecyclerView list = chat.findViewById(R.id.group_chat_rv);
        EditText text = chat.findViewById(R.id.group_chat_message_text);
        // Each send is settled before the next, so both rows are listed before the menus below use
        // them.
        for (String typed : new String[]{"Which bank is cheapest?", "oops"}) {
            text.setText(typed);
            chat.findViewById(R.id.group_chat_send_button).performClick();
            StartTest.settle();
        }
        // Choosing Edit puts the message into edit mode; the next send replaces its text instead
        // of adding a message.
        choose(list, "Which bank is cheapest?", "Edit");
        text.setText("Which bank is cheapest for an MS loan?");
        chat.findViewById(R.id.group_chat_send_button).performClick();
        // Delete asks for confirmation; the positive button commits the deletion.
        choose(list, "oops", "Delete");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reports a seeded message from another member; the report is counted in SpamMessages
        // under that message's id.
        choose(list, "Lowest rates at my bank, DM me", "Report spam");
        StartTest.settle();

        // Rohan opens the same chat
        new SessionManagement(chat).setUserUuid(ROHAN);
        RecyclerView his = Robolectric.buildActivity(GroupChatActivity.class, opened).setup().get().findViewById(R.id.group_chat_rv);
        StartTest.settle();
        assertEquals(View.VISIBLE, row(his, "Which bank is cheapest for an MS loan?").findViewById(R.id.tvEditMessage).getVisibility());
        // A deleted message's text is replaced by this fixed notice, trailing space included.
        assertNotNull(row(his, "This message was deleted "));
        assertEquals(View.VISIBLE, row(his, "Lowest rates at my bank, DM me").findViewById(R.id.message_item_spam_right).getVisibility());
        assertEquals(1, FirebaseFirestore.getInstance().collection("SpamMessages").document("m3004").get().getResult().getDouble("spam_count").intValue());
    }

    @Test
    public void aFileTheServerNoLongerHasShowsAnErrorAndCanBeTriedAgain() throws Exception {
        // Priya shares a file in Spring 2027 Intake whose media the server no longer has
        Map<String, Object> shared = new HashMap<>();
        shared.put("id", "m3010");
        shared.put("message", "Intake checklist");
        shared.put("sender_id", "c1a2b3d4-e5f6-4a7b-8c9d-0e1f2a3b4c53");
        shared.put("sender_name", "Priya Nair");
        shared.put("timestamp", new Date());
        shared.put("is_group", true);
        shared.put("conversation_id", "grp3004");
        shared.put("type", "parent");
        shared.put("file_url", Backend.BASE_URL + "group-chats/media/grp3004-checklist-file.pdf");
        shared.put("file_type", "file");
        shared.put("is_file", true);
        FirebaseFirestore.getInstance().collection("Conversation").document("grp3004").collection("Messages").document("m3010").set(shared);

        RecyclerView conversations = ConversationsTest.openMessagesTab();
        conversations.getChildAt(ConversationsTest.rows(conversations).indexOf("Spring 2027 Intake")).findViewById(R.id.item_conversation_view).performClick();
        GroupChatActivity chat = (GroupChatActivity) StartTest.follow((Activity) conversations.getContext());
        // Grants storage write so the click goes to the download and not to a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two tries show that a failed download can be started again and fails the same way; the
        // reset makes each check read only that try's toast.
        for (int attempt = 0; attempt < 2; attempt++) {
            ShadowToast.reset();
            row(chat.findViewById(R.id.group_chat_rv), "Intake checklist").findViewById(R.id.message_item_file_layout).performClick();
            StartTest.settle();
            assertEquals("Could not download file, please try again later", ShadowToast.getTextOfLatestToast());
        }
    }
}
