/*
 * Shows one university's review page. onCreate binds the views and reads univ_id from the extras,
 * or through onNewIntent from a reviews/ deep link, then starts a GetData task. GetData downloads
 * the university JSON for univ_id and course_category_id off the UI thread and keeps most values
 * in its own fields, some in activity fields. Its onPostExecute then fills the views, hides
 * sections that have no data and attaches click handlers. Choosing another course category in the
 * spinner stores the new id and runs GetData again. The chat section calls joinGroup through
 * Retrofit, or openGroup, to reach GroupChatActivity, while the lifecycle callbacks drive App
 * Indexing and Analytics reporting.
 */
package in.mivinor.univreviews.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.zoho.livechat.android.MbedableComponent;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.salesiqembed.ZohoSalesIQ;

import in.mivinor.R;
import in.mivinor.adapter.AdapterUniversityCourses;
import in.mivinor.base.BaseActivity;
import in.mivinor.home.SelectCourseAndStatus;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.main.Main2Activity;
import in.mivinor.messages.api.ApiInterface;
import in.mivinor.messages.model.CreateGroupResponse;
import in.mivinor.messages.view.activity.GroupChatActivity;
import in.mivinor.model.CourseModel;
import in.mivinor.model.WeatherModel;
import in.mivinor.network.ApiClient;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UniversityPage extends BaseActivity {

    /**
     * Log tag passed to Util.debugLog throughout the activity and the GetData task.
     */
    private static final String TAG = UniversityPage.class.getSimpleName();
    /**
     * Codes sent as the "fragmentCode" extra to Main2Activity. The education_loan view sends
     * EDUCATION_SERVICE and the insurance_service view sends UNIVERSITY_APPLICATION.
     */
    public static int UNIVERSITY_APPLICATION = 11, EDUCATION_SERVICE = 12;
    ImageView toolbarBackground, animImageView, addGroupIcon;
    TextView jan, apr, jul, oct, rankText, univNameText, univRegionText, prefacetext,
            locationText, infratext, residingText, facultyText, financialText, placementsText, crowdText, verdictText;
    View Tution, Type, weatherLayout, Avg_GRE, Enrollment, Acceptance, Expense;
    View coursesLayout;
    RecyclerView recyclerView;
    ProgressBar pbar;
    Spinner courseIdSpinner;
    /**
     * univ_id 0 means no university is known, and onCreate and the spinner start a fetch only when
     * it is nonzero. course_category_id goes into the request URL as a query parameter and also
     * filters which courses GetData keeps.
     */
    int univ_id = 0, course_category_id = 0;
    /**
     * url is fixed to Urls.BASE_URL in onCreate. url_alias and the group fields are written by
     * GetData on its background thread and read later by click handlers on the UI thread.
     */
    String authKey = "", url_alias = "", mivinorGroupId, mivinorGroupName, groupChatLogo, univ_name, url;
    /**
     * Boxed flags that default to false, overwritten only when the response lists at least one
     * group chat.
     */
    Boolean isGroupMember = false, isGroupActive = false;
    /**
     * Stays null until a group chat is parsed. It is shown only when mivinorGroupId is set, and
     * both are assigned in the same block.
     */
    Integer groupMemberCount;

    View aluminiLayout;
    LinearLayout prefaceLayout, locationLayout, infraLayout, residingLayout, facultyLayout, financialLayout, placementsLayout, campusLayout, verdictLayout;

    AnimationDrawable frameAnimation;
    CoordinatorLayout rootCoordinatorLayout;
    TextView typeInMobile, enrollmentInMobile, acceptanceInMobile, feeInMobile, expenseInMobile, feeInUs, tvIsGroupActive, expenseInUS,
            quantScoreInMobile, deadlinesBtn, partnerUnivApplyBtn, tvGroupMemberCount, tvSlash, universityGroupName, joinGroupbutton;
    CollapsingToolbarLayout ctl;
    /**
     * Seasonal temperatures as strings, set only when the response has weather data. temp2 starts
     * as the string "null", so its click listener can call equals on it directly. The other three
     * start null and are guarded by TextUtils.isEmpty first.
     */
    String temp1, temp2 = "null", temp3, temp4;
    LinearLayout tempLayout1, tempLayout2, tempLayout3, tempLayout4, mainLayout, rankLayout;
    TextView aluminiText;

    TextView yocketersApplied, yocketersAdmitted;
    View yocketersAppliedLayout, yocketersAdmittedLayout, yocketersMainLayout;
    FloatingActionMenu fabMenu;
    String email, shareUrl, facebookId, instaId, twitterId, youtubeUrl;
    RelativeLayout joinGroupLayout;

    Toolbar toolbar;
    SessionManagement sessionManagement;
    /**
     * Parallel lists: index i of courseCategoryName is the spinner row whose id is
     * courseCategoryId.get(i). GetData clears and refills both together, so they always have the
     * same length after a successful parse.
     */
    List<String> courseCategoryName = new ArrayList<>();
    List<Integer> courseCategoryId = new ArrayList<>();

    TextView youtubeIcon, twitterIcon, fbIcon, instaIcon, websiteIcon;

    //Firestore
    private boolean isMember = false;
    private FirebaseFirestore db;

    /**
     * Shortens a count with a k/m/b/t suffix. Each call drops to hundreds with long division, then
     * divides by 10.0, which divides by 1000 and keeps one decimal. For example, 1500 gives 15,
     * then 1.5, which is not round, so the result is "1.5k". 12000 gives 12.0, which is round, so
     * (int) drops the decimal and the result is "12k". A result of 1000 or more recurses with the
     * next suffix index, so 1234567 becomes 1234.5 and then "1.2m".
     */
    private static String intFormater(double n, int iteration) {
        double d = ((long) n / 100) / 10.0;
        boolean isRound = (d * 10) % 10 == 0;
        return d < 1000 ?
                (d > 99.9 || isRound || (!isRound && d > 9.99) ?
                        (int) (d * 10) / 10 : d + "") + "" + suffixes[iteration]
                : intFormater(d, iteration + 1);
    }

    /**
     * Indexed by the recursion depth of intFormater. Each step is a further factor of 1000, and
     * the array has four entries.
     */
    private static char[] suffixes = {'k', 'm', 'b', 't'};

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        String data = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {

            // Takes the text between "reviews/" and the next "/" (or the end) as the id. A path like
            // ".../reviews/123/some-alias" gives "123". The 8 is the length of "reviews/".
            int startPosition = data.indexOf("reviews/") + 8;
            // The search for the closing slash starts after "reviews/". A -1 result means the id
            // runs to the end of the string.
            int endPosition = data.indexOf("/", data.indexOf("reviews/") + 8);
            String univId = data.substring(startPosition, endPosition < 0 ? data.length() : endPosition);
            try {
                univ_id = Integer.parseInt(univId);
                // Clears the name taken from the extras, because a deep link carries no name.
                // GetData later replaces it with the name in the response.
                univ_name = "";
            } catch (NumberFormatException e) {
                // A non-numeric id falls back to the fixed id 701, so the page still loads
                // something.
                univ_id = 701;
                e.printStackTrace();
            }
        }
    }


    private GoogleApiClient mClient;
    private String mUrl, mTitle, mDescription;
    private String mSchemaType;

    /**
     * Builds the App Indexing view action from mTitle, mDescription and mUrl. onStart and onStop
     * each build a fresh action with the same content. The fields are set in onCreate, which
     * always runs before onStart, so they are non-null here.
     */
    public Action getAction() {
        Thing object = new Thing.Builder()
                .setName(mTitle)
                .setDescription(mDescription)
                .setUrl(Uri.parse(mUrl))
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    /**
     * Pairs with reportActivityStart in onResume, so Analytics sees the screen as stopped whenever
     * the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        mClient.connect();
        AppIndex.AppIndexApi.start(mClient, getAction());
    }

    @Override
    public void onStop() {
        AppIndex.AppIndexApi.end(mClient, getAction());
        mClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(in.mivinor.R.layout.activity_university_page);

        sessionManagement = new SessionManagement(this);

        // Hides the live chat widgets on this screen. onResume repeats this, and any exception is
        // only logged.
        try {
            ZohoLiveChat.Chat.setVisibility(MbedableComponent.CHAT, false);
            ZohoSalesIQ.showLauncher(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The "UnivReviewsClicks" counter grows by one per page open, but only until the user has
        // rated.
        if (!sessionManagement.hasRated()) {
            sessionManagement
                    .setClickCountFor("UnivReviewsClicks", sessionManagement
                            .getClickCountFor("UnivReviewsClicks") + 1);
        }

        url = Urls.BASE_URL;
        // A missing extra yields 0, which blocks the fetch below unless a deep link supplies an
        // id.
        univ_id = getIntent().getIntExtra("univ_id", 0);
        Log.v("univ_id", String.valueOf(univ_id));
        // Category precedence: the session value first, then any nonzero extra overrides it. The
        // spinner may change it again later.
        course_category_id = sessionManagement.getCourseCategoryId();
        if (getIntent().getIntExtra("course_category_id", 0) != 0)
            course_category_id = getIntent().getIntExtra("course_category_id", 0);

        // The client is used only for the App Indexing API, connected in onStart and disconnected
        // in onStop.
        mClient = new GoogleApiClient.Builder(UniversityPage.this).addApi(AppIndex.API).build();
        mUrl = "https://reviews.example/universities/reviews/";
        mTitle = "List of University Reviews - study abroad";
        mDescription = "Reviews for universities in US, Canada, Germany, UK, New Zealand etc. for masters.";
        mSchemaType = "http://schema.org/Article";

        // The Firestore handle is read by checkIfUserGroupMember.
        db = FirebaseFirestore.getInstance();

        toolbar = findViewById(in.mivinor.R.id.toolbar_univ);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar is non-null
        // here and the Up arrow can be enabled.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        weatherLayout = findViewById(R.id.weather_layout);
        jan = findViewById(R.id.jan);
        apr = findViewById(R.id.apr);
        jul = findViewById(R.id.jul);
        oct = findViewById(R.id.oct);

        recyclerView = findViewById(in.mivinor.R.id.recyclerView);
        pbar = findViewById(in.mivinor.R.id.progressBarUnivPage);
        Tution = findViewById(in.mivinor.R.id.tution_fee_layout);
        Type = findViewById(in.mivinor.R.id.univ_type_layout);
        Expense = findViewById(in.mivinor.R.id.avg_expense_layout);
        Avg_GRE = findViewById(in.mivinor.R.id.avg_quantscore_layout);
        Enrollment = findViewById(in.mivinor.R.id.enrollment_layout);
        Acceptance = findViewById(in.mivinor.R.id.acceptance_layout);

        courseIdSpinner = findViewById(in.mivinor.R.id.courseCategorySpinner);
        animImageView = findViewById(in.mivinor.R.id.mivinorAnimationUnivs);
        rootCoordinatorLayout = findViewById(in.mivinor.R.id.clayout_univ);
        typeInMobile = findViewById(in.mivinor.R.id.univ_type_text);
        feeInMobile = findViewById(in.mivinor.R.id.tution_fee_text);
        feeInUs = findViewById(in.mivinor.R.id.tution_fee_USD);
        expenseInMobile = findViewById(in.mivinor.R.id.avg_expense_text);
        expenseInUS = findViewById(in.mivinor.R.id.avg_expense_USD);
        expenseInUS = findViewById(in.mivinor.R.id.avg_expense_USD);
        quantScoreInMobile = findViewById(in.mivinor.R.id.avg_quantscore_text);
        enrollmentInMobile = findViewById(in.mivinor.R.id.enrollment_text);
        acceptanceInMobile = findViewById(in.mivinor.R.id.acceptance_text);
        rankText = findViewById(in.mivinor.R.id.rankText);
        univNameText = findViewById(in.mivinor.R.id.univName);
        univRegionText = findViewById(in.mivinor.R.id.univRegion);
        prefacetext = findViewById(in.mivinor.R.id.preface_text);
        locationText = findViewById(in.mivinor.R.id.location_text);
        infratext = findViewById(in.mivinor.R.id.infra_text);
        residingText = findViewById(R.id.residing_text);
        facultyText = findViewById(R.id.faculty_text);
        financialText = findViewById(R.id.financial_text);
        placementsText = findViewById(R.id.placements_text);
        crowdText = findViewById(R.id.crowd_text);
        verdictText = findViewById(R.id.verdict_text);

        toolbarBackground = findViewById(in.mivinor.R.id.toolbar_background);
        ctl = (CollapsingToolbarLayout) findViewById(in.mivinor.R.id.collapsing_toolbar_univ);
        joinGroupLayout = findViewById(in.mivinor.R.id.joinGroupLayout);
        // The join-group section shows only for logged-in users. onPostExecute hides it again when
        // the response lists no group chat.
        if (sessionManagement.isLoggedIn()) {
            joinGroupLayout.setVisibility(View.VISIBLE);
        } else {
            joinGroupLayout.setVisibility(View.GONE);
        }

        youtubeIcon = findViewById(R.id.youtubeIcon);
        twitterIcon = findViewById(R.id.twitterIcon);
        fbIcon = findViewById(R.id.fbIcon);
        instaIcon = findViewById(R.id.instaIcon);
        websiteIcon = findViewById(R.id.websiteIcon);

        mainLayout = findViewById(in.mivinor.R.id.root_linear);
        coursesLayout = findViewById(R.id.courses_layout);
        prefaceLayout = findViewById(R.id.preface_layout);
        locationLayout = findViewById(R.id.location_layout);
        infraLayout = findViewById(R.id.infra_layout);
        residingLayout = findViewById(R.id.residing_layout);
        facultyLayout = findViewById(R.id.faculty_layout);
        financialLayout = findViewById(R.id.financial_layout);
        placementsLayout = findViewById(R.id.placements_layout);
        campusLayout = findViewById(R.id.crowd_layout);
        verdictLayout = findViewById(R.id.verdict_layout);

        rankLayout = findViewById(R.id.rankLayout);

        tempLayout1 = findViewById(R.id.temp_layout_1);
        tempLayout2 = findViewById(R.id.temp_layout_2);
        tempLayout3 = findViewById(R.id.temp_layout_3);
        tempLayout4 = findViewById(R.id.temp_layout_4);


        yocketersAppliedLayout =  findViewById(R.id.yocketersApplied);
        yocketersApplied = findViewById(R.id.yocketersAppliedText);
        yocketersAdmittedLayout = findViewById(R.id.yocketersAdmitted);
        yocketersAdmitted = findViewById(R.id.yocketersAdmittedText);
        yocketersMainLayout = findViewById(R.id.yocketers_layout);


        fabMenu = findViewById(R.id.fab_menu);
        // Touching outside the open floating menu closes it.
        fabMenu.setClosedOnTouchOutside(true);

        deadlinesBtn = findViewById(in.mivinor.R.id.univDeadlineLabel);
        partnerUnivApplyBtn = findViewById(in.mivinor.R.id.partnerUnivApply);

        aluminiLayout = findViewById(R.id.alumini_layout);
        aluminiText = findViewById(R.id.alumni_text);


        //Shared Pref initilization
        SharedPreferences sharedPreference = getSharedPreferences("mivinor", MODE_PRIVATE);
        // Values come from the "mivinor" private preferences, with "" when absent.
        authKey = sharedPreference.getString("authkey", "");
        email = sharedPreference.getString("email", "");

        // This extra can be null, for example on a deep link. It is shown in the toolbar and
        // header until GetData returns the real name.
        univ_name = getIntent().getStringExtra("univ_name");

        ctl.setTitle(univ_name);
        univNameText.setText(univ_name);
        univRegionText.setText(getIntent().getStringExtra("univ_region"));
        tvGroupMemberCount = findViewById(in.mivinor.R.id.groupMemberCount);
        tvIsGroupActive = findViewById(in.mivinor.R.id.tvIsGroupActive);

        universityGroupName = findViewById(in.mivinor.R.id.universityGroupName);
        joinGroupbutton = findViewById(in.mivinor.R.id.join_group_btn);
        addGroupIcon = findViewById(in.mivinor.R.id.addGroupIcon);
        tvSlash = findViewById(in.mivinor.R.id.tvSlash);

        // A launching intent does not arrive through onNewIntent, so it is passed in here. This
        // must run after univ_id is read from the extras and before the fetch below. Otherwise a
        // deep-link launch would keep univ_id at 0 and never load.
        onNewIntent(getIntent());

        // Fetches only with a connection and a known id. The snackbar's retry checks connectivity
        // only, then runs GetData with the current univ_id.
        if (Util.isConnected(getBaseContext()) && univ_id != 0)
            new GetData().execute(univ_id + "");
        else
            Snackbar.make(rootCoordinatorLayout, "No internet connection found", Snackbar.LENGTH_INDEFINITE).setAction("Try again", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Util.isConnected(UniversityPage.this))
                        new GetData().execute(univ_id + "");
                }
            }).show();


        // Each season tile opens a dialog with the icon glyph, the raw value and a description for
        // that value. Nothing happens while the value is empty or "null", as it is when the
        // response had no weather data.
        tempLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(temp1) && !temp1.equals("null")) {
                    final Dialog dialog = new Dialog(UniversityPage.this);
                    dialog.setContentView(R.layout.dialog_temperature_layout);
                    TextView dialogTempText = dialog.findViewById(R.id.dialog_temp_text);
                    TextView dialogTempDesc = dialog.findViewById(R.id.dialog_temp_desc);
                    TextView dialogIcon = dialog.findViewById(R.id.dialog_temp_icon);
                    // weatherIndicator and getWeatherText both parse the string as a float. A
                    // value that is not numeric throws NumberFormatException at this point.
                    dialogIcon.setText(weatherIndicator(temp1));
                    dialogTempText.setText(temp1);
                    dialogTempDesc.setText(getWeatherText(temp1));
                    dialog.setTitle("Jan - Mar");
                    dialog.show();
                }
            }
        });

        tempLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!temp2.equals("null") && !temp2.isEmpty()) {
                    final Dialog dialog = new Dialog(UniversityPage.this);
                    dialog.setContentView(R.layout.dialog_temperature_layout);
                    TextView dialogTempText = dialog.findViewById(R.id.dialog_temp_text);
                    TextView dialogTempDesc = dialog.findViewById(R.id.dialog_temp_desc);
                    TextView dialogIcon = dialog.findViewById(R.id.dialog_temp_icon);
                    dialogIcon.setText(weatherIndicator(temp2));
                    dialogTempText.setText(temp2);
                    dialogTempDesc.setText(getWeatherText(temp2));
                    dialog.setTitle("Apr - Jun");
                    dialog.show();
                }
            }
        });

        tempLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(temp3) && !temp3.equals("null")) {
                    final Dialog dialog = new Dialog(UniversityPage.this);
                    dialog.setContentView(R.layout.dialog_temperature_layout);
                    TextView dialogTempText = dialog.findViewById(R.id.dialog_temp_text);
                    TextView dialogTempDesc = dialog.findViewById(R.id.dialog_temp_desc);
                    TextView dialogIcon = dialog.findViewById(R.id.dialog_temp_icon);
                    dialogIcon.setText(weatherIndicator(temp3));
                    dialogTempText.setText(temp3);
                    dialogTempDesc.setText(getWeatherText(temp3));
                    dialog.setTitle("Jul - Sep");
                    dialog.show();
                }
            }
        });

        tempLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(temp4) && !temp4.equals("null")) {
                    final Dialog dialog = new Dialog(UniversityPage.this);
                    dialog.setContentView(R.layout.dialog_temperature_layout);
                    TextView dialogTempText = dialog.findViewById(R.id.dialog_temp_text);
                    TextView dialogTempDesc = dialog.findViewById(R.id.dialog_temp_desc);
                    TextView dialogIcon = dialog.findViewById(R.id.dialog_temp_icon);
                    dialogIcon.setText(weatherIndicator(temp4));
                    dialogTempText.setText(temp4);
                    dialogTempDesc.setText(getWeatherText(temp4));
                    dialog.setTitle("Oct - Dec");
                    dialog.show();
                }
            }
        });

        // One SessionManagement is captured by both list listeners. Login state is checked at
        // click time, not when the listener is attached.
        final SessionManagement session = new SessionManagement(UniversityPage.this);

        // For a logged-in user with a url_alias, opens the applied list. With alias "abc" the URL
        // is BASE_URL + "application-statuses/find-admits-rejects/abc/1.json". Before a load sets
        // url_alias, or when it is the string "null", the click does nothing. A guest goes to the
        // login screen instead.
        yocketersAppliedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session.isLoggedIn()) {
                    if (!(url_alias == null || url_alias.isEmpty() || url_alias.equals("null"))) {
                        String listUrl = Urls.BASE_URL + "application-statuses/find-admits-rejects/" + url_alias + "/1.json";
                        Intent intent = new Intent(UniversityPage.this, ViewYocketersApplied.class);
                        Log.v("insideclick", url_alias);
                        intent.putExtra("url", listUrl);
                        intent.putExtra("statusText", "Applied");
                        intent.putExtra("univ_name", univ_name);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(UniversityPage.this, LoginMainActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Same as the applied row, but the URL ends in /2.json and the label passed is "Admit".
        yocketersAdmittedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session.isLoggedIn()) {
                    if (!(url_alias == null || url_alias.isEmpty() || url_alias.equals("null"))) {
                        String listUrl = Urls.BASE_URL + "application-statuses/find-admits-rejects/" + url_alias + "/2.json";
                        Intent intent = new Intent(UniversityPage.this, ViewYocketersApplied.class);
                        intent.putExtra("url", listUrl);
                        intent.putExtra("statusText", "Admit");
                        intent.putExtra("univ_name", univ_name);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(UniversityPage.this, LoginMainActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Logged-in users go to SelectCourseAndStatus with this university's id and name and the
        // fromUnivPage flag. Guests go to login.
        findViewById(in.mivinor.R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SessionManagement sessionManagement = new SessionManagement(UniversityPage.this);

                if (sessionManagement.isLoggedIn()) {
                    Intent intent = new Intent(UniversityPage.this, SelectCourseAndStatus.class);
                    intent.putExtra("univ_id", univ_id);
                    intent.putExtra("univ_name", univ_name);
                    intent.putExtra("fromUnivPage", true);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(UniversityPage.this, LoginMainActivity.class));
                }
            }
        });

        // Opens Main2Activity on the fragment selected by the fragmentCode extra.
        findViewById(R.id.education_loan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(UniversityPage.this, Main2Activity.class);
                intent.putExtra("fragmentCode", EDUCATION_SERVICE);
                startActivity(intent);
            }
        });

        findViewById(R.id.insurance_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(UniversityPage.this, Main2Activity.class);
                intent.putExtra("fragmentCode", UNIVERSITY_APPLICATION);
                startActivity(intent);
            }
        });

        // onItemSelected also fires when onPostExecute installs a new adapter and calls
        // setSelection. That selection matches course_category_id, so the comparison below stops
        // it from fetching again in a loop.
        courseIdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String courseCategoryName = parent.getItemAtPosition(position).toString();
                // position indexes courseCategoryId, which is filled in the same order as the
                // names backing the adapter.
                int courseCategoryId = UniversityPage.this.courseCategoryId.get(position);

                // If the new Course Category ID is different from previous course category Id, request API
                if (courseCategoryId != course_category_id) {
                    course_category_id = courseCategoryId;
                    Util.debugLog(TAG, "NAME: " + courseCategoryName);
                    Util.debugLog(TAG, "ID: " + courseCategoryId);
                    if (Util.isConnected(getApplicationContext()) && univ_id != 0) {

                        new GetData().execute(String.valueOf(univ_id));
                    } else {
                        Snackbar.make(rootCoordinatorLayout, "No internet connection found", Snackbar.LENGTH_INDEFINITE).setAction("Try again", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Util.isConnected(UniversityPage.this))
                                    new GetData().execute(univ_id + "");
                            }
                        }).show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Each execute needs a new instance, and params[0] is the university id as a string. Results
     * are kept in this task's fields for onPostExecute. url_alias, shareUrl, univ_name, temp1 to
     * temp4, the social ids, the group fields and the category lists are written to the activity
     * instead.
     */
    public class GetData extends AsyncTask<String, Void, Void> {
        JSONObject root, university, links;
        String rank, type, fee, feeInUSD, expense, avgExpenseInUSD, enrollment, acceptance, avg_gre_score, bg_img_url, map_coordinates,
                webUrl, preface, location, infra, faculty, financial, crowd, verdict, residing, univRegion,
                alumini, placement, abbreviation = "", currency_symbol = " ";
        /**
         * Both stay 0 unless parsed, and 0 hides the matching row in onPostExecute.
         */
        int applied, admitted;
        List<CourseModel> coursesList;
        WeatherModel weatherModel;
        boolean hasWeatherData;
        /**
         * Stays false unless partner_university is present and non-null.
         */
        boolean isPartnerUniv;

        @Override
        protected void onPreExecute() {
            showProgressbar();
            animImageView.setBackgroundResource(R.drawable.anim);
            animImageView.post(new Runnable() {
                @Override
                public void run() {
                    frameAnimation = (AnimationDrawable) animImageView.getBackground();
                    frameAnimation.start();
                }
            });
            // A fresh list per run, so courses from an earlier category are not kept.
            coursesList = new ArrayList<>();
            super.onPreExecute();
        }

        /**
         * Read by onPostExecute to choose between filling the page and showing the error snackbar.
         * It stays false when root is null.
         */
        boolean isUnivLoaded = false;

        @Override
        protected Void doInBackground(String... params) {
            try {
                // With id 42 and category 3, the request is url +
                // "universities/reviews/42.json?course-category-id=3".
                root = new JsonParser(UniversityPage.this).getJSONFromUrl_re(url + "universities/reviews/" + params[0] + ".json?course-category-id=" + course_category_id);

                Util.debugLog(TAG, "course_category_id: " + course_category_id);

                Log.d("Univ link", "- " + url + "universities/reviews/" + params[0] + ".json?course-category-id=" + course_category_id);
                // A null root means the download or parse gave nothing. The snackbar below must be
                // posted with runOnUiThread because this method runs off the UI thread.
                if (root != null) {
                    Log.d("Univ response", "\n " + root);

                    university = root.getJSONObject("university");
                    // Set as soon as the university object parses. A JSONException on any later
                    // required key, such as name or a chat's name, stops parsing and clears it
                    // again, so onPostExecute shows the error instead of the unset fields.
                    isUnivLoaded = true;

                    // A required key: if it is missing, getString throws and the whole load fails.
                    url_alias = university.getString("url_alias");
                    Log.v("url_alias", url_alias);

                    // The share link defaults to a fixed "/engineering" category suffix. It is
                    // then replaced by the category's alias: for id 42, alias "abc" and category
                    // alias "xyz", it becomes url + "universities/reviews/42/abc/xyz". Any failure
                    // keeps the default.
                    try {
                        shareUrl = url + "universities/reviews/" + params[0] + "/" + url_alias + "/engineering";

                        String courseCategoryAliasUrl = university.getJSONObject("course_category").getString("url_alias");

                        if (!(url_alias == null || courseCategoryAliasUrl == null)) {
                            shareUrl = url + "universities/reviews/" + params[0] + "/" + url_alias + "/" + courseCategoryAliasUrl;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // These keys are required. A JSON null comes back from getString as the string
                    // "null", which is why onPostExecute compares against "null".
                    rank = university.getString("country_rank");
                    expense = university.getString("average_annual_expense");
                    fee = university.getString("average_annual_fee");

                    // The USD figures are optional and stay null when absent. onPostExecute treats
                    // null and "null" alike.
                    if (university.has("expenses_in_usd"))
                        avgExpenseInUSD = university.getString("expenses_in_usd");

                    if (university.has("fee_in_usd"))
                        feeInUSD = university.getString("fee_in_usd");

                    // A present but null key gives false. A present non-null key gives true. An
                    // absent key leaves the default false.
                    if (university.has("partner_university"))
                        if (university.isNull("partner_university"))
                            isPartnerUniv = false;
                        else
                            isPartnerUniv = true;
                    // Used later as the coordinate part of a geo: URI for the maps button.
                    map_coordinates = university.getString("weather_api");
                    avg_gre_score = university.getString("average_gre_quant_score");
                    if (!university.getString("website_url").contains("http")) {
                        webUrl = "https://" + university.getString("website_url");
                    } else
                        webUrl = university.getString("website_url");

                    univ_name = university.getString("name");
                    type = university.getString("type");
                    enrollment = university.getString("enrollment");
                    acceptance = university.getString("acceptance_ratio");
                    bg_img_url = university.getString("bg_image");
                    // getInt throws for a value that is not numeric, and that fails the whole
                    // load.
                    applied = university.getInt("applications_total");
                    admitted = university.getInt("admits_total");
                    // Each narrative text is optional. An absent key leaves the field null, which
                    // onPostExecute hides just like "null".
                    if (university.has("introduction_text"))
                        preface = university.getString("introduction_text");

                    if (university.has("location_text"))
                        location = university.getString("location_text");

                    if (university.has("alumni_text"))
                        alumini = university.getString("alumni_text");

                    if (university.has("infrastructure_text"))
                        infra = university.getString("infrastructure_text");

                    if (university.has("residing_options_text"))
                        residing = university.getString("residing_options_text");

                    if (university.has("faculty_text"))
                        faculty = university.getString("faculty_text");

                    if (university.has("campus_life_text"))
                        crowd = university.getString("campus_life_text");

                    if (university.has("placements_text"))
                        placement = university.getString("placements_text");

                    if (university.has("review_verdict_text"))
                        verdict = university.getString("review_verdict_text");

                    if (university.has("financial_aid_text"))
                        financial = university.getString("financial_aid_text");

                    if (university.has("abbreviation"))
                        abbreviation = university.getString("abbreviation");

                    // The social handles go into activity fields, each only if its key exists.
                    // Values from an earlier load stay when a key is missing.
                    if (university.has("digital_marketing")) {
                        links = university.getJSONObject("digital_marketing");
                        if (links.has("twitter"))
                            twitterId = links.getString("twitter");
                        if (links.has("facebook"))
                            facebookId = links.getString("facebook");
                        if (links.has("instagram"))
                            instaId = links.getString("instagram");
                        if (links.has("youtube"))
                            youtubeUrl = links.getString("youtube");
                    }


                    // Only the first group chat is used. Its id, name, membership and activity
                    // drive the join section in onPostExecute. With none listed they are left as
                    // they were, so the join section is hidden on a first load.
                    JSONArray groupChatList = university.optJSONArray("group_chats");
                    // optJSONArray and optJSONObject return null for a missing key or an empty
                    // array, so either case skips the block instead of throwing.
                    JSONObject groupChats = groupChatList == null ? null : groupChatList.optJSONObject(0);
                    if (groupChats != null) {
                        mivinorGroupId = groupChats.getString("firestore_group_id");
                        mivinorGroupName = groupChats.getString("name");
                        isGroupMember = groupChats.getBoolean("is_group_member");
                        isGroupActive = groupChats.getBoolean("is_group_active");
                        groupMemberCount = groupChats.getInt("member_count");
                        groupChatLogo = groupChats.getString("logo");
                    }

                    // Walks region, country and forex_currency. optJSONObject returns null for a
                    // missing level, and the resulting NullPointerException is caught to restore
                    // the space default. optString returns "" when only the symbol key is missing.
                    try {
                        JSONObject regions = university.optJSONObject("region");
                        JSONObject country = regions.optJSONObject("country");
                        JSONObject forex = country.optJSONObject("forex_currency");
                        currency_symbol = forex.optString("symbol");
                        Util.debugLog(TAG, "currency_symbol " + currency_symbol);
                    } catch (Exception e) {
                        currency_symbol = " ";
                        e.printStackTrace();
                    }

                    // Required: if the flag is missing, a JSONException fails the whole load.
                    hasWeatherData = university.getBoolean("university_weather_data");

                    // The same four values are stored twice: the model feeds the tile icons in
                    // onPostExecute, and temp1 to temp4 feed the click dialogs.
                    if (hasWeatherData) {
                        weatherModel = new WeatherModel(university.getString("temperature_jan_to_mar"),
                                university.getString("temperature_apr_to_jun"),
                                university.getString("temperature_jul_to_sep"),
                                university.getString("temperature_oct_to_dec"));
                        temp1 = university.getString("temperature_jan_to_mar");
                        temp2 = university.getString("temperature_apr_to_jun");
                        temp3 = university.getString("temperature_jul_to_sep");
                        temp4 = university.getString("temperature_oct_to_dec");
                    }

                    // The lists are cleared first, so a reload after a spinner change does not
                    // duplicate rows. If parsing fails part way, the entries read so far are kept.
                    try {
                        JSONArray courseCategories = university.getJSONArray("course_categories");
                        courseCategoryName.clear();
                        courseCategoryId.clear();
                        for (int i = 0; i < courseCategories.length(); i++) {
                            JSONObject categoryObject = courseCategories.getJSONObject(i).getJSONObject("course_category");
                            courseCategoryName.add(categoryObject.getString("name"));
                            courseCategoryId.add(categoryObject.getInt("id"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONArray universityCourse = university.getJSONArray("university_courses");

                        // Keeps only courses whose course group belongs to the selected category.
                        // With name "X" and degree "Y" the row reads "X (Y)". A degree of "null"
                        // leaves just "X". Only the first deadline, if any, is used.
                        for (int i = 0; i < universityCourse.length(); i++) {
                            CourseModel model = new CourseModel();
                            JSONObject obj = universityCourse.getJSONObject(i);
                            if (course_category_id == obj.getJSONObject("course").getJSONObject("course_group").getInt("course_category_id")) {
                                model.setCourseId(obj.getInt("id"));
                                model.setCourseGroupId(obj.getJSONObject("course").getInt("course_group_id"));
                                if (obj.getString("degree") != null && !obj.getString("degree").equals("null"))
                                    model.setCourseName(obj.getJSONObject("course").getString("name")
                                            .concat(" (" + obj.getString("degree") + ")"));
                                else
                                    model.setCourseName(obj.getJSONObject("course").getString("name"));

                                if (obj.getJSONArray("university_course_deadlines").length() != 0) {
                                    model.setDeadlineType(obj.getJSONArray("university_course_deadlines").getJSONObject(0)
                                            .getJSONObject("university_course_deadline_type").getString("type"));
                                    model.setDeadlineDate(obj.getJSONArray("university_course_deadlines")
                                            .getJSONObject(0).getString("deadline_date"));
                                }
                                coursesList.add(model);
                            }
                        }

                        // This sits in the same try as the course loop, so a malformed course also
                        // skips the region line and leaves univRegion null.
                        JSONObject regions = university.getJSONObject("region");
                        univRegion = regions.getString("name") + ", " + regions.getJSONObject("country").getString("name");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The retry restarts the activity with the same intent, but only when a
                    // connection exists. onPostExecute still runs afterwards, and because
                    // isUnivLoaded is false it shows its own error snackbar too.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressbar();
                            Snackbar.make(rootCoordinatorLayout, "Something just doesn't seem right", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("TRY AGAIN", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (Util.isConnected(UniversityPage.this)) {
                                                finish();
                                                startActivity(getIntent());
                                            }
                                        }
                                    }).setActionTextColor(getResources().getColor(R.color.red_400)).show();
                        }
                    });
                }
            } catch (JSONException e1) {
                // Any JSONException outside the inner try blocks ends parsing here and marks the
                // load as failed.
                e1.printStackTrace();
                isUnivLoaded = false;
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            animImageView.setVisibility(View.GONE);
            // The animation is null if the posted runnable in onPreExecute has not run yet.
            if (frameAnimation != null)
                frameAnimation.stop();

            // Groups digits in thousands: 12400 formats as "12,400".
            DecimalFormat formatter = new DecimalFormat("#,###,###");

            if (isUnivLoaded) {
                // The course list is shown only when at least one course matched the selected
                // category.
                if (!coursesList.isEmpty()) {
                    coursesLayout.setVisibility(View.VISIBLE);
                    LinearLayoutManager manager = new LinearLayoutManager(UniversityPage.this);
                    AdapterUniversityCourses adapter = new AdapterUniversityCourses(UniversityPage.this, coursesList);
                    recyclerView.setLayoutManager(manager);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // The spinner is rebuilt on every load, and the loop selects the row whose id
                // equals course_category_id. If no row matches, the default first row stays
                // selected. That does fire onItemSelected and can start a fetch for that row's id.
                if (courseCategoryName.size() > 0) {
                    ArrayAdapter spinnerAdapter = new ArrayAdapter<>(UniversityPage.this, android.R.layout.simple_spinner_item, courseCategoryName);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    courseIdSpinner.setAdapter(spinnerAdapter);
                    for (int i = 0; i < courseCategoryId.size(); i++) {
                        if (course_category_id == courseCategoryId.get(i)) {
                            Util.debugLog(TAG, "api ID: " + course_category_id);
                            courseIdSpinner.setSelection(i);
                            break;
                        }
                    }
                }

                // A rank of "5" displays as "TOP 5". A missing rank or "null" leaves the rank
                // layout in its initial state.
                if (!(rank == null || rank.isEmpty() || rank.equals("null"))) {
                    rankLayout.setVisibility(View.VISIBLE);
                    rankText.setText("TOP " + rank);
                }
                toolbarBackground.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.VISIBLE);

                // Valid names load from the server image base URL. Anything else shows the default
                // university image.
                if (Util.isValidImageName(bg_img_url))
                    try {
                        Glide.with(UniversityPage.this)
                                .load(getResources().getString(R.string.SERVER_IMAGE_URL) + bg_img_url)
                                .centerCrop()
                                .into(toolbarBackground);
                    } catch (Exception ex) {
                        Util.debugLog(TAG, ex.getLocalizedMessage());
                    }
                else
                    toolbarBackground.setImageDrawable(getResources().getDrawable(R.drawable.default_university_image));

                ctl.setTitle(univ_name);
                univNameText.setText(univ_name);
                univRegionText.setText(univRegion);

                // With coordinates the button opens "geo:<coords>?z=15". Otherwise it searches for
                // the name and region joined without a separator: "A" and "B, C" give
                // "geo:0,0?q=AB, C". Both routes open only in the Google Maps package and show a
                // snackbar when it is not installed. The try covers attaching the listener, not
                // the later click.
                try {
                    if (!(map_coordinates.isEmpty() || map_coordinates.equals("null")))
                        findViewById(in.mivinor.R.id.openMaps).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Uri gmmIntentUri = Uri.parse("geo:" + map_coordinates + "?z=15");
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                mapIntent.setPackage("com.google.android.apps.maps");
                                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(mapIntent);
                                } else {
                                    Log.d("UNIVERSITY PAGE: ", "Maps app not available");
                                    Snackbar.make(rootCoordinatorLayout, "Google maps app not installed", Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        });
                    else
                        findViewById(R.id.openMaps).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + univ_name + univRegion);
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                mapIntent.setPackage("com.google.android.apps.maps");
                                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(mapIntent);
                                } else {
                                    Log.d("UNIVERSITY PAGE: ", "Maps app not available");
                                    Snackbar.make(rootCoordinatorLayout, "Google maps app not installed", Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // weatherModel is set exactly when hasWeatherData is true, so the getters are
                // never reached on a null model.
                if (hasWeatherData) {
                    jan.setText(weatherIndicator(weatherModel.getJan_mar()));
                    apr.setText(weatherIndicator(weatherModel.getApr_jun()));
                    jul.setText(weatherIndicator(weatherModel.getJul_sep()));
                    oct.setText(weatherIndicator(weatherModel.getOct_dec()));
                } else {
                    weatherLayout.setVisibility(View.GONE);
                }

                // Alumni text renders as HTML. Both null and the string "null" hide its layout.
                if (alumini != null) {
                    if (!alumini.equals("null")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            aluminiText.setText(Html.fromHtml(alumini, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            aluminiText.setText(Html.fromHtml(alumini));
                        }

                    } else {
                        aluminiLayout.setVisibility(View.GONE);
                    }
                } else {
                    aluminiLayout.setVisibility(View.GONE);
                }

                // Zero applications hides both the applied row and the whole section containing
                // it. Zero admits hides only the admits row.
                if (applied == 0) {
                    yocketersAppliedLayout.setVisibility(View.GONE);
                    yocketersMainLayout.setVisibility(View.GONE);
                } else
                    yocketersApplied.setText(String.valueOf(applied));
                if (admitted == 0)
                    yocketersAdmittedLayout.setVisibility(View.GONE);
                else
                    yocketersAdmitted.setText(String.valueOf(admitted));

                // These fields are read with getString without a has() check. A required key that
                // is missing throws earlier and clears isUnivLoaded, so here they are non-null.
                if (type.equals("null"))
                    Type.setVisibility(View.GONE);
                else
                    typeInMobile.setText(type);

                if (enrollment.equals("null"))
                    Enrollment.setVisibility(View.GONE);
                else {
                    Enrollment.setVisibility(View.VISIBLE);
                    enrollmentInMobile.setText(enrollment);
                }
                // The acceptance ratio is shown with a percent sign, so "45" displays as "45 %".
                if (acceptance.equals("null"))
                    Acceptance.setVisibility(View.GONE);
                else {
                    Acceptance.setVisibility(View.VISIBLE);
                    acceptanceInMobile.setText(acceptance + " %");
                }

                // Rounds up to the next hundred with integer division. A fee of 12345 becomes
                // (12444 / 100) * 100 = 12400, shown as "<symbol> 12,400 /yr". A fee of 12300
                // stays 12300. The value must be an integer string, because parseInt throws
                // otherwise.
                if (fee.equals("null")) {
                    Tution.setVisibility(View.GONE);
                } else {
                    Tution.setVisibility(View.VISIBLE);
                    feeInMobile.setText(currency_symbol + " " + formatter.format(((Integer.parseInt(fee) + 99) / 100) * 100) + " /yr");
                }

                // The same rounding applies to the USD figure, which reads "(~US$12,400) /yr". The
                // line is hidden when there is no value.
                if (!TextUtils.isEmpty(feeInUSD) && !feeInUSD.equals("null")) {
                    feeInUs.setVisibility(View.VISIBLE);
                    feeInUs.setText("(~US$" + formatter.format(((Integer.parseInt(feeInUSD) + 99) / 100) * 100) + ") /yr");
                } else
                    feeInUs.setVisibility(View.GONE);

                // Expenses use the same round-up-to-hundred rule and currency prefix as the fee
                // above.
                if (expense.equals("null")) {
                    Expense.setVisibility(View.GONE);
                } else {
                    Expense.setVisibility(View.VISIBLE);
                    expenseInMobile.setText(currency_symbol + " " + formatter.format(((Integer.parseInt(expense) + 99) / 100) * 100) + " /yr");
                }
                if (!TextUtils.isEmpty(avgExpenseInUSD) && !avgExpenseInUSD.equals("null")) {
                    expenseInUS.setVisibility(View.VISIBLE);
                    expenseInUS.setText("(~US$" + formatter.format(((Integer.parseInt(avgExpenseInUSD) + 99) / 100) * 100) + ") /yr");
                } else
                    expenseInUS.setVisibility(View.GONE);

                // The GRE row is hidden for "null". Otherwise the raw string is shown unformatted.
                if (avg_gre_score.equals("null")) {
                    Avg_GRE.setVisibility(View.GONE);
                } else {
                    quantScoreInMobile.setText(avg_gre_score);
                }

                // Each narrative section is hidden when its text is empty, absent or "null".
                // Otherwise it is rendered as HTML through setHtmlText.
                if (TextUtils.isEmpty(preface) || preface.equals("null"))
                    prefaceLayout.setVisibility(View.GONE);
                else
                    setHtmlText(preface, prefacetext);
                if (TextUtils.isEmpty(location) || location.equals("null"))
                    locationLayout.setVisibility(View.GONE);
                else
                    setHtmlText(location, locationText);
                if (TextUtils.isEmpty(infra) || infra.equals("null"))
                    infraLayout.setVisibility(View.GONE);
                else
                    setHtmlText(infra, infratext);

                if (TextUtils.isEmpty(residing) || residing.equals("null"))
                    residingLayout.setVisibility(View.GONE);
                else
                    setHtmlText(residing, residingText);

                if (TextUtils.isEmpty(faculty) || faculty.equals("null"))
                    facultyLayout.setVisibility(View.GONE);
                else
                    setHtmlText(faculty, facultyText);

                if (TextUtils.isEmpty(financial) || financial.equals("null"))
                    financialLayout.setVisibility(View.GONE);
                else
                    setHtmlText(financial, financialText);

                if (TextUtils.isEmpty(placement) || placement.equals("null"))
                    placementsLayout.setVisibility(View.GONE);
                else
                    setHtmlText(placement, placementsText);

                if (TextUtils.isEmpty(crowd) || crowd.equals("null"))
                    campusLayout.setVisibility(View.GONE);
                else
                    setHtmlText(crowd, crowdText);

                if (TextUtils.isEmpty(verdict) || verdict.equals("null"))
                    verdictLayout.setVisibility(View.GONE);
                else
                    setHtmlText(verdict, verdictText);

                // Partner universities get an apply button labelled "Apply to " plus the
                // abbreviation when one exists. It opens BASE_URL +
                // "services/university-applications" in a browser.
                if (isPartnerUniv) {
                    partnerUnivApplyBtn.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(abbreviation)) {
                        partnerUnivApplyBtn.setText("Apply to " + abbreviation);
                    }

                    partnerUnivApplyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(Urls.BASE_URL + "services/university-applications"));
                            startActivity(intent);
                        }
                    });
                }

                if (!TextUtils.isEmpty(twitterId) && !twitterId.equals(null)) {
                    twitterIcon.setVisibility(View.VISIBLE);
                    twitterIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String link = "https://twitter.com/" + twitterId;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            startActivity(intent);
                        }
                    });
                }
                // The YouTube value is opened as a full URL, not a handle.
                if (!TextUtils.isEmpty(youtubeUrl) && !youtubeUrl.equals(null)) {
                    youtubeIcon.setVisibility(View.VISIBLE);
                    youtubeIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeUrl));
                            startActivity(intent);
                        }
                    });
                }
                if (!TextUtils.isEmpty(facebookId) && !facebookId.equals(null)) {
                    fbIcon.setVisibility(View.VISIBLE);
                    fbIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String link = "https://www.facebook.com/" + facebookId;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            startActivity(intent);
                        }
                    });
                }
                if (!TextUtils.isEmpty(instaId) && !instaId.equals(null)) {
                    instaIcon.setVisibility(View.VISIBLE);
                    instaIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String link = "https://www.instagram.com/" + instaId;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            startActivity(intent);
                        }
                    });
                }
                // webUrl already carries a scheme from the normalisation in doInBackground.
                if (!TextUtils.isEmpty(webUrl) && !webUrl.equals(null)) {
                    websiteIcon.setVisibility(View.VISIBLE);
                    websiteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                            startActivity(intent);
                        }
                    });
                }

                // mivinorGroupId is null only if group_chats parsing never ran. In that case the
                // whole join section is hidden.
                if (mivinorGroupId != null) {
                    // This label is cleared again just below for existing members.
                    if (isGroupActive)
                        tvIsGroupActive.setText("Very Active Group");
                    else
                        tvIsGroupActive.setText("Active Group");

                    // Members see "Open Chat" and a joined message in place of the count. Others
                    // see "Join Chat", the member count and the separator.
                    if (isGroupMember) {
                        joinGroupbutton.setText("Open Chat");
                        tvGroupMemberCount.setText("You have already joined the group");
                        tvIsGroupActive.setText("");
                        tvSlash.setVisibility(View.GONE);
                    } else {
                        joinGroupbutton.setText("Join Chat");
                        tvGroupMemberCount.setText("" + groupMemberCount);
                        tvSlash.setVisibility(View.VISIBLE);
                    }
                    // The logo loads from Urls.GROUP_LOGO plus its name, with the users drawable
                    // as placeholder and error image. An invalid name uses that drawable directly.
                    if (Util.isValidImageName(groupChatLogo))
                        Glide.with(UniversityPage.this)
                                .load(Urls.GROUP_LOGO + groupChatLogo)
                                .placeholder(R.drawable.users)
                                .error(R.drawable.users)
                                .centerCrop()
                                .into(addGroupIcon);
                    else
                        addGroupIcon.setImageDrawable(getResources().getDrawable(R.drawable.users));

                    universityGroupName.setText("" + mivinorGroupName);
                } else {
                    joinGroupLayout.setVisibility(View.GONE);
                }

                // The listener reads isGroupMember at click time. It is attached even without a
                // group, but then the whole join section is hidden.
                joinGroupbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isGroupMember)
                            openGroup();
                        else
                            joinGroup();

                    }
                });


                // The progress bar is hidden only after every view is filled.
                hideProgressbar();
            } else {
                // On failure the retry restarts the activity with its original intent if
                // connected. Otherwise it shows a toast and stays.
                hideProgressbar();
                Snackbar.make(rootCoordinatorLayout, "Something went wrong", Snackbar.LENGTH_INDEFINITE)
                        .setAction("TRY AGAIN", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Util.isConnected(UniversityPage.this)) {
                                    finish();
                                    startActivity(getIntent());
                                } else
                                    Toast.makeText(UniversityPage.this, "No internet connection found, please try again", Toast.LENGTH_LONG).show();
                            }
                        }).setActionTextColor(ContextCompat.getColor(UniversityPage.this, R.color.red_400)).show();
            }
        }
    }

    /**
     * Maps a temperature string to a description in fixed bands: at most 0 is very cold, at most
     * 12 is cold, at most 24 is pleasant, at most 36 is hot, and anything above is very hot. For
     * example, "18.5" falls in the pleasant band. A null or non-numeric string throws from
     * parseFloat.
     */
    String getWeatherText(String val) {
        float temp = Float.parseFloat(val);
        if (temp <= 0)
            return getResources().getString(R.string.very_cold);
        if (temp <= 12)
            return getResources().getString(R.string.cold);
        if (temp <= 24 && temp > 12)
            return getResources().getString(R.string.pleasant);
        if (temp <= 36)
            return getResources().getString(R.string.hot);
        return getResources().getString(R.string.very_hot);
    }

    /**
     * Uses the same five bands as getWeatherText and returns one glyph character per band, in the
     * same order.
     */
    private String weatherIndicator(String n) {
        float temp = Float.parseFloat(n);
        if (temp <= 0)
            return "\ue900";
        if (temp <= 12)
            return "\ue901";
        if (temp <= 24 && temp > 12)
            return "\ue902";
        if (temp <= 36)
            return "\ue903";
        return "\ue904";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(in.mivinor.R.menu.menu_showprofile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.menu_item_share) {
            if (!TextUtils.isEmpty(shareUrl)) {
                String ShareMessage = "Check out " + univ_name + "'s review on Unirank - " + shareUrl +
                        "\n  Download 'The most useful app for your MS Application' now - : https://play.google.com/store/apps/details?id=in.mivinor&hl=en";

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, ShareMessage);
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, "Share this university review via"));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(
                GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("University: " + univ_name);
        t.send(new HitBuilders.AppViewBuilder().build());
        try {
            GoogleAnalytics.getInstance(UniversityPage.this).reportActivityStart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ZohoLiveChat.Chat.setVisibility(MbedableComponent.CHAT, false);
            ZohoSalesIQ.showLauncher(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * API 24 and later use the flags overload with legacy mode. Older releases fall back to the
     * one-argument fromHtml.
     */
    private void setHtmlText(String mhtmlText, TextView mTextView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mTextView.setText(Html.fromHtml(mhtmlText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            mTextView.setText(Html.fromHtml(mhtmlText));
        }
    }

    /**
     * Adds the current user to the group, sending uuid, name and nickname each as a one-element
     * JSON array, such as ["<uuid>"]. On success it opens the chat, which also finishes this page.
     * On an error response or failure it shows a toast. The progress bar is hidden in every
     * outcome.
     */
    private void joinGroup() {
        showProgressbar();
        ArrayList<String> members = new ArrayList<>();
        ArrayList<String> name = new ArrayList<>();
        ArrayList<String> nickname = new ArrayList<>();
        members.add(sessionManagement.getUserUuid());
        name.add(sessionManagement.getUserName());
        nickname.add(sessionManagement.getNickName());
        String userArray = new Gson().toJson(members);
        String namesString = new Gson().toJson(name);
        String nicknamesString = new Gson().toJson(nickname);

        HashMap<String, String> params = new HashMap<>();
        // The "" + prefix turns a null into the text "null". The caller is the join button, whose
        // section is hidden when no group id was parsed.
        params.put("pushID", "" + mivinorGroupId);
        params.put("members", "" + userArray);
        params.put("userName", "" + namesString);
        params.put("nickName", "" + nicknamesString);

        // The same values go both into the map given to ApiClient.makeAPICall and into the
        // addToGroup call itself.
        Call<CreateGroupResponse> call = ApiClient.makeAPICall(UniversityPage.this, params)
                .create(ApiInterface.class)
                .addToGroup(mivinorGroupId, userArray, namesString, nicknamesString);

        call.enqueue(new Callback<CreateGroupResponse>() {
            @Override
            public void onResponse(Call<CreateGroupResponse> call, Response<CreateGroupResponse> response) {
                if (response.isSuccessful()) {
                    openGroup();
                    hideProgressbar();
                } else {
                    Toast.makeText(UniversityPage.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    hideProgressbar();
                }
            }

            @Override
            public void onFailure(Call<CreateGroupResponse> call, Throwable t) {
                Util.debugLog(TAG, t.getMessage());
                Toast.makeText(UniversityPage.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                hideProgressbar();
            }
        });
    }

    /**
     * Opens the group conversation, then finishes this page, so going back from the chat skips it.
     * Without a group id it shows a toast instead.
     */
    private void openGroup() {
        if (mivinorGroupId != null) {
            Intent intent = new Intent(UniversityPage.this, GroupChatActivity.class);
            intent.putExtra("conversation_id", mivinorGroupId);
            intent.putExtra("conversation_name", mivinorGroupName);
            intent.putExtra("group", true);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(UniversityPage.this, "We encountered a problem. Please try again after sometime.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads Conversation/{groupId}/Members/{userUuid} in Firestore. It needs mivinorGroupId set and
     * a logged-in user uuid.
     */
    private void checkIfUserGroupMember() {

        // Only a successful read changes anything. A missing document clears isMember.
        db.collection("Conversation").document(mivinorGroupId)
                .collection("Members").document(sessionManagement.getUserUuid())
                .get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                if (task.getResult().exists()) {
                    // A document whose status is not "active" leaves isMember at its earlier
                    // value.
                    if (task.getResult().getString("status").equals("active")) {
                        isMember = true;
                    }
                } else isMember = false;
                // The button label switches between "Open" and "Join" to match the membership
                // result.
                if (isMember) {
                    Util.debugLog(TAG, "User Found");
                    joinGroupbutton.setText("Open");
                } else {
                    Util.debugLog(TAG, "User not Found");
                    joinGroupbutton.setText("Join");
                }
            }
        });
    }
}
