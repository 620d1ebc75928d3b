package in.mivinor.editprofile.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import in.mivinor.AddCollege;
import in.mivinor.R;
import in.mivinor.editprofile.adapter.AdapterSearchData;
import in.mivinor.editprofile.api.HighschoolAPI;
import in.mivinor.editprofile.model.HighSchooldetailsResponse;
import in.mivinor.editprofile.model.SearchModel;
import in.mivinor.model.HelpLayout;
import in.mivinor.network.ApiClient;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each instance serves exactly one search kind, fixed in onCreate, so the watchers, tasks and
 * shared lists below never mix data from two kinds within one activity.
 */
public class SearchData extends AppCompatActivity {

    /**
     * These values arrive in the "search_type" extra and are also passed on to AdapterSearchData;
     * the college search uses the plain value 1 (the default) and has no constant here.
     */
    public static final int UNDERGRAD_COURSE = 2;
    public static final int INTERESTED_COURSE = 3;
    public static final int DREAM_UNIVERSITY = 4;
    public static final int ORGANISATION = 5;
    public static final int JOB_POSITION = 6;
    public static final int CITY = 7;
    public static final int SKILLS = 8;
    /**
     * ADD_APPLICATION and SEARCH_UNIVERSITY_REVIEW take the same university search path as
     * DREAM_UNIVERSITY; they differ from it only in what needHelp does.
     */
    public static final int ADD_APPLICATION = 40 ;
    public static final int VISA_CONSULATE = 11;
    public static final int SEARCH_UNIVERSITY_REVIEW = 16 ;
    /**
     * This shared checker is used by every text watcher and by the report dialog, while the course
     * and consulate branches of onCreate each build a fresh one for their single check.
     */
    CheckNetworkConnection checkNetworkConnection;

    EditText searchText;
    RecyclerView recyclerView;
    TextView btnAdd;
    /**
     * Starts at 1 and is overwritten from the intent, so a missing extra selects the college
     * search; several tasks forward this value to the adapter unchanged.
     */
    int type = 1;

    ProgressBar progressBar;
    SessionManagement session;
    /**
     * The full list for the locally filtered kinds, filled by GetUndergradCourses,
     * GetInterestedCourses, GetConsulates or getUndergradCourse. Only one of these runs per
     * activity and the list is never cleared, so each filter pass scans the whole of that single
     * load.
     */
    ArrayList<SearchModel> searchList = new ArrayList<>();
    TextView noResultsText;
    LinearLayout noResultsLayout;
    TextView noResultsIcon;
    /**
     * Wraps the icon and message views so that noResultsFound, somethingWentWrong and the offline
     * paths can all write into the same empty-state area.
     */
    HelpLayout helpLayout;
    // need help
    TextView needHelp;

