/*
 * Runs the discussion flows on the feed, signed in as user 1. feed signs in, sets the account,
 * profile and phone flags, and starts the app. list settles until a RecyclerView shows enough
 * rows. row binds a fresh view holder at any position, and rowWith finds the first row showing
 * some text. texts flattens the visible text of a view tree, choose picks a dialog option and
 * confirms, and shows waits for text such as a snackbar. Writes are checked through
 * Backend.record, and reopened screens show what was written.
 */
package in.mivinor.discussions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.discussions.view.activity.MyFollowingDiscussions;
import in.mivinor.discussions.view.activity.ViewCategoryPosts;
import in.mivinor.start.StartTest;
import in.mivinor.utils.SessionManagement;

/** The discussion jobs, signed in as the stand-in's Asha (user 1), from the feed of Main2Activity. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionsTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    @Test
    public void feedPagesAndFiltersByCategory() throws Exception {
        Activity main = feed();
        // The first page is ready once the feed shows at least 10 rows.
        RecyclerView list = list(main, R.id.recyclerList_posts, 10);
        int firstPage = list.getAdapter().getItemCount();
        // The GRE post is asserted absent from the first page, so finding it after the scroll
        // shows that a second page loaded.
        assertNull(rowWith(list, "Best time to take the #GRE"));

        // the last row in sight loads the next page
        list.scrollToPosition(firstPage - 1);
        // Waiting for one row more than the first page confirms that the next page was appended.
        list = list(main, R.id.recyclerList_posts, firstPage + 1);
        assertNotNull(rowWith(list, "Best time to take the #GRE"));

        // Row 2 holds the category filter control. choose then ticks Visa and confirms.
        row(list, 2).findViewById(R.id.post_filter_layout).performClick();
        choose("Visa");
        list = list(main, R.id.recyclerList_posts, 4);
        assertTrue(texts(row(list, 2)).contains("Discussions in Visa"));
        assertNotNull(rowWith(list, "Visa slot availability in Chennai"));
        // Rows from index 3 on with view type 0 must each show Visa as their category.
        for (int i = 3; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 0) assertEquals("Visa", ((TextView) row(list, i).findViewById(R.id.post_category)).getText().toString());
        }
    }

    @Test
    public void feedLoadsTheNextPageWhenTheNetworkReturns() throws Exception {
        Activity main = feed();
        RecyclerView list = list(main, R.id.recyclerList_posts, 10);
        int firstPage = list.getAdapter().getItemCount();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // The current network info is kept so it can be restored after the offline step.
        NetworkInfo online = connectivity.getActiveNetworkInfo();

        // offline at the end of the list nothing loads
        network.setActiveNetworkInfo(null);
        // Scrolling to the last row while the network info is null gives only the toast.
        list.scrollToPosition(firstPage - 1);
        StartTest.settle();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());

        // back online, the next scroll to the end loads the next page
        network.setActiveNetworkInfo(online);
        // Scrolling back to the top first gives the list a fresh scroll to the last row
        // afterwards.
        list.scrollToPosition(0);
        StartTest.settle();
        list.scrollToPosition(firstPage - 1);
        // list throws if the next page does not arrive within its 40 settles.
        list(main, R.id.recyclerList_posts, firstPage + 1);
    }

    @Test
    public void categoryPickerReopenedAfterClearingWaitsForAChoice() throws Exception {
        Activity main = feed();
        // The first tap opens the picker, and Visa is chosen.
        row(list(main, R.id.recyclerList_posts, 10), 2).findViewById(R.id.post_filter_layout).performClick();
        choose("Visa");
        // the second tap clears the filter, the third opens the picker again
        row(list(main, R.id.recyclerList_posts, 4), 2).findViewById(R.id.post_filter_layout).performClick();
        row(list(main, R.id.recyclerList_posts, 10), 2).findViewById(R.id.post_filter_layout).performClick();
        // The latest dialog is the picker from the third tap. Pressing positive with nothing
        // chosen must leave it open.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("nothing picked: the dialog stays", picker.isShowing());
    }

    @Test
    public void feedUpvoteFollowShareAndCommentShowAfterReload() throws Exception {
        Activity main = feed();
        RecyclerView list = list(main, R.id.recyclerList_posts, 10);
        View post = rowWith(list, "Statement of purpose tips");
        // The post is upvoted once and follow is tapped twice, so after the reload the count is 1
        // and the text is back to Follow.
        post.findViewById(R.id.llUpVote).performClick();
        post.findViewById(R.id.llFollowPost).performClick();
        post.findViewById(R.id.llFollowPost).performClick();
        post.findViewById(R.id.shareLayout).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must end in a link built from the category slug and id, the post slug
        // and post id 2003. The unescaped dots in the pattern match any character.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*https://mivinor.in/discussions/admissions-1/statement-of-purpose-[a-z-]*-2003"));

        TextView comment = post.findViewById(R.id.etComment);
        // The focus listener is called by hand before typing, so the row runs its focus handling
        // as it would when a user taps the box.
        comment.getOnFocusChangeListener().onFocusChange(comment, true);
        comment.setText("List your research projects first");
        post.findViewById(R.id.sendButton).performClick();
        StartTest.settle();
        assertEquals("Comment posted successfully", ShadowToast.getTextOfLatestToast());
        // The stored comment is a posts record whose parent_id is the post's id, 2003.
        assertTrue(Backend.record("posts", "content", "List your research projects first").contains("\"parent_id\":2003"));

        // the comment reloads the feed: the stand-in's counts and flags show
        post = rowWith(list(main, R.id.recyclerList_posts, 10), "Statement of purpose tips");
        assertEquals("1", ((TextView) post.findViewById(R.id.likesCount)).getText().toString());
        assertEquals("Follow", ((TextView) post.findViewById(R.id.followPostText)).getText().toString());
        assertTrue(texts(post).contains("List your research projects first"));
    }

    @Test
    public void rateCardAsksForAReasonThenOpensTheStore() throws Exception {
        RecyclerView list = list(feed(), R.id.recyclerList_posts, 10);
        int rows = list.getAdapter().getItemCount();
        // Row 9 of the first page is the rate card. Its row count is taken before, so the card's
        // removal shows as one row fewer.
        View card = row(list, 9);
        // Choosing "not really" and submitting with no reason ticked gives only the toast.
        card.findViewById(R.id.not_really_btn).performClick();
        card.findViewById(R.id.submit_btn).performClick();
        assertEquals("Select at least one reason.", ShadowToast.getTextOfLatestToast());

        card.findViewById(R.id.yes_btn).performClick();
        // Confirming the positive answer opens the app's store page, built from the package name.
        card.findViewById(R.id.ok_btn).performClick();
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertEquals(rows - 1, list.getAdapter().getItemCount());
    }

    @Test
    public void postTakesACommentAVoteAReportAndItsAuthorDeletesIt() throws Exception {
        Activity main = feed();
        rowWith(list(main, R.id.recyclerList_posts, 10), "Profile review: GRE 310").findViewById(R.id.selector_posts).performClick();
        // follow returns the post screen that the row click started.
        Activity post = StartTest.follow(main);
        assertNotNull(rowWith(list(post, R.id.recyclerList_post_view, 2), "Apply to a few safe schools"));
        ((TextView) post.findViewById(R.id.commentBox)).setText("Add your GRE section scores");
        post.findViewById(R.id.sendComment).performClick();
        StartTest.settle();
        // Row 0 of the post screen is upvoted. When the post is reopened, its likes count reads 2.
        row(list(post, R.id.recyclerList_post_view, 3), 0).findViewById(R.id.llUpVote).performClick();

        shadowOf(post).clickMenuItem(R.id.report_spam);
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The report dialog stays open until a reason is ticked. choose then ticks one and
        // confirms.
        assertTrue("no reason ticked: the dialog stays", report.isShowing());
        choose("Irrelevant discussion");
        // shows polls because the confirmation appears as a snackbar only after the reply arrives.
        shows(post, "Spam reported!");
        // The spam report is stored for post 2002 with the chosen reason.
        assertTrue(Backend.record("post_spam_reports", "post_id", "2002").contains("Irrelevant discussion"));

        // opened again, the post shows the new comment and the vote
        rowWith(list(main, R.id.recyclerList_posts, 10), "Profile review: GRE 310").findViewById(R.id.selector_posts).performClick();
        // The reopened post must list the new comment among at least 3 rows.
        RecyclerView comments = list(StartTest.follow(main), R.id.recyclerList_post_view, 3);
        assertNotNull(rowWith(comments, "Add your GRE section scores"));
        assertEquals("2", ((TextView) row(comments, 0).findViewById(R.id.likesCount)).getText().toString());

        rowWith(list(main, R.id.recyclerList_posts, 10), "Which documents did you carry").findViewById(R.id.selector_posts).performClick();
        Activity own = StartTest.follow(main);
        // This post by the signed-in user has no comments, so its screen needs only one row.
        list(own, R.id.recyclerList_post_view, 1);
        shadowOf(own).clickMenuItem(R.id.delete_post);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartTest.settle();
        // After a confirmed delete, the post screen finishes.
        assertTrue(own.isFinishing());
        // start builds a fresh feed, and the deleted post must not appear in it.
        assertNull(rowWith(list(StartTest.start(), R.id.recyclerList_posts, 10), "Which documents did you carry"));
    }

    @Test
    public void postWithCommentsStaysWhenItsAuthorDeletesItAndItsLinkOpensTheApp() throws Exception {
        Activity main = feed();
        rowWith(list(main, R.id.recyclerList_posts, 10), "F-1 visa interview done").findViewById(R.id.selector_posts).performClick();
        Activity own = StartTest.follow(main);
        list(own, R.id.recyclerList_post_view, 2);
        shadowOf(own).clickMenuItem(R.id.delete_post);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A post that has comments is refused, and its record with id 4 is still stored.
        shows(own, "Discussions with comments cannot be deleted");
        assertNotNull(Backend.record("posts", "id", "4"));

        shadowOf(own).clickMenuItem(R.id.share);
        String link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The shared link carries the category slug with id 5 and the post slug with id 4.
        assertTrue(link, link.matches("(?s).*https://mivinor.in/discussions/visa-5/f1-visa-interview-mumbai-4"));
    }

    @Test
    public void newPostGoesThroughSimilarDiscussionsAndHeadsItsCategory() throws Exception {
        Activity main = feed();
        list(main, R.id.recyclerList_posts, 10);
        main.findViewById(R.id.createPostFab).performClick();
        Activity create = StartTest.follow(main);
        // Posting an empty message and choosing a category starts no activity.
        create.findViewById(R.id.postBtn).performClick();
        choose("Visa");
        StartTest.settle();
        assertNull("an empty post goes nowhere", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ((TextView) create.findViewById(R.id.messageEditText)).setText("Visa interview questions for MS students in Chennai");
        create.findViewById(R.id.postBtn).performClick();
        // A non-empty post first opens the similar discussions screen, which lists related posts
        // before posting.
        Activity similar = StartTest.follow(create);
        assertNotNull(rowWith(list(similar, R.id.recyclerView, 2), "Visa slot availability in Chennai"));
        similar.findViewById(R.id.postDiscussion).performClick();
        main = StartTest.follow(similar);
        // The stored post carries post_category_id 5 for the Visa choice.
        assertTrue(Backend.record("posts", "content", "Visa interview questions for MS students in Chennai").contains("\"post_category_id\":5"));

        row(list(main, R.id.recyclerList_posts, 10), 2).findViewById(R.id.post_filter_layout).performClick();
        choose("Visa");
        // With the Visa filter on, the new post heads the category at row 3.
        assertTrue(texts(row(list(main, R.id.recyclerList_posts, 4), 3)).contains("Visa interview questions for MS students"));
    }

    @Test
    public void searchFindsPostsHashtagsAndPeople() throws Exception {
        Activity main = feed();
        RecyclerView feed = list(main, R.id.recyclerList_posts, 10);
        // Row 2's search button opens the search screen.
        row(feed, 2).findViewById(R.id.discussion_search_button).performClick();
        Activity search = StartTest.follow(main);
        TextView term = search.findViewById(R.id.search_post_text);
        term.setText("chennai");
        search.findViewById(R.id.btnSearch).performClick();
        RecyclerView results = list(search, R.id.recyclerView, 2);
        // Row 0 is skipped. Every later row's message must contain the term, compared in lower
        // case.
        for (int i = 1; i < results.getAdapter().getItemCount(); i++) {
            assertTrue(((TextView) row(results, i).findViewById(R.id.post_message)).getText().toString().toLowerCase().contains("chennai"));
        }
        term.setText("#profile");
        search.findViewById(R.id.btnSearch).performClick();
        results = list(search, R.id.recyclerView, 3);
        assertNotNull(rowWith(results, "Apply to a few safe schools too"));
        // A hashtag search returns matching posts plus a header row naming the tag.
        assertNotNull(rowWith(results, "Showing all discussions tagged with #profile"));
        term.setText("quokka");
        search.findViewById(R.id.btnSearch).performClick();
        StartTest.settle();
        // A term with no matches shows the no-results layout.
        assertTrue(texts(search.findViewById(R.id.noResultsLayout)).contains("No results found"));

        // mentions in a comment suggest people and hashtags
        rowWith(feed, "Profile review: GRE 310").findViewById(R.id.selector_posts).performClick();
        Activity post = StartTest.follow(main);
        TextView box = post.findViewById(R.id.commentBox);
        // Typing "@" and a prefix suggests people, and "#" and a prefix suggests hashtags, in the
        // same mentions list.
        box.setText("@roh");
        StartTest.settle();
        assertTrue(texts(post.findViewById(R.id.mentions_list)).contains("Rohan Mehta"));
        box.setText("#pro");
        StartTest.settle();
        assertTrue(texts(post.findViewById(R.id.mentions_list)).contains("profile"));
    }

    @Test
    public void followedAndTrendingUsersPostsList() throws Exception {
        Activity main = feed();
        RecyclerView feed = list(main, R.id.recyclerList_posts, 10);
        // The following screen is built directly, with the feed activity as the intent's context.
        Activity following = Robolectric.buildActivity(MyFollowingDiscussions.class, new Intent(main, MyFollowingDiscussions.class)).setup().get();
        RecyclerView posts = list(following, R.id.recyclerList_post_yocketer_view, 2);
        assertNotNull(rowWith(posts, "Profile review: GRE 310"));
        assertNotNull(rowWith(posts, "Is a three year bachelor's degree accepted"));

        // Row 0 of the feed holds the trending members strip.
        RecyclerView trending = row(feed, 0).findViewById(R.id.trending_recycler);
        View asha = rowWith(trending, "Asha Rao");
        asha.findViewById(R.id.click_layout).performClick();
        RecyclerView comments = list(StartTest.follow(main), R.id.trending_detail, 1);
        assertNotNull(rowWith(comments, "Add a few ambitious picks"));
        // The member's comment count must equal the detail list's row count. For example, 3 rows
        // give "3 Comments".
        assertEquals(((TextView) asha.findViewById(R.id.comments)).getText().toString(), comments.getAdapter().getItemCount() + " Comments");
    }

    @Test
    public void categoryPostsListTheCategoryItWasOpenedFor() throws Exception {
        // The category id goes in as a String extra, not an int.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ViewCategoryPosts.class)
                .putExtra("post_category_id", "3").putExtra("post_category_name", "Tests");
        Activity category = Robolectric.buildActivity(ViewCategoryPosts.class, open).setup().get();
        RecyclerView posts = list(category, R.id.recyclerList_post_category_view, 3);
        assertNotNull(rowWith(posts, "TOEFL or IELTS for universities in Germany?"));
        assertNull(rowWith(posts, "F-1 visa interview done at Mumbai"));
    }

    @Test
    public void aCategoryWithNoPostsSaysSo() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ViewCategoryPosts.class)
                .putExtra("post_category_id", "99").putExtra("post_category_name", "Empty");
        // A category id with no posts shows the empty message instead of a list.
        shows(Robolectric.buildActivity(ViewCategoryPosts.class, open).setup().get(), "No discussions here yet");
    }

    /** Signed in with a verified phone, the app started: it ends on Main2Activity's feed. */
    static Activity feed() throws Exception {
        SessionManagement session = StartTest.signedIn();
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);
        session.setIsPhoneVerified(true);
        return StartTest.start();
    }

    /** The activity's list once it holds at least that many rows. */
    static RecyclerView list(Activity activity, int id, int rows) throws InterruptedException {
        // Each of the 40 rounds settles, then checks that the list exists, is shown, has an
        // adapter and holds enough rows. The first round that passes returns the list.
        for (int i = 0; i < 40; i++) {
            StartTest.settle();
            RecyclerView list = activity.findViewById(id);
            if (list != null && list.isShown() && list.getAdapter() != null && list.getAdapter().getItemCount() >= rows) return list;
        }
        throw new AssertionError("the list did not load");
    }

    /** Waits, a short step at a time (a snackbar goes within seconds), until the screen shows the text. */
    static void shows(Activity activity, String text) throws InterruptedException {
        // This runs up to 100 rounds of 50 ms, about five seconds. Each round advances the main
        // looper's clock and also sleeps in real time so background replies can land.
        for (int i = 0; i < 100 && !texts(activity.getWindow().getDecorView()).contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(texts(activity.getWindow().getDecorView()).contains(text));
    }

    /** The row at that position, as the list's adapter binds it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A new holder is created and bound on every call, so any position can be read, on screen
        // or not. Clicks on it reach whatever listeners the adapter set while binding.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The first row that shows the text (the feed's banner row aside), or null. */
    static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows of view type 123 are passed over without being bound.
            if (list.getAdapter().getItemViewType(i) == 123) continue;
            View row = row(list, i);
            if (texts(row).contains(text)) return row;
        }
        return null;
    }

    /** The texts that a view and its children show. */
    static String texts(View view) {
        // A view that is not VISIBLE adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Each TextView adds its text and a newline, depth first. For example, a group holding
        // "Visa" and "Chennai" gives "Visa\nChennai\n".
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Picks the option in the dialog on screen and presses its positive button. */
    static void choose(String option) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = dialog.getListView();
        for (int i = 0; i < options.getCount(); i++) {
            // Every option whose text equals the choice is clicked. If none match, the positive
            // button is still pressed.
            if (options.getItemAtPosition(i).toString().equals(option)) options.performItemClick(null, i, i);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
