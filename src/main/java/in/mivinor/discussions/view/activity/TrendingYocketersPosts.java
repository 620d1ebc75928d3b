/*
 * Shows, page by page, the comments one user has posted across discussions, each with the
 * discussion it belongs to and that discussion's category. The user id arrives as the "post_id"
 * extra and forms part of the request path, and GetTrendingData fetches one page per run using
 * current_page. The first successful page creates the layout manager and adapter over
 * trendingDetailModelList. Later pages append to that same list and notify the adapter. A scroll
 * listener starts the next page when the last row comes into view, and current_page and pageCount
 * decide when paging stops.
 */
package in.mivinor.discussions.view.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.discussions.adapter.TrendingDetailAdpater;
import in.mivinor.discussions.model.TrendingDetailModel;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrendingYocketersPosts extends AppCompatActivity {

    String yocketerId;
    public RecyclerView trendingRecycler;
    public LinearLayoutManager linearLayoutManager;
    /**
     * The adapter holds this same list object, so rows are added to it in place on the main
     * thread, followed by notifyDataSetChanged.
     */
    public List<TrendingDetailModel> trendingDetailModelList = new ArrayList<>();
    public TrendingDetailAdpater trendingDetailAdpater;
    private ProgressBar progressBar, initialLoading;
    /**
     * current_page is the next page to request, starting at 1; pageCount is the total reported by
     * the server and stays 0 until a response arrives.
     */
    private int current_page = 1;
    private int pageCount = 0;
    /**
     * loadingMore is set by the scroll check before a fetch and cleared in onPostExecute, so no
     * second scroll fetch starts while one is pending; shownOnce limits the full-screen spinner to
     * the first load.
     */
    boolean loadingMore = false, shownOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trending_yocketers_posts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_loadmoreSP);
        initialLoading = (ProgressBar) findViewById(R.id.progressBar);
        yocketerId = getIntent().getStringExtra("post_id");
        // Nothing loads without yocketerId. The fetch may start before trendingRecycler is assigned,
        // because onPostExecute runs on the main thread only after onCreate returns.
        if(yocketerId != null)
            new GetTrendingData(yocketerId).execute();

        trendingRecycler = (RecyclerView) findViewById(R.id.trending_detail);
        trendingRecycler.addOnScrollListener(new RecyclerView.OnScrollListener(){

            int currentFirstVisibleItem = 0, currentVisibleItemCount = 0, totalItemCount = 0, currentScrollState = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentVisibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                currentFirstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                isScrollCompleted();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                currentScrollState = newState;
            }

            private void isScrollCompleted() {
                /** when the scroll reached the end and current_page does not exceed page count, load more items **/
                if (currentVisibleItemCount > 0 && totalItemCount == (currentFirstVisibleItem + currentVisibleItemCount) && !loadingMore) {
                    // loadingMore is set before the page check, so once current_page has passed
                    // pageCount it stays true and further scrolls start nothing; here only the
                    // no-connection branch clears it.
                    loadingMore = true;
                    if(current_page <= pageCount) {
                        Log.d("current_page", String.valueOf(current_page));
                        Log.d("page_count", String.valueOf(pageCount));
                        if (new CheckNetworkConnection(TrendingYocketersPosts.this).haveNetworkConnection()) {
                            progressBar.setVisibility(View.VISIBLE);
                            new GetTrendingData(yocketerId).execute();
                        } else {
                            Toast.makeText(TrendingYocketersPosts.this, "No internet connection.", Toast.LENGTH_LONG).show();
                            loadingMore = false;
                        }
                    }
                }
            }
        });

        String name = getIntent().getStringExtra("name");
        if(name != null)
            setTitle("Comments by " + name);
        else
            setTitle("Comments");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
                finish();
        }

        // Every menu item is reported as handled, including ones other than home, so none reaches
        // the superclass.
        return true;
    }

    /**
     * One run fetches one page, and params is the user id; url is built in onPreExecute from the
     * current_page value at that moment, so the page number is fixed before the background work
     * starts.
     */
    private class GetTrendingData extends AsyncTask<String, Void, Void> {

        String url, params;
        Boolean serverDown = false;
        List<TrendingDetailModel> newRows = new ArrayList<>();

        public GetTrendingData(String params){
            this.params = params;
        }

        @Override
        protected Void doInBackground(String... args) {

            JsonParser jsonParser = new JsonParser(TrendingYocketersPosts.this);
            JSONObject json = jsonParser.getJSONFromUrl_re(url);
            if (json != null){
                // An empty object leaves serverDown false and adds no rows, so it is handled as an
                // empty page rather than an error.
                if(json.length() > 0){
                    serverDown = false;
                    // optInt yields 0 when page_count is missing, and with pageCount 0 the checks
                    // current_page <= pageCount fail, so no further page is requested.
                    pageCount = json.optInt("page_count");
                    JSONArray posts = json.optJSONArray("posts");
                    for(int i = 0; posts != null && i < posts.length(); i++){
                        JSONObject post = posts.optJSONObject(i);
                        TrendingDetailModel trendingDetailModel = new TrendingDetailModel();
                        trendingDetailModel.setComment(post.optString("content"));
                        JSONObject parent_post = post.optJSONObject("parent_post");
                        trendingDetailModel.setDiscussionName(parent_post.optString("content"));
                        trendingDetailModel.setPostId(parent_post.optString("id"));

                        JSONObject post_category = post.optJSONObject("post_category");
                        trendingDetailModel.setPostedIn(post_category.optString("name"));
                        trendingDetailModel.setLabelColor(post_category.optString("label_colour"));
                        // Rows are collected here and moved into the list the adapter holds in
                        // onPostExecute.
                        newRows.add(trendingDetailModel);
                    }
                }
            }
            else serverDown = true;

            return null;
        }

        @Override
        protected void onPreExecute() {
            // For user id 15 on the second page this gives BASE_URL +
            // "posts/view_user_child_posts/15.json?page=2".
            url = Urls.BASE_URL + "posts/view_user_child_posts/"+params+".json?page="+current_page;
            if(!shownOnce)
                initialLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {
            if(!shownOnce) {
                initialLoading.setVisibility(View.GONE);
                shownOnce = true;
            }
            if(!serverDown){
                trendingDetailModelList.addAll(newRows);
                // Page 1 builds the layout manager and adapter; later pages only hide the
                // load-more spinner and notify the adapter that is already attached.
                if(current_page > 1){
                    progressBar.setVisibility(View.GONE);
                    trendingDetailAdpater.notifyDataSetChanged();
                }

                else{
                    linearLayoutManager = new LinearLayoutManager(TrendingYocketersPosts.this);
                    trendingDetailAdpater = new TrendingDetailAdpater(yocketerId, TrendingYocketersPosts.this, trendingDetailModelList);
                    trendingRecycler.setLayoutManager(linearLayoutManager);
                    trendingRecycler.setAdapter(trendingDetailAdpater);
                }

                // current_page advances only while it is within pageCount: with pageCount 3,
                // loading pages 1, 2 and 3 moves it to 2, 3 and 4, and the scroll check 4 <= 3
                // then fails, which ends the paging.
                if(current_page <= pageCount)
                    current_page = current_page + 1;

                Log.d("current_page", String.valueOf(current_page));
                Log.d("page_count", String.valueOf(pageCount));
                loadingMore = false;
            }
            else {
                // When a later page fails, current_page is unchanged and loadingMore is cleared,
                // so the next scroll to the end requests the same page again.
                Toast.makeText(TrendingYocketersPosts.this, "Check network connection.", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                loadingMore = false;
            }
        }

    }
}
