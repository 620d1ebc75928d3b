/*
 * Displays one discussion thread, the parent post followed by its child comments, and lets a
 * logged-in user add a comment with @ and # suggestions, delete or report the post, or share a
 * link to it. onCreate reads the intent extras and resolves deep links through onNewIntent, then
 * LoadPost starts GetPosts, whose onPostExecute fills postsList and rebuilds the list adapter and
 * the set of thread participants used for mentions. Typing in the comment box drives
 * onQueryReceived, getSuggestions and onReceiveSuggestionsResult, which swap the suggestion list's
 * adapter. SaveComment, DeletePost and ReportSpam are AsyncTasks that post form pairs through
 * JsonParser and report back with a toast or snackbar, or by finishing the activity. Intent extras
 * seed post_id, post_category_id, postUrl and categoryUrl, GetPosts overwrites all but post_id
 * from the response, and the share and save paths read them.
 */
package in.mivinor.discussions.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.ui.MentionsEditText;

import in.mivinor.R;
import in.mivinor.base.BaseActivity;
import in.mivinor.db.DatabaseHandler;
import in.mivinor.discussions.adapter.AdapterViewPost;
import in.mivinor.discussions.api.DiscussionsApiInterface;
import in.mivinor.discussions.model.HashtagMentionable;
import in.mivinor.discussions.model.PostsModel;
import in.mivinor.discussions.model.YocketerMentionable;
import in.mivinor.discussions.model.response.HashtagSearchResponse;
import in.mivinor.discussions.model.response.YocketerResponse;
import in.mivinor.interfaces.callback;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.main.Main2Activity;
import in.mivinor.model.HelpLayout;
import in.mivinor.network.ApiClient;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;
import in.mivinor.view.imageview.ImageViewFontAwesome;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The callback interface receives phone-verification results, because onCreate registers this
 * activity with setVerifySMSCallBack. The three spyglass interfaces let the MentionsEditText ask
 * this activity for suggestions and show or hide their list.
 */
public class ViewPosts extends BaseActivity implements callback ,QueryTokenReceiver,SuggestionsResultListener, SuggestionsVisibilityManager {

    private static final String TAG = ViewPosts.class.getSimpleName();
    /**
     * Returned from onQueryReceived and sent with each result. The hashtag path in getSuggestions
     * passes the same text as a literal.
     */
    private static final String BUCKET = "yocketers";

    /**
     * postUrl and categoryUrl start from intent extras and are replaced by the url_alias values
     * that GetPosts parses. Together with post_category_id and post_id they make up the share
     * link.
     */
    String postUrl;
    String shareUrl;
    String categoryUrl;
    AnimationDrawable frameAnimation;
    AdapterViewPost adapterViewPost;
    SwipeRefreshLayout swipeRefreshLayout;
    SessionManagement session;
    SharedPreferences prefs;
    ArrayList<PostsModel> postsList = new ArrayList<>();
    LinearLayoutManager linearLayoutManager;
    LinearLayout noPostsLayout, signUpButton;
    Tracker t;

    RecyclerView recyclerView;

    TextView btnLogin;

    ImageViewFontAwesome sendCommentBtn;
    TextView msgText, iconText;
    ImageView mivinorAnimation;
    ConstraintLayout coordinatorLayout;
    LinearLayout commentLayout, commentReplyLayout;
    /**
     * Stays 0 when neither the "post_id" extra nor a deep link supplies an id. It is used in the
     * view, delete and report URLs and as parent_id when a comment is saved.
     */
    int post_id = 0;
    String post_color = "";
    /**
     * Comes from the intent and is set true by GetPosts when the parent post's posted_by equals
     * the session user id. onCreateOptionsMenu reads it to choose the delete menu.
     */
    Boolean canDelete = false;
    String post_category_id = "";
    /**
     * Set only after a comment is saved successfully. The home button then returns RESULT_OK so
     * the caller knows the thread changed.
     */
    Boolean refreshPosts = false;

    private MentionsEditText editor;
    public RecyclerView mentionsRecyclerView;
    private YocketerMentionsAdapter mentionsAdapter;
    private DiscussionsApiInterface apiInterface;
    private ApiClient apiClient;

    /**
     * Holds the participants of this thread, which are searched locally by getSuggestions.
     * GetPosts replaces the whole list after each successful load.
     */
    private ArrayList<YocketerMentionable> yocketerInDiscussionMentionableList = new ArrayList<>();
    private ArrayList<YocketerMentionable> yocketerMentionableList = new ArrayList<>();
    /**
     * Holds the display names already turned into mentionables and is never cleared. Because
     * GetPosts starts from a copy of the previous participant list, a reload adds only names not
     * seen before.
     */
    private ArrayList<String> mentionedYocketers = new ArrayList<>();

    /**
     * Space, comma and newline end a word, and the characters in "@,#" start an explicit query. A
     * query may span up to two words, and threshold 2 sets how many characters an implicit query
     * needs before it is sent.
     */
    private static final WordTokenizerConfig mentiontokenizerConfig = new WordTokenizerConfig.Builder()
            .setWordBreakChars(" ,\n")
            .setExplicitChars("@,#")
            .setMaxNumKeywords(2)
            .setThreshold(2)
            .build();

    private FloatingActionButton fab;

