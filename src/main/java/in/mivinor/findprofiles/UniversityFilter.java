/*
 * Lets the user build a list of university-course filters and pick one application status, then
 * hands both back to the calling screen as an activity result. Typing in the university box
 * schedules a delayed search task. Its results fill the suggestion list, and picking a suggestion
 * stores the university id and abbreviation and starts a second task that loads that university's
 * courses into the spinner. The add button reads the selected course id, rejects duplicates and
 * appends a model to customlist, which the recycler shows. Done and back both finish with that
 * list, the status and the count.
 */
package in.mivinor.findprofiles;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import in.mivinor.R;
import in.mivinor.adapter.AdapterUnivFilters;
import in.mivinor.model.UnivApplicationsFiltersModel;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the six status buttons through onClick. Every other listener is
 * an anonymous class wired up in onCreate, and they all share the selection fields and parallel
 * lists below.
 */
public class UniversityFilter extends AppCompatActivity implements View.OnClickListener {
    /**
     * Number of filters reported to the caller. The add, remove and reset paths keep it equal to
     * customlist.size(), and a value of zero makes Done and back finish with RESULT_CANCELED.
     */
    int filter_count = 0;
    ArrayList<UnivApplicationsFiltersModel> customlist = new ArrayList<>();
    TextView btnAdd, btnDone, btnReset;
    ArrayAdapter<String> adapterUnivs;
    /**
     * Created during field initialisation, so it posts to the thread that builds the activity. It
     * is used only to delay and replace pending search or cancel runnables.
     */
    Handler handler = new Handler();
    /**
     * The most recently posted runnable. Each text change removes it, so only the input left after
     * a 500 ms pause triggers a search.
     */
    Runnable myRunnable;
    getAutoCompleteUniversities autoCompleteTask;
    Timer timer;
    /**
     * Zero means no course is chosen yet. It is set from the spinner when add is pressed and
     * cleared after a successful add, a reset or a deletion in the text box.
     */
    int application_univcourse_id = 0;
    /**
     * Zero means no university is picked. It is set when a suggestion is clicked, and while it is
     * nonzero the text watcher starts no new searches.
     */
    int application_univ_id = 0;
    Spinner spinnerCourses;
    String universityAbbrevation;
    private ArrayList<String> tempUniv = new ArrayList<>();
    AutoCompleteTextView autoUnivName;
    /**
     * Parallel lists: univsId and universityAbbreviationList line up by index with tempUniv, and
     * univCourseId lines up with univCourseList. In the course lists, index 0 is the "Select a
     * course" placeholder with id "0".
     */
    List<String> univsList, univCourseList, univsId, univCourseId, universityAbbreviationList;
    ProgressBar loadingUnivs;
    RecyclerView recycler;
    CoordinatorLayout rootLayout;
    LinearLayoutManager layoutManager;
    LinearLayout btnAnyAppStatus, btnFinalAppStatus, btnRejectAppStatus, btnAdmitAppStatus, btnAppliedAppStatus, btnIntrestedAppStatus;
    ImageView ivAnyAppStatus, ivFinalAppStatus, ivRejectAppStatus, ivAdmitAppStatus, ivAppliedAppStatus, ivIntrestedAppStatus;
    TextView tvAnyAppStatus, tvFinalAppStatus, tvRejectAppStatus, tvAdmitAppStatus, tvAppliedAppStatus, tvIntrestedAppStatus;
    AdapterUnivFilters adapterRecycler;
    /**
     * Status codes as set in onClick: 0 Any, 1 Applied, 2 Admit, 3 Reject, 4 Interested, 5 Final
     * University.
     */
    int status = 0;
    SessionManagement session;
    class ApplicationStatus {
        String name;
        int iconId;
        int statusId;
    }

