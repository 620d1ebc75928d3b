/*
 * Collects a user's undergraduate college, course, score (CGPA or percentage) and backlog count,
 * shows any English-test and GRE/GMAT scores, and posts the form to the profile service. The
 * fields colg_id, course_id, backlogs and the score strings are shared state. They are filled from
 * the launching intent, from picker results in onActivityResult, from the UPDATE_COLG broadcast
 * and from the backlog controls. areFieldsValid reads them before the saveChanges task sends them.
 * After a successful save the screen returns RESULT_OK in edit mode, or opens InterestsForMasters
 * in the account-settings and sign-up flows.
 */
package in.mivinor.editprofile.view;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import in.mivinor.R;
import in.mivinor.db.DatabaseHandler;
import in.mivinor.login.view.HelpActivity;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.CommonFunctionsKt;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One screen serves three flows, chosen by intent extras: editing an existing profile (fromEdit),
 * adding from account settings (fromAccountSettings), and the sign-up step when neither is set.
 */
public class UndergradDetails extends AppCompatActivity {

    CoordinatorLayout coordinatorLayout;

    TextView colgText, courseText, ugScoreLabel, ugScoreLimit, nextBtn;

    RadioGroup scoreGroup;
    EditText scoreEt, backlogsEt;
    CheckBox backlogsCheckbox;
    ProgressBar progressBar;

    RelativeLayout loadingLayout;
    ImageView undergrad_score_note;

    /**
     * A colg_id or course_id of 0 means nothing is selected yet, and areFieldsValid refuses to
     * save while either is 0. backlogs mirrors the backlog field and is kept in sync by the +/-
     * buttons, the text watcher and the checkbox.
     */
    int colg_id = 0, course_id = 0, backlogs = 0;
    /**
     * isFromEdit hides the step indicator, relabels the button SAVE, suppresses the logout menu
     * and makes a successful save return a result instead of moving to the next screen.
     */
    Boolean isFromEdit = false, isFromAccountSettings = false;
    /**
     * Only setScoresValues assigns this, setting it to true when a GRE or GMAT score is displayed.
     */
    Boolean isExamScoreSet = false;


    Tracker tracker;

    /**
     * The score strings start empty so a new profile shows the "add" links. Edit mode and
     * request-3 results overwrite them, possibly with null, which setScoresValues treats as no
     * score.
     */
    String gmat_score = "", gre_score = "", en_score  = "", url = "", en_label="TOEFL/IELTS";
    TextView enScoreTv, greScoreTv, enLabelTv, addEnScore, addGreScore, gretv;
    LinearLayout content_test_scores;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private UpdateCollegeName receiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_undergrad_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Listens for UPDATE_COLG so a college chosen elsewhere updates the label and colg_id
        // while this screen is alive.
        IntentFilter intentFilter = new IntentFilter("UPDATE_COLG");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new UpdateCollegeName();
        registerReceiver(receiver, intentFilter);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        colgText = findViewById(R.id.ug_colg_text);
        courseText = findViewById(R.id.ug_course_text);
        ugScoreLabel = findViewById(R.id.ug_label);
        ugScoreLimit = findViewById(R.id.ug_limit);
        scoreGroup = findViewById(R.id.ug_score_group);
        scoreEt = findViewById(R.id.input_gradscore);
        backlogsEt = findViewById(R.id.input_backlogs);
        backlogsCheckbox = findViewById(R.id.backlogsCheckbox);
        progressBar = findViewById(R.id.progressBar1);
        loadingLayout = findViewById(R.id.loadingLayout);
        nextBtn = findViewById(R.id.adddetails_next_btn);
        undergrad_score_note = findViewById(R.id.undergrad_score_note);
        content_test_scores = findViewById(R.id.content_test_scores);
        gretv = findViewById(R.id.gretxt);
        enScoreTv = findViewById(R.id.en_score);
        greScoreTv = findViewById(R.id.greScoreText);
        enLabelTv = findViewById(R.id.en_label);

        addEnScore = (TextView) findViewById(R.id.add_en_score);
        addGreScore = (TextView) findViewById(R.id.add_gre_score);

        // Must run after the views are found, because it writes into them, and before
        // setScoresValues, because it loads the score strings that method displays.
        getDataFromIntent();

