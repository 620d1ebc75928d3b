package in.mivinor.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.messages.adapter.MessagesAdapter;
import in.mivinor.messages.model.Message;
import in.mivinor.messages.view.activity.GroupChatActivity;
import in.mivinor.start.StartTest;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A group chat opened from the Messages tab: messages, replies, reactions and files. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    static final String ROHAN = "9d3e6a72-5b1c-4f8e-8c2a-7e6f5d4c3b22";

    @Test
    public void sendReplyReactAndSendAFileReachTheOtherMembersConversations() throws Exception {
        RecyclerView conversations = ConversationsTest.openMessagesTab();
        List<String> rows = ConversationsTest.rows(conversations);
        conversations.getChildAt(rows.indexOf("GRE Prep Fall")).findViewById(R.id.item_conversation_view).performClick();
        GroupChatActivity chat = (GroupChatActivity) StartTest.follow((Activity) conversations.getContext());
        MessagesAdapter messages = (MessagesAdapter) ((RecyclerView) chat.findViewById(R.id.group_chat_rv)).getAdapter();
        Message question = messages.list.get(messages.list.size() - 1);
        assertEquals("Any verbal tips?", question.getMessage());

        EditText text = chat.findViewById(R.id.group_chat_message_text);
        chat.findViewById(R.id.group_chat_send_button).performClick(); // nothing typed: nothing sent
        chat.onReplyClick(question);
        text.setText("Read editorials daily");
        chat.findViewById(R.id.group_chat_send_button).performClick();
        chat.onDoubleTapMessage(question);
        StartTest.settle();
        Message reply = messages.list.get(messages.list.size() - 1);
        assertEquals("Read editorials daily", reply.getMessage());
        assertEquals("Any verbal tips?", reply.getParentMsg());
        assertEquals(1, (int) messages.list.get(messages.list.size() - 2).getEmoji().get("thumbs_up"));

        File notes = File.createTempFile("notes", ".txt");
        Files.write(notes.toPath(), "verbal word list".getBytes());
        chat.findViewById(R.id.group_chat_attach_button).performClick();
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        for (int i = 0; i < 5 && !messages.list.get(messages.list.size() - 1).isFile(); i++) StartTest.settle();
        Message file = messages.list.get(messages.list.size() - 1);
        try (InputStream in = new URL(file.getFileUrl()).openStream()) {
            assertArrayEquals("verbal word list".getBytes(), in.readAllBytes());
        }

        // Rohan's conversation list reads the same document
        List<DocumentSnapshot> his = FirebaseFirestore.getInstance().collection("Conversation")
                .whereArrayContains("group_members", ROHAN).get().getResult().getDocuments();
        assertTrue(his.stream().anyMatch(d -> "<b>Asha Rao</b>: File".equals(d.getString("last_message"))));
    }
}
