/*
 * The screen records where a user stands with one university course. It fetches that university's
 * course list and background image, and the user picks a course. The user then picks one of four
 * status codes; codes 1 to 3 need an application date, and codes 2 and 3 also need a decision
 * date. The choice is posted with an optional comment. The activity's fields are the shared state:
 * click handlers and the date listener write status, dateType, course_id and the date parts, and
 * checkFields, the details dialog and the addUnivApplication task read them later. The status
 * buttons are revealed once a course is chosen, and saving starts only after checkFields passes
 * and the details dialog is closed by Add or Skip. After a save, dismissActivitywithStatus routes
 * the user onward, and a group join reported by the server is stored as a local notification row
 * and shown as a system notification.
 */
package in.mivinor.home;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import in.mivinor.R;
import in.mivinor.db.DatabaseHandler;
import in.mivinor.main.Main2Activity;
import in.mivinor.messages.view.activity.GroupChatActivity;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.notificationservices.MivinorFCMListener;
import in.mivinor.transcript.view.NotificationTranscriptActivity;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCourseAndStatus extends AppCompatActivity {
    /**
     * University name from the launching intent, shown in the header and the details dialog and
     * passed on to CourseNotFound.
     */
    String univ_name;
    /**
     * University id kept as a string because it is concatenated into request paths. onCreate fills
     * it from an int extra, so a missing extra becomes "0".
     */
    String univ_id = "";
    /**
     * The chosen course. course_id is posted as university_course_id and must be non-empty for
     * checkFields to pass. Both values are set either by the course list dialog or by
     * onActivityResult.
     */
    String course_id, course_name;
    TextView univNameText;
    TextView univRegionText;
    TextView selectCourse;
    TextView btnDone;
    TextView applicationDateText, decisionDateText, applicationsHeader, decisionDateLabel;
    /**
     * Picked dates as text in the "d MMM yyyy" pattern, or empty when not yet picked.
     * applicationDate is read by getMinDecisionDate and compared with decisionDate whenever the
     * application date changes.
     */
    String decisionDate = "";
    String applicationDate = "";
    /**
     * Day, month and year as decimal strings, with the month 1-based. They are posted as
     * applied_date[...] and decision_date[...] parts. checkFields tests only the day strings to
     * decide whether a date was picked.
     */
    String decision_day = "", decision_year = "", decision_month = "", application_day = "", application_year = "", application_month = "";
    TextView radioGroup_btn1, radioGroup_btn2, radioGroup_btn3, radioGroup_btn4;
    EditText commentEt;

    /**
     * 0 means no status chosen yet, and the four status buttons set 1 to 4. The value decides
     * which date rows are visible, what checkFields demands, the dialog text and colours, and
     * which fields addUnivApplication posts.
     */
    int status = 0;
    /**
     * Tells the shared dateSetListener which date to write: 1 for the application date, 2 for the
     * decision date. Each date row's click handler sets it just before opening its picker.
     */
    int dateType = 1;
    CardView applicationCard, loanCard;
    TextView showLoanBtn, laterBtn;
    RelativeLayout applicationDatelayout, decisionDateLayout;
    SessionManagement session;
    CheckNetworkConnection checkNetworkConnection;
    /**
     * Parallel lists: entry i of univCourseList is the label for the id at entry i of
     * univCourseId. They must be filled and cleared together so that a list position maps to the
     * right id.
     */
    List<String> univCourseId, univCourseList;
    ConstraintLayout rootLayout;
    /**
     * Entry flags from the launching intent. They decide where dismissActivitywithStatus sends the
     * user, and fromUnivPage also preselects status 4.
     */
    boolean fromUnivPage = false, isFromScholarship = false, isFromFindProfile = false;
    ImageView univ_background;
    ProgressBar dialogProgress;
    LinearLayout statusGroup;
    /**
     * One slide-in animation, reused both for the status buttons and for their label row when they
     * are revealed.
     */
    Animation slideIn;
    /**
     * Notification built in onCreate for a mail-service prompt; tapping it opens the transcript
     * notification screen on top of the main activity.
     */
    Notification notification;
    private static final String TAG = SelectCourseAndStatus.class.getSimpleName();
    private DatabaseHandler databaseHandler;
    private static int CATEGORY_NOTIFICATION_TRANSCRIPT = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_course_and_status);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        databaseHandler = new DatabaseHandler(SelectCourseAndStatus.this);
        slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_bottom);
        setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        checkNetworkConnection = new CheckNetworkConnection(this);
        univCourseId = new ArrayList<>();
        univCourseList = new ArrayList<>();
        Intent intent = getIntent();
        // This local int shadows the String field of the same name; it is converted into that
        // field further down.
        int univ_id = intent.getIntExtra("univ_id", 0);
        univ_name = intent.getStringExtra("univ_name");
        fromUnivPage = intent.getBooleanExtra("fromUnivPage", false);
        isFromScholarship = intent.getBooleanExtra("isFromScholarship", false);
        isFromFindProfile = intent.getBooleanExtra("isFromFindProfile", false);

        session = new SessionManagement(this);
        rootLayout = (ConstraintLayout) findViewById(R.id.rootLayout);
        statusGroup = findViewById(R.id.radioGroup_status);
        univ_background = (ImageView) findViewById(R.id.toolbar_background);

        univNameText = (TextView) findViewById(R.id.univName);
        selectCourse = (TextView) findViewById(R.id.selectCourse);
        decisionDateText = (TextView) findViewById(R.id.decision_date);
        applicationDateText = (TextView) findViewById(R.id.application_date);
        decisionDateLabel = (TextView) findViewById(R.id.decision_date_label);
        univRegionText = findViewById(R.id.regionText);
        // The region label is read straight from an intent extra and is not fetched from the
        // server.
        univRegionText.setText(getIntent().getStringExtra("univ_region"));
        loanCard = findViewById(R.id.loanCard);

        commentEt = findViewById(R.id.comment_text);

        dialogProgress = findViewById(R.id.dialogProgress);
        applicationCard = findViewById(R.id.decisionCard);
        applicationsHeader = findViewById(R.id.applicationsHeader);
        btnDone = findViewById(R.id.btnDone);
        showLoanBtn = findViewById(R.id.showLoanBtn);
        laterBtn = findViewById(R.id.laterBtn);

        decisionDateLayout = findViewById(R.id.decision_date_layout);
        applicationDatelayout = findViewById(R.id.application_date_layout);

        radioGroup_btn1 = findViewById(R.id.radioGroup_btn1);
        radioGroup_btn2 = findViewById(R.id.radioGroup_btn2);
        radioGroup_btn3 = findViewById(R.id.radioGroup_btn3);
        radioGroup_btn4 = findViewById(R.id.radioGroup_btn4);

        univNameText.setText(univ_name);
        this.univ_id = String.valueOf(univ_id);
        // When online, the background image is fetched from the server; when offline, the bundled
        // default image is loaded at once.
        if (checkNetworkConnection.haveNetworkConnection()) {
            new SelectCourseAndStatus.GetUniversityImage().execute(new String[]{this.univ_id});
        } else
            Glide.with(this).load(R.drawable.profile_background).into(univ_background);

        //get courses of particular university
        if (checkNetworkConnection.haveNetworkConnection()) {
            // The course list is fetched once at start when online, so the course dialog opens
            // without a tap. Unlike the selectCourse click, this path shows no offline message.
            new SelectCourseAndStatus.getUnivCourses().execute(new String[]{this.univ_id});
        }
        selectCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getUnivCourses only appends, so both lists are emptied before a refetch;
                // otherwise every course would be listed twice.
                univCourseId.clear();
                univCourseList.clear();
                if (checkNetworkConnection.haveNetworkConnection())
                    new SelectCourseAndStatus.getUnivCourses().execute(SelectCourseAndStatus.this.univ_id);
                else
                    Snackbar.make(rootLayout, "No internet connection", Snackbar.LENGTH_SHORT).show();
            }
        });

        final View divider = findViewById(R.id.divider);
        // Status 1 shows only the application date row and hides the divider between the two date
        // rows.
        radioGroup_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 1;
                resetButtonBackground();
                radioGroup_btn1.setBackgroundColor(getResources().getColor(R.color.blue_700));
                radioGroup_btn1.setTextColor(Color.WHITE);
                divider.setVisibility(View.INVISIBLE);
                applicationDatelayout.setVisibility(View.VISIBLE);
                decisionDateLayout.setVisibility(View.GONE);
            }
        });
        // Status 2 shows both date rows. If no application date has been picked yet (the text
        // still reads "SELECT"), the decision row is disabled and faded to alpha 0.1. onDateSet
        // re-enables it once an application date is set.
        radioGroup_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom();
                resetButtonBackground();
                radioGroup_btn2.setBackgroundColor(getResources().getColor(R.color.green_500));
                radioGroup_btn2.setTextColor(Color.WHITE);
                divider.setVisibility(View.VISIBLE);
                applicationDatelayout.setVisibility(View.VISIBLE);
                decisionDateLayout.setVisibility(View.VISIBLE);
                if (applicationDateText.getText().toString().equals("SELECT")) {
                    decisionDateLayout.setEnabled(false);
                    decisionDateLayout.setAlpha(0.1f);
                }
                decisionDateLabel.setText("Admit Date");
                // A decision date picked under another status is recoloured green so the chip
                // matches the admit choice.
                if (!decisionDate.isEmpty())
                    decisionDateText.setBackgroundResource(R.drawable.custom_button_green);
                status = 2;
            }
        });
        // Status 3 behaves like status 2 but is labelled Reject Date and uses red for the decision
        // chip.
        radioGroup_btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom();
                resetButtonBackground();
                radioGroup_btn3.setBackgroundColor(getResources().getColor(R.color.red_400));
                radioGroup_btn3.setTextColor(Color.WHITE);
                divider.setVisibility(View.VISIBLE);
                applicationDatelayout.setVisibility(View.VISIBLE);
                decisionDateLayout.setVisibility(View.VISIBLE);
                if (applicationDateText.getText().toString().equals("SELECT")) {
                    decisionDateLayout.setEnabled(false);
                    decisionDateLayout.setAlpha(0.1f);
                }
                decisionDateLabel.setText("Reject Date");
                if (!decisionDate.isEmpty())
                    decisionDateText.setBackgroundResource(R.drawable.custom_button_red);
                status = 3;
            }
        });
        // Status 4 hides both date rows, so checkFields and addUnivApplication ask for and send no
        // dates.
        radioGroup_btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetButtonBackground();
                radioGroup_btn4.setBackgroundColor(getResources().getColor(R.color.yellow_700));
                radioGroup_btn4.setTextColor(Color.WHITE);
                applicationDatelayout.setVisibility(View.GONE);
                decisionDateLayout.setVisibility(View.GONE);
                status = 4;
            }
        });
        // This runs after the status 4 listener is registered, so performClick takes the same path
        // as a real tap.
        if (fromUnivPage)
            radioGroup_btn4.performClick();

        // The decision picker opens on today and is bounded above by today. When an application
        // date exists, it is also bounded below by that date.
        decisionDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                // dateType is set before the dialog shows so that dateSetListener writes the
                // decision fields, not the application fields.
                dateType = 2;
                DatePickerDialog dialog = new DatePickerDialog(
                        SelectCourseAndStatus.this,
                        dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                dialog.getDatePicker().setMaxDate(new Date().getTime());
                if (!applicationDate.isEmpty()) {
                    // getMinDecisionDate returns the start of the application day in epoch
                    // milliseconds, so the same day as the application remains selectable.
                    long minDate = getMinDecisionDate(applicationDate);
                    dialog.getDatePicker().setMinDate(minDate);
                }
                dialog.show();

            }
        });


        // The application picker allows today and earlier, with no lower bound.
        applicationDatelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                dateType = 1;
                DatePickerDialog dialog = new DatePickerDialog(
                        SelectCourseAndStatus.this,
                        dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                dialog.getDatePicker().setMaxDate(new Date().getTime());
                dialog.show();
            }
        });

        // The synthetic back stack puts Main2Activity, with its declared parents, under
        // NotificationTranscriptActivity, so pressing back from the notification target lands in
        // the main screen.
        Intent resultIntent = new Intent(this, NotificationTranscriptActivity.class);
        Intent pIntent = new Intent(this, Main2Activity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(Main2Activity.class);
        stackBuilder.addNextIntent(pIntent);
        stackBuilder.addNextIntent(resultIntent);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent has its
        // extras updated instead of a second one being created.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notification = new NotificationCompat.Builder(this)
                .setGroup("Mivinor-service")
                .setContentTitle("Mail Service")
                .setSmallIcon(R.drawable.notification_white_logo)
                .setContentText("Did you know Mivinor Provides the Mail Service to your University")
                .setPriority(Notification.PRIORITY_HIGH | Notification.FLAG_HIGH_PRIORITY)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setGroupSummary(true)
                .setContentIntent(resultPendingIntent).build();

        // Auto-cancel removes the notification from the shade once it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Done validates first; the details dialog opened on success leads to the actual save.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Status selected", "" + status);

                if (checkFields(status))
                    showDetailsDialog();
            }
        });
        // The later and loan buttons only become visible after a successful admit save (status 2)
        // in addUnivApplication.onPostExecute.
        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissActivitywithStatus();
            }
        });
        showLoanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The routing exit runs first, and the browser view intent is then started on top
                // of wherever that exit leads.
                dismissActivitywithStatus();
                Uri uri = Uri.parse("https://app.example/services/loan-assistance?utm_source=app&utm_medium=menu");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });

    }

    /**
     * Turns a stored application date back into epoch milliseconds for DatePicker.setMinDate. It
     * parses with the same "d MMM yyyy" pattern and default locale that dateSetListener uses to
     * format, so its own output always round-trips. A null, empty, literal "null" or unparseable
     * string gives 0. Example: the text written for day 5 of a month parses to midnight of that
     * day in the device time zone.
     */
    private long getMinDecisionDate(String applicationDate) {
        Log.d("spl-test", "getMinDecisionDate: ");
        SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy");
        if (applicationDate != null && !applicationDate.equals("null") && !applicationDate.isEmpty()) {
            try {
                Date date = formatter.parse(applicationDate);
                return date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0;
        }
        return 0;
    }

    /**
     * Posting defers the scroll until after the layout pass that applies the visibility changes
     * the status handler just made. It scrolls to a vertical offset of 100 pixels, not to the true
     * end of the content.
     */
    private void scrollToBottom() {
        final NestedScrollView nestedScrollView = findViewById(R.id.nestedScrollView);
        nestedScrollView.post(new Runnable() {
            @Override
            public void run() {
                nestedScrollView.smoothScrollTo(0, 100);
            }
        });
    }

    /**
     * Result from CourseNotFound, which both course dialogs start with request code 1. On
     * RESULT_OK the returned course_id is taken as is, and the name is shown only when non-null.
     * The status group is then revealed the same way the course dialog's dismiss listener does it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String course_name_notFound = data.getStringExtra("course_name");
                course_id = data.getStringExtra("course_id");
                course_name = course_name_notFound;
                if (course_name_notFound != null) {
                    selectCourse.setText(course_name_notFound);
                }
                statusGroup.setAnimation(slideIn);
                statusGroup.setVisibility(View.VISIBLE);
                LinearLayout label_layout = findViewById(R.id.statusLabelLayout);
                label_layout.setAnimation(slideIn);
                label_layout.setVisibility(View.VISIBLE);
                statusGroup.animate();
                label_layout.animate();
                findViewById(R.id.applicationsHeader).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the university's courses for the user's course category into the two parallel lists,
     * then opens the selection dialog or explains why it cannot.
     */
    private class getUnivCourses extends AsyncTask<String, Void, Void> {

        Boolean serverDown = false;
        Boolean noResultsFound = false;
        /**
         * Placeholder only; onPreExecute replaces it with the category stored in the session.
         */
        int category_id = 1;
        /**
         * The progress dialog is created with the task and is non-cancelable, so the screen is
         * blocked while courses load.
         */
        ProgressDialog progressDialog = new ProgressDialog(SelectCourseAndStatus.this);
        String url;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading courses");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            url = Urls.BASE_URL + "universities/reviews/";
            SessionManagement session = new SessionManagement(SelectCourseAndStatus.this);
            category_id = session.getCourseCategoryId();
        }

        @Override
        protected Void doInBackground(String... params) {
            String univ_id = params[0];
            // Example: id 42 with category 3 makes the path
            // "universities/reviews/42.json?course-category-id=3" after the base URL.
            url += univ_id + ".json?course-category-id=" + category_id;
            try {
                JSONObject json = new JsonParser(SelectCourseAndStatus.this).getJSONFromUrl_re(url);
                // A null response counts as the server being down. A response without the expected
                // keys throws instead and is caught below, which leaves both flags false.
                if (json != null) {
                    JSONArray universityCourses = json.getJSONObject("university").getJSONArray("university_courses");
                    if (universityCourses.length() == 0)
                        noResultsFound = true;
                    else {
                        for (int i = 0; i < universityCourses.length(); i++) {
                            JSONObject d = universityCourses.getJSONObject(i);
                            String degree = d.getString("degree");

                            String courseName;
                            // The degree is appended in parentheses unless it is empty or the
                            // literal text "null". For example, name "MS" with degree "CS" becomes
                            // "MS (CS)".
                            if (TextUtils.isEmpty(degree) || degree.equals("null")) {
                                courseName = d.getJSONObject("course").getString("name");
                            } else {
                                courseName = d.getJSONObject("course").getString("name") + " (" + degree + ")";
                            }
                            // Label and id are added in the same iteration to keep the two lists
                            // index-aligned.
                            univCourseList.add(courseName);
                            univCourseId.add(d.getString("id"));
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
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            if (serverDown)
                Snackbar.make(rootLayout, "Something went wrong! Please try again", Snackbar.LENGTH_LONG).show();
            else if (noResultsFound) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SelectCourseAndStatus.this);
                alertDialogBuilder.setTitle("Select Course");
                alertDialogBuilder.setMessage("No courses found in your interested course group");
                alertDialogBuilder.setNegativeButton("More courses", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent resultIntent = new Intent(SelectCourseAndStatus.this, CourseNotFound.class);
                        // univ_id here resolves to the activity's string field, not the local
                        // variable in doInBackground.
                        resultIntent.putExtra("univ_id", univ_id);
                        resultIntent.putExtra("univ_name", univ_name);
                        startActivityForResult(resultIntent, 1);
                    }
                });


                // OK only closes the dialog; the user can then tap selectCourse to retry.
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            } else
                showCoursesDialog();
        }
    }


    /**
     * Builds a single-choice list over univCourseList with nothing preselected (-1). Tapping a row
     * writes course_id and course_name at once, even before OK is pressed.
     */
    private void showCoursesDialog() {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, R.layout.my_single_choice_list_item, univCourseList);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.FullscreenAlertDialog);
        builder.setTitle("Select Course");
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.v("Selected position", "" + which);
                course_id = univCourseId.get(which);
                course_name = univCourseList.get(which);
            }
        });
        // Other courses opens CourseNotFound, and its choice comes back through onActivityResult.
        builder.setNegativeButton("Other courses", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent resultIntent = new Intent(SelectCourseAndStatus.this, CourseNotFound.class);
                resultIntent.putExtra("univ_id", univ_id);
                resultIntent.putExtra("univ_name", univ_name);
                startActivityForResult(resultIntent, 1);
            }
        });
        // This fires however the dialog closes: OK, Other courses or back. It reveals the status
        // group only when a course name is set, which includes one picked in an earlier session of
        // the dialog.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (course_name != null && !course_name.isEmpty()) {
                    selectCourse.setText(course_name);
                    statusGroup.setAnimation(slideIn);
                    statusGroup.setVisibility(View.VISIBLE);
                    LinearLayout label_layout = findViewById(R.id.statusLabelLayout);
                    label_layout.setAnimation(slideIn);
                    label_layout.setVisibility(View.VISIBLE);
                    statusGroup.animate();
                    label_layout.animate();
                    findViewById(R.id.applicationsHeader).setVisibility(View.VISIBLE);
                }
            }
        });
        // A null listener just creates the OK button; its real handler is attached after show().
        builder.setPositiveButton("OK", null);

        final AlertDialog listdialog = builder.create();
        listdialog.show();
        // getButton only returns the button after show(). Replacing its click listener stops
        // AlertDialog's automatic dismiss, so the dialog stays open until a course is selected.
        Button b = listdialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (course_id != null && !course_id.isEmpty()) {
                    listdialog.dismiss();
                } else Toast.makeText(SelectCourseAndStatus.this, "Select course", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks, in order, the status, the course, the application day for statuses 1 to 3, and the
     * decision day for statuses 2 and 3. It stops at the first gap with a snackbar and returns
     * false, and status 4 needs only a course. Example: status 3 with an application date but no
     * decision date gives the decision chip a red border and returns false.
     */
    private Boolean checkFields(int status) {
        if (status == 0) {
            Snackbar.make(rootLayout, "Select application status", Snackbar.LENGTH_LONG).show();
            return false;
        } else if (course_id == null || course_id.isEmpty()) {
            Snackbar.make(rootLayout, "Select course", Snackbar.LENGTH_LONG).show();
            return false;
        } else {
            if (status > 0 && status <= 3) {
                // Null and empty day strings are treated alike, as a missing date.
                if (application_day == null) {
                    applicationDateText.setBackgroundResource(R.drawable.custom_border_red);
                    applicationDateText.setTextColor(ContextCompat.getColor(this, R.color.red_700));
                    Snackbar.make(rootLayout, "Select application date", Snackbar.LENGTH_LONG).show();
                    return false;
                } else if (application_day.isEmpty()) {
                    applicationDateText.setBackgroundResource(R.drawable.custom_border_red);
                    applicationDateText.setTextColor(ContextCompat.getColor(this, R.color.red_700));
                    Snackbar.make(rootLayout, "Select application date", Snackbar.LENGTH_LONG).show();
                    return false;
                }
                if (status == 2 || status == 3) {
                    if (decision_day == null) {
                        decisionDateText.setBackgroundResource(R.drawable.custom_border_red);
                        decisionDateText.setTextColor(ContextCompat.getColor(this, R.color.red_700));
                        Snackbar.make(rootLayout, "Select decision date", Snackbar.LENGTH_LONG).show();
                        return false;
                    } else if (decision_day.isEmpty()) {
                        decisionDateText.setBackgroundResource(R.drawable.custom_border_red);
                        decisionDateText.setTextColor(ContextCompat.getColor(this, R.color.red_700));
                        Snackbar.make(rootLayout, "Select decision date", Snackbar.LENGTH_LONG).show();
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Shared by both pickers; dateType decides whether the application or the decision date is
     * written. The picker's month is 0-based, so it is shifted by one. Example: day 5 with month
     * index 2 becomes "5-3-<year>", which the lenient dd-MM-yyyy parser accepts, and it is
     * reformatted as 5 followed by the short month name and the year.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Log.d("year", "" + year);
                month = month + 1;
                String date = String.valueOf(dayOfMonth) + "-" + String.valueOf(month) + "-" + String.valueOf(year);
                SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
                SimpleDateFormat outputFormat = new SimpleDateFormat("d MMM yyyy");
                try {

                    // The decision chip is green for status 2 and red for anything else.
                    if (dateType == 2) {
                        if (status == 2)
                            decisionDateText.setBackgroundResource(R.drawable.custom_button_green);
                        else
                            decisionDateText.setBackgroundResource(R.drawable.custom_button_red);
                        decisionDateText.setTextColor(Color.parseColor("#FFFFFF"));

                        Date date_inputFormat = inputFormat.parse(date);
                        decisionDate = outputFormat.format(date_inputFormat);
                        decisionDateText.setText(decisionDate);
                        // The parts are taken from the picker's ints, not from the formatted text,
                        // so they are plain numbers without padding.
                        decision_day = String.valueOf(dayOfMonth);
                        decision_month = String.valueOf(month);
                        decision_year = String.valueOf(year);
                    } else {
                        applicationDateText.setBackgroundResource(R.drawable.custom_button_blue);
                        applicationDateText.setTextColor(Color.parseColor("#FFFFFF"));
                        Date date_inputFormat = inputFormat.parse(date);
                        applicationDate = outputFormat.format(date_inputFormat);
                        applicationDateText.setText(applicationDate);

                        // This re-enables the decision row that the status 2 and 3 handlers
                        // disable while no application date exists.
                        decisionDateLayout.setEnabled(true);
                        decisionDateLayout.setAlpha(1f);
                        application_day = String.valueOf(dayOfMonth);
                        application_month = String.valueOf(month);
                        application_year = String.valueOf(year);

                        // If the new application date falls after an existing decision date, the
                        // decision is cleared back to "SELECT" with blank parts, so checkFields
                        // will ask for it again. Equal dates keep the decision because after() is
                        // strict.
                        if (decisionDate != null && !decisionDate.isEmpty()) {
                            try {
                                if (outputFormat.parse(applicationDate).after(outputFormat.parse(decisionDate))) {
                                    decisionDateText.setBackgroundResource(R.drawable.custom_border_grey);
                                    decisionDateText.setTextColor(Color.parseColor("#000000"));
                                    decisionDate = "";
                                    decisionDateText.setText("SELECT");
                                    decision_day = "";
                                    decision_month = "";
                                    decision_year = "";

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * Asks for optional free-text details before saving. The question string depends on
         * status, which checkFields has already ensured is not 0.
         */
        private void showDetailsDialog() {


            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_application_details);
            TextView question = dialog.findViewById(R.id.question_text);
            switch (status) {
                case 1:
                    question.setText(R.string.applied_details_question);
                    break;
                case 2:
                    question.setText(R.string.admit_details_question);
                    break;
                case 3:
                    question.setText(R.string.reject_details_question);
                    break;
                case 4:
                    question.setText(R.string.interested_details_question);
                    break;
            }

            final EditText editText = dialog.findViewById(R.id.dialog_edit_text);
        editText.setHint("Enter details here");

        TextView univNameText = dialog.findViewById(R.id.dialog_univ_name);
        univNameText.setText(univ_name);
        TextView courseNameText = dialog.findViewById(R.id.dialog_univ_course_name);
        courseNameText.setText(course_name);
        // The header, icon and Add button are coloured by status through
        // setBackgroundColorAndIcon.
        setBackgroundColorAndIcon(dialog.findViewById(R.id.header_background), (TextView) dialog.findViewById(R.id.icon), (AppCompatButton) dialog.findViewById(R.id.btnAdd));
        // Add posts the typed text and Skip posts an empty comment. Both dismiss the dialog first,
        // so it is gone before the save's progress UI appears.
        dialog.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                addApplication(editText.getText().toString());
            }
        });
        dialog.findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                addApplication("");
            }
        });

        // Tints the edit text's background underline grey.
        editText.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.grey_500), PorterDuff.Mode.SRC_IN);
        dialog.show();

    }

    /**
     * Sets the dialog's icon glyph and colours for statuses 1 to 4. Any other value only sets the
     * primary colour on the background and leaves the icon text and button colour unchanged.
     */
    private void setBackgroundColorAndIcon(View background, TextView icon, AppCompatButton dialogButton) {
        switch (status) {
            case 1:
                icon.setText("\uf08d");
                dialogButton.setTextColor(ContextCompat.getColor(this, R.color.blue_500));
                background.setBackgroundColor(ContextCompat.getColor(this, R.color.blue_500));
                break;
            case 2:
                icon.setText("\uf2bb");
                dialogButton.setTextColor(ContextCompat.getColor(this, R.color.green_700));
                background.setBackgroundColor(ContextCompat.getColor(this, R.color.green_700));
                break;
            case 3:
                icon.setText("\uf05e");
                dialogButton.setTextColor(ContextCompat.getColor(this, R.color.red_700));
                background.setBackgroundColor(ContextCompat.getColor(this, R.color.red_700));
                break;
            case 4:
                icon.setText("\uf005");
                dialogButton.setTextColor(ContextCompat.getColor(this, R.color.yellow_700));
                background.setBackgroundColor(ContextCompat.getColor(this, R.color.yellow_700));
                break;
            default:
                background.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                break;
        }
    }

    /**
     * Posts the chosen status, then updates the screen according to the reply. A new instance is
     * created for each save, so nameValuePairs always starts empty.
     */
    private class addUnivApplication extends AsyncTask<String, Void, Void> {
        boolean saved = false;
        boolean serverDown = false;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        ProgressDialog progressDialog = new ProgressDialog(SelectCourseAndStatus.this);
        /**
         * grpStatus starts as "" so the equals check in onPostExecute works when the reply has no
         * groupStatus.
         */
        String grpID, grpName, grpMsg, grpStatus = "";
        /**
         * Default message, shown when a save fails without an error string from the server.
         */
        String url, error = "Something went wrong";
        boolean groupStatus;

        @Override
        protected void onPreExecute() {
            // For an admit, the form is swapped for the loan card with an inline spinner instead
            // of a blocking dialog; onPostExecute swaps it back if the save fails.
            if (status == 2) {
                applicationsHeader.setVisibility(View.GONE);
                applicationCard.setVisibility(View.GONE);
                btnDone.setVisibility(View.GONE);
                loanCard.setVisibility(View.VISIBLE);
                dialogProgress.setVisibility(View.VISIBLE);
            } else {
                progressDialog.setMessage("Saving");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            SessionManagement session = new SessionManagement(SelectCourseAndStatus.this);
            // User, course and status are added on the UI thread; the comment and date parts are
            // appended in doInBackground.
            nameValuePairs.add(new BasicNameValuePair("user_id", session.getUserId()));
            nameValuePairs.add(new BasicNameValuePair("university_course_id", course_id));
            nameValuePairs.add(new BasicNameValuePair("status", String.valueOf(status)));

            url = Urls.BASE_URL + "application-statuses/edit.json";

        }


        @Override
        protected Void doInBackground(String... params) {
            String comments = params[0];
            nameValuePairs.add(new BasicNameValuePair("comments", comments));
            // Application date parts go with statuses 1 to 3 and decision date parts with 2 and 3,
            // matching what checkFields required.
            if (status != 4) {
                Log.d("Adding applied date", "Day -" + application_day);
                Log.d("Adding applied date", "Month -" + application_month);
                Log.d("Adding applied date", "Year -" + application_year);
                nameValuePairs.add(new BasicNameValuePair("applied_date[year]", application_year));
                nameValuePairs.add(new BasicNameValuePair("applied_date[month]", application_month));
                nameValuePairs.add(new BasicNameValuePair("applied_date[day]", application_day));

            }
            if (status == 2 || status == 3) {
                Log.d("Adding decision date", "Day -" + decision_day);
                Log.d("Adding decision date", "Month -" + decision_month);
                Log.d("Adding decision date", "Year -" + decision_year);
                nameValuePairs.add(new BasicNameValuePair("decision_date[year]", decision_year));
                nameValuePairs.add(new BasicNameValuePair("decision_date[month]", decision_month));
                nameValuePairs.add(new BasicNameValuePair("decision_date[day]", decision_day));
            }

            JSONObject savedStatus;
            try {
                JsonParser jsonParser = new JsonParser(SelectCourseAndStatus.this);
                // The pairs are sent to the edit endpoint through JsonParser; a null reply marks
                // the server as down.
                savedStatus = jsonParser.getJSONFromUrl(url,nameValuePairs);
                if(savedStatus!=null) {
                    Log.v("Response", "" + savedStatus.toString());
                    // Expected reply: an applicationStatus object with a boolean saved, an
                    // optional error string, and an optional groupStatus object carrying msg,
                    // groupIdFirestore, status and groupName.
                    JSONObject jsonObject = savedStatus.getJSONObject("applicationStatus");
                    saved = savedStatus.getJSONObject("applicationStatus").getBoolean("saved");
                    if(jsonObject.has("error")){
                        error = savedStatus.getJSONObject("applicationStatus").getString("error");
                    }else
                        error = "Something went wrong";
                    // Only the presence of groupStatus is recorded here; its four fields are read
                    // just below.
                    groupStatus=savedStatus.getJSONObject("applicationStatus").has("groupStatus");
                    if(groupStatus){
                        grpMsg=savedStatus.getJSONObject("applicationStatus").getJSONObject("groupStatus").getString("msg");
                        grpID=savedStatus.getJSONObject("applicationStatus").getJSONObject("groupStatus").getString("groupIdFirestore");
                        grpStatus=savedStatus.getJSONObject("applicationStatus").getJSONObject("groupStatus").getString("status");
                        grpName=savedStatus.getJSONObject("applicationStatus").getJSONObject("groupStatus").getString("groupName");

                    }
                }else{
                    serverDown = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The blocking dialog is only shown for statuses other than 2, hence the isShowing
            // check.
            if (progressDialog!= null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A failed admit save restores the form hidden in onPreExecute so the user can try
            // again.
            if ((serverDown || !saved) && status == 2) {
                dialogProgress.setVisibility(View.GONE);
                loanCard.setVisibility(View.GONE);
                applicationsHeader.setVisibility(View.VISIBLE);
                applicationCard.setVisibility(View.VISIBLE);
                btnDone.setVisibility(View.VISIBLE);
            }
            if (!serverDown) {
                if (saved) {
                    dialogProgress.setVisibility(View.GONE);
                    SessionManagement session = new SessionManagement(SelectCourseAndStatus.this);
                    // Both session flags are set after any successful save, whatever the status.
                    session.setUnivApplicationsAdded(true);
                    session.setUniversityStatusAdded(true);
                    // When the server reports a successful group join, a row is stored with type
                    // 11 and an unread flag of "1". The title and action name both hold the group
                    // name, the action id holds the group id, and the timestamp uses the pattern
                    // yyyy-MM-dd'T'HH:mm:ssZ in the US locale, ending in an offset such as +0000.
                    // A system notification for the group follows.
                    if(grpStatus.equals("success")) {
                        HashMap<String, String> notifyHashMap = new HashMap<String, String>();
                        String pattern = "yyyy-MM-dd'T'HH:mm:ssZ";
                        DateFormat df = new SimpleDateFormat(pattern, Locale.US);
                        String date = df.format(new Date());
                        notifyHashMap.put("notification_type_id", String.valueOf(11));
                        notifyHashMap.put("notification_title", grpName);
                        notifyHashMap.put("notification_content", grpMsg);
                        notifyHashMap.put("notification_action_id", grpID);
                        notifyHashMap.put("notification_timestamp", date);
                        notifyHashMap.put("notification_action_name", grpName);
                        notifyHashMap.put("notification_unread", "1");
                        databaseHandler.insertNotifications(notifyHashMap);
                        sendNotification(grpID, grpName, grpMsg);
                    }

                    // After an admit, the trigger and admits flags are set and the loan and later
                    // choices are shown; the user leaves the screen through either of them.
                    if (status == 2) {
                        session.setIsTriggered(true); //Is trigger set
                        session.setAdmitsAdded(true);
                        showLoanBtn.setVisibility(View.VISIBLE);
                        laterBtn.setVisibility(View.VISIBLE);
                    }
                    // The other statuses show a non-cancelable dialog; its dismiss button, the
                    // only way out, routes through dismissActivitywithStatus.
                    if (status == 4 || status == 1 || status == 3) {

                        final Dialog dialog = new Dialog(SelectCourseAndStatus.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_email_service);
                        dialog.setCancelable(false);
                        dialog.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                dismissActivitywithStatus();
                            }
                        });
                        // The reply can arrive after the user has left. Showing a dialog on a
                        // finishing or destroyed activity fails, so it is skipped then.
                        if(!isFinishing()&&!isDestroyed()) {
                            dialog.show();
                        }
                    }

                } else
                    Snackbar.make(rootLayout, error, Snackbar.LENGTH_LONG).show();
            } else
                Snackbar.make(rootLayout, "Oh Snap! Something went wrong! Please try again", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Checks the connection before starting the save. When offline nothing is sent, the details
     * dialog is already closed, and the user can press Done again.
     */
    private void addApplication(String comment) {
        if (checkNetworkConnection.haveNetworkConnection()) {
            new SelectCourseAndStatus.addUnivApplication().execute(new String[]{comment});
        } else
            Snackbar.make(rootLayout, "No internet connection", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Chooses where to go after a save. Callers from the university page or scholarships simply
     * return. The find-profile flow returns to the main screen with fragmentCode 5, and any other
     * caller opens the main screen's profile.
     */
    private void dismissActivitywithStatus() {
        if (fromUnivPage || isFromScholarship)
            finish();
        else if (isFromFindProfile) {
            Intent mainActivityIntent = new Intent(this, Main2Activity.class);
            mainActivityIntent.putExtra("fragmentCode", 5);
            // With CLEAR_TOP, if Main2Activity is already in the task, the activities above it,
            // including this one, are closed instead of a second copy being stacked.
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivityIntent);
        } else {
            Intent mainActivityIntent = new Intent(this, Main2Activity.class);
            mainActivityIntent.putExtra("openProfile", true);
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivityIntent);
        }
    }

    /**
     * Reads the university's background image name from the same reviews endpoint the course fetch
     * uses, without the category parameter.
     */
    public class GetUniversityImage extends AsyncTask<String, Void, Void> {
        String url, imageUrl = "";

        @Override
        protected void onPreExecute() {
            // The URL is rebuilt for each instance, so repeated executes never stack path
            // segments.
            url = Urls.BASE_URL;
        }

        @Override
        protected Void doInBackground(String... params) {
            url += "universities/reviews/" + params[0] + ".json";
            Log.d("Image url", url);
            JSONObject jsonObject;
            try {
                jsonObject = new JsonParser(SelectCourseAndStatus.this).getJSONFromUrl_re(url);
                if (jsonObject != null) {
                    Log.d("Response", jsonObject.toString());
                    JSONObject univJason = jsonObject.getJSONObject("university");
                    imageUrl = univJason.getString("bg_image");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The image view is made visible whether or not a server image was found.
            univ_background.setVisibility(View.VISIBLE);
            // Util.isValidImageName decides whether to use the server's name. An accepted name is
            // prefixed with the SERVER_IMAGE_URL string resource to form the full address;
            // otherwise the bundled default is loaded.
            if (Util.isValidImageName(imageUrl)) {
                Log.d("Image url ", imageUrl);
                String image_src = getResources().getString(R.string.SERVER_IMAGE_URL) + imageUrl;
                Glide.with(SelectCourseAndStatus.this).load(image_src).into(univ_background);

            } else
                Glide.with(SelectCourseAndStatus.this).load(R.drawable.profile_background).into(univ_background);

        }
    }

    /**
     * Posts a high-priority notification for a group conversation; tapping it opens
     * GroupChatActivity with the group flag and the conversation id and name.
     */
    private void sendNotification(String conv_id, String conv_name, String msg) {
        Intent intent = new Intent(this, GroupChatActivity.class);
        intent.putExtra("group", true);
        intent.putExtra("conversation_id", conv_id);
        intent.putExtra("conversation_name", conv_name);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and
        // replaces its extras with this group's.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, MivinorFCMListener.channelId)
                .setSmallIcon(R.drawable.notification_white_logo)
                .setContentTitle(conv_name)
                .setContentText(msg)
                .setAutoCancel(true)
                .setLights(ContextCompat.getColor(this, R.color.colorPrimary), 1000, 1000)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setChannelId(MivinorFCMListener.channelId)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 on, a notification needs a channel; creating one with an existing id does
        // not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(MivinorFCMListener.channelId,
                    MivinorFCMListener.channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(chan);
        }
        Notification notification = notificationBuilder.build();
        // OR keeps the flags the builder already set and adds auto-cancel.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed id 11 means a newer group notification from this method replaces an earlier
        // one still in the shade.
        notificationManager.notify(11 /* ID of notification */, notification);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu inflated here has no item handled by onOptionsItemSelected; that method only
        // reacts to the toolbar home button.
        getMenuInflater().inflate(R.menu.menu_view_category_posts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes directly, without the routing in dismissActivitywithStatus.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns all four status buttons to the grey unselected look. Each status handler calls this
     * first and then highlights its own button, so only one button ever looks selected.
     */
    void resetButtonBackground() {
        int colour = getResources().getColor(R.color.grey_600);
        radioGroup_btn1.setTextColor(colour);
        radioGroup_btn2.setTextColor(colour);
        radioGroup_btn3.setTextColor(colour);
        radioGroup_btn4.setTextColor(colour);
        Drawable background = getResources().getDrawable(R.drawable.custom_border_grey2);
        radioGroup_btn1.setBackground(background);
        radioGroup_btn2.setBackground(background);
        radioGroup_btn3.setBackground(background);
        radioGroup_btn4.setBackground(background);
    }
}
