/*
 * Collects a student's interested course, dream university, intake term and year, and finance
 * plan, then posts them to a profile endpoint. Both selections are made in SearchData and read
 * back from SessionManagement. Once both ids are set during sign-up, related courses are fetched
 * into the shared list. NEXT validates the fields, may show those suggestions with checkboxes, and
 * then runs saveChanges, which either returns the values to the caller or moves on to
 * ProfileExtras. The course id, university id, year, selectedTerm and list fields are state shared
 * between the listeners and the background tasks.
 */
package in.mivinor.editprofile.view;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;

import in.mivinor.R;
import in.mivinor.base.BaseActivity;
import in.mivinor.login.view.HelpActivity;
import in.mivinor.model.UnivApplicationsListModel;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.CommonFunctionsKt;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves both undergrad and masters users. Can be opened from sign-up, or from profile editing
 * with the fromEdit extra, and the two modes differ in button label, menu, back handling and what
 * happens after a save.
 */
public class InterestsForMasters extends BaseActivity {

    SessionManagement sessionManagement;

    /**
     * These values are what saveChanges posts as term after a selection, and they are joined with
     * year to build the messaging topic name.
     */
    public static final String TERMFALL = "Fall";
    public static final String TERMSPRING = "Spring";

    private static final String TAG = InterestsForMasters.class.getSimpleName();

    /**
     * Holds eleven consecutive years as strings, filled in onCreate and shown by the year picker
     * dialog.
     */
    String[] year_array;
    String tempYear;
    String tempTerm;

    /**
     * selectedTerm stays empty until a term is picked, and areFieldsValid blocks saving while it
     * is empty; financeType is the spinner's current text, compared against the placeholder entry.
     */
    String selectedTerm = "", financeType;
    TextView butSpring, butFall;
    /**
     * An empty string means no year was chosen; selectYear clears it each time the picker opens.
     */
    String year = "";
    Spinner financeSpinner;
    ProgressBar progressBar;
    TextView nextBtn;
    ImageView fall_spring_note;
    CoordinatorLayout coordinatorLayout;

    TextView interestedUnivHeader;

    /**
     * Read from SessionManagement in getDataFromIntent; it switches the course id between category
     * and group, the save endpoint, and whether the suggestions dialog can appear.
     */
    boolean isUnderGrad;

