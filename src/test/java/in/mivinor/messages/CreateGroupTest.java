/*
 * Drives the group-creation form from start to finish against the in-process backend, then checks
 * the new group in both the REST record and Firestore. The test opens the form from the Messages
 * tab and checks that an empty name is refused. It then fills the name and description and calls
 * pick three times: twice for members, once with no search text and once with a name typed, and
 * once for a topic. pick must run while the form is the current activity, because it reads the
 * form's pending request for a result and hands the picker's result back to that form.
 */
package in.mivinor.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.List;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.messages.model.Conversation;
import in.mivinor.messages.view.activity.GroupChatActivity;
import in.mivinor.messages.view.activity.SearchMember;
import in.mivinor.start.StartTest;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A new group from the Messages tab: members from recent chats and the user search, topics from the tag search. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupTest {

    /**
     * As a JUnit class rule it wraps the whole class once, not each test.
     */
    @ClassRule
    public static BackendRule backend = new BackendRule();

    /** Opens the picker that the button starts, taps its first row (after typing, if any) and hands its result back. */
    private static void pick(Activity form, int button, String typed) throws Exception {
        // The button starts the picker for a result; the next lines take that request rather than
        // starting a real activity.
        form.findViewById(button).performClick();
        // Drops the launch from the application-wide queue, so only the form's own for-result
        // record is read for the request code.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        // Built from the exact intent the form sent, so the picker gets the extras that say
        // whether it picks members or tags.
        SearchMember picker = Robolectric.buildActivity(SearchMember.class, request.intent).setup().get();
        // A null typed leaves the search box empty, so the first row comes from the unfiltered
        // default list.
        if (typed != null) ((EditText) picker.findViewById(R.id.search_text)).setText(typed);
        // Lets the search request and the adapter update finish before the rows are read.
        StartTest.settle();
        RecyclerView results = picker.findViewById(R.id.rvSearch);
        // A RecyclerView has no child rows until it is measured and laid out; a phone-sized 1080
        // by 1920 box makes row 0 exist.
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        // Tag rows hold a yocketer_suggestion view that takes the click; member rows lack it, so
        // the row itself is clicked.
        android.view.View tag = results.getChildAt(0).findViewById(R.id.yocketer_suggestion);
        (tag != null ? tag : results.getChildAt(0)).performClick();
        picker.findViewById(R.id.btnFinish).performClick();
        // Delivers the picker's result intent with RESULT_OK under the form's request code, as the
        // system would when the picker finishes.
        shadowOf(form).callOnActivityResult(request.requestCode, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void newGroupIsStoredInBothStoresWithItsMembersAndTopicsAndOpens() throws Exception {
        RecyclerView conversations = ConversationsTest.openMessagesTab();
        Activity main = (Activity) conversations.getContext();
        main.findViewById(R.id.create_new_group_fab).performClick();
        Activity form = StartTest.follow(main);

        // Finish with the name empty must show the required-field error and must not leave the
        // form.
        form.findViewById(R.id.btnFinish).performClick();
        assertEquals("This field is required", ((EditText) form.findViewById(R.id.new_group_name)).getError().toString());

        ((EditText) form.findViewById(R.id.new_group_name)).setText("TOEFL Circle");
        ((EditText) form.findViewById(R.id.new_group_desc)).setText("Speaking practice");
        // With no search text, the first member row comes from recent chats.
        pick(form, R.id.new_group_add_member, null);
        pick(form, R.id.new_group_add_member, "nair"); // typed: the user search
        // The first suggestion for this tag search becomes the group's tags value checked below.
        pick(form, R.id.new_group_add_tags, "gre");
        form.findViewById(R.id.btnFinish).performClick();
        Activity chat = StartTest.follow(form);

        assertEquals(GroupChatActivity.class, chat.getClass());
        // The REST record is looked up by name; member entries 1 and 2 are the two picks, in the
        // order they were picked.
        JSONObject group = new JSONObject(Backend.record("group_chats", "name", "TOEFL Circle"));
        assertEquals("gre", group.getString("tags"));
        assertEquals("Rohan Mehta", group.getJSONArray("members").getJSONObject(1).getString("name"));
        assertEquals("Priya Nair", group.getJSONArray("members").getJSONObject(2).getString("name"));
        // The Firestore document id is the REST record's firestore_group_id, which links the two
        // stores.
        DocumentSnapshot doc = FirebaseFirestore.getInstance().collection("Conversation")
                .document(group.getString("firestore_group_id")).get().getResult();
        assertEquals("TOEFL Circle", doc.getString("name"));
        // group_members holds ids in order: the signed-in user first, then the two picked members.
        assertEquals(List.of(ConversationsTest.ASHA, GroupChatTest.ROHAN, "c1a2b3d4-e5f6-4a7b-8c9d-0e1f2a3b4c53"), doc.toObject(Conversation.class).group_members);
        // Each member also gets a document, keyed by their id, in the group's Members
        // subcollection.
        assertTrue(FirebaseFirestore.getInstance().collection("Conversation").document(doc.getId())
                .collection("Members").document(GroupChatTest.ROHAN).get().getResult().exists());
    }
}
