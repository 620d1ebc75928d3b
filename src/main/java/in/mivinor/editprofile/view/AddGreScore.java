/*
 * Lets a user record a graduate admission exam, GRE or GMAT, either as already taken with scores
 * or as planned for a later date, and saves it to the user's profile on the server. onCreate finds
 * the views, restores earlier values from the launching Intent and SessionManagement, and installs
 * the listeners. A radio group picks the exam, a checkbox switches between taken and planned, and
 * one shared date listener fills the date of whichever exam selectedexam names. Save runs
 * areFieldsValid, checks connectivity, then starts saveChanges. That task builds form pairs on the
 * UI thread, posts them through JsonParser in the background and, on success, either reopens
 * Main2Activity or hands the values back to the caller as a result Intent. The listeners,
 * validation and the task share state only through fields: selectedexam, the score strings, each
 * exam's day, month and year, and the single display date.
 */
package in.mivinor.editprofile.view;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import in.mivinor.R;
import in.mivinor.main.Main2Activity;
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

/**
 * Form state is kept in plain fields, and onCreate rebuilds it from the launching Intent and
 * SessionManagement each time the activity is created.
 */
public class AddGreScore extends AppCompatActivity {

    /**
     * Header wording flips between asking when the exam was taken and when it is planned, as the
     * matching checkbox is ticked or unticked.
     */
    TextView dateHeaderTextGre, dateHeaderTextGmat;
    /**
     * A ticked box means the exam was already taken. It decides which score rows show, whether the
     * date picker allows past or future days, and which fields validation and save use.
     */
    AppCompatCheckBox cbGre, cbGmat;
    EditText verbalEtGre, quantEtGre, awaEtGre;
    EditText verbalEtGmat, quantEtGmat, awaETGmat,irEtGmat, totalEtGmat;
    /**
     * Parent view that every Snackbar message in this activity is attached to.
     */
    RelativeLayout coordinatorLayout;
    /**
     * Each button reads SELECT DATE in grey until a date is chosen, then shows the formatted date
     * in white on the orange drawable.
     */
    AppCompatButton selectDateBtn, selectDateBtnGmat;
    /**
     * The checked radio id, not selectedexam, decides which branch areFieldsValid runs.
     */
    private RadioGroup rgGrad;
    private LinearLayout llgmat, llgre;
    /**
     * GMAT score rows are always shown or hidden together by the checkbox listener and onCreate.
     */
    private RelativeLayout rlVerbalGmat,rlQuantGmat,rlIRGmat,rlawaGmat,rlTotalGmat;
    /**
     * Read at start for the stored exam key and the added flags; saveChanges writes the date and
     * exam key back.
     */
    private SessionManagement sessionManagement;
    /**
     * Date parts are plain numeric strings without zero padding, with a 1-based month, and are
     * sent as the three date fields on save.
     */
    String gre_day = "";
    String gre_month = "";
    String gre_year = "";
    String gmat_day = "";
    String gmat_month = "";
    String gmat_year = "";
    /**
     * Seeded from Intent extras and updated by the checkbox listeners, but read only in onCreate
     * to pick the initial layout and which field gets keyboard focus.
     */
    Boolean isAppearingForGre= false, isAppearingforGmat = false;
    /**
     * dateInMivinorFormat is shared by both exams and holds whichever date was set last. It is the
     * only date value that validation checks.
     */
    String verbal_score_gre = "", quant_score_gre = "", awa_score_gre = "", dateInMivinorFormat = "";
    /**
     * Filled from the GMAT EditTexts by areFieldsValid, then sent by saveChanges and returned as
     * result extras.
     */
    String verbal_score_gmat = "", quant_score_gmat = "", awa_score_gmat = "",ir_score_gmat = "", total_score_gmat = "";
    /**
     * Taken from the application object and used by onResume to report each screen view.
     */
    Tracker tracker;
    // 1 = GRE, 2 = GMAT
    private int selectedexam = 0;

