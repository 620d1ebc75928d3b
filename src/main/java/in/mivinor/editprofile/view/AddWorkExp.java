/*
 * Lets the user add a new work experience entry, or edit one passed in the launching intent, and
 * then posts it to the server. Company, job position and city are chosen in SearchData, which is
 * started for a result with request codes 1, 2 and 3 and search types 5, 6 and 7. All date pickers
 * share one listener, and dateType tells it whether to fill the start or the end fields. On
 * submit, areFieldsValid stops at the first missing value and shows a Snackbar for it. When every
 * check passes and a network is present, saveChanges builds form pairs on the UI thread, posts
 * them in the background, and on success either returns RESULT_OK or opens WorkExList.
 */
package in.mivinor.editprofile.view;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import in.mivinor.R;
import in.mivinor.editprofile.model.WorkExModel;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddWorkExp extends AppCompatActivity {

    static final String TAG = "AddWorkExp";
    /**
     * Ids come from SearchData results or from the edited record; 0 means nothing was picked from
     * the list, and onPreExecute then sends the matching name text instead of the id.
     */
    int organization_id = 0;
    int position_id = 0;
    int city_id = 0;

    String organization_name = "";
    String position = "";
    /**
     * Display text in myDateFormat, such as "5 Mar 2021"; an empty end_date means no end date has
     * been chosen.
     */
    String start_date = "";
    String end_date = "";

    // 1 = start date is being picked, 2 = end date is being picked
    int dateType = 0;
    /**
     * Read from the "fromEdit" extra; it selects the prefill path in onCreate and the edit URL in
     * saveChanges.
     */
    Boolean fromEdit = false;
    /**
     * Server id of the record being edited; it is placed in the edit URL.
     */
    int work_id = 0;

    /**
     * Parses the day-month-year string that onDateSet builds from picker values, such as
     * "5-3-2021".
     */
    SimpleDateFormat systemDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Display format, giving for example "5 Mar 2021"; it also parses stored display dates back
     * into Date objects in edit mode.
     */
    SimpleDateFormat myDateFormat = new SimpleDateFormat("d MMM yyyy");
    /**
     * Used only for the end-after-start check in areFieldsValid; null means the date was never
     * parsed.
     */
    Date startDateInSystemFormat;
    Date endDateInSystemFormat;

    /**
     * Date parts as strings with a 1-based month; saveChanges posts them as the from_date[...] and
     * to_date[...] fields.
     */
    String start_day, start_month, start_year;
    String end_day, end_month, end_year;

    RadioGroup jobTypeGroup;

    TextView companyText;
    TextView jobPositionText;

    TextView startDateText;
    TextView endDateText;

    TextView cityText;
    TextView descText;
    CoordinatorLayout coordinatorLayout;

    Switch currentlyWorkingSwitch;
    Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_work_exp);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        jobTypeGroup = findViewById(R.id.job_type_group);
        companyText = findViewById(R.id.company_name_text);
        jobPositionText = findViewById(R.id.job_title_text);
        startDateText = findViewById(R.id.start_date);
        endDateText = findViewById(R.id.end_date);
        cityText = findViewById(R.id.job_location_text);
        descText = findViewById(R.id.work_desc);
        currentlyWorkingSwitch = findViewById(R.id.currentlyWorkingSwitch);

        fromEdit = getIntent().getBooleanExtra("fromEdit", false);

        if (fromEdit) {

            // In edit mode the company and position rows get no click listeners, and these arrows
            // are hidden, so those two values cannot be changed.
            findViewById(R.id.arrow1).setVisibility(View.GONE);
            findViewById(R.id.arrow2).setVisibility(View.GONE);
            WorkExModel work = (WorkExModel) getIntent().getSerializableExtra("details");
            work_id = work.getId();

            organization_id = work.getCompany_id();
            position_id = work.getPosition_id();
            city_id = work.getCity_id();

            start_date = work.getStartDate();
            end_date = work.getEndDate();

            // A non-empty end date means the job has ended. The switch listener is attached
            // further down in onCreate, so this setChecked call does not run it and cannot clear
            // end_date.
            if (!end_date.isEmpty()) {
                currentlyWorkingSwitch.setChecked(false);
                endDateText.setText(end_date);
                endDateText.setTextColor(Color.parseColor("#FFFFFF"));
                endDateText.setBackgroundResource(R.drawable.custom_button_grey);

                end_day = work.getEndDay();
                end_month = work.getEndMonth();
                end_year = work.getEndYear();

                endDateText.setClickable(true);
                endDateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dateType = 2;
                        // Opens at the stored end date. Stored months are 1-based and
                        // DatePickerDialog wants 0-based, so "3" becomes 2 for March. The max date
                        // is today, so future dates cannot be chosen.
                        DatePickerDialog dp = new DatePickerDialog(AddWorkExp.this,
                                dateSetListener,
                                Integer.parseInt(end_year), Integer.parseInt(end_month) - 1,
                                Integer.parseInt(end_day));
                        dp.getDatePicker().setMaxDate(new Date().getTime());
                        dp.show();
                    }
                });

                try {
                    // end_date is display text, so it is parsed with myDateFormat. If parsing
                    // fails, endDateInSystemFormat stays null and validation reports the dates as
                    // invalid.
                    endDateInSystemFormat = myDateFormat.parse(end_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            startDateText.setText(start_date);
            startDateText.setTextColor(Color.parseColor("#FFFFFF"));
            startDateText.setBackgroundResource(R.drawable.custom_button_grey);

            start_day = work.getStartDay();
            start_month = work.getStartMonth();
            start_year = work.getStartYear();
            companyText.setText(work.getCompanyName());
            jobPositionText.setText(work.getPosition());
            position = work.getPosition();
            organization_name = work.getCompanyName();

            cityText.setText(work.getCityName());
            descText.setText(work.getDescription());

            // Types 2 and 3 select part-time and internship; any other value keeps the layout's
            // default selection.
            int type = work.getType();
            if (type == 2) {
                jobTypeGroup.check(R.id.radio_parttime);
            } else if (type == 3) {
                jobTypeGroup.check(R.id.radio_internship);
            }

            try {
                startDateInSystemFormat = myDateFormat.parse(start_date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {

            // Only job_type 3 preselects internship; 0 or any other value keeps the default.
            int job_type = getIntent().getIntExtra("job_type", 0);
            if (job_type == 3) {
                jobTypeGroup.check(R.id.radio_internship);
            }

            findViewById(R.id.company_name_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddWorkExp.this, SearchData.class);
                    intent.putExtra("search_type", 5);
                    // Request code 1 is matched in onActivityResult to fill the company fields.
                    startActivityForResult(intent, 1);
                }
            });

            findViewById(R.id.job_title_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddWorkExp.this, SearchData.class);
                    intent.putExtra("search_type", 6);
                    startActivityForResult(intent, 2);
                }
            });
        }

        findViewById(R.id.sign_up_linear_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation runs before the network check, so missing fields are reported even
                // when offline.
                if (areFieldsValid()) {
                    if (new CheckNetworkConnection(AddWorkExp.this).haveNetworkConnection()) {

                        // A new task object is made on each submit because an AsyncTask instance
                        // can be executed only once.
                        new saveChanges().execute();

                    } else {
                        Snackbar.make(coordinatorLayout, "No internet connection", Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });

        findViewById(R.id.job_location_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddWorkExp.this, SearchData.class);
                intent.putExtra("search_type", 7);
                startActivityForResult(intent, 3);
            }
        });

        currentlyWorkingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the end field shows "Present" and stops taking clicks. end_date is
                // left as it is, but areFieldsValid and onPreExecute both skip end dates while the
                // switch is on.
                if (isChecked) {

                    endDateText.setTextColor(ContextCompat.getColor(AddWorkExp.this, R.color.grey_700));
                    endDateText.setText("Present");
                    endDateText.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    endDateText.setClickable(false);

                } else {
                    // Clearing end_date on uncheck forces a new end date to be picked before
                    // validation passes. Setting a click listener also makes the view clickable
                    // again, undoing setClickable(false).
                    end_date = "";
                    endDateText.setText("SELECT DATE");
                    endDateText.setBackgroundResource(R.drawable.custom_border_grey);
                    endDateText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Calendar mcurrentDate = Calendar.getInstance();
                            dateType = 2;
                            DatePickerDialog datePicker = new DatePickerDialog(AddWorkExp.this,
                                    dateSetListener,
                                    mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH),
                                    mcurrentDate.get(Calendar.DAY_OF_MONTH));
                            datePicker.getDatePicker().setMaxDate(new Date().getTime());
                            datePicker.show();
                        }
                    });
                }
            }
        });

        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentDate = Calendar.getInstance();
                // dateType must be set before the dialog is shown so that onDateSet writes the
                // start fields.
                dateType = 1;
                DatePickerDialog datePicker = new DatePickerDialog(AddWorkExp.this,
                        dateSetListener, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH),
                        mcurrentDate.get(Calendar.DAY_OF_MONTH));
                datePicker.getDatePicker().setMaxDate(new Date().getTime());
                datePicker.show();
            }
        });

        tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(
                GoogleAnalyticsApp.TrackerName.APP_TRACKER);

    }

    /**
     * Shared by every picker. Because monthOfYear is 0-based, year 2021, month 2, day 5 gives
     * "5-3-2021". That string is parsed with systemDateFormat and reformatted as "5 Mar 2021".
     * dateType 2 fills the end fields; any other value, including the initial 0, fills the start
     * fields.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            Log.d("year", "" + year);
            String currentDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            try {

                if (dateType == 2) {
                    endDateInSystemFormat = systemDateFormat.parse(currentDate);
                    end_date = myDateFormat.format(systemDateFormat.parseObject(currentDate));
                    endDateText.setText(end_date);
                    endDateText.setBackgroundResource(R.drawable.custom_button_grey);
                    endDateText.setTextColor(Color.parseColor("#FFFFFF"));
                    end_day = dayOfMonth + "";
                    end_month = (monthOfYear + 1) + "";
                    end_year = year + "";
                } else {

                    startDateInSystemFormat = systemDateFormat.parse(currentDate);
                    start_date = myDateFormat.format(systemDateFormat.parseObject(currentDate));
                    startDateText.setText(start_date);
                    startDateText.setBackgroundResource(R.drawable.custom_button_grey);
                    startDateText.setTextColor(Color.parseColor("#FFFFFF"));
                    start_day = dayOfMonth + "";
                    start_month = (monthOfYear + 1) + "";
                    start_year = year + "";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // A screen view hit is sent on every resume, not only on the first display.
        tracker.setScreenName("Adding Work experience");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes match the launches: 1 for company, 2 for position, 3 for city. A result
        // other than RESULT_OK, such as after pressing back, leaves the current values unchanged.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                organization_id = data.getIntExtra("organization_id", 0);
                organization_name = data.getStringExtra("organization_name");
                companyText.setText(organization_name);
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                position_id = data.getIntExtra("position_id", 0);
                position = data.getStringExtra("position");
                jobPositionText.setText(position);
            }
        } else if (requestCode == 3) {

            if (resultCode == RESULT_OK) {
                city_id = data.getIntExtra("city_id", 0);
                // The city name is only shown; only city_id is kept and posted.
                String city_name = data.getStringExtra("city_name");
                cityText.setText(city_name);
            }
        }

    }

    /**
     * Hides the keyboard, then checks company, position, start date, end date, date order and city
     * in that order. The first failure shows a Snackbar and the method returns false; most of
     * these Snackbars offer a SELECT action that reopens the matching picker. It returns true only
     * when no check fails.
     */
    private Boolean areFieldsValid() {

        Boolean allValid = false;

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // A company counts as given when it has either a nonzero id or a non-empty name; the same
        // rule applies to position.
        if (organization_id == 0 && organization_name.isEmpty()) {
            Snackbar.make(coordinatorLayout, "Select company to proceed", Snackbar.LENGTH_LONG).setAction("SELECT", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddWorkExp.this, SearchData.class);
                    intent.putExtra("search_type", 5);
                    startActivityForResult(intent, 1);

                }
            }).show();
        } else if (position_id == 0 && position.isEmpty()) {
            Snackbar.make(coordinatorLayout, "Select Job position to proceed", Snackbar.LENGTH_LONG).setAction("SELECT", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddWorkExp.this, SearchData.class);
                    intent.putExtra("search_type", 6);
                    startActivityForResult(intent, 2);

                }
            }).show();
        } else if (start_date.isEmpty()) {
            Snackbar.make(coordinatorLayout, "Select job joining date to proceed", Snackbar.LENGTH_LONG).setAction("SELECT", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar mcurrentDate = Calendar.getInstance();
                    dateType = 1;
                    DatePickerDialog datePicker = new DatePickerDialog(AddWorkExp.this,
                            dateSetListener, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH),
                            mcurrentDate.get(Calendar.DAY_OF_MONTH));
                    datePicker.getDatePicker().setMaxDate(new Date().getTime());
                    datePicker.show();
                }
            }).show();
        } else if (!currentlyWorkingSwitch.isChecked() && end_date.isEmpty()) {
            Snackbar.make(coordinatorLayout, "Select job end date to proceed", Snackbar.LENGTH_LONG).setAction("SELECT", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar mcurrentDate = Calendar.getInstance();
                    dateType = 2;
                    DatePickerDialog datePicker = new DatePickerDialog(AddWorkExp.this,
                            dateSetListener, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH),
                            mcurrentDate.get(Calendar.DAY_OF_MONTH));
                    datePicker.getDatePicker().setMaxDate(new Date().getTime());
                    datePicker.show();

                }
            }).show();

        } else if (!currentlyWorkingSwitch.isChecked() && (endDateInSystemFormat == null || startDateInSystemFormat == null
                || !(endDateInSystemFormat.after(startDateInSystemFormat)))) {
            Snackbar.make(coordinatorLayout, "Invalid From & To dates selected", Snackbar.LENGTH_LONG).show();
        } else if (city_id == 0) {

            Snackbar.make(coordinatorLayout, "Select job city to proceed", Snackbar.LENGTH_LONG).setAction("SELECT", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddWorkExp.this, SearchData.class);
                    intent.putExtra("search_type", 7);
                    startActivityForResult(intent, 3);

                }
            }).show();

        } else {
            allValid = true;
        }

        return allValid;
    }

    /**
     * Shows a progress dialog, builds the form in onPreExecute, posts it in doInBackground, and in
     * onPostExecute reports failure or finishes the screen.
     */
    private class saveChanges extends AsyncTask<Void, Void, Boolean> {

        /**
         * Set in onPreExecute and read in doInBackground, so the two always run in that order.
         */
        String url = "";
        /**
         * Set when the parser returns null, which marks a missing response rather than a rejected
         * save.
         */
        Boolean serverDown = false;

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        /**
         * Created when the task object is created, using the activity as its context.
         */
        ProgressDialog progressDialog = new ProgressDialog(AddWorkExp.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("Saving");
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            if (fromEdit) {
                // Edit posts to workExperiences/edit/<work_id>.json; add posts to
                // workExperiences/add.json.
                url = Urls.BASE_URL + "workExperiences/edit/" + work_id + ".json";
            } else {
                url = Urls.BASE_URL + "workExperiences/add.json";
            }

            nameValuePairs.add(new BasicNameValuePair("is_posted_by_user", "1"));
            // Sends either the id or the name, never both; an id of 0 sends organization_name.
            if (organization_id == 0) {
                nameValuePairs.add(new BasicNameValuePair("organization_name", organization_name));
            } else {
                nameValuePairs.add(new BasicNameValuePair("organization_id", "" + organization_id));
            }

            if (position_id == 0) {
                nameValuePairs.add(new BasicNameValuePair("job_position_title", position));
            } else {
                nameValuePairs.add(new BasicNameValuePair("job_position_id", "" + position_id));
            }

            nameValuePairs.add(new BasicNameValuePair("from_date[year]", start_year));
            nameValuePairs.add(new BasicNameValuePair("from_date[month]", start_month));
            nameValuePairs.add(new BasicNameValuePair("from_date[day]", start_day));

            // to_date fields are left out while the switch shows "Present", so the record has no
            // end date.
            if (!currentlyWorkingSwitch.isChecked()) {
                nameValuePairs.add(new BasicNameValuePair("to_date[year]", end_year));
                nameValuePairs.add(new BasicNameValuePair("to_date[month]", end_month));
                nameValuePairs.add(new BasicNameValuePair("to_date[day]", end_day));
            }
            nameValuePairs.add(new BasicNameValuePair("job_description", descText.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("city_id", "" + city_id));


            // Maps the checked radio button to job_type 1, 2 or 3; if none of the three is
            // checked, no job_type field is sent.
            if (jobTypeGroup.getCheckedRadioButtonId() == R.id.radio_fulltime) {
                nameValuePairs.add(new BasicNameValuePair("job_type", "1"));
            } else if (jobTypeGroup.getCheckedRadioButtonId() == R.id.radio_parttime) {
                nameValuePairs.add(new BasicNameValuePair("job_type", "2"));
            } else if (jobTypeGroup.getCheckedRadioButtonId() == R.id.radio_internship) {
                nameValuePairs.add(new BasicNameValuePair("job_type", "3"));
            }

            // Logs every form pair before the request is sent.
            for (int i = 0; i < nameValuePairs.size(); i++) {
                Log.d(TAG, "NVP " + i + " -> " + nameValuePairs.get(i));
            }

        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                JsonParser jsonParser = new JsonParser(AddWorkExp.this);
                JSONObject json = jsonParser.getJSONFromUrl(url, nameValuePairs);

                if (json == null) {
                    serverDown = true;
                    return false;
                }

                Log.d("Saving response", "-" + json.toString());
                JSONObject workEx = json.getJSONObject("workExperience");

                return workEx.getBoolean("saved");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            progressDialog.dismiss();
            // Both conditions are checked, although serverDown implies success is false; either
            // failure shows the same Snackbar.
            if (!serverDown && success) {

                SessionManagement sessionManagement = new SessionManagement(AddWorkExp.this);
                // The first successful save sets the session flag and opens WorkExList in place of
                // this screen. Later saves return RESULT_OK to the caller instead.
                if (sessionManagement.isWorkAdded()) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    sessionManagement.setIsWorkAdded(true);

                    finish();
                    startActivity(new Intent(AddWorkExp.this, WorkExList.class));
                }
            } else {
                Snackbar.make(coordinatorLayout, "Something went wrong! Please try again", Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
