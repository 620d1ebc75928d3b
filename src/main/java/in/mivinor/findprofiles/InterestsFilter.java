/*
 * Lets the user set up to three profile filters and returns them to the calling activity: a term
 * radio choice, a year from a spinner, and a field of interest picked from server suggestions.
 * onCreate fills the spinner from one of two year arrays depending on whether the session user is
 * an undergraduate. It also restores earlier choices from the launching intent and wires Done,
 * Reset and a debounced autocomplete. getNewAutoCompleteFields fetches matching course groups, and
 * picking one stores its id in interestfield_id. Done and Back both run setValues to count active
 * filters, then finish with RESULT_OK and the values, or RESULT_CANCELED when none are set, always
 * with filter_type 3.
 */
package in.mivinor.findprofiles;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.mivinor.R;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestsFilter extends AppCompatActivity {

    Spinner spinner_term_year;
    TextView btnDone, btnReset;
    RadioGroup radioGroupTerm;

    AutoCompleteTextView fieldOfInterest_AutoText;
    ArrayAdapter<String> adapterFields;

    /**
     * fieldsList backs the dropdown adapter; fieldsId is replaced by each fetch and holds ids in
     * the same order as that fetch's names.
     */
    List<String> fieldsList, fieldsId;
    ProgressBar loadingFields;
    String interested_field_text;

    Runnable myRunnable;
    Handler handler = new Handler();
    Timer timer;
    getNewAutoCompleteFields fieldsTask;
    /**
     * Id of the chosen field of interest; empty means no field is chosen, and edits to the text
     * clear it, so typed text alone is not counted as a filter.
     */
    String interestfield_id = "";

    String year = null;
    /**
     * term_flag is 0 for none, 1 for the first term button and 2 for the second; year_flag is the
     * spinner position, where 0 is not counted as a filter.
     */
    int filter_count = 0, term_flag = 0, year_flag = 0;

    LinearLayout spnInterestLayout;

    SessionManagement sessionManagement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interests_filter);

        btnDone = (TextView) findViewById(R.id.btnDone_fi);
        btnReset = (TextView) findViewById(R.id.btnReset_fi);
        spinner_term_year = (Spinner)findViewById(R.id.spinner_term_fi);
        radioGroupTerm = (RadioGroup)findViewById(R.id.radioGroup_term_fi);
        fieldOfInterest_AutoText = (AutoCompleteTextView)findViewById(R.id.auto_interest_fi);
        loadingFields = (ProgressBar) findViewById(R.id.progressLoadingField_fi);
        spnInterestLayout = (LinearLayout)findViewById(R.id.spnInterestLayout);

        sessionManagement = new SessionManagement(this);

        // Undergraduates get the undergrad_year list with a dropdown height argument of 4;
        // everyone else gets master_year with 8.
        if (!sessionManagement.isUnderGrad()){
            ArrayAdapter<CharSequence> adapter_term_year = ArrayAdapter.createFromResource(this,
                    R.array.master_year, android.R.layout.simple_spinner_item);
            adapter_term_year.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_term_year.setAdapter(adapter_term_year);
            Util.setSpinnerDropdownHeight(spinner_term_year, 8);
        }else {
            ArrayAdapter<CharSequence> adapter_term_year = ArrayAdapter.createFromResource(this,
                    R.array.undergrad_year, android.R.layout.simple_spinner_item);
            adapter_term_year.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_term_year.setAdapter(adapter_term_year);
            Util.setSpinnerDropdownHeight(spinner_term_year, 4);
        }

        // These keys match the ones put in the result intent, so a caller can pass back the values
        // it received to restore the filters.
        term_flag = getIntent().getIntExtra("term_flag", 0);
        interestfield_id = getIntent().getStringExtra("interested_course_id");
        year_flag = getIntent().getIntExtra("year_flag", 0);
        interested_field_text = getIntent().getStringExtra("interested_course");

        //When this activity first created, restore the values in filters.
        spinner_term_year.setSelection(year_flag);
        // The text is set before the watcher is attached later in onCreate, so restoring it
        // neither starts a search nor clears interestfield_id.
        fieldOfInterest_AutoText.setText(interested_field_text);
        // Any other term_flag, such as 0, leaves both buttons unchecked.
        if (term_flag == 1){
            radioGroupTerm.check(R.id.radioGroup_term_btn1);
        } else if (term_flag == 2){
            radioGroupTerm.check(R.id.radioGroup_term_btn2);
        }

        fieldsList = new ArrayList<>();

        // For undergraduates the field-of-interest row is hidden while the year spinner stays
        // visible.
        if (sessionManagement.isUnderGrad()){
            spnInterestLayout.setVisibility(View.GONE);
        }

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setValues();

                // With no active filter, only filter_type is returned, with RESULT_CANCELED.
                if (filter_count == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("filter_type", 3);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                    // Called right after finish so the slide animations replace the default
                    // closing animation.
                    overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                } else{
                    Intent intent = new Intent();
                    intent.putExtra("filter_type", 3);
                    // The OK result carries the count plus each value: the chosen field id and its
                    // text, the spinner position and its label, and term_flag.
                    intent.putExtra("interest_filter_count", filter_count);
                    intent.putExtra("interested_course_id", interestfield_id);
                    intent.putExtra("interested_course", fieldOfInterest_AutoText.getText().toString().trim());
                    intent.putExtra("year_flag", spinner_term_year.getSelectedItemPosition());
                    intent.putExtra("year", spinner_term_year.getSelectedItem().toString());
                    intent.putExtra("term_flag", term_flag);
                    intent.putExtra("year", spinner_term_year.getSelectedItem().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                }
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset only clears the screen and the fields; nothing is returned until Done or
                // Back is used.
                filter_count = 0;
                // Clearing the text also fires the watcher, which, with an empty query, schedules
                // cancellation of any running suggestion fetch.
                fieldOfInterest_AutoText.setText(null);
                interestfield_id = "";
                term_flag = 0;
                year_flag = 0;
                spinner_term_year.setSelection(0);
                interested_field_text = null;
                radioGroupTerm.clearCheck();
            }
        });

        fieldOfInterest_AutoText.addTextChangedListener(new TextWatcher() {
            String textEntered;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit removes the pending runnable, whether it is a fetch or a cancel, so
                // only the last edit's runnable runs after 500 ms.
                handler.removeCallbacks(myRunnable);
            }

            @Override
            public void afterTextChanged(Editable s) {
                textEntered = s.toString();
                textEntered = textEntered.trim();
                try {
                    // The encoded text goes into the name query parameter, and the length tests
                    // below count encoded characters.
                    textEntered = URLEncoder.encode(textEntered, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // AutoCompleteTextView replaces the text before calling the item click listener,
                // so the id cleared here on a pick is set again right afterwards.
                interestfield_id = "";
                // Two or more encoded characters start a fetch; for example "ab" qualifies, a
                // single "a" does nothing, and an empty field schedules cancellation.
                if (textEntered.length()>1) {

                    interestfield_id = "";
                    // The old suggestions are dropped and a fresh adapter over the same fieldsList
                    // is attached, so the task can later refill that list in place.
                    fieldsList.clear();
                    fieldOfInterest_AutoText.setAdapter(null);
                    loadingFields.setVisibility(View.VISIBLE);
                    adapterFields = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner_item, fieldsList);
                    fieldOfInterest_AutoText.setAdapter(adapterFields);

                    CheckNetworkConnection checkNetworkConnection = new CheckNetworkConnection(InterestsFilter.this);

                    if (checkNetworkConnection.haveNetworkConnection()) {
                        myRunnable = new Runnable() {
                            public void run() {
                                fieldsTask = new getNewAutoCompleteFields();
                                fieldsTask.execute(textEntered);
                            }
                        };
                        handler.postDelayed(myRunnable, 500);
                    } else{
                        loadingFields.setVisibility(View.GONE);
                        Toast.makeText(InterestsFilter.this, "NO INTERNET CONNECTION", Toast.LENGTH_LONG).show();
                    }
                } else if (textEntered.length() == 0){
                    interestfield_id = "";
                    myRunnable = new Runnable() {
                        public void run() {
                            if (fieldsTask != null) {
                                fieldsTask.cancel(true);
                            }
                        }
                    };
                    // Cancellation waits 500 ms like a fetch, so typing again within that time
                    // removes it in onTextChanged.
                    handler.postDelayed(myRunnable, 500);}

            }
        });
    }

    private void setValues(){

        // -1 means no radio button is checked.
        if (radioGroupTerm.getCheckedRadioButtonId() != -1){
            if (radioGroupTerm.getCheckedRadioButtonId() == R.id.radioGroup_term_btn1) {
                term_flag = 1;
            } else if (radioGroupTerm.getCheckedRadioButtonId() == R.id.radioGroup_term_btn2) {
                term_flag = 2;
            }
            Log.d("Radio group", "counted");
            // Each kind of active filter adds one: a checked term, a spinner position other than
            // 0, and a non-empty field id; for example, the second term plus year position 2 with
            // no field gives 2.
            filter_count++;
        } else {
            term_flag = 0;
        }

        if (spinner_term_year.getSelectedItemPosition() != 0) {
            Log.d("Spinner year", "counted");
            filter_count++;
        }

        if (!interestfield_id.isEmpty()){
            Log.d("interested field", "counted");
            filter_count++;
        }
    }

    /**
     * Back is handled exactly like Done, so leaving by either route returns the same kind of
     * result.
     */
    @Override
    public void onBackPressed() {
        setValues();
        if (filter_count == 0) {
            Intent intent = new Intent();
            intent.putExtra("filter_type", 3);
            setResult(RESULT_CANCELED, intent);
            finish();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
        } else {
            Intent intent = new Intent();
            intent.putExtra("filter_type", 3);
            intent.putExtra("interest_filter_count", filter_count);
            intent.putExtra("interested_course_id", interestfield_id);
            intent.putExtra("interested_course", fieldOfInterest_AutoText.getText().toString().trim());
            intent.putExtra("year_flag", spinner_term_year.getSelectedItemPosition());
            intent.putExtra("year", spinner_term_year.getSelectedItem().toString());
            intent.putExtra("term_flag", term_flag);
            intent.putExtra("year", spinner_term_year.getSelectedItem().toString());
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
        }
    }

    class getNewAutoCompleteFields extends AsyncTask<String, Void, Void> {

        private ArrayList<String> tempFields = new ArrayList<>();
        private Boolean flag_isServerDown = false;

        @Override
        protected void onPostExecute(Void as) {
            // This runs on the UI thread after the fetch, and the progress bar is hidden in both
            // outcomes.
            loadingFields.setVisibility(View.GONE);
            if(!flag_isServerDown) {
                // fieldsList is the list adapterFields was built on, so refilling it and notifying
                // updates the dropdown without a new adapter.
                fieldsList.clear();
                fieldsList.addAll(tempFields);
                adapterFields.notifyDataSetChanged();

                // The listener is set again after each successful fetch, and its closure reads
                // this task's tempFields, which line up with the fieldsId this task built.
                fieldOfInterest_AutoText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // The chosen name is looked up in tempFields, whose order matches the
                        // order the ids were added to fieldsId.
                        int index = tempFields.indexOf(fieldOfInterest_AutoText.getText().toString());
                        // If the current text is not among this task's names, the dropdown
                        // position is used as the index instead.
                        if (index < 0) {
                            index = position;
                        }
                        interestfield_id = fieldsId.get(index);
                    }
                });
            }else {
                Toast.makeText(InterestsFilter.this, "Something went wrong, please try again!", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(as);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingFields.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {

            String text = params[0];
            // The text arrives already percent-encoded from the watcher.
            String url = Urls.BASE_URL + "course-groups/search.json?name=" + text;
            try {
                JsonParser jParser = new JsonParser(InterestsFilter.this);
                JSONObject json = jParser.getJSONFromUrl_re(url);
                // A null reply sets flag_isServerDown; an exception is only logged and leaves the
                // flag false, so onPostExecute shows whatever names were read before it, possibly
                // none.
                if(json!=null) {
                    JSONArray jsonArray;
                    jsonArray = json.getJSONArray("courseGroups");
                    // Names and ids are appended in pairs, so index i of tempFields matches index
                    // i of fieldsId.
                    fieldsId = new ArrayList<>();
                    tempFields.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        tempFields.add(obj.getString("name"));
                        fieldsId.add(obj.getString("id"));
                    }
                }else {flag_isServerDown = true;}

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