    /**
     * Order matters here. Views are found first, then the layout is chosen from the stored exam
     * key. The checkbox listeners are installed before saved values are restored, so a restore
     * that ticks a box fires the listener's reset, and the restored values assigned afterwards
     * overwrite that reset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_gre_score);
        // The cast requires the application class to be GoogleAnalyticsApp; any other class makes
        // this throw ClassCastException at startup.
        tracker = ((GoogleAnalyticsApp) this.getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        // Both flags default to false when the caller sends no such extra.
        isAppearingForGre = getIntent().getBooleanExtra("gre_appeared", false);
        isAppearingforGmat = getIntent().getBooleanExtra("gmat_appeared", false);
        dateHeaderTextGre = (TextView) findViewById(R.id.date_header_text_gre);
        dateHeaderTextGmat = (TextView) findViewById(R.id.date_header_text_gmat);
        cbGre = (AppCompatCheckBox) findViewById(R.id.checkbox_gre);
        cbGmat = (AppCompatCheckBox) findViewById(R.id.checkbox_gmat);
        verbalEtGre = (EditText) findViewById(R.id.verbalEt);
        quantEtGre = (EditText) findViewById(R.id.quantEt);
        awaEtGre = (EditText) findViewById(R.id.awaEt);
        verbalEtGmat = (EditText) findViewById(R.id.verbalEt_gmat);
        quantEtGmat = (EditText) findViewById(R.id.quantEt_gmat);
        awaETGmat = (EditText) findViewById(R.id.awaEt_gmat);
        irEtGmat = (EditText) findViewById(R.id.irEt_gmat);
        totalEtGmat = (EditText) findViewById(R.id.totalEt_gmat);
        coordinatorLayout = (RelativeLayout) findViewById(R.id.coordinatorLayout);
        selectDateBtn = (AppCompatButton) findViewById(R.id.select_date_gre);
        selectDateBtnGmat = (AppCompatButton) findViewById(R.id.select_date_gmat);
        rgGrad = (RadioGroup) findViewById(R.id.radio_group);
        llgmat = (LinearLayout) findViewById(R.id.llgmat);
        llgre= (LinearLayout) findViewById(R.id.llgre);
        rlVerbalGmat = (RelativeLayout) findViewById(R.id.verbal_layout_gmat);
        rlQuantGmat = (RelativeLayout) findViewById(R.id.quant_layout_gmat);
        rlIRGmat = (RelativeLayout) findViewById(R.id.ir_layout_gmat);
        rlawaGmat = (RelativeLayout) findViewById(R.id.awa_layout_gmat);
        rlTotalGmat = (RelativeLayout) findViewById(R.id.total_layout_gmat);
        sessionManagement = new SessionManagement(AddGreScore.this);


        // Key 1 means GRE. Only the two matching combinations change the score rows: taken and
        // added shows them, neither hides them. A mixed pair leaves the rows as the layout
        // inflates them.
        if(sessionManagement.getGradExamKey() == 1){
            rgGrad.check(R.id.radio_gre);
            llgre.setVisibility(View.VISIBLE);
            if(isAppearingForGre && sessionManagement.isGreAdded()){
                selectedexam = 1;
                // The checkbox is ticked before its listener is attached, so this does not clear
                // any date.
                cbGre.setChecked(isAppearingForGre);
                findViewById(R.id.verbal_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.quant_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.awa_layout).setVisibility(View.VISIBLE);
            }else if(!isAppearingForGre && !sessionManagement.isGreAdded()){
                findViewById(R.id.verbal_layout).setVisibility(View.GONE);
                findViewById(R.id.quant_layout).setVisibility(View.GONE);
                findViewById(R.id.awa_layout).setVisibility(View.GONE);
                cbGre.setChecked(false);
            }
        }
        // Key 2 follows the GRE pattern for GMAT. Any other key, such as the 0 written after a
        // planned exam is saved, checks no radio button and leaves both sections as inflated.
        if(sessionManagement.getGradExamKey() == 2){
            rgGrad.check(R.id.radio_gmat);
            llgmat.setVisibility(View.VISIBLE);
            if(isAppearingforGmat && sessionManagement.isGmatAdded()){
                rgGrad.check(R.id.radio_gmat);
                llgmat.setVisibility(View.VISIBLE);
                llgre.setVisibility(View.GONE);
                selectedexam = 2;
                cbGmat.setChecked(isAppearingforGmat);
                rlVerbalGmat.setVisibility(View.VISIBLE);
                rlQuantGmat.setVisibility(View.VISIBLE);
                rlawaGmat.setVisibility(View.VISIBLE);
                rlIRGmat.setVisibility(View.VISIBLE);
                rlTotalGmat.setVisibility(View.VISIBLE);
            }else if(!isAppearingforGmat && !sessionManagement.isGmatAdded()){
                rlVerbalGmat.setVisibility(View.GONE);
                rlQuantGmat.setVisibility(View.GONE);
                rlawaGmat.setVisibility(View.GONE);
                rlIRGmat.setVisibility(View.GONE);
                rlTotalGmat.setVisibility(View.GONE);
                cbGmat.setChecked(false);
            }
        }
        // Ticking shows the score rows and asks for a past date. Unticking hides them. Either way
        // any chosen date is discarded, because it must be picked again under the opposite range
        // rule.
        cbGre.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    selectedexam = 1;
                    isAppearingForGre = true;
                    dateInMivinorFormat = "";
                    gre_day = "";
                    gre_year = "";
                    gre_month = "";
                    // Resets the date button to its unselected look, because the date it showed
                    // was just discarded.
                    selectDateBtn.setText("SELECT DATE");
                    selectDateBtn.setTextColor(ContextCompat.getColor(AddGreScore.this, R.color.grey_700));
                    selectDateBtn.setBackgroundDrawable(ContextCompat.getDrawable(AddGreScore.this, R.drawable.custom_border_grey));
                    dateHeaderTextGre.setText("When did you take the GRE?");
                    findViewById(R.id.verbal_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.quant_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.awa_layout).setVisibility(View.VISIBLE);

                } else {
                    isAppearingForGre = false;
                    dateInMivinorFormat = "";
                    gre_day = "";
                    gre_year = "";
                    gre_month = "";
                    selectDateBtn.setText("SELECT DATE");
                    // selectedexam stays 1 even when unticking, so the next date picked is still
                    // stored for GRE.
                    selectedexam = 1;
                    dateHeaderTextGre.setText("When do you plan to take the GRE");
                    findViewById(R.id.verbal_layout).setVisibility(View.GONE);
                    findViewById(R.id.quant_layout).setVisibility(View.GONE);
                    findViewById(R.id.awa_layout).setVisibility(View.GONE);
                    selectDateBtn.setTextColor(ContextCompat.getColor(AddGreScore.this, R.color.grey_700));
                    selectDateBtn.setBackgroundDrawable(ContextCompat.getDrawable(AddGreScore.this, R.drawable.custom_border_grey));

                }
            }
        });

        // Same as the GRE checkbox: ticking means already taken, unticking hides its score rows,
        // and either way the GMAT date is cleared.
        cbGmat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    selectedexam = 2;
                    isAppearingforGmat = true;
                    dateInMivinorFormat = "";
                    gmat_day = "";
                    gmat_month = "";
                    gmat_year = "";
                    selectDateBtnGmat.setText("SELECT DATE");
                    selectDateBtnGmat.setTextColor(ContextCompat.getColor(AddGreScore.this, R.color.grey_700));
                    selectDateBtnGmat.setBackgroundDrawable(ContextCompat.getDrawable(AddGreScore.this, R.drawable.custom_border_grey));
                    dateHeaderTextGmat.setText("When did you take the GMAT?");
                    rlVerbalGmat.setVisibility(View.VISIBLE);
                    rlQuantGmat.setVisibility(View.VISIBLE);
                    rlawaGmat.setVisibility(View.VISIBLE);
                    rlTotalGmat.setVisibility(View.VISIBLE);
                    rlIRGmat.setVisibility(View.VISIBLE);

                } else {
                    isAppearingforGmat = false;
                    dateInMivinorFormat = "";
                    selectedexam = 2;
                    gmat_day = "";
                    gmat_month = "";
                    gmat_year = "";
                    selectDateBtnGmat.setText("SELECT DATE");
                    dateHeaderTextGmat.setText("When do you plan to take the GMAT");
                    rlVerbalGmat.setVisibility(View.GONE);
                    rlQuantGmat.setVisibility(View.GONE);
                    rlawaGmat.setVisibility(View.GONE);
                    rlTotalGmat.setVisibility(View.GONE);
                    rlIRGmat.setVisibility(View.GONE);
                    selectDateBtnGmat.setTextColor(ContextCompat.getColor(AddGreScore.this, R.color.grey_700));
                    selectDateBtnGmat.setBackgroundDrawable(ContextCompat.getDrawable(AddGreScore.this, R.drawable.custom_border_grey));

                }
            }
        });

        // setChecked(true) runs before the Intent values are read. If it changes the box, the
        // listener clears the date and date parts, and the assignments below then restore them.
        if (sessionManagement.isGreAdded()) {
            selectedexam = 1;
            isAppearingForGre = true;
            cbGre.setChecked(true);
            verbal_score_gre = getIntent().getStringExtra("verbal");
            quant_score_gre = getIntent().getStringExtra("quant");
            awa_score_gre = getIntent().getStringExtra("awa");
            // getStringExtra gives null for an absent extra. TextUtils.isEmpty treats null as
            // empty, so the button keeps its unselected look.
            dateInMivinorFormat = getIntent().getStringExtra("date");
            gre_day = getIntent().getStringExtra("gre_day");
            gre_month = getIntent().getStringExtra("gre_month");
            gre_year = getIntent().getStringExtra("gre_year");
            verbalEtGre.setText(verbal_score_gre);
            quantEtGre.setText(quant_score_gre);
            awaEtGre.setText(awa_score_gre);
            if(!TextUtils.isEmpty(dateInMivinorFormat)){
                selectDateBtn.setText(dateInMivinorFormat);
                selectDateBtn.setTextColor(Color.parseColor("#FFFFFF"));
                selectDateBtn.setBackgroundDrawable(ContextCompat.getDrawable(AddGreScore.this, R.drawable.custom_button_orange));
            }
        }

        // Runs after the GRE restore. If both added flags are true, GMAT wins: selectedexam ends
        // as 2 and the shared date comes from gmat_date.
        if(sessionManagement.isGmatAdded()) {
            selectedexam = 2;
            cbGmat.setChecked(true);
            isAppearingforGmat = true;
            verbal_score_gmat = getIntent().getStringExtra("gmat_verbal");;
            quant_score_gmat = getIntent().getStringExtra("gmat_quant");;
            awa_score_gmat = getIntent().getStringExtra("gmat_awa");;
            ir_score_gmat = getIntent().getStringExtra("gmat_ir");;
            total_score_gmat = getIntent().getStringExtra("gmat_total");;
            dateInMivinorFormat = getIntent().getStringExtra("gmat_date");;
            gmat_day = getIntent().getStringExtra("gre_day");
            gmat_month = getIntent().getStringExtra("gre_month");
            gmat_year = getIntent().getStringExtra("gre_year");
            verbalEtGmat.setText(verbal_score_gmat);
            quantEtGmat.setText(quant_score_gmat);
            awaETGmat.setText(awa_score_gmat);
            irEtGmat.setText(ir_score_gmat);
            totalEtGmat.setText(total_score_gmat);
            if(!TextUtils.isEmpty(dateInMivinorFormat)){
                selectDateBtnGmat.setText(dateInMivinorFormat);
                selectDateBtnGmat.setTextColor(Color.parseColor("#FFFFFF"));
                selectDateBtnGmat.setBackgroundDrawable(ContextCompat.getDrawable(AddGreScore.this, R.drawable.custom_button_orange));
            }
        }

        // When both flags are true, the GMAT request comes second and keeps the focus.
        if(isAppearingForGre){
            verbalEtGre.requestFocus();
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        if(isAppearingforGmat){
            verbalEtGmat.requestFocus();
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }


        // Tapping anywhere on a score row moves focus into its field and asks for the soft
        // keyboard.
        findViewById(R.id.verbal_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verbalEtGre.requestFocus();
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        });

        findViewById(R.id.quant_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quantEtGre.requestFocus();
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        });

        findViewById(R.id.awa_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                awaEtGre.requestFocus();
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        });

        selectDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records which exam the shared dateSetListener should fill before the dialog
                // opens.
                selectedexam = 1;
                Calendar calendar = Calendar.getInstance();
                // The dialog opens on today's date.
                DatePickerDialog datePickerDialog = new DatePickerDialog(AddGreScore.this, dateSetListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

                // A taken exam may only have a date up to one second before now; a planned one
                // only from that point on. Ticking or unticking clears the date, so a date always
                // matches the current range.
                if (cbGre.isChecked()) {
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                } else {
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                }

                datePickerDialog.show();
            }
        });

        selectDateBtnGmat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedexam = 2;
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(AddGreScore.this, dateSetListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

                if (cbGmat.isChecked()) {
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                } else {
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                }

                datePickerDialog.show();
            }
        });

        // Finishing without setResult leaves the caller with RESULT_CANCELED, and nothing is sent
        // to the server.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Validation shows its own message on failure. Connectivity is checked only after the
        // fields pass.
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (areFieldsValid()) {
                    if (new CheckNetworkConnection(AddGreScore.this).haveNetworkConnection()) {
                        // A new task is built on every tap, because an AsyncTask instance can
                        // execute only once.
                        new saveChanges().execute();
                    } else {
                        Snackbar.make(coordinatorLayout, "No internet connection", Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Switching exams unticks both checkboxes and empties the newly shown exam's fields. Each
        // setChecked(false) runs the checkbox listener only if that box was ticked. That listener
        // also clears the shared date and that exam's date parts, and assigns selectedexam after
        // the assignment made here.
        rgGrad.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(rgGrad.getCheckedRadioButtonId() == R.id.radio_gre){
                    selectedexam = 1;
                    llgmat.setVisibility(View.GONE);
                    llgre.setVisibility(View.VISIBLE);
                    cbGre.setChecked(false);
                    cbGmat.setChecked(false);
                    verbalEtGre.setText("");
                    quantEtGre.setText("");
                    awaEtGre.setText("");
                }else if(rgGrad.getCheckedRadioButtonId() == R.id.radio_gmat){
                    selectedexam = 2;
                    llgmat.setVisibility(View.VISIBLE);
                    llgre.setVisibility(View.GONE);
                    cbGmat.setChecked(false);
                    cbGre.setChecked(false);
                    verbalEtGmat.setText("");
                    quantEtGmat.setText("");
                    awaETGmat.setText("");
                    totalEtGmat.setText("");
                    irEtGmat.setText("");
                }
            }
        });


    }

    /**
     * One listener serves both date buttons. It relies on selectedexam, set by the button just
     * tapped, to decide which exam's fields and button to update.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
                              int selectedDay) {
            // DatePicker months are 0-based, so index 0 becomes 1 before the date parts are stored
            // and the raw string is built.
            selectedMonth = selectedMonth + 1;
            String gre_raw_date = String.valueOf(selectedDay) + "-" + String.valueOf(selectedMonth) + "-" + String.valueOf(selectedYear);

            // The raw d-M-yyyy string is parsed with dd-MM-yyyy, which also accepts single digits,
            // then reformatted. For example, day 5 with month index 2 displays as "5 Mar" plus the
            // year under an English default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

            SimpleDateFormat sdf1 = new SimpleDateFormat("d MMM yyyy");
            try {
                // Any selectedexam other than 1 or 2, such as the initial 0, stores nothing.
                if(selectedexam == 1) {
                    gre_day = String.valueOf(selectedDay);
                    gre_month = String.valueOf(selectedMonth);
                    gre_year = String.valueOf(selectedYear);
                    dateInMivinorFormat = sdf1.format(sdf.parseObject(gre_raw_date));

                    selectDateBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    selectDateBtn.setText(dateInMivinorFormat);
                    selectDateBtn.setBackgroundDrawable(ContextCompat.getDrawable(AddGreScore.this, R.drawable.custom_button_orange));
                }else if(selectedexam == 2){
                    gmat_day = String.valueOf(selectedDay);
                    gmat_month = String.valueOf(selectedMonth);
                    gmat_year = String.valueOf(selectedYear);
                    dateInMivinorFormat = sdf1.format(sdf.parseObject(gre_raw_date));

                    selectDateBtnGmat.setTextColor(Color.parseColor("#FFFFFF"));
                    selectDateBtnGmat.setText(dateInMivinorFormat);
                    selectDateBtnGmat.setBackgroundDrawable(ContextCompat.getDrawable(AddGreScore.this, R.drawable.custom_button_orange));
                }


            } catch (ParseException e) {
                // If parsing fails, the date parts are already updated but the display string and
                // the button keep their old values.
                e.printStackTrace();
            }

        }
    };



    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen view each time the activity comes to the front, including on return from
        // another screen.
        tracker.setScreenName("Adding GRE details");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Checks only the exam whose radio button is checked, showing one Snackbar for the first
     * problem found. A ticked box requires scores plus a date; an unticked box requires only a
     * date.
     */
    private Boolean areFieldsValid() {

        if(rgGrad.getCheckedRadioButtonId() == R.id.radio_gre){
            if (cbGre.isChecked()) {
                // Hides the soft keyboard before any message is shown, for the taken-exam path
                // only.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                verbal_score_gre = verbalEtGre.getText().toString();
                quant_score_gre = quantEtGre.getText().toString();
                awa_score_gre = awaEtGre.getText().toString();

                // The literal text "null" is treated the same as an empty field.
                if (verbal_score_gre.isEmpty() || verbal_score_gre.equals("null")) {
                    Snackbar.make(coordinatorLayout, "Enter VERBAL score", Snackbar.LENGTH_LONG).show();
                    return false;
                } else if (Integer.parseInt(verbal_score_gre) > 170 ||  Integer.parseInt(verbal_score_gre) < 130) {
                    Snackbar.make(coordinatorLayout, "Invalid VERBAL score", Snackbar.LENGTH_LONG).show();
                    return false;
                }
                if (quant_score_gre.isEmpty() || quant_score_gre.equals("null")) {
                    Snackbar.make(coordinatorLayout, "Enter QUANT score", Snackbar.LENGTH_LONG).show();
                    return false;
                } else {
                    if (Integer.parseInt(quant_score_gre) > 170 ||  Integer.parseInt(quant_score_gre) < 130) {
                        Snackbar.make(coordinatorLayout, "Invalid QUANT score", Snackbar.LENGTH_LONG).show();
                        return false;
                    }
                }
                // GRE AWA is optional. When present, any value from 0 to 6 passes, including 4.3,
                // unlike the half-step rule applied to GMAT AWA.
                if (!awa_score_gre.isEmpty() && !awa_score_gre.equals("null")) {
                    if ((Float.parseFloat(awa_score_gre) < 0 || Float.parseFloat(awa_score_gre) > 6)) {
                        Snackbar.make(coordinatorLayout, "Invalid AWA score", Snackbar.LENGTH_LONG).show();
                        return false;
                    }
                }

                // A taken exam still needs a date. Ticking the checkbox clears it, so a date
                // picked while unticked is not kept.
                if (TextUtils.isEmpty(dateInMivinorFormat)) {
                    Snackbar.make(coordinatorLayout, "Select GRE date", Snackbar.LENGTH_LONG).show();
                    return false;
                }

            }else if(!cbGre.isChecked()) {

                // A planned GRE needs only a date. Any score text left in the hidden fields is
                // neither checked nor sent.
                if (TextUtils.isEmpty(dateInMivinorFormat)) {
                    Snackbar.make(coordinatorLayout, "Select GRE date", Snackbar.LENGTH_LONG).show();
                    return false;
                }
            }


            // Reaching here means the GRE branch passed; the GMAT fields are not looked at.
            return true;
        }else if(rgGrad.getCheckedRadioButtonId() == R.id.radio_gmat){
            if (cbGmat.isChecked()) {
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                verbal_score_gmat = verbalEtGmat.getText().toString();
                quant_score_gmat = quantEtGmat.getText().toString();
                awa_score_gmat = awaETGmat.getText().toString();
                ir_score_gmat = irEtGmat.getText().toString();
                total_score_gmat = totalEtGmat.getText().toString();

                if (verbal_score_gmat.isEmpty() || verbal_score_gmat.equals("null")) {
                    Snackbar.make(coordinatorLayout, "Enter VERBAL score", Snackbar.LENGTH_LONG).show();
                    return false;
                } else if (Integer.parseInt(verbal_score_gmat) > 60 ||  Integer.parseInt(verbal_score_gmat) < 0) {
                    Snackbar.make(coordinatorLayout, "Invalid VERBAL score", Snackbar.LENGTH_LONG).show();
                    return false;
                }
                if (quant_score_gmat.isEmpty() || quant_score_gmat.equals("null")) {
                    Snackbar.make(coordinatorLayout, "Enter QUANT score", Snackbar.LENGTH_LONG).show();
                    return false;
                } else {
                    if (Integer.parseInt(quant_score_gmat) > 60 ||  Integer.parseInt(quant_score_gmat) < 0) {
                        Snackbar.make(coordinatorLayout, "Invalid QUANT score", Snackbar.LENGTH_LONG).show();
                        return false;
                    }
                }

                // Unlike GRE, a taken GMAT must include AWA, and it must pass isAWAScoreValid.
                if (awa_score_gmat.isEmpty() || awa_score_gmat.equals("null")) {
                    Snackbar.make(coordinatorLayout, "Enter AWA score", Snackbar.LENGTH_LONG).show();
                    return false;
                } else if (!isAWAScoreValid(Float.parseFloat(awa_score_gmat))) {
                    Snackbar.make(coordinatorLayout, "Invalid AWA score", Snackbar.LENGTH_LONG).show();
                    return false;
                }

                if (ir_score_gmat.isEmpty() || ir_score_gmat.equals("null")) {
                    Snackbar.make(coordinatorLayout, "Enter IR score", Snackbar.LENGTH_LONG).show();
                    return false;
                } else if (Integer.parseInt(ir_score_gmat) > 8 || Integer.parseInt(ir_score_gmat) < 0) {
                    Snackbar.make(coordinatorLayout, "Invalid IR score", Snackbar.LENGTH_LONG).show();
                    return false;
                }

                if (total_score_gmat.isEmpty() || total_score_gmat.equals("null")) {
                    Snackbar.make(coordinatorLayout, "Enter Total score", Snackbar.LENGTH_LONG).show();
                    return false;
                } else if (!isTotalGMatValid(Integer.parseInt(total_score_gmat))) {
                    Snackbar.make(coordinatorLayout, "Invalid Total score", Snackbar.LENGTH_LONG).show();
                    return false;
                }


                // This checks the shared display date, which ticking the GMAT box clears, so the
                // date must have been picked after ticking.
                if (TextUtils.isEmpty(dateInMivinorFormat)) {
                    Snackbar.make(coordinatorLayout, "Select GMAT date", Snackbar.LENGTH_LONG).show();
                    return false;
                }

            }else if(!cbGmat.isChecked()) {

                if (TextUtils.isEmpty(dateInMivinorFormat)) {
                    Snackbar.make(coordinatorLayout, "Select GMAT date", Snackbar.LENGTH_LONG).show();
                    return false;
                }
            }


            return true;
        }

        // Reached only when no radio button is checked. It returns false without showing any
        // message.
        return false;

    }