        undergrad_score_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UndergradDetails.this);
                builder.setMessage(R.string.undergrad_score_note)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Switching the score type clears the typed score, since a CGPA out of 10 would be misread
        // as a percentage and vice versa. The label, hint and "/10" or "/100" suffix follow the
        // selected button.
        scoreGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                findViewById(R.id.scoreLayout).setVisibility(View.VISIBLE);
                if (checkedId == R.id.radio_cgpa) {
                    ugScoreLabel.setText("CGPA");
                    scoreEt.setHint("Eg. 7.5");
                    scoreEt.setText("");
                    ugScoreLimit.setText("/10");
                } else {
                    ugScoreLabel.setText("Percentage");
                    scoreEt.setHint("Eg. 65");
                    scoreEt.setText("");
                    ugScoreLimit.setText("/100");
                }
            }
        });

        // Request code 1 opens the college search. onActivityResult stores the returned colg_id
        // and name.
        findViewById(R.id.ug_colg_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UndergradDetails.this, SearchData.class);
                startActivityForResult(i, 1);
            }
        });

        // Request code 2 opens the same search screen with search_type 2 for courses. The result
        // fills course_id and courseText.
        findViewById(R.id.ug_course_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UndergradDetails.this, SearchData.class);
                i.putExtra("search_type", 2);
                startActivityForResult(i, 2);
            }
        });

        final Animation animSlideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide);
        final Animation animSlideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out);

        // Unchecking resets both the counter and the field to 0. saveChanges also sends 0 whenever
        // the box is unchecked, whatever the field holds.
        backlogsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LinearLayout inputLayout = ((LinearLayout) findViewById(R.id.input_layout_backlogs));
                if (isChecked) {
                    inputLayout.setAnimation(animSlideIn);
                    inputLayout.setVisibility(View.VISIBLE);
                    inputLayout.animate();
                } else {
                    backlogs = 0;
                    backlogsEt.setText("0");
                    inputLayout.setVisibility(View.GONE);
                    inputLayout.setAnimation(animSlideOut);
                }
            }
        });

        // Decrement stops at 0; increment has no upper bound. The setText call fires the text
        // watcher, which parses the same number back into backlogs.
        findViewById(R.id.decrement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backlogs > 0)
                    backlogs--;
                backlogsEt.setText(String.valueOf(backlogs));
            }
        });

        findViewById(R.id.increment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backlogs++;
                backlogsEt.setText(String.valueOf(backlogs));
            }
        });

        // Validation runs first and shows its own message on failure. Only valid input reaches the
        // network check, and only with a connection is the save task started.
        findViewById(R.id.adddetails_next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areFieldsValid()) {
                    CheckNetworkConnection cnc = new CheckNetworkConnection(UndergradDetails.this);
                    if (cnc.haveNetworkConnection())
                        new saveChanges().execute();
                    else
                        Snackbar.make(coordinatorLayout, "No internet connection", Snackbar.LENGTH_LONG).show();
                }
            }
        });



        // The test-score panel and the add button both open TestScoreActivity with request code 3
        // and index 0. onActivityResult then reloads the score strings and calls setScoresValues
        // again.
        content_test_scores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UndergradDetails.this, TestScoreActivity.class);
                i.putExtra("selectedtestIndex", 0);
                i.putExtra("isNotFromProfile", true);
                startActivityForResult(i, 3);
            }
        });

        findViewById(R.id.add_test_score).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UndergradDetails.this, TestScoreActivity.class);
                i.putExtra("selectedtestIndex", 0);
                i.putExtra("isNotFromProfile", true);
                startActivityForResult(i, 3);
            }
        });

        backlogsEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: clearing the field makes the length check set backlogs to 0.
                // Integer.parseInt("") then throws NumberFormatException, which is caught, so
                // backlogs stays 0. Typing "12" sets it to 12.
                try {
                    if (backlogsEt.getText().toString().trim().length() == 0)
                        backlogs = 0;
                    backlogs = Integer.parseInt(editable.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // tracker is assigned here. onResume uses it, and onResume always follows onCreate, so it
        // is set by then.
        setScoresValues();
        tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(
                GoogleAnalyticsApp.TrackerName.APP_TRACKER);
    }

    /**
     * An English score counts as present unless it is null, the literal "null", "N.A.", "NA" or
     * empty. A present score is shown with its label and the add link is hidden. GRE takes
     * priority over GMAT, and "0" counts as missing: with gre "0" and gmat "650", the GMAT branch
     * shows 650 labelled GMAT. When a score is missing, only a click listener is attached, and the
     * visibility of the add link and score text is left unchanged.
     */
    private void setScoresValues(){
        if (en_score != null && !en_score.equals("null") && !en_score.equals("N.A.") && !en_score.equals("NA") && !en_score.equals("")) {
            enScoreTv.setText(en_score);
            addEnScore.setVisibility(View.GONE);
            enScoreTv.setVisibility(View.VISIBLE);
            enLabelTv.setText(en_label);
        } else {
            addEnScore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(UndergradDetails.this, TestScoreActivity.class);
                    i.putExtra("selectedtestIndex", 0);
                    i.putExtra("isNotFromProfile", true);
                    startActivityForResult(i, 3);
                }
            });
        }

        if (!TextUtils.isEmpty(gre_score) && !gre_score.equals("NA") && !gre_score.equals("N.A.") && !gre_score.equals("0")){
            greScoreTv.setText(gre_score);
            addGreScore.setVisibility(View.GONE);
            greScoreTv.setVisibility(View.VISIBLE);
            gretv.setText("GRE");
            isExamScoreSet = true;
        }else if (!TextUtils.isEmpty(gmat_score) && !gmat_score.equals("NA") && !gmat_score.equals("N.A.") && !gmat_score.equals("0")) {
            greScoreTv.setText(gmat_score);
            gretv.setText("GMAT");
            addGreScore.setVisibility(View.GONE);
            greScoreTv.setVisibility(View.VISIBLE);
            isExamScoreSet = true;
        }else {
            // This add link passes selectedtestIndex 3, where the English-score links pass 0.
            addGreScore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(UndergradDetails.this, TestScoreActivity.class);
                    i.putExtra("selectedtestIndex", 3);
                    i.putExtra("isNotFromProfile", true);
                    startActivityForResult(i, 3);
                }
            });
        }
    }

    /**
     * Sends a screen-view hit every time the screen comes to the foreground, not only on first
     * creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("Adding undergrad details");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Extras are read only in edit mode. Otherwise every field keeps its default and the form
     * starts empty, with no score type chosen.
     */
    private void getDataFromIntent() {
        isFromEdit =  getIntent().getBooleanExtra("fromEdit", false);
        isFromAccountSettings = getIntent().getBooleanExtra("fromAccountSettings", false);
        if (isFromEdit) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            findViewById(R.id.step_layout).setVisibility(View.GONE);
            nextBtn.setText("SAVE");

            colg_id = getIntent().getIntExtra("colg_id", 0);
            if (getIntent().getStringExtra("colg_name") != null)
                colgText.setText(getIntent().getStringExtra("colg_name"));

            course_id = getIntent().getIntExtra("course_id", 0);
            if (getIntent().getStringExtra("course_name") != null)
                courseText.setText(getIntent().getStringExtra("course_name"));

            // score_key 1 means CGPA and 2 means percentage. Any other value shows the score
            // layout with no radio button checked, so validation will ask for a score.
            int scoreKey = getIntent().getIntExtra("score_key", 0);
            findViewById(R.id.scoreLayout).setVisibility(View.VISIBLE);

            //if cgpa is chosen
            if (scoreKey == 1) {
                // check() fires the radio listener, which clears scoreEt. The saved score is
                // therefore written after the check so it is not wiped.
                scoreGroup.check(R.id.radio_cgpa);
                ugScoreLabel.setText("CGPA");
                scoreEt.setHint("Eg. 7.5");
                scoreEt.setText(getIntent().getStringExtra("score"));
                ugScoreLimit.setText("/10");
            } else if (scoreKey == 2) { //if percentage is chosen
                scoreGroup.check(R.id.radio_percentage);
                ugScoreLabel.setText("Percentage");
                scoreEt.setHint("Eg. 65");
                scoreEt.setText(getIntent().getStringExtra("score"));
                ugScoreLimit.setText("/100");
            }

            // Checking the box fires its listener, which shows the input with an animation. The
            // count is written into the field afterwards, and the watcher parses it back into
            // backlogs.
            backlogs = getIntent().getIntExtra("backlogs", 0);
            if (backlogs > 0) {
                backlogsCheckbox.setChecked(true);
                findViewById(R.id.input_layout_backlogs).setVisibility(View.VISIBLE);
                backlogsEt.setText(String.valueOf(backlogs));
            }
            // Any of these is null when the caller omits the extra. setScoresValues, called later
            // in onCreate, treats null as no score.
            gre_score = getIntent().getStringExtra("gre_score");
            gmat_score= getIntent().getStringExtra("gmat_score");
            en_label = getIntent().getStringExtra("en_label");
            en_score = getIntent().getStringExtra("en_score");
        }
    }

    /**
     * Checks run in a fixed order: college, course, score type, empty score, score range. The
     * first failure shows a snackbar and returns false. The college and course messages offer an
     * OK action that reopens the matching picker. Example: CGPA "9.2" lies within 3–10 and passes;
     * percentage "30" is below 35 and fails.
     */
    private Boolean areFieldsValid() {
        // if ug college is not entered
        if (colg_id == 0) {
            Snackbar.make(coordinatorLayout, "Select undergrad college to proceed", Snackbar.LENGTH_LONG)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(UndergradDetails.this, SearchData.class);
                            startActivityForResult(i, 1);
                        }
                    }).show();
            return false;
        } else if (course_id == 0) { // if course is not entered
            Snackbar.make(coordinatorLayout, "Select undergrad course to proceed", Snackbar.LENGTH_LONG)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(UndergradDetails.this, SearchData.class);
                            i.putExtra("search_type", 2);
                            startActivityForResult(i, 2);
                        }
                    }).show();
            return false;
        } else if (scoreGroup.getCheckedRadioButtonId() == R.id.radio_cgpa) {
            String score = scoreEt.getText().toString();
            if (score.isEmpty()) {
                Snackbar.make(coordinatorLayout, "Enter undergrad score to proceed", Snackbar.LENGTH_LONG).show();
                return false;
            } else if (!isScoreInRange(score, 3, 10)) {
                Snackbar.make(coordinatorLayout, "Invalid undergrad score", Snackbar.LENGTH_LONG).show();
                return false;
            }
        } else if (scoreGroup.getCheckedRadioButtonId() == R.id.radio_percentage) {
            String score = scoreEt.getText().toString();
            if (score.isEmpty()) {
                Snackbar.make(coordinatorLayout, "Enter undergrad score to proceed", Snackbar.LENGTH_LONG).show();
                return false;
            } else if (!isScoreInRange(score, 35, 100)) {
                Snackbar.make(coordinatorLayout, "Invalid undergrad score", Snackbar.LENGTH_LONG).show();
                return false;
            }
        } else {
            Snackbar.make(coordinatorLayout, "Enter undergrad score to proceed", Snackbar.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Both bounds are inclusive: with min 35 and max 100, both "35" and "100" pass. Text that
     * Float.parseFloat rejects, such as "7.5.1", returns false.
     */
    private boolean isScoreInRange(String score, float min, float max) {
        try {
            float value = Float.parseFloat(score);
            return !(value < min || value > max);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Undoes the UI change made in onPreExecute, bringing the button back after a failed save or
     * before leaving the screen.
     */
    private void showHiddenButtons() {
        loadingLayout.setVisibility(View.GONE);
        nextBtn.setVisibility(View.VISIBLE);
    }

    /**
     * onPreExecute reads the form on the UI thread into nameValuePairs, and doInBackground posts
     * them. serverDown separates "no response at all" from a response reporting saved false or an
     * exception, and onPostExecute uses it to choose the message.
     */
    private class saveChanges extends AsyncTask<Void, Void, Boolean> {
        String url = "";
        Boolean serverDown = false;
        List<NameValuePair> nameValuePairs = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            SessionManagement sessionManagement = new SessionManagement(getApplicationContext());
            String userId = sessionManagement.getUserId();

            // A stored user id selects the edit endpoint for that user. Otherwise the add endpoint
            // is used.
            if (userId != null)
                this.url = Urls.BASE_URL + "user-profiles/edit/" + userId + ".json";
            else
                this.url = Urls.BASE_URL + "user-profiles/add.json";

            // The button is hidden and a spinner shown so the form cannot be submitted again while
            // the request is running.
            nextBtn.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            nameValuePairs.add(new BasicNameValuePair("ug_course_id", String.valueOf(course_id)));
            nameValuePairs.add(new BasicNameValuePair("ug_institute_id", String.valueOf(colg_id)));

            // ug_score_key is "2" for percentage and "1" for CGPA. The "0" case sends no ug_score
            // at all. Validation requires a checked button, so saves started from the next button
            // send 1 or 2.
            if (scoreGroup.getCheckedRadioButtonId() == R.id.radio_percentage) {
                nameValuePairs.add(new BasicNameValuePair("ug_score_key", "2"));
                nameValuePairs.add(new BasicNameValuePair("ug_score", "" + scoreEt.getText().toString().trim()));
            } else if (scoreGroup.getCheckedRadioButtonId() == R.id.radio_cgpa) {
                nameValuePairs.add(new BasicNameValuePair("ug_score_key", "1"));
                nameValuePairs.add(new BasicNameValuePair("ug_score", "" + scoreEt.getText().toString().trim()));
            }
            else
                nameValuePairs.add(new BasicNameValuePair("ug_score_key", "0"));

            //backlogs
            if (backlogsCheckbox.isChecked())
                nameValuePairs.add(new BasicNameValuePair("ug_backlogs", String.valueOf(backlogs)));
            else
                nameValuePairs.add(new BasicNameValuePair("ug_backlogs", "0"));

            // user_id is sent only outside edit mode and is null when the session has no user id.
            if (!isFromEdit)
                nameValuePairs.add(new BasicNameValuePair("user_id", userId));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                JsonParser jParser = new JsonParser(UndergradDetails.this);
                JSONObject jsonObject =
                        jParser.getJSONFromUrl(url, nameValuePairs);

                // The outcome is userProfile.saved from the response. A missing key throws
                // JSONException, which is caught and returns false, so the user sees "not saved"
                // rather than "something went wrong".
                if (jsonObject != null) {
                    Log.v("Response: ", jsonObject.toString());
                    return jsonObject.getJSONObject("userProfile").getBoolean("saved");
                } else {
                    serverDown = true;
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // There are three outcomes: no response shows a retry message, a true result
            // navigates, and anything else shows "not saved". In the last two failure cases the
            // button is restored.
            if (serverDown) {
                Snackbar.make(coordinatorLayout, "Something went wrong! Try again", Snackbar.LENGTH_LONG).show();
                showHiddenButtons();
            } else if (result) {
                // Edit mode returns RESULT_OK to the caller. The account-settings and sign-up
                // paths both record in the session that undergrad details were added, then open
                // InterestsForMasters with a slide transition.
                if (isFromEdit) {
                    setResult(RESULT_OK);
                    finish();
                } else if (isFromAccountSettings){
                    SessionManagement sessionManagement = new SessionManagement(UndergradDetails.this);
                    sessionManagement.setAreUndergradDetailsAdded(true);
                    Intent intent = new Intent(UndergradDetails.this, InterestsForMasters.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left);
                    showHiddenButtons();
                }
                else{
                    SessionManagement sessionManagement = new SessionManagement(UndergradDetails.this);
                    sessionManagement.setAreUndergradDetailsAdded(true);
                    Intent i = new Intent(UndergradDetails.this, InterestsForMasters.class);
                    // isFromEdit is always false in this branch, so this extra is false.
                    i.putExtra("fromEdit", isFromEdit);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left);
                    showHiddenButtons();
                    finish();
                }
            } else {
                showHiddenButtons();
                Snackbar.make(coordinatorLayout, "Your details were not saved.Try again", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Request 1 is the college picker, 2 the course picker and 3 the test scores. A result other
     * than RESULT_OK leaves the current values untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                colg_id = data.getIntExtra("colg_id", 0);
                colgText.setText(data.getStringExtra("colg_name"));
            }
        }
        else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                course_id = data.getIntExtra("course_id", 0);
                courseText.setText(data.getStringExtra("course_name"));
            }
        }
        else if (requestCode == 3) {
            if (resultCode == RESULT_OK){
                en_label = data.getStringExtra("en_label");
                en_score = data.getStringExtra("en_score");
                gre_score = data.getStringExtra("gre_score");
                gmat_score = data.getStringExtra("gmat_score");
                setScoresValues();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow is enabled only in edit mode (see getDataFromIntent) and simply closes the
        // screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.action_need_help) {
            Intent i = new Intent(UndergradDetails.this, HelpActivity.class);
            i.putExtra("from", UndergradDetails.class.getSimpleName());
            startActivity(i);
        }

        // Logout cancels all notifications, deletes the local database tables, clears the session
        // and closes this screen.
        if (id == R.id.btnLogout_AS) {
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancelAll();
            DatabaseHandler db = new DatabaseHandler(UndergradDetails.this);
            db.deleteTables();
            SessionManagement sessionManagement = new SessionManagement(UndergradDetails.this);
            sessionManagement.logoutUser();
            finish();
        }

        // Every item, handled or not, also falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The logout/help menu is inflated only outside edit mode. Returning true still shows the
        // (empty) options menu in edit mode.
        if (!isFromEdit)
            getMenuInflater().inflate(R.menu.menu_logout, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is wrapped and any failure is only logged.
        try {
            unregisterReceiver(receiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The edit and account-settings flows just close. In sign-up, back goes through
        // abortSignUpDialog instead of leaving directly.
        if (isFromEdit) {
            finish();
        }
        else if (this.isFromAccountSettings)
            finish();
        else
            CommonFunctionsKt.abortSignUpDialog(UndergradDetails.this);
    }

    /**
     * A non-static inner class, so it can write the activity's colgText and colg_id directly. It
     * acts only on the UPDATE_COLG action, defaulting the id to 0 when the extra is absent.
     */
    class UpdateCollegeName extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("UPDATE_COLG")){
                colgText.setText(intent.getStringExtra("colg_name"));
                colg_id = intent.getIntExtra("colg_id",0);
            }
        }
    }
}
