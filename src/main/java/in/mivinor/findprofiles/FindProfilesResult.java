/*
 * Shows a list of other users' profiles that match search criteria passed in the launching Intent.
 * onCreate reads the extras through getValuesFromIntent, which builds either a query map for
 * undergrad sessions (with score bands from setUndergradValues) or a list of form pairs for
 * everyone else. If a network is present, it starts a frame animation and then either enqueues a
 * Retrofit call for undergrad sessions or runs the getProfiles AsyncTask. Both paths fill the
 * shared profileList, leave out the signed-in user's own entry, and attach an
 * AdapterSimilarApplicants. For the AsyncTask path, a scroll listener requests further pages while
 * current_page is at most page_count, and loadingMore keeps requests from overlapping.
 */
package in.mivinor.findprofiles;

import android.content.Intent;
import android.content.SharedPreferences;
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

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonElement;

import in.mivinor.R;
import in.mivinor.adapter.AdapterSimilarApplicants;
import in.mivinor.events.api.EventsAPI;
import in.mivinor.model.SimilarApplicantsModel;
import in.mivinor.network.ApiClient;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindProfilesResult extends AppCompatActivity {
    /**
     * Loading view; its background is replaced with an animation drawable before the first request
     * starts.
     */
    ImageView mivinorAnimation;
    /**
     * Assigned only when the posted runnable in onCreate runs, so it can still be null when a load
     * ends; every stop call checks for null first.
     */
    AnimationDrawable frameAnimation;
    TextView noResultsText;
    /**
     * Shared by both loading paths and handed to the adapter. Later pages append to it, and the
     * existing adapter is told to refresh rather than being rebuilt.
     */
    ArrayList<SimilarApplicantsModel> profileList = new ArrayList<>();
    /**
     * Form pairs posted by getProfiles. They are built once and reused unchanged for every page,
     * because the page number travels in the URL instead.
     */
    List<NameValuePair> nameValuePairs;
    AdapterSimilarApplicants adapterSimilarProfiles;
    /**
     * url is set per request in onPreExecute; the other strings are overwritten by
     * getValuesFromIntent with the raw extras.
     */
    String url = "", term = "", year = "", gre_day = "", gre_month = "", gre_year = "", applications = "", gre_score = "";
    String en_key = "", en_score = "", ug_key = "", ug_score = "", workex = "", interested_course_id = "", visa_status = "";
    /**
     * page_count comes from the server's pageCount (forced to 1 for undergrad in getProfiles), and
     * current_page is the page to request next. For application_status, 5 and 0 get special
     * handling when the filters are built.
     */
    int page_count = 0, current_page = 1, application_status = 0, ug_institute_id = 0;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ProgressBar progressBar_more;
    /**
     * Keeps the scroll listener from starting a second page request while one is pending.
     */
    Boolean loadingMore = false;
    CoordinatorLayout rootLayout;
    SharedPreferences prefs;
    /**
     * Read from the "mivinor" preferences; while it is empty, neither loading path adds any
     * profile to the list.
     */
    String my_user_id = "";
    /**
     * Query for the undergrad Retrofit call, filled by getValuesFromIntent and setUndergradValues.
     */
    HashMap<String, String> undergradProfileHashMap = new HashMap<>();

    SessionManagement session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_profiles_result);
        Toolbar toolbar =   findViewById(R.id.toolBar_mivinorApp1);
        setSupportActionBar(toolbar);

        // The toolbar was just installed as the action bar, so getSupportActionBar returns it
        // here. The up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("Profiles");

        session = new SessionManagement(this);

        prefs = getSharedPreferences("mivinor", MODE_PRIVATE);
        my_user_id = prefs.getString("userId", "");

        mivinorAnimation = findViewById(R.id.mivinorAnimation_FP);
        progressBar_more = findViewById(R.id.progressBar_loadmoreFP);
        recyclerView = findViewById(R.id.recyclerList_findProfiles);
        noResultsText = findViewById(R.id.no_results_fp);
        rootLayout = findViewById(R.id.clayout_FPR);

        // Must run after session is created, because it branches on session.isUnderGrad(). It must
        // also run before either request, since both read the collections it fills.
        getValuesFromIntent();

        if(new CheckNetworkConnection(this).haveNetworkConnection()) {

            mivinorAnimation.setVisibility(View.VISIBLE);
            mivinorAnimation.setBackgroundResource(R.drawable.anim);


            // Posting defers reading the background and starting the animation until the view is
            // attached and laid out; an AnimationDrawable started directly in onCreate may not
            // run.
            mivinorAnimation.post(new Runnable() {
                @Override
                public void run() {
                    frameAnimation = (AnimationDrawable) mivinorAnimation.getBackground();
                    frameAnimation.start();
                }
            });

            // Undergrad sessions use a single Retrofit call with no paging; other sessions go
            // through getProfiles, which also serves the scroll-triggered pages.
            if(session.isUnderGrad()) {
                getUndergradProfileList();
            } else {
                new getProfiles().execute();
            }
        } else {
            // Without a network nothing is requested and the animation stays hidden; nothing here
            // retries later.
            Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show();
        }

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
                // Uses the layoutManager field, which is assigned when the first results are
                // shown.
                this.currentVisibleItemCount = layoutManager.getChildCount();
                this.totalItemCount = layoutManager.getItemCount();
                this.currentFirstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                isScrollCompleted();
            }

            private void isScrollCompleted() {
                // The bottom is reached when the first visible position plus the visible count
                // equals the total. For example, with 10 items, first visible 6 and 4 visible,
                // 6+4=10 matches. Requiring a visible count above zero stops an empty list from
                // matching as 0 == 0+0.
                if ( this.currentVisibleItemCount > 0 && this.totalItemCount == this.currentFirstVisibleItem + this.currentVisibleItemCount && !loadingMore) {
                    // Set before the page check. It is cleared in onPostExecute after a page with
                    // results, or below when the network is down, so once current_page passes
                    // page_count, or a page comes back empty or fails, no further scroll load starts.
                    loadingMore = true;

                    // For example, with pageCount 3, pages 2 and 3 load on scroll; after page 3,
                    // current_page becomes 4 and this test fails.
                    if(current_page <= page_count) {
                        Log.d("current page :", ""+current_page);

                        if(new CheckNetworkConnection(FindProfilesResult.this).haveNetworkConnection()) {
                            // The footer spinner is hidden again in onPostExecute once the page
                            // comes back with results or with none.
                            progressBar_more.setVisibility(View.VISIBLE);

                            // A fresh task each time, because an AsyncTask instance can be
                            // executed only once.
                            new getProfiles().execute();
                        } else {
                            Snackbar.make(rootLayout, "No internet connection", Snackbar.LENGTH_SHORT).show();
                            loadingMore = false;
                        }
                    }
                }

            }
        });
    }

    /**
     * Fetches all undergrad matches in one call and shows them. It never sets page_count, so the
     * scroll listener finds current_page 1 above page_count 0 and starts no further loads.
     */
    private void getUndergradProfileList() {

        // The same map is passed both to makeAPICall and as the query of the call itself.
        Call<JsonElement> call = ApiClient.makeAPICall(FindProfilesResult.this, undergradProfileHashMap)
                .create(EventsAPI.class)
                .getUndergradProfileList(undergradProfileHashMap);

        // The call runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, so the views are updated directly.
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    try {
                        new JsonParser(FindProfilesResult.this);
                        // Gson's tree is turned back into text and parsed again with org.json, so
                        // the same key-based reading as in getProfiles can be used.
                        JSONObject jObj = new JSONObject(response.body().toString());
                        Log.d("Response", jObj.toString());

                        mivinorAnimation.setVisibility(View.GONE);

                        Log.d("Response obj:", "" + jObj.toString());

                        // getJSONArray throws if the key is missing, which sends control to the
                        // catch and to showLoadError.
                        JSONArray userProfiles = jObj.getJSONArray("userProfiles");

                        int result_count = userProfiles.length();
                        // An empty array shows the default no-results text, and no adapter is
                        // attached.
                        if(result_count == 0) {
                            noResultsText.setVisibility(View.VISIBLE);
                        } else {
                            for (int i = 0; i < result_count; i++) {
                                SimilarApplicantsModel similarApplicantsModel = new SimilarApplicantsModel();

                                JSONObject profile_obj = userProfiles.getJSONObject(i);
                                JSONObject user_obj = profile_obj.getJSONObject("user");

                                String userId = user_obj.getString("id");

                                // An entry is added only when the own id is known, and only if its
                                // id is neither the text "null" (what org.json's getString returns
                                // for a JSON null) nor the signed-in user's id.
                                if(!my_user_id.isEmpty()) {
                                    if(!userId.equals("null") && !my_user_id.equals(userId)) {
                                        similarApplicantsModel.setUser_id(userId);
                                        similarApplicantsModel.setName(user_obj.getString("name"));
                                        similarApplicantsModel.setUuid(user_obj.getString("uuid"));
                                        similarApplicantsModel.setProfilePic(user_obj.getString("profile_picture_url"));
                                        similarApplicantsModel.setInterestedFor(user_obj.getString("interested_for"));

                                        // These fields are read from the profile object itself,
                                        // not from its nested user object, and each one passes
                                        // through Util.checkIfNullString.
                                        similarApplicantsModel.setAptitudeTestName(Util.checkIfNullString(profile_obj.getString("highest_test_score_exam")));
                                        similarApplicantsModel.setAptitudeTestScore(Util.checkIfNullString(profile_obj.getString("highest_test_score")));
                                        similarApplicantsModel.setEngTestName(Util.checkIfNullString(profile_obj.getString("highest_eng_test_exam")));
                                        similarApplicantsModel.setEngTestScore(Util.checkIfNullString(profile_obj.getString("highest_eng_test_score")));
                                        similarApplicantsModel.setHighSchoolBoard(Util.checkIfNullString(profile_obj.getString("board")));
                                        similarApplicantsModel.setHighSchoolScore(Util.checkIfNullString(profile_obj.getString("high_school_score")));
                                        similarApplicantsModel.setTerm(Util.checkIfNullString(profile_obj.getString("term")));
                                        similarApplicantsModel.setYear(Util.checkIfNullString(profile_obj.getString("year")));

                                        profileList.add(similarApplicantsModel);
                                    }
                                }
                            }

                            // Mode 1 is used when no applications filter came in and mode 2
                            // otherwise; getProfiles.onPostExecute uses the same rule.
                            if(applications.isEmpty()) {
                                adapterSimilarProfiles = new AdapterSimilarApplicants(FindProfilesResult.this, profileList, 1, true, "");
                            } else {
                                adapterSimilarProfiles = new AdapterSimilarApplicants(FindProfilesResult.this, profileList, 2, true, "");
                            }
                            // If every entry was skipped, the adapter is still attached with an
                            // empty list, and the no-results text stays hidden.
                            layoutManager = new LinearLayoutManager(FindProfilesResult.this);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setVisibility(View.VISIBLE);
                            recyclerView.setAdapter(adapterSimilarProfiles);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showLoadError();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showLoadError();
                    }
                } else {
                    // The response arrived with a non-success HTTP status.
                    showLoadError();
                }
            }

            @Override
            public void onFailure (Call<JsonElement> call, Throwable t){
                // Called when the request could not complete or its body could not be converted.
                showLoadError();
            }
        });
    }

    /**
     * Swaps the loading animation for an error message in the no-results view. frameAnimation may
     * still be null if the posted start has not run yet.
     */
    private void showLoadError() {
        mivinorAnimation.setVisibility(View.GONE);
        if(frameAnimation != null) {
            frameAnimation.stop();
        }
        noResultsText.setVisibility(View.VISIBLE);
        noResultsText.setText("Something went wrong! Try again");
    }

    /**
     * The up arrow returns RESULT_OK with an empty Intent and closes the screen; any other item
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent backIntent = new Intent();
                setResult(RESULT_OK, backIntent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the search extras into fields and then builds the request data for exactly one of the
     * two loading paths. nameValuePairs is created even for undergrad sessions, so it is never
     * null.
     */
    private void getValuesFromIntent() {
        nameValuePairs = new ArrayList<>();

        gre_score = getIntent().getStringExtra("gre_score");
        gre_day = getIntent().getStringExtra("gre_date[day]");
        gre_month = getIntent().getStringExtra("gre_date[month]");
        gre_year = getIntent().getStringExtra("gre_date[year]");
        Log.d("gre score in result", ""+gre_score);
        en_key = getIntent().getStringExtra("en_score_key");
        en_score = getIntent().getStringExtra("en_score");
        ug_score = getIntent().getStringExtra("ug_score");
        ug_key = getIntent().getStringExtra("ug_score_key");
        workex = getIntent().getStringExtra("workex");
        applications = getIntent().getStringExtra("applications");
        term = getIntent().getStringExtra("term");
        year = getIntent().getStringExtra("year");
        interested_course_id = getIntent().getStringExtra("interested_course_id");
        visa_status = getIntent().getStringExtra("visa_status");
        // Absent int extras default to 0, which both branches treat as no filter for
        // ug_institute_id.
        application_status = getIntent().getIntExtra("status", 0);
        ug_institute_id = getIntent().getIntExtra("ug_institute_id", 0);

        if (session.isUnderGrad()) {
            setUndergradValues();

            undergradProfileHashMap.put("term", term);
            undergradProfileHashMap.put("year", year);

            // university_id is always sent empty; the course filter comes from
            // interested_course_id.
            undergradProfileHashMap.put("university_id", "");
            undergradProfileHashMap.put("university_course_id", interested_course_id);

            if(ug_institute_id != 0) {
                undergradProfileHashMap.put("ug_institute_id", String.valueOf(ug_institute_id));
            }

            // For example, status 5 sends final_university_course "true" and no status key, status
            // 0 sends an empty status, and status 3 sends "3".
            if (application_status == 5) {
                undergradProfileHashMap.put("final_university_course", String.valueOf(true));
            } else if (application_status == 0) {
                undergradProfileHashMap.put("status", "");
            } else {
                undergradProfileHashMap.put("status", String.valueOf(application_status));
            }
        } else {
            // user_id and tpp_key are always sent empty. The form keys differ from the extra
            // names, for example the en_score_key extra goes out as en_exam_key.
            nameValuePairs.add(new BasicNameValuePair("user_id", ""));
            nameValuePairs.add(new BasicNameValuePair("term", term));
            nameValuePairs.add(new BasicNameValuePair("year", year));
            nameValuePairs.add(new BasicNameValuePair("gre_score", gre_score));
            nameValuePairs.add(new BasicNameValuePair("gre_date[year]", gre_year));
            nameValuePairs.add(new BasicNameValuePair("gre_date[month]", gre_month));
            nameValuePairs.add(new BasicNameValuePair("gre_date[day]", gre_day));
            nameValuePairs.add(new BasicNameValuePair("en_exam_key", en_key));
            nameValuePairs.add(new BasicNameValuePair("en_exam_score", en_score));
            nameValuePairs.add(new BasicNameValuePair("ug_score", ug_score));
            nameValuePairs.add(new BasicNameValuePair("ug_score_key", ug_key));
            nameValuePairs.add(new BasicNameValuePair("work_experience_months", workex));
            nameValuePairs.add(new BasicNameValuePair("tpp_key", ""));
            nameValuePairs.add(new BasicNameValuePair("visa_status", visa_status));
            nameValuePairs.add(new BasicNameValuePair("applications", applications));
            nameValuePairs.add(new BasicNameValuePair("interested_course_group_id", interested_course_id));
            if(ug_institute_id != 0) {
                nameValuePairs.add(new BasicNameValuePair("ug_institute_id", String.valueOf(ug_institute_id)));
            }
            // Unlike the undergrad branch, status 0 is sent here as "0" rather than empty.
            if(application_status == 5) {
                nameValuePairs.add(new BasicNameValuePair("final_university_course", String.valueOf(true)));
            } else {
                nameValuePairs.add(new BasicNameValuePair("application_status", String.valueOf(application_status)));
            }
        }

        Log.d("Status in result-> ", ""+application_status);
    }

    /**
     * Turns two choose-one selections from the extras into score ranges in
     * undergradProfileHashMap. isToeflOrIelts 0 (or absent) means TOEFL and any other value means
     * IELTS; isSatOrAct works the same way for SAT and ACT. Selections 1 to 4 pick a band, while 0
     * or any value outside that range leaves both bounds empty. For example, isSatOrAct 1 with
     * satOrActSelection 3 puts test_score_type "ACT", act_start "26" and act_end "30".
     */
    private void setUndergradValues() {
        if (getIntent().getIntExtra("isToeflOrIelts", 0) == 0) {
            String toefl_start = "";
            String toefl_end = "";

            switch (getIntent().getIntExtra("toeflOrIeltsSelection", 0)) {
                case 0:
                    toefl_start = "";
                    toefl_end = "";

                    break;
                case 1:
                    toefl_start = "0";
                    toefl_end = "90";

                    break;
                case 2:
                    toefl_start = "90";
                    toefl_end = "100";
                    break;
                case 3:
                    toefl_start = "100";
                    toefl_end = "110";
                    break;
                case 4:
                    toefl_start = "110";
                    toefl_end = "120";
                    break;
            }
            // The type and both bounds are sent even when no band was chosen, and only the start
            // and end keys for the chosen test are added.
            undergradProfileHashMap.put("language_score_type","TOEFL");
            undergradProfileHashMap.put("toefl_start", toefl_start);
            undergradProfileHashMap.put("toefl_end", toefl_end);
        } else {
            String ielts_start = "";
            String ielts_end = "";

            switch (getIntent().getIntExtra("toeflOrIeltsSelection", 0)) {
                case 0:
                    ielts_start = "";
                    ielts_end = "";

                    break;
                case 1:
                    ielts_start = "0";
                    ielts_end = "6";

                    break;
                case 2:
                    ielts_start = "6";
                    ielts_end = "7";
                    break;
                case 3:
                    ielts_start = "7";
                    ielts_end = "8";
                    break;
                case 4:
                    ielts_start = "8";
                    ielts_end = "9";
                    break;
            }
            undergradProfileHashMap.put("language_score_type","IELTS");
            undergradProfileHashMap.put("ielts_start", ielts_start);
            undergradProfileHashMap.put("ielts_end",ielts_end );
        }

        // Same scheme as the language test above, applied to the aptitude test.
        if (getIntent().getIntExtra("isSatOrAct", 0) == 0) {
            String sat_start = "";
            String sat_end = "";

            switch (getIntent().getIntExtra("satOrActSelection", 0)) {
                case 0:
                    sat_start = "";
                    sat_end = "";

                    break;
                case 1:
                    sat_start = "0";
                    sat_end = "1000";

                    break;
                case 2:
                    sat_start = "1000";
                    sat_end = "1200";
                    break;
                case 3:
                    sat_start = "1200";
                    sat_end = "1400";
                    break;
                case 4:
                    sat_start = "1400";
                    sat_end = "1600";
                    break;
            }
            undergradProfileHashMap.put("test_score_type","SAT");
            undergradProfileHashMap.put("sat_start", sat_start);
            undergradProfileHashMap.put("sat_end", sat_end);
        } else {
            String act_start = "";
            String act_end = "";

            switch (getIntent().getIntExtra("satOrActSelection", 0)) {
                case 0:
                    act_start = "";
                    act_end = "";

                    break;
                case 1:
                    act_start = "0";
                    act_end = "20";

                    break;
                case 2:
                    act_start = "20";
                    act_end = "26";
                    break;
                case 3:
                    act_start = "26";
                    act_end = "30";
                    break;
                case 4:
                    act_start = "30";
                    act_end = "36";
                    break;
            }
            undergradProfileHashMap.put("test_score_type","ACT");
            undergradProfileHashMap.put("act_start", act_start);
            undergradProfileHashMap.put("act_end", act_end);
        }
    }

    /**
     * Loads one page of matches: onPreExecute picks the URL, doInBackground posts the form pairs
     * through JsonParser and appends to profileList off the main thread, and onPostExecute updates
     * the views and the paging state. Its fields hold the outcome of that single page.
     */
    public class getProfiles extends AsyncTask<Void, Void, Void> {
        /**
         * no_results marks an empty array, and serverDown marks any failure. resultCount holds the
         * server's total, lowered by one for each entry skipped as the user's own.
         */
        Boolean no_results = false, serverDown = false;
        int resultCount = 0;
        SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        /**
         * Reformats server timestamps, which carry a numeric zone offset, as day, short month name
         * and a two-digit year; the doubled quote in the pattern is a literal apostrophe.
         */
        SimpleDateFormat myDateFormat = new SimpleDateFormat("d MMM, ''yy");

        @Override
        protected void onPreExecute() {

            // The undergrad branch uses a fixed address that does not include current_page;
            // onCreate sends undergrad sessions to getUndergradProfileList instead of this task.
            if(session.isUnderGrad()) {
                url = "https://app.example/profiles/find/profiles-finder?state-advance-search-filters=&term=&year=&board=&test_score_type=SAT&sat_start=55&sat_end=1500&language_score_type=&university_name=&university_id=&course_id=&university_course_id=&status=&student_name=&page=2";
            } else {
                // Only the page number changes between requests; the form pairs stay the same.
                if (applications.isEmpty()) {
                    url = Urls.BASE_URL + "user-profiles/find/matching-profiles.json?page=" + current_page;
                } else {
                    url = Urls.BASE_URL + "user-profiles/find/matching-applicants.json?page=" + current_page;
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JsonParser jParser = new JsonParser(FindProfilesResult.this);

                //fetching result in json format
                JSONObject jObj = jParser.getJSONFromUrl(url, nameValuePairs);

                Log.d("Response", "" + jObj);

                //getting the results array
                if(jObj != null) {

                    Log.d("Response obj:", "" + jObj.toString());

                    // A missing key throws here, and the catch marks serverDown.
                    JSONArray userProfiles = jObj.getJSONArray("userProfiles");

                    // Undergrad responses are not read for pageCount or resultCount; 1 and 1 are
                    // used instead.
                    if (session.isUnderGrad()) {
                        page_count = 1;
                        resultCount = 1;
                    } else {
                        // For example, pageCount 3 lets the scroll listener load pages 2 and 3.
                        page_count = jObj.getInt("pageCount");
                        resultCount = jObj.getInt("resultCount");
                    }

                    int result_count = userProfiles.length();
                    if (result_count == 0){
                        no_results = true;
                    } else {
                        for (int i = 0; i < result_count; i++) {
                            SimilarApplicantsModel similarApplicantsModel = new SimilarApplicantsModel();

                            JSONObject profile_obj = userProfiles.getJSONObject(i);
                            JSONObject user_obj = profile_obj.getJSONObject("user");

                            //setting user id and name
                            String userId = user_obj.getString("id");
                            // Same filter as the Retrofit path. Only a match with the user's own
                            // id lowers resultCount, so with a server total of 12 that includes
                            // the user, the snackbar shows 11.
                            if(!my_user_id.isEmpty()) {
                                if (!userId.equals("null")) {
                                    if (!my_user_id.equals(userId)) {
                                        similarApplicantsModel.setUser_id(userId);
                                        similarApplicantsModel.setName(user_obj.getString("name"));
                                        similarApplicantsModel.setUuid(user_obj.getString("uuid"));

                                        if(!session.isUnderGrad()) {
                                            JSONObject profile = profile_obj.getJSONObject("profile");

                                            if (!profile.getString("term").equals("null")) {
                                                similarApplicantsModel.setTerm(profile.getString("term"));
                                            } else {
                                                similarApplicantsModel.setTerm("");
                                            }
                                            if (!profile.getString("year").equals("null")) {
                                                similarApplicantsModel.setYear(profile.getString("year"));
                                            } else {
                                                similarApplicantsModel.setYear("");
                                            }

                                            //to set gre score and gre date
                                            if (gre_month.equals("") || gre_month.equals("null")) {
                                                if (!profile.getString("gre_score").equals("null") && !profile.getString("gre_score").isEmpty() && !profile.getString("gre_score").equals("0")) {
                                                    similarApplicantsModel.setGre_score(profile.getString("gre_score"));
                                                }
                                             } else {
                                                String str = profile.getString("gre_date");
                                                if (!str.equals("null")) {

                                                    try {
                                                        // If parsing fails, the raw server text is kept as
                                                        // the date.
                                                        str = myDateFormat.format(serverDateFormat.parse(str));
                                                        Log.d("Gre date:", "" + str);

                                                    } catch (ParseException e) {
                                                        Log.d("Gre date", "converting exception");
                                                        e.printStackTrace();
                                                    }
                                                    similarApplicantsModel.setGre_date(str);
                                                    similarApplicantsModel.setGre_score("");
                                                } else {
                                                    // With no GRE date on record, the score shows "NA"
                                                    // and the date stays empty.
                                                    similarApplicantsModel.setGre_score("NA");
                                                    similarApplicantsModel.setGre_date("");
                                                }
                                            }

                                            //setting ug score, en score, work ex, course name and university name
                                            if (!profile.getString("ug_score").equals("null") && !profile.getString("ug_score").isEmpty()) {
                                                similarApplicantsModel.setUg_score(profile.getString("ug_score"));
                                            } else {
                                                similarApplicantsModel.setUg_score("NA");
                                            }
                                            // Pattern fields are copied as they come, so a JSON
                                            // null arrives as the text "null".
                                            similarApplicantsModel.setUg_score_pattern(profile.getString("ug_score_pattern"));
                                            if (!profile.getString("work_experience_months").equals("null") && !profile.getString("work_experience_months").isEmpty()) {
                                                similarApplicantsModel.setWork_ex(profile.getString("work_experience_months"));
                                            } else {
                                                similarApplicantsModel.setWork_ex("NA");
                                            }
                                            if (!profile.getString("en_exam_score").equals("null") && !profile.getString("en_exam_score").isEmpty()) {
                                                similarApplicantsModel.setEn_score(profile.getString("en_exam_score"));
                                            } else {
                                                similarApplicantsModel.setEn_score("NA");
                                            }
                                            similarApplicantsModel.setEn_exam_pattern(profile.getString("en_exam_pattern"));

                                            // Matching-profiles responses carry the course group
                                            // name on the profile, while applicants responses nest
                                            // the university, course and status under application.
                                            if (applications.isEmpty()) {
                                                similarApplicantsModel.setCourse_name(profile.getString("interested_course_group_name"));
                                            } else {
                                                JSONObject application = profile_obj.getJSONObject("application");
                                                similarApplicantsModel.setUniv_name(application.getString("university_name"));
                                                similarApplicantsModel.setCourse_name(application.getString("course_name"));
                                                similarApplicantsModel.setStatus(application.getString("status"));
                                            }
                                        } else {
                                            // Undergrad profiles are read the same way as in
                                            // getUndergradProfileList.
                                            similarApplicantsModel.setAptitudeTestName(Util.checkIfNullString(profile_obj.getString("highest_test_score_exam")));
                                            similarApplicantsModel.setAptitudeTestScore(Util.checkIfNullString(profile_obj.getString("highest_test_score")));
                                            similarApplicantsModel.setEngTestName(Util.checkIfNullString(profile_obj.getString("highest_eng_test_exam")));
                                            similarApplicantsModel.setEngTestScore(Util.checkIfNullString(profile_obj.getString("highest_eng_test_score")));
                                            similarApplicantsModel.setHighSchoolBoard(Util.checkIfNullString(profile_obj.getString("board")));
                                            similarApplicantsModel.setHighSchoolScore(Util.checkIfNullString(profile_obj.getString("high_school_score")));
                                            similarApplicantsModel.setTerm(Util.checkIfNullString(profile_obj.getString("term")));
                                            similarApplicantsModel.setYear(Util.checkIfNullString(profile_obj.getString("year")));
                                        }

                                        profileList.add(similarApplicantsModel);
                                    } else {
                                        resultCount--;
                                    }
                                }
                            }
                        }
                    }

                } else {
                    // A null response from the parser is treated as a server failure. Parsing
                    // errors caught below also set serverDown.
                    serverDown = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                serverDown = true;
            } catch (Exception e) {
                e.printStackTrace();
                serverDown = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if(!serverDown) {
                if (no_results){
                    // An empty first page shows the no-results text; an empty later page only
                    // hides the footer spinner.
                    if(current_page == 1) {
                        noResultsText.setVisibility(View.VISIBLE);
                        mivinorAnimation.setVisibility(View.GONE);
                        if(frameAnimation != null) {
                            frameAnimation.stop();
                        }
                    } else {
                        progressBar_more.setVisibility(View.GONE);
                    }
                } else {
                    noResultsText.setVisibility(View.GONE);

                    // Later pages were already appended to profileList in the background, so the
                    // existing adapter only needs to refresh.
                    if(current_page > 1) {
                        progressBar_more.setVisibility(View.GONE);
                        Log.d("Only", "refreshed");
                        adapterSimilarProfiles.notifyDataSetChanged();
                    } else {
                        // Undergrad sessions get no count, because their resultCount is a fixed 1.
                        if(!session.isUnderGrad()) {
                            if (resultCount == 1) {
                                Snackbar.make(rootLayout, "1 result found", Snackbar.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(rootLayout, resultCount + " results found", Snackbar.LENGTH_SHORT).show();
                            }
                        }

                        mivinorAnimation.setVisibility(View.GONE);
                        if(frameAnimation != null) {
                            frameAnimation.stop();
                        }
                        Log.d("Server fetching", "Successful");
                        layoutManager = new LinearLayoutManager(FindProfilesResult.this);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setVisibility(View.VISIBLE);
                        if (applications.isEmpty()) {
                            adapterSimilarProfiles = new AdapterSimilarApplicants(FindProfilesResult.this, profileList, 1, true, "");
                        } else {
                            adapterSimilarProfiles = new AdapterSimilarApplicants(FindProfilesResult.this, profileList, 2, true, "");
                        }
                        recyclerView.setAdapter(adapterSimilarProfiles);
                    }

                    // For example, with page_count 2, current_page goes from 1 to 2 and then to 3
                    // after page 2, after which no further scroll load starts.
                    if(current_page <= page_count) {
                        current_page++;
                    }

                    // Cleared only on this results path, which is what allows the next scroll
                    // load.
                    loadingMore = false;
                }
            } else {
                // A failure on the first page replaces the loading view with an error text; a
                // failure on a later page shows only a toast.
                if(current_page == 1) {
                    noResultsText.setVisibility(View.VISIBLE);
                    noResultsText.setText("Something went wrong! Try again");
                    mivinorAnimation.setVisibility(View.GONE);
                    if(frameAnimation != null) {
                        frameAnimation.stop();
                    }
                } else {
                    Toast.makeText(FindProfilesResult.this, "Something went wrong! Try again", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
