/*
 * Drives another user's profile screen under Robolectric and reads back what it shows. Each step
 * builds the activity from an intent, calls settle so the replies can arrive, and then reads view
 * texts or the intents that button clicks start. The first test looks users up by the uuid extra,
 * checks the message and add-to-group buttons, opens a profile link through the deep-link
 * activity, and checks the undergraduate fields of two more users. The second test checks which
 * list fragment the discussion button puts on screen. Both tests call signedIn before they build
 * any activity.
 */
package in.mivinor;

import static in.mivinor.start.StartTest.settle;
import static in.mivinor.start.StartTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendRule;
import in.mivinor.fragments.YocketerArticles;
import in.mivinor.home.YocketerPosts;
import in.mivinor.messages.view.activity.GroupChatActivity;

/** Another user's profile, by uuid as the notifications open it and by a profile link. */
@RunWith(RobolectricTestRunner.class)
public class OthersProfileTest {

    /**
     * The field is static, as ClassRule requires, so one rule instance serves every test in the
     * class.
     */
    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * The cast and getText fail loudly: a missing id gives a NullPointerException and a view that
     * is not a TextView gives a ClassCastException, not an empty string.
     */
    private static String text(Activity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUsersProfileAndOpensChatAndGroups() throws Exception {
        signedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OthersProfileActivity.class)
                .putExtra("uuid", "9d3e6a72-5b1c-4f8e-8c2a-7e6f5d4c3b22").putExtra("user_name", "Rohan");
        // setup drives create, start and resume in order. The settle after it lets asynchronous
        // replies fill the views before their texts are read.
        Activity profile = Robolectric.buildActivity(OthersProfileActivity.class, intent).setup().get();
        settle();
        assertEquals("Rohan Mehta", text(profile, R.id.profile_name));
        assertEquals("@rohan_m", text(profile, R.id.profile_nick));

        profile.findViewById(R.id.profile_message_button).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each click's
        // intent is read once and in click order.
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("9d3e6a72-5b1c-4f8e-8c2a-7e6f5d4c3b22", chat.getStringExtra("yocketerUUID"));
        profile.findViewById(R.id.profile_addToGroup_button).performClick();
        // The add-to-group intent carries the nickname without the leading at sign shown in the
        // profile_nick view.
        assertEquals("rohan_m", shadowOf(profile).getNextStartedActivity().getStringExtra("yocketer_nickname"));

        // Here the user is named by the last path segment of a view link, not by a uuid. setClass
        // routes the link straight to the deep-link activity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://profiles-app.example/profiles/priya_n"));
        link.setClass(RuntimeEnvironment.getApplication(), OtherProfileForDeepLink.class);
        profile = Robolectric.buildActivity(OtherProfileForDeepLink.class, link).setup().get();
        settle();
        assertEquals("Priya Nair", text(profile, R.id.profile_name));
        assertEquals("B.Sc. Computer Science", text(profile, R.id.ug_course_text));

        // a master's profile: the undergrad score with the format of its key
        intent.putExtra("uuid", "a1f0c3d2-1001-4b7e-9c1a-5d6e7f8a9b01").putExtra("user_name", "Neha");
        // The same intent object is reused. putExtra overwrites uuid and user_name, so each build
        // opens a different user.
        profile = Robolectric.buildActivity(OthersProfileActivity.class, intent).setup().get();
        settle();
        // The score and the label for its format are separate views, and both are checked.
        assertEquals("8.1", text(profile, R.id.ug_score));
        assertEquals("CGPA", text(profile, R.id.ug_score_pattern));
        intent.putExtra("uuid", "c1a2b3d4-e5f6-4a7b-8c9d-0e1f2a3b4c53").putExtra("user_name", "Priya");
        profile = Robolectric.buildActivity(OthersProfileActivity.class, intent).setup().get();
        settle();
        assertEquals("B.Sc. Computer Science", text(profile, R.id.ug_course_text));
    }

    @Test
    public void viewDiscussionsOnAnAuthorsProfileShowsTheirDiscussions() throws Exception {
        signedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OthersProfileActivity.class)
                .putExtra("uuid", "5b7c2f1e-0a4d-4c1b-9a8e-1f2d3c4b5a61").putExtra("user_name", "Asha");
        OthersProfileActivity profile = Robolectric.buildActivity(OthersProfileActivity.class, intent).setup().get();
        settle();
        profile.findViewById(R.id.btnViewDiscussion).performClick();
        settle();
        boolean discussions = false;
        // Every fragment in the manager is checked. Any YocketerArticles fails at once, and the
        // OR-assignment records whether at least one YocketerPosts was present.
        for (Fragment fragment : profile.getSupportFragmentManager().getFragments()) {
            assertTrue("articles shown", !(fragment instanceof YocketerArticles));
            discussions |= fragment instanceof YocketerPosts;
        }
        assertTrue("discussions shown", discussions);
    }
}
