/*
 * Shows the paged discussion feed. onActivityCreated calls LoadPosts, which starts a GetPosts
 * task: it builds a URL from current_page (plus post_category_id when category sorting is on) and
 * parses posts, trending users and banner modules off the UI thread. In onPostExecute it builds a
 * new AdapterPosts for page 1, or for later pages appends to postsList and notifies the existing
 * adapter. A scroll listener asks for the next page when the last row shows, guarded by
 * loadingMore and page_count. The filter control opens category dialogs that read categories
 * stored by SaveCategories, and these, swipe refresh, a CreatePost result and the session refresh
 * flag all reload from page 1.
 */
package in.mivinor.discussions.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import in.mivinor.R;
import in.mivinor.base.BaseFragment;
import in.mivinor.db.DatabaseHandler;
import in.mivinor.discussions.adapter.AdapterPosts;
import in.mivinor.discussions.db.entities.TrendingYocketer;
import in.mivinor.discussions.model.PostCategoryModel;
import in.mivinor.discussions.model.PostsModel;
import in.mivinor.discussions.view.activity.CreatePost;
import in.mivinor.fragments.ErrorFragment;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.main.Main2Activity;
import in.mivinor.model.BannerObj;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.CommonFunctionsKt;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's filter callback, so the filter control shown inside AdapterPosts calls
 * back into onFilterClick on this fragment.
 */
public class Posts extends BaseFragment implements AdapterPosts.OnFilterClickListener {
    RecyclerView recyclerView;
    AdapterPosts adapterPosts;
    CheckNetworkConnection checkNetworkConnection;
    AnimationDrawable frameAnimation;
    /**
     * fab is a LinearLayout acting as the create-post button, hidden or shown by
     * setCreatePostFABVisibility; noPostsLayout is shown only when page 1 comes back empty.
     */
    LinearLayout noPostsLayout,fab;
    ImageView mivinorLoading;
    ProgressBar progressBar_more;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView.OnScrollListener onScrollListener;
    LinearLayoutManager linearLayoutManager;
    ArrayList<PostsModel> postsList = new ArrayList<>();
    CoordinatorLayout coordinatorLayout;
    /**
     * page_count is the total from the last response; current_page is the next page to request,
     * starts at 1 and only grows after a non-empty page while it is still at most page_count.
     */
    int page_count = 0;
    int current_page = 1;
    /**
     * loadingMore stops a second page fetch while one is in flight; sortingByCategory makes
     * GetPosts use the category URL instead of the all-posts URL.
     */
    Boolean loadingMore = false,sortingByCategory=false;
    boolean hasComments;
    /**
     * helpText is the header text handed to a new adapter on page 1; an empty post_category_id
     * means no category has been picked.
     */
    String helpText, post_category_id = "",categoryName="" ;
    /**
     * Replaced by GetPosts on every successful fetch and read only when page 1 builds the adapter.
     */
    private List<TrendingYocketer> trendingYocketerList = new ArrayList<>();
    private ArrayList<BannerObj> bannerList = new ArrayList<>();
    private ArrayList<String> mentionedYocketers = new ArrayList<>();
    SessionManagement session;
    SharedPreferences prefs;
    /**
     * Passed to the AdapterPosts constructor; set true when the category dialog opens and false
     * when the filter is cleared.
     */
    boolean isFilterActive=false;
    TextView tvCreatePost;

