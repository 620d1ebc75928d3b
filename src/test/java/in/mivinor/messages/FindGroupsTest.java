/*
 * Checks the group search screen and the group invite screen. The search test opens search from
 * the Messages tab and checks that the default suggestions leave out a group the user already
 * belongs to. It types a query that is too short and then a longer one, opens the one matching
 * group's invite page and joins it; joining must update both the REST record and Firestore. The
 * invite-link test builds the invite screen straight from a view intent whose URL ends in a group
 * id, once for a known group and once for an id with no group.
 */
package in.mivinor.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.messages.view.activity.GroupChatActivity;
import in.mivinor.messages.view.activity.GroupInviteActivity;
import in.mivinor.network.Urls;
import in.mivinor.start.StartTest;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Group search from the Messages tab, and a group's invite link. */
@RunWith(RobolectricTestRunner.class)
public class FindGroupsTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * Lays out the list at phone size so its rows exist, then reads each row's group name in
     * display order; only rows that fit the 1920-pixel height are counted.
     */
    private static List<String> names(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.group_search_item_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void searchSuggestsGroupsIAmNotInAndJoiningOneOpensIt() throws Exception {
        Activity main = (Activity) ConversationsTest.openMessagesTab().getContext();
        main.findViewById(R.id.menu_search_icon_groups).performClick();
        Activity search = StartTest.follow(main);
        RecyclerView list = search.findViewById(R.id.group_search_rv);
        assertTrue(names(list).containsAll(List.of("Visa Interviews 2027", "MS CS Admits")));
        assertTrue(!names(list).contains("GRE Prep Fall"));

        EditText box = search.findViewById(R.id.group_search_text_box);
        // Two letters do not start a search, so the default suggestions stay listed.
        box.setText("vi"); // too short: the suggestions stay
        StartTest.settle();
        assertTrue(names(list).contains("MS CS Admits"));
        // Four letters replace the list with only the matching groups.
        box.setText("visa");
        StartTest.settle();
        assertEquals(List.of("Visa Interviews 2027"), names(list));

        // The single remaining row opens that group's invite page.
        list.getChildAt(0).performClick();
        Activity invite = StartTest.follow(search);
        assertEquals("05 Oct, 2026", ((TextView) invite.findViewById(R.id.group_invite_active_since)).getText().toString());
        // The member count is shown as a bare number.
        assertEquals("2", ((TextView) invite.findViewById(R.id.group_invite_members_count)).getText().toString());
        invite.findViewById(R.id.join_group_btn).performClick();
        assertEquals(GroupChatActivity.class, StartTest.follow(invite).getClass());
        // Joining adds the user's id to the group's REST record and a Members document in
        // Firestore.
        assertTrue(Backend.record("group_chats", "firestore_group_id", "grp3002").contains(ConversationsTest.ASHA));
        assertTrue(FirebaseFirestore.getInstance().collection("Conversation").document("grp3002")
                .collection("Members").document(ConversationsTest.ASHA).get().getResult().exists());
    }

    @Test
    public void inviteLinkShowsTheGroupAndAnUnknownOne() throws Exception {
        // Signs in directly, since the link opens the invite screen without the Messages tab.
        StartTest.signedIn();
        // The group id is appended to Urls.INVITE_URL, in the form a shared link carries it.
        Activity invite = Robolectric.buildActivity(GroupInviteActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(Urls.INVITE_URL + "grp3003"))).setup().get();
        StartTest.settle();
        assertEquals("MS CS Admits", ((TextView) invite.findViewById(R.id.group_invite_name)).getText().toString());
        assertEquals("Admits and rejects for computer science", ((TextView) invite.findViewById(R.id.group_invite_desc)).getText().toString());

        // An id with no matching group must show the not-found title instead of failing.
        invite = Robolectric.buildActivity(GroupInviteActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(Urls.INVITE_URL + "nogroup"))).setup().get();
        StartTest.settle();
        assertEquals("404 Group Not Found", ((TextView) invite.findViewById(R.id.group_invite_name)).getText().toString());
    }
}