    HelpLayout helpLayout;
    CheckNetworkConnection checkNetworkConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_posts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        session = new SessionManagement(this);
        prefs = getSharedPreferences("mivinor", MODE_PRIVATE);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Lets BaseActivity call onVerificationSuccessfull or onVerificationFail on this activity
        // once phone verification ends.
        ViewPosts.this.setVerifySMSCallBack(this);
        checkNetworkConnection = new CheckNetworkConnection(ViewPosts.this);
        coordinatorLayout = (ConstraintLayout) findViewById(R.id.clayout_viewPost);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerList_post_view);
        mivinorAnimation = (ImageView) findViewById(R.id.main_post_mivinor_anim);
        sendCommentBtn = (ImageViewFontAwesome) findViewById(R.id.sendComment);
        iconText = (TextView) findViewById(R.id.iconText);
        msgText = (TextView) findViewById(R.id.msgText);
        commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
        noPostsLayout = (LinearLayout) findViewById(R.id.noPosts_layout);
        commentReplyLayout = (LinearLayout) findViewById(R.id.commentReplyLayout);
        signUpButton = (LinearLayout) findViewById(R.id.signUpButton);
        btnLogin = (TextView) findViewById(R.id.btnLogin);
        // A missing "post_color" extra leaves post_color null, and a missing "post_id" extra gives
        // 0.
        post_color = getIntent().getStringExtra("post_color");
        post_id = getIntent().getIntExtra("post_id", 0);
        canDelete = getIntent().getBooleanExtra("canDelete", false);
        editor = (MentionsEditText) findViewById(R.id.commentBox);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.hide();
        if (getIntent().getStringExtra("post_category_id") != null) {
            post_category_id = getIntent().getStringExtra("post_category_id");
        }

        if(getIntent().getStringExtra("post_category_url_alias")!=null){
            categoryUrl = getIntent().getStringExtra("post_category_url_alias");
        }

        if(getIntent().getStringExtra("post_url_alias")!=null){
            postUrl = getIntent().getStringExtra("post_url_alias");
        }
        // Marks stored unread notifications for this post as read, passing only the post id. Both
        // other arguments are null.
        new DatabaseHandler(ViewPosts.this).clearUnreadNotificationByTimestamp(null, String.valueOf(post_id), null);

        // The keyboard is raised only when the caller asked for focus and a user is logged in,
        // because the comment box is hidden for guests.
        if(getIntent().getBooleanExtra("setFocus", false) && session.isLoggedIn()){
            editor.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        HashMap<String, String> headers = new HashMap<>();
        apiInterface = ApiClient.makeAPICall(ViewPosts.this, headers).create(DiscussionsApiInterface.class);

        helpLayout = new HelpLayout(ViewPosts.this, iconText, msgText);

        // Runs the deep-link handling on the launch intent before LoadPost, so a post id taken
        // from a URL is the one fetched. It may instead start another screen and finish.
        onNewIntent(getIntent());
        LoadPost();

        sendCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a verified phone, a non-empty comment is checked for contact details and
                // then sent. Without one, and with a network, the session is checked again: it
                // either resends the click or starts verification, and onVerificationSuccessfull
                // clicks again so the typed comment still gets posted.
                if(session.isPhoneVerified()) {
                if (!editor.getText().toString().isEmpty()) {
                    String content = editor.getText().toString();
                    // Matches any run of ten digits anywhere in the text. For example, "call
                    // 9876543210" matches, but "98765 43210" does not, because the space breaks
                    // the run.
                    Pattern pNum = Pattern.compile("[0-9]{10}");
                    Pattern pMail = Pattern.compile("(([^<>()\\[\\]\\\\.,;:\\s@\"]+(\\.[^<>()\\[\\]\\\\.,;:\\s@\"]+)*)|(\".+\"))@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))");
                    Matcher mNum = pNum.matcher(content);
                    Matcher mMail = pMail.matcher(content);

                    // Warn before posting what looks like a phone number or e-mail address
                    if (mNum.find() || mMail.find()) {
                        Util.debugLog(TAG, " pattern found");

                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(ViewPosts.this, R.style.MyAlertDialogStyle);
                        builderSingle.setTitle("Sharing Personal Details?")
                                .setMessage("Looks like you're sharing one (or more) of your personally identifiable / contact details. This could mean compromising your online privacy and unwanted spam communication. We recommend using personal messaging on Mivinor Mobile App.")
                                .setPositiveButton("EDIT COMMENT", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //do nothing
                                    }
                                })
                                .setNegativeButton("POST COMMENT ANYWAY", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (checkNetworkConnection.haveNetworkConnection()) {
                                            SaveComment saveComment = new SaveComment();
                                            saveComment.execute();
                                        } else {
                                            Toast.makeText(ViewPosts.this, "No internet connection", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                        builderSingle.create().show();

                    } else {
                        if (checkNetworkConnection.haveNetworkConnection()) {
                            SaveComment saveComment = new SaveComment();
                            saveComment.execute();
                        } else {
                            Toast.makeText(ViewPosts.this, "No internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                }
                else if(checkNetworkConnection.haveNetworkConnection()){
                    Util.debugLog(TAG, "onSendButton: call getProfile API");

                    // An empty uuid means the session holds no usable user, so the only way
                    // forward is to log in again.
                    if(!TextUtils.isEmpty(session.getUserUuid())){
                        if(session.isPhoneVerified()){
                            // performClick re-enters this listener, and because the phone now
                            // reads as verified it goes down the first branch and sends the
                            // comment.
                            sendCommentBtn.performClick();
                        }
                        else {

                            // Sends the code first and then shows the dialog where it is entered.
                            // A later success comes back through onVerificationSuccessfull.
                            sendVerificationCode();
                            showPhoneVerifyDialog("post comments");
                        }
                    }
                    else {
                        Toast.makeText(getBaseContext(),"Technical error, please login again",Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(getBaseContext(),"Check Internet Connection !",Toast.LENGTH_SHORT).show();
                }
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_view_post_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared and the adapter notified before the reload so that old rows
                // are not shown while GetPosts runs.
                commentLayout.setVisibility(View.GONE);
                postsList.clear();
                if (adapterViewPost != null)
                    adapterViewPost.notifyDataSetChanged();
                LoadPost();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ViewPosts.this, LoginMainActivity.class);
                startActivity(i);
            }
        });
        /* Get tracker.*/
        t = ((GoogleAnalyticsApp) ViewPosts.this.getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);


        // The button is shown by the scroll listener that GetPosts adds. Tapping it jumps to the
        // newest comment, which is the last item, and hides the button again.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.debugLog(TAG, "position " + postsList.size());
                recyclerView.scrollToPosition(postsList.size() - 1);
                fab.hide();
            }
        });

        mentionsRecyclerView = (RecyclerView) findViewById(R.id.mentions_list);
        mentionsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty suggestion list. onReceiveSuggestionsResult swaps in a new adapter
        // for every result.
        mentionsAdapter = new YocketerMentionsAdapter(new ArrayList<Suggestible>());
        mentionsRecyclerView.setAdapter(mentionsAdapter);

        // Installing the tokenizer, receiver and visibility manager makes each typed token call
        // onQueryReceived, while displaySuggestions and isDisplayingSuggestions control the list
        // under the editor.
        editor.setTokenizer(new WordTokenizer(mentiontokenizerConfig));
        editor.setQueryTokenReceiver(this);
        editor.setSuggestionsVisibilityManager(this);
        editor.setHint("Type comment here");
    }

    @Override
    public void onVerificationSuccessfull() {
        // Repeats the send click, so the comment typed before verification is submitted without
        // the user tapping again.
        sendCommentBtn.performClick();
    }

    @Override
    public void onVerificationFail() {

    }

    @Override
    public void onResume() {
        super.onResume();
        /* analytics screen view.*/
        t.setScreenName("Discussion page");
        // Sends a screen-view hit each time the activity resumes, not only when it is first
        // created.
        t.send(new HitBuilders.AppViewBuilder().build());
        /*analytics screen view end.*/
    }

    /**
     * The alert cannot be cancelled. "Later" closes this activity, and "VERIFY NOW" logs and
     * applies a slide transition.
     */
    private void showEmailVerificationAlert1() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ViewPosts.this);
        builder.setTitle("Attention")
                .setMessage("Please verify your email to post on Mivinor discussions.")
                .setPositiveButton("VERIFY NOW", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Util.debugLog(TAG, "doing EmailVerification: ");
                        ViewPosts.this.overridePendingTransition(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left);

                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setIcon(R.drawable.ic_warning_triangle_24dp).setCancelable(false);
        builder.create().show();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Hides the comment box and the list until GetPosts finishes. When online it shows the loading
     * animation and starts the fetch. When offline it shows the no-internet help text and stops
     * the refresh spinner.
     */
    private void LoadPost() {
        commentLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.INVISIBLE);
        if (checkNetworkConnection.haveNetworkConnection()) {
            mivinorAnimation.setVisibility(View.VISIBLE);
            mivinorAnimation.setBackgroundResource(R.drawable.anim);
            // Posting to the view's queue reads the AnimationDrawable and starts it after the view
            // is attached and laid out, instead of during onCreate.
            mivinorAnimation.post(new Runnable() {
                @Override
                public void run() {
                    frameAnimation = (AnimationDrawable) mivinorAnimation.getBackground();
                    frameAnimation.start();
                }
            });
            postsList.clear();
            GetPosts getPosts = new GetPosts();
            getPosts.execute();
            iconText.setText("");
            msgText.setText("");
        } else {
            noPostsLayout.setVisibility(View.VISIBLE);
            helpLayout.noInternet();
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
                // The swipe gesture is turned off only when this offline path ends an active
                // pull-to-refresh. A first load that happens offline leaves it enabled.
                swipeRefreshLayout.setEnabled(false);
            }
        }
    }

    /**
     * Publishes the local matches at once. For explicit queries, getSuggestions may later publish
     * server results, which replace the list shown.
     */
    @Override
    public List<String> onQueryReceived(QueryToken queryToken) {

        List<String> buckets = Arrays.asList(BUCKET);
        List<YocketerMentionable> suggestions = getSuggestions(queryToken);

        onReceiveSuggestionsResult(new SuggestionsResult(queryToken, suggestions), BUCKET);

        return buckets;

    }

    /**
     * Works in two stages. First, for @ and implicit queries, thread participants whose primary
     * text starts with the lower-cased keywords are collected; for example, "ra" matches "Rahul".
     * Then explicit queries with two or more characters start an async server search. The local
     * list is returned at once, and the server result is published later through
     * onReceiveSuggestionsResult.
     */
    public List<YocketerMentionable> getSuggestions(final QueryToken queryToken) {
        String keywords = queryToken.getKeywords().toLowerCase();
        Boolean isExplicit = queryToken.isExplicit();
        // A # query never matches thread participants, because participants are people, and it
        // only gets results from the hashtag search.
        Boolean isHash = String.valueOf(queryToken.getExplicitChar()).equals("#");
        final List<YocketerMentionable> suggestions = new ArrayList<>();

        if(yocketerInDiscussionMentionableList != null) {
            for (YocketerMentionable yocketer : yocketerInDiscussionMentionableList) {
                if (!isHash)
                    if (yocketer.getSuggestiblePrimaryText().toLowerCase().startsWith(keywords))
                        suggestions.add(yocketer);
            }
        }

        // For example, "#ab" gives keywords "ab" of length 2 and starts a hashtag search, while
        // "#a" does not. Implicit queries never reach the server.
        if(keywords.length() > 1 && isExplicit && isHash){

            Call<HashtagSearchResponse> call = apiInterface.getHashtags(keywords);
            call.enqueue(new Callback<HashtagSearchResponse>() {
                @Override
                public void onResponse(Call<HashtagSearchResponse> call, Response<HashtagSearchResponse> response) {
                    if(response.isSuccessful()){
                        HashtagSearchResponse hashtagSearchResponse = response.body();
                        // The server's hashtag list is shown on its own, replacing the local
                        // result, which is empty for # queries.
                        List<? extends Suggestible> suggestibles = hashtagSearchResponse.getHashtags();
                        SuggestionsResult result = new SuggestionsResult(queryToken, suggestibles);
                        onReceiveSuggestionsResult(result, "yocketers");

                    }
                }

                @Override
                public void onFailure(Call<HashtagSearchResponse> call, Throwable t) {

                }
            });

        }
        else if (keywords.length() > 1 && isExplicit && !isHash){
            Call<YocketerResponse> call = apiInterface.getYocketers(keywords);
            call.enqueue(new Callback<YocketerResponse>() {
                @Override
                public void onResponse(Call<YocketerResponse> call, Response<YocketerResponse> response) {
                    if(response.isSuccessful()) {
                        YocketerResponse yocketerResponse = response.body();
                        // This is a raw List, so the YocketerMentionable entries from suggestions
                        // can be inserted in front of the server's users.
                        List yocketers = yocketerResponse.getUsers();
                        // Local discussion participants are listed before the server results
                        yocketers.addAll(0, suggestions);
                        SuggestionsResult result = new SuggestionsResult(queryToken, yocketers);
                        onReceiveSuggestionsResult(result, BUCKET);

                    }
                }

                @Override
                public void onFailure(Call<YocketerResponse> call, Throwable t) {

                }
            });
        }

        return suggestions;
    }

    /**
     * Each call builds a new adapter, and swapAdapter with true drops the old views. Whichever
     * result arrives last is what is shown, and an empty or null list hides the panel.
     */
    @Override
    public void onReceiveSuggestionsResult(SuggestionsResult result, String bucket) {
        List<? extends Suggestible> suggestions = result.getSuggestions();
        mentionsAdapter = new YocketerMentionsAdapter(result.getSuggestions());
        mentionsRecyclerView.swapAdapter(mentionsAdapter, true);
        displaySuggestions( suggestions != null && suggestions.size() > 0);
    }

    @Override
    public void displaySuggestions(boolean display) {
        if(display){
            mentionsRecyclerView.setVisibility(View.VISIBLE);
        }
        else{
            mentionsRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility itself is the state. No separate flag is kept, so displaySuggestions is the
     * single switch.
     */
    @Override
    public boolean isDisplayingSuggestions() {
        return mentionsRecyclerView.getVisibility() == View.VISIBLE;
    }

    /**
     * Handles only ACTION_VIEW intents with data. A guest is sent to login. Otherwise the text
     * after the last '-' in the last path segment is used; for example, "study-in-germany-123"
     * gives "123", which becomes post_id. "home" opens the main screen, and any other non-digit
     * text opens SearchPosts as a hashtag.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        String data = intent.getDataString();
        String post_url;
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            SessionManagement session = new SessionManagement(ViewPosts.this);
            if (!session.isLoggedIn()){
                Intent goHome = new Intent(getApplicationContext(), LoginMainActivity.class);
                startActivity(goHome);
                finish();
            }
            else {
                String lastPathSegment = intent.getData().getLastPathSegment();
                // The split on '?' drops a query tail if one is present. For example,
                // "title-45?ref=x" gives "45".
                post_url = lastPathSegment.substring(lastPathSegment.lastIndexOf("-") + 1).split("\\?")[0];
                Util.debugLog(TAG, " last path segment " + post_url);

                if (post_url.equals("home")) {
                    Intent goHome = new Intent(ViewPosts.this, Main2Activity.class);
                    startActivity(goHome);
                    finish();
                } else if (!TextUtils.isDigitsOnly(post_url.substring(post_url.lastIndexOf("-") + 1).split("\\?")[0])){
                    Intent goHashtagPosts = new Intent(ViewPosts.this, SearchPosts.class);
                    goHashtagPosts.putExtra("hashtag", post_url);
                    startActivity(goHashtagPosts);
                    finish();
                } else {
                    post_id = Integer.parseInt(post_url.substring(post_url.lastIndexOf("-") + 1).split("\\?")[0]);
                }
            }
        }
    }

    /**
     * The post owner gets the delete menu, and other logged-in users get the view menu, which
     * handles report_spam and share. Guests get neither. Returning true shows the menu either way.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SessionManagement session = new SessionManagement(ViewPosts.this);
        if (canDelete) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_delete_post, menu);
        }
        else if (session.isLoggedIn()){
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_view_post, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Sets RESULT_OK only when a comment was posted during this visit. Otherwise the
            // result is left as it is.
            if (refreshPosts) {
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
            }
            finish();
            return true;
        } else if (id == R.id.delete_post) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ViewPosts.this);
            dialogBuilder.setMessage("Delete this discussion ?");
            dialogBuilder.setNegativeButton("NO", null);
            dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (checkNetworkConnection.haveNetworkConnection()) {
                        DeletePost deletePost = new DeletePost();
                        deletePost.execute(String.valueOf(post_id));
                    } else {
                        Toast.makeText(ViewPosts.this, "No internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            });
            dialogBuilder.create().show();
        }
        else if (id == R.id.report_spam) {
            // Holds the indices of checked reasons as Integer values in click order.
            // remove(Integer.valueOf(which)) removes by value, not by position.
            final List selectedItems = new ArrayList();
            final String[] items = {"Abusive or obscene content", "Irrelevant discussion", "Incorrect or factual error", "Not helpful to the community"};
            boolean[] checkedItems = new boolean[]{
                    false,
                    false,
                    false,
                    false
            };

            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ViewPosts.this);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle("Reason for reporting");
            dialogBuilder.setNegativeButton("Cancel", null);
            // The button is created with a null listener and given its real listener after show(),
            // because getButton returns the button only once the dialog is shown. Overriding it
            // keeps the dialog open when nothing is checked.
            dialogBuilder.setPositiveButton("Submit", null);
            dialogBuilder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (isChecked) {
                        // If the user checked the item, add it to the selected items
                        selectedItems.add(which);
                    } else if (selectedItems.contains(which)) {
                        // Else, if the item is already in the array, remove it
                        selectedItems.remove(Integer.valueOf(which));
                    }
                }
            });
            final AlertDialog listdialog = dialogBuilder.create();
            listdialog.show();

            Button submitBtn = listdialog.getButton(DialogInterface.BUTTON_POSITIVE);
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!selectedItems.isEmpty()) {
                        String message = "";
                        for(int i = 0 ; i <selectedItems.size() ; i++){
                            // For example, checking item 3 and then item 0 gives "\nNot helpful to
                            // the community\nAbusive or obscene content". Each reason sits on its
                            // own line, in click order.
                            message += "\n" + items[Integer.parseInt(selectedItems.get(i).toString())];
                        }
                        if (checkNetworkConnection.haveNetworkConnection()) {
                            listdialog.dismiss();
                            ReportSpam reportSpam = new ReportSpam();
                            reportSpam.execute(String.valueOf(post_id), message);
                        } else {
                            Toast.makeText(ViewPosts.this, "No internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else if(id == R.id.share){
            shareUrl="Check out this discussion on mivinor:\n"+"https://mivinor.in/discussions/"+categoryUrl+"-"+post_category_id+"/"+postUrl+"-"+post_id;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT,shareUrl);
            shareIntent.setType("text/plain");
            startActivity(shareIntent);
        }

        // Every branch except home reaches super after running its own action.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes the post id as the first argument and the reason text as the second. Only a response
     * whose post.saved is true counts as success. A null response, a missing key or an exception
     * all end in the retry snackbar.
     */
    private class ReportSpam extends AsyncTask<String, Void, Void> {

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        String url;
        Boolean saved = false;
        ProgressDialog progressDialog = new ProgressDialog(ViewPosts.this);

        @Override
        protected void onPreExecute() {
            // The URL is built from the base here and finished in doInBackground, where the post
            // id argument is available.
            url = Urls.BASE_URL;
            progressDialog.setMessage("Just a moment");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            nameValuePairs.add(new BasicNameValuePair("message", strings[1]));
            url += "posts/report_spam/" + strings[0] + ".json";
            try {
                JsonParser jParser = new JsonParser(ViewPosts.this);
                JSONObject json = jParser.getJSONFromUrl(url, nameValuePairs);
                if (json != null) {
                    Util.debugLog("Reporting response -", json.toString());
                    JSONObject post_tag = json.getJSONObject("post");
                    if (post_tag != null) {
                        saved = post_tag.getBoolean("saved");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            if (saved) {
                Snackbar.make(coordinatorLayout, "Spam reported!", Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(coordinatorLayout, "Something went wrong! Please try again", Snackbar.LENGTH_LONG).show();
            }
            nameValuePairs.clear();
        }
    }

    /**
     * Sends post_id to posts/delete.json. When post.deleted is true it sets "refreshPosts" in the
     * "mivinor" preferences and closes the screen. Otherwise, including after network or parse
     * failures, it shows the comments-cannot-be-deleted message.
     */
    private class DeletePost extends AsyncTask<String, Void, Void> {

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        String url;
        Boolean deleted = false;
        ProgressDialog progressDialog = new ProgressDialog(ViewPosts.this);

        @Override
        protected void onPreExecute() {
            url = Urls.BASE_URL;
            progressDialog.setMessage("Just a moment");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            nameValuePairs.add(new BasicNameValuePair("post_id", strings[0]));
            url += "posts/delete.json";
            try {
                JsonParser jParser = new JsonParser(ViewPosts.this);
                JSONObject json = jParser.getJSONFromUrl(url, nameValuePairs);
                if (json != null) {
                    Util.debugLog("Deleting response -", json.toString());
                    JSONObject post_tag = json.getJSONObject("post");
                    if (post_tag != null) {
                        deleted = post_tag.getBoolean("deleted");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            if (deleted) {
                // The flag is stored in shared preferences, not returned as an activity result, so
                // another screen can notice the deletion when it next reads them.
                SharedPreferences prefs = getSharedPreferences("mivinor", MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("refreshPosts", true);
                edit.apply();
                finish();
            } else {
                Snackbar.make(coordinatorLayout, "Discussions with comments cannot be deleted.Use 'Contact-Us' for help", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The form pairs are built in onPreExecute because that runs on the UI thread, where the
     * editor text can be read. serverDown is set only when JsonParser returns null, so an
     * exception leaves saved false and ends in the generic error toast.
     */
    private class SaveComment extends AsyncTask<Void, Void, Void> {

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        String url;
        Boolean serverDown = false, saved = false;
        ProgressDialog progressDialog = new ProgressDialog(ViewPosts.this);

        @Override
        protected void onPreExecute() {
            url = Urls.BASE_URL + "posts/add.json";
            progressDialog.setMessage("Just a moment");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            SessionManagement session = new SessionManagement(ViewPosts.this);
            Util.debugLog("post_id", String.valueOf(post_id));
            // The new comment is posted as a child of the shown post by sending the post's id as
            // parent_id, together with the category taken from the last load.
            nameValuePairs.add(new BasicNameValuePair("parent_id", String.valueOf(post_id)));
            nameValuePairs.add(new BasicNameValuePair("post_category_id", post_category_id));
            nameValuePairs.add(new BasicNameValuePair("posted_by", session.getUserId()));
            nameValuePairs.add(new BasicNameValuePair("content", editor.getText().toString()));
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JsonParser jParser = new JsonParser(ViewPosts.this);
                JSONObject json = jParser.getJSONFromUrl(url, nameValuePairs);
                if (json != null) {
                    Util.debugLog("Saving posts response -", json.toString());
                    JSONObject post_tag = json.getJSONObject("post");
                    if (post_tag != null) {
                        saved = post_tag.getBoolean("saved");
                        Util.debugLog("savedposts", String.valueOf(saved));
                    }
                } else {
                    Util.debugLog("serverposts", String.valueOf(serverDown));
                    serverDown = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            if (!serverDown) {
                if (saved) {
                    // Marks the thread as changed for the home button and clears the editor, then
                    // reloads. LoadPost hides the comment box until GetPosts shows it again.
                    refreshPosts = true;
                    Toast.makeText(ViewPosts.this, "Comment posted successfully", Toast.LENGTH_SHORT).show();
                    editor.setText(null);
                    commentLayout.setVisibility(View.GONE);
                    postsList.clear();
                    LoadPost();
                } else {
                    Toast.makeText(ViewPosts.this, "Something went wrong! Please try again", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ViewPosts.this, "Something went wrong! Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * commentsAllowed starts at 0. If parsing stops before comments_allowed is read, the comment box is
     * disabled in onPostExecute. An exception part way through leaves serverDown false, so any
     * items parsed so far are still shown.
     */
    private class GetPosts extends AsyncTask<Void, Void, Void> {

        /**
         * noComments is only logged. A thread with no child posts still shows the parent row.
         */
        Boolean serverDown = false, noComments = false;
        String url = "";
        int commentsAllowed;
        // Filled in doInBackground and, when the load succeeded, swapped into postsList and the
        // mention list in onPostExecute, so the adapter and getSuggestions never see them change off the UI thread.
        ArrayList<PostsModel> posts = new ArrayList<>();
        /**
         * Filled as a copy in onPreExecute so that new participants are appended off the UI thread
         * without touching the list that getSuggestions reads.
         */
        ArrayList<YocketerMentionable> mentionables;
        @Override
        protected void onPreExecute() {
            url = Urls.BASE_URL + "posts/view/" + post_id + ".json";
            mentionables = new ArrayList<>(yocketerInDiscussionMentionableList);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JsonParser jParser = new JsonParser(ViewPosts.this);
                JSONObject json = jParser.getJSONFromUrl_re(url);
                if (json != null) {
                    Util.debugLog(TAG, "Posts response obj - \n" + json.toString());
                    posts.clear();
                    JSONObject post_tag = json.getJSONObject("post");
                    PostsModel parent_comment_content = new PostsModel();
                    // These three assignments run on the background thread and replace the values
                    // from the intent, so sharing and saving then use the server's values.
                    post_category_id = post_tag.getString("post_category_id");
                    postUrl = post_tag.optString("url_alias");
                    categoryUrl = post_tag.optJSONObject("post_category").optString("url_alias");

                        commentsAllowed=post_tag.getInt("comments_allowed");
                    parent_comment_content.setPostCategoryUrlAlias(categoryUrl);
                    parent_comment_content.setPostCategoryId(post_category_id);
                    parent_comment_content.setpostUrlAlias(postUrl);
                    parent_comment_content.setCategory(post_tag.getJSONObject("post_category").getString("name"));
                    // The first element of post_upvotes holds the count. An empty array means no
                    // likes.
                    JSONArray postUpvotes = post_tag.getJSONArray("post_upvotes");
                    parent_comment_content.setLikes(postUpvotes.length() > 0 ? postUpvotes.getJSONObject(0).getInt("count") : 0);
                    parent_comment_content.setPostId(post_tag.getString("id"));
                    parent_comment_content.setColor(post_tag.getJSONObject("post_category").getString("label_colour"));
                    parent_comment_content.setMessage(post_tag.getString("content"));
                    parent_comment_content.setDate_string(post_tag.getString("posted_at"));

                    // The upvote and follow flags are read only for logged-in users. For guests
                    // the model keeps its defaults.
                    if (session.isLoggedIn()){
                        parent_comment_content.setHasUpvote(post_tag.getBoolean("user_upvote_exists"));
                        parent_comment_content.setIsFollowing(post_tag.getBoolean("user_follow_exists"));
                    }
                    parent_comment_content.setYocketer_id(post_tag.getString("posted_by"));
                    parent_comment_content.setData(post_tag.getString("data"));

                    String parentYocketerName = post_tag.getJSONObject("user").getString("name");
                    String parentYocketerNickname = post_tag.getJSONObject("user").getString("nickname");
                    String parentYocketerUuid = post_tag.getJSONObject("user").getString("uuid");
                    int parent_user_id = post_tag.getJSONObject("user").getInt("id");

                    parent_comment_content.setUserUUID(parentYocketerUuid);
                    String p_pic_url = post_tag.optJSONObject("user").optString("profile_picture_url");
                    parent_comment_content.setProfile_picture_url(p_pic_url);

                    // The user's own post shows as "You", enables deletion, and is not added to
                    // the mention list, so users are never offered themselves. The same rule
                    // applies to each comment below.
                    if (session.isLoggedIn()) {
                        if (post_tag.getString("posted_by").equals(session.getUserId())) {
                            parent_comment_content.setYocketerName("You");
                            canDelete=true;
                        } else {
                            parent_comment_content.setYocketerName(parentYocketerName);
                            if(!mentionedYocketers.contains(parentYocketerName)) {
                                mentionables.add(new YocketerMentionable(parentYocketerName, parentYocketerNickname, parent_user_id));
                                mentionedYocketers.add(parentYocketerName);
                            }

                        }
                    } else {
                        parent_comment_content.setYocketerName(parentYocketerName);
                        if(!mentionedYocketers.contains(parentYocketerName)) {
                            mentionables.add(new YocketerMentionable(parentYocketerName, parentYocketerNickname, parent_user_id));
                            mentionedYocketers.add(parentYocketerName);
                        }
                    }
                    // The parent post is always the first item, and comments follow in the order
                    // of the server's child_posts array.
                    posts.add(parent_comment_content);
                    JSONArray comments_array = post_tag.getJSONArray("child_posts");
                    if (comments_array.length() == 0) {
                        noComments = true;
                    } else {
                        for (int i = 0; i < comments_array.length(); i++) {
                            PostsModel child_post_content = new PostsModel();
                            JSONObject eachComment = comments_array.getJSONObject(i);
                            String yocketerName = eachComment.getJSONObject("user").getString("name");
                            String nickname = eachComment.getJSONObject("user").getString("nickname");
                            String commentUuid = eachComment.getJSONObject("user").getString("uuid");
                            String p_pic_url_child = eachComment.optJSONObject("user").optString("profile_picture_url");
                            int user_id = eachComment.getJSONObject("user").getInt("id");
                            child_post_content.setYocketer_id(eachComment.getString("posted_by"));
                            child_post_content.setProfile_picture_url(p_pic_url_child);
                            child_post_content.setUserUUID(commentUuid);
                            if (session.isLoggedIn()) {
                                if (eachComment.getString("posted_by").equals(session.getUserId())) {
                                    child_post_content.setYocketerName("You");
                                } else {
                                    child_post_content.setYocketerName(yocketerName);
                                    if(!mentionedYocketers.contains(yocketerName)){
                                        mentionables.add(new YocketerMentionable(yocketerName, nickname, user_id));
                                        mentionedYocketers.add(yocketerName);
                                    }
                                }
                            } else {
                                child_post_content.setYocketerName(yocketerName);
                                if(!mentionedYocketers.contains(yocketerName)){
                                    mentionables.add(new YocketerMentionable(yocketerName, nickname, user_id));
                                    mentionedYocketers.add(yocketerName);
                                }
                            }
                            child_post_content.setMessage(eachComment.getString("content"));
                            child_post_content.setPostId(eachComment.getString("id"));
                            child_post_content.setDate_string(eachComment.getString("posted_at"));
                            JSONArray commentUpvotes = eachComment.getJSONArray("post_upvotes");
                            child_post_content.setLikes(commentUpvotes.length() > 0 ? commentUpvotes.getJSONObject(0).getInt("count") : 0);
                            posts.add(child_post_content);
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
        protected void onPostExecute(Void aVoid) {
            // Stops and hides the loading animation, then commits the parsed data only when the
            // fetch returned JSON. It builds a new layout manager and adapter on every load and
            // adds a scroll listener for the jump button.
            SessionManagement session = new SessionManagement(ViewPosts.this);
            Util.debugLog(TAG, " GetPost No posts -" + noComments);
            if (frameAnimation != null && frameAnimation.isRunning()){
                frameAnimation.stop();
            }
            mivinorAnimation.setVisibility(View.GONE);

            if (!serverDown){
                postsList.clear();
                postsList.addAll(posts);
                // The participant list is replaced only here on the UI thread, after a successful
                // fetch. A failed fetch keeps the previous participants.
                yocketerInDiscussionMentionableList = mentionables;
                Util.debugLog(TAG, "beforesession.isloggedin");

                if (!session.isLoggedIn()) {
                    Util.debugLog(TAG, "notloggedin");
                    commentLayout.setVisibility(View.GONE);
                    signUpButton.setVisibility(View.VISIBLE);
                } else {
                    Util.debugLog(TAG, "get posts loggedin");
                    commentLayout.setVisibility(View.VISIBLE);
                    signUpButton.setVisibility(View.GONE);
                }

                linearLayoutManager = new LinearLayoutManager(ViewPosts.this);
                adapterViewPost = new AdapterViewPost(ViewPosts.this, postsList);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(adapterViewPost);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()                 {
                    int currentFirstVisibleItem = 0, currentVisibleItemCount = 0, totalItemCount = 0;

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Scrolling up hides the button. Scrolling down shows it until the last
                        // row is in view; for example, first visible 5 plus 4 visible children
                        // against 9 items gives 9 >= 9, so it hides.
                        if (dy < 0 && fab.isShown())
                            fab.hide();
                        else if (dy > 0) {
                            currentVisibleItemCount = linearLayoutManager.getChildCount();
                            totalItemCount = linearLayoutManager.getItemCount();
                            currentFirstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                            if ((currentFirstVisibleItem + currentVisibleItemCount) >= totalItemCount) {
                                Util.debugLog(TAG, "Last Item Wow !");
                                fab.hide();
                            } else {
                                fab.show();
                            }
                        }
                    }
                });

// A value of 0 comes from the server or from parsing that stopped early. It replaces the hint,
// disables the editor and removes the send button for this visit.
if(commentsAllowed==0){
    editor.setHint("Comments are disabled for this post");
    editor.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
    editor.setEnabled(false);
    sendCommentBtn.setVisibility(View.GONE);
            }
            } else {
                // A null response leaves the list hidden and shows the generic error help text.
                noPostsLayout.setVisibility(View.VISIBLE);
                helpLayout.somethingWentWrong();
                recyclerView.setVisibility(View.INVISIBLE);
            }
            // Ends the pull-to-refresh spinner on both success and failure.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
        }
    }



    /**
     * Shows either hashtag or participant suggestions in one list. Tapping an entry inserts it as
     * a mention, clears the list by swapping in an empty adapter, hides it, and returns focus to
     * the editor so typing can continue.
     */
    public class YocketerMentionsAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<? extends Suggestible> suggestions;

        public YocketerMentionsAdapter(List<? extends Suggestible> suggestions) {
            this.suggestions = suggestions;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View v = inflater.inflate(R.layout.list_item_yocketer_mention, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            final Suggestible suggestion = suggestions.get(position);
            // A hashtag shows its tag text and a participant shows name plus nickname. Any other
            // Suggestible leaves the recycled text as it was.
            if(suggestion instanceof HashtagMentionable) {
                HashtagMentionable hashtagMentionable = (HashtagMentionable) suggestion;
                viewHolder.name.setText(hashtagMentionable.getHashtag());
            }
            else if(suggestion instanceof YocketerMentionable) {
                YocketerMentionable yocketer = (YocketerMentionable) suggestion;
                viewHolder.name.setText(yocketer.getNameandNickname());
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(suggestion instanceof HashtagMentionable){
                        HashtagMentionable hashtagMentionable = (HashtagMentionable) suggestion;
                        editor.insertMention(hashtagMentionable);
                        mentionsRecyclerView.swapAdapter(new YocketerMentionsAdapter(new ArrayList<Suggestible>()), true);
                    }
                    else if (suggestion instanceof YocketerMentionable){
                        YocketerMentionable yocketerMentionable = (YocketerMentionable)suggestion;
                        editor.insertMention(yocketerMentionable);
                        mentionsRecyclerView.swapAdapter(new YocketerMentionsAdapter(new ArrayList<Suggestible>()), true);
                    }
                    displaySuggestions(false);
                    editor.requestFocus();
                }
            });
        }

        @Override
        public int getItemCount() {
            return suggestions.size();
        }
    }

    /**
     * Holds only the one TextView, which the adapter fills for both kinds of suggestion.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.yocketer_suggestion);
        }
    }
}