    /**
     * Filled only by showSubCategories; showMainCategories builds local lists with the same names,
     * so these fields hold subcategories, and GetPosts takes their first entry when sorting by
     * category with no id.
     */
    List<Integer> idList = new ArrayList<>();
    final List<String> nameList = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only finds views and builds the scroll listener here; the listener is attached by
        // GetPosts.onPostExecute once a page has loaded, not at creation.
        View v = inflater.inflate(R.layout.fragment_posts, container, false);
        getActivity().setTitle("Discussions");
        coordinatorLayout = (CoordinatorLayout) v.findViewById(R.id.parentLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_to_refresh);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerList_posts);
        fab = (LinearLayout) v.findViewById(R.id.createPostFab);
        mivinorLoading = (ImageView) v.findViewById(R.id.mivinorAnimation_posts);
        noPostsLayout = (LinearLayout) v.findViewById(R.id.noPosts_layout);
        progressBar_more = (ProgressBar) v.findViewById(R.id.progressBar_loadmorePosts);
        session = new SessionManagement(getActivity());
        tvCreatePost = (TextView) v.findViewById(R.id.tvCreatePost);
        // One listener object reused for the life of the view; swipe refresh detaches it and each
        // non-empty page attaches it again.
        onScrollListener = new RecyclerView.OnScrollListener() {

            // Last measurements taken in onScrolled, read by isScrollCompleted on the same call.
            int currentFirstVisibleItem = 0;
            int currentVisibleItemCount = 0;
            int totalItemCount = 0;
            int currentScrollState = 0;

            @Override
            public void onScrollStateChanged (RecyclerView view, int scrollState) {

                super.onScrollStateChanged(view, scrollState);
                this.currentScrollState = scrollState;
                // Any scroll state change brings the create button back if
                // setCreatePostFABVisibility had hidden it.
                if (fab.getVisibility() == View.GONE) {
                    fab.setVisibility(View.VISIBLE);
                }

            }
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy){

                super.onScrolled(view, dx, dy);
                // getChildCount is the number of row views currently laid out, used as the visible
                // count.
                currentVisibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                currentFirstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                isScrollCompleted();
                linearLayoutManager.findFirstCompletelyVisibleItemPosition();



                // A positive dy means scrolling down, which hides the create-post label; scrolling
                // up or a zero delta shows it again.
                if (dy > 0) {
                    tvCreatePost.setVisibility(View.GONE);
                }
                else {
                    tvCreatePost.setVisibility(View.VISIBLE);
                }


            }

            // Loads the next page once the last item becomes visible
            private void isScrollCompleted() {
                // Worked case: 20 rows, first visible position 15 and 5 laid-out children give 15
                // + 5 = 20, equal to the total, so the end is reached.
                if (currentVisibleItemCount > 0 && totalItemCount == (currentFirstVisibleItem + currentVisibleItemCount)&&!loadingMore) {
                    // The flag is set before the page and network checks. Past the last page it
                    // stays true and scrolling starts nothing more. Only a later non-empty page
                    // clears it.
                    loadingMore = true;
                    if (current_page <= page_count) {
                        if(new CheckNetworkConnection(getActivity()).haveNetworkConnection()) {
                            progressBar_more.setVisibility(View.VISIBLE);
                            // GetPosts reads current_page in its onPreExecute, so this requests
                            // the page number advanced by the previous onPostExecute.
                            new GetPosts().execute();
                        }else{
                            Toast.makeText(getActivity(),"No internet connection.",Toast.LENGTH_LONG).show();
                            loadingMore = false;
                        }
                    }

                }

            }
        };

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The layout manager must exist before any scroll, since onScrolled reads it for all three
        // counts.
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        checkNetworkConnection = new CheckNetworkConnection(getActivity());
        // With a connection the loading animation starts and categories are fetched for the filter
        // dialogs; the posts themselves are loaded by onActivityCreated through LoadPosts. Without
        // one the host container is swapped for ErrorFragment.
        if (checkNetworkConnection.haveNetworkConnection()) {
            mivinorLoading.setBackgroundResource(R.drawable.anim);
            // Starting the frame animation is posted to a later turn of the UI message queue,
            // after the background resource has been applied.
            mivinorLoading.post(new Runnable() {
                @Override
                public void run() {
                    frameAnimation = (AnimationDrawable) mivinorLoading.getBackground();
                    frameAnimation.start();
                }
            });
            new SaveCategories().execute();
        } else {
            Fragment fragment = new ErrorFragment();
            Bundle arg = new Bundle();
            arg.putString("errorAction", Posts.class.getCanonicalName().toString());
            arg.putString("errorIcon", "\uf12a");
            arg.putString("errorText", getActivity().getResources().getString(R.string.no_internet));
            fragment.setArguments(arg);
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, fragment).commit();
            }

        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-in users open CreatePost with request code 1, which onActivityResult
                // matches to reload the feed; others get a snackbar whose action opens the login
                // screen.
                if (session.isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), CreatePost.class);
                    startActivityForResult(intent, 1);
                    getActivity().overridePendingTransition(R.anim.enter_from_bottom, android.R.anim.fade_out);
                } else {
                    prefs = getActivity().getSharedPreferences("mivinor", Context.MODE_PRIVATE);
                    Snackbar snackbar = Snackbar
                            .make(coordinatorLayout, "Log In or Sign Up to start a discussion", Snackbar.LENGTH_LONG)
                            .setAction("SIGN UP", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                                }
                            });

                    snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
                    snackbar.show();
                }

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to page 1 and detaches the scroll listener so no load-more runs during
                // the refresh; onPostExecute clears postsList while isRefreshing is still true and
                // then attaches the listener again.
                current_page = 1;
                recyclerView.removeOnScrollListener(onScrollListener);
                if (checkNetworkConnection.haveNetworkConnection()) {
                    new GetPosts().execute();
                } else {
                    Snackbar.make(coordinatorLayout, "No internet connection", Snackbar.LENGTH_LONG).show();
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen view named All Discussions on every resume, not only the first.
        Tracker tracker = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        tracker.setScreenName("All Discussions");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        try {
            GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A comment sent from the list, or a post deleted in ViewPosts, set "refreshPosts": the
        // feed then reloads from page 1.
        if (session.getPostRefresh() && adapterPosts != null) {
            // The flag is cleared first so one request causes one reload; the adapterPosts null
            // check skips the first resume after creation, which onActivityCreated already covers.
            session.setPostRefresh(false);
            current_page = 1;
            LoadPosts();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initial load; current_page is still at its starting value of 1.
        LoadPosts();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivity result", "" + requestCode);
        // Request code 1 is the one the create button uses, so only a finished CreatePost with
        // RESULT_OK reloads the feed from page 1.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            current_page = 1;
            LoadPosts();
        }

    }

    /**
     * Hides the list and empties postsList before fetching, because onPostExecute only appends. It
     * doesn't reset current_page; callers that reload set it to 1 first.
     */
    public void LoadPosts() {
        //Clears the view
        recyclerView.setVisibility(View.GONE);
        postsList.clear();
        if (checkNetworkConnection.haveNetworkConnection()) {
            mivinorLoading.setVisibility(View.VISIBLE);
            mivinorLoading.setBackgroundResource(R.drawable.anim);
            mivinorLoading.post(new Runnable() {
                @Override
                public void run() {
                    frameAnimation = (AnimationDrawable) mivinorLoading.getBackground();
                    frameAnimation.start();
                }
            });
            new GetPosts().execute();
        } else {
            Fragment fragment = new ErrorFragment();
            Bundle arg = new Bundle();
            arg.putString("errorAction", Posts.class.getCanonicalName());
            arg.putString("errorIcon", "\uf12a");
            arg.putString("errorText", getActivity().getResources().getString(R.string.no_internet));
            fragment.setArguments(arg);
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, fragment).commit();
            }
        }
    }

    /**
     * Fetches one page: onPreExecute builds the URL on the UI thread, doInBackground parses into
     * tempList and the flags, onPostExecute merges into postsList and updates views. An AsyncTask
     * runs once, so each fetch creates a new instance.
     */
    private class GetPosts extends AsyncTask<Void, Void, Void> {
        String deviceInfo;
        /**
         * serverDown marks a null response or one without active_users; noPosts marks an empty
         * posts array; isDeviceBlocked comes from is_blocked.
         */
        Boolean serverDown = false, noPosts = false,isDeviceBlocked=false;
        ArrayList<PostsModel> tempList = new ArrayList<>();
        String url = "";

        @Override
        protected void onPreExecute() {
            // Logged-in requests add a hash from createMD5Hash of user id, manufacturer and model,
            // plus an app version; a new Main2Activity object is made only to call that method.
            if (session.isLoggedIn()) {
                deviceInfo = "&mobile_device_id=" + new Main2Activity().createMD5Hash(session.getUserId()+Build.MANUFACTURER+Build.MODEL) + "&app_version=8.2.14";
            } else {
                deviceInfo = "";
            }
            if(sortingByCategory){
                // An empty or null id under category sorting falls back to the first entry of the
                // idList and nameList fields, which also overrides helpText with that
                // subcategory's name.
                if(post_category_id==null||post_category_id.equals("")){
                    post_category_id=idList.get(0)+"";
                    categoryName=nameList.get(0);
                    helpText = "Discussions in " + categoryName;
                }
                // For example post_category_id 7 and current_page 2 give
                // posts.json?post_category_id=7&page=2&_uniqueDeviceKey= followed by the device
                // key and deviceInfo.
                url = Urls.BASE_URL + "posts.json?post_category_id=" +post_category_id+"&page=" + current_page + "&_uniqueDeviceKey=" + session.getUniqueDeviceId() + deviceInfo;
            }else {
                helpText = "All discussions";
                url = Urls.BASE_URL + "posts.json?page=" + current_page + "&_uniqueDeviceKey=" + session.getUniqueDeviceId() + deviceInfo;

            }
            Log.v("post_Url", url + "");
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                // Any exception is caught at the end and only printed, leaving the flags as set so
                // far; a failure before serverDown is set reaches onPostExecute with serverDown
                // false.
                JsonParser jsonParser = new JsonParser(getContext());
                JSONObject jsonObject = jsonParser.getJSONFromUrl_re(url);
                if (jsonObject != null) {
                    JSONArray postsArray = jsonObject.getJSONArray("posts");
                    try {
                        // is_blocked may arrive as an integer or a boolean: 0 means not blocked
                        // and any other integer means blocked, and if getInt throws, getBoolean is
                        // tried instead.
                        if (jsonObject.getInt("is_blocked") == 0) {
                            isDeviceBlocked = false;
                        } else {
                            isDeviceBlocked = true;
                        }
                    }catch(Exception e){
                        isDeviceBlocked=jsonObject.getBoolean("is_blocked");
                    }
                    // An empty posts array still goes on to read page_count, trending users and
                    // banners below.
                    if(postsArray.length() == 0) {
                        noPosts = true;
                    }else {
                        for (int i = 0; i < postsArray.length(); i++) {
                            PostsModel model = new PostsModel();
                            JSONObject jsonPostData = postsArray.getJSONObject(i);
                            // The getX calls throw on a missing key, ending the loop at the outer
                            // catch; posts already parsed stay in tempList and page_count keeps
                            // its previous value.
                            model.setMessage(jsonPostData.getString("content"));
                            model.setPostId(jsonPostData.getString("id"));
                            model.setCategory(jsonPostData.getJSONObject("post_category").getString("name"));
                            model.setColor(jsonPostData.getJSONObject("post_category").getString("label_colour"));
                            model.setComments(jsonPostData.getInt("child_posts_count"));
                            // The like count is taken from the first element of post_upvotes. An
                            // empty array means no likes.
                            JSONArray postUpvotes = jsonPostData.getJSONArray("post_upvotes");
                            model.setLikes(postUpvotes.length() > 0 ? postUpvotes.getJSONObject(0).getInt("count") : 0);
                            model.setDate_string(jsonPostData.getString("posted_at"));
                            model.setIs_pinned(jsonPostData.getBoolean("is_pinned"));
                            // comments_allowed is an integer flag: 0 turns comments off, any other
                            // value allows them.
                            if (jsonPostData.getInt("comments_allowed") == 0)
                                model.setCommentAllowed(false);
                            else model.setCommentAllowed(true);
                            // optString returns an empty string for a missing key instead of
                            // throwing, so these fields can be absent without stopping the page.
                            model.setPostCategoryId(jsonPostData.optString("post_category_id"));
                            model.setData(jsonPostData.optString("data"));
                            model.setPostCategoryUrlAlias(jsonPostData.getJSONObject("post_category").optString("url_alias"));
                            model.setpostUrlAlias(jsonPostData.optString("url_alias"));
                            model.setHasUpvote(jsonPostData.getBoolean("user_upvote_exists"));
                            model.setIsFollowing(jsonPostData.getBoolean("user_follow_exists"));
                            model.setProfile_picture_url(jsonPostData.optJSONObject("user").optString("profile_picture_url"));
                            model.setNickName(jsonPostData.optJSONObject("user").optString("nickname"));
                            // The last element of child_posts is taken as the latest comment shown
                            // under the post.
                            JSONArray jsonCommentArray = jsonPostData.optJSONArray("child_posts");
                            if (jsonCommentArray.length() > 0) {
                                hasComments = true;
                                JSONObject jsonComment = jsonCommentArray.optJSONObject(jsonCommentArray.length() - 1);
                                model.setHasComments(true);
                                // Comments over 40 characters keep their first 39 plus an
                                // ellipsis: a 50-character comment becomes 39 characters and
                                // "...", 42 in all, while exactly 40 characters stays whole.
                                String latest=jsonComment.optString("content").length()>40?jsonComment.optString("content").substring(0,39)+"...":jsonComment.optString("content");
                                model.setLatestComment(latest);
                                model.setLastCommentDateString(jsonComment.optString("posted_at"));
                                model.setCommentUserName(jsonComment.optJSONObject("user").optString("name"));
                                model.setLastCommentUserNickName(jsonComment.optJSONObject("user").optString("nickname"));
                                model.setLastCommentProfilePicture(jsonComment.optJSONObject("user").optString("profile_picture_url"));



                                Log.v("latest", latest+"");

                            } else {
                                model.setHasComments(false);
                                hasComments = false;
                            }
                            model.setYocketer_id(jsonPostData.getString("posted_by"));
                            // Posts by the logged-in user show You as the author name instead of
                            // the user object's name.
                            if (jsonPostData.getString("posted_by").equals(session.getUserId())) {
                                model.setYocketerName("You");
                            } else {
                                model.setYocketerName(jsonPostData.getJSONObject("user").getString("name"));
                            }
                            tempList.add(model);
                        }
                    }
                    // Read after the posts so that an empty page still updates page_count.
                    page_count = jsonObject.getInt("page_count");
                    JSONArray trendingYocketers = jsonObject.optJSONArray("active_users");
                    // A missing active_users array counts as a server failure and skips banners
                    // and the account-age check as well.
                    if (trendingYocketers == null) {
                        serverDown = true;
                    } else {
                        // A new list, not a cleared one: this runs off the UI thread while the
                        // shown trending row may still be laid out from the old list.
                        trendingYocketerList = new ArrayList<>();
                        if (trendingYocketers.length() > 0) {
                            serverDown = false;
                            for (int i = 0; i < trendingYocketers.length(); i++) {
                                JSONObject activeUserObject = trendingYocketers.optJSONObject(i);
                                JSONObject user = activeUserObject.optJSONObject("user");
                                TrendingYocketer trendingYocketerModel = new TrendingYocketer();
                                trendingYocketerModel.setUserId(user.optString("id"));
                                trendingYocketerModel.setName(user.optString("name"));
                                trendingYocketerModel.setNickname(user.optString("nickname"));
                                trendingYocketerModel.setProfilePic(user.optString("profile_picture_url"));
                                trendingYocketerModel.setPostsNumber(activeUserObject.optString("latest_post_count"));
                                trendingYocketerList.add(trendingYocketerModel);
                            }
                        }

                        // Each entry in modules becomes a BannerObj with its id, title, image URL
                        // and link URL.
                        JSONArray jsonArray = jsonObject.optJSONArray("modules");
                        bannerList = new ArrayList<>();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject moduleObject = jsonArray.optJSONObject(i);
                                BannerObj bannerObj = new BannerObj();
                                bannerObj.bannerId = moduleObject.optInt("id");
                                bannerObj.bannerTitle = moduleObject.optString("title");
                                bannerObj.backgroundUrl = moduleObject.optString("img_url");
                                if (moduleObject.optString("content_url") != null)
                                    bannerObj.destinationUrl = moduleObject.optString("content_url");

                                if (bannerObj.backgroundUrl != null) {
                                    bannerList.add(bannerObj);
                                }
                            }
                        }
                        // An empty BannerObj is appended after the modules, so bannerList holds at
                        // least one entry whenever this branch runs.
                        bannerList.add(new BannerObj());

                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
                            Date createdAt = sdf.parse(jsonObject.getJSONObject("user").getString("created_at"));
                            // Age is the current time minus the creation time in milliseconds; the
                            // 30-day product below is 2,592,000,000, above Integer.MAX_VALUE of
                            // 2,147,483,647, which is why its first factor is a long literal.
                            long accountAgeMillis = Calendar.getInstance().getTime().getTime() - createdAt.getTime();
                            // 30 days in milliseconds
                            long thirtyDaysInMillis = 1000l * 60 * 60 * 24 * 30;
                            if (accountAgeMillis < thirtyDaysInMillis) {
                                // Fires on every page fetched, not once, while the account is
                                // under 30 days old. A created_at that fails the pattern throws a
                                // ParseException this catch doesn't take, so it ends at the outer
                                // catch after all lists are filled and only the event is skipped.
                                CommonFunctionsKt.addFirebaseEvent(getContext(), "new_user", new Bundle());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    serverDown = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            // The request may finish after the fragment has been detached; isAdded stops the view
            // and getActivity() work below in that case.
            if (isAdded()) {
                mivinorLoading.setVisibility(View.GONE);
                // A blocked device gets a dialog and is logged out; the list is left untouched,
                // though the loading image is already hidden.
                if(!isDeviceBlocked) {
                    if (frameAnimation != null && frameAnimation.isRunning())
                        frameAnimation.stop();
                    Log.d("Posts page", "" + current_page);
                    Log.d("No posts - ", String.valueOf(noPosts));
                    // A swipe refresh still in progress means this result replaces the feed, so
                    // old posts are cleared here rather than before the request and stay visible
                    // while it runs.
                    if (swipeRefreshLayout.isRefreshing()) {
                        postsList.clear();
                        Log.d("isRefreshing", "posts....");
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    if (!serverDown) {
                        postsList.addAll(tempList);

                        // Empty page: page 1 shows the no-posts view, and later pages just hide
                        // the bottom spinner.
                        if (noPosts) {
                            if (current_page == 1) {
                                noPostsLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                progressBar_more.setVisibility(View.GONE);
                            }
                        } else {
                            // Later pages append to postsList and notify the adapter built for
                            // page 1.
                            if (current_page > 1) {
                                progressBar_more.setVisibility(View.GONE);
                                Log.d("Only", "refreshed");
                                adapterPosts.notifyDataSetChanged();
                            } else {
                                // Page 1 always gets a new adapter, picking up the trending users,
                                // banners and helpText from this response.
                                adapterPosts = new AdapterPosts(getActivity(), postsList, trendingYocketerList, bannerList, helpText, false,Posts.this,isFilterActive,Posts.this);
                                adapterPosts.notifyDataSetChanged();
                                recyclerView.setAdapter(adapterPosts);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            // With page_count 3, after page 3 current_page becomes 4, so the
                            // scroll check current_page <= page_count fails and no further page is
                            // requested.
                            if (current_page <= page_count) {
                                current_page++;
                            }
                            loadingMore = false;
                            // Reattaches the listener that swipe refresh removed and re-arms
                            // loading after a non-empty page.
                            recyclerView.addOnScrollListener(onScrollListener);
                        }
                    } else {
                        Log.v("GetPosts", "else");
                        // Server failure swaps the host container for ErrorFragment;
                        // commitAllowingStateLoss lets the swap go through even if the host has
                        // already saved its state while the request ran, where commit would throw.
                        Fragment fragment = new ErrorFragment();
                        Bundle args = new Bundle();
                        args.putString("errorAction", Posts.class.getCanonicalName().toString());
                        args.putString("errorIcon", "\uf0f4");
                        args.putString("errorText", getActivity().getResources().getString(R.string.something_is_wrong));
                        fragment.setArguments(args);
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, fragment).commitAllowingStateLoss();
                    }
                }else{
                    CommonFunctionsKt.showBlockedUserDialog(getContext());
                    session.logoutUser();
                }
            }
        }

    }

    /**
     * Toggles the filter. With a category active it clears it and reloads all posts from page 1;
     * otherwise it opens the category dialog, and sortingByCategory only becomes true once a
     * category is confirmed there.
     */
    @Override
    public void onFilterClick() {
        if(sortingByCategory){
            sortingByCategory=false;
            current_page=1;
            isFilterActive = false;

            if(checkNetworkConnection.haveNetworkConnection()){
                // Cleared before fetching because onPostExecute appends tempList to whatever
                // postsList holds.
                postsList.clear();
                noPostsLayout.setVisibility(View.GONE);
                showMivinorAnimation();
                Snackbar.make(coordinatorLayout,"Showing all discussions",Snackbar.LENGTH_SHORT).show();
                new GetPosts().execute();
            }else {
                Snackbar.make(coordinatorLayout,"No internet connection",Snackbar.LENGTH_SHORT).show();
            }

        }else {
            isFilterActive = true;
            showMainCategories();
        }



    }





    /**
     * Hides the list and runs the same posted frame-animation start as LoadPosts, for reloads
     * started from the filter dialogs.
     */
    private void showMivinorAnimation() {
        recyclerView.setVisibility(View.GONE                        );
        mivinorLoading.setVisibility(View.VISIBLE);
        mivinorLoading.setBackgroundResource(R.drawable.anim);
        mivinorLoading.post(new Runnable() {
            @Override
            public void run() {
                frameAnimation = (AnimationDrawable) mivinorLoading.getBackground();
                frameAnimation.start();
            }
        });
    }

    /**
     * Reads main categories from the local database filled by SaveCategories. With none stored it
     * starts SaveCategories when online and returns, so the user has to press the filter again
     * once they are saved.
     */
    private void showMainCategories() {

        final DatabaseHandler databaseHandler = new DatabaseHandler(getActivity());
        List<PostCategoryModel>categoryModelList = databaseHandler.getMainCategories();
        if(categoryModelList.size()==0){
            if(new CheckNetworkConnection(getContext()).haveNetworkConnection()) {
                new SaveCategories().execute();
            }else {
                Snackbar.make(coordinatorLayout,"No internet connection",Snackbar.LENGTH_LONG).show();
            }
            Snackbar.make(coordinatorLayout,"Something went wrong! Please try in sometime",Snackbar.LENGTH_LONG).show();
            return;
        }else {
            // Local lists, separate from the idList and nameList fields; the row listener indexes
            // them by the chosen row.
            final List<String> nameList = new ArrayList<>();
            final List<Integer> idList = new ArrayList<>();
            for (int i = 0; i < categoryModelList.size(); i++) {
                nameList.add(categoryModelList.get(i).getName());
                idList.add(categoryModelList.get(i).getId());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.my_single_choice_list_item, nameList);
            // Cleared so OK does nothing until a row is picked; the row listener then sets the id,
            // name and helpText.
            post_category_id = "";

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                    mBuilder.setTitle("Select Category");
                    mBuilder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Log.v("Selected id", which + "");
                            post_category_id = String.valueOf(idList.get(which));
                            categoryName = nameList.get(which);
                            helpText = "Discussions in " + nameList.get(which);
                        }
                    });
                    mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    // OK gets a null listener here and its real listener is set on the button
                    // after show, since getButton only returns it once the dialog is shown; a
                    // listener set that way keeps the dialog open when no row is chosen.
                    mBuilder.setPositiveButton("OK", null);
            final AlertDialog alertDialog = mBuilder.create();
            alertDialog.show();

            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!post_category_id.isEmpty()) {
                        // A main category with subcategories opens the second dialog; without any,
                        // the feed reloads filtered by the main category id.
                        List<PostCategoryModel> subCategories = databaseHandler.getSubCategories(Integer.parseInt(post_category_id));
                        alertDialog.dismiss();
                        if (subCategories.size() > 0) {
                            showSubCategories(subCategories);
                        } else {
                            current_page=1;
                            if (checkNetworkConnection.haveNetworkConnection()) {
                                noPostsLayout.setVisibility(View.GONE);
                                showMivinorAnimation();
                                postsList.clear();
                                sortingByCategory = true;
                                new GetPosts().execute();
                            }else {
                                Snackbar.make(coordinatorLayout,"No internet connection",Snackbar.LENGTH_LONG).show();
                            }
                        }

                    }

                }
            });
        }

    }

    /**
     * Fills the idList and nameList fields with the subcategories and shows a dialog that can't be
     * cancelled. OK filters by the chosen subcategory; SKIP leaves post_category_id as the main
     * category picked before and filters by that.
     */
    private void showSubCategories(List<PostCategoryModel>subCategories) {

        nameList.clear();
        idList.clear();
        for(int i=0;i<subCategories.size();i++){
            nameList.add(subCategories.get(i).getName());
            idList.add(subCategories.get(i).getId());
        }

        // One-element arrays let the anonymous row listener record the choice, since captured
        // locals must be effectively final.
        final String[] name = new String[1];
        final String[]id = new String[1];
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.my_single_choice_list_item, nameList);
        AlertDialog.Builder listBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.titlebar, null);
        TextView titleBar = (TextView) view.findViewById(R.id.titlebarText);
        // categoryName was set by the row listener of the main-category dialog, so the title names
        // the parent category.
        titleBar.setText(categoryName);
        listBuilder.setCustomTitle(view);
        // The only ways out are OK and SKIP, and both reload the feed.
        listBuilder.setCancelable(false);

        listBuilder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Log.v("Selected id", which + "");
                id[0] = String.valueOf(idList.get(which));
                name[0]=nameList.get(which);

            }
        });
        listBuilder.setNegativeButton("SKIP", null);
        listBuilder.setPositiveButton("OK", null);
        final AlertDialog listdialog = listBuilder.create();
        listdialog.show();
        Button positiveButton = listdialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkNetworkConnection.haveNetworkConnection()) {
                    // With no row picked, id[0] and name[0] are still null, so GetPosts sees a
                    // null id and falls back to the first subcategory and its name.
                    post_category_id = id[0];
                    categoryName = name[0];
                    helpText = "Discussions in " + categoryName;
                    current_page = 1;
                    listdialog.dismiss();
                    noPostsLayout.setVisibility(View.GONE);
                    showMivinorAnimation();
                    postsList.clear();
                    sortingByCategory = true;
                    new GetPosts().execute();
                }else{
                    Snackbar.make(coordinatorLayout,"No internet connection",Snackbar.LENGTH_LONG).show();
                }

            }
        });
        Button negativeButton = listdialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SKIP keeps the main category id set in showMainCategories and reloads from page
                // 1 under category sorting.
                current_page=1;
                listdialog.dismiss();
                if(checkNetworkConnection.haveNetworkConnection()) {
                    noPostsLayout.setVisibility(View.GONE);
                    showMivinorAnimation();
                    postsList.clear();
                    sortingByCategory = true;
                    new GetPosts().execute();
                }else{
                    Snackbar.make(coordinatorLayout,"No internet connection",Snackbar.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Downloads every post category and passes them to DatabaseHandler.saveCategories; any failure
     * before that call is printed and skips the save, and the result is always true.
     */
    private class SaveCategories extends AsyncTask<Void, Void, Boolean>{
        String url="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            url = Urls.BASE_URL + "post-categories.json";
        }



        @Override
        protected Boolean doInBackground(Void... voids) {
            try{
                JsonParser jsonParser = new JsonParser(getContext());
                JSONObject response=jsonParser.getJSONFromUrl_re(url);
                if(response!=null){
                    List<PostCategoryModel>list = new ArrayList<>();
                    final DatabaseHandler databaseHandler = new DatabaseHandler(getActivity());
                    JSONArray jsonArray=response.getJSONArray("postCategories");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        PostCategoryModel categoryModel = new PostCategoryModel();
                        categoryModel.setId(jsonObject.getInt("id"));
                        // A missing or non-integer parent_id is stored as -1.
                        try {
                            categoryModel.setParent_id(jsonObject.getInt("parent_id"));
                        }catch (JSONException e){
                            categoryModel.setParent_id(-1);
                        }

                        categoryModel.setName(jsonObject.getString("name"));
                        categoryModel.setDesc(jsonObject.getString("description"));
                        categoryModel.setUrl_alias(jsonObject.getString("url_alias"));
                        categoryModel.setColor(jsonObject.getString("label_colour"));
                        list.add(categoryModel);
                    }
                    databaseHandler.saveCategories(list);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared list when the fragment is destroyed.
        postsList.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    /**
     * true hides the create button and false shows it; the scroll listener shows it again on the
     * next scroll state change.
     */
    public void setCreatePostFABVisibility(boolean isVisible){
        if(isVisible){
            fab.setVisibility(View.GONE);
        }else {
            fab.setVisibility(View.VISIBLE);
        }
    }
}
