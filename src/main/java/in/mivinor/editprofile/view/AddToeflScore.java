/*
 * Screen for entering one English test result (IELTS, TOEFL or PTE) with its total score and test
 * date, and saving it to the user's profile on the server. onCreate prefills the form from intent
 * extras when the session says a result already exists, and it wires up the radio group, the date
 * picker and the save button. Save runs areFieldsValid, then a network check, then the saveChanges
 * task. That task reads shared fields such as exam_type, totalstr and en_day, en_month and
 * en_year, which the picker and validation fill in. On a saved response it records the exam key in
 * the session and finishes with RESULT_OK, carrying the server's type, score and date; the back
 * control finishes with RESULT_CANCELED.
 */
package in.mivinor.editprofile.view;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import in.mivinor.R;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddToeflScore extends AppCompatActivity {

    CoordinatorLayout coordinatorLayout;
    RadioGroup radioGroup;
    /**
     * Exam code: 0 until chosen, 1 IELTS, 2 TOEFL, 3 PTE. The same numbers are read from the
     * "type" extra, sent as en_exam_key and returned in the result intent.
     */
    int exam_type = 0;
    EditText totalScoreEt;
    TextView totalLimit, readingLimit, listeningLimit, speakingLimit, writingLimit, examname;
    AppCompatButton selectDateBtn;
    Tracker tracker;
    /**
     * dateInMivinorFormat is the text shown on the date button. enSystemDateFormat is
     * year-month-day without zero padding, and the server's en_exam_date replaces it before it is
     * returned.
     */
    String dateInMivinorFormat = "", enSystemDateFormat = "";
    /**
     * Score text: validation refreshes it from the field, and a successful response overwrites it
     * with the server's value.
     */
    String totalstr = "";
    /**
     * Checked last in validation. It is set only by a picked date or a non-empty prefilled date,
     * and it is cleared whenever the exam choice changes.
     */
    boolean is_date_selected = false;

    /**
     * Stores the picked day, month and year as separate strings for the request, then turns the
     * date button orange and shows the formatted date on it.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String dateSelectedString = "";
            // DatePicker months are zero-based, so January arrives as 0 and is shifted to 1 before
            // any string is built.
            int month = monthOfYear + 1;
            dateSelectedString = String.valueOf(dayOfMonth) + "-" + String.valueOf(month) + "-" + String.valueOf(year);
            SimpleDateFormat parseFormat = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat displayFormat = new SimpleDateFormat("d MMM yyyy");
            try {
                is_date_selected = true;
                en_day = String.valueOf(dayOfMonth);
                en_month = String.valueOf(month);
                en_year = String.valueOf(year);
                // Parsing with dd-MM-yyyy accepts the unpadded day and month built above. The
                // display pattern then gives an unpadded day, a short month name and the
                // four-digit year.
                dateInMivinorFormat = displayFormat.format(parseFormat.parseObject(dateSelectedString));
                enSystemDateFormat = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(dayOfMonth);
                selectDateBtn.setTextColor(Color.parseColor("#FFFFFF"));
                selectDateBtn.setText(dateInMivinorFormat);
                selectDateBtn.setBackgroundDrawable(ContextCompat.getDrawable(AddToeflScore.this, R.drawable.custom_button_orange));

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Date parts sent as en_exam_date[day], [month] and [year]. They are filled by the picker or,
     * when editing, by the intent extras, and stay null if neither ran.
     */
    String en_day;
    String en_month;
    String en_year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_toefl_score);



        // Leaving by the back control returns RESULT_CANCELED with an empty intent, so the caller
        // sees no new values.
        findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        });

        // Tracker used by onResume to report this screen.
        tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        radioGroup = findViewById(R.id.en_exam_group);
        totalScoreEt = findViewById(R.id.total_e);
        totalLimit = findViewById(R.id.total_label_e);
        examname = findViewById(R.id.exam_name_e);
        selectDateBtn = findViewById(R.id.select_date);

        SessionManagement sessionManagement = new SessionManagement(this);

        // Prefill happens only when the session records an existing result; otherwise the form
        // starts blank with no exam checked.
        if (sessionManagement.isEnAdded()) {
            exam_type = getIntent().getIntExtra("type", 0);
            dateInMivinorFormat = getIntent().getStringExtra("en_date");
            en_day = getIntent().getStringExtra("en_day");
            en_month = getIntent().getStringExtra("en_month");
            en_year = getIntent().getStringExtra("en_year");
            totalstr = getIntent().getStringExtra("total_score");

            // A date extra holding the literal text "null" is treated like an absent or empty one,
            // leaving the button in its unselected grey state.
            if (dateInMivinorFormat == null || dateInMivinorFormat.isEmpty() || dateInMivinorFormat.equals("null")) {
                is_date_selected = false;
                selectDateBtn.setText("SELECT DATE");
                selectDateBtn.setTextColor(ContextCompat.getColor(this, R.color.grey_700));
                selectDateBtn.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.custom_border_grey));
            } else {
                is_date_selected = true;
                selectDateBtn.setTextColor(Color.parseColor("#FFFFFF"));
                selectDateBtn.setText(dateInMivinorFormat);
                selectDateBtn.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.custom_button_orange));
            }

            // radioGroup.check here runs before the change listener is attached further down, so
            // the listener's clearing of score and date does not wipe these prefilled values.
            if (exam_type == 2) {
                setInputTypeToTOEFL();
                radioGroup.check(R.id.radio_toefl);
                examname.setText("TOEFL");
                totalScoreEt.setText(totalstr);
                totalScoreEt.setHint("Eg.100");
                totalLimit.setText("/120");
                if (dateInMivinorFormat == null || dateInMivinorFormat.isEmpty() || dateInMivinorFormat.equals("null")) {
                    is_date_selected = false;
                    selectDateBtn.setText("SELECT DATE");
                    selectDateBtn.setTextColor(ContextCompat.getColor(this, R.color.grey_700));
                    selectDateBtn.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.custom_border_grey));

                } else {
                    is_date_selected = true;
                    selectDateBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    selectDateBtn.setText(dateInMivinorFormat);
                    selectDateBtn.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.custom_button_orange));
                }
            } else if (exam_type == 1) {
                radioGroup.check(R.id.radio_ielts);
                examname.setText("IELTS");
                totalScoreEt.setText(totalstr);
                totalScoreEt.setHint("Eg.5.5");
                totalLimit.setText("/9");
                setInputTypeToIELTS();
                if (dateInMivinorFormat == null || dateInMivinorFormat.isEmpty() || dateInMivinorFormat.equals("null")) {
                    is_date_selected = false;
                    selectDateBtn.setText("SELECT DATE");
                    selectDateBtn.setTextColor(ContextCompat.getColor(this, R.color.grey_700));
                    selectDateBtn.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.custom_border_grey));
                } else {
                    is_date_selected = true;
                    selectDateBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    selectDateBtn.setText(dateInMivinorFormat);
                    selectDateBtn.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.custom_button_orange));
                }
            } else if (exam_type == 3) {
                radioGroup.check(R.id.radio_pte);
                examname.setText("PTE");
                totalScoreEt.setText(totalstr);
                totalScoreEt.setHint("Eg.40");
                totalLimit.setText("/90");
                setInputTypeToPTE();
                if (dateInMivinorFormat == null || dateInMivinorFormat.isEmpty() || dateInMivinorFormat.equals("null")) {
                    is_date_selected = false;
                    selectDateBtn.setText("SELECT DATE");
                    selectDateBtn.setTextColor(ContextCompat.getColor(this, R.color.grey_700));
                    selectDateBtn.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.custom_border_grey));
                } else {
                    is_date_selected = true;
                    selectDateBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    selectDateBtn.setText(dateInMivinorFormat);
                    selectDateBtn.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.custom_button_orange));
                }
            }
        }

        // Each switch clears the score and the date flag, updates the maximum label and hint, and
        // swaps the input limits. A date picked for one exam must therefore be picked again after
        // changing exam.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_ielts) {
                    examname.setText("IELTS");
                    totalScoreEt.setHint("Eg.5.5");
                    totalLimit.setText("/9");
                    totalScoreEt.setText("");
                    is_date_selected = false;
                    selectDateBtn.setText("SELECT DATE");
                    selectDateBtn.setTextColor(ContextCompat.getColor(AddToeflScore.this, R.color.grey_700));
                    selectDateBtn.setBackgroundDrawable(ContextCompat.getDrawable(AddToeflScore.this, R.drawable.custom_border_grey));
                    setInputTypeToIELTS();

                } else if (checkedId == R.id.radio_toefl) {
                    examname.setText("TOEFL");
                    totalLimit.setText("/120");
                    totalScoreEt.setText("");
                    totalScoreEt.setHint("Eg.100");
                    is_date_selected = false;
                    selectDateBtn.setText("SELECT DATE");
                    selectDateBtn.setTextColor(ContextCompat.getColor(AddToeflScore.this, R.color.grey_700));
                    selectDateBtn.setBackgroundDrawable(ContextCompat.getDrawable(AddToeflScore.this, R.drawable.custom_border_grey));
                    setInputTypeToTOEFL();
                } else if (checkedId == R.id.radio_pte) {
                    examname.setText("PTE");
                    totalLimit.setText("/90");
                    totalScoreEt.setHint("Eg.40");
                    totalScoreEt.setText("");
                    setInputTypeToPTE();
                    is_date_selected = false;
                    selectDateBtn.setText("SELECT DATE");
                    selectDateBtn.setTextColor(ContextCompat.getColor(AddToeflScore.this, R.color.grey_700));
                    selectDateBtn.setBackgroundDrawable(ContextCompat.getDrawable(AddToeflScore.this, R.drawable.custom_border_grey));
                }
            }
        });

        // Validation runs first, so its messages show even offline; only a valid form with a
        // connection starts the upload task.
        findViewById(R.id.save_changes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areFieldsValid()) {
                    CheckNetworkConnection checkNetworkConnection = new CheckNetworkConnection(AddToeflScore.this);

                    if (checkNetworkConnection.haveNetworkConnection()) {
                        new saveChanges().execute();
                    } else {
                        Snackbar.make(coordinatorLayout, "No internet connection", Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });

        selectDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                // The dialog opens on today's date.
                DatePickerDialog dialog = new DatePickerDialog(AddToeflScore.this, dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                // A maximum one second before now keeps future days out of the picker while today
                // stays selectable.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                dialog.show();
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen-view hit each time the activity resumes.
        tracker.setScreenName("Adding TOEFL/IELTS/PTE score");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Reads the score and sets exam_type from the checked button. It then checks, in order, that a
     * score is present, that it is in range and that a date was picked. The first failing check
     * shows its snackbar and leaves the result false. For example, TOEFL "121" fails the range
     * check, while PTE "45" with a picked date passes.
     */
    private Boolean areFieldsValid() {

        Boolean isValid = false;
        totalstr = totalScoreEt.getText().toString();

        if (radioGroup.getCheckedRadioButtonId() == R.id.radio_ielts) {
            exam_type = 1;
            if (totalstr.isEmpty() || totalstr == null) {
                Snackbar.make(coordinatorLayout, "Please Enter Score", Snackbar.LENGTH_LONG).show();

            } else if (!isIeltsScoreValid(parseScoreOrNaN(totalstr))) {
                Snackbar.make(coordinatorLayout, "Invalid score", Snackbar.LENGTH_LONG).show();

            } else if (!is_date_selected) {
                Snackbar.make(coordinatorLayout, "Please Select Date", Snackbar.LENGTH_LONG).show();

            } else {
                isValid = true;
            }
        } else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_toefl) {
            exam_type = 2;
            if (totalstr.isEmpty() || totalstr == null) {
                Snackbar.make(coordinatorLayout, "Please Enter score", Snackbar.LENGTH_LONG).show();
            } else if (Float.parseFloat(totalstr) < 0 || Float.parseFloat(totalstr) > 120) {
                Snackbar.make(coordinatorLayout, "Invalid score", Snackbar.LENGTH_LONG).show();
            } else if (!is_date_selected) {
                Snackbar.make(coordinatorLayout, "Please Select Date", Snackbar.LENGTH_LONG).show();

            } else {
                isValid = true;
            }
        } else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_pte) {
            exam_type = 3;
            if (totalstr.isEmpty() || totalstr == null) {
                Snackbar.make(coordinatorLayout, "Enter score", Snackbar.LENGTH_LONG).show();
            } else if (Float.parseFloat(totalstr) < 10 || Float.parseFloat(totalstr) > 90) {
                Snackbar.make(coordinatorLayout, "Invalid score", Snackbar.LENGTH_LONG).show();
            } else if (!is_date_selected) {
                Snackbar.make(coordinatorLayout, "Please Select Date", Snackbar.LENGTH_LONG).show();
            } else {
                isValid = true;
            }
        } else {
            // Reached when no button is checked, which is the starting state of a new entry.
            Snackbar.make(coordinatorLayout, "Select exam to proceed", Snackbar.LENGTH_LONG).show();
        }
        return isValid;
    }

    // IELTS bands run from 0 to 9 in steps of 0.5
    private Boolean isIeltsScoreValid(Float number) {
        // Range check first: 9.5 and -1 are rejected here, while 9 and 0 pass through.
        if (number > 9.0 || number < 0) {
            return false;
        }
        // The remainder test keeps half-band steps: 6.5 % 0.5 is 0 and passes, while 6.3 leaves
        // about 0.3 and fails. NaN passes both range comparisons above, but its remainder is NaN,
        // which is not 0, so it returns false.
        if (number % 0.5 != 0) {
            return false;
        } else {
            return true;
        }
    }

    // Text that is not a number gives NaN, which isIeltsScoreValid rejects.
    private Float parseScoreOrNaN(String text) {
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    /**
     * Three characters fit a band such as "6.5". The key listener, set last, limits typing to
     * digits and a dot.
     */
    private void setInputTypeToIELTS() {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(3);
        totalScoreEt.setFilters(filterArray);
        totalScoreEt.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        totalScoreEt.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
    }


    /**
     * Up to three digits, enough for 120, on an integer number keyboard.
     */
    private void setInputTypeToTOEFL() {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(3);
        totalScoreEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        totalScoreEt.setFilters(filterArray);
    }

    /**
     * Two digits are enough for the PTE maximum of 90.
     */
    private void setInputTypeToPTE() {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(2);
        totalScoreEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        totalScoreEt.setFilters(filterArray);
    }

    /**
     * One-shot upload task. onPreExecute builds the request on the main thread from the activity's
     * fields. doInBackground sends it and copies the server's values back into those fields, and
     * onPostExecute reports the outcome. A new instance is created for each save because an
     * AsyncTask runs only once.
     */
    private class saveChanges extends AsyncTask<Void, Void, Boolean> {
        String url = "";
        /**
         * Set true only when the parser returns null; exceptions leave it false.
         */
        Boolean serverDown = false;

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        ProgressDialog progressDialog = new ProgressDialog(AddToeflScore.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Saving");
            progressDialog.show();

            String userId = new SessionManagement(getApplicationContext()).getUserId();
            // Profile edit endpoint for the logged-in user, for example BASE_URL followed by
            // user-profiles/edit/42.json for user id 42.
            url = Urls.BASE_URL + "user-profiles/edit/" + userId + ".json";

            // exam_type was just set by areFieldsValid, so it matches the checked button.
            nameValuePairs.add(new BasicNameValuePair("en_exam_key", exam_type + ""));
            nameValuePairs.add(new BasicNameValuePair("en_exam_score", totalstr));
            nameValuePairs.add(new BasicNameValuePair("en_exam_date[day]",en_day));
            nameValuePairs.add(new BasicNameValuePair("en_exam_date[month]",en_month));
            nameValuePairs.add(new BasicNameValuePair("en_exam_date[year]",en_year));
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                JsonParser jParser = new JsonParser(AddToeflScore.this);
                // Network call made off the main thread; a null result is treated as the server
                // being unreachable.
                JSONObject jsonObject = jParser.getJSONFromUrl(url, nameValuePairs);

                if (jsonObject != null) {
                    Log.v("Response: ", jsonObject.toString());
                    // A missing key or wrong type throws and lands in the catch, which returns
                    // false without setting serverDown, so the user sees the not-saved message.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("userProfile");
                    // Server values replace the local ones, so the result intent carries what was
                    // actually stored.
                    totalstr = jsonObject1.getString("en_exam_score");
                    exam_type = jsonObject1.getInt("en_exam_key");
                    enSystemDateFormat = jsonObject1.getString("en_exam_date");
                    return jsonObject1.getBoolean("saved");
                } else {
                    serverDown = true;
                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A null response shows the retry message, while a false or unreadable response shows
            // the not-saved message.
            if (serverDown) {
                Snackbar.make(coordinatorLayout, "Something went wrong! Try again", Snackbar.LENGTH_LONG).show();
            } else {
                if (saved) {
                    // Marks a result as existing, so the next opening of this screen prefills from
                    // extras, and stores the exam key.
                    new SessionManagement(AddToeflScore.this).setIsEnAdded(true);
                    new SessionManagement(AddToeflScore.this).setEnExamKey(exam_type);

                    Intent intent = new Intent();
                    intent.putExtra("type", exam_type);
                    intent.putExtra("total_score", totalstr);
                    // The returned date is the server's en_exam_date string, not the display text
                    // shown on the button.
                    intent.putExtra("en_date", enSystemDateFormat);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Snackbar.make(coordinatorLayout, "Your test score was not saved", Snackbar.LENGTH_LONG).show();
                }
            }

        }
    }
}
