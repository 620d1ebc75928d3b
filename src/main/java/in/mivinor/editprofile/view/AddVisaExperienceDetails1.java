/*
 * Collects the first half of a visa experience form (number of attempts, financing, interview
 * duration and application date) and forwards it, together with the document lists and visa id it
 * was started with, to AddVisaInterviewExperience. The attempt count is held in two places, the
 * edtTotalAttempts text and the total_attempts int. The increment and decrement buttons and a
 * TextWatcher keep the two in step. The date picker fills txtdate and the visa_day, visa_month and
 * visa_year fields. On save, validateFields must pass first, then getIntentData copies the
 * selections into the string fields, and only then are they packed into the Bundle.
 */
package in.mivinor.editprofile.view;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.mivinor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddVisaExperienceDetails1 extends AppCompatActivity {

    RadioGroup rgFinances;
    RadioGroup rgDuration;
    EditText edtTotalAttempts;
    TextView txtdate;
    private Button btnsave;
    /**
     * These are filled by getIntentData just before bundling. finances and interviewDuration stay
     * null until one of their known radio buttons is checked.
     */
    String totalAttempts,finances,interviewDuration,visaApplicationDate;
    /**
     * These are set only by dateSetListener after a successful parse, and stay null if no date has
     * been picked.
     */
    String visa_year,visa_month,visa_day;
    /**
     * Both lists are replaced in onCreate by the incoming extras and are passed on to the next
     * screen unchanged.
     */
    ArrayList<String> docsList = new ArrayList<>();
    ArrayList<Integer> docsIdList = new ArrayList<>();
    int visaid;
    /**
     * Numeric mirror of edtTotalAttempts, starting at 0, which validateFields treats as no
     * selection.
     */
    int total_attempts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visa_experience);
        Intent intent = getIntent();
        // If these extras are absent the lists become null, and null is what gets bundled later.
        docsList = intent.getStringArrayListExtra("docslist");
        docsIdList = intent.getIntegerArrayListExtra("docsidlist");
        // Defaults to 0 when the launching intent carries no visaid extra.
        visaid=intent.getIntExtra("visaid",0);
        initUI();
    }

    /**
     * Reads the form's current state into the string fields. It assumes validateFields has already
     * ensured both groups have a checked button and that the text fields are non-empty.
     */
    private void getIntentData() {
        int selectedFinances = rgFinances.getCheckedRadioButtonId();
        // Each checked button id maps to a fixed code string; an id matching none of the branches
        // leaves finances at its previous value.
        if(selectedFinances== R.id.radio_selfFinanced)
        {
            finances="1";
        }
        else if(selectedFinances==R.id.radio_loan)
        {
            finances="2";
        }
        else if(selectedFinances==R.id.radio_scholarship)
        {
            finances="3";
        }
        int selectedDuration = rgDuration.getCheckedRadioButtonId();
        if(selectedDuration==R.id.radio_2min)
        {
            interviewDuration="2";
        }
        else if(selectedDuration==R.id.radio_2to5)
        {
            interviewDuration="5";
        }
        else if(selectedDuration==R.id.radio_above5min)
        {
            interviewDuration="10";
        }
        // This takes the raw text, not total_attempts, so a value typed by hand is sent exactly as
        // entered.
        totalAttempts = edtTotalAttempts.getText().toString();
        visaApplicationDate = txtdate.getText().toString();

    }

    private void initUI() {
        findViewById(R.id.home_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the superclass back handling directly rather than this class's override.
                AddVisaExperienceDetails1.super.onBackPressed();
            }
        });
        edtTotalAttempts=(EditText)findViewById(R.id.total_attempts);
        txtdate=(TextView)findViewById(R.id.txtDate);
        btnsave = (Button)findViewById(R.id.btnSaveVisaDetails);
        rgFinances=(RadioGroup)findViewById(R.id.rgFinances);
        rgDuration=(RadioGroup)findViewById(R.id.rgDuration);
        txtdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(
                        AddVisaExperienceDetails1.this,
                        dateSetListener,
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));

                // Caps the picker at the current moment so no future date can be chosen; the
                // picker opens on today.
                dialog.getDatePicker().setMaxDate(new Date().getTime());

                // Showing a dialog for an activity that is already finishing can fail, so the
                // dialog is skipped in that case.
                if (!isFinishing())
                dialog.show();
            }
        });
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation must run before getIntentData, because the code mapping relies on
                // both radio groups having a selection.
                if(validateFields())
                {
                    getIntentData();
                    Bundle bundle = new Bundle();
                    bundle.putString("totalAttempts",totalAttempts);
                    bundle.putString("finances",finances);
                    bundle.putString("interviewDuration",interviewDuration);
                    bundle.putString("visaApplication",visaApplicationDate);
                    bundle.putString("visaApplication_day",visa_day);
                    bundle.putString("visaApplication_month",visa_month);
                    bundle.putString("visaApplication_year",visa_year);
                    bundle.putStringArrayList("docslist",docsList);
                    bundle.putIntegerArrayList("docsidlist",docsIdList);
                    bundle.putInt("visaid",visaid);
                    Intent intent = new Intent(AddVisaExperienceDetails1.this,AddVisaInterviewExperience.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.decrement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Floors the count at 0, so pressing decrement at 0 just rewrites "0".
                if (total_attempts > 0) {
                    total_attempts = total_attempts - 1;
                }
                // setText fires afterTextChanged, which parses the same value straight back into
                // total_attempts.
                edtTotalAttempts.setText(String.valueOf(total_attempts));
            }
        });

        findViewById(R.id.increment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no upper bound, so repeated presses keep counting up.
                total_attempts = total_attempts + 1;
                edtTotalAttempts.setText(String.valueOf(total_attempts));
            }
        });
        edtTotalAttempts.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try{
                    // A failed parse (empty text or non-digits) leaves total_attempts at its last
                    // value; clearing "3" keeps 3, but validateFields rejects the empty text
                    // before the count is checked.
                    total_attempts=Integer.parseInt(editable.toString());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks run in a fixed order, and the first failure shows its toast and returns false, so
     * only one message appears per tap.
     */
    public Boolean validateFields() {
        if (TextUtils.isEmpty(edtTotalAttempts.getText().toString())) {
            Toast.makeText(AddVisaExperienceDetails1.this, "Please Select Number of attempts", Toast.LENGTH_SHORT).show();
            return false;
        } else if (total_attempts==0) {
            Toast.makeText(AddVisaExperienceDetails1.this, "Please Select Number of attempts", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(rgFinances.getCheckedRadioButtonId()==-1)
        {
            Toast.makeText(AddVisaExperienceDetails1.this, "Please Choose Finances", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(rgDuration.getCheckedRadioButtonId()==-1)
        {
            Toast.makeText(AddVisaExperienceDetails1.this, "Please Choose an Interview Duration", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(TextUtils.isEmpty(txtdate.getText().toString()))
        {
            Toast.makeText(AddVisaExperienceDetails1.this, "Please Select an Application Date", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Turns the picked date into display text and separate day, month and year strings for the
     * next screen.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Log.d("year", year + "");
            // DatePicker months are 0-based, so index 0 becomes 1 here and is stored as such in
            // visa_month.
            month = month + 1;
            // For example, day 7 with month index 0 builds "7-1-" followed by the year.
            String dateformat = day + "-" + month + "-" + year;

            // The string is parsed with the dd-MM-yyyy pattern and re-formatted with d MMM yyyy.
            // SimpleDateFormat accepts the unpadded day and month, so "7-1-…" renders as "7 Jan
            // …".
            SimpleDateFormat selectedDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat currentDateFormat = new SimpleDateFormat("d MMM yyyy");
            String selectedDate = null;

            try {
                Date selectedDateObj = selectedDateFormat.parse(dateformat);
                selectedDate = currentDateFormat.format(selectedDateObj);
                visa_day=String.valueOf(day);
                visa_month=String.valueOf(month);
                visa_year=String.valueOf(year);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // If parsing failed, selectedDate is still null, so the TextView ends up empty and
            // validateFields will ask for a date again.
            txtdate.setText(selectedDate);
        }
    };
}
