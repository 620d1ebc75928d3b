/*
 * Walks the articles feature as a signed-in reader. Each test opens an activity through open,
 * which builds it and settles, then reads views, clicks, and uses follow to pick up the activity
 * the click started. The flows are: the home tabs to an article and its recommendation, read-all
 * paging, the undergrad shortcut, tag search, the author's profile, and shared links. Writes are
 * checked through Backend.record, and later screens read them back. signIn runs before every test,
 * so every flow starts signed in with providers installed.
 */
package in.mivinor.articles;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.OthersProfileActivity;
import in.mivinor.R;
import in.mivinor.articles.view.activity.ArticleSearchActivity;
import in.mivinor.articles.view.activity.ArticlesActivity;
import in.mivinor.articles.view.activity.ListOfArticles;
import in.mivinor.articles.view.activity.ViewArticle;
import in.mivinor.fragments.YocketerArticles;
import in.mivinor.utils.SessionManagement;

import static in.mivinor.start.StartTest.follow;
import static in.mivinor.start.StartTest.installProviders;
import static in.mivinor.start.StartTest.settle;
import static in.mivinor.start.StartTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Articles as a signed-in reader runs them: the home, a category, an article, its tags and author, a shared link. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * The field is per instance, and JUnit makes a new test object for each test method.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        signedIn();
        installProviders();
    }

    @Test
    public void anArticleOpensFromTheHomeAndARecommendationIsCounted() throws Exception {
        ArticlesActivity home = open(ArticlesActivity.class, new Intent(app, ArticlesActivity.class));
        // The pager holds three category tabs, and the first one is titled Admissions.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("Admissions", text(home, R.id.categoryTitle));
        // Fragment 0 is the first tab. requireView throws if that fragment has no view yet, which
        // fails the test instead of returning null.
        RecyclerView tab = home.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.recyclerView);
        assertEquals(5, tab.getAdapter().getItemCount());
        // This clicks the first child that is laid out. follow(home) then returns the activity
        // that the click started.
        tab.getChildAt(0).findViewById(R.id.article_click_layout).performClick();

        ViewArticle article = (ViewArticle) follow(home);
        assertEquals("Application Fee Waivers", text(article, R.id.article_title));
        assertEquals(4, ((RecyclerView) article.findViewById(R.id.recyclerViewSimilarArticles)).getAdapter().getItemCount());
        assertEquals("More by Asha Rao", text(article, R.id.author_articles_header));
        assertEquals("0 recommended", text(article, R.id.number_of_recommendations));
        article.findViewById(R.id.recommendBtn).performClick();
        settle();
        // The recommendation is checked in stored data: the article_responses record found by
        // article_id 7003 must contain user_id 1.
        assertTrue(Backend.record("article_responses", "article_id", "7003").contains("\"user_id\":1"));

        // A fresh screen for the same article reads the count again. It goes from 0 to 1, and the
        // button hides once the reader has recommended.
        ViewArticle again = open(ViewArticle.class, new Intent(app, ViewArticle.class).putExtra("article_id", 7003));
        assertEquals("1 recommended", text(again, R.id.number_of_recommendations));
        assertEquals(View.GONE, again.findViewById(R.id.recommendBtn).getVisibility());
    }

    @Test
    public void readAllListsTheCategoryPageByPage() throws Exception {
        ArticlesActivity home = open(ArticlesActivity.class, new Intent(app, ArticlesActivity.class));
        home.findViewById(R.id.read_all).performClick();
        ListOfArticles list = (ListOfArticles) follow(home);
        assertEquals("Admissions", text(list, R.id.toolbar_category_text));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Scrolling to the last row is what asks for more rows. After settling, the count is still
        // 5.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        settle();
        assertEquals(5, rows.getAdapter().getItemCount());
    }

    @Test
    public void anUndergradReaderGoesStraightToTheSatActGuide() throws Exception {
        // With the undergrad flag set before the home opens, follow returns a category list titled
        // SAT / ACT that holds one article.
        new SessionManagement(app).setIsUndergrad(true);
        ListOfArticles guide = (ListOfArticles) follow(open(ArticlesActivity.class, new Intent(app, ArticlesActivity.class)));
        assertEquals("SAT / ACT", text(guide, R.id.toolbar_category_text));
        assertEquals(1, ((RecyclerView) guide.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aTagOfAnArticleListsTheArticlesWithIt() throws Exception {
        ViewArticle article = open(ViewArticle.class, new Intent(app, ViewArticle.class).putExtra("article_id", 7002));
        ((RecyclerView) article.findViewById(R.id.article_tag_list)).getChildAt(0).performClick();
        // The click on the article's first tag chip starts the search activity, which follow
        // returns.
        ArticleSearchActivity search = (ArticleSearchActivity) follow(article);
        assertEquals("Showing All articles tagged with #masters", text(search, R.id.article_search_header));
        assertEquals(4, ((RecyclerView) search.findViewById(R.id.article_search_rv)).getAdapter().getItemCount());

        EditText box = search.findViewById(R.id.article_search_text_box);
        // Typing a term with no matches and settling makes the no-results layout visible.
        box.setText("no-such-tag");
        settle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.article_search_no_results_layout).getVisibility());
    }

    @Test
    public void theAuthorOfAnArticleOpensWithTheirArticles() throws Exception {
        ViewArticle article = open(ViewArticle.class, new Intent(app, ViewArticle.class).putExtra("article_id", 7001));
        article.findViewById(R.id.author_layout_2).performClick();
        OthersProfileActivity profile = (OthersProfileActivity) follow(article);
        settle();
        for (Fragment fragment : profile.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof YocketerArticles) {
                RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView);
                assertEquals(6, list.getAdapter().getItemCount());
                return;
            }
        }
        throw new AssertionError("the author's articles did not open");
    }

    @Test
    public void aSharedLinkOpensTheArticleAgain() throws Exception {
        ViewArticle article = open(ViewArticle.class, new Intent(app, ViewArticle.class).putExtra("article_id", 7002));
        shadowOf(article).clickMenuItem(R.id.menu_item_share);
        // The share is read from the application's shadow. Its EXTRA_TEXT holds the link inside
        // other text.
        String text = shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        String link = text.replaceAll("(?s).*?(https://mivinor\\.in/blog/\\S+).*", "$1");
        // The intent carries only the view action and the link, so the article to show comes from
        // the URI alone.
        ViewArticle opened = open(ViewArticle.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals("Funding Your Masters Abroad", text(opened, R.id.article_title));

        // a link that ends in no article id opens the articles home instead
        open(ViewArticle.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://mivinor.in/blog/admissions/funding")));
        // getIntExtra falls back to 0 when the extra is absent, so a start with no fragmentCode
        // fails this check instead of passing.
        assertEquals(9, shadowOf(app).getNextStartedActivity().getIntExtra("fragmentCode", 0));
    }

    @Test
    public void aLinkWithNoIdBetweenItsHyphenAndQueryOpensTheArticlesHome() throws Exception {
        // The link has a hyphen directly followed by a query string, so no digits come before the
        // "?".
        open(ViewArticle.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://mivinor.in/blog/admissions/funding-?utm_source=share")));
        assertEquals(9, shadowOf(app).getNextStartedActivity().getIntExtra("fragmentCode", 0));
    }

    /** Creates the activity from the intent its caller builds and lets its replies arrive. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // The type parameter lets callers get the concrete activity back without a cast.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    public static String text(Activity activity, int id) {
        // A missing id or a view that is not a TextView throws here instead of returning text.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
