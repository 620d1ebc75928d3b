/*
 * Shows another user's profile, opened either from intent extras or from a view link that names
 * the profile by nickname. onCreate binds the views and calls onNewIntent to turn any link into
 * profile_url, then starts GetAllProfileData. That task fetches the JSON off the main thread and
 * copies it into activity and task fields. Its onPostExecute fills the header, test scores,
 * education, work, skills, projects, papers, extracurriculars, applications and visa cards. Click
 * handlers read user_id, user_uuid, user_name and nickname when they fire, so they use the fetched
 * values once the task has run. AdapterUnivApplications renders the fetched applications and opens
 * a detail dialog for each row.
 */
package in.mivinor;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.zoho.livechat.android.MbedableComponent;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.salesiqembed.ZohoSalesIQ;

import in.mivinor.base.BaseActivity;
import in.mivinor.db.DatabaseHandler;
import in.mivinor.editprofile.view.ProjectsList;
import in.mivinor.editprofile.view.SkillsList;
import in.mivinor.editprofile.view.WorkExList;
import in.mivinor.fragments.YocketerArticles;
import in.mivinor.home.YocketerPosts;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.messages.view.activity.AddToGroupActivity;
import in.mivinor.messages.view.activity.GroupChatActivity;
import in.mivinor.model.UnivApplicationsListModel;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.univreviews.view.activity.UniversityCourseActivity;
import in.mivinor.univreviews.view.activity.UniversityPage;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared by onCreate, the click listeners and GetAllProfileData. The task
 * writes them on a background thread and onPostExecute reads them on the main thread, so the cards
 * show real data only after the fetch has finished.
 */
public class OtherProfileForDeepLink extends BaseActivity {
    private final String TAG = OtherProfileForDeepLink.class.getSimpleName();
    TextView messageButton, addToGroupButton, btnViewDiscussion, papersCount, papersMoreText, projectsCount, projectsMoreText, extracurricularsCount, extracurricularsMoreText;
    TextView subheader1, subheader2, interested_text, tvAspirantType, previousQualification;
    TextView btnLogin, backlogsTv, noUnivApplicationsText, profilename, profileNick;
    boolean hasFAB;
    /**
     * Both ids start from the launch extras and are replaced by the "id" and "uuid" of the fetched
     * user. Anonymous listeners read these fields when clicked, not when created, so they send
     * whichever values are current at that moment.
     */
    String user_id = "";
    String user_uuid = "";
    ImageView tickers;
    /**
     * Holds an image name that is appended to the SERVER_IMAGE_URL string. The dream university's
     * image is read first, and the final university's image replaces it when one is set. When
     * neither is present the value stays null, and the bundled background is loaded whenever
     * Util.isValidImageName rejects it.
     */
    String background_url = null;
    /**
     * Holds the final course id as text, and the text "null" means none is set. It is later parsed
     * with Integer.parseInt and compared with each application's course id to flag the final
     * university.
     */
    String final_univ_id = "";
    /**
     * The value comes from the "user_nickname" extra, may be replaced by a link parsed in
     * onNewIntent, and is finally overwritten by the fetched profile. The share link, the @ label
     * and the group invite all read it.
     */
    String nickname = "";
    /**
     * This is the endpoint that GetAllProfileData reads. It is "users/view/<uuid>.json" when a
     * uuid extra exists and "profiles/<nickname>.json" otherwise. It stays empty when neither is
     * given and no link supplies a nickname.
     */
    String profile_url = "";
    String profilePicUrl = "";
    String url;
    NestedScrollView nestedScrollView;
    CoordinatorLayout coordinatorLayout;
    boolean isYocketer = false;
    AlertDialog.Builder alertDialog;
    boolean isFromNotification = false;
    SessionManagement sessionManagement;
    boolean isUndergrad, isEmailVerified, isPhoneNumberVerified;


    /**
     * serverDateFormat parses timestamps that carry a numeric zone offset. myDateFormat renders
     * the day without padding, a short month name and a two-digit year after a literal apostrophe;
     * the doubled quote escapes it. Both formats are shared by getMivinorDate and the graduate
     * exam-date display.
     */
    SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    SimpleDateFormat myDateFormat = new SimpleDateFormat("d MMM, ''yy");


    CircularImageView userProfilePic;
    ImageView profileBackground, share_profile;
    ViewPager viewPager;

    /**
     * These are the undergrad highest test scores. A value of 0 is shown as "NA", and 0 is also
     * what remains when the response lacks them or they fail to parse.
     */
    int mainTestScore = 0;
    int engTestScore = 0;
    /**
     * These hold the exam names for the undergrad test cards. A null value or the text "null"
     * falls back to the generic "SAT/ACT" and "TOEFL/IELTS" labels.
     */
    String mainTestName = null;
    String engTestName = null;

    Boolean isGmatappeared;
    Boolean isGreAppeared = false;
    TextView greTv, enLabelTv, enScoreTv, ugScoreTv, ugScoreLabelTv, ugColgTv, ugCourseTv, enDate, enDatetxt;
    /**
     * These are profile values copied from the JSON as text. An empty value means it was never
     * read. JSON nulls come through getString as the text "null", which is why the display code
     * checks for both cases, mostly through isStringValid.
     */
    String gre_score = "", gre_date = "", en_label = "", en_score = "", ug_score = "",
            gmat_verbal = "", gmat_quant = "", gmat_awa = "", gmat_ir = "", gmat_total = "", ug_score_label = "", ug_colg = "", ug_course = "", work_ex_months = "",
            verbal = "", quant = "", awa = "", recent_work_position = "", recent_work_company = "", reading = "", writing = "", speaking = "", listening = "", en_date = "";
    /**
     * The counts are the full array lengths from the response. The lists below hold at most three
     * skills or two titles each. The "MORE" labels are therefore computed from the count, while
     * the visible rows are filled from the lists.
     */
    int number_of_backlogs = 0, number_of_workex = 0, en_exam_key = 0;
    /**
     * This key selects the graduate test card: 1 shows GRE scores, 2 shows GMAT scores and 0 shows
     * only the test date. It stays 0 when the key is missing, because getInt then throws before
     * the assignment.
     */
    int grad_exam_key;
    /**
     * This is numeric text. The visa card appears only when it parses to a value above 0, and 1, 2
     * and 3 map to Pending, Accepted and Rejected.
     */
    String visa_status;

    /**
     * Index i in this list and in skillsList describe the same skill. The levels 1 to 3 match the
     * icons chosen in setSkillLevelIcon.
     */
    ArrayList<Integer> skillsLevel = new ArrayList<>();
    ArrayList<String> skillsList = new ArrayList<>();
    int number_of_skills = 0;
    TextView skillsCount, skillsMoreText;

    int number_of_projects = 0;
    ArrayList<String> projectsList = new ArrayList<>();


    int number_of_papers = 0;
    ArrayList<String> papersList = new ArrayList<>();


    int number_of_extracurriculars = 0;
    ArrayList<String> extracurricularsList = new ArrayList<>();

    /**
     * doInBackground fills this from "application_statuses", one model per entry, and the list is
     * handed to AdapterUnivApplications. An empty list shows the "No university applications" text
     * instead.
     */
    ArrayList<UnivApplicationsListModel> universityApplications = new ArrayList<>();
    String consulate = "";

    TextView workExCompany, workExTitle, workExMonths, workExMore;
    LinearLayout highSchoolLayout, collegeDetailsLayout;
    TextView termText, descriptionText;

    private Menu menu;
    CheckNetworkConnection checkNetworkConnection;
    String user_name;
    String userUUID = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before any findViewById call below, and the session object
        // must exist before the login check further down.
        super.onCreate(savedInstanceState);
        sessionManagement = new SessionManagement(this);
        setContentView(R.layout.activity_others_profile);
        checkNetworkConnection = new CheckNetworkConnection(OtherProfileForDeepLink.this);

        // These extras may be absent when the screen is opened from a link. getStringExtra then
        // returns null, and TextUtils.isEmpty treats null as empty, so the URL choice falls
        // through to the nickname or stays blank.
        user_id = getIntent().getStringExtra("user_id");
        user_uuid = getIntent().getStringExtra("uuid");
        Log.e("New ShowProfile", "user id:: " + user_id);

