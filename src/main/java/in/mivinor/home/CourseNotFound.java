/*
 * Shows every course one university offers, filters that list as the user types, and lets the user
 * report a course that is missing. The university id and name come from the intent extras. On
 * create, GetAllCourses fetches the full list once, off the main thread, and copies it into
 * courseList; the TextWatcher then filters courseList locally and swaps in a new adapter on each
 * edit. The report dialog starts SendRequest, which posts a message built from session data and
 * the university fields. AutoCompleteLoadCourses is a server-side search that fills the parallel
 * lists coursesList and courseIdList. Both the cancel button and a successful report finish with
 * RESULT_CANCELED.
 */
package in.mivinor.home;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import in.mivinor.R;
import in.mivinor.home.adapter.AdapterCourseNotFound;
import in.mivinor.model.CourseModel;
import in.mivinor.model.HelpLayout;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseNotFound extends AppCompatActivity {

    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;

    /**
     * Parallel to courseIdList: the name at index i belongs to the id at index i.
     * AutoCompleteLoadCourses replaces both lists together so their lengths stay equal.
     */
    private List<String> coursesList;
    private List<Integer> courseIdList;

    ProgressBar progressBar;
    EditText courseEt;
    Handler handler = new Handler();
    Runnable myRunnable;
    Timer timer;
    /**
     * Reset to false on every text change and set to true when an AutoCompleteLoadCourses search
     * parses successfully.
     */
    Boolean loadingFlag = false;

    CheckNetworkConnection checkNetworkConnection;


    HelpLayout helpLayout;
    CoordinatorLayout coordinatorLayout;

    /**
     * Both values are overwritten from the intent extras in onCreate. univ_id is placed into the
     * request URLs, and both appear in the report message.
     */
    String univ_id ="", univ_name="";

    /**
     * Full course list for the university, the source for local filtering. It is filled only in
     * GetAllCourses.onPostExecute, so it stays empty until that load succeeds.
     */
    ArrayList<CourseModel> courseList = new ArrayList<>();
    LinearLayout noResultsLayout;
    TextView iconText, msgText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_not_found);

        coursesList = new ArrayList<>();
        courseIdList = new ArrayList<>();

        univ_id = getIntent().getStringExtra("univ_id");
        univ_name = getIntent().getStringExtra("univ_name");

        iconText = findViewById(R.id.iconText);
        msgText = findViewById(R.id.msgText);
        noResultsLayout = findViewById(R.id.noResultsLayout);
        helpLayout = new HelpLayout(this, iconText, msgText);

        checkNetworkConnection = new CheckNetworkConnection(this);

        linearLayoutManager = new LinearLayoutManager(this);

        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.recyclerView);
        courseEt = findViewById(R.id.courseEt);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        recyclerView.setLayoutManager(linearLayoutManager);

        // The full list is requested only when a connection is available. Without one, courseList
        // stays empty and typing two or more characters shows the no-results layout.
        if (new CheckNetworkConnection(this).haveNetworkConnection())
            new GetAllCourses().execute();

        courseEt.addTextChangedListener(new TextWatcher() {
            String inp;
            CharSequence seq;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drops any pending myRunnable post on the shared handler before the text settles
                // in afterTextChanged.
                handler.removeCallbacks(myRunnable);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String toMatch = "";
                loadingFlag = false;
                inp = s.toString();
                // Filtering uses the trimmed input, so leading and trailing spaces never count
                // toward the two-character threshold.
                inp = inp.trim();

                // Case-insensitive substring match on course names. For example, " Me " trims to
                // "me", which matches "Mechanical Engineering" and also "Commerce" ("mme" contains
                // "me").
                if (inp.length() >= 2) {
                    // do filtering here
                    ArrayList<CourseModel> filteredCourses = new ArrayList<>();
                    // Becomes true exactly when filteredCourses gets its first element, so it
                    // decides between the no-results layout and the list.
                    Boolean match = false;
                    for (int i = 0; i < courseList.size(); i++) {
                        toMatch = courseList.get(i).getCourseName();
                        if (toMatch.toLowerCase().contains(inp.toLowerCase())) {
                            match = true;
                            // The filtered list holds new CourseModel copies carrying only the id
                            // and name, not references to the entries in courseList.
                            CourseModel cm = new CourseModel();
                            cm.setCourseId(courseList.get(i).getCourseId());
                            cm.setCourseName(courseList.get(i).getCourseName());
                            filteredCourses.add(cm);
                        }
                    }

                    if (!match) {
                        // no match found, show the no results layout
                        recyclerView.setVisibility(View.GONE);
                        noResultsLayout.setVisibility(View.VISIBLE);
                    } else {
                        noResultsLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setAdapter(new AdapterCourseNotFound(CourseNotFound.this, filteredCourses));
                    }
                } else {
                    noResultsLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    recyclerView.setAdapter(new AdapterCourseNotFound(CourseNotFound.this, courseList));
                }
            }


        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving without choosing reports RESULT_CANCELED with an empty intent to the
                // caller.
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        });

        findViewById(R.id.cantSeeCourseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCourseNotAvailableDialog();
            }
        });
    }

    /**
     * Builds a modal report dialog. setCancelable(false) means only its buttons close it, so back
     * presses and outside taps are ignored.
     */
    private void showCourseNotAvailableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CourseNotFound.this, R.style.MyAlertDialogStyle);
        builder.setTitle("Report a missing course\nWe'll verify and add it soon");
        builder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.dialog_text, null);
        builder.setView(view);

        final EditText msgText = view.findViewById(R.id.dialog_edit_text);
        msgText.setHint("Enter course name");

        // The checkbox, hidden in the layout by default, is made visible here. Its state decides
        // whether an extra line is added to the report.
        final CheckBox checkBox = view.findViewById(R.id.appliedCheckBox);
        checkBox.setVisibility(View.VISIBLE);

        // An empty listener is enough, because the dialog button dismisses the dialog by itself.
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton("DONE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String sendText;
                if(checkBox.isChecked())
                    sendText = "Applied to this course";
                else
                    sendText = "";

                // An empty course name closes the dialog without sending anything. The check is on
                // untrimmed text, so input made only of spaces still counts as non-empty and is
                // sent.
                if (!msgText.getText().toString().isEmpty()) {
                    if (checkNetworkConnection.haveNetworkConnection())
                        new SendRequest().execute(msgText.getText().toString(), sendText);
                    else
                        Toast.makeText(CourseNotFound.this, "No internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Posts a missing-course report. A blocking progress dialog stays up until the server answers.
     */
    private class SendRequest extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressDialog;
        String url = "";
        String email, user_id;
        /**
         * Defaults to false, so a reply without the expected contactMessage.saved path also counts
         * as a failure.
         */
        boolean savedValue;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CourseNotFound.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Sending your feedback...");
            progressDialog.show();

            url = Urls.BASE_URL + "contact-messages/add.json";

            // Session email and user id are read on the main thread before the background step,
            // which only reads these fields.
            SessionManagement sessionManagement = new SessionManagement(CourseNotFound.this);
            email = sessionManagement.getUserEmail();
            user_id = sessionManagement.getUserId();


        }

        @Override
        protected Boolean doInBackground(String... msgToSend) {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<>();

            nameValuePairList.add(new BasicNameValuePair("user_id", user_id));
            nameValuePairList.add(new BasicNameValuePair("email", email));
            nameValuePairList.add(new BasicNameValuePair("device", ""));
            nameValuePairList.add(new BasicNameValuePair("type", "1"));
            // For example, course "Data Science" with the box ticked becomes "At- Request
            // university course : \nData Science\n\nApplied to this course\n University Name :…\n
            // Univ ID :…", where the last two values are univ_name and univ_id.
            nameValuePairList.add(new BasicNameValuePair("message", "At- Request university course : \n" + msgToSend[0]
                    + "\n\n" + msgToSend[1] + "\n University Name :" +univ_name
                    + "\n Univ ID :" + univ_id));

            JsonParser jsonParser = new JsonParser(CourseNotFound.this);
            JSONObject jsonObject = jsonParser.getJSONFromUrl(url, nameValuePairList);
            // A null response from the parser means the request failed, and the task reports
            // false.
            if (jsonObject == null)
                return false;
            try {
                savedValue = jsonObject.getJSONObject("contactMessage").getBoolean("saved");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return savedValue;
        }

        @Override
        protected void onPostExecute(Boolean savedValue) {
            super.onPostExecute(savedValue);
            progressDialog.dismiss();
            // On failure the activity stays open, so the user can reopen the dialog and try again.
            if (!savedValue)
                Snackbar.make(coordinatorLayout, "Sorry your message couldn't be sent, please try again", Snackbar.LENGTH_LONG).show();
            else {
                Toast.makeText(CourseNotFound.this, "Your feedback was sent", Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED, new Intent());
                finish();
                // The slide animation is applied right after finish() so it is used for this
                // activity's exit transition.
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            }
        }
    }

    /**
     * Loads the complete course list for univ_id. It keeps results in its own list and hands them
     * to the activity only on the main thread.
     */
    private class GetAllCourses extends AsyncTask<Void, Void, Boolean> {
        String url = "";
        ArrayList<CourseModel> loaded = new ArrayList<>();
        /**
         * Marks a request or parse error, as opposed to a reply that parsed but held no courses.
         */
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);


            url = Urls.BASE_URL + "university-courses/list-by-university/" + univ_id + ".json";

        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                JsonParser jsonParser = new JsonParser(getApplicationContext());
                JSONObject jsonObject = jsonParser.getJSONFromUrl_re(url);
                if (jsonObject != null) {

                    JSONArray jsonArray = jsonObject.getJSONArray("universityCourses");
                    // An empty array returns false without setting failed. onPostExecute then only
                    // hides the progress bar and shows neither the list nor an error.
                    if (jsonArray.length() == 0)
                        return false;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject courseObj = jsonArray.getJSONObject(i).getJSONObject("course");
                        CourseModel course = new CourseModel();

                        // The id stored on the model is the outer university-course entry's id,
                        // while the name comes from the nested course object.
                        course.setCourseId(jsonArray.getJSONObject(i).getInt("id"));
                        course.setCourseName(courseObj.getString("name"));
                        // Courses are collected here and copied into courseList in onPostExecute,
                        // where the adapter is attached.
                        loaded.add(course);

                    }
                } else {
                    failed = true;
                    return false;
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
                failed = true;
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);

            progressBar.setVisibility(View.GONE);
            if (status) {
                // Merging only here keeps the main-thread TextWatcher from ever seeing a partly
                // filled courseList.
                courseList.addAll(loaded);
                recyclerView.setAdapter(new AdapterCourseNotFound(CourseNotFound.this, courseList));

                recyclerView.clearOnScrollListeners();
                recyclerView.setVisibility(View.VISIBLE);
            } else if (failed) {
                recyclerView.setVisibility(View.GONE);
                noResultsLayout.setVisibility(View.VISIBLE);
                helpLayout.somethingWentWrong();
            }

        }

    }
    /**
     * Searches courses by name on the server for univ_id and shows the matches. It fills the
     * activity's parallel name and id lists.
     */
    class AutoCompleteLoadCourses extends AsyncTask<String,Void,Boolean>{
        private String URL_AUTOCOMPLETE;
        boolean loadingMore = false;
        private String urlAdd;
        private List<String> tempList;
        private List<Integer> tempIdList;
        private String searchText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            tempList = new ArrayList<>();
            tempIdList = new ArrayList<>();

            progressBar.setVisibility(View.VISIBLE);

            // The URL ends with "&name=" so that the encoded keyword can be appended directly in
            // doInBackground.
            URL_AUTOCOMPLETE = Urls.BASE_URL + "university-courses/search.json?university_id=" + univ_id + "&name=";
        }

        @Override
        protected Boolean doInBackground(String... courses) {
            loadingMore = true;
            String searchKeyword = courses[0];
            Boolean isSuccess = true;
            this.urlAdd = searchKeyword;
            this.searchText = searchKeyword;
            Log.d("Async called",searchKeyword);

            try {
                // Encodes the keyword as a form value. For example, "civil eng" becomes
                // "civil+eng". If encoding throws, the raw keyword is appended instead.
                this.urlAdd = URLEncoder.encode(this.urlAdd,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String jsonUrl = URL_AUTOCOMPLETE + urlAdd;
            try {
                //always re-fetching json for same search key
                JsonParser jsonParser = new JsonParser(CourseNotFound.this);
                // Every call clears the temporary lists and fetches again, with no caching by
                // keyword.
                tempIdList.clear();
                tempList.clear();
                JSONObject jsonObject = jsonParser.getJSONFromUrl_re(jsonUrl);

                if(jsonObject != null){
                    Log.d("Courses response-",""+jsonObject.toString());

                    JSONArray jsonarray = jsonObject.getJSONArray("universityCourses");

                    if (jsonarray != null) {
                        // If the task is cancelled, the loop stops early and the partial result is
                        // still reported as a success.
                        for (int i = 0; i < jsonarray.length() && !isCancelled(); i++) {
                            JSONObject univ = jsonarray.getJSONObject(i);
                            JSONObject univCourseObj = univ.getJSONObject("course");
                            String courseName = univCourseObj.getString("name");
                            int id = univ.getInt("id");


                            tempList.add(courseName);
                            tempIdList.add(id);


                        }
                        // This writes the activity's field from the background thread when parsing
                        // succeeds.
                        CourseNotFound.this.loadingFlag = isSuccess;
                        return isSuccess;
                    }
                }
                // Reached only when the response is null. Parse errors go to the catch block
                // instead.
                isSuccess = false;
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }
            return isSuccess;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                List<CourseModel> autocompleteList = new ArrayList<>();
                // An empty encoded keyword leaves the lists and the views unchanged.
                if (urlAdd.length() == 0) {

                } else {
                    // The activity's lists are cleared and refilled together on the main thread,
                    // which keeps them index-aligned for the loop that builds the models.
                    CourseNotFound.this.courseIdList.clear();
                    CourseNotFound.this.coursesList.clear();

                    CourseNotFound.this.coursesList.addAll(tempList);
                    CourseNotFound.this.courseIdList.addAll(tempIdList);

                    for(int i = 0; i < CourseNotFound.this.coursesList.size(); i++){
                        CourseModel cm = new CourseModel();
                        cm.setCourseId(CourseNotFound.this.courseIdList.get(i));
                        cm.setCourseName(CourseNotFound.this.coursesList.get(i));
                        autocompleteList.add(cm);
                    }

                    if(CourseNotFound.this.coursesList.size() == 0){
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        noResultsLayout.setVisibility(View.VISIBLE);

                        // Reuses the shared help layout to show a "No results found" message
                        // instead of the generic error.
                        helpLayout.setText("\uf11a", "No results found");
                    }
                    else{
                        progressBar.setVisibility(View.GONE);
                        noResultsLayout.setVisibility(View.GONE);

                        // The adapter swap is posted to the RecyclerView's queue, so it runs after
                        // work the view already has pending.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setVisibility(View.VISIBLE);
                                AdapterCourseNotFound adapter = new AdapterCourseNotFound(CourseNotFound.this, autocompleteList);
                                recyclerView.setAdapter(adapter);
                                recyclerView.clearOnScrollListeners();
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                }
            }
            else {
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noResultsLayout.setVisibility(View.VISIBLE);

                // Both a null response and any parse exception end here, so a failed search shows
                // the generic error instead of an empty list.
                helpLayout.somethingWentWrong();
            }
        }
    }
}