    /**
     * Accepts 0 to 6 in half steps. The Float is widened to double for the remainder: 4.5 % 0.5 is
     * 0 and passes, while 4.25 % 0.5 is 0.25 and fails.
     */
    private Boolean isAWAScoreValid(Float awaScore) {

        if (awaScore > 6 || awaScore < 0) {
            return false;
        } else if (awaScore % 0.5 != 0) {
            return false;
        }

        return true;
    }

    /**
     * 650 passes; 655 fails the multiple-of-10 check, and 810 fails the range check.
     */
    public Boolean isTotalGMatValid(int totalScore){
        if(totalScore > 800 || totalScore < 200){
            return false;
        }else if(totalScore%10!=0){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Performs the save. onPreExecute builds the request on the UI thread, doInBackground posts
     * it, and onPostExecute reports the outcome and closes or redirects the activity.
     */
    private class saveChanges extends AsyncTask<Void, Void, Boolean> {

        String url = "";
        /**
         * Set only when JsonParser returns no object. This separates "no response" from a response
         * where saved is false.
         */
        Boolean serverDown = false;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        /**
         * Created when the task is constructed on the UI thread, so it belongs to this activity
         * window.
         */
        ProgressDialog progressDialog = new ProgressDialog(AddGreScore.this);

        /**
         * Runs on the UI thread before doInBackground, which is why the checkboxes and radio group
         * can be read here.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Saving");
            progressDialog.show();

            String userId = new SessionManagement(getApplicationContext()).getUserId();
            // The endpoint is the profile edit path for the current user id, ending in .json.
            url = Urls.BASE_URL + "user-profiles/edit/" + userId + ".json";

            // The GRE branch needs both selectedexam 1 and the GRE radio; the GMAT branch checks
            // only selectedexam. If neither matches, the request is still sent with no pairs.
            if(selectedexam == 1 &&rgGrad.getCheckedRadioButtonId() == R.id.radio_gre) {

                if (cbGre.isChecked()) {
                    nameValuePairs.add(new BasicNameValuePair("gre_appeared", "" + 1));
                    nameValuePairs.add(new BasicNameValuePair("grad_exam_key", "" + 1));
                    // Scores go out as float strings, so "155" is sent as "155.0".
                    nameValuePairs.add(new BasicNameValuePair("gre_verbal_score", "" + Float.parseFloat(verbal_score_gre)));
                    nameValuePairs.add(new BasicNameValuePair("gre_quant_score", "" + Float.parseFloat(quant_score_gre)));
                    // AWA is left out of the request when its field is empty.
                    if (!awaEtGre.getText().toString().isEmpty() && !awa_score_gre.equals("null")) {
                        nameValuePairs.add(new BasicNameValuePair("gre_awa_score", "" + Float.parseFloat(awa_score_gre)));
                    }
                    verbal_score_gmat = "";
                    quant_score_gmat = "";
                    awa_score_gmat = "";
                    ir_score_gmat = "";
                    total_score_gmat = "";

                    // A single space is sent for every GMAT score field when a taken GRE is saved.
                    nameValuePairs.add(new BasicNameValuePair("grad_verbal_score", " "));
                    nameValuePairs.add(new BasicNameValuePair("grad_quant_score", " "));
                    nameValuePairs.add(new BasicNameValuePair("grad_ir_score", " "));
                    nameValuePairs.add(new BasicNameValuePair("grad_total", " "));
                    nameValuePairs.add(new BasicNameValuePair("grad_awa_score", " "));
                    // Session values are written before the server answers, so they stay even if
                    // the save later fails.
                    sessionManagement.setGreDate(dateInMivinorFormat);
                    sessionManagement.setGradExamKey(1);

                    // Date parts come straight from the picker fields, for example "5" and "3" for
                    // day 5 of the third month.
                    nameValuePairs.add(new BasicNameValuePair("gre_date[year]", "" + gre_year));
                    nameValuePairs.add(new BasicNameValuePair("gre_date[month]", "" + gre_month));
                    nameValuePairs.add(new BasicNameValuePair("gre_date[day]", "" + gre_day));

                } else if (!cbGre.isChecked()) {
                    // A planned GRE sends exam key 0 and stores 0 locally as well, so onCreate
                    // later selects neither exam.
                    sessionManagement.setGreDate(dateInMivinorFormat);
                    nameValuePairs.add(new BasicNameValuePair("gre_appeared", "" + 0));
                    nameValuePairs.add(new BasicNameValuePair("grad_exam_key", "" + 0));
                    sessionManagement.setGradExamKey(0);
                    nameValuePairs.add(new BasicNameValuePair("gre_date[year]", "" + gre_year));
                    nameValuePairs.add(new BasicNameValuePair("gre_date[month]", "" + gre_month));
                    nameValuePairs.add(new BasicNameValuePair("gre_date[day]", "" + gre_day));

                }
            }

            if(selectedexam == 2) {
                if (cbGmat.isChecked()) {
                    // A taken GMAT also sends gre_appeared 0 alongside exam key 2.
                    nameValuePairs.add(new BasicNameValuePair("gre_appeared", "" + 0));
                    nameValuePairs.add(new BasicNameValuePair("grad_exam_key", "" + 2));
                    nameValuePairs.add(new BasicNameValuePair("grad_verbal_score", "" + Float.parseFloat(verbal_score_gmat)));
                    nameValuePairs.add(new BasicNameValuePair("grad_quant_score", "" + Float.parseFloat(quant_score_gmat)));
                    // IR is sent as an integer string, such as "6"; the other GMAT scores go as
                    // floats, so a total of "650" becomes "650.0".
                    nameValuePairs.add(new BasicNameValuePair("grad_ir_score", "" + Integer.parseInt(ir_score_gmat)));
                    nameValuePairs.add(new BasicNameValuePair("grad_total", "" + Float.parseFloat(total_score_gmat)));
                    // Validation requires GMAT AWA, so after a successful check this pair is
                    // always added.
                    if (!awaETGmat.getText().toString().isEmpty()) {
                        nameValuePairs.add(new BasicNameValuePair("grad_awa_score", "" + Float.parseFloat(awa_score_gmat)));
                    }
                    verbal_score_gre = "";
                    quant_score_gre = "";
                    awa_score_gre = "";
                    // Empty strings are sent for the three GRE score fields when a taken GMAT is
                    // saved.
                    nameValuePairs.add(new BasicNameValuePair("gre_verbal_score", ""));
                    nameValuePairs.add(new BasicNameValuePair("gre_quant_score", ""));
                    nameValuePairs.add(new BasicNameValuePair("gre_awa_score", ""));
                    sessionManagement.setGreDate(dateInMivinorFormat);
                    sessionManagement.setGradExamKey(2);

                    // The GMAT date travels under the same gre_date keys that a GRE date uses.
                    nameValuePairs.add(new BasicNameValuePair("gre_date[year]", "" + gmat_year));
                    nameValuePairs.add(new BasicNameValuePair("gre_date[month]", "" + gmat_month));
                    nameValuePairs.add(new BasicNameValuePair("gre_date[day]", "" + gmat_day));


                } else if (!cbGmat.isChecked()) {
                    // A planned GMAT, like a planned GRE, sends and stores exam key 0 together
                    // with only the date.
                    sessionManagement.setGreDate(dateInMivinorFormat);
                    sessionManagement.setGradExamKey(0);
                    nameValuePairs.add(new BasicNameValuePair("gre_appeared", "" + 0));
                    nameValuePairs.add(new BasicNameValuePair("grad_exam_key", "" + 0));
                    nameValuePairs.add(new BasicNameValuePair("gre_date[year]", "" + gmat_year));
                    nameValuePairs.add(new BasicNameValuePair("gre_date[month]", "" + gmat_month));
                    nameValuePairs.add(new BasicNameValuePair("gre_date[day]", "" + gmat_day));

                }
            }

        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean saved = false;

            try {
                JsonParser jsonParser = new JsonParser(AddGreScore.this);
                JSONObject jsonObject = jsonParser.getJSONFromUrl(url, nameValuePairs);
                if (jsonObject != null) {
                    Log.v("Response: ", jsonObject.toString());
                    // Expects a userProfile object holding a boolean saved. A missing key throws
                    // and is caught below.
                    saved = jsonObject.getJSONObject("userProfile").getBoolean("saved");
                } else {
                    serverDown = true;
                }
            } catch (Exception e) {
                // After an exception the user sees the "not saved" message rather than the
                // server-down one.
                e.printStackTrace();
            }
            return saved;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            // The dialog is dismissed only while the activity is not finishing.
            if (!AddGreScore.this.isFinishing()) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // A missing response takes priority over the saved flag, which is false in that case
            // anyway.
            if (serverDown) {
                Snackbar.make(coordinatorLayout, "Something went wrong! Try again", Snackbar.LENGTH_LONG).show();
            } else if (saved) {
                // Marks locally that the user now has a profile.
                SessionManagement sessionManagement = new SessionManagement(AddGreScore.this);
                sessionManagement.setIsProfilePresent(true);

                // When the caller asked to go to the home page, the result intent is skipped and
                // Main2Activity opens straight onto the profile.
                if(getIntent().getBooleanExtra("goToHomepage", false)){
                    Intent intent = new Intent(AddGreScore.this, Main2Activity.class);
                    intent.putExtra("openProfile", true);
                    // NEW_TASK together with CLEAR_TASK starts Main2Activity in a fresh task,
                    // removing this activity and everything beneath it from the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }else{
                    // The result carries scores only for a taken exam. Date extras are added in
                    // every case, and both exams use the gre_date, gre_day, gre_month and gre_year
                    // keys.
                    Intent intent = new Intent();
                    if(selectedexam == 1) {
                        // The added flags change only for a taken exam. A planned save leaves both
                        // flags as they were.
                        if (cbGre.isChecked()) {
                            sessionManagement.setIsGreAdded(true);
                            sessionManagement.setIsGmatAdded(false);
                            intent.putExtra("gre_appeared", true);
                            intent.putExtra("gre_verbal", verbal_score_gre);
                            intent.putExtra("gre_quant", quant_score_gre);
                            intent.putExtra("gre_awa", awa_score_gre);
                            intent.putExtra("gre_appeared_key", 1);
                            intent.putExtra("grad_exam_key", 1);
                        }
                        // A planned GRE returns just these date extras, with no scores and no exam
                        // key.
                        intent.putExtra("gre_date", dateInMivinorFormat);
                        intent.putExtra("gre_day", gre_day);
                        intent.putExtra("gre_month", gre_month);
                        intent.putExtra("gre_year", gre_year);

                        setResult(RESULT_OK, intent);
                        finish();
                    }else if(selectedexam == 2){
                        // Marking GMAT as added clears the GRE flag, so at most one exam is
                        // flagged after a taken save.
                        if(cbGmat.isChecked()) {
                            sessionManagement.setIsGmatAdded(true);
                            sessionManagement.setIsGreAdded(false);
                            intent.putExtra("gmat_appeared", true);
                            intent.putExtra("gmat_verbal", verbal_score_gmat);
                            intent.putExtra("gmat_quant", quant_score_gmat);
                            intent.putExtra("gmat_awa", awa_score_gmat);
                            intent.putExtra("gmat_ir", ir_score_gmat);
                            intent.putExtra("gmat_total", total_score_gmat);
                            intent.putExtra("grad_exam_key", 2);
                            intent.putExtra("gre_appeared_key", 0);
                        }
                        // A planned GMAT returns its date under the same gre_ keys.
                        intent.putExtra("gre_date", dateInMivinorFormat);
                        intent.putExtra("gre_day", gmat_day);
                        intent.putExtra("gre_month", gmat_month);
                        intent.putExtra("gre_year", gmat_year);

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            } else {
                // Shown when the server replied without saved true, or when reading the reply
                // threw.
                Snackbar.make(coordinatorLayout, "Your score was not saved", Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
