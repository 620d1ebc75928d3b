/*
 * Shows the user's following discussions as an endless list. onCreate checks connectivity and
 * starts the first GetPosts task, and a scroll listener starts another task whenever the last row
 * comes into view while pages remain. GetPosts builds its request from the session user id and
 * current_page and parses posts in the background. Back on the main thread it creates the adapter
 * for page 1, or appends to postsList and refreshes the adapter for later pages. page_count,
 * current_page and loadingMore are shared by the listener and the task and decide whether the next
 * request is made, and a screen view is sent to the analytics tracker on every resume.
 */
package in.mivinor.discussions.view.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.mivinor.R;
import in.mivinor.discussions.adapter.AdapterPostsCategory;
import in.mivinor.discussions.model.PostsModel;
import in.mivinor.model.HelpLayout;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the logged-in user's following discussions, loaded page by page
 */
public class MyFollowingDiscussions extends AppCompatActivity {

    RecyclerView recyclerView;

    ImageView mivinorLoading;
    AnimationDrawable frameAnimation;

    HelpLayout helpLayout;
    TextView icon, msg;

    /**
     * page_count stays 0 until a response sets it from "page_count". current_page is the next page
     * to request and starts at 1. With page_count 3, pages 1, 2 and 3 load and current_page ends
     * at 4, so the check 4 <= 3 stops further requests.
     */
    int page_count = 0, current_page = 1;
    ProgressBar progressBar_more;
    /**
     * Set before a page request starts, so that repeated scroll callbacks at the end of the list
     * launch only one task at a time.
     */
    Boolean loadingMore = false;
    LinearLayoutManager linearLayoutManager;

    AdapterPostsCategory adapterPosts;
    LinearLayout noPostsLayout;
    /**
     * Collects posts across every loaded page; later pages are appended here and the adapter made
     * for page 1 is notified.
     */
    ArrayList<PostsModel> postsList = new ArrayList<>();

    CheckNetworkConnection checkNetworkConnection;

