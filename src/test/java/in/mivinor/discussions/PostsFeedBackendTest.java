/*
 * Reads the posts feed through JsonParser.getJSONFromUrl_re, with URLs built from Urls.BASE_URL.
 * The single test makes three separate requests, each through a new parser on the Robolectric
 * application context: a page filtered to category 3, the unfiltered first page, and a path with
 * no record behind it. The class rule's backend must be in place before any request runs.
 */
package in.mivinor.discussions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendRule;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;

/** The feed's GET of posts.json through JsonParser, as the Posts screen builds it. */
@RunWith(RobolectricTestRunner.class)
public class PostsFeedBackendTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void categoryFeedListsThatCategoryAndItsSubCategoriesPinnedFirst() throws Exception {
        JSONObject feed = new JsonParser(RuntimeEnvironment.getApplication())
                .getJSONFromUrl_re(Urls.BASE_URL + "posts.json?post_category_id=3&page=1&_uniqueDeviceKey=d1");
        JSONArray posts = feed.getJSONArray("posts");
        // The category 3 filter returns two posts. The pinned one in GRE comes first and one in
        // Tests comes second, and one page holds them all.
        assertEquals(2, posts.length());
        assertTrue(posts.getJSONObject(0).getBoolean("is_pinned"));
        assertEquals("GRE", posts.getJSONObject(0).getJSONObject("post_category").getString("name"));
        assertEquals("Tests", posts.getJSONObject(1).getJSONObject("post_category").getString("name"));
        assertEquals(2, posts.getJSONObject(0).getJSONArray("post_upvotes").getJSONObject(0).getInt("count"));
        assertEquals(1, feed.getInt("page_count"));

        JSONObject all = new JsonParser(RuntimeEnvironment.getApplication()).getJSONFromUrl_re(Urls.BASE_URL + "posts.json?page=1");
        // Every post is scanned because the test does not fix where post 4 sits on the page. If no
        // post has id 4, the loop asserts nothing.
        for (int i = 0; i < all.getJSONArray("posts").length(); i++) {
            JSONObject post = all.getJSONArray("posts").getJSONObject(i);
            if (post.getInt("id") == 4) assertEquals(1, post.getInt("child_posts_count"));
        }
        // A path that matches nothing gives null from getJSONFromUrl_re, and no exception is
        // thrown.
        assertNull(new JsonParser(RuntimeEnvironment.getApplication()).getJSONFromUrl_re(Urls.BASE_URL + "posts/none.json"));
    }
}
