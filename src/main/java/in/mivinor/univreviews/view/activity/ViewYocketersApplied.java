/*
 * Shows other users' application entries for one university and status as a paged list, loaded
 * from a URL passed in the launching intent. onCreate reads the extras, sets the title, starts a
 * loading animation and runs getProfiles for page 1. A scroll listener runs getProfiles again when
 * the last row comes into view. Each task parses one page in the background, then on the UI thread
 * appends it to the shared profileList, builds the adapter on page 1 or refreshes it later, and
 * advances current_page. page_count, current_page and loadingMore are shared by the listener and
 * the task and decide when another page is requested.
 */
package in.mivinor.univreviews.view.activity;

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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import in.mivinor.R;
import in.mivinor.adapter.AdapterSimilarApplicants;
import in.mivinor.model.SimilarApplicantsModel;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewYocketersApplied extends AppCompatActivity {
    RecyclerView recyclerView;
    AdapterSimilarApplicants adapterSimilarProfiles;
    /**
     * Frame animation shown only while the first page loads; later pages use progressBar_more
     * instead.
     */
    ImageView mivinorAnimation;
    /**
     * The adapter is built on this same list, so each page appended here shows up after
     * notifyDataSetChanged without a new adapter.
     */
    ArrayList<SimilarApplicantsModel> profileList = new ArrayList<>();
    TextView noResultsText;
    /**
     * Chooses which GRE field each entry shows: while it is empty or "null" the score is used,
     * otherwise the formatted GRE date.
     */
    String gre_month = "";
    AnimationDrawable frameAnimation;
    LinearLayoutManager layoutManager;
    /**
     * page_count is overwritten from each response; current_page is the next page to ask for,
     * starts at 1 and moves on only after a page that had entries.
     */
    int page_count = 0, current_page = 1;
    /**
     * Set when the list end is reached, so one scroll fires only one request. It is cleared after
     * a page that had entries, after a failed request, or when there is no connection.
     */
    Boolean loadingMore = false;
    ProgressBar progressBar_more;
    CoordinatorLayout rootLayout;
    /**
     * my_user_id is matched against each entry's user_id so the viewer's own entry is left out of
     * the list.
     */
    String my_user_id = "", headerText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_profiles_result);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_findProfiles);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        SessionManagement session = new SessionManagement(ViewYocketersApplied.this);
        my_user_id = session.getUserId();
        mivinorAnimation = (ImageView) findViewById(R.id.mivinorAnimation_FP);
        progressBar_more = (ProgressBar) findViewById(R.id.progressBar_loadmoreFP);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerList_findProfiles);
        noResultsText = (TextView) findViewById(R.id.no_results_fp);
        rootLayout = (CoordinatorLayout) findViewById(R.id.clayout_FPR);
        // The "statusText" extra must be present, since equals is called on it below; a missing
        // extra throws a NullPointerException.
        final String url = getIntent().getStringExtra("url");
        final String statusText = getIntent().getStringExtra("statusText");
        headerText = getIntent().getStringExtra("univ_name");

        // setting page header
        if (statusText.equals("Admit")) {
            // Only these four status values set a title; any other value leaves the activity's
            // existing title.
            setTitle("Yocketers admitted");
        } else if (statusText.equals("Applied")) {
            setTitle("Yocketers applied");
        } else if (statusText.equals("Reject")) {
            setTitle("Yocketers rejected");
        } else if (statusText.equals("Interested")) {
            setTitle("Yocketers interested");
        }

        if (new CheckNetworkConnection(this).haveNetworkConnection()) {
            mivinorAnimation.setVisibility(View.VISIBLE);
            mivinorAnimation.setBackgroundResource(R.drawable.anim);
            // Posting defers the start until the view is attached and laid out, because starting
            // an AnimationDrawable directly in onCreate may not run.
            mivinorAnimation.post(new Runnable() {
                @Override
                public void run() {
                    frameAnimation = (AnimationDrawable) mivinorAnimation.getBackground();
                    frameAnimation.start();
                }
            });
            // The base URL and status go in as params[0] and params[1]; the task adds the page
            // number itself from current_page.
            new getProfiles().execute(url, statusText);
        } else {
            recyclerView.setVisibility(View.GONE);
            noResultsText.setVisibility(View.VISIBLE);
            noResultsText.setText("No internet connection");
        }

        // load the next page when the list is scrolled to its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Latest layout counts, refreshed on every onScrolled call and read by
            // isScrollCompleted.
            int currentFirstVisibleItem = 0, currentVisibleItemCount = 0, totalItemCount = 0, currentScrollState = 0;

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                this.currentScrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // The layout manager is the one created when the first page's results are shown.
                this.currentVisibleItemCount = layoutManager.getChildCount();
                this.totalItemCount = layoutManager.getItemCount();
                this.currentFirstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                isScrollCompleted();
            }

            private void isScrollCompleted() {
                // The end is reached when the last visible row is the last item, e.g. 20 items
                // with first visible 14 and 6 visible gives 14 + 6 = 20. The count check rules out
                // an empty list, and the flag blocks repeat requests while one is pending.
                if (currentVisibleItemCount > 0 && totalItemCount == currentFirstVisibleItem + currentVisibleItemCount && !loadingMore) {
                    /*** In this way I detect if there's been a scroll which has completed ***/
                    /*** do the work for load more data! ***/
                    loadingMore = true;
                    // Once every page is loaded, current_page exceeds page_count, so loadingMore
                    // stays true and later scrolls start nothing. E.g. page_count 3: after page 3
                    // current_page is 4 and 4 <= 3 fails.
                    if (current_page <= page_count) {
                        Log.d("current page :", current_page + "");
                        if (new CheckNetworkConnection(ViewYocketersApplied.this).haveNetworkConnection()) {
                            progressBar_more.setVisibility(View.VISIBLE);
                            new getProfiles().execute(url, statusText);
                        } else {
                            Snackbar.make(rootLayout, "No internet connection", Snackbar.LENGTH_SHORT).show();
                            // Cleared so that scrolling to the end again retries the same page.
                            loadingMore = false;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Google analytics
        Tracker tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        tracker.setScreenName("Yocketers applied/admitted in university");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        // Google analytics
        try {
            // Paired with reportActivityStop in onPause; a failure here is only printed and does
            // not stop the activity.
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Google analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes with RESULT_OK and an empty intent for the caller.
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps null, the text "null" (what org.json returns for a JSON null) and "" to "NA"; any other
     * value passes through, e.g. "1450" stays "1450".
     */
    public String checkIfNullString(String string) {
        if (string == null || string.equals("null") || string.isEmpty()) {
            return "NA";
        } else {
            return string;
        }
    }

    /**
     * One run loads one page; a new instance is made per request because an AsyncTask can be
     * executed only once, and each has its own flags and pageList.
     */
    public class getProfiles extends AsyncTask<String, Void, Void> {

        /**
         * serverDown is set when the parser returns no object or a JSONException occurs;
         * no_results is set when the page's array is empty.
         */
        Boolean serverDown = false, no_results = false;
        /**
         * Starts from the server's result_count and drops by one for each of the viewer's own
         * entries; only page 1 reads it, to choose the empty message.
         */
        int resultCount = 0;
        ArrayList<SimilarApplicantsModel> pageList = new ArrayList<>();
        /**
         * serverDateFormat reads timestamps with a numeric zone offset; myDateFormat writes day,
         * short month and a two-digit year, where '' yields a literal apostrophe.
         */
        SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"), myDateFormat = new SimpleDateFormat("d MMM, ''yy");

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... urls) {
            // E.g. current_page 2 requests the base URL followed by "?page=2".
            String url = urls[0] + "?page=" + current_page;
            Log.d("YocketersApplied", url);
            String statusText = urls[1];
            try {
                JsonParser jsonParser = new JsonParser(ViewYocketersApplied.this);
                JSONObject jObj = jsonParser.getJSONFromUrl_re(url);
                if (jObj != null) {
                    SimilarApplicantsModel similarApplicantsModel;
                    String user_id;
                    JSONObject profile_obj, status_obj, user_obj, univ_course_obj;
                    JSONArray profiles = jObj.getJSONArray("applicationStatuses");
                    // Written on the background thread and read by the scroll listener to decide
                    // whether another page exists.
                    page_count = jObj.getInt("page_count");
                    resultCount = jObj.getInt("result_count");
                    int size = profiles.length();
                    Log.d("Size -", size + "");
                    // An empty page is reported as no results, not as a server failure.
                    if (size == 0) {
                        no_results = true;
                    } else {
                        for (int i = 0; i < size; ++i) {
                            similarApplicantsModel = new SimilarApplicantsModel();
                            status_obj = profiles.getJSONObject(i);
                            user_id = status_obj.getString("user_id");
                            user_obj = status_obj.getJSONObject("user");
                            // Entries whose user_id is "null" are skipped without changing
                            // resultCount, and while my_user_id is empty every entry is skipped.
                            if (!my_user_id.isEmpty() && !user_id.equals("null")) {
                                if (!my_user_id.equals(user_id)) {
                                    similarApplicantsModel.setUser_id(user_id);
                                    similarApplicantsModel.setName(user_obj.getString("name"));
                                    similarApplicantsModel.setUuid(user_obj.getString("uuid"));
                                    similarApplicantsModel.setInterestedFor(user_obj.getString("interested_for"));
                                    // Interest "M" reads user_profile for GRE, UG, work and
                                    // English fields; any other value reads undergrad_user_profile
                                    // and passes each field through checkIfNullString.
                                    if (user_obj.getString("interested_for").equalsIgnoreCase("M")) {
                                        profile_obj = user_obj.getJSONObject("user_profile");
                                        // With a GRE month set, the date is shown with a blank
                                        // score, or "NA" score and blank date when no date exists.
                                        if (!gre_month.equals("") && !gre_month.equals("null")) {
                                            String greDate = profile_obj.getString("gre_date");
                                            if (!greDate.equals("null")) {
                                                Date serverDate;
                                                try {
                                                    serverDate = serverDateFormat.parse(greDate);
                                                    greDate = myDateFormat.format(serverDate);
                                                    Log.d("Gre date:", "" + greDate);
                                                } catch (ParseException e) {
                                                    Log.d("Gre date", "converting exception");
                                                    e.printStackTrace();
                                                }
                                                similarApplicantsModel.setGre_date(greDate);
                                                similarApplicantsModel.setGre_score("");
                                            } else {
                                                similarApplicantsModel.setGre_score("NA");
                                                similarApplicantsModel.setGre_date("");
                                            }
                                        } else {
                                            // Without a GRE month, the score is set only when it
                                            // is a real non-zero value; otherwise the model's
                                            // score is left unset.
                                            if (!profile_obj.getString("gre_score").equals("null") &&
                                                    !profile_obj.getString("gre_score").isEmpty() && !profile_obj.getString("gre_score").equals("0")) {
                                                similarApplicantsModel.setGre_score(profile_obj.getString("gre_score"));
                                            }
                                        }
                                        if (!profile_obj.getString("ug_score").equals("null")
                                                && !profile_obj.getString("ug_score").isEmpty()) {
                                            similarApplicantsModel.setUg_score(profile_obj.getString("ug_score"));
                                        } else {
                                            similarApplicantsModel.setUg_score("NA");
                                        }
                                        // Format fields are copied unchanged, even when they hold
                                        // "null".
                                        similarApplicantsModel.setUg_score_pattern(profile_obj.getString("ug_score_format"));
                                        if (!profile_obj.getString("work_experience_months").equals("null")
                                                && !profile_obj.getString("work_experience_months").isEmpty()) {
                                            similarApplicantsModel.setWork_ex(profile_obj.getString("work_experience_months"));
                                        } else {
                                            similarApplicantsModel.setWork_ex("NA");
                                        }
                                        if (!profile_obj.getString("en_exam_score").equals("null")
                                                && !profile_obj.getString("en_exam_score").isEmpty()) {
                                            similarApplicantsModel.setEn_score(profile_obj.getString("en_exam_score"));
                                        } else {
                                            similarApplicantsModel.setEn_score("NA");
                                        }
                                        similarApplicantsModel.setEn_exam_pattern(profile_obj.getString("en_exam_format"));
                                    } else {
                                        profile_obj = user_obj.getJSONObject("undergrad_user_profile");
                                        similarApplicantsModel.setAptitudeTestName(checkIfNullString(profile_obj.getString("highest_test_score_exam")));
                                        similarApplicantsModel.setAptitudeTestScore(checkIfNullString(profile_obj.getString("highest_test_score")));
                                        similarApplicantsModel.setEngTestName(checkIfNullString(profile_obj.getString("highest_eng_test_exam")));
                                        similarApplicantsModel.setEngTestScore(checkIfNullString(profile_obj.getString("highest_eng_test_score")));
                                        similarApplicantsModel.setHighSchoolBoard(checkIfNullString(profile_obj.getString("board")));
                                        similarApplicantsModel.setHighSchoolScore(checkIfNullString(profile_obj.getString("high_school_score")));
                                    }
                                    Log.d("Profile obj -", "" + profile_obj.toString());
                                    // term and year come from whichever profile object the branch
                                    // above picked. getString throws JSONException for a missing
                                    // key, which marks the whole page as serverDown and drops the
                                    // entries already parsed.
                                    if (!profile_obj.getString("term").equals("null")) {
                                        similarApplicantsModel.setTerm(profile_obj.getString("term"));
                                    } else {
                                        similarApplicantsModel.setTerm("");
                                    }
                                    if (!profile_obj.getString("year").equals("null")) {
                                        similarApplicantsModel.setYear(profile_obj.getString("year"));
                                    } else {
                                        similarApplicantsModel.setYear("");
                                    }
                                    univ_course_obj = status_obj.getJSONObject("university_course");
                                    similarApplicantsModel.setUniv_name(univ_course_obj.getJSONObject("university").getString("name"));
                                    similarApplicantsModel.setCourse_name(univ_course_obj.getJSONObject("course").getString("name"));
                                    // The status shown is the one requested, not a value read from
                                    // the entry.
                                    similarApplicantsModel.setStatus(statusText);
                                    pageList.add(similarApplicantsModel);
                                } else {
                                    // Keeps the count in step with what is listed. E.g.
                                    // result_count 1 whose only entry is the viewer's ends at 0,
                                    // so page 1 shows the empty message.
                                    resultCount--;
                                }
                            }
                        }
                    }

                } else {
                    serverDown = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                serverDown = true;
            } catch (Exception e) {
                // Other exceptions set neither flag, so whatever entries were parsed before the
                // failure are shown as a normal page.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!serverDown) {
                if (!no_results) {
                    // Appended before the refresh or adapter creation below, so both see the new
                    // rows.
                    profileList.addAll(pageList);
                    noResultsText.setVisibility(View.GONE);
                    // Pages after the first reuse the adapter made for page 1 and only refresh it.
                    if (current_page > 1) {
                        progressBar_more.setVisibility(View.GONE);
                        Log.d("Only", "refreshed");
                        adapterSimilarProfiles.notifyDataSetChanged();
                    } else {
                        mivinorAnimation.setVisibility(View.GONE);
                        if (null != frameAnimation) {
                            frameAnimation.stop();
                        }
                        // Can be 0 even when the page had entries, if all of them were the
                        // viewer's own.
                        if (resultCount == 0) {
                            noResultsText.setVisibility(View.VISIBLE);
                        } else {
                            Log.d("Server fetching", "Successful");
                            layoutManager = new LinearLayoutManager(ViewYocketersApplied.this);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setVisibility(View.VISIBLE);
                            // The adapter keeps profileList, which is why later pages only need
                            // addAll and notifyDataSetChanged.
                            adapterSimilarProfiles = new AdapterSimilarApplicants(ViewYocketersApplied.this, profileList, 2, false, headerText);
                            recyclerView.setAdapter(adapterSimilarProfiles);
                        }
                    }
                    // Advanced only after a page with entries, so a failed page is asked for again
                    // on the next scroll.
                    if (current_page <= page_count) {
                        ++current_page;
                    }
                    loadingMore = false;
                } else {
                    // An empty page neither advances current_page nor clears loadingMore, so after
                    // an empty later page scrolling requests nothing more.
                    if (current_page == 1) {
                        noResultsText.setVisibility(View.VISIBLE);
                        mivinorAnimation.setVisibility(View.GONE);
                        if (null != frameAnimation && frameAnimation.isRunning()) {
                            frameAnimation.stop();
                        }
                    } else {
                        progressBar_more.setVisibility(View.GONE);
                    }
                }
            } else {
                // serverDown means the parser returned no object or the response could not be
                // parsed. The first page shows the error
                // inline, while later pages keep the list and show a toast.
                if (current_page == 1) {
                    noResultsText.setVisibility(View.VISIBLE);
                    noResultsText.setText("Something went wrong! Try again");
                    mivinorAnimation.setVisibility(View.GONE);
                    if (null != frameAnimation) {
                        frameAnimation.stop();
                    }
                } else {
                    Toast.makeText(ViewYocketersApplied.this, "Something went wrong! Try again", Toast.LENGTH_LONG).show();
                    progressBar_more.setVisibility(View.GONE);
                    // current_page was not advanced, so clearing the flag lets the next scroll to
                    // the end retry this page.
                    loadingMore = false;
                }
            }
        }
    }
}