    /**
     * Obtained at the end of onCreate and used in onResume, which the lifecycle runs after
     * onCreate.
     */
    Tracker t; //Analytics

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_yocketer_posts);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerList_post_yocketer_view);
        mivinorLoading = (ImageView) findViewById(R.id.mivinorLoading);
        progressBar_more = (ProgressBar) findViewById(R.id.progressBar_loadmorePosts);
        noPostsLayout = (LinearLayout) findViewById(R.id.noPosts_layout);
        icon = (TextView) findViewById(R.id.iconText);
        msg = (TextView) findViewById(R.id.msgText);

        helpLayout = new HelpLayout(MyFollowingDiscussions.this, icon, msg);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        checkNetworkConnection = new CheckNetworkConnection(this);

        // When offline at start, no request is made and only the help layout with the no-internet
        // message is shown.
        if (checkNetworkConnection.haveNetworkConnection()) {
            mivinorLoading.setBackgroundResource(R.drawable.anim);
            // The animation is fetched and started in a posted Runnable, so frameAnimation stays
            // null until that Runnable runs.
            mivinorLoading.post(new Runnable() {
                @Override
                public void run() {
                    frameAnimation = (AnimationDrawable) mivinorLoading.getBackground();
                    frameAnimation.start();
                }
            });

            GetPosts getPosts = new GetPosts();
            getPosts.execute();
        } else {
            noPostsLayout.setVisibility(View.VISIBLE);
            helpLayout.noInternet();

        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int currentFirstVisibleItem = 0, currentVisibleItemCount = 0, totalItemCount = 0, currentScrollState = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                currentScrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // These three values describe the visible window; isScrollCompleted compares them
                // after every scroll callback.
                currentVisibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                currentFirstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                isScrollCompleted();
            }

            private void isScrollCompleted() {
                // True when the last adapter item is visible. With 10 items, the first visible at
                // position 7 and 3 visible, 7 + 3 equals 10. The count check skips an empty list.
                if (currentVisibleItemCount > 0 && totalItemCount == currentFirstVisibleItem + currentVisibleItemCount) {
                    if (!loadingMore) {
                        loadingMore = true;
                        // Requests only while pages remain; the task advances current_page after a
                        // page with posts.
                        if (current_page <= page_count) {

                            CheckNetworkConnection checkNetworkConnection = new CheckNetworkConnection(MyFollowingDiscussions.this);

                            // Connectivity is checked again before each extra page, and the footer
                            // spinner shows while that page loads.
                            if (checkNetworkConnection.haveNetworkConnection()) {
                                progressBar_more.setVisibility(View.VISIBLE);
                                GetPosts getPosts = new GetPosts();
                                getPosts.execute();
                            } else {
                                Toast.makeText(MyFollowingDiscussions.this, "No internet connection.", Toast.LENGTH_LONG).show();
                                loadingMore = false;
                            }
                        }
                    }
                }
            }
        });

        t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow, enabled in onCreate, finishes the activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen view hit each time the activity resumes, so each return to this screen is
        // counted again.
        t.setScreenName("My Following Discussions");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Fetches one page per execution; a new instance is created for every request, because an
     * AsyncTask can be executed only once.
     */
    private class GetPosts extends AsyncTask<Void, Void, Void> {

        /**
         * Flags written in doInBackground and read in onPostExecute; noPosts means the server
         * answered with an empty "posts" array.
         */
        Boolean serverDown = false, noPosts = false;
        ArrayList<PostsModel> newPosts = new ArrayList<>();
        String url = "";

        String user_id = "";

        @Override
        protected void onPreExecute() {
            user_id = new SessionManagement(MyFollowingDiscussions.this).getUserId();
            // Built on the main thread before the background work starts, so it uses current_page
            // as it was when the request began. Example: user 42 on page 2 gives
            // posts/view-user-posts/42.json?following=1&page=2 after the base URL.
            url = Urls.BASE_URL + "posts/view-user-posts/" + user_id + ".json?following=1&page=" + current_page;

            Log.d("Link : ", url);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                JsonParser jsonParser = new JsonParser(MyFollowingDiscussions.this);
                JSONObject jsonObject = jsonParser.getJSONFromUrl_re(url);

                // A null response counts as a server failure. JSON exceptions are logged and also
                // count as a server failure.
                if (jsonObject != null) {
                    // Read before the posts, so page_count is updated even when this page turns
                    // out to be empty.
                    page_count = jsonObject.getInt("page_count");
                    Log.d("Posts response obj - \n", jsonObject.toString());

                    JSONArray jsonArray = jsonObject.getJSONArray("posts");

                    if (jsonArray.length() == 0) {
                        noPosts = true;
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PostsModel postsModel = new PostsModel();

                            JSONObject obj = jsonArray.getJSONObject(i);
                            postsModel.setMessage(obj.getString("content"));

                            postsModel.setPostId(obj.getString("id"));

                            // The category name and the label colour both come from the nested
                            // post_category object.
                            postsModel.setCategory(obj.getJSONObject("post_category").getString("name"));
                            postsModel.setColor(obj.getJSONObject("post_category").getString("label_colour"));

                            postsModel.setDate_string(obj.getString("updated_at"));

                            // Every post in this list gets the fixed id "-1" rather than an author
                            // id from the response.
                            postsModel.setYocketer_id("-1");

                            newPosts.add(postsModel);
                        }
                    }

                } else {
                    serverDown = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                serverDown = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mivinorLoading.setVisibility(View.GONE);
            // frameAnimation may still be null if the Runnable posted in onCreate has not run yet.
            if (frameAnimation != null && frameAnimation.isRunning()) {
                frameAnimation.stop();
            }

            Log.d("No posts - ", String.valueOf(noPosts));

            if (!serverDown) {

                if (noPosts) {
                    // An empty first page shows the empty layout; an empty later page only hides
                    // the footer spinner.
                    if (current_page == 1) {
                        noPostsLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        progressBar_more.setVisibility(View.GONE);
                    }

                } else {
                    postsList.addAll(newPosts);
                    // Later pages reuse the existing adapter and only refresh it. Page 1 creates
                    // the adapter over postsList and makes the list visible.
                    if (current_page > 1) {
                        progressBar_more.setVisibility(View.GONE);

                        Log.d("Only", "refreshed");
                        adapterPosts.notifyDataSetChanged();
                    } else {
                        adapterPosts = new AdapterPostsCategory(MyFollowingDiscussions.this, postsList, 2, "Me");
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(adapterPosts);
                        adapterPosts.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    // current_page stops at page_count + 1, which is the point where the scroll
                    // listener's check stops further loads.
                    if (current_page <= page_count) {
                        current_page++;
                    }
                    // Cleared after posts arrive (and after a failed or offline attempt), which
                    // lets the next scroll to the end fetch again.
                    loadingMore = false;
                }

            } else {
                // A failure on any page shows the error layout and hides the footer spinner.
                noPostsLayout.setVisibility(View.VISIBLE);
                helpLayout.somethingWentWrong();
                progressBar_more.setVisibility(View.GONE);
                loadingMore = false;
            }
        }


    }
}
