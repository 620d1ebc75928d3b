/*
 * Shows the discussion posts of one category in a recycler list, using the category name and id
 * passed in the intent extras. onCreate sets up the toolbar and the header text. When a network
 * connection exists, it also starts a frame animation and runs GetPosts. GetPosts builds a paged
 * URL on the UI thread and parses the JSON reply in the background into the shared postsList. Back
 * on the UI thread, it shows an empty-state layout, creates the adapter for page 1, or refreshes
 * the adapter for later pages. The activity fields current_page and page_count carry the paging
 * state from one task to the next.
 */
package in.mivinor.discussions.view.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.mivinor.R;
import in.mivinor.discussions.adapter.AdapterPostsCategory;
import in.mivinor.discussions.model.PostsModel;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewCategoryPosts extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Shared by the adapter and every GetPosts run, which appends each page's posts here from its
     * background thread, so later pages extend the first page rather than replacing it.
     */
    ArrayList<PostsModel> postsList = new ArrayList<PostsModel>();
    AdapterPostsCategory adapterPosts;
    LinearLayoutManager linearLayoutManager;
    ImageView mivinorLoading;
    AnimationDrawable frameAnimation;
    String url;
    ProgressBar progressBar_more;
    LinearLayout noPostsLayout;
    /**
     * page_count is taken from each reply; current_page is the next page to request and starts at
     * 1.
     */
    int page_count = 0, current_page = 1;
    /**
     * Cleared after any page that returns posts.
     */
    Boolean loadingMore = false;
    CheckNetworkConnection checkNetworkConnection;
    FloatingActionButton fab;
    CoordinatorLayout coordinatorLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    CollapsingToolbarLayout collapsingToolbarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_category_posts);
        toolbar = findViewById(R.id.toolbar_view_category_posts);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerView = findViewById(R.id.recyclerList_post_category_view);
        mivinorLoading = findViewById(R.id.mivinorAnimation_posts);
        progressBar_more = findViewById(R.id.progressBar_loadmorePosts);
        noPostsLayout = findViewById(R.id.noPosts_layout);

        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar_postCategory);

        String categoryName = getIntent().getStringExtra("post_category_name");
        TextView t = findViewById(R.id.categoryTitleText);
        // Produces two lines, for example "Discussions in \nSports" for a category named Sports.
        t.setText("Discussions in " + "\n" + categoryName);
        // Both titles are emptied so only the categoryTitleText view shows a heading in the
        // collapsing bar.
        setTitle("");
        collapsingToolbarLayout.setTitle("");

        linearLayoutManager = new LinearLayoutManager(this);

        checkNetworkConnection = new CheckNetworkConnection(this);
        // Without a connection no task runs, so the list, the empty layout and the animation keep
        // their layout defaults.
        if (checkNetworkConnection.haveNetworkConnection()) {

            mivinorLoading.setBackgroundResource(R.drawable.anim);
            // The start is posted to the view's queue so it runs after the current onCreate work,
            // once the background drawable set just above is in place.
            mivinorLoading.post(new Runnable() {
                @Override
                public void run() {

                    frameAnimation = (AnimationDrawable) mivinorLoading.getBackground();
                    frameAnimation.start();
                }
            });

            new GetPosts().execute();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_category_posts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //getting posts  from server in background
    private class GetPosts extends AsyncTask<Void, Void, Void> {

        /**
         * Set on the background thread and read in onPostExecute to choose what the screen shows.
         */
        Boolean serverDown = false, noPosts = false;
        String url = "";

        @Override
        protected void onPreExecute() {
            // Built on the UI thread, so the page number is read before the background work
            // begins. The category id in the query is the caller's post_category_id extra.
            url = Urls.BASE_URL + "posts.json?post_category_id=" + getIntent().getStringExtra("post_category_id") + "&page=" + current_page;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                JSONObject jsonObject = new JsonParser(ViewCategoryPosts.this).getJSONFromUrl_re(url);
                if (jsonObject != null) {
                    // Read before the posts array; if the key is absent, a JSONException is thrown
                    // and the catch treats the page as a failure.
                    page_count = jsonObject.getInt("page_count");
                    Log.d("Posts response obj - \n", jsonObject.toString());
                    JSONArray jsonArray = jsonObject.getJSONArray("posts");
                    // An empty posts array sets noPosts; onPostExecute then shows the empty layout
                    // only when this was page 1.
                    if (jsonArray.length() == 0) {
                        noPosts = true;
                    } else {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            PostsModel feedModel = new PostsModel();
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // Each post needs user.name, content, id, post_category.name,
                            // post_category.label_colour, child_posts_count, post_upvotes and
                            // posted_at. A missing key throws, and posts added earlier in the loop
                            // stay in postsList.
                            feedModel.setYocketerName(obj.getJSONObject("user").getString("name"));
                            feedModel.setMessage(obj.getString("content"));

                            feedModel.setPostId(obj.getString("id"));
                            feedModel.setCategory(obj.getJSONObject("post_category").getString("name"));
                            feedModel.setColor(obj.getJSONObject("post_category").getString("label_colour"));
                            feedModel.setComments(obj.getInt("child_posts_count"));
                            // Likes come from the first element of post_upvotes. An empty array
                            // counts as zero likes.
                            JSONArray upvotes = obj.getJSONArray("post_upvotes");
                            feedModel.setLikes(upvotes.length() > 0 ? upvotes.getJSONObject(0).getInt("count") : 0);
                            feedModel.setDate_string(obj.getString("posted_at"));

                            postsList.add(feedModel);
                        }
                    }

                } else {
                    serverDown = true;
                }
            } catch (Exception e) {
                // Exceptions are logged and the page is handled like a server failure, so the
                // page counter does not advance.
                e.printStackTrace();
                serverDown = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            mivinorLoading.setVisibility(View.GONE);
            // Null when the reply arrives before the posted runnable has started the animation.
            if (frameAnimation != null)
                frameAnimation.stop();
            Log.d("No posts - ", String.valueOf(noPosts));
            // On a failed fetch only the loading image is hidden; the list and the adapter are
            // left as they were.
            if (!serverDown) {
                if (noPosts) {
                    if (current_page == 1) {
                        noPostsLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        progressBar_more.setVisibility(View.GONE);
                    }
                } else {
                    // On later pages the adapter from page 1 already wraps postsList, so a notify
                    // is enough to show the appended items.
                    if (current_page > 1) {
                        progressBar_more.setVisibility(View.GONE);
                        Log.d("Only", "refreshed");
                        adapterPosts.notifyDataSetChanged();
                    } else {
                        // Page 1 creates the adapter over the shared list and attaches the layout
                        // manager.
                        adapterPosts = new AdapterPostsCategory(ViewCategoryPosts.this, postsList, 0);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(adapterPosts);
                        adapterPosts.notifyDataSetChanged();

                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    // Advances only while current_page <= page_count. With page_count 3, a
                    // successful page 3 moves current_page to 4, and a later page with posts
                    // leaves it at 4 because 4 <= 3 is false.
                    if (current_page <= page_count) {
                        current_page++;
                    }
                    loadingMore = false;
                }
            }
        }
    }

}