    /**
     * A value of 0 marks a selection as not yet made; getSuggestedInterests and areFieldsValid
     * both depend on that.
     */
    int interested_course_id = 0;
    int dream_univ_id = 0;
    Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interests_for_masters);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);

        // The loop below starts five years back and counts up, so for a current year Y the entries
        // are Y-5 through Y+5, with Y at index 5.
        currentYear -= 5;

        // Years offered: five years back to five years ahead
        year_array = new String[11];
        for (int i = 0; i < 11; i++, currentYear++) {
            year_array[i] = String.valueOf(currentYear);
        }

        sessionManagement = new SessionManagement(this);

        interestedUnivHeader = (TextView) findViewById(R.id.interested_univs_header);
        interestedCourseText = (TextView) findViewById(R.id.course_text);
        dreamUnivText = (TextView) findViewById(R.id.dream_univ_text);
        butFall = (TextView) findViewById(R.id.butFall);
        butSpring = (TextView) findViewById(R.id.butSpring);
        fall_spring_note = (ImageView) findViewById(R.id.fall_spring_note);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        nextBtn = (TextView) findViewById(R.id.next_btn);

        tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        financeSpinner = (Spinner) findViewById(R.id.spinner_finance);

        // Must run after the views are looked up, because edit mode writes saved values straight
        // into those views.
        getDataFromIntent();

        // Code 1 opens the picker for fall and code 2 for spring; selectYear treats any code other
        // than 1 as spring.
        butFall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectYear(1);
            }
        });
        butSpring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectYear(2);
            }
        });

        financeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Reads the item text rather than the position; areFieldsValid rejects the
                // placeholder text, while saveChanges uses the position instead.
                financeType = financeSpinner.getSelectedItem().toString();
                // Showing selected spinner item
                Log.d("Selected item :", financeType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // search_type 3 asks SearchData for a course, and undergrads get the extra is_undergrad
        // flag; the choice comes back through onActivityResult with REQ_CHOOSE_COURSE.
        findViewById(R.id.interested_course_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(InterestsForMasters.this, SearchData.class);
                i.putExtra("search_type", 3);
                if(isUnderGrad)
                    i.putExtra("is_undergrad", true);
                startActivityForResult(i, REQ_CHOOSE_COURSE);
            }
        });

        // search_type 4 asks SearchData for a university, and the result arrives under
        // REQ_CHOOSE_UNIV.
        findViewById(R.id.dream_univ_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(InterestsForMasters.this, SearchData.class);
                i.putExtra("search_type", 4);
                startActivityForResult(i, REQ_CHOOSE_UNIV);
            }
        });

        fall_spring_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog dialog =
                        new AlertDialog.Builder(InterestsForMasters.this)
                                .setMessage(R.string.fall_spring_note)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .create();
                dialog.show();
            }
        });

        // There are three paths: undergrad and edit mode save directly, while masters sign-up may
        // first show the suggestions dialog. The offline snackbar is shown only on the sign-up
        // path.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isUnderGrad) {
                    if (areFieldsValid()) {
                        CheckNetworkConnection cnc = new CheckNetworkConnection(InterestsForMasters.this);
                        if (cnc.haveNetworkConnection()) {
                            new saveChanges().execute();
                        }
                    }
                } else { // If this is from Edit Profile, SAVE
                    if (isFromEdit) {
                        if (areFieldsValid()) {
                            CheckNetworkConnection cnc = new CheckNetworkConnection(InterestsForMasters.this);
                            if (cnc.haveNetworkConnection()) {
                                new saveChanges().execute();
                            }
                        }
                    } else { // NEXT
                        if (areFieldsValid()) {
                            CheckNetworkConnection cnc = new CheckNetworkConnection(InterestsForMasters.this);
                            if (cnc.haveNetworkConnection()) {
                                // Before saving changes, check whether there are interested universities or not
                                // Show dialog if there are interested universities else go to profile extras
                                if (list.size() > 0) {
                                    // The dialog itself starts saveChanges and then adds each
                                    // checked suggestion, so no save is started here when
                                    // suggestions exist.
                                    showInterestedUnivsDialog();
                                }
                                else
                                    new saveChanges().execute();
                            } else {
                                Snackbar.make(coordinatorLayout, "No internet connection", Snackbar.LENGTH_LONG).show();
                            }

                        }
                    }
                }
            }
        });
    }

    RecyclerView recyclerView;
    /**
     * Filled only by GetInterestedUniversities.onPostExecute and read by the dialog adapter. The
     * check flags set in the dialog live on these models, which is how the NEXT button learns
     * which rows were picked.
     */
    ArrayList<UnivApplicationsListModel> list = new ArrayList<>();

    /**
     * Builds a dialog listing the current contents of list, each row with a checkbox. The dialog
     * has only a NEXT button and no cancel button.
     */
    private void showInterestedUnivsDialog() {
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(InterestsForMasters.this);
        alert.setTitle(getString(R.string.universities_interested_header));

        View dialogView = LayoutInflater.from(InterestsForMasters.this).inflate(R.layout.recycler_layout, null);
        recyclerView = (RecyclerView) dialogView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The adapter reads list directly, so the rows shown are whatever list holds when the
        // dialog opens.
        recyclerView.setAdapter(new AdapterInterestedUniversities());

        TextView header = (TextView) dialogView.findViewById(R.id.header);
        header.setText("We'll send you notifications of the activity happening here");
        alert.setView(dialogView);
        // Both saveChanges and one addInterestedUniversity per checked row are started from this
        // click, each as a separate background task. For example, with rows 0 and 2 checked, two
        // add requests are sent, carrying those rows' course ids.
        alert.setPositiveButton("NEXT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Changes will be saved always
                new saveChanges().execute();

                // but interested univs will only be added if checkbox was checked
                for (int k = 0; k < list.size(); k++) {
                    // getChecked is compared as a boolean here; rows are only marked once their
                    // checkbox has been toggled in the adapter.
                    if (list.get(k).getChecked()) {
                        // add this university to interested list
                        new addInterestedUniversity().execute(String.valueOf(list.get(k).getCourseId()));
                    }
                }
            }
        });
        alert.create().show();
    }

    /**
     * Shows the year list for the term given by buttonType and, on a pick, styles the matching
     * button as selected. It also resets the other button to its plain label and grey style, so
     * only one term shows as chosen.
     */
    private void selectYear(final int buttonType) {
        // Because year is cleared before the dialog opens, cancelling or dismissing the picker
        // leaves year empty, and areFieldsValid then refuses to save until a year is picked again.
        year = "";
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(InterestsForMasters.this);
        alert.setTitle("Select Year");
        alert.setCancelable(true);
        alert.setItems(year_array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, picking the first entry gives the earliest year, and the button
                // then reads "FALL " followed by that year.
                year = year_array[which];

                Log.d("YEAR", year);

                if (!year.isEmpty()) {
                    // Only the fall branch sets TERMFALL, and the else branch covers every other
                    // code with TERMSPRING.
                    if (buttonType == 1) { //fall selected
                        butFall.setText("FALL " + year);
                        butSpring.setText("SPRING");
                        butSpring.setTextColor(Color.GRAY);
                        butFall.setTextColor(Color.WHITE);
                        butFall.setBackgroundResource(R.drawable.button_bg_orange);
                        butSpring.setBackgroundResource(R.drawable.radiobutton_selector);
                        selectedTerm = TERMFALL;
                    } else { // Spring selected
                        butSpring.setText("SPRING " + year);
                        butFall.setText("FALL");
                        butSpring.setTextColor(Color.WHITE);
                        butFall.setTextColor(Color.GRAY);
                        butSpring.setBackgroundResource(R.drawable.button_bg_orange);
                        butFall.setBackgroundResource(R.drawable.radiobutton_selector);
                        selectedTerm = TERMSPRING;
                    }
                }
            }
        });
        alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alert.create().show();
    }

    /**
     * Set once from the fromEdit extra in getDataFromIntent and read by nearly every later
     * decision: save label, menu, back key, suggestion fetch and post-save navigation.
     */
    Boolean isFromEdit = false;
    TextView interestedCourseText, dreamUnivText;

    /**
     * Request codes that tell onActivityResult which SearchData picker is returning.
     */
    static final int REQ_CHOOSE_COURSE = 1;
    static final int REQ_CHOOSE_UNIV = 2;

    /**
     * The Intent data is not used: SearchData's choice is read back from SessionManagement, so a
     * RESULT_OK here relies on the session holding the new selection.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CHOOSE_COURSE) {
            if (resultCode == RESULT_OK) {

                // Undergrads use the course category id and everyone else the course group id, the
                // same split saveChanges uses for the parameter name.
                if (isUnderGrad)
                    interested_course_id = sessionManagement.getCourseCategoryId();
                else
                    interested_course_id = sessionManagement.getCourseGroupId();

                // The label always comes from the course group name, in both the undergrad and the
                // masters case.
                interestedCourseText.setText(sessionManagement.getCourseGroupName());

                // Called after each selection so the suggestion fetch starts as soon as the second
                // of the two ids is set, in either order.
                getSuggestedInterests();
            }
        } else if (requestCode == REQ_CHOOSE_UNIV) {
            if (resultCode == RESULT_OK) {
                dream_univ_id = sessionManagement.getDreamUniversityId();
                dreamUnivText.setText(sessionManagement.getDreamUniversityname());

                getSuggestedInterests();
            }
        }
    }

    /**
     * Prefills the form only in edit mode; in sign-up mode every field stays at its empty or zero
     * default.
     */
    private void getDataFromIntent() {
        Intent i = getIntent();
        isFromEdit = i.getBooleanExtra("fromEdit", false);

        isUnderGrad = sessionManagement.isUnderGrad();

        if (isUnderGrad)
            setTitle("Interests For Undergrad");

        // Edit mode shows an up arrow, relabels the button SAVE and loads the previous course,
        // university, term, year and finance plan from the session.
        if (isFromEdit) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            nextBtn.setText("SAVE");

            if (isUnderGrad)
                interested_course_id = sessionManagement.getCourseCategoryId();
            else
                interested_course_id = sessionManagement.getCourseGroupId();

            interestedCourseText.setText(sessionManagement.getCourseGroupName());

            dream_univ_id = sessionManagement.getDreamUniversityId();
            // The university id is loaded without a check, but the label is only set when a name
            // is stored, so the layout's default text stays otherwise.
            if (sessionManagement.getDreamUniversityname() != null) {
                dreamUnivText.setText(sessionManagement.getDreamUniversityname());
            }

            String term = sessionManagement.getTerm();
            year = sessionManagement.getYear();

            // Only the exact strings "Fall" and "Spring" restore a term. The restored label uses
            // mixed case such as "Fall " plus the year, while selectYear writes upper case.
            if (term != null) {
                if (term.equals("Fall")) {
                    butFall.setText("Fall " + year);
                    butFall.setTextColor(Color.WHITE);
                    butFall.setBackgroundResource(R.drawable.button_bg_orange);
                    selectedTerm = "Fall";
                } else if (term.equals("Spring")) {
                    butSpring.setText("Spring " + year);
                    butSpring.setTextColor(Color.WHITE);
                    butSpring.setBackgroundResource(R.drawable.button_bg_orange);
                    selectedTerm = "Spring";
                }
            }

            // The stored finance plan is read as a spinner index, the same index form saveChanges
            // posts as finance. For example, "2" selects the third entry, and an empty value keeps
            // index 0, the first entry.
            int pos = 0;
            if (!sessionManagement.getFinancePlan().equals("")) {
                pos = Integer.parseInt(sessionManagement.getFinancePlan());
            }
            financeSpinner.setSelection(pos);
        }
    }

    /**
     * Starts the suggestion fetch only when both ids are non-zero and the screen is in sign-up
     * mode; in edit mode nothing is fetched, so list stays empty.
     */
    private void getSuggestedInterests() {

        if (interested_course_id != 0 && dream_univ_id != 0) {
            if (!isFromEdit)
                new GetInterestedUniversities().execute();
        }
    }

    /**
     * Checks the fields in a fixed order (course, university, term and year, then finance) and
     * reports only the first missing one. For the two pickers, the snackbar's OK action reopens
     * the missing picker.
     */
    private Boolean areFieldsValid() {
        if (interested_course_id == 0) {
            Snackbar.make(coordinatorLayout, "Select interested course to proceed", Snackbar.LENGTH_LONG)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(InterestsForMasters.this, SearchData.class);
                            if(isUnderGrad)
                                i.putExtra("is_undergrad", true);
                            i.putExtra("search_type", 3);
                            startActivityForResult(i, REQ_CHOOSE_COURSE);
                        }
                    })
                    .show();
            return false;
        } else if (dream_univ_id == 0) {
            // Mirrors the course check above, but requests a university with search_type 4 and no
            // undergrad flag.
            Snackbar.make(coordinatorLayout, "Select dream university to proceed", Snackbar.LENGTH_LONG)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(InterestsForMasters.this, SearchData.class);
                            i.putExtra("search_type", 4);
                            startActivityForResult(i, REQ_CHOOSE_UNIV);
                        }
                    })
                    .show();
            return false;
        } else if (year.isEmpty() || selectedTerm.isEmpty()) {
            // Both a term and a year are needed; a term button with a cancelled year pick still
            // fails here.
            Snackbar.make(coordinatorLayout, "Select FALL/SPRING to proceed", Snackbar.LENGTH_LONG).show();
            return false;
        }else if (financeType.equals("Choose a plan")){
            // The placeholder text must match the spinner's entry exactly for this check to catch
            // it.
            Snackbar.make(coordinatorLayout, "Select a valid finance plan", Snackbar.LENGTH_LONG).show();
            return false;
        }
        else
            return true;
    }

    /**
     * Home finishes the screen, help opens HelpActivity tagged with this class name, and logout
     * cancels all notifications, logs out and finishes. Only home returns early; the help and
     * logout paths fall through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            finish();
            return true;
        } else if (i == R.id.action_need_help) {
            Intent intent = new Intent(InterestsForMasters.this, HelpActivity.class);
            intent.putExtra("from",InterestsForMasters.class.getSimpleName());
            startActivity(intent);
        }
        if (item.getItemId() == R.id.btnLogout_AS) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            SessionManagement sessionManagement = new SessionManagement(this);
            sessionManagement.logoutUser();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends a screen-view hit each time the activity resumes, not only on creation.
        tracker.setScreenName("Adding interests for Masters");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The logout menu is shown only during sign-up, and true is returned in both modes.
        if (!isFromEdit)
            getMenuInflater().inflate(R.menu.menu_logout, menu);
        return true;
    }

    /**
     * In sign-up mode, back does not close the screen but shows the abort sign-up dialog instead.
     */
    @Override
    public void onBackPressed() {
        if (isFromEdit) {
            finish();
        } else { //From sign up
            CommonFunctionsKt.abortSignUpDialog(this);
        }
    }

    /**
     * This task fetches suggestions in the background and copies them into list in onPostExecute.
     * The dialog built later shows whatever the list holds when NEXT is pressed.
     */
    class GetInterestedUniversities extends AsyncTask<Void, Void, Boolean> {

        /**
         * Set on a null response; neither it nor the Boolean result is read in onPostExecute.
         */
        Boolean isServerDown = false;
        String url = "";
        /**
         * Parsed rows are collected here off the UI thread and only copied into list on the UI
         * thread in onPostExecute.
         */
        ArrayList<UnivApplicationsListModel> fetched = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Emptying list at the start means a NEXT press during the fetch finds no suggestions
            // and saves without showing the dialog.
            list.clear();
            // The ids are read on the UI thread when the task starts. For example, university 7
            // with course group 12 requests university_id=7&course_group_id=12.
            url = Urls.BASE_URL + "universityCourses/findRelated.json?" +
                    "university_id=" + dream_univ_id + "&course_group_id=" + interested_course_id;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Each element of relatedUniversityCourses must hold a university name, a course
                // name and an id. A missing key throws and is caught below, and rows parsed before
                // that point stay in fetched.
                JSONObject jsonObject = new JsonParser(InterestsForMasters.this).getJSONFromUrl_re(url);
                if (jsonObject == null) {
                    isServerDown = true;
                    return false;
                }
                Log.d(TAG, "REsponse - " + jsonObject.toString());
                JSONArray jsonArray = jsonObject.getJSONArray("relatedUniversityCourses");
                if (jsonArray.length() == 0)
                    return false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    UnivApplicationsListModel model = new UnivApplicationsListModel();
                    model.setUnivName(object.getJSONObject("university").getString("name"));
                    model.setCourse(object.getJSONObject("course").getString("name"));
                    // The id stored here is the university-course id that addInterestedUniversity
                    // later posts as university_course_id.
                    model.setCourseId(object.getInt("id"));
                    fetched.add(model);
                }

                Log.d(TAG, "Suggestions size - " + fetched.size());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The list is replaced on every run, whatever the result, so a failed fetch leaves it
            // empty or holding only the rows parsed before the failure.
            list.clear();
            list.addAll(fetched);
        }


    }

    /**
     * Binds list rows to a layout with a university name, a course name and a checkbox. Each
     * checkbox writes back into its model, which is where the dialog's NEXT handler reads the
     * choices.
     */
    class AdapterInterestedUniversities extends RecyclerView.Adapter<AdapterInterestedUniversities.myViewHolder> {

        @NonNull
        @Override
        public myViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.interested_universities_item, parent, false);
            return new myViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull myViewHolder holder, final int position) {
            Log.d(TAG, "OnBindView - " + position);
            final UnivApplicationsListModel model = list.get(position);
            holder.universityTv.setText(model.getUnivName());
            // The second line shows getField, not the course name set by the fetch task.
            holder.courseTv.setText(model.getField());

            // The old listener is removed before setChecked, because on a recycled holder it
            // belongs to a different row. Otherwise the programmatic change would overwrite that
            // other model's flag.
            holder.checkBox.setOnCheckedChangeListener(null);
            // Boolean.TRUE.equals treats a null flag on a fresh model as unchecked.
            holder.checkBox.setChecked(Boolean.TRUE.equals(model.getChecked()));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    model.setChecked(b);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class myViewHolder extends RecyclerView.ViewHolder {

            TextView universityTv, courseTv;
            AppCompatCheckBox checkBox;

            public myViewHolder(View itemView) {
                super(itemView);

                universityTv = (TextView) itemView.findViewById(R.id.university_name);
                courseTv = (TextView) itemView.findViewById(R.id.course_name);
                checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.checkbox);

            }
        }
    }

    /**
     * Posts one university course as an application status for the current user. The course id is
     * given as the first execute argument, and the response is only logged, so failures are never
     * shown to the user.
     */
    private class addInterestedUniversity extends AsyncTask<String, Void, Void> {

        String url = "";
        /**
         * Each task instance has its own parameter list, so the several tasks started from the
         * dialog do not share request parameters.
         */
        List<NameValuePair> nameValuePairs = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            nameValuePairs.add(new BasicNameValuePair("user_id", new SessionManagement(InterestsForMasters.this).getUserId()));
            // A fixed status value of 4 is sent for every university added from the suggestions
            // dialog.
            nameValuePairs.add(new BasicNameValuePair("status", "4"));

            url = Urls.BASE_URL + "application-statuses/edit.json";
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                nameValuePairs.add(new BasicNameValuePair("comments", ""));
                // params[0] must be present; with no argument this throws inside the try, is
                // caught, and nothing is posted.
                nameValuePairs.add(new BasicNameValuePair("university_course_id", params[0]));

                JsonParser jsonParser = new JsonParser(InterestsForMasters.this);
                JSONObject response = jsonParser.getJSONFromUrl(url, nameValuePairs);

                // A null response ends the task quietly, the same as a success, since neither case
                // reports to the UI.
                if (response == null) {
                    return null;
                }

                Util.debugLog(TAG, "application Status response: " + response.toString());
                Log.d(TAG, response.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    //Upload User Profile Data to server
    private class saveChanges extends AsyncTask<Void, Void, Boolean> {
        /**
         * Built in onPreExecute on the UI thread, because it reads views and activity fields, and
         * only sent in doInBackground.
         */
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        String url = "";
        /**
         * Holds selectedTerm as it was when the task started, for the topic name and the result
         * Intent.
         */
        String term = "";
        /**
         * Set only for a null response; it makes onPostExecute show a retry message instead of the
         * not-saved message.
         */
        Boolean serverDown = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            String userId = sessionManagement.getUserId();
            Util.debugLog(TAG, "USERID: " + userId);
            Util.debugLog(TAG, "ISUNDERGRAD: " + isUnderGrad);

            if (isFromEdit)
                url = Urls.BASE_URL + "user-profiles/edit/" + userId + ".json";

            // This choice decides the final URL: undergrads use the undergrad add endpoint with
            // their undergrad id, and everyone else uses the profile edit endpoint with their user
            // id.
            if (isUnderGrad) {
                url = Urls.BASE_URL + "undergrad-user-profiles/add/" + sessionManagement.getUndergradUserId() + ".json";
            } else {
                url = Urls.BASE_URL + "user-profiles/edit/" + userId + ".json";
            }

            // The button stays hidden until onPostExecute, so a second save cannot be started
            // while this one is running.
            nextBtn.setVisibility(View.GONE);
            showProgressbar();

            // Undergrads send the category id and no user_id. Others send the group id, plus
            // user_id only during sign-up, because in edit mode the user id is already in the URL.
            if (isUnderGrad) {
                nameValuePairs.add(new BasicNameValuePair("interested_course_category_id", String.valueOf(interested_course_id)));
            }
            else {
                nameValuePairs.add(new BasicNameValuePair("interested_course_group_id", String.valueOf(interested_course_id)));

                if (!isFromEdit)
                    nameValuePairs.add(new BasicNameValuePair("user_id", userId));
            }

            nameValuePairs.add(new BasicNameValuePair("dream_university_id", String.valueOf(dream_univ_id)));
            term = selectedTerm;
            nameValuePairs.add(new BasicNameValuePair("term", selectedTerm));
            nameValuePairs.add(new BasicNameValuePair("year", year));
            // Position 0 is the placeholder, so finance is omitted for it. For example, position 3
            // is sent as "3".
            if (financeSpinner.getSelectedItemPosition() != 0) {
                nameValuePairs.add(new BasicNameValuePair("finance", "" + financeSpinner.getSelectedItemPosition()));
            }
        }


        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                JsonParser jsonParser = new JsonParser(InterestsForMasters.this);
                // On success, the year and term from the server's reply are saved into
                // SessionManagement, and later edit sessions read them from there.
                JSONObject jsonObject = jsonParser.getJSONFromUrl(url, nameValuePairs);

                if (jsonObject != null) {
                    Util.debugLog(TAG, "user edit Response: " + jsonObject.toString());

                    // For undergrads, a reply that parses counts as saved. For others, the
                    // userProfile object's saved flag decides the result.
                    if (isUnderGrad) {
                        jsonObject = jsonObject.getJSONObject("undergradUserProfile");
                        sessionManagement.setYear("" + jsonObject.getString("year"));
                        sessionManagement.setTerm("" + jsonObject.getString("term"));
                        return true;
                    } else {
                        jsonObject = jsonObject.getJSONObject("userProfile");
                        sessionManagement.setYear("" + jsonObject.getString("year"));
                        sessionManagement.setTerm("" + jsonObject.getString("term"));
                        return jsonObject.getBoolean("saved");
                    }
                } else {
                    serverDown = true;
                }
            } catch (Exception e) {
                // A parse or network exception returns false without setting serverDown, so the
                // user sees the not-saved message rather than the retry message.
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The progress bar is hidden and the button restored on every outcome, so a failed
            // save can be retried.
            hideProgressbar();
            nextBtn.setVisibility(View.VISIBLE);

            // serverDown is checked before result, because a null response also returns false and
            // should show the retry message instead.
            if (serverDown) {
                Snackbar.make(coordinatorLayout, "Something went wrong! Try again", Snackbar.LENGTH_LONG).show();
            } else if (result) {
                // Edit mode returns the chosen ids, names, term and year to the caller through
                // setResult. Sign-up marks interests as added and moves on to ProfileExtras.
                if (isUnderGrad) {
                    if (isFromEdit) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("interested_course_id", interested_course_id);
                        returnIntent.putExtra("interested_course_name", interestedCourseText.getText().toString());
                        returnIntent.putExtra("dream_university_id", dream_univ_id);
                        returnIntent.putExtra("dream_university_name", dreamUnivText.getText().toString());
                        returnIntent.putExtra("term", term);
                        returnIntent.putExtra("year", year);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        new SessionManagement(InterestsForMasters.this).setAreInterestsAdded(true);

                        startActivity(new Intent(InterestsForMasters.this, ProfileExtras.class));
                        overridePendingTransition(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left);
                        finish();
                    }
                } else {
                    // Masters users are subscribed to a messaging topic made by joining term and
                    // year, for example "Fall" plus the chosen year, before either navigation path
                    // runs.
                    FirebaseMessaging.getInstance().subscribeToTopic(term + year);
                    if (isFromEdit) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("interested_course_id", interested_course_id);
                        returnIntent.putExtra("interested_course_name", interestedCourseText.getText().toString());
                        returnIntent.putExtra("dream_university_id", dream_univ_id);
                        returnIntent.putExtra("dream_university_name", dreamUnivText.getText().toString());
                        returnIntent.putExtra("term", term);
                        returnIntent.putExtra("year", year);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        new SessionManagement(InterestsForMasters.this).setAreInterestsAdded(true);

                        startActivity(new Intent(InterestsForMasters.this, ProfileExtras.class));
                        overridePendingTransition(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left);
                        finish();
                    }
                }
            } else {
                // Reached when the save returned false without a null response, for example when
                // saved was false or the reply could not be parsed.
                Snackbar.make(coordinatorLayout, "Your details were not saved", Snackbar.LENGTH_LONG).show();
            }
        }

    }


}