    // auto complete
    Handler handler = new Handler();
    /**
     * Holds the one pending debounced search. onTextChanged removes it before afterTextChanged
     * posts a replacement, so a burst of keystrokes within 500 ms starts a single request, built
     * from the last text.
     */
    Runnable myRunnable;
    Timer timer;
    /**
     * Read from "is_undergrad"; it changes the college hint and endpoint, and for
     * INTERESTED_COURSE it switches the load to the Retrofit call getUndergradCourse.
     */
    boolean isUnderGrad;
    /**
     * Copied onto every university result row so that AdapterSearchData receives it with each
     * item.
     */
    Boolean isFromFindProfile = false ;
    /**
     * Read only in the VISA_CONSULATE branch, defaulting to 0, and appended to the consulates URL
     * by GetConsulates.
     */
    int courseId;
    /**
     * Collects consulates whose country name equals "India" (ignoring case) so they can be placed
     * ahead of all other consulates in searchList.
     */
    ArrayList<SearchModel> searchModelCountry = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_data);

        // All three extras are read before any view is set up, because the type branch below
        // decides which listeners and loads are installed.
        isFromFindProfile = getIntent().getBooleanExtra("isFromFindProfile",false);
        type = getIntent().getIntExtra("search_type", 1);
        isUnderGrad = getIntent().getBooleanExtra("is_undergrad",false);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        noResultsIcon = (TextView) findViewById(R.id.iconText);
        noResultsText = (TextView) findViewById(R.id.msgText);
        needHelp = findViewById(R.id.need_help);
        btnAdd = findViewById(R.id.btnAdd);

        noResultsLayout = (LinearLayout) findViewById(R.id.noResultsLayout);

        searchText = findViewById(R.id.search_text);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // Built only after both text views have been found, since the helper is given those views.
        helpLayout = new HelpLayout(this,noResultsIcon,noResultsText);

        session = new SessionManagement(getBaseContext());
        // Every adapter set later assumes this vertical linear layout; adapters are swapped on
        // each result set, not the manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        checkNetworkConnection = new CheckNetworkConnection(this);
        // College watcher; it is defined for every type but attached only in the type == 1 branch.
        TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancelling here, before afterTextChanged posts a new runnable, means an older
                // query that has not yet fired is dropped. A task that has already started still
                // runs to completion.
                handler.removeCallbacks(myRunnable);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed and then URL-encoded, because the watcher's result is
                // appended straight into the query string, and the length test counts encoded
                // characters. For example, "ab c" becomes "ab+c" (4 characters, so it searches),
                // and a lone "é" becomes "%C3%A9" (6 characters, so it also passes).
                String str = s.toString().trim();
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch is not
                    // expected to run; if it did, str would stay the trimmed, unencoded text.
                    str = URLEncoder.encode(str, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Colleges need at least 3 encoded characters before a request is scheduled.
                if (str.length() >= 3) {
                    if (checkNetworkConnection.haveNetworkConnection()) {
                        noResultsLayout.setVisibility(View.GONE);
                        // The anonymous Runnable can only capture an effectively final variable,
                        // and str is reassigned above, hence this copy.
                        final String finalStr = str;
                        myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                new AutoCompleteLoadColleges().execute(finalStr);
                            }
                        };
                        // The 500 ms delay is the debounce window: if another edit arrives first,
                        // onTextChanged removes this runnable before it starts a task.
                        handler.postDelayed(myRunnable, 500);
                    } else {
                        // Offline, the spinner and list are hidden and the no-internet state
                        // replaces any earlier results, without scheduling a request.
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        noResultsLayout.setVisibility(View.VISIBLE);
                        helpLayout.noInternet();
                    }

                } else {
                    // Below the threshold, removing the adapter empties the visible list and also
                    // hides any empty-state message, so short input shows nothing at all.
                    recyclerView.setAdapter(null);
                    noResultsLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        };

        // Any type value not matched below gets no watcher and no load, leaving only the cancel
        // button working.
        if (type == 1) {
            searchText.addTextChangedListener(mTextWatcher);
            if(isUnderGrad){
                searchText.setHint("Search School / College Name");
            }else {
                searchText.setHint("Search College Name");
            }
            searchText.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            // For colleges, needHelp is relabelled and instead opens AddCollege. finish() only
            // schedules this screen to close, so the startActivity call after it still runs.
            needHelp.setText("Add ");
            needHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    startActivity(new Intent(SearchData.this, AddCollege.class));
                }
            });
        } else if (type == UNDERGRAD_COURSE) {
            // The input stays disabled until GetUndergradCourses has filled searchList; that
            // task's onPostExecute then enables it and adds the local filter watcher.
            searchText.setHint("Enter course name");
            needHelp.setVisibility(View.GONE);
            searchText.setEnabled(false);

            if (new CheckNetworkConnection(this).haveNetworkConnection()) {
                new GetUndergradCourses().execute();
            } else {
                recyclerView.setVisibility(View.GONE);
                noResultsLayout.setVisibility(View.VISIBLE);
                helpLayout.noInternet();
            }

        } else if (type == INTERESTED_COURSE) {
            searchText.setHint("Enter course name");
            needHelp.setVisibility(View.GONE);
            searchText.setEnabled(false);
            if (new CheckNetworkConnection(this).haveNetworkConnection()) {
                // Both paths fill searchList and then enable local filtering: the Retrofit call
                // for undergrad users, the course-groups task for everyone else.
                if(isUnderGrad){
                    getUndergradCourse();
                }else {
                    new GetInterestedCourses().execute();
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                noResultsLayout.setVisibility(View.VISIBLE);
                helpLayout.noInternet();
            }
        } else if (type == VISA_CONSULATE) {
            // This must be read before GetConsulates starts, because its onPreExecute puts
            // courseId into the URL.
            courseId = getIntent().getIntExtra("finalUniCourseId",0);
            searchText.setHint("Enter consulate name");
            needHelp.setVisibility(View.GONE);
            searchText.setEnabled(false);
            if (new CheckNetworkConnection(this).haveNetworkConnection()) {
                new GetConsulates().execute();
            } else {
                recyclerView.setVisibility(View.GONE);
                noResultsLayout.setVisibility(View.VISIBLE);
                helpLayout.noInternet();
            }
        }
        else if (type == DREAM_UNIVERSITY || type == ADD_APPLICATION || type == SEARCH_UNIVERSITY_REVIEW) {
            searchText.setHint("Enter university name");
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    handler.removeCallbacks(myRunnable);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = s.toString().trim();
                    try {
                        str = URLEncoder.encode(str, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Universities use the same 3-character encoded minimum as colleges.
                    if (str.length() >= 3) {
                        if (checkNetworkConnection.haveNetworkConnection()) {
                            noResultsLayout.setVisibility(View.GONE);
                            final String finalStr = str;
                            myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // The task reads type in onPostExecute, so the adapter
                                    // receives whichever of the three university types opened this
                                    // screen.
                                    new AutoCompleteLoadUniversities().execute(finalStr);
                                }
                            };
                            handler.postDelayed(myRunnable, 500);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            noResultsLayout.setVisibility(View.VISIBLE);
                            helpLayout.noInternet();
                        }

                    } else {
                        recyclerView.setAdapter(null);
                        noResultsLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });

            searchText.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            // DREAM_UNIVERSITY hides needHelp. For the other two types it stays visible with its
            // layout text and opens the report dialog for a missing university.
            if (type==DREAM_UNIVERSITY) {
                needHelp.setVisibility(View.GONE);
            } else {
                needHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUniversityNotAvailableDialog();
                    }
                });
            }
        } else if (type == ORGANISATION) {
            // Organisations share the debounced search flow but also drive btnAdd, which lets a
            // name with no match be returned as typed.
            needHelp.setVisibility(View.GONE);
            searchText.setHint("Enter company name");
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    handler.removeCallbacks(myRunnable);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = s.toString().trim();
                    try {
                        str = URLEncoder.encode(str, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (str.length() >= 3) {
                        if (checkNetworkConnection.haveNetworkConnection()) {
                            // btnAdd is shown only while a valid query is being searched online.
                            // INVISIBLE, rather than GONE, keeps its space in the layout when it
                            // is hidden.
                            btnAdd.setVisibility(View.VISIBLE);
                            noResultsLayout.setVisibility(View.GONE);
                            final String finalStr = str;
                            myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    new AutoCompleteLoadOrganizations().execute(finalStr);
                                }
                            };
                            handler.postDelayed(myRunnable, 500);
                        } else {
                            btnAdd.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            noResultsLayout.setVisibility(View.VISIBLE);
                            helpLayout.noInternet();
                        }
                    } else {
                        btnAdd.setVisibility(View.INVISIBLE);
                        recyclerView.setAdapter(null);
                        noResultsLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            searchText.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


            // btn add click
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The raw field text is returned, neither trimmed nor URL-encoded, under
                    // "organization_name" with RESULT_OK, so the caller gets exactly what the user
                    // typed.
                    Intent return_intent = new Intent();
                    return_intent.putExtra("organization_name", searchText.getText().toString());
                    setResult(RESULT_OK, return_intent);
                    finish();
                    // Called after finish(), it sets the animation used for this screen's exit.
                    overridePendingTransition(R.anim.slide_enter,R.anim.slide_exit);
                }
            });
        } else if (type == JOB_POSITION) {
            // Job titles follow the organisation pattern: the same 3-character threshold and
            // btnAdd handling, with a different endpoint and result key.
            needHelp.setVisibility(View.GONE);
            searchText.setHint("Enter job title");
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    handler.removeCallbacks(myRunnable);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = s.toString().trim();
                    try {
                        str = URLEncoder.encode(str, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (str.length() >= 3) {
                        if (checkNetworkConnection.haveNetworkConnection()) {
                            btnAdd.setVisibility(View.VISIBLE);
                            noResultsLayout.setVisibility(View.GONE);
                            final String finalStr = str;
                            myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    new AutoCompleteLoadJobPositions().execute(finalStr);
                                }
                            };
                            handler.postDelayed(myRunnable, 500);
                        } else {
                            btnAdd.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            noResultsLayout.setVisibility(View.VISIBLE);
                            helpLayout.noInternet();
                        }
                    } else {
                        btnAdd.setVisibility(View.INVISIBLE);
                        recyclerView.setAdapter(null);
                        noResultsLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            searchText.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent return_intent = new Intent();
                    // The typed job title is returned under the key "position".
                    return_intent.putExtra("position", searchText.getText().toString());
                    setResult(RESULT_OK, return_intent);
                    finish();
                    overridePendingTransition(R.anim.slide_enter,R.anim.slide_exit);
                }
            });
        } else if (type == CITY) {
            // Cities use a lower threshold, so two characters are enough to search.
            searchText.setHint("Enter city name");
            needHelp.setVisibility(View.GONE);
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    handler.removeCallbacks(myRunnable);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = s.toString().trim();
                    try {
                        str = URLEncoder.encode(str, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // For example, "NY" (2 characters) starts a search, while "N" clears the list.
                    if (str.length() >= 2) {
                        if (checkNetworkConnection.haveNetworkConnection()) {
                            noResultsLayout.setVisibility(View.GONE);
                            final String finalStr = str;
                            myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    new AutoCompleteLoadCities().execute(finalStr);
                                }
                            };
                            handler.postDelayed(myRunnable, 500);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            noResultsLayout.setVisibility(View.VISIBLE);
                            helpLayout.noInternet();
                        }
                    } else {
                        recyclerView.setAdapter(null);
                        noResultsLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            searchText.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        } else if (type == SKILLS) {
            // Skills search from the first non-blank character and also offer btnAdd.
            needHelp.setVisibility(View.GONE);
            searchText.setHint("Enter skill name");
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    handler.removeCallbacks(myRunnable);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = s.toString().trim();
                    try {
                        str = URLEncoder.encode(str, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Because of the trim, input made only of spaces becomes empty, so it hides
                    // btnAdd instead of searching.
                    if (str.length() >= 1) {
                        if (checkNetworkConnection.haveNetworkConnection()) {
                            btnAdd.setVisibility(View.VISIBLE);
                            noResultsLayout.setVisibility(View.GONE);
                            final String finalStr = str;
                            myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    new AutoCompleteLoadSkills().execute(finalStr);
                                }
                            };
                            handler.postDelayed(myRunnable, 500);
                        } else {
                            btnAdd.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            noResultsLayout.setVisibility(View.VISIBLE);
                            helpLayout.noInternet();
                        }
                    } else {
                        btnAdd.setVisibility(View.INVISIBLE);
                        recyclerView.setAdapter(null);
                        noResultsLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            searchText.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent return_intent = new Intent();
                    // The typed skill is returned under "skill_name"; the caller receives it the
                    // same way as the organisation and job results.
                    return_intent.putExtra("skill_name", searchText.getText().toString());
                    setResult(RESULT_OK, return_intent);
                    finish();
                    overridePendingTransition(R.anim.slide_enter,R.anim.slide_exit);
                }
            });
        }
        // Cancel closes the screen without calling setResult, so the caller sees Android's default
        // RESULT_CANCELED with no data.
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shared empty state for an empty result array, a JSON parse error, a failed Retrofit call, or
     * a local filter with no match.
     */
    private void noResultsFound() {

        recyclerView.setVisibility(View.GONE);
        noResultsLayout.setVisibility(View.VISIBLE);
        // The first argument goes to the helper together with the message text; the helper was
        // built with the icon view and the message view.
        helpLayout.setText("\uf11a", "No results found");
    }

    /**
     * Shown only when a task has set serverDown, meaning JsonParser returned null instead of a
     * JSON object.
     */
    private void somethingWentWrong(){
        recyclerView.setVisibility(View.GONE);
        noResultsLayout.setVisibility(View.VISIBLE);
        helpLayout.somethingWentWrong();
    }

    /**
     * Each instance runs once: onPreExecute sets the endpoint prefix, doInBackground appends the
     * encoded query and parses the rows, and onPostExecute publishes them.
     */
    class AutoCompleteLoadUniversities extends AsyncTask<String, Void, Boolean> {

        /**
         * The rows are kept per task rather than in searchList, so each request builds a new list
         * for its own adapter.
         */
        ArrayList<SearchModel> tempList = new ArrayList<>();
        String url = "";
        /**
         * This separates a null response (error state) from an empty or unparsable one (no-results
         * state).
         */
        Boolean serverDown = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // Only the prefix is set here; the already-encoded query is appended in
            // doInBackground.
            url = Urls.BASE_URL + "universities/search.json?name=";
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Any JSONException, for example from a row missing "region", falls through to return
            // false. One bad row therefore discards the whole batch and shows no results, not the
            // error state.
            try {
                url = url + params[0];
                JSONObject json = new JsonParser(SearchData.this).getJSONFromUrl_re(url);
                if (json != null) {
                    Log.d("Univ response - ", json.toString());
                    JSONArray jsonArray = json.getJSONArray("universities");
                    // An empty "universities" array returns false without setting serverDown, so
                    // the user sees no results.
                    if (jsonArray.length() != 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject uniObj = jsonArray.getJSONObject(i);
                            SearchModel newSearchData = new SearchModel();
                            newSearchData.setId(uniObj.getInt("id"));
                            newSearchData.setTitle(uniObj.getString("name"));
                            JSONObject uniRegion = uniObj.getJSONObject("region");
                            // The subtitle reads "region, country": a region named "Ontario" in a
                            // country named "Canada" gives "Ontario, Canada".
                            newSearchData.setSubtitle(uniRegion.getString("name") + ", "
                                    + uniRegion.getJSONObject("country")
                                    .getString("name"));
                            // The activity-level flag is stored on each row in both branches, so
                            // every row carries an explicit value.
                            if(isFromFindProfile){
                                newSearchData.setFromFindProfile(true);
                            }else {
                                newSearchData.setFromFindProfile(false);
                            }
                            tempList.add(newSearchData);
                        }

                        return true;
                    } else {
                        return false;
                    }
                } else {
                    serverDown = true;
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressBar.setVisibility(View.GONE);
            // serverDown is checked before the Boolean result, because a null response also
            // returns false and would otherwise look like an empty result.
            if (serverDown)
                somethingWentWrong();
            else {
                if (aBoolean) {
                    noResultsLayout.setVisibility(View.GONE);
                    // Passing type lets the adapter tell DREAM_UNIVERSITY, ADD_APPLICATION and
                    // SEARCH_UNIVERSITY_REVIEW apart, since all three use this task.
                    AdapterSearchData mAdapter = new AdapterSearchData(SearchData.this, tempList, type);
                    recyclerView.setAdapter(mAdapter);
                    recyclerView.setVisibility(View.VISIBLE);

                } else {
                    noResultsFound();
                }
            }
        }
    } // end class

    /**
     * Same flow as the university search against the cities endpoint; a city row also gets a
     * "region, country" subtitle.
     */
    private class AutoCompleteLoadCities extends AsyncTask<String, Void, Boolean> {

        String url = "";
        Boolean serverDown = false;
        ArrayList<SearchModel> tempList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            url = Urls.BASE_URL + "cities/search.json?name=";
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                url = url + params[0];
                JSONObject json = new JsonParser(SearchData.this).getJSONFromUrl_re(url);
                if (json != null) {
                    Log.d("Cities response ", json.toString());
                    JSONArray jsonArray = json.getJSONArray("cities");
                    if (jsonArray.length() != 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject cityObj = jsonArray.getJSONObject(i);
                            SearchModel newSearchData = new SearchModel();
                            newSearchData.setId(cityObj.getInt("id"));
                            newSearchData.setTitle(cityObj.getString("name"));
                            JSONObject cityRegion = cityObj.getJSONObject("region");
                            // As with universities, a missing "region" or "country" throws, and
                            // the whole batch is reported as no results.
                            newSearchData.setSubtitle(cityRegion.getString("name") + ", " + cityRegion.getJSONObject("country").getString("name"));
                            tempList.add(newSearchData);
                        }
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    serverDown = true;
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressBar.setVisibility(View.GONE);
            if (serverDown)
                somethingWentWrong();
            else{

                if (aBoolean) {
                    noResultsLayout.setVisibility(View.GONE);
                    // The CITY constant is passed directly; only the city watcher starts this
                    // task, so it always equals type here.
                    AdapterSearchData mAdapter = new AdapterSearchData(SearchData.this, tempList, CITY);
                    recyclerView.setAdapter(mAdapter);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    noResultsFound();
                }
            }
        }
    }

    /**
     * Skill rows carry only an id and a name, with no subtitle.
     */
    private class AutoCompleteLoadSkills extends AsyncTask<String, Void, Boolean> {
        ArrayList<SearchModel> tempList = new ArrayList<>();
        String url = "";
        Boolean serverDown = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // The query goes in the "term" parameter; universities, cities and colleges use
            // "name".
            url = Urls.BASE_URL + "usersSkills/searchSkills.json?term=";
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                url = url + params[0];
                JSONObject json = new JsonParser(SearchData.this).getJSONFromUrl_re(url);
                if (json != null) {
                    Log.d("Skills response ", json.toString());
                    JSONArray jsonArray = json.getJSONArray("skills");
                    if (jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject skillObj = jsonArray.getJSONObject(i);
                            SearchModel newSearchData = new SearchModel();
                            newSearchData.setId(skillObj.getInt("id"));
                            newSearchData.setTitle(skillObj.getString("name"));
                            tempList.add(newSearchData);
                        }
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    serverDown = true;
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressBar.setVisibility(View.GONE);
            if (serverDown) {
                somethingWentWrong();
            }else{
                if (aBoolean) {
                    noResultsLayout.setVisibility(View.GONE);
                    AdapterSearchData mAdapter = new AdapterSearchData(SearchData.this, tempList, SKILLS);
                    recyclerView.setAdapter(mAdapter);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    noResultsFound();
                }
            }
        }
    }

    /**
     * Same flow for job positions, except that each row's label comes from "title" rather than
     * "name".
     */
    private class AutoCompleteLoadJobPositions extends AsyncTask<String, Void, Boolean> {

        ArrayList<SearchModel> tempList = new ArrayList<>();
        String url = "";
        Boolean serverDown = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            url = Urls.BASE_URL + "jobPositions/search.json?term=";
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                url = url + params[0];
                JSONObject json = new JsonParser(SearchData.this).getJSONFromUrl_re(url);
                if (json != null) {
                    Log.d("Positions response ", json.toString());
                    // The array key is "jobPositions"; if it is missing, getJSONArray throws and
                    // the result is shown as no results.
                    JSONArray jsonArray = json.getJSONArray("jobPositions");
                    if (jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject positionObj = jsonArray.getJSONObject(i);
                            SearchModel newSearchData = new SearchModel();
                            newSearchData.setId(positionObj.getInt("id"));
                            newSearchData.setTitle(positionObj.getString("title"));
                            tempList.add(newSearchData);
                        }
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    serverDown = true;
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressBar.setVisibility(View.GONE);
            if (serverDown)
                somethingWentWrong();
            else{
                if (aBoolean) {
                    noResultsLayout.setVisibility(View.GONE);
                    AdapterSearchData mAdapter = new AdapterSearchData(SearchData.this, tempList, JOB_POSITION);
                    recyclerView.setAdapter(mAdapter);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    noResultsFound();
                }
            }
        }
    } // end class

    /**
     * Same flow for organisations; rows carry only an id and a name.
     */
    private class AutoCompleteLoadOrganizations extends AsyncTask<String, Void, Boolean> {

        ArrayList<SearchModel> tempList = new ArrayList<>();
        String url = "";
        Boolean serverDown = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            url = Urls.BASE_URL + "organizations/search.json?term=";
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                url = url + params[0];
                JSONObject json = new JsonParser(SearchData.this).getJSONFromUrl_re(url);
                if (json != null) {
                    Log.d("Organizations response ", json.toString());
                    JSONArray jsonArray = json.getJSONArray("organizations");
                    if (jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject organizationObj = jsonArray.getJSONObject(i);
                            SearchModel newSearchData = new SearchModel();
                            newSearchData.setId(organizationObj.getInt("id"));
                            newSearchData.setTitle(organizationObj.getString("name"));
                            tempList.add(newSearchData);
                        }
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    serverDown = true;
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressBar.setVisibility(View.GONE);
            if (serverDown)
                somethingWentWrong();
            else{
                if (aBoolean) {
                    noResultsLayout.setVisibility(View.GONE);
                    AdapterSearchData mAdapter = new AdapterSearchData(SearchData.this, tempList, ORGANISATION);
                    recyclerView.setAdapter(mAdapter);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    noResultsFound();
                }
            }
        }
    } // end class

    /**
     * Same flow for colleges, except that the endpoint depends on isUnderGrad and the subtitle is
     * optional.
     */
    private class AutoCompleteLoadColleges extends AsyncTask<String, Void, Boolean> {

        ArrayList<SearchModel> tempList = new ArrayList<>();
        String url = "";
        Boolean serverDown = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            if (isUnderGrad) {
                // For undergrad users an extra "is_undergrad=true" filter comes first, and "name="
                // is left last so the query can be appended directly.
                url = Urls.BASE_URL + "institutes/search.json?is_undergrad=true&name=";
            }else {
                url = Urls.BASE_URL + "institutes/search.json?name=";
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                url = url + params[0];
                JSONObject json = new JsonParser(SearchData.this).getJSONFromUrl_re(url);
                if (json != null) {
                    Log.d("Institutes response - ", json.toString());
                    JSONArray jsonArray = json.getJSONArray("institutes");
                    if (jsonArray.length() != 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject uniObj = jsonArray.getJSONObject(i);
                            SearchModel newSearchData = new SearchModel();
                            newSearchData.setId(uniObj.getInt("id"));
                            newSearchData.setTitle(uniObj.getString("name"));

                            // isNull is true both when "institute_city" is absent and when it is
                            // JSON null; in either case the row keeps no subtitle and is still
                            // added.
                            if(!uniObj.isNull("institute_city")) {
                                JSONObject regData = uniObj.getJSONObject("institute_city");
                                newSearchData.setSubtitle(regData.getString("name"));
                            }

                            tempList.add(newSearchData);
                        }

                        return true;
                    } else {
                        return false;
                    }
                } else {
                    serverDown = true;
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressBar.setVisibility(View.GONE);
            if (serverDown)
                somethingWentWrong();
            else{
                if (aBoolean) {
                    noResultsLayout.setVisibility(View.GONE);

                    // The literal 1 matches type, since only the type == 1 watcher starts this
                    // task.
                    AdapterSearchData mAdapter = new AdapterSearchData(SearchData.this, tempList, 1);
                    recyclerView.setAdapter(mAdapter);
                    recyclerView.setVisibility(View.VISIBLE);

                } else {
                    noResultsFound();
                }
            }
        }
    } // end class

    /**
     * Loads undergrad course categories through Retrofit instead of an AsyncTask; enqueue runs the
     * request in the background and, on Android, delivers the callbacks on the main thread, so
     * they can update views directly.
     */
    private void getUndergradCourse() {
        progressBar.setVisibility(View.VISIBLE);

        // An empty header map is passed to ApiClient.makeAPICall, and the HighschoolAPI call is
        // created from the client it returns.
        Call<HighSchooldetailsResponse> call = ApiClient.makeAPICall(SearchData.this, new HashMap<>()).create(HighschoolAPI.class).getProfileForUndergrad();
        call.enqueue(new Callback<HighSchooldetailsResponse>() {
            @Override
            public void onResponse(Call<HighSchooldetailsResponse> call, Response<HighSchooldetailsResponse> response) {
                progressBar.setVisibility(View.GONE);
                // Only a successful HTTP response fills the list and enables input; otherwise the
                // spinner is hidden and the input stays disabled.
                if (response.isSuccessful()) {
                    HighSchooldetailsResponse highSchooldetailsResponse = response.body();
                    List<HighSchooldetailsResponse.CourseCategory> courseCategoryList = highSchooldetailsResponse.getCourseCategories();
                    for (HighSchooldetailsResponse.CourseCategory category : courseCategoryList) {
                        SearchModel newSearchData = new SearchModel();
                        // The category id arrives as a string and is converted here; a non-numeric
                        // id throws NumberFormatException inside this callback.
                        newSearchData.setId(Integer.parseInt(category.getId()));
                        newSearchData.setTitle(category.getName());
                        searchList.add(newSearchData);
                    }
                    AdapterSearchData mAdapter = new AdapterSearchData(SearchData.this, searchList, type);
                    recyclerView.setAdapter(mAdapter);
                    recyclerView.clearOnScrollListeners();
                    recyclerView.setVisibility(View.VISIBLE);

                    // search View edit text
                    searchText.setEnabled(true);
                    searchText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            // Local filter: queries longer than 2 characters, i.e. at least 3
                            // after trimming, keep the rows whose title contains the query,
                            // case-insensitively. For example, "ENG" matches both "Engineering"
                            // and "Mechanical engineering". Shorter input restores the full list.
                            String searchedString = s.toString().trim();

                            if (searchedString.length() > 2) {

                                ArrayList<SearchModel> tempList = new ArrayList<SearchModel>();
                                Boolean isResultFound = false;
                                for (int i = 0; i < searchList.size(); i++) {
                                    // The match is a plain substring test on the lowercase forms,
                                    // so the query can match anywhere in the title, not just at
                                    // the start.
                                    if (searchList.get(i).getTitle().toLowerCase().contains(searchedString.toLowerCase())) {
                                        isResultFound = true;
                                        // Matches are copied with only title and id into a new
                                        // list, leaving searchList unchanged for the next
                                        // keystroke.
                                        SearchModel searchModel = new SearchModel();
                                        searchModel.setTitle(searchList.get(i).getTitle());
                                        searchModel.setId(searchList.get(i).getId());
                                        tempList.add(searchModel);
                                    }
                                }
                                if (isResultFound) {
                                    noResultsLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    AdapterSearchData mAdapter = new AdapterSearchData(SearchData.this, tempList, type);
                                    recyclerView.setAdapter(mAdapter);
                                } else {
                                    noResultsFound();
                                }
                            } else {
                                // Clearing back to 2 or fewer characters shows the full list again
                                // and removes any no-results message.
                                noResultsLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                AdapterSearchData mAdapter = new AdapterSearchData(SearchData.this, searchList, type);
                                recyclerView.setAdapter(mAdapter);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<HighSchooldetailsResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                noResultsFound();
            }
        });

    }

    /**
     * Loads the full undergrad course list once, then enables a local filter on it; the flow
     * matches getUndergradCourse, but with JsonParser and an AsyncTask.
     */
    private class GetUndergradCourses extends AsyncTask<Void, Void, Boolean> {
        String url = "";
        Boolean serverDown = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // This URL has no user input, so it is fixed here and needs no parameter from
            // execute().
            url = Urls.BASE_URL + "courses.json?source=1";
        }

        @Override
        protected Boolean doInBackground(Void... shareWith) {
            try {
                // Rows are added to the shared searchList on the background thread; the main
                // thread reads that list only after onPostExecute.
                JSONObject json = new JsonParser(getApplicationContext()).getJSONFromUrl_re(url);
                if (json != null) {
                    JSONArray jsonArray = json.getJSONArray("courses");
                    if (jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            SearchModel newSearchData = new SearchModel();
                            newSearchData.setId(obj.getInt("id"));
                            newSearchData.setTitle(obj.getString("name"));
                            searchList.add(newSearchData);
                        }
                        return true;
                    } else {
                        // An empty "courses" array returns false, and so does a null response,
                        // which skips the block and reaches the final return; both end in
                        // noResultsFound.
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressBar.setVisibility(View.GONE);
            if (serverDown)
                somethingWentWrong();
            else {
                if (aBoolean) {

                    // With UNDERGRAD_COURSE passed explicitly, the adapter sees this constant both
                    // for the full list and for the filtered lists below.
                    AdapterSearchData mAdapter = new AdapterSearchData(SearchData.this, searchList, UNDERGRAD_COURSE);
                    recyclerView.setAdapter(mAdapter);
                    recyclerView.clearOnScrollListeners();
                    recyclerView.setVisibility(View.VISIBLE);

                    // search View edit text
                    searchText.setEnabled(true);
                    searchText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            String searchedString = s.toString().trim();

                            // Same rule as the Retrofit filter: at least 3 trimmed characters,
                            // matched case-insensitively anywhere in the title.
                            if (searchedString.length() > 2) {

                                ArrayList<SearchModel> tempList = new ArrayList<SearchModel>();
                                Boolean isResultFound = false;
                                for (int i = 0; i < searchList.size(); i++) {
                                    if (searchList.get(i).getTitle().toLowerCase().contains(searchedString.toLowerCase())) {
                                        isResultFound = true;
                                        SearchModel searchModel = new SearchModel();
                                        searchModel.setTitle(searchList.get(i).getTitle());
                                        searchModel.setId(searchList.get(i).getId());
                                        tempList.add(searchModel);
                                    }
                                }
                                if (isResultFound) {
                                    noResultsLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    AdapterSearchData mAdapter = new AdapterSearchData(SearchData.this, tempList, UNDERGRAD_COURSE);
                                    recyclerView.setAdapter(mAdapter);
                                } else {
                                    noResultsFound();
                                }
                            } else {
                                noResultsLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                AdapterSearchData mAdapter = new AdapterSearchData(SearchData.this, searchList, UNDERGRAD_COURSE);
                                recyclerView.setAdapter(mAdapter);
                            }
                        }
                    });
                } else {
                    // An empty or unreadable response leaves the input disabled and shows no
                    // results.
                    noResultsFound();
                }
            }
        }
    }

    /**
     * Loads all course groups for the INTERESTED_COURSE type when isUnderGrad is false, then
     * filters them locally like the other full-list loaders.
     */
    private class GetInterestedCourses extends AsyncTask<Void, Void, Boolean> {
        String url = "";
        Boolean serverDown = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            url = Urls.BASE_URL + "course-groups.json";
        }

        @Override
        protected Boolean doInBackground(Void... shareWith) {
            try {
                JSONObject jobj = new JsonParser(getApplicationContext()).getJSONFromUrl_re(url);
                // String.valueOf logs "null" instead of throwing when the parser returned nothing.
                Log.e("Response", String.valueOf(jobj));
                if (jobj != null) {
                    // Course groups are read from the "courseGroups" array; each entry's id and
                    // name become one row.
                    JSONArray jsonArray = jobj.getJSONArray("courseGroups");
                    if (jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itmObj = jsonArray.getJSONObject(i);
                            SearchModel newSearchData = new SearchModel();
                            newSearchData.setId(itmObj.getInt("id"));
                            newSearchData.setTitle(itmObj.getString("name"));
                            searchList.add(newSearchData);
                        }

                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressBar.setVisibility(View.GONE);
            if (serverDown)
                somethingWentWrong();
            else{

                if (aBoolean) {
                    // The full list is shown first; the filter watcher added below replaces this
                    // adapter on each edit.
                    AdapterSearchData mAdapter = new AdapterSearchData(SearchData.this, searchList, INTERESTED_COURSE);
                    recyclerView.setAdapter(mAdapter);
                    recyclerView.clearOnScrollListeners();
                    recyclerView.setVisibility(View.VISIBLE);

                    // search View edit text
                    searchText.setEnabled(true);
                    searchText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            String searchedString = s.toString().trim();

                            // Filtering follows the same 3-character, case-insensitive substring
                            // rule as the other course lists.
                            if (searchedString.length() > 2) {

                                ArrayList<SearchModel> tempList = new ArrayList<SearchModel>();
                                Boolean isResultFound = false;
                                for (int i = 0; i < searchList.size(); i++) {
                                    if (searchList.get(i).getTitle().toLowerCase().contains(searchedString.toLowerCase())) {
                                        isResultFound = true;
                                        SearchModel searchModel = new SearchModel();
                                        searchModel.setTitle(searchList.get(i).getTitle());
                                        searchModel.setId(searchList.get(i).getId());
                                        tempList.add(searchModel);
                                    }
                                }
                                if (isResultFound) {
                                    noResultsLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    AdapterSearchData mAdapter = new AdapterSearchData(SearchData.this, tempList, INTERESTED_COURSE);
                                    recyclerView.setAdapter(mAdapter);
                                } else {
                                    noResultsFound();
                                }
                            } else {
                                noResultsLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                AdapterSearchData mAdapter = new AdapterSearchData(SearchData.this, searchList, INTERESTED_COURSE);
                                recyclerView.setAdapter(mAdapter);
                            }
                        }
                    });
                } else {
                    noResultsFound();
                }
            }
        }
    }

    /**
     * Loads every visa consulate for the course id given in the intent, orders those whose country
     * is "India" first, then filters locally by city name.
     */
    private class GetConsulates extends AsyncTask<Void, Void, Boolean> {
        String url = "";
        Boolean serverDown = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // courseId is appended without encoding; it is an int, so it contains only digits and
            // possibly a minus sign.
            url = Urls.BASE_URL + "visa-consulates.json?final_university_course_id=" + courseId;
        }

        @Override
        protected Boolean doInBackground(Void... shareWith) {
            try {
                JSONObject jobj = new JsonParser(getApplicationContext()).getJSONFromUrl_re(url);
                if (jobj != null) {
                    JSONArray jsonArray = jobj.getJSONArray("visa_consulates");
                    if (jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itmObj = jsonArray.getJSONObject(i);
                            SearchModel newSearchData = new SearchModel();
                            newSearchData.setId(itmObj.getInt("id"));
                            // The title is the consulate city's name and the subtitle its
                            // country's name. A missing "consulate_city", "region" or "country"
                            // object throws and reports the whole load as no results.
                            newSearchData.setTitle(itmObj.getJSONObject("consulate_city").getString("name"));
                            newSearchData.setSubtitle(itmObj
                                    .getJSONObject("consulate_city")
                                    .getJSONObject("region")
                                    .getJSONObject("country")
                                    .getString("name"));
                            // Example: rows Delhi/India, London/UK and Mumbai/India give
                            // searchModelCountry = [Delhi, Mumbai] and searchList = [London].
                            if(newSearchData.getSubtitle().equalsIgnoreCase("India")){
                                searchModelCountry.add(newSearchData);
                            }else {
                                searchList.add(newSearchData);
                            }

                        }
                        // Inserting at index 0 puts the matching consulates first while keeping
                        // the order within each group, so the example becomes [Delhi, Mumbai,
                        // London].
                        searchList.addAll(0,searchModelCountry);
                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressBar.setVisibility(View.GONE);
            if (serverDown)
                somethingWentWrong();
            else{

                if (aBoolean) {
                    // type equals VISA_CONSULATE here, since only that branch starts this task.
                    AdapterSearchData mAdapter = new AdapterSearchData(SearchData.this, searchList, type);
                    recyclerView.setAdapter(mAdapter);
                    recyclerView.clearOnScrollListeners();
                    recyclerView.setVisibility(View.VISIBLE);

                    // search View edit text
                    searchText.setEnabled(true);
                    searchText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            String searchedString = s.toString().trim();

                            if (searchedString.length() > 2) {

                                ArrayList<SearchModel> tempList = new ArrayList<SearchModel>();
                                Boolean isResultFound = false;
                                for (int i = 0; i < searchList.size(); i++) {
                                    // Only the title, which is the city, is matched, so typing a
                                    // country name finds nothing unless it also appears in a city
                                    // name.
                                    if (searchList.get(i).getTitle().toLowerCase().contains(searchedString.toLowerCase())) {
                                        isResultFound = true;
                                        SearchModel searchModel = new SearchModel();
                                        searchModel.setTitle(searchList.get(i).getTitle());
                                        searchModel.setId(searchList.get(i).getId());
                                        // Unlike the course filters, the subtitle is copied too,
                                        // so filtered rows still show their country.
                                        searchModel.setSubtitle(searchList.get(i).getSubtitle());
                                        tempList.add(searchModel);
                                    }
                                }
                                if (isResultFound) {
                                    noResultsLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    AdapterSearchData mAdapter = new AdapterSearchData(SearchData.this, tempList, type);
                                    recyclerView.setAdapter(mAdapter);
                                } else {
                                    noResultsFound();
                                }
                            } else {
                                noResultsLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                AdapterSearchData mAdapter = new AdapterSearchData(SearchData.this, searchList, type);
                                recyclerView.setAdapter(mAdapter);
                            }
                        }
                    });
                } else {
                    noResultsFound();
                }
            }
        }
    }

    /**
     * Builds a dialog with a name field and a website field; DONE sends both through SendRequest
     * when the name is not empty.
     */
    private void showUniversityNotAvailableDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                SearchData.this, R.style.MyAlertDialogStyle);
        alertDialogBuilder.setTitle("Report a missing university\nWe'll verify and add it soon");
        // Not cancelable, so back presses and outside taps do not close it; only CANCEL or DONE
        // do.
        alertDialogBuilder
                .setCancelable(false);

        // MSG
        final View layoutView = getLayoutInflater().inflate(
                R.layout.dialog_text, null);
        alertDialogBuilder.setView(layoutView);
        final EditText msgText = (EditText) layoutView
                .findViewById(R.id.dialog_edit_text);
        msgText.setHint("Enter university name");

        final EditText websiteText = (EditText) layoutView
                .findViewById(R.id.dialog_edit_text2);
        // The second field is hidden in the shared dialog_text layout and is shown only for this
        // dialog.
        websiteText.setVisibility(View.VISIBLE);

        // The empty listener still closes the dialog, because AlertDialog buttons dismiss it after
        // their listener runs.
        alertDialogBuilder.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        alertDialogBuilder.setPositiveButton("DONE",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        String websiteAdrs = "";
                        // When this check passes, the "\nWebsite : " prefix is added even if the
                        // field is blank, so the message always has a website line.
                        if (websiteText.getText() != null) {
                            websiteAdrs = "\nWebsite : "+websiteText.getText().toString();
                        }

                        // A blank name sends nothing, and the dialog still closes because DONE
                        // dismisses it as well.
                        if (!msgText.getText().toString().isEmpty()) {
                            if (checkNetworkConnection.haveNetworkConnection()) {
                                new SendRequest().execute(msgText.getText().toString(), websiteAdrs);
                            } else {
                                // Offline, only a Snackbar is shown; it is anchored to the
                                // coordinatorLayout view in this activity's layout.
                                Snackbar.make(findViewById(R.id.coordinatorLayout),
                                        "No internet connection", Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Posts the missing-university report as a contact message. params[0] is the university name
     * and params[1] is the prepared website line.
     */
    private class SendRequest extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog progressDialog;
        String email;
        String user_id;
        /**
         * Starts false, so a null response or a missing "contactMessage"/"saved" key returns false
         * and shows the failure message.
         */
        boolean savedValue;
        String url = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SearchData.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Sending your request");
            // The progress dialog cannot be cancelled, which blocks input until onPostExecute
            // dismisses it.
            progressDialog.show();

            url = Urls.BASE_URL + "contact-messages/add.json";

            // The user's email and id are read from the session on the main thread, before the
            // background work that uses them.
            SessionManagement session = new SessionManagement(SearchData.this);
            email = session.getUserEmail();
            user_id = session.getUserId();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("device", ""));
            nameValuePairs.add(new BasicNameValuePair("type", "1"));
            // The name and website line are joined into one message body. For a name "Example
            // University" and a website line "\nWebsite : example", the text after the header is
            // "Example University", then two line breaks, then the website line (which itself
            // starts with a line break).
            nameValuePairs.add(new BasicNameValuePair("message", "At- Request university : \n" + params[0] + "\n\n" + params[1]));
            // Unlike the search tasks, this uses getJSONFromUrl with the form pairs, sending the
            // fields along with the URL.
            JSONObject jsonObject = new JsonParser(SearchData.this).getJSONFromUrl(url, nameValuePairs);
            if (jsonObject != null) {

                try {
                    // Success is read from the nested "saved" flag, not from the HTTP outcome
                    // alone.
                    savedValue = jsonObject.getJSONObject("contactMessage").getBoolean("saved");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return savedValue;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The dialog is dismissed first, so the Snackbar that follows is not hidden behind it.
            progressDialog.dismiss();
            if (!aBoolean) {
                Snackbar.make(findViewById(R.id.coordinatorLayout),
                        "Sorry your message couldn't be sent, please try again", Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(findViewById(R.id.coordinatorLayout),
                        "Great! We'll let you know after we add it.", Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