        hasFAB = getIntent().getBooleanExtra("hasFAB", true);
        user_name = getIntent().getStringExtra("user_name");
        nickname = getIntent().getStringExtra("user_nickname");

        // The uuid takes priority over the nickname when both are present. For example, the uuid
        // "ab12" gives BASE_URL + "users/view/ab12.json".
        if (!TextUtils.isEmpty(user_uuid)) {
            profile_url = Urls.BASE_URL + "users/view/" + user_uuid + ".json";
        } else if (!TextUtils.isEmpty(nickname)) {
            profile_url = Urls.BASE_URL + "profiles/" + nickname + ".json";
        }

        coordinatorLayout = findViewById(R.id.clayout_profile);
        profileBackground = findViewById(R.id.toolbar_profile_background);

        viewPager = findViewById(R.id.vp_speedup);

        userProfilePic = findViewById(R.id.yocketer_profile_pic);

        messageButton = findViewById(R.id.profile_message_button);
        addToGroupButton = findViewById(R.id.profile_addToGroup_button);
        share_profile = findViewById(R.id.share_profile);
        // The action buttons stay hidden until the fetch completes. onPostExecute makes them
        // visible only when the task did not mark the server as down.
        messageButton.setVisibility(View.GONE);
        addToGroupButton.setVisibility(View.GONE);

        btnViewDiscussion = findViewById(R.id.btnViewDiscussion);
        btnViewDiscussion.setVisibility(View.GONE);

        descriptionText = findViewById(R.id.description);
        termText = findViewById(R.id.term_text);
        interested_text = findViewById(R.id.interested_text);
        profilename = findViewById(R.id.profile_name);
        profileNick = findViewById(R.id.profile_nick);
        subheader1 = findViewById(R.id.univ_name_text);
        subheader2 = findViewById(R.id.degree_text);
        btnLogin = findViewById(R.id.btnLogin);
        tickers = findViewById(R.id.tickers);
        collegeDetailsLayout = findViewById(R.id.collegeDetailsLayout);
        highSchoolLayout = findViewById(R.id.highSchoolLayout);
        greTv = findViewById(R.id.gre_score);
        enLabelTv = findViewById(R.id.en_label);
        enScoreTv = findViewById(R.id.en_score);
        ugScoreTv = findViewById(R.id.ug_score);
        ugScoreLabelTv = findViewById(R.id.ug_score_pattern);
        ugColgTv = findViewById(R.id.ug_colg_text);
        ugCourseTv = findViewById(R.id.ug_course_text);
        backlogsTv = findViewById(R.id.backlogs_text);
        workExCompany = findViewById(R.id.company_name);
        workExTitle = findViewById(R.id.job_position);
        workExMonths = findViewById(R.id.work_ex_count);
        workExMore = findViewById(R.id.work_ex_more_text);
        skillsCount = findViewById(R.id.skills_count);
        skillsMoreText = findViewById(R.id.skills_more_text);
        papersCount = findViewById(R.id.papers_count);
        papersMoreText = findViewById(R.id.papers_more_text);
        projectsCount = findViewById(R.id.projects_count);
        projectsMoreText = findViewById(R.id.projects_more_text);
        extracurricularsCount = findViewById(R.id.extracurricular_count);
        extracurricularsMoreText = findViewById(R.id.extracurricular_more_text);
        noUnivApplicationsText = findViewById(R.id.noUnivText);
        tvAspirantType = findViewById(R.id.tvAspirantType);
        previousQualification = findViewById(R.id.previousQualification);

        // When opened from a notification, the unread entries for this user's uuid are cleared in
        // the local database. Only the uuid argument is passed; the other two are null.
        isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
        if (isFromNotification) {
            DatabaseHandler databaseHandler = new DatabaseHandler(OtherProfileForDeepLink.this);
            databaseHandler.clearUnreadNotificationByTimestamp(null, user_uuid, null);
        }

        // The platform hands the launch intent to onCreate, not to onNewIntent, so this call is
        // made by hand. It lets a view link override the nickname and profile_url built above. It
        // must run before the fetch starts below, because the task reads profile_url.
        onNewIntent(getIntent());

        if (!sessionManagement.isLoggedIn()) {
            btnLogin.setVisibility(VISIBLE);
        } else {
            btnLogin.setVisibility(GONE);
        }

        // The name and nickname from the extras are shown at once, so the header is not blank
        // while the fetch runs. onPostExecute rewrites them for some user groups.
        if (user_name != null)
            profilename.setText(user_name);

        if (!TextUtils.isEmpty(nickname))
            profileNick.setText("@" + nickname);


