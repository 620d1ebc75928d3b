/*
 * Shows one user's posts as a paged list in a fragment, with each page fetched from the server by
 * a background task. The user id and name come from the fragment arguments. Three things can fetch
 * from page 1 again: the first view creation when a network is present, a swipe-to-refresh, and a
 * "refreshPosts" flag in shared preferences found on resume. Scrolling to the end of the list
 * fetches the next page. Each GetPosts task builds its URL from current_page and parses the JSON
 * reply into PostsModel items. Back on the main thread it either creates the adapter (page 1) or
 * appends to postsList and notifies it. The scroll listener and the task share current_page,
 * page_count and loadingMore, which gate paging.
 */
package in.mivinor.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import in.mivinor.R;
import in.mivinor.discussions.adapter.AdapterPostsCategory;
import in.mivinor.discussions.model.PostsModel;
import in.mivinor.model.HelpLayout;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YocketerPosts extends Fragment {

    CoordinatorLayout coordinatorLayout;

    RecyclerView recyclerView;
    AdapterPostsCategory adapterPosts;

    ProgressBar progressBar_more;

    /**
     * Backing list of the adapter: each fetched page is appended here, and the refresh paths clear
     * it before requesting page 1 again.
     */
    ArrayList<PostsModel> postsList = new ArrayList<PostsModel>();

    SwipeRefreshLayout swipeRefreshLayout;

    CheckNetworkConnection checkNetworkConnection;

    LinearLayoutManager linearLayoutManager;

    TextView title;

    /**
     * page_count is overwritten from every reply; current_page is the next page to request,
     * starting at 1 and advanced after each non-empty page while it is at most page_count. With
     * page_count 3, pages 1, 2 and 3 are requested, then current_page becomes 4 and scrolling
     * requests nothing more.
     */
    int page_count = 0;
    int current_page = 1;
    /**
     * Keeps the scroll listener from starting another fetch while one is pending; it is cleared
     * after a non-empty page or when the network check fails.
     */
    Boolean loadingMore = false;

    String yocketer_id, yocketer_name;

    LinearLayout noPostsLayout;
    ImageView mivinorLoading;
    AnimationDrawable frameAnimation;
    TextView iconText, msgText;
    HelpLayout helpLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yocketer_posts, container, false);

        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.parentLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
        // Refresh stays disabled until a fetch returns at least one post, so an empty or
        // still-loading list cannot be pulled.
        swipeRefreshLayout.setEnabled(false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerList_posts);
        mivinorLoading = (ImageView) view.findViewById(R.id.mivinorAnimation_posts);

        noPostsLayout = (LinearLayout) view.findViewById(R.id.noPosts_layout);

        progressBar_more = (ProgressBar) view.findViewById(R.id.progressBar_loadmorePosts);

        title = (TextView) view.findViewById(R.id.title);

        iconText = (TextView) view.findViewById(R.id.iconText);
        msgText = (TextView) view.findViewById(R.id.helpText);
        helpLayout = new HelpLayout(getActivity(), iconText, msgText);

        if (getArguments() != null) {
            yocketer_id = getArguments().getString("yocketer_id");
            yocketer_name = getArguments().getString("yocketer_name");
        }

        // The arguments must supply "yocketer_name", since it is dereferenced here; the value "ME"
        // in any letter case hides the title.
        if (yocketer_name.equalsIgnoreCase("ME")) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
        }


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("onView created", "..yocketer posts fragment");

        /**
         *
         * Recyclerview to show a list of posts of the specified yocketer
         * 1. Fetch all the posts of the specified yocketer from server
         * 2. If fetched, display otherwise show a message as No posts
         *
         */

        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        checkNetworkConnection = new CheckNetworkConnection(getActivity());

        // The loading animation and the first fetch start only with a connection; otherwise the
        // empty layout shows the no-internet message.
        if (checkNetworkConnection.haveNetworkConnection()) {
            mivinorLoading.setBackgroundResource(R.drawable.anim);
            // Starting the animation is posted to the view's queue so it runs after view creation
            // finishes; onPostExecute later stops frameAnimation.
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


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes onPostExecute build a fresh adapter instead of
                // appending.
                current_page = 1;
                if (checkNetworkConnection.haveNetworkConnection()) {
                    postsList.clear();
                    GetPosts getPosts = new GetPosts();
                    getPosts.execute();
                } else {
                    Snackbar.make(coordinatorLayout, "No internet connection", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            int currentFirstVisibleItem = 0, currentVisibleItemCount = 0, totalItemCount = 0, currentScrollState = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                this.currentScrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The three counts are refreshed on every scroll event before the end-of-list
                // test.
                currentVisibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                currentFirstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                isScrollCompleted();
            }

            private void isScrollCompleted() {
                // The end is reached when first visible position plus visible child count equals
                // the item total, e.g. 20 items, first visible 15, 5 children gives 20, so the
                // next page is requested; the count > 0 test skips an empty list.
                if (currentVisibleItemCount > 0 && totalItemCount == (currentFirstVisibleItem + currentVisibleItemCount) && !(loadingMore)) {
                    loadingMore = true;
                    Log.d("LoadingMore", "- True");
                    // Past the last page no request is made and loadingMore stays true.
                    if (current_page <= page_count) {
                        CheckNetworkConnection checkNetworkConnection = new CheckNetworkConnection(getActivity());
                        if (checkNetworkConnection.haveNetworkConnection()) {
                            progressBar_more.setVisibility(View.VISIBLE);
                            GetPosts getPosts = new GetPosts();
                            getPosts.execute();
                        } else {
                            Toast.makeText(getActivity(), "No internet connection.", Toast.LENGTH_LONG).show();
                            // Cleared so a later scroll can try again.
                            loadingMore = false;
                        }
                    }

                }

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK is only logged; the list is not reloaded here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Log.d("On Activity result", "- OK");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("onResume", "..yocketer posts fragment");
        // Another screen can set "refreshPosts" in the "mivinor" preferences; it is cleared first
        // so each flag triggers one reload.
        SharedPreferences preferences = getActivity().getSharedPreferences("mivinor", Context.MODE_PRIVATE);

        Boolean refresh = preferences.getBoolean("refreshPosts",false);
        if (refresh) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("refreshPosts",false);
            editor.apply();

            // The list is hidden and current_page reset, so the page 1 result decides whether the
            // list or the empty layout is shown.
            recyclerView.setVisibility(View.GONE);
            current_page = 1;
            if (checkNetworkConnection.haveNetworkConnection()) {
                postsList.clear();
                mivinorLoading.setVisibility(View.VISIBLE);
                mivinorLoading.setBackgroundResource(R.drawable.anim);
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
        }
    }

    /**
     * Fetches one page; network and parsing run in doInBackground into newPosts, which is merged
     * into postsList only on the main thread in onPostExecute.
     */
    private class GetPosts extends AsyncTask<Void, Void, Void> {

        String url = "";

        Boolean noPosts = false, serverDown = false;

        ArrayList<PostsModel> newPosts = new ArrayList<PostsModel>();

        @Override
        protected void onPreExecute() {
            // Built on the main thread before the background work, so it fixes the page at start,
            // e.g. id 42 and page 2 give BASE_URL + "posts/view-user-posts/42.json?page=2".
            url = Urls.BASE_URL + "posts/view-user-posts/" + yocketer_id + ".json?page=" + current_page;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                JsonParser jsonParser = new JsonParser(getActivity());

                JSONObject jsonObject = jsonParser.getJSONFromUrl_re(url);
                if(jsonObject != null) {
                    // page_count is written here on the background thread and read by the scroll
                    // listener on the main thread.
                    page_count = jsonObject.getInt("page_count");

                    Log.d("Posts response obj - \n", jsonObject.toString());

                    JSONArray postsArray = jsonObject.getJSONArray("posts");
                    // An empty "posts" array is reported as noPosts, not as an error.
                    if (postsArray.length() == 0) {
                        noPosts = true;
                    } else {
                        for (int i = 0; i < postsArray.length(); i++) {

                            PostsModel model = new PostsModel();

                            JSONObject obj = postsArray.getJSONObject(i);
                            model.setMessage(obj.getString("content"));
                            model.setPostId(obj.getString("id"));
                            // Category name and label colour come from the nested "post_category"
                            // object; a missing key throws and the catch treats the whole page as
                            // a server failure.
                            model.setCategory(obj.getJSONObject("post_category").getString("name"));
                            model.setColor(obj.getJSONObject("post_category").getString("label_colour"));
                            model.setDate_string(obj.getString("updated_at"));
                            model.setYocketer_id(yocketer_id);

                            newPosts.add(model);
                        }
                    }
                }else {
                    // A null reply and any exception both end up as serverDown.
                    serverDown = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                serverDown = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // UI updates are skipped when the fragment is no longer attached to its activity.
            if (isAdded()) {
                mivinorLoading.setVisibility(View.GONE);
                // Stops the animation started before the fetch.
                if (frameAnimation.isRunning())
                    frameAnimation.stop();
                Log.d("No posts - ", String.valueOf(noPosts));
                swipeRefreshLayout.setRefreshing(false);

                if (!serverDown) {
                    if (noPosts) {
                        // An empty first page shows the empty layout; an empty later page only
                        // hides the bottom spinner.
                        if (current_page == 1) {
                            noPostsLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            progressBar_more.setVisibility(View.GONE);
                        }
                    } else {
                        swipeRefreshLayout.setEnabled(true);
                        postsList.addAll(newPosts);
                        // Later pages reuse the adapter and notify it; page 1 creates a new
                        // adapter over the same postsList, passing 1 and the user name.
                        if (current_page > 1) {
                            progressBar_more.setVisibility(View.GONE);
                            Log.d("Only", "refreshed");
                            adapterPosts.notifyDataSetChanged();
                        } else {
                            adapterPosts = new AdapterPostsCategory(getActivity(), postsList, 1, yocketer_name);
                            recyclerView.setAdapter(adapterPosts);
                            adapterPosts.notifyDataSetChanged();
                            recyclerView.setVisibility(View.VISIBLE);
                            noPostsLayout.setVisibility(View.GONE);
                        }
                        // Advances only while current_page is at most page_count, so it stops one
                        // past the last page.
                        if (current_page <= page_count) {
                            current_page++;
                        }
                        loadingMore = false;
                    }
                } else {
                    // On failure the spinner hides and helpLayout shows a generic error, while
                    // loadingMore and current_page keep their values.
                    progressBar_more.setVisibility(View.GONE);
                    helpLayout.somethingWentWrong();
                }
            }

        }
    }
}