    String statusName;
    ArrayList<ApplicationStatus> applicationStatusArrayList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_university_filter);
        session = new SessionManagement(getBaseContext());
        rootLayout = findViewById(R.id.clayout_univFilter);
        btnAdd = findViewById(R.id.btnAddApplication_fu);
        btnDone = findViewById(R.id.btnDone_fu);
        btnReset = findViewById(R.id.btnReset_fu);
        autoUnivName = findViewById(R.id.auto_univ_fu);
        loadingUnivs = findViewById(R.id.progressLoadingUniv_fu);
        recycler = findViewById(R.id.recyclerList_univfilter);
        spinnerCourses = findViewById(R.id.spinner_courses_fp);

        univsList = new ArrayList<>();
        univsId = new ArrayList<>();
        univCourseList = new ArrayList<>();
        univCourseId = new ArrayList<>();
        universityAbbreviationList = new ArrayList<>();

        layoutManager = new LinearLayoutManager(this);
        btnAnyAppStatus = findViewById(R.id.btnAnyAppStatus);
        btnFinalAppStatus = findViewById(R.id.btnFinalAppStatus);
        btnRejectAppStatus = findViewById(R.id.btnRejectAppStatus);
        btnAdmitAppStatus = findViewById(R.id.btnAdmitAppStatus);
        btnAppliedAppStatus = findViewById(R.id.btnAppliedAppStatus);
        btnIntrestedAppStatus = findViewById(R.id.btnIntrestedAppStatus);
        ivAnyAppStatus = findViewById(R.id.ivAnyAppStatus);
        ivFinalAppStatus = findViewById(R.id.ivFinalAppStatus);

        ivRejectAppStatus = findViewById(R.id.ivRejectAppStatus);
        ivAdmitAppStatus = findViewById(R.id.ivAdmitAppStatus);
        ivAppliedAppStatus = findViewById(R.id.ivAppliedAppStatus);
        ivIntrestedAppStatus = findViewById(R.id.ivIntrestedAppStatus);

        tvAnyAppStatus = findViewById(R.id.tvAnyStatus);
        tvFinalAppStatus = findViewById(R.id.tvFinalUniversitytStatus);

        tvRejectAppStatus = findViewById(R.id.tvRejectStatus);
        tvAdmitAppStatus = findViewById(R.id.tvAdmitStatus);
        tvAppliedAppStatus = findViewById(R.id.tvAppliedStatus);
        tvIntrestedAppStatus = findViewById(R.id.tvInterestedStatus);
        // The Final button is hidden but still gets the listener, so an incoming status of 5 can
        // still select it through performClick.
        btnFinalAppStatus.setVisibility(View.INVISIBLE);
        btnAnyAppStatus.setOnClickListener(this);
        btnFinalAppStatus.setOnClickListener(this);
        btnRejectAppStatus.setOnClickListener(this);
        btnAdmitAppStatus.setOnClickListener(this);
        btnAppliedAppStatus.setOnClickListener(this);
        btnIntrestedAppStatus.setOnClickListener(this);

        Intent i = getIntent();
        // The caller must always pass "mylist". A missing extra leaves customlist null, and the
        // size() call on the next line then throws.
        customlist = (ArrayList<UnivApplicationsFiltersModel>) i.getSerializableExtra("mylist");

        if(customlist.size()!=0)
        {
            // Restores the count from the incoming list so that Done reports it even if nothing
            // new is added.
            filter_count = customlist.size();
            recycler.setLayoutManager(layoutManager);
            recycler.setVisibility(View.VISIBLE);
            adapterRecycler = new AdapterUnivFilters(this, customlist);
            recycler.setAdapter(adapterRecycler);
            // For undergraduate sessions the add button replaces the single stored entry, so it is
            // labelled "Change".
            if(session.isUnderGrad())
            {
                btnAdd.setText("Change");
            }
        }
        else
        {
            recycler.setVisibility(View.GONE);
        }

        // The incoming status is applied by clicking the matching button, which runs onClick to
        // set statusName and the highlight. A value outside 0 to 5 selects no button and leaves
        // statusName null.
        status = i.getIntExtra("status", 0);
        if(status==0)
        {
            btnAnyAppStatus.performClick();
        }
        else if(status==1)
        {
            btnAppliedAppStatus.performClick();
        }
        else if(status==2)
        {
            btnAdmitAppStatus.performClick();
        }
        else if(status==3)
        {
            btnRejectAppStatus.performClick();
        }
        else if(status==4)
        {
            btnIntrestedAppStatus.performClick();
        }
        else if(status==5)
        {
            btnFinalAppStatus.performClick();
        }
        autoUnivName.addTextChangedListener(new TextWatcher() {
            String textEntered;
            int beforelength = 0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the length before the edit so afterTextChanged can tell a deletion from
                // an insertion.
                beforelength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drops any pending search or cancel, so fast typing never queues more than one
                // request.
                handler.removeCallbacks(myRunnable);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any shrink, such as a single backspace, discards the chosen university and its
                // courses and empties the whole field. The nested setText(null) runs this watcher
                // again with empty text.
                if(s.length()<beforelength)
                {
                    univCourseId.clear();
                    univCourseList.clear();
                    spinnerCourses.setAdapter(null);
                    spinnerCourses.setVisibility(View.GONE);
                    universityAbbreviationList.clear();
                    autoUnivName.setText(null);
                    application_univcourse_id = 0;
                    application_univ_id = 0;
                }
                textEntered = s.toString();
                textEntered = textEntered.trim();
                try {
                    // The text is appended to a query string, so it is URL-encoded. UTF-8 is
                    // supported on every Java platform, so the catch is not expected to run.
                    textEntered = URLEncoder.encode(textEntered, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Searches only when the encoded text has at least 2 characters and no university
                // or course is chosen. For example, "a" does nothing and "ab" searches. A single
                // "é" also qualifies because it encodes to the 6 characters "%C3%A9".
                if (textEntered.length() >= 2 && application_univcourse_id==0 && application_univ_id == 0) {
                    // Clears the suggestions and reattaches an adapter over univsList. This is the
                    // adapter that onPostExecute later notifies after refilling univsList.
                    univsList.clear();
                    autoUnivName.setAdapter(null);
                    if (getApplicationContext() != null){
                        adapterUnivs = new ArrayAdapter<>(getApplicationContext(), R.layout.my_spinner_item, univsList);
                    }

                    autoUnivName.setAdapter(adapterUnivs);
                    CheckNetworkConnection checkNetwork = new CheckNetworkConnection(UniversityFilter.this);
                    if (checkNetwork.haveNetworkConnection()) {
                        // The runnable reads the watcher's textEntered field when it runs, not
                        // when it is posted, so it searches for the latest text.
                        myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                getAutoCompleteUniversities autoCompleteUniv = new getAutoCompleteUniversities();
                                // Keeps the last started task so that the empty-text branch can
                                // cancel it.
                                autoCompleteTask = autoCompleteUniv;
                                autoCompleteUniv.execute(textEntered);
                            }
                        };

                        // Delay the search so that it only runs once typing pauses
                        handler.postDelayed(myRunnable, 500);
                    } else {
                        loadingUnivs.setVisibility(View.GONE);
                        if (getApplicationContext() != null) {
                            Toast.makeText(getApplicationContext(), "NO INTERNET CONNECTION", Toast.LENGTH_LONG).show();
                        }
                    }

                }
                else if(textEntered.length()==0)
                {
                    // When the field is emptied, the last search is cancelled after the same 500
                    // ms delay. A cancelled AsyncTask runs onCancelled instead of onPostExecute,
                    // so its results never reach the suggestion list.
                    loadingUnivs.setVisibility(View.GONE);
                    myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            getAutoCompleteUniversities autoCompleteUniv = autoCompleteTask;
                            if (autoCompleteUniv != null) {
                                autoCompleteUniv.cancel(true);
                            }
                        }
                    };
                    handler.postDelayed(myRunnable, 500);
                }

            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard from whichever view has focus before validating.
                View view = UniversityFilter.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }


                // Reads the course id at the spinner's selected position. Position 0 is the
                // placeholder "0", so leaving the spinner there keeps the id at 0 and produces the
                // "Please select a Course" message. For example, picking position 2 parses
                // univCourseId.get(2).
                if(!univCourseId.isEmpty())
                {
                    application_univcourse_id = Integer.parseInt(univCourseId.get(spinnerCourses.getSelectedItemPosition()));
                }

                if(application_univcourse_id!=0 && application_univ_id!=0) {
                    // Duplicates are detected by course id alone, not by university or name.
                    if(!ifAlreadyAdded())
                    {
                        // For undergraduate sessions the list is cleared and the count reset
                        // before the add. The list therefore holds at most one entry and
                        // filter_count ends at 1.
                        if(session.isUnderGrad())
                        {
                            btnAdd.setText("Change");
                            customlist.clear();
                            filter_count = 0;
                        }
                        filter_count += 1;
                        UnivApplicationsFiltersModel uam = new UnivApplicationsFiltersModel();
                        // The university name stored is the text the suggestion click put in the
                        // box, in the form "name, region, country".
                        uam.setUnivName(autoUnivName.getText().toString());
                        uam.setCourse(univCourseList.get(spinnerCourses.getSelectedItemPosition()));
                        uam.setUniv_course_id(application_univcourse_id);
                        uam.setUniversityAbbrevation(universityAbbrevation);
                        customlist.add(uam);
                        recycler.setVisibility(View.VISIBLE);
                        recycler.setLayoutManager(layoutManager);
                        // A new adapter is built on each add rather than notifying the old one.
                        // removeUniversityFromList relies on adapterRecycler being set here or in
                        // onCreate.
                        adapterRecycler = new AdapterUnivFilters(UniversityFilter.this, customlist);
                        recycler.setAdapter(adapterRecycler);
                        // Clearing the box shortens the text, so the watcher also clears the
                        // courses and hides the spinner. The ids are then zeroed here as well.
                        autoUnivName.setText(null);
                        application_univ_id = 0;
                        application_univcourse_id = 0;
                    }
                    else
                    {
                        Snackbar.make(rootLayout, "You have already added this university course", Snackbar.LENGTH_LONG).show();
                    }
                }
                else {
                    // With a missing university the university message wins, even if no course is
                    // chosen either.
                    if (application_univ_id == 0) {
                        Toast.makeText(UniversityFilter.this, "Please select a University", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(UniversityFilter.this, "Please select a Course", Toast.LENGTH_SHORT).show();
                    }
                }
                }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no filters, only filter_type 2 is returned, with RESULT_CANCELED. This
                // branch matches onBackPressed, and the two must be kept in step.
                if(filter_count==0)
                {
                    Intent i = new Intent();
                    i.putExtra("filter_type", 2);
                    setResult(Activity.RESULT_CANCELED, i);
                    finish();
                    overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                }
                else
                {
                    Intent data = new Intent();
                    // The list travels as a Serializable extra, the same form onCreate reads back
                    // with getSerializableExtra.
                    data.putExtra("mylist", customlist);
                    data.putExtra("filter_type", 2);
                    data.putExtra("status", status);
                    data.putExtra("statusName", statusName);
                    data.putExtra("univ_filter_count", filter_count);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                }
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detaches the recycler's adapter only when there are entries. The list itself is
                // cleared further down.
                if(!customlist.isEmpty()) {
                    adapterRecycler.notifyDataSetChanged();
                    recycler.setAdapter(null);
                }

                status = 0;
                // Clicking Any also runs onClick, which resets the highlight and sets statusName
                // to "Any".
                btnAnyAppStatus.performClick();
                filter_count = 0;
                // Clearing the box runs the text watcher, which performs part of the same cleanup.
                autoUnivName.setText(null);
                univCourseId.clear();
                univCourseList.clear();
                spinnerCourses.setAdapter(null);
                application_univ_id = 0;
                application_univcourse_id = 0;
                customlist.clear();
                spinnerCourses.setVisibility(View.GONE);
            }
        });

    }

    /**
     * List.remove(Object) matches by equals. The count is then recomputed from the size, and the
     * current adapterRecycler is notified, so this requires an adapter to exist already.
     */
    public void removeUniversityFromList(UnivApplicationsFiltersModel uam)
    {
        customlist.remove(uam);
        filter_count = customlist.size();
        adapterRecycler.notifyDataSetChanged();
    }

    /**
     * Linear scan comparing the pending application_univcourse_id with each stored entry's course
     * id. An empty list returns false.
     */
    private boolean ifAlreadyAdded()
    {
        for(int i=0;i<customlist.size(); i++)
        {
            if(application_univcourse_id==customlist.get(i).getUniv_course_id())
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Loads one university's courses into the course lists while a modal progress dialog blocks
     * the screen. It is started from the suggestion click with the university id.
     */
    private class getUnivCourses extends AsyncTask<String, Void, Void> {
        Boolean noResultsFound = false;
        Boolean serverDown = false;
        Boolean parseFailed = false;
        ProgressDialog progressDialog = new ProgressDialog(UniversityFilter.this);
        String url;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the lists always restart with
            // only the placeholder at index 0.
            univCourseList.clear();
            univCourseId.clear();
            univCourseList.add(0, "Select a course");
            univCourseId.add(0, "0");
            progressDialog.setMessage("Loading courses");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The URL is finished in doInBackground. For id 42 it becomes BASE_URL +
            // "universities/reviews/42.json".
            url = Urls.BASE_URL + "universities/reviews/";
        }

        @Override
        protected Void doInBackground(String... strings) {
            String universityId = strings[0];
            url = url + universityId + ".json";

            JsonParser jsonParser = new JsonParser(UniversityFilter.this);

            try {
                JSONObject json = jsonParser.getJSONFromUrl_re(url);

                // A null response counts as the server being down, and the spinner adapter is not
                // set. If parsing fails, the lists go back to the placeholder alone and an error
                // is shown.
                if (json == null) {
                    serverDown = true;
                } else {
                    JSONObject universityObj = json.getJSONObject("university");
                    JSONArray universityCourseArray = universityObj.getJSONArray("university_courses");
                    int length = universityCourseArray.length();
                    if (length == 0) {
                        noResultsFound = true;
                    } else {
                        for (int i = 0; i < length; i++) {
                            JSONObject universityCourseObj = universityCourseArray.getJSONObject(i);
                            String degree = universityCourseObj.getString("degree");
                            // org.json's getString turns a JSON null into the string "null", so
                            // that text marks a missing degree. A course "X" with degree "Y" is
                            // listed as "X (Y)", and one without a degree as just "X".
                            if (!degree.equals("null")) {
                                univCourseList.add(universityCourseObj.getJSONObject("course").getString("name") +
                                        " (" + universityCourseObj.getString("degree") + ")");
                            } else {
                                univCourseList.add(universityCourseObj.getJSONObject("course").getString("name"));
                            }
                            // Ids are stored as strings, in the same order as the names, and
                            // parsed to int when add is pressed.
                            univCourseId.add(universityCourseObj.getString("id"));
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                univCourseList.subList(1, univCourseList.size()).clear();
                univCourseId.subList(1, univCourseId.size()).clear();
                parseFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            // With an empty course array the spinner still gets an adapter, which shows only the
            // placeholder.
            if (!serverDown) {
                ArrayAdapter<String> arr_course = new ArrayAdapter<>(UniversityFilter.this,
                        android.R.layout.simple_spinner_item, univCourseList);
                arr_course.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerCourses.setAdapter(arr_course);
                if (parseFailed) {
                    Toast.makeText(UniversityFilter.this, "Something went wrong, please try again!", Toast.LENGTH_LONG).show();
                }

            }
        }
    }


    /**
     * Searches universities by the encoded text. It fills tempUniv, univsId and
     * universityAbbreviationList in the background, then copies the names into the suggestion list
     * on the UI thread.
     */
    class getAutoCompleteUniversities extends AsyncTask<String, Void, Void> {
        Boolean isServerDown = false;

        @Override
        protected void onPostExecute(Void aVoid) {
            loadingUnivs.setVisibility(View.GONE);
            if (!isServerDown) {
                // univsList is the list bound to adapterUnivs, so it must be refilled in place
                // before notifying.
                univsList.clear();
                univsList.addAll(tempUniv);
                adapterUnivs.notifyDataSetChanged();
                // The item listener is replaced each time results arrive, so it always resolves
                // against the latest parallel lists.
                autoUnivName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        loadingUnivs.setVisibility(View.GONE);
                        // The picked name is looked up in tempUniv, which is filled in the same
                        // order as univsId and universityAbbreviationList.
                        int index = tempUniv.indexOf(autoUnivName.getText().toString());
                        // Falls back to the clicked position when the box text is not found among
                        // the names.
                        if (index < 0) {
                            index = position;
                        }
                        application_univ_id = Integer.parseInt(univsId.get(index));
                        universityAbbrevation = universityAbbreviationList.get(index);
                        View focusedView = UniversityFilter.this.getCurrentFocus();
                        if (focusedView != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                        }
                        // Shows the spinner before the course task fills it. The task replaces the
                        // adapter once it finishes.
                        spinnerCourses.setVisibility(View.VISIBLE);
                        getUnivCourses getcourses = new getUnivCourses();
                        getcourses.execute(String.valueOf(application_univ_id));

                    }
                });

            } else {
                // Only a null response counts as a server failure. Parse errors keep whatever was
                // collected and show it.
                Toast.makeText(UniversityFilter.this, "Something went wrong, please try again!", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader stays visible until onPostExecute, the text watcher's no-network path, or
            // a suggestion click hides it.
            loadingUnivs.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(String... strings) {

            String search_univ_string = strings[0];
            // search_univ_string is already URL-encoded by the text watcher, so it is appended as
            // it is.
            String url = Urls.BASE_URL + "universities/search.json?name=" + search_univ_string;

            JSONObject object;
            JsonParser jsonParser = new JsonParser(UniversityFilter.this);

            try {
                object = jsonParser.getJSONFromUrl_re(url);

                if (object == null) {
                    isServerDown = true;
                } else {
                    JSONArray univDetailsArray = object.getJSONArray("universities");
                    // univsId gets a new list while the other two are cleared, and then all three
                    // are filled in the same order. The loop stops early once the task is
                    // cancelled.
                    univsId = new ArrayList<>();
                    tempUniv.clear();
                    universityAbbreviationList.clear();
                    for (int i = 0; i < univDetailsArray.length() && !isCancelled(); i++) {
                        JSONObject univDetail = univDetailsArray.getJSONObject(i);
                        JSONObject region = univDetail.getJSONObject("region");
                        // Builds display text like "Name, Region, Country". The item click
                        // listener looks up this exact string in tempUniv.
                        String univ = univDetail.getString("name") + ", " + region.getString("name") +
                                ", " + region.getJSONObject("country").getString("name");
                        tempUniv.add(univ);
                        univsId.add(univDetail.getString("id"));
                        universityAbbreviationList.add(univDetail.getString("abbreviation"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Greys out all six status buttons first, then highlights the clicked one and records its code
     * and display name for the result.
     */
    @Override
    public void onClick(View v) {
        resetAppStatusButton();
        switch(v.getId())
        {
            case R.id.btnAnyAppStatus:
                status = 0;
                statusName = "Any";
                ivAnyAppStatus.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.selected_any));
                btnAnyAppStatus.setBackground(getBaseContext().getResources().getDrawable(R.drawable.edittext_round_corner));
                tvAnyAppStatus.setTextColor(getBaseContext().getResources().getColor(R.color.primary));
                break;
            case R.id.btnFinalAppStatus:
                status = 5;
                statusName = "Final University";
                ivFinalAppStatus.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.select_final_university));
                btnFinalAppStatus.setBackground(getBaseContext().getResources().getDrawable(R.drawable.edittext_round_corner));
                tvFinalAppStatus.setTextColor(getBaseContext().getResources().getColor(R.color.primary));
                break;
            case R.id.btnRejectAppStatus:
                status = 3;
                statusName = "Reject";
                ivRejectAppStatus.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.select_reject));
                btnRejectAppStatus.setBackground(getBaseContext().getResources().getDrawable(R.drawable.edittext_round_corner));
                tvRejectAppStatus.setTextColor(getBaseContext().getResources().getColor(R.color.primary));
                break;
            case R.id.btnAdmitAppStatus:
                status = 2;
                statusName = "Admit";
                ivAdmitAppStatus.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.select_admit));
                btnAdmitAppStatus.setBackground(getBaseContext().getResources().getDrawable(R.drawable.edittext_round_corner));
                tvAdmitAppStatus.setTextColor(getBaseContext().getResources().getColor(R.color.primary));
                break;
            case R.id.btnAppliedAppStatus:
                status = 1;
                statusName = "Applied";
                ivAppliedAppStatus.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.select_applied));
                btnAppliedAppStatus.setBackground(getBaseContext().getResources().getDrawable(R.drawable.edittext_round_corner));
                tvAppliedAppStatus.setTextColor(getBaseContext().getResources().getColor(R.color.primary));
                break;
            case R.id.btnIntrestedAppStatus:
                status = 4;
                statusName = "Interested";
                ivIntrestedAppStatus.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.select_intrested));
                btnIntrestedAppStatus.setBackground(getBaseContext().getResources().getDrawable(R.drawable.edittext_round_corner));
                tvIntrestedAppStatus.setTextColor(getBaseContext().getResources().getColor(R.color.primary));
                break;
        }
    }
    /**
     * Sets every status button back to the grey border, its unselected icon and the grey text
     * colour. onClick calls this before highlighting one button, so at most one appears selected.
     */
    private void resetAppStatusButton()
    {
        btnAnyAppStatus.setBackground(getBaseContext().getResources().getDrawable(R.drawable.custom_border_light_grey));
        btnFinalAppStatus.setBackground(getBaseContext().getResources().getDrawable(R.drawable.custom_border_light_grey));
        btnRejectAppStatus.setBackground(getBaseContext().getResources().getDrawable(R.drawable.custom_border_light_grey));
        btnAdmitAppStatus.setBackground(getBaseContext().getResources().getDrawable(R.drawable.custom_border_light_grey));
        btnAppliedAppStatus.setBackground(getBaseContext().getResources().getDrawable(R.drawable.custom_border_light_grey));
        btnIntrestedAppStatus.setBackground(getBaseContext().getResources().getDrawable(R.drawable.custom_border_light_grey));


        ivAnyAppStatus.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.any));
        ivFinalAppStatus.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.final_university));
        ivRejectAppStatus.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.reject));
        ivAdmitAppStatus.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.admit));
        ivAppliedAppStatus.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.applied));
        ivIntrestedAppStatus.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.intrested));


        tvAnyAppStatus.setTextColor(getBaseContext().getResources().getColor(R.color.grey_700));
        tvFinalAppStatus.setTextColor(getBaseContext().getResources().getColor(R.color.grey_700));
        tvRejectAppStatus.setTextColor(getBaseContext().getResources().getColor(R.color.grey_700));
        tvAdmitAppStatus.setTextColor(getBaseContext().getResources().getColor(R.color.grey_700));
        tvAppliedAppStatus.setTextColor(getBaseContext().getResources().getColor(R.color.grey_700));
        tvIntrestedAppStatus.setTextColor(getBaseContext().getResources().getColor(R.color.grey_700));

    }

    /**
     * Mirrors the Done button. finish() closes the screen, so the default back handling is not
     * called.
     */
    @Override
    public void onBackPressed()
    {
        // Returns RESULT_CANCELED with only filter_type when there are no filters. Otherwise it
        // returns the full result set.
        if(filter_count==0)
        {
            Intent i = new Intent();
            i.putExtra("filter_type", 2);
            setResult(Activity.RESULT_CANCELED, i);
            finish();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
        }
        else
        {
            Intent data = new Intent();
            data.putExtra("mylist", customlist);
            data.putExtra("filter_type", 2);
            data.putExtra("status", status);
            data.putExtra("statusName", statusName);
            data.putExtra("univ_filter_count", filter_count);
            setResult(Activity.RESULT_OK, data);
            finish();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
        }
    }
}
