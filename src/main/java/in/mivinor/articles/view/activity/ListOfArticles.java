/*
 * Shows one article category as a paged list. onCreate reads the category from the launching
 * intent and routes that intent through onNewIntent, which handles share links or fills the
 * header. If the device is online, it starts the loading animation and runs GetAllArticles for
 * page 1; if not, it shows an ErrorFragment. Each GetAllArticles fetches one page off the UI
 * thread. Its onPostExecute either builds the adapter and scroll listener (page 1) or appends to
 * the shared list (later pages). The listener starts the next GetAllArticles when the last row
 * becomes visible, and current_page, page_count and loadingMore are shared across these steps.
 */
package in.mivinor.articles.view.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import in.mivinor.R;
import in.mivinor.articles.adapter.AdapterArticles;
import in.mivinor.articles.model.ArticleModel;
import in.mivinor.fragments.ErrorFragment;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListOfArticles extends AppCompatActivity {

    private static final String TAG = ListOfArticles.class.getSimpleName();
    /**
     * Stays 0 when the intent carries no extra; a share link can replace it with the number at the
     * end of its URL.
     */
    long category_id = 0;
    /**
     * current_page is the next page to request and starts at 1; page_count is overwritten from
     * every response and caps how far current_page advances.
     */
    int current_page = 1, page_count = 0;
    String category_name = "", category_image_link = "";
    String url_alias = "";
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    AdapterArticles adapterArticles;
    ProgressBar progressBar;
    /**
     * Keeps the scroll listener from starting a second fetch while one is running.
     */
    Boolean loadingMore = false;
    /**
     * The same list instance is handed to the adapter on page 1, so later pages only need to be
     * appended to it.
     */
    ArrayList<ArticleModel> list = new ArrayList<ArticleModel>();
    ImageView mivinorLoading, categoryBackground;
    /**
     * Assigned inside a posted runnable, so it can still be null when the first fetch finishes;
     * onPostExecute checks for that.
     */
    AnimationDrawable frameAnimation;
    Tracker tracker;
    TextView categoryText;
    CollapsingToolbarLayout collapsingToolbarLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_of_articles);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        category_id = getIntent().getLongExtra("category_id", 0);
        // getStringExtra returns null for missing extras, as with a share link; in that case the
        // header is filled later from the page 1 response.
        category_name = getIntent().getStringExtra("category_name");
        category_image_link = getIntent().getStringExtra("category_bg_link");
        url_alias = getIntent().getStringExtra("category_url_alias");

        progressBar = (ProgressBar) findViewById(R.id.articles_progress);
        layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        mivinorLoading = (ImageView) findViewById(R.id.mivinor_loading);
        categoryBackground = (ImageView) findViewById(R.id.toolbar_background);
        categoryText = (TextView) findViewById(R.id.toolbar_category_text);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

        // Runs the launching intent through the same handling as later intents. It must come after
        // the views are found, because the non-link branch writes to them. It must also come
        // before the fetch, because a link's category id has to be in place when onPreExecute
        // builds the URL. A later intent delivered by the system only updates fields and the
        // header; it starts no fetch.
        onNewIntent(getIntent());

        if (new CheckNetworkConnection(this).haveNetworkConnection()) {
            mivinorLoading.setBackgroundResource(R.drawable.anim);
            // Starting is deferred through post so it runs after the view is attached, when the
            // AnimationDrawable set just above can actually animate.
            mivinorLoading.post(new Runnable() {
                                   public void run() {
                                       frameAnimation = (AnimationDrawable) mivinorLoading.getBackground();
                                       frameAnimation.start();
                                   }
                               }
            );
            new GetAllArticles().execute();
        } else {
            Fragment fragment = new ErrorFragment();
            Bundle bundle = new Bundle();
            bundle.putString("errorAction", "no_action");
            bundle.putString("errorIcon", "\uf12a");
            bundle.putString("errorText", getString(R.string.no_internet));
            // ErrorFragment receives its action, icon and text only through these arguments.
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();
            // commitAllowingStateLoss commits even if the activity state was already saved,
            // instead of throwing.
            fragmentManager.beginTransaction().replace(R.id.fragContainer, fragment).commitAllowingStateLoss();
        }

        // Set here, before onResume first runs, which reads it.
        tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        String data = intent.getDataString();
        // An ACTION_VIEW intent with a data URI is treated as an opened share link.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // Without a login session, the activity closes and the login screen opens instead of
            // loading the category.
            if (!new SessionManagement(this).isLoggedIn()) {
                finish();
                Intent i = new Intent(getApplicationContext(), LoginMainActivity.class);
                startActivity(i);
            } else {
                try {
                    // Parses the text after the last hyphen, for example a link ending "-12" gives
                    // 12. With no hyphen, lastIndexOf returns -1 and the whole string is parsed.
                    // On failure, category_id keeps its earlier value.
                    category_id = Integer.parseInt(data.substring(data.lastIndexOf("-") + 1));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Invalid category id in link - " + data, e);
                }
            }
        } else {
            // normal category click event
            Log.d(TAG, "Not from share link");
            categoryText.setText(category_name);
            Glide.with(this)
                    .load(Urls.ARTICLE_CATEGORY_BASE_URL + category_image_link)
                    .into(categoryBackground);

            collapsingToolbarLayout.setTitle(category_name);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses whatever category_name holds at resume; for a link launch, the fetch may not have
        // filled it in yet.
        tracker.setScreenName("Article category - " + category_name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Runs any reverse shared-element transition before finishing.
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches and parses one page. An AsyncTask executes only once, so each page needs a new
     * instance.
     */
    private class GetAllArticles extends AsyncTask<Void, Void, Boolean> {

        String url = "";
        /**
         * Set only when the parser returns null. A parse exception leaves it false, so that case
         * is handled as an empty page, not an error screen.
         */
        Boolean serverDown = false;
        ArrayList<ArticleModel> pageItems = new ArrayList<ArticleModel>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread with current_page as it is now, for example category 7 and
            // page 2 gives BASE_URL + "articleCategories/view/7.json?page=2".
            url = Urls.BASE_URL + "articleCategories/view/" + category_id + ".json?page=" + current_page;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                JsonParser jsonParser = new JsonParser(ListOfArticles.this);
                JSONObject json = jsonParser.getJSONFromUrl_re(url);
                if (json == null) {
                    serverDown = true;
                    return false;
                } else {
                    page_count = json.getInt("page_count");
                    Log.d(TAG, "Link - " + url);
                    Log.d(TAG, " Response - " + json.toString());
                    JSONArray jsonArray = json.getJSONObject("articleCategory").getJSONArray("articles");
                    // The category fields are overwritten with server values, which is how a link
                    // launch gets its header text and image.
                    url_alias = json.getJSONObject("articleCategory").getString("url_alias");
                    category_name = json.getJSONObject("articleCategory").getString("name");
                    category_image_link = json.getJSONObject("articleCategory").getString("bg_image");
                    // An empty page returns false after the category fields are stored, so page 1
                    // still shows its header.
                    if (jsonArray.length() == 0) {
                        return false;
                    }
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject object = jsonArray.getJSONObject(index);
                        ArticleModel articleModel = new ArticleModel();
                        articleModel.setId(object.getInt("id"));
                        articleModel.setTitle(object.getString("title"));
                        articleModel.setContent(object.getString("excerpt"));
                        // The row image is the author's profile picture, not an article image.
                        articleModel.setImage_link(object.getJSONObject("author").getString("profile_picture_url"));
                        articleModel.setUrl_alias(object.getString("url_alias"));
                        articleModel.setAuthor_name(object.getJSONObject("author").getString("name"));
                        articleModel.setDate(object.getString("created_at"));
                        // Collected here and appended to the list the adapter holds on the UI
                        // thread in onPostExecute, so later pages appear through notifyDataSetChanged alone.
                        pageItems.add(articleModel);
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            loadingMore = false;
            if (frameAnimation != null && frameAnimation.isRunning()) {
                frameAnimation.stop();
            }
            mivinorLoading.setVisibility(View.GONE);
            if (!serverDown) {
                // The header is refreshed from the response only for the first page.
                if (current_page == 1) {
                    categoryText.setText(category_name);
                    Glide.with(ListOfArticles.this)
                            .load(Urls.ARTICLE_CATEGORY_BASE_URL + category_image_link)
                            .into(categoryBackground);

                    collapsingToolbarLayout.setTitle(category_name);
                }
                if (aBoolean) {
                    list.addAll(pageItems);
                    if (current_page > 1) {
                        progressBar.setVisibility(View.GONE);
                        adapterArticles.notifyDataSetChanged();
                    } else {
                        // The adapter and scroll listener are created once, on the first
                        // successful page. If page 1 fails, neither exists, so no later page can
                        // be requested.
                        adapterArticles = new AdapterArticles(ListOfArticles.this, list);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapterArticles);
                        recyclerView.setVisibility(View.VISIBLE);

                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            int currentFirstVisibleItem = 0, currentVisibleItemCount = 0, totalItemCount = 0, currentScrollState = 0;

                            @Override
                            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                                super.onScrollStateChanged(view, scrollState);
                                currentScrollState = scrollState;
                            }

                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                currentVisibleItemCount = layoutManager.getChildCount();
                                totalItemCount = layoutManager.getItemCount();
                                currentFirstVisibleItem =
                                        layoutManager.findFirstVisibleItemPosition();

                                isScrollCompleted();
                            }

                            private void isScrollCompleted() {
                                // Bottom reached when first visible plus visible count equals the
                                // total, for example 6 + 4 = 10 of 10 items. A visible count of 0
                                // (empty layout) never triggers.
                                if (currentVisibleItemCount > 0 && totalItemCount == (currentFirstVisibleItem + currentVisibleItemCount)) {
                                    // The user has scrolled to the bottom of the list; load the next page.
                                    if (!loadingMore) {
                                        // Set before fetching so the stream of scroll callbacks at
                                        // the bottom starts one request, not many. It is cleared
                                        // when the fetch finishes or the device is offline.
                                        loadingMore = true;
                                        // Once current_page passes page_count, loadingMore stays
                                        // true, which stops any further checks.
                                        if (current_page <= page_count) {
                                            if (new CheckNetworkConnection(ListOfArticles.this).haveNetworkConnection()) {
                                                progressBar.setVisibility(View.VISIBLE);
                                                new GetAllArticles().execute();
                                            } else {
                                                Toast.makeText(ListOfArticles.this, "No internet connection.", Toast.LENGTH_LONG).show();
                                                loadingMore = false;
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                    // With page_count 3, pages 1 to 3 move current_page to 2, 3 and then 4, after
                    // which the listener requests nothing more.
                    if (current_page <= page_count) current_page++;
                    loadingMore = false;
                } else {
                    // A failed later page does not advance current_page, so the next scroll to the
                    // bottom retries the same page.
                    if (current_page > 1) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            } else {
                // A null response on any page replaces the fragment container with the error
                // screen.
                Fragment fragment = new ErrorFragment();
                Bundle bundle = new Bundle();
                bundle.putString("errorAction", "no_action");
                bundle.putString("errorIcon", "\uf0f4");
                bundle.putString("errorText", getString(R.string.something_is_wrong));
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.fragContainer, fragment).commitAllowingStateLoss();
            }
        }
    }

}