        Util.debugLog(TAG, "Called Get All Profile Data");
        // The fetch starts only when a network connection is present. Otherwise the screen keeps
        // its placeholders and a snackbar reports that there is no connection.
        if (checkNetworkConnection.haveNetworkConnection())
            new GetAllProfileData().execute();
        else
            Snackbar.make(coordinatorLayout, "No internet connection", Snackbar.LENGTH_LONG).show();

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The uuid and name are read at click time, so they are the fetched values once
                // the task has run.
                Intent i = new Intent(OtherProfileForDeepLink.this, GroupChatActivity.class);
                i.putExtra("yocketerUUID", user_uuid);
                i.putExtra("conversation_name", user_name);
                i.putExtra("group", false);
                startActivity(i);
            }
        });

        addToGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OtherProfileForDeepLink.this, AddToGroupActivity.class);
                intent.putExtra("yocketer_uuid", user_uuid);
                intent.putExtra("yocketer_name", user_name);
                intent.putExtra("yocketer_nickname", nickname);
                startActivity(intent);
            }
        });

        // Each click builds a new adapter with a single discussions page keyed by user_id and
        // user_name. That adapter replaces any earlier one on the pager.
        btnViewDiscussion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setVisibility(View.VISIBLE);
                setupViewPager(viewPager);
            }
        });

        share_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spaces in the nickname are encoded as %20; every other character is used as it
                // is. For example, "jane doe" becomes "jane%20doe". isUndergrad picks the wording
                // of the text and stays false until onPostExecute sets it.
                if (!TextUtils.isEmpty(nickname)) {
                    String nicknameUrl = "https://app.example/profiles/" + nickname.replace(" ", "%20") + "?utm_source=android-app&utm_medium=inappshare&utm_campaign=shareprofile";
                    String shareText;
                    if (isUndergrad)
                        shareText = "Check out " + user_name + "'s Bachelor's profile on" + " Mivinor - " + nicknameUrl;
                    else
                        shareText = "Check out " + user_name + "'s MS profile on" + " Mivinor - " + nicknameUrl;
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share this yocketer profile via"));
                } else {
                    Toast.makeText(OtherProfileForDeepLink.this, "Something went wrong. Unable to Share Profile", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OtherProfileForDeepLink.this, LoginMainActivity.class));
            }
        });

        // A single builder is shared by every showOkDialog call. Its title is set once here, and
        // each call replaces only the message.
        alertDialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        alertDialog.setTitle("Verification Information");
        tickers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Email is checked first, so when both are unverified the email message is shown.
                // The verified message appears only when both flags are true. Both flags stay
                // false until the fetch sets them.
                if (!isEmailVerified) {
                    showOkDialog(R.string.user_email_verify);
                } else if (!isPhoneNumberVerified) {
                    showOkDialog(R.string.user_phone_verify);
                } else
                    showOkDialog(R.string.user_verified);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Image loading resumes here and is paused in onPause, so Glide does no work for this
        // screen while it is not in the foreground.
        Glide.with(this).resumeRequests();
        try {
            // This hides the chat widget and launcher of the embedded live-chat SDK each time the
            // screen is shown. Any exception from the SDK is caught and printed, so resuming
            // carries on.
            ZohoLiveChat.Chat.setVisibility(MbedableComponent.CHAT, false);
            ZohoSalesIQ.showLauncher(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Glide.with(this).pauseAllRequests();
    }

    /**
     * Builds a pager with one discussions fragment. The fragment receives user_id and user_name
     * through its argument bundle, so it shows whatever values those fields hold when this runs.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        Fragment discussionListFragment = new YocketerPosts();
        Bundle discussionBundle = new Bundle();
        discussionBundle.putString("yocketer_id", user_id);
        discussionBundle.putString("yocketer_name", user_name);
        discussionListFragment.setArguments(discussionBundle);
        adapter.addFragment(discussionListFragment, "DISCUSSIONS");
        viewPager.setAdapter(adapter);
    }

    /**
     * Builds two pages in this order: articles, keyed by nickname, then discussions, keyed by
     * user_id and user_name. The page index follows the order of the addFragment calls.
     */
    private void setupViewPagerWithArticles(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        Fragment articleListFragment = new YocketerArticles();
        Bundle bundle = new Bundle();
        bundle.putString("user_nickname", nickname);
        articleListFragment.setArguments(bundle);

        Fragment fragment = new YocketerPosts();
        Bundle discussionBundle = new Bundle();
        discussionBundle.putString("yocketer_id", user_id);
        discussionBundle.putString("yocketer_name", user_name);
        fragment.setArguments(discussionBundle);

        adapter.addFragment(articleListFragment, "ARTICLES");
        adapter.addFragment(fragment, "DISCUSSIONS");
        viewPager.setAdapter(adapter);
    }

    /**
     * Fragments and titles live in two lists that addFragment fills together, so one index gives
     * both a page and its title. getCount is the size of the fragment list.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        String data = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // Extract the nickname from the app link: either after "me=" or the last path segment
            try {
                // For example, data ending in "applink?me=jane" yields "jane", taken from the text
                // after the last "me=". If "me=" is absent, lastIndexOf returns -1, so the
                // substring starts at index 2.
                if (data.contains("study-abroad-applink")) {
                    nickname = data.substring(data.lastIndexOf("me=") + 3);
                } else {
                    // Otherwise the greedy pattern keeps the last path segment and drops any
                    // query, so "/profiles/jane?ref=1" becomes "jane". When the pattern does not
                    // match, replaceFirst returns the data unchanged.
                    nickname = data.replaceFirst(".*/([^/?]+).*", "$1");
                }
            } catch (Exception e) {
                e.printStackTrace();
                nickname = "";
            }
            // Inside this branch the URL is always rebuilt from the nickname, so a link overrides
            // a uuid given in the extras. An exception above leaves the nickname empty, which
            // gives "profiles/.json".
            profile_url = Urls.BASE_URL + "profiles/" + nickname + ".json";
            Util.debugLog(TAG, "UUID: " + profile_url);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_showprofile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.e("id", String.valueOf(id));

        // The toolbar's home button closes this screen; any other item goes to the base class.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the profile once. doInBackground parses into outer and task fields, and onPostExecute
     * binds the views on the main thread. serverDown is set only when the parser returns null.
     * Parse errors are caught and printed, so rendering still goes ahead with whatever fields were
     * filled before the failure.
     */
    public class GetAllProfileData extends AsyncTask<Void, Void, Void> {
        boolean serverDown = false, isFinalUnivSet = false;
        JSONObject json, profileObj, undergradObj;
        JSONObject usersObj;
        String interestfield_id = "", interested_for = "", term = "", term_year = "",
                final_univ_name = "", final_univ_course_name = "", updated_on = "",
                dream_univ_name = "", dream_univ_id = "",
                interestfield = "", userGroupId = "", bio = "", profilePictureUrl = "",
                dreamUniv = "";

        @Override
        protected void onPreExecute() {
            // The progress indicator is hidden again at the end of onPostExecute on every path,
            // including when the server is marked as down.
            showProgressbar();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The request uses profile_url as it stands when the task runs, which is after
                // onCreate and onNewIntent have set it.
                json = new JsonParser(OtherProfileForDeepLink.this).getJSONFromUrl_re(profile_url);
                Util.debugLog(TAG, "profile url: " + profile_url);
                if (json == null) {
                    serverDown = true;
                    Util.debugLog(TAG, "Server down true");
                    return null;

                }
                // getString and getBoolean throw when a key is missing, so a gap in these required
                // keys ends the whole parse at the outer catch. optString returns an empty string
                // instead, which keeps the picture URL, the user group and the bio optional.
                usersObj = json.getJSONObject("user");
                user_id = usersObj.getString("id");
                if (usersObj.has("uuid"))
                    user_uuid = usersObj.getString("uuid");
                profilePicUrl = usersObj.optString("profile_picture_url");
                userGroupId = usersObj.optString("usergroup_id");
                user_name = usersObj.getString("name");
                nickname = usersObj.getString("nickname");
                interested_for = usersObj.getString("interested_for");
                isYocketer = usersObj.getBoolean("yocketer");
                updated_on = usersObj.getString("updated_at");
                isEmailVerified = usersObj.getBoolean("email_verified");
                isPhoneNumberVerified = usersObj.getBoolean("phone_verified");
                bio = usersObj.optString("bio");
                profilePictureUrl = usersObj.optString("profile_picture_url");

                // When interested_for is "M", the task reads "user_profile"; for any other value
                // it reads "undergrad_user_profile". For the undergrad profile the course category
                // is optional, and its failure is caught locally, which leaves interestfield and
                // its id empty.
                if (interested_for.equalsIgnoreCase("M")) {
                    profileObj = usersObj.getJSONObject("user_profile");
                    term = profileObj.getString("term");
                    term_year = profileObj.getString("year");

                    interestfield = profileObj.getJSONObject("interested_course_group").getString("name");
                    interestfield_id = profileObj.getString("interested_course_group_id");
                } else {
                    profileObj = usersObj.getJSONObject("undergrad_user_profile");
                    term = profileObj.getString("term");
                    term_year = profileObj.getString("year");
                    try {
                        interestfield = profileObj.getString("interested_course_category");
                        interestfield_id = profileObj.getString("interested_course_category_id");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // optJSONObject returns null for a missing or non-object value, so the dream
                // university block runs only when such an object is present.
                if (profileObj.optJSONObject("dream_university") != null) {
                    dreamUniv = profileObj.getJSONObject("dream_university").getString("abbreviation");
                    dream_univ_name = profileObj.getJSONObject("dream_university").getString("name");
                    dream_univ_id = profileObj.getString("dream_university_id");
                    background_url = profileObj.getJSONObject("dream_university").getString("bg_image");
                    Log.d("Dream Univ", "Loaded");
                }
                // A missing key throws into this local catch, so the final-university data is
                // skipped without stopping the rest of the parse. isFinalUnivSet becomes true once
                // both names are read, and the final university's background then replaces the
                // dream one.
                try {
                    final_univ_id = profileObj.getString("final_university_course_id");

                    if (!final_univ_id.equals("null")) {
                        final_univ_name = profileObj.getJSONObject("final_university_course").getJSONObject("university").getString("name");
                        final_univ_course_name = profileObj.getJSONObject("final_university_course").getJSONObject("course").getString("name");
                        isFinalUnivSet = true;
                        background_url = profileObj.getJSONObject("final_university_course").getJSONObject("university").getString("bg_image");
                        Log.d("Final univ id", "is not null");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This second pass over the same user object fills the card data. Its catch is
                // separate from the header parsing above, so a failure here keeps the header
                // fields that were already read.
                try {
                    if (json.getJSONObject("user").getString("interested_for").equalsIgnoreCase("M")) {
                        JSONObject object = json.getJSONObject("user").getJSONObject("user_profile");
                        if (object != null) {
                            try {
                                // getInt throws when this key is missing, and the catch then skips
                                // the GRE and GMAT values and gre_date. It does not skip the
                                // English, college or visa reads, which sit in their own try
                                // blocks.
                                grad_exam_key = object.getInt("grad_exam_key");

                                if (grad_exam_key == 1) {
                                    gre_score = object.getString("gre_score");
                                    verbal = object.getString("gre_verbal_score");
                                    quant = object.getString("gre_quant_score");
                                    awa = object.getString("gre_awa_score");
                                }else if (grad_exam_key == 2){
                                    gmat_total = object.getString("grad_total");
                                    gmat_verbal = object.getString("grad_verbal_score");
                                    gmat_quant = object.getString("grad_quant_score");
                                    gmat_awa = object.getString("grad_awa_score");
                                    gmat_ir = object.getString("grad_ir_score");
                                    gmat_awa = object.getString("grad_awa_score");
                                    gmat_ir = object.getString("grad_ir_score");
                                }
                                // gre_date is read for every exam key. It also serves as the test
                                // date in the GMAT split-up dialog.
                                gre_date = object.getString("gre_date");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // English test values are optional. A missing key stops the reads
                            // after it, so en_exam_key stays 0 and the English dialog is not
                            // wired.
                            try {
                                en_label = object.getString("en_exam_format");
                                en_score = object.getString("en_exam_score");
                                en_date= object.getString("en_exam_date");
                                en_exam_key = object.getInt("en_exam_key");
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // These college fields are read in order. A missing key keeps the
                            // fields read before it and leaves the rest at their defaults, for
                            // example 0 backlogs.
                            try {
                                ug_colg = object.getJSONObject("undergrad_institute").getString("name");
                                ug_course = object.getJSONObject("undergrad_course").getString("name");
                                ug_score = object.getString("ug_score");
                                ug_score_label = object.getString("ug_score_format");
                                number_of_backlogs = object.getInt("ug_backlogs");
                            }catch (Exception e){
                                e.printStackTrace();
                            }


                            try {
                                // final_univ_id is read again here. It marks which
                                // application is the final university.
                                final_univ_id = object.getString("final_university_course_id");
                                visa_status = object.getString("visa_status");
                                if(object.getJSONObject("visa_consulate") != null)
                                    consulate = object.getJSONObject("visa_consulate").getString("consulate_city");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // This read sits outside the inner try blocks. A missing key throws to
                            // the enclosing catch, which then skips work experience, skills,
                            // projects, papers, extracurriculars and applications.
                            work_ex_months = object.getString("work_experience_months");
                        }
                    } else {
                        // For undergrad profiles the college line shows the board, the course line
                        // shows the institute name, and the grade appears as the score with the
                        // label "GRADE". grade must be an integer, or the parse jumps to the
                        // enclosing catch.
                        JSONObject object = json.getJSONObject("user").getJSONObject("undergrad_user_profile");
                        ug_colg = object.getString("board");
                        ug_course = object.getJSONObject("institute").getString("name");
                        ug_score = String.valueOf(object.getInt("grade"));
                        ug_score_label = "GRADE";
                        // The test names and scores are optional. A missing key keeps the values
                        // already read and leaves the rest at null or 0, which display as the
                        // generic labels or "NA".
                        try {
                            mainTestName = object.getString("highest_test_score_exam");
                            mainTestScore = object.getInt("highest_test_score");
                            engTestName = object.getString("highest_eng_test_exam");
                            engTestScore = object.getInt("highest_eng_test_score");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only the first entry supplies the company and job title shown on the card,
                    // taken in the order the response sends them. The count drives the "MORE"
                    // text.
                    JSONArray workExperienceArray = json.getJSONObject("user").optJSONArray("work_experiences");
                    if (workExperienceArray != null) {
                        Log.d("yock", "workExperienceArray rsp" + workExperienceArray.toString());
                        number_of_workex = workExperienceArray.length();
                        if (number_of_workex > 0) {
                            JSONObject obj = workExperienceArray.getJSONObject(0);
                            recent_work_company = obj.getJSONObject("organization").getString("name");
                            recent_work_position = obj.getJSONObject("job_position").getString("title");
                        }
                    }

                    JSONArray userSkillsArray = json.getJSONObject("user").optJSONArray("users_skills");
                    if (userSkillsArray != null) {
                        Log.d("yock", "userSkillsArray rsp" + userSkillsArray.toString());
                        number_of_skills = userSkillsArray.length();
                        if (number_of_skills > 0) {
                            // At most the first three skills are read. For example, 5 skills give
                            // number_of_skills 5 and three list entries, and the card later shows
                            // "2 MORE". Expert maps to 3, Intermediate to 2 and Beginner to 1, and
                            // any other text adds no level.
                            for (int i = 0; i < 3; i++) {
                                if (number_of_skills > i) {
                                    JSONObject obj = userSkillsArray.getJSONObject(i);
                                    String skillName = obj.getJSONObject("skill").getString("name");
                                    skillsList.add(skillName);
                                    String level = obj.getString("skill_level");
                                    switch (level) {
                                        case "Expert":
                                            skillsLevel.add(3);
                                            break;
                                        case "Intermediate":
                                            skillsLevel.add(2);
                                            break;
                                        case "Beginner":
                                            skillsLevel.add(1);
                                            break;
                                    }
                                }
                            }
                        }
                    }

                    JSONArray projectsArray = json.getJSONObject("user").optJSONArray("projects");
                    if (projectsArray != null) {
                        Log.d("yock", "projectsArray rsp" + projectsArray.toString());
                        number_of_projects = projectsArray.length();
                        if (number_of_projects > 0) {
                            // At most two project titles are kept; number_of_projects still holds
                            // the full count.
                            for (int i = 0; i < 2; i++) {
                                if (number_of_projects > i) {
                                    JSONObject obj = projectsArray.getJSONObject(i);
                                    String projectTitle = obj.getString("title");
                                    projectsList.add(projectTitle);
                                }
                            }
                        }
                    }

                    JSONArray papersArray = json.getJSONObject("user").optJSONArray("publications");
                    if (papersArray != null) {
                        Log.d("yock", "papersArray rsp" + papersArray.toString());
                        number_of_papers = papersArray.length();
                        if (number_of_papers > 0) {
                            // The same two-title limit applies to publications.
                            for (int i = 0; i < 2; i++) {
                                if (number_of_papers > i) {
                                    JSONObject obj = papersArray.getJSONObject(i);
                                    String paperTitle = obj.getString("title");
                                    papersList.add(paperTitle);
                                }
                            }
                        }
                    }

                    JSONArray extraCurrArray = json.getJSONObject("user").optJSONArray("extracurriculars");
                    if (extraCurrArray != null) {
                        Log.d("yock", "extraCurrArray rsp" + extraCurrArray.toString());
                        number_of_extracurriculars = extraCurrArray.length();
                        if (number_of_extracurriculars > 0) {
                            // The same two-title limit applies to extracurriculars.
                            for (int i = 0; i < 2; i++) {
                                if (number_of_extracurriculars > i) {
                                    JSONObject obj = extraCurrArray.getJSONObject(i);
                                    String extractCurrTitle = obj.getString("title");
                                    extracurricularsList.add(extractCurrTitle);
                                }
                            }
                        }
                    }

                    try {
                        // Each entry becomes a model holding names, ids, status and dates already
                        // formatted by getMivinorDate. A missing key in any entry stops the loop,
                        // and the models added before it are kept.
                        JSONArray applications = json.getJSONObject("user").getJSONArray("application_statuses");
                        Util.debugLog(TAG, "app: " + applications.toString());
                        for (int i = 0; i < applications.length(); i++) {
                            JSONObject obj = applications.getJSONObject(i);
                            UnivApplicationsListModel model = new UnivApplicationsListModel();
                            model.setUnivName(obj.getJSONObject("university_course").getJSONObject("university").getString("name"));
                            model.setUnivId(obj.getJSONObject("university_course").getJSONObject("university").getInt("id"));
                            model.setCourse(obj.getJSONObject("university_course").getJSONObject("course").getString("name"));
                            model.setComment(obj.getString("comments"));
                            model.setStatus(obj.getInt("status"));
                            model.setCourseId(obj.getInt("university_course_id"));
                            model.setApplied_date(getMivinorDate(obj.getString("applied_date")));
                            model.setUpdated_date(getMivinorDate(obj.getString("updated_at")));
                            model.setDecision_date(getMivinorDate(obj.getString("decision_date")));
                            // For example, final_univ_id "42" flags the application whose
                            // university_course_id is 42. The adapter then shows the
                            // final-university icon for it when its status is 2.
                            if (!final_univ_id.equals("null") && Integer.parseInt(final_univ_id) == model.getCourseId()) {
                                model.setIsFinalUniversity(true);
                            }
                            universityApplications.add(model);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // When the server is marked as down, nothing is bound and only the progress indicator
            // is hidden.
            if (!serverDown) {
                try {
                    // Glide loads the picture cropped to a circle. An exception thrown while
                    // starting the load is caught here and only logged.
                    if (profilePicUrl != null) {
                        Glide.with(OtherProfileForDeepLink.this)
                                .load(profilePicUrl)
                                .apply(RequestOptions.circleCropTransform())
                                .into(userProfilePic);
                    } else
                        userProfilePic.setVisibility(GONE);
                } catch (Exception e) {
                    Util.debugLog(TAG, e.getLocalizedMessage());
                }
                messageButton.setVisibility(VISIBLE);
                addToGroupButton.setVisibility(VISIBLE);
                btnViewDiscussion.setVisibility(VISIBLE);
                // The header text depends on usergroup_id. Group "1" gets the full aspirant
                // header, the background and the verification tick. Groups "2" and "3" get the
                // name, the nickname and the bio. Any other id keeps what onCreate showed.
                if (userGroupId.equals("1")) {
                    profilename.setText(user_name);
                    profileNick.setText("@" + nickname);
                    if (!interestfield.isEmpty() && !interestfield.equals("null")) {
                        interested_text.setVisibility(VISIBLE);
                        subheader2.setText(interestfield);
                    }
                    // isUndergrad is set only here, so profiles outside group "1" go through the
                    // graduate branch of the score cards below.
                    if (interested_for.equals("U")) {
                        isUndergrad = true;
                        interested_text.setVisibility(VISIBLE);
                        interested_text.setText("Undergraduate Aspirant");
                    }

                    // The term line is written only when both parts are present and the term is
                    // not the text "null". The two parts are joined by a single space.
                    if (!TextUtils.isEmpty(term) && !TextUtils.isEmpty(term_year) && !term.equals("null")) {
                        termText.setText(term + " " + term_year);
                    }

                    interested_text.setVisibility(View.GONE);
                    // When a final university is set, it replaces the dream university in the
                    // header and the text sizes change. Otherwise the dream university and the
                    // interest field fill the two lines.
                    if (isFinalUnivSet) {
                        subheader1.setText(final_univ_name);
                        subheader1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                        subheader2.setText(final_univ_course_name);
                        subheader2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                        termText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                    } else {
                        subheader1.setText(dream_univ_name);
                        subheader2.setText(interestfield);
                    }
                    // The image name is appended to the server prefix. A name that
                    // Util.isValidImageName rejects falls back to the bundled background drawable.
                    String url = getResources().getString(R.string.SERVER_IMAGE_URL)
                            + background_url;
                    if (Util.isValidImageName(background_url)) {
                        Glide.with(OtherProfileForDeepLink.this).load(url).into(profileBackground);
                    } else
                        Glide.with(OtherProfileForDeepLink.this).load(R.drawable.profile_background).into(profileBackground);

                    // Both checks verified shows a blue tick, neither shows a black one, and
                    // exactly one shows a red one. These three cases cover every combination, so
                    // the tick is always made visible in group "1".
                    if (isEmailVerified && isPhoneNumberVerified) {
                        tickers.setVisibility(View.VISIBLE);
                        tickers.setImageResource(R.drawable.ic_blue_tick);
                    } else if (!isEmailVerified && !isPhoneNumberVerified) {
                        tickers.setVisibility(View.VISIBLE);
                        tickers.setImageResource(R.drawable.ic_black_tick);
                    } else if (!isEmailVerified || !isPhoneNumberVerified) {
                        tickers.setVisibility(View.VISIBLE);
                        tickers.setImageResource(R.drawable.ic_red_tick);
                    }
                } else if (userGroupId.equals("3") || userGroupId.equals("2")) {
                    profilename.setText(user_name);
                    profileNick.setText("@" + nickname);

                    // The bio is rendered as HTML. API 24 and newer use the call with the
                    // compact-mode flag; older versions use the single-argument form.
                    if (!bio.isEmpty() && !bio.equals("null")) {
                        subheader2.setVisibility(GONE);
                        interested_text.setVisibility(VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            interested_text.setText(Html.fromHtml(bio, Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            interested_text.setText(Html.fromHtml(bio));
                        }
                    }

                }

                TextView gre_label = findViewById(R.id.gre_label);

                // Undergrad profiles reuse the GRE and English cards for the highest test and
                // English test, and the qualification header reads "HIGH SCHOOL".
                if (isUndergrad) {

                    if (mainTestName != null && !mainTestName.equalsIgnoreCase("null")) {
                        gre_label.setText(mainTestName + " : ");
                    } else
                        gre_label.setText("SAT/ACT :");

                    if (mainTestScore != 0) {
                        greTv.setText(mainTestScore + "");
                    } else
                        greTv.setText("NA");

                    if (engTestName != null && !engTestName.equalsIgnoreCase("null")) {
                        enLabelTv.setText(engTestName + " : ");
                    } else
                        enLabelTv.setText("TOEFL/IELTS :");

                    if (engTestScore != 0) {
                        enScoreTv.setText(engTestScore + "");
                    } else
                        enScoreTv.setText("NA");

                    previousQualification.setText("HIGH SCHOOL");

                } else {
                    // Graduate profiles choose the card by grad_exam_key. Key 1 or 2 puts the
                    // total on the card and wires a split-up dialog; key 0 shows only the
                    // reformatted test date.
                    if (grad_exam_key == 1) {
                        gre_label.setText("GRE");
                        if (!gre_score.isEmpty() && !gre_score.equals("null")) {
                            greTv.setText(gre_score);
                        }
                        // Each click builds a new dialog from gre_split_up and fills verbal, quant
                        // and AWA. Any value that isStringValid rejects is shown as "NA", and the
                        // date line is left blank when there is no date.
                        findViewById(R.id.gre_card).setOnClickListener(new View.OnClickListener() {
                            ImageView ets_logo;
                            TextView score1, score2, score3, date;

                            @Override
                            public void onClick(View view) {
                                final Dialog dialog = new Dialog(OtherProfileForDeepLink.this);
                                dialog.setContentView(R.layout.gre_split_up);

                                ets_logo = dialog.findViewById(R.id.ets_icon);
                                score1 = dialog.findViewById(R.id.dialog_verbal_score);
                                score2 = dialog.findViewById(R.id.dialog_quant_score);
                                score3 = dialog.findViewById(R.id.dialog_awa_score);
                                date = dialog.findViewById(R.id.dialog_gre_date);

                                ets_logo.setImageResource(R.drawable.ets_gre_logo);

                                dialog.setTitle("GRE Details");

                                if (isStringValid(verbal))
                                    score1.setText(verbal);
                                else
                                    score1.setText("NA");


                                if (isStringValid(quant))
                                    score2.setText(quant);
                                else
                                    score2.setText("NA");

                                if (isStringValid(awa))
                                    score3.setText(awa);
                                else
                                    score3.setText("NA");

                                if (isStringValid(gre_date))
                                    date.setText("Appeared on: " + getMivinorDate(gre_date));
                                else
                                    date.setText("");

                                dialog.show();
                            }
                        });
                    } else if (grad_exam_key == 0) {
                        // Only the test date is shown, and gre_date itself is overwritten with its
                        // display form. A date that does not parse is caught, and the card keeps
                        // the text it had in the layout.
                        if (isStringValid(gre_date)) {

                            try {
                                gre_date = myDateFormat.format(serverDateFormat.parse(gre_date));
                                greTv.setText(gre_date);
                                gre_label.setText("GRE/GMAT ON:");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (grad_exam_key == 2) {
                        gre_label.setText("GMAT");
                        if (!gmat_total.isEmpty() && !gmat_total.equals("null")) {
                            greTv.setText(gmat_total);
                        }
                        // The GRE layout is reused with the GMAT logo. The IR row is made visible
                        // only when an IR score exists.
                        findViewById(R.id.gre_card).setOnClickListener(new View.OnClickListener() {
                            ImageView ets_logo;
                            TextView score1, score2, score3, score4, date;
                            LinearLayout llir;

                            @Override
                            public void onClick(View view) {
                                final Dialog dialog = new Dialog(OtherProfileForDeepLink.this);
                                dialog.setContentView(R.layout.gre_split_up);
                                score1 = dialog.findViewById(R.id.dialog_verbal_score);
                                score2 = dialog.findViewById(R.id.dialog_quant_score);
                                score3 = dialog.findViewById(R.id.dialog_awa_score);
                                score4 = dialog.findViewById(R.id.dialog_ir_score);
                                date = dialog.findViewById(R.id.dialog_gre_date);
                                ets_logo = dialog.findViewById(R.id.ets_icon);
                                ets_logo.setImageResource(R.drawable.gmatlogo);
                                llir = dialog.findViewById(R.id.ir_layout);
                                dialog.setTitle("GMAT Details");
                                if (isStringValid(gmat_verbal))
                                    score1.setText(gmat_verbal);
                                else
                                    score1.setText("NA");

                                if (isStringValid(gmat_quant))
                                    score2.setText(gmat_quant);
                                else
                                    score2.setText("NA");

                                if (isStringValid(gmat_awa))
                                    score3.setText(gmat_awa);
                                else
                                    score3.setText("NA");

                                if (isStringValid(gmat_ir)) {
                                    llir.setVisibility(VISIBLE);
                                    score4.setText(gmat_ir);
                                } else
                                    score4.setText("NA");

                                if (isStringValid(gre_date))
                                    date.setText("Appeared on: " + getMivinorDate(gre_date));
                                else
                                    date.setText("");

                                dialog.show();
                            }
                        });
                    }

                    // en_exam_key above 0 means an English exam was recorded. In the dialog, 1, 2
                    // and 3 choose the IELTS, TOEFL or PTE title and logo.
                    enLabelTv.setText(en_label);
                    enScoreTv.setText(en_score);

                    if (en_exam_key > 0){
                       findViewById(R.id.en_card).setOnClickListener(new View.OnClickListener() {
                           TextView score1, score2, score3, score4, combinedScore;
                           @Override
                           public void onClick(View view) {
                               final Dialog dialog = new Dialog(OtherProfileForDeepLink.this);
                               dialog.setContentView(R.layout.en_score_split);
                               combinedScore = dialog.findViewById(R.id.combinedScoreEn);
                               enDate  = dialog.findViewById(R.id.enDate);
                               enDatetxt = dialog.findViewById(R.id.enDateText);
                               if(!TextUtils.isEmpty(en_date) && !en_date.equals("null")){
                                   // en_date is replaced by its display form on the first click.
                                   // On later clicks parsing fails, and getMivinorDate returns the
                                   // text unchanged, so the same date is shown again.
                                   en_date =  getMivinorDate(en_date);
                                   enDate.setVisibility(View.VISIBLE);
                                   enDatetxt.setVisibility(View.VISIBLE);
                                   enDate.setText(en_date);
                               }else if(en_date.equals("null")){
                                   enDate.setVisibility(View.GONE);
                                   enDatetxt.setVisibility(View.GONE);
                               }
                               // The combined score replaces the layout text only when it is
                               // valid.
                               if (isStringValid(en_score))
                                   combinedScore.setText(en_score);

                               ImageView icon = dialog.findViewById(R.id.en_icon);

                               if (en_exam_key == 1) {
                                   dialog.setTitle("IELTS Score");
                                   icon.setImageDrawable(AppCompatResources.getDrawable(OtherProfileForDeepLink.this, R.drawable.ic_ielts_logo));
                               } else if (en_exam_key == 2) {
                                   dialog.setTitle("TOEFL Score");
                                   icon.setImageDrawable(AppCompatResources.getDrawable(OtherProfileForDeepLink.this, R.drawable.ets_toefl_logo));
                               } else if (en_exam_key == 3) {
                                   dialog.setTitle("PTE Score");
                                   icon.setImageDrawable(AppCompatResources.getDrawable(OtherProfileForDeepLink.this, R.drawable.ic_ptelogo));
                               }

                               dialog.show();
                           }
                       });
                    }

                    // Graduate profiles label the education section "UNDERGRAD".
                    previousQualification.setText("UNDERGRAD");
                }

                if (isStringValid(ug_score)) {
                    ugScoreTv.setText(ug_score);
                }
                // For example, ug_score_format "%" gives the label "%age"; any other format is
                // shown as it is.
                if (isStringValid(ug_score_label)) {
                    if (ug_score_label.equals("%")) {
                        ugScoreLabelTv.setText(ug_score_label + "age");
                    } else {
                        ugScoreLabelTv.setText(ug_score_label);
                    }
                }
                if (isStringValid(ug_colg))
                    ugColgTv.setText(ug_colg);
                else
                    ugColgTv.setText("NA");
                if (isStringValid(ug_course))
                    ugCourseTv.setText(ug_course);
                else
                    ugCourseTv.setText("NA");

                // A single backlog reads "1 Backlog", and 3 read "3 Backlogs". With none, the view
                // keeps its layout visibility.
                if (number_of_backlogs > 0) {
                    backlogsTv.setVisibility(View.VISIBLE);
                    if (number_of_backlogs == 1) {
                        backlogsTv.setText("1 Backlog");
                    } else {
                        backlogsTv.setText(String.valueOf(number_of_backlogs) + " Backlogs");
                    }
                }


                // With at least one entry, the summary card shows the latest company and title
                // plus the number of other entries: 3 entries give "2 MORE", and a single entry
                // gives the details string. With no entries, only the months total is shown, or
                // "-".
                if (number_of_workex > 0) {
                    findViewById(R.id.work_ex_months_layout).setVisibility(GONE);

                    if (isStringValid(work_ex_months)) {

                        workExMonths.setText(work_ex_months);
                    }

                    if (isStringValid(recent_work_company))
                        workExCompany.setText(recent_work_company);
                    if (isStringValid(recent_work_position))
                        workExTitle.setText(recent_work_position);
                    if (number_of_workex - 1 > 0)
                        workExMore.setText((number_of_workex - 1) + " MORE");
                    else
                        workExMore.setText(getString(R.string.details));

                    findViewById(R.id.clickLayout_workex).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(OtherProfileForDeepLink.this, WorkExList.class);
                            intent.putExtra("allow_edit", false);
                            intent.putExtra("user_id", user_id);
                            startActivity(intent);
                        }
                    });

                    findViewById(R.id.work_ex_header).setVisibility(View.VISIBLE);
                    findViewById(R.id.work_ex_card).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.work_ex_header).setVisibility(GONE);
                    findViewById(R.id.work_ex_card).setVisibility(GONE);
                    TextView workEx = findViewById(R.id.work_exp_months);
                    if (isStringValid(work_ex_months)) {
                        workEx.setText(work_ex_months);
                    } else {
                        workEx.setText("-");
                    }
                }

                // The rows show the collected skills, and counts of 3 or more fill all three rows.
                // For example, 4 skills show rows 1 to 3 and "1 MORE". skillsLevel.get must have
                // as many entries as the rows being filled.
                if (number_of_skills == 0) {
                    findViewById(R.id.skills_header).setVisibility(GONE);
                    findViewById(R.id.skills_card).setVisibility(GONE);
                } else {
                    skillsCount.setText(String.valueOf(number_of_skills));
                    if (number_of_skills > 3) {
                        skillsMoreText.setText(number_of_skills - 3 + " MORE");
                    } else {
                        skillsMoreText.setText("DETAILS");
                    }
                    TextView skill1 = findViewById(R.id.skill1_text);
                    TextView icon_1 = findViewById(R.id.skill1_icon);
                    TextView skill2 = findViewById(R.id.skill2_text);
                    TextView icon_2 = findViewById(R.id.skill2_icon);
                    if (number_of_skills == 1) {
                        findViewById(R.id.skill2).setVisibility(GONE);
                        findViewById(R.id.skill3).setVisibility(GONE);
                        skill1.setText(skillsList.get(0));
                        setSkillLevelIcon(skillsLevel.get(0), icon_1);
                    } else if (number_of_skills == 2) {
                        findViewById(R.id.skill3).setVisibility(GONE);
                        skill2.setText(skillsList.get(1));
                        setSkillLevelIcon(skillsLevel.get(1), icon_2);
                        skill1.setText(skillsList.get(0));
                        setSkillLevelIcon(skillsLevel.get(0), icon_1);
                    } else {
                        skill2.setText(skillsList.get(1));
                        setSkillLevelIcon(skillsLevel.get(1), icon_2);
                        skill1.setText(skillsList.get(0));
                        setSkillLevelIcon(skillsLevel.get(0), icon_1);
                        TextView icon_3 = findViewById(R.id.skill3_icon);
                        TextView skill3 = findViewById(R.id.skill3_text);
                        skill3.setText(skillsList.get(2));
                        setSkillLevelIcon(skillsLevel.get(2), icon_3);
                    }
                    findViewById(R.id.skills_card).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(OtherProfileForDeepLink.this, SkillsList.class);
                            intent.putExtra("allow_edit", false);
                            intent.putExtra("user_id", user_id);
                            startActivity(intent);
                        }
                    });
                    findViewById(R.id.skills_header).setVisibility(View.VISIBLE);
                    findViewById(R.id.skills_card).setVisibility(View.VISIBLE);
                }

                // The rows come from projectsList, which holds at most two titles, while the count
                // can be higher and gives "count - 2 MORE". ProjectsList receives type 1 from this
                // card, 2 from papers and 3 from extracurriculars.
                if (number_of_projects == 0) {
                    findViewById(R.id.projects_header).setVisibility(GONE);
                    findViewById(R.id.projects_card).setVisibility(GONE);
                } else {
                    projectsCount.setText(String.valueOf(number_of_projects));
                    if (number_of_projects > 2) {
                        projectsMoreText.setText(number_of_projects - 2 + " MORE");
                    } else {
                        projectsMoreText.setText("DETAILS");
                    }
                    TextView project_1 = findViewById(R.id.project_title_1);
                    TextView project_2 = findViewById(R.id.project_title_2);
                    if (projectsList.size() == 1) {
                        findViewById(R.id.project_layout_2).setVisibility(GONE);
                        project_1.setText(projectsList.get(0));
                    } else if (projectsList.size() == 2) {
                        project_1.setText(projectsList.get(0));
                        project_2.setText(projectsList.get(1));
                    }
                    findViewById(R.id.projects_card).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(OtherProfileForDeepLink.this, ProjectsList.class);
                            intent.putExtra("allow_edit", false);
                            intent.putExtra("user_id", user_id);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                        }
                    });
                    findViewById(R.id.projects_header).setVisibility(View.VISIBLE);
                    findViewById(R.id.projects_card).setVisibility(View.VISIBLE);
                }


                // Papers follow the same two-row rule as projects.
                if (number_of_papers == 0) {
                    findViewById(R.id.papers_header).setVisibility(GONE);
                    findViewById(R.id.papers_card).setVisibility(GONE);
                } else {
                    papersCount.setText(String.valueOf(number_of_papers));
                    if (number_of_papers > 2) {
                        papersMoreText.setText(number_of_papers - 2 + " MORE");
                    } else {
                        papersMoreText.setText("DETAILS");
                    }
                    TextView paper_1 = findViewById(R.id.paper_title_1);
                    TextView paper_2 = findViewById(R.id.paper_title_2);
                    if (papersList.size() == 1) {
                        findViewById(R.id.paper_layout_2).setVisibility(GONE);
                        paper_1.setText(papersList.get(0));
                    } else if (papersList.size() == 2) {
                        paper_1.setText(papersList.get(0));
                        paper_2.setText(papersList.get(1));
                    }
                    findViewById(R.id.papers_card).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(OtherProfileForDeepLink.this, ProjectsList.class);
                            intent.putExtra("allow_edit", false);
                            intent.putExtra("user_id", user_id);
                            intent.putExtra("type", 2);
                            startActivity(intent);
                        }
                    });
                    findViewById(R.id.papers_header).setVisibility(View.VISIBLE);
                    findViewById(R.id.papers_card).setVisibility(View.VISIBLE);
                }

                // Extracurriculars follow the same two-row rule as projects.
                if (number_of_extracurriculars == 0) {
                    findViewById(R.id.extracurricular_header).setVisibility(GONE);
                    findViewById(R.id.extracurricular_card).setVisibility(GONE);
                } else {
                    extracurricularsCount.setText(String.valueOf(number_of_extracurriculars));
                    if (number_of_extracurriculars > 2) {
                        extracurricularsMoreText.setText(number_of_extracurriculars - 2 + " MORE");
                    } else {
                        extracurricularsMoreText.setText("DETAILS");
                    }
                    TextView extracurricular_1 = findViewById(R.id.extracurricular_1);
                    TextView extracurricular_2 = findViewById(R.id.extracurricular_2);
                    if (extracurricularsList.size() == 1) {
                        findViewById(R.id.extracurricular_layout_2).setVisibility(GONE);
                        extracurricular_1.setText(extracurricularsList.get(0));
                    } else if (extracurricularsList.size() == 2) {
                        extracurricular_1.setText(extracurricularsList.get(0));
                        extracurricular_2.setText(extracurricularsList.get(1));
                    }
                    findViewById(R.id.extracurricular_card).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(OtherProfileForDeepLink.this, ProjectsList.class);
                            intent.putExtra("allow_edit", false);
                            intent.putExtra("user_id", user_id);
                            intent.putExtra("type", 3);
                            startActivity(intent);
                        }
                    });
                    findViewById(R.id.extracurricular_header).setVisibility(View.VISIBLE);
                    findViewById(R.id.extracurricular_card).setVisibility(View.VISIBLE);
                }

                if (universityApplications.size() > 0) {
                    RecyclerView recyclerView = findViewById(R.id.recyclerView);
                    recyclerView.setLayoutManager(new LinearLayoutManager(OtherProfileForDeepLink.this));
                    // Nested scrolling is turned off, so the list scrolls with the enclosing
                    // NestedScrollView instead of on its own.
                    recyclerView.setNestedScrollingEnabled(false);
                    AdapterUnivApplications adapter = new AdapterUnivApplications(universityApplications);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    noUnivApplicationsText.setVisibility(View.VISIBLE);
                    noUnivApplicationsText.setText("No university applications");
                }

                // The card is shown only for a numeric status above 0. The consulate line is
                // filled only when a city was read.
                if (visa_status != null && !TextUtils.isEmpty(visa_status) && !visa_status.equals("null") && Integer.parseInt(visa_status) > 0) {
                    findViewById(R.id.visa_card).setVisibility(VISIBLE);
                    findViewById(R.id.visa_header).setVisibility(VISIBLE);
                    TextView status = findViewById(R.id.status);
                    TextView consulateTv = findViewById(R.id.consulate);

                    if (Integer.parseInt(visa_status) == 1) {
                        status.setText("Pending");
                    } else if (Integer.parseInt(visa_status) == 2) {
                        status.setText("Accepted");
                    } else if (Integer.parseInt(visa_status) == 3) {
                        status.setText("Rejected");
                    }

                    if(isStringValid(consulate)){
                       consulateTv.setText(consulate);
                    }

                }

                // The picture border and the aspirant badge use purple for undergrad profiles and
                // orange for all others.
                if (isUndergrad) {
                    userProfilePic.setBorderColor(getResources().getColor(R.color.purple));
                    tvAspirantType.setBackgroundColor(getResources().getColor(R.color.purple));
                    tvAspirantType.setText("Undergrad Aspirant");
                } else {
                    userProfilePic.setBorderColor(getResources().getColor(R.color.orange_700));
                    tvAspirantType.setBackgroundColor(getResources().getColor(R.color.orange_700));
                    tvAspirantType.setText("Masters Aspirant");
                }
            }
            hideProgressbar();
        }
    }

    /**
     * Renders the fetched applications, one row per model, with a status icon and a tap-through
     * dialog. The list is kept by reference, not copied.
     */
    class AdapterUnivApplications extends RecyclerView.Adapter<AdapterUnivApplications.myViewHolder> {

        ArrayList<UnivApplicationsListModel> list = new ArrayList<>();

        public AdapterUnivApplications(ArrayList<UnivApplicationsListModel> list) {
            this.list = list;
        }

        @Override
        public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new myViewHolder(LayoutInflater.from(OtherProfileForDeepLink.this).inflate(R.layout.univ_applications_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(myViewHolder holder, int position) {
            // The icon text color comes from the model's getColor resource. The icon text is
            // chosen by status, and status 2 uses the final-university icon when doInBackground
            // flagged the model. Statuses outside 1 to 4 leave the icon text as it was.
            UnivApplicationsListModel model = list.get(position);
            holder.univTv.setText(model.getUnivName());
            holder.courseTv.setText(model.getField());
            holder.statusIcon.setTextColor(ContextCompat.getColor(OtherProfileForDeepLink.this, model.getColor()));
            switch (model.getStatus()) {
                case 1:
                    holder.statusIcon.setText(getString(R.string.applied_icon));
                    break;
                case 2:
                    if (model.isFinalUniversity()) {
                        holder.statusIcon.setText(getString(R.string.final_university_icon));
                    } else
                        holder.statusIcon.setText(getString(R.string.admit_icon));
                    break;
                case 3:
                    holder.statusIcon.setText(getString(R.string.reject_icon));
                    break;
                case 4:
                    holder.statusIcon.setText(getString(R.string.interested_icon));
                    break;
            }
            // Only the first row hides its separator.
            if (position == 0) {
                holder.separator.setVisibility(GONE);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class myViewHolder extends RecyclerView.ViewHolder {
            TextView univTv, courseTv, statusIcon;
            View separator;

            public myViewHolder(View itemView) {
                super(itemView);

                univTv = itemView.findViewById(R.id.text1);
                courseTv = itemView.findViewById(R.id.text2);
                statusIcon = itemView.findViewById(R.id.applied_status_icon);
                separator = itemView.findViewById(R.id.separator);
                // getAdapterPosition is read at click time, so the dialog shows the row's current
                // model even after the view has been rebound.
                itemView.findViewById(R.id.layout1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final UnivApplicationsListModel model = list.get(getAdapterPosition());
                        AlertDialog.Builder builder = new AlertDialog.Builder(OtherProfileForDeepLink.this);

                        View title = LayoutInflater.from(OtherProfileForDeepLink.this).inflate(R.layout.application_status_dialog_title, null);
                        builder.setCustomTitle(title);
                        LinearLayout headerLayout = title.findViewById(R.id.header_background);
                        TextView dialog_univ_name = title.findViewById(R.id.dialog_univ_name);
                        TextView dialog_univ_course_name = title.findViewById(R.id.dialog_univ_course_name);
                        dialog_univ_name.setText(model.getUnivName());
                        dialog_univ_course_name.setText(model.getField());
                        headerLayout.setBackgroundColor(ContextCompat.getColor(OtherProfileForDeepLink.this, model.getColor()));
                        // The header, the course-info button and the course label all open the
                        // course page by model.getCourseId(). The review button opens the
                        // university by model.getUnivId().
                        headerLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(OtherProfileForDeepLink.this, UniversityCourseActivity.class);
                                intent.putExtra("univ_course_id", model.getCourseId());
                                startActivity(intent);
                            }
                        });

                        View view = LayoutInflater.from(OtherProfileForDeepLink.this).inflate(R.layout.application_status_dialog, null);
                        builder.setView(view);
                        View divider = view.findViewById(R.id.divider);

                        TextView decisionDate = view.findViewById(R.id.dialog_decision_date);
                        TextView applicationDate = view.findViewById(R.id.dialog_application_date);
                        TextView comment = view.findViewById(R.id.dialog_comment_text);
                        TextView updatedDate = view.findViewById(R.id.dialog_updated_date);
                        LinearLayout decisionDateLayout = view.findViewById(R.id.decision_dateLayout);
                        LinearLayout dateLayout = view.findViewById(R.id.dialog_date_layout);
                        Button courseInfoBtn = view.findViewById(R.id.dialog_course_info);
                        courseInfoBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(OtherProfileForDeepLink.this, UniversityCourseActivity.class);
                                intent.putExtra("univ_course_id", model.getCourseId());
                                startActivity(intent);
                            }
                        });
                        Button univRevieBtn = view.findViewById(R.id.dialog_univ_rev);
                        univRevieBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(OtherProfileForDeepLink.this, UniversityPage.class);
                                intent.putExtra("univ_id", model.getUnivId());
                                startActivity(intent);
                            }
                        });

                        title.findViewById(R.id.univ_and_course_label).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(OtherProfileForDeepLink.this, UniversityCourseActivity.class);
                                intent.putExtra("univ_course_id", model.getCourseId());
                                startActivity(intent);
                            }
                        });

                        // A decision date appears only for status 2 or 3, and status 4 hides the
                        // application date and its divider. Missing dates show "NA", and an empty
                        // comment hides its line.
                        if (model.getStatus() == 2 || model.getStatus() == 3) {
                            if (isStringValid(model.getDecision_date())) {
                                decisionDate.setText(model.getDecision_date());
                            } else
                                decisionDate.setText("NA");
                        } else
                            decisionDateLayout.setVisibility(GONE);
                        if (model.getStatus() != 4) {
                            if (isStringValid(model.getApplied_date())) {
                                applicationDate.setText(model.getApplied_date());
                            } else
                                applicationDate.setText("NA");
                        } else {
                            divider.setVisibility(GONE);
                            dateLayout.setVisibility(GONE);
                        }
                        if (isStringValid(model.getComment()))
                            comment.setText(model.getComment());
                        else {
                            comment.setVisibility(View.GONE);
                        }
                        if (isStringValid(model.getUpdated_date())) {
                            updatedDate.setText(model.getUpdated_date());
                        }
                        builder.create().show();
                    }
                });
            }
        }
    }

    /**
     * Returns the display form of a server timestamp. Null, empty, the text "null" or text that
     * does not parse are returned unchanged, so callers may get the raw string back.
     */
    private String getMivinorDate(String date) {
        if (date != null && !date.equals("null") && !date.isEmpty())
            try {
                date = myDateFormat.format(serverDateFormat.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        return date;
    }

    /**
     * Levels outside 1 to 3 leave the text view untouched.
     */
    private void setSkillLevelIcon(int level, TextView textView) {
        switch (level) {
            case 1:
                textView.setText(getString(R.string.skill_level_beginner_icon));
                break;
            case 2:
                textView.setText(getString(R.string.skill_level_intermediate_icon));
                break;
            case 3:
                textView.setText(getString(R.string.skill_level_expert_icon));
                break;
        }
    }


    /**
     * Each call replaces the message on the shared builder and shows a new dialog. The OK listener
     * does nothing itself, so pressing it only closes the dialog.
     */
    public void showOkDialog(int messageId) {
        alertDialog.setMessage(messageId);
        alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }


    /**
     * Returns false for null, empty or the text "null", and true for everything else. This matches
     * how JSON nulls arrive through getString.
     */
    private Boolean isStringValid(String value) {
        Boolean isValid = false;
        if (value == null)
            return isValid;
        else if (value.isEmpty()) {
            return isValid;
        } else if (value.equals("null")) {
            return isValid;
        }
        return !isValid;
    }

    /**
     * Posts a join invitation from the logged-in user to user_id. onPreExecute runs on the main
     * thread and builds the URL and the invitee and invitor pairs. doInBackground then appends the
     * message from its first argument, so execute needs at least one string.
     */
    private class inviteUser extends AsyncTask<String, Void, Void> {
        String url;
        List<NameValuePair> nameValuePairs;
        Boolean serverDown = false, saved = false;
        ProgressDialog prgDialog = new ProgressDialog(OtherProfileForDeepLink.this);

        @Override
        protected void onPreExecute() {
            prgDialog.setMessage("Sending invitation");
            prgDialog.setIndeterminate(true);
            prgDialog.setCancelable(false);
            prgDialog.show();
            SessionManagement sessionManagement = new SessionManagement(OtherProfileForDeepLink.this);
            String invitor_id = sessionManagement.getUserId();
            url = Urls.BASE_URL + "join-invitations/add.json";
            nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("invitee_id", user_id));
            nameValuePairs.add(new BasicNameValuePair("invitor_id", invitor_id));
        }

        @Override
        protected Void doInBackground(String... messages) {
            String message = messages[0];
            nameValuePairs.add(new BasicNameValuePair("message", message));
            try {
                JSONObject jsonObject = new JsonParser(OtherProfileForDeepLink.this).getJSONFromUrl(url, nameValuePairs);
                if (jsonObject != null) {
                    Log.d("Response :", jsonObject.toString());
                    JSONObject obj = jsonObject.getJSONObject("joinInvitation");
                    // saved is read from the "joinInvitation" object in the response. A missing
                    // key is caught below and leaves saved false.
                    saved = obj.getBoolean("saved");
                } else {
                    serverDown = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            prgDialog.dismiss();
            // When saved is false and the server is not marked as down, the already-invited text
            // is shown. This also covers a parse error, since both flags keep their defaults.
            if (!serverDown) {
                if (saved)
                    Snackbar.make(coordinatorLayout, "Invitation sent!", Snackbar.LENGTH_LONG).show();
                else
                    Snackbar.make(coordinatorLayout, "You have already invited " + user_name + " once!", Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(coordinatorLayout, "Invitation not sent! Try again", Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
