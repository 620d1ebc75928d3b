/*
 * Lets the user pick profile search filters and hands the choices back to the screen that opened
 * it through setResult. The session decides which of two filter sets is shown: an undergraduate
 * set of SAT/ACT and TOEFL/IELTS ranges, or a master set of GRE score and date, English test,
 * undergraduate grade, work experience, visa and undergraduate institute. onCreate finds the
 * views, wires the listeners and then restores earlier choices from the launching intent. Done or
 * back turns each checked radio button into a small code, counts the chosen filters and returns
 * them as extras. Typing in the institute field runs a delayed server search through SchoolSearch,
 * whose results fill a list shared with the suggestion adapter; picking a suggestion stores the
 * institute id.
 */
package in.mivinor.findprofiles;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import in.mivinor.R;
import in.mivinor.model.Schools;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Selections live in int fields where 0 means no choice. A code of 1 to 4 names the first to
 * fourth range button of a group. filter_count counts how many groups hold a choice when the
 * values are collected.
 */
public class ProfileFilter extends AppCompatActivity {
    //RadioGroup
    RadioGroup radioGroupGre, radioGroupEn, radioGroupUg, radioGroupWorkEx, radioGroupVisa, radioGroupGreDate, rgSATACT, rgENEXAM;

    //Buttons
    TextView btnDone, btnReset, noGreFiltersText;

    //Strings
    String authKey, email;
    //Flags

    int filter_count = 0,
            greflag = 0,
            enflag = 0,
            workexflag = 0,
            ugflag = 0,
            en_key = 0,
            ug_key = 0,
            gre_dateflag = 0,
            visaflag = 0,
            ug_institute_id = 0,
            isSatOrAct = 0,
            isToeflOrIelts = 0,
            satOrActSelection = 0,
            toeflOrIeltsSelection = 0;

    //For toggle buttons text to change
    TextView label_ielts, label_toefl, label_perc, label_cgpa;

    //Toggle switch
    Switch switch_ug, switch_en, switchSATACT, switchTOEFLIELTS;
    //Radio buttons
    RadioButton radioBtn_ug1, radioBtn_ug2, radioBtn_ug3, radioBtn_ug4;
    /**
     * Range buttons of the undergraduate SAT/ACT group. Their labels are swapped by switchSATACT,
     * and a checked one becomes satOrActSelection 1 to 4.
     */
    RadioButton ugFirstbtn, ugSecondbtn, ugThirdbtn, ugFourthbtn;
    /**
     * Range buttons of the undergraduate TOEFL/IELTS group. switchTOEFLIELTS relabels them, and a
     * checked one becomes toeflOrIeltsSelection 1 to 4.
     */
    RadioButton rbFirstRange, rbSecondRange, rbThirdRange, rbFourthRange;
    /**
     * Range buttons of the master English group. switch_en relabels them between TOEFL and IELTS
     * scores, and a checked one becomes enflag 1 to 4.
     */
    RadioButton radioBtn_en1, radioBtn_en2, radioBtn_en3, radioBtn_en4;

    //College Name
    SSAutoCompleteTextView collegeName;
    TextInputLayout collegeNameLayout;
    /**
     * A new adapter is built on every text change, always over schoolsArrayList. SchoolSearch
     * attaches it to the field once results arrive.
     */
    ArrayAdapter<Schools> arrayAdapter;
    ProgressBar progressBar;
    TextView noCollegeResult;
    String check;
    Timer timer;
    Runnable myRunnable;
    /**
     * Created on the main thread, so the delayed search runnable also starts there, which
     * AsyncTask.execute needs.
     */
    Handler handler = new Handler();
    /**
     * One list shared by the adapter and SchoolSearch. The task clears and refills it in place, so
     * any adapter built over it sees the newest results.
     */
    ArrayList<Schools> schoolsArrayList = new ArrayList<>();
    /**
     * Starts empty and is replaced by the picked suggestion's text. getValuesFromIntent may set it
     * to null when the launching intent has no name extra.
     */
    String ug_instititue_name = "";

    //Layouts- master and undergraduate
    LinearLayout llMasterProfileFinder, llUgProfileFinder;
    /**
     * Read by onCreate to pick the layout and by onBackPressed to pick which values to collect and
     * return.
     */
    SessionManagement session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setFindViewByID, otherwise every findViewById call returns
        // null.
        setContentView(R.layout.activity_profile_filter);

        session = new SessionManagement(ProfileFilter.this);

        // Every view field is filled here, and the listeners below depend on them.
        setFindViewByID();
        // Only one of the two filter layouts is visible. The same isUnderGrad check later decides
        // which values are collected and which extras are returned.
        if (session.isUnderGrad()) {
            llUgProfileFinder.setVisibility(View.VISIBLE);
            llMasterProfileFinder.setVisibility(View.GONE);

        }else{
            llUgProfileFinder.setVisibility(View.GONE);
            llMasterProfileFinder.setVisibility(View.VISIBLE);
        }


        // These colours mark TOEFL and percentage as the active scales, which matches both
        // switches starting in the off position.
        label_toefl.setTextColor(getResources().getColor(R.color.colorPrimary));
        label_perc.setTextColor(getResources().getColor(R.color.colorPrimary));


        // Watches the institute field to drive the search and to drop a picked institute once the
        // user edits the text.
        collegeName.addTextChangedListener(new TextWatcher() {
            int beforelength = 0;
            String searchText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // The length before the edit is kept so afterTextChanged can tell a deletion from
                // an insertion.
                beforelength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                check = null;
                // Each keystroke cancels the search still waiting in the handler. Typing "abc"
                // within 300 ms therefore sends only one request, for "abc".
                handler.removeCallbacks(myRunnable);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any deletion, even of one character, wipes the whole field and clears the
                // institute id. With the id back at 0, searching is allowed again.
                if (s.length() < beforelength) {
                    collegeName.setText(null);
                    ug_institute_id = 0;
                }

                // A fresh adapter over the shared list is made on every change. It is only
                // attached to the field later, by onPostExecute.
                arrayAdapter = new ArrayAdapter<Schools>(ProfileFilter.this, R.layout.my_spinner_item, schoolsArrayList);
                searchText = s.toString();
                searchText = searchText.trim();

                try {
                    // Encoding makes spaces and other characters usable in the query string, for
                    // example "new york" becomes "new+york". UTF-8 is a charset Java must support,
                    // so the catch keeps the trimmed text unencoded only in theory.
                    searchText = URLEncoder.encode(searchText, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Length is measured after URL encoding. "a" (1) is skipped and "ab" (2) searches.
                // A single space is trimmed away and skipped, while one accented letter becomes
                // several escaped bytes and passes. No search runs while an institute id is held.
                if (searchText.length() > 1 && ug_institute_id == 0) {
                    // The network is checked before anything is scheduled. With no connection a
                    // toast appears and no search runs for this edit.
                    CheckNetworkConnection networkConnection = new CheckNetworkConnection(ProfileFilter.this);
                    if (networkConnection.haveNetworkConnection()) {
                        myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // searchText is a field of the watcher, so the runnable sends
                                // whatever the field holds when it fires, 300 ms after it was
                                // posted.
                                new SchoolSearch().execute(searchText);
                            }
                        };
                        // This delay, together with removeCallbacks in onTextChanged, throttles
                        // requests to pauses in typing.
                        handler.postDelayed(myRunnable, 300);

                    } else {
                        Toast.makeText(ProfileFilter.this, "Check network connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        collegeName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds Schools objects, so the clicked item can be cast back to read
                // its id.
                Schools editedPojo = (Schools) parent.getAdapter().getItem(position);
                check = "checked";
                // The id arrives as a string and must parse as an int, or parseInt throws
                // NumberFormatException. A non-zero id stops further searches, is counted as one
                // filter and is returned with its name.
                ug_institute_id = Integer.parseInt(editedPojo.getSchoolId());
                ug_instititue_name = editedPojo.toString();
            }
        });


        // A separate final instance used by the Done listener. onBackPressed reads the session
        // field instead.
        final SessionManagement session = new SessionManagement(this);
        //Done Button on click condition
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the flag fields from the visible layout's checked buttons and adds to
                // filter_count.
                if (!session.isUnderGrad()) {
                    setMasterProfileValues();
                } else {
                    setUndergradProfileValues();
                }
                // With no filter chosen, the result is RESULT_CANCELED and carries only
                // filter_type.
                if (filter_count == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("filter_type", 1);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("filter_type", 1);
                    // count holds the number of groups with a selection. For example, an English
                    // range, a visa option and a picked institute give 3.
                    intent.putExtra("count", filter_count);
                    // Only the extras of the active mode are sent. Their keys are the same ones
                    // getValuesFromIntent reads, so the caller can pass them back to restore the
                    // screen.
                    if (session.isUnderGrad()) {
                        intent.putExtra("isSatOrAct", isSatOrAct);
                        intent.putExtra("isToeflOrIelts", isToeflOrIelts);
                        intent.putExtra("satOrActSelection", satOrActSelection);
                        intent.putExtra("toeflOrIeltsSelection", toeflOrIeltsSelection);
                    } else {
                        intent.putExtra("gre_flag", greflag);
                        intent.putExtra("ug_key", ug_key);
                        intent.putExtra("en_key", en_key);
                        intent.putExtra("en_flag", enflag);
                        intent.putExtra("workex_flag", workexflag);
                        intent.putExtra("gre_dateflag", gre_dateflag);
                        intent.putExtra("ug_flag", ugflag);
                        intent.putExtra("visa_flag", visaflag);
                        // The institute name is sent only together with a non-zero id.
                        if (ug_institute_id != 0) {
                            intent.putExtra("ug_institute_id", ug_institute_id);
                            intent.putExtra("ug_institute_name", ug_instititue_name);
                        }
                    }
                    // finish is called right after setResult, and the slide animation replaces the
                    // default close transition.
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                }
            }
        });

        //Reset Button onCLick condition
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All selection fields return to 0 here. The views are cleared below, and some of
                // those view changes fire the listeners again.
                filter_count = 0;
                greflag = 0;
                enflag = 0;
                isSatOrAct = 0;
                isToeflOrIelts = 0;
                satOrActSelection = 0;
                toeflOrIeltsSelection = 0;
                ugflag = 0;
                workexflag = 0;
                ug_key = 0;
                en_key = 0;
                gre_dateflag = 0;
                visaflag = 0;
                ug_institute_id = 0;
                ug_instititue_name = "";
                // Setting null text fires the watcher with empty text. That encodes to an empty
                // string, so no search is started.
                collegeName.setText(null);

                //Clearing all selections
                radioGroupEn.clearCheck();
                rgSATACT.clearCheck();
                rgENEXAM.clearCheck();
                radioGroupGre.clearCheck();
                radioGroupUg.clearCheck();
                radioGroupWorkEx.clearCheck();
                // Clearing the GRE date group fires its listener with -1, which hides the GRE
                // score group. The two lines after it show that group again, so they must stay
                // below this call.
                radioGroupGreDate.clearCheck();
                radioGroupVisa.clearCheck();

                radioGroupGre.setVisibility(View.VISIBLE);
                noGreFiltersText.setVisibility(View.GONE);
                //Reset toggle
                switch_en.setChecked(false);
                // setChecked(false) fires a switch listener only if the switch was on. That
                // listener then clears its group and restores the score or percentage labels.
                switch_ug.setChecked(false);
                switchSATACT.setChecked(false);
                switchTOEFLIELTS.setChecked(false);

                //Set color for labels
                label_toefl.setTextColor(getResources().getColor(R.color.colorPrimary));
                // The label colours are set again so they match all switches being off, even for
                // switches that were already off and fired no listener.
                label_perc.setTextColor(getResources().getColor(R.color.colorPrimary));
                label_ielts.setTextColor(getResources().getColor(R.color.grey_600));
                label_cgpa.setTextColor(getResources().getColor(R.color.grey_600));
            }
        });

        //Toggle Listener
        switch_en.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The two scales use different numbers, so a checked range would mean a different
                // thing after the switch. The group is cleared and enflag reset before the IELTS
                // labels are set.
                if (isChecked)//IELTS Selected
                {
                    enflag = 0;

                    radioGroupEn.clearCheck();

                    label_ielts.setTextColor(getResources().getColor(R.color.colorPrimary));
                    label_toefl.setTextColor(getResources().getColor(R.color.grey_600));
                    radioBtn_en1.setText("< 6");
                    radioBtn_en2.setText("6 - 7");
                    radioBtn_en3.setText("7 - 8");
                    radioBtn_en4.setText("> 8");
                } else {
                    //TOEFL Selected
                    enflag = 0;
                    radioGroupEn.clearCheck();

                    label_ielts.setTextColor(getResources().getColor(R.color.grey_600));
                    label_toefl.setTextColor(getResources().getColor(R.color.colorPrimary));
                    radioBtn_en1.setText("< 90");
                    radioBtn_en2.setText("90 - 100");
                    radioBtn_en3.setText("100 - 110");
                    radioBtn_en4.setText("> 110");
                }
            }
        });

        //Gre Group Date listener
        radioGroupGreDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the first date option shows the GRE score ranges. Any other id, including
                // -1 from clearCheck, hides them and drops greflag to 0.
                if (checkedId == R.id.radioGroup_gredate_btn1) {
                    radioGroupGre.setEnabled(true);
                    radioGroupGre.setVisibility(View.VISIBLE);
                    noGreFiltersText.setVisibility(View.GONE);
                } else {
                    radioGroupGre.clearCheck();
                    greflag = 0;
                    radioGroupGre.setVisibility(View.GONE);
                    noGreFiltersText.setVisibility(View.VISIBLE);
                }
            }
        });

        //Undergraduate switch listener
        switch_ug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern as the English switch: on means CGPA ranges, off means percentage
                // ranges, and the grade selection is cleared in both cases.
                if (isChecked)//CGPA Selected
                {
                    label_cgpa.setTextColor(getResources().getColor(R.color.colorPrimary));
                    label_perc.setTextColor(getResources().getColor(R.color.grey_600));
                    ugflag = 0;
                    radioGroupUg.clearCheck();
                    radioBtn_ug1.setText("< 6");
                    radioBtn_ug2.setText("6 - 7");
                    radioBtn_ug3.setText("7 - 8");
                    radioBtn_ug4.setText("> 8");
                } else {
                    //Percentage Selected
                    label_cgpa.setTextColor(getResources().getColor(R.color.grey_600));
                    label_perc.setTextColor(getResources().getColor(R.color.colorPrimary));
                    ugflag = 0;
                    radioGroupUg.clearCheck();
                    radioBtn_ug1.setText("< 55");
                    radioBtn_ug2.setText("55 - 65");
                    radioBtn_ug3.setText("65 - 75");
                    radioBtn_ug4.setText("> 75");
                }
            }
        });
        //Undergraduate switch listener end

        //switchSATACT switch Listener
        switchSATACT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isSatOrAct is 1 while the switch is on, with the "< 20" to "> 30" ranges. Off
                // gives 0 and the "< 1000" to "> 1400" ranges. The range is cleared either way.
                if (isChecked) {
                    isSatOrAct = 1;
                    satOrActSelection = 0;
                    rgSATACT.clearCheck();
                    ugFirstbtn.setText("< 20");
                    ugSecondbtn.setText("20 - 26");
                    ugThirdbtn.setText("26 - 30");
                    ugFourthbtn.setText("> 30");
                } else {
                    isSatOrAct = 0;
                    satOrActSelection = 0;
                    rgSATACT.clearCheck();
                    ugFirstbtn.setText("< 1000");
                    ugSecondbtn.setText("1000 - 1200");
                    ugThirdbtn.setText("1200 - 1400");
                    ugFourthbtn.setText("> 1400");
                }
            }
        });
        //switchSATACT end

        //switchTOEFLIELTS switch Listener
        switchTOEFLIELTS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On shows band ranges "< 6" to "> 8", off shows score ranges "< 90" to "> 110".
                // The checked range and toeflOrIeltsSelection are cleared either way.
                if (isChecked) {
                    isToeflOrIelts = 0;
                    toeflOrIeltsSelection = 0;
                    rgENEXAM.clearCheck();
                    rbFirstRange.setText("< 6");
                    rbSecondRange.setText("6 - 7");
                    rbThirdRange.setText("7 - 8");
                    rbFourthRange.setText("> 8");
                } else {
                    isToeflOrIelts = 1;
                    toeflOrIeltsSelection = 0;
                    rgENEXAM.clearCheck();
                    rbFirstRange.setText("< 90");
                    rbSecondRange.setText("90 - 100");
                    rbThirdRange.setText("100 - 110");
                    rbFourthRange.setText("> 110");
                }
            }
        });
        //switchTOEFLIELTS end

        getValuesFromIntent();
    } //Oncreate End

    /**
     * Fills the two undergraduate selections from the checked buttons, adding one to filter_count
     * for each. It is called by Done and by back.
     */
    private void setUndergradProfileValues() {
        // getCheckedRadioButtonId returns -1 when nothing is checked. In that case the group adds
        // no filter and keeps its fields as they are.
        if (rgSATACT.getCheckedRadioButtonId() != -1) {
            int id = rgSATACT.getCheckedRadioButtonId();
            switch (id) {
                case R.id.ugFirstbtn:
                    satOrActSelection = 1;
                    filter_count++;
                    break;

                case R.id.ugSecondbtn:
                    satOrActSelection = 2;
                    filter_count++;

                    break;

                case R.id.ugThirdbtn:
                    satOrActSelection = 3;
                    filter_count++;

                    break;

                case R.id.ugForthbtn:
                    satOrActSelection = 4;
                    filter_count++;

                    break;

                default:
                    break;
            }

            // The SAT/ACT flag is taken again from the switch, but only when a range is checked.
            if (switchSATACT.isChecked()) {
                isSatOrAct = 1;
            } else {
                isSatOrAct = 0;
            }
        }

        // The same mapping applies to the English exam group: the first to fourth button becomes
        // toeflOrIeltsSelection 1 to 4.
        if (rgENEXAM.getCheckedRadioButtonId() != -1) {
            int id = rgENEXAM.getCheckedRadioButtonId();
            switch (id) {
                case R.id.rbFirstRange:
                    toeflOrIeltsSelection = 1;
                    filter_count++;

                    break;

                case R.id.rbSecondRange:
                    toeflOrIeltsSelection = 2;
                    filter_count++;

                    break;

                case R.id.rbThirdRange:
                    toeflOrIeltsSelection = 3;
                    filter_count++;

                    break;

                case R.id.rbFourthRange:
                    toeflOrIeltsSelection = 4;
                    filter_count++;

                    break;

                default:
                    break;
            }

            if (switchTOEFLIELTS.isChecked()) {
                isToeflOrIelts = 1;
            } else {
                isToeflOrIelts = 0;
            }

        }
    }

    /**
     * Binds every view field, sets up the institute field's input type and loads the credentials
     * used by the search.
     */
    private void setFindViewByID() {
        //Toggle
        switch_en = findViewById(R.id.switch_en_fp);
        switch_ug = findViewById(R.id.switch_ug_fp);
        switchSATACT = findViewById(R.id.switchSATACT);
        switchTOEFLIELTS = findViewById(R.id.switchTOEFLIELTS);
        //Radio Group
        radioGroupGreDate = findViewById(R.id.radioGroup_gredate_fp);
        radioBtn_en1 = findViewById(R.id.radioGroup_en_btn1);
        radioBtn_en2 = findViewById(R.id.radioGroup_en_btn2);
        radioBtn_en3 = findViewById(R.id.radioGroup_en_btn3);
        radioBtn_en4 = findViewById(R.id.radioGroup_en_btn4);
        radioBtn_ug1 = findViewById(R.id.radioGroup_ug_btn1);
        radioBtn_ug2 = findViewById(R.id.radioGroup_ug_btn2);
        radioBtn_ug3 = findViewById(R.id.radioGroup_ug_btn3);
        radioBtn_ug4 = findViewById(R.id.radioGroup_ug_btn4);
        //satact
        ugFirstbtn = findViewById(R.id.ugFirstbtn);
        ugSecondbtn = findViewById(R.id.ugSecondbtn);
        ugThirdbtn = findViewById(R.id.ugThirdbtn);
        ugFourthbtn = findViewById(R.id.ugForthbtn);

        //TOEFL or Ielts

        rbFirstRange = findViewById(R.id.rbFirstRange);
        rbSecondRange = findViewById(R.id.rbSecondRange);
        rbThirdRange = findViewById(R.id.rbThirdRange);
        rbFourthRange = findViewById(R.id.rbFourthRange);

        radioGroupGre = findViewById(R.id.radioGroup_gre_fp);
        radioGroupEn = findViewById(R.id.radioGroup_en_fp);
        radioGroupUg = findViewById(R.id.radioGroup_ug_fp);
        radioGroupWorkEx = findViewById(R.id.radioGroup_workex_fp);
        radioGroupVisa = findViewById(R.id.radioGroup_visa_fp);


        rgSATACT = findViewById(R.id.rgSATACT);
        rgENEXAM = findViewById(R.id.rgENEXAM);
        btnDone = findViewById(R.id.btnDone_fp);
        btnReset = findViewById(R.id.btnReset_fp);

        label_ielts = findViewById(R.id.ielts_label_fp);
        label_toefl = findViewById(R.id.toefl_label_fp);
        label_perc = findViewById(R.id.perc_label_fp);
        label_cgpa = findViewById(R.id.cgpa_label_fp);
        noGreFiltersText = findViewById(R.id.noGreScoreFiltersText);

        collegeName = findViewById(R.id.college_name);
        // Plain text input that starts each sentence with a capital letter.
        collegeName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        collegeNameLayout = findViewById(R.id.grad_school_input);
        progressBar = findViewById(R.id.progressLoadingColleges);
        noCollegeResult = findViewById(R.id.noResultsColg);
        llMasterProfileFinder = findViewById(R.id.llMasterProfileFinder);
        llUgProfileFinder = findViewById(R.id.llUGProfileFinder);

        // The auth key and email come from the "mivinor" preferences and default to "" when
        // missing. SchoolSearch passes them to JsonParser.
        SharedPreferences prefs = getSharedPreferences("mivinor", MODE_PRIVATE);
        authKey = prefs.getString("authKey", "");
        email = prefs.getString("email", "");
    }

    /**
     * Runs after every listener is attached, so each setChecked and check call here fires them.
     * Each switch is restored before its group's selection because a firing switch listener clears
     * that group; restoring the selection afterwards keeps it.
     */
    private void getValuesFromIntent() {
        // Sets the first range labels for the default percentage and TOEFL scales before the keys
        // below can switch to CGPA or IELTS.
        radioBtn_ug1.setText("< 55");
        radioBtn_en1.setText("< 90");

//Switch ug

        int ug = getIntent().getIntExtra("ug_key", 0);
        // ug_key 2 means the CGPA scale and 1 means percentage. It is stored as read, even when it
        // is 0.
        ug_key = ug;
        if (ug == 2) {
            // This fires the switch listener, which sets ugflag to 0 and clears the group. ugflag
            // is only read from the intent further down, so the restored value still holds.
            switch_ug.setChecked(true);
            label_cgpa.setTextColor(getResources().getColor(R.color.colorPrimary));
            label_perc.setTextColor(getResources().getColor(R.color.grey_600));

            radioBtn_ug1.setText("< 6");
            radioBtn_ug2.setText("6 - 7");
            radioBtn_ug3.setText("7 - 8");
            radioBtn_ug4.setText("> 8");
        } else if (ug == 1) {
            label_cgpa.setTextColor(getResources().getColor(R.color.grey_600));
            label_perc.setTextColor(getResources().getColor(R.color.colorPrimary));

            radioBtn_ug1.setText("< 55");
        }

        //Switch
        int en = getIntent().getIntExtra("en_key", 0);
        // en_key follows the same rule: 2 means IELTS and 1 means TOEFL, and 2 turns switch_en on.
        en_key = en;
        if (en == 2) {
            label_ielts.setTextColor(getResources().getColor(R.color.colorPrimary));
            label_toefl.setTextColor(getResources().getColor(R.color.grey_600));
            switch_en.setChecked(true);
            radioBtn_en1.setText("< 6");
            radioBtn_en2.setText("6 - 7");
            radioBtn_en3.setText("7 - 8");
            radioBtn_en4.setText("> 8");

        } else if (en == 1) {
            radioBtn_en1.setText("< 90");
            label_ielts.setTextColor(getResources().getColor(R.color.grey_600));
            label_toefl.setTextColor(getResources().getColor(R.color.colorPrimary));

        }

        //switchSATORACT
        isSatOrAct = getIntent().getIntExtra("isSatOrAct", 0);
        // Turning the switch on fires its listener, which clears rgSATACT and sets
        // satOrActSelection to 0. The selection is read from the intent only after this, so it
        // survives.
        if (isSatOrAct == 0) {
            switchSATACT.setChecked(false);

        } else
            switchSATACT.setChecked(true);
        //switchTOEFLIELTS
        isToeflOrIelts = getIntent().getIntExtra("isToeflOrIelts", 0);
        if (isToeflOrIelts == 0) {
            switchTOEFLIELTS.setChecked(false);

        } else
            switchTOEFLIELTS.setChecked(true);

        //toeflOrIeltsSelection
        toeflOrIeltsSelection = getIntent().getIntExtra("toeflOrIeltsSelection", 0);

        // Only codes 1 to 4 check a button. Any other non-zero value, such as 5, checks nothing
        // but still stays in toeflOrIeltsSelection.
        if (toeflOrIeltsSelection != 0) {


            if (toeflOrIeltsSelection == 1) {

                rgENEXAM.check(R.id.rbFirstRange);
            } else if (toeflOrIeltsSelection == 2) {
                rgENEXAM.check(R.id.rbSecondRange);
            } else if (toeflOrIeltsSelection == 3) {
                rgENEXAM.check(R.id.rbThirdRange);
            } else if (toeflOrIeltsSelection == 4) {
                rgENEXAM.check(R.id.rbFourthRange);
            }

        }
        //satOrActSelection
        satOrActSelection = getIntent().getIntExtra("satOrActSelection", 0);

        if (satOrActSelection != 0) {

            if (satOrActSelection == 1) {
                rgSATACT.check(R.id.ugFirstbtn);

            } else if (satOrActSelection == 2) {
                rgSATACT.check(R.id.ugSecondbtn);
            } else if (satOrActSelection == 3) {
                rgSATACT.check(R.id.ugThirdbtn);
            } else if (satOrActSelection == 4) {
                rgSATACT.check(R.id.ugForthbtn);

            }

        }

        //GRE Flag
        int greFlag = getIntent().getIntExtra("gre_flag", 0);

        greflag = greFlag;
        // greflag is restored here before the date group. A date code other than 1 later clears
        // the GRE selection again.
        if (greFlag != 0) {
            if (greFlag == 1) {
                radioGroupGre.check(R.id.radioGroup_gre_btn1);
            } else if (greFlag == 2) {
                radioGroupGre.check(R.id.radioGroup_gre_btn2);
            } else if (greFlag == 3) {
                radioGroupGre.check(R.id.radioGroup_gre_btn3);
            } else if (greFlag == 4) {
                radioGroupGre.check(R.id.radioGroup_gre_btn4);
            }
        }

        // The first GRE button is given this label every time the screen opens, whatever the
        // layout sets.
        RadioButton radioButton = findViewById(R.id.radioGroup_gre_btn1);
        radioButton.setText("< 280");

        //GRE Date Flag
        int gre_date_Flag = getIntent().getIntExtra("gre_dateflag", 0);

        gre_dateflag = gre_date_Flag;
        // Code 1 keeps the GRE score group visible. Any other non-zero code checks the second date
        // option; its listener clears the GRE group, and greflag, the group and the "no filters"
        // text are set explicitly too. For example gre_flag 3 with gre_dateflag 2 leaves greflag
        // at 0.
        if (gre_date_Flag != 0) {
            if (gre_date_Flag == 1) {
                radioGroupGreDate.check(R.id.radioGroup_gredate_btn1);
            } else {
                radioGroupGreDate.check(R.id.radioGroup_gredate_btn2);
                greflag = 0;
                radioGroupGre.setVisibility(View.GONE);
                noGreFiltersText.setVisibility(View.VISIBLE);

            }
        }
        //English Flag

        int en_flag = getIntent().getIntExtra("en_flag", 0);

        enflag = en_flag;
        // English range codes 1 to 4 check the matching button. The labels were already set for
        // the scale given by en_key above.
        if (en_flag != 0) {
            if (en_flag == 1) {
                radioGroupEn.check(R.id.radioGroup_en_btn1);
            } else if (en_flag == 2) {
                radioGroupEn.check(R.id.radioGroup_en_btn2);
            } else if (en_flag == 3) {
                radioGroupEn.check(R.id.radioGroup_en_btn3);
            } else if (en_flag == 4) {
                radioGroupEn.check(R.id.radioGroup_en_btn4);
            }
        }
        //UG Flag
        int ug_flag = getIntent().getIntExtra("ug_flag", 0);

        ugflag = ug_flag;
        // Grade range codes 1 to 4 check the matching button, on the scale restored from ug_key.
        if (ug_flag != 0) {
            if (ug_flag == 1) {
                radioGroupUg.check(R.id.radioGroup_ug_btn1);
            } else if (ug_flag == 2) {
                radioGroupUg.check(R.id.radioGroup_ug_btn2);
            } else if (ug_flag == 3) {
                radioGroupUg.check(R.id.radioGroup_ug_btn3);
            } else if (ug_flag == 4) {
                radioGroupUg.check(R.id.radioGroup_ug_btn4);
            }
        }
        //fetch workex flags
        int workex_flag = getIntent().getIntExtra("workex_flag", 0);

        workexflag = workex_flag;
        // Work experience codes 1 to 4 check the matching button. Any other value checks nothing
        // but is still kept in workexflag.
        if (workex_flag != 0) {
            if (workex_flag == 1) {
                radioGroupWorkEx.check(R.id.radioGroup_workex_btn1);
            } else if (workex_flag == 2) {
                radioGroupWorkEx.check(R.id.radioGroup_workex_btn2);

            } else if (workex_flag == 3) {
                radioGroupWorkEx.check(R.id.radioGroup_workex_btn3);

            } else if (workex_flag == 4) {
                radioGroupWorkEx.check(R.id.radioGroup_workex_btn4);

            }
        }

        //fetch visa flags
        int visa_flag = getIntent().getIntExtra("visa_flag", 0);

        visaflag = visa_flag;
        // The visa group has three options, so only codes 1 to 3 check a button.
        if (visa_flag != 0) {
            if (visa_flag == 1) {
                radioGroupVisa.check(R.id.radioGroup_visa_btn1);
            } else if (visa_flag == 2) {
                radioGroupVisa.check(R.id.radioGroup_visa_btn2);

            } else if (visa_flag == 3) {
                radioGroupVisa.check(R.id.radioGroup_visa_btn3);

            }
        }

        ug_instititue_name = getIntent().getStringExtra("ug_institute_name");
        // The id is set before the name is put in the field. The watcher fired by setText then
        // sees a non-zero id and starts no search.
        ug_institute_id = getIntent().getIntExtra("ug_institute_id",0);
        if (ug_instititue_name != null) {
            collegeName.setText(ug_instititue_name);
        }

    }

    /**
     * Fills the master flags from the checked buttons, adding one to filter_count for each group
     * with a selection and one for a held institute. For example, English range 3 with IELTS on,
     * visa 2 and a picked institute give enflag 3, en_key 2, visaflag 2 and a count of 3.
     */
    private void setMasterProfileValues() {
        if (radioGroupEn.getCheckedRadioButtonId() != -1) {
            int id = radioGroupEn.getCheckedRadioButtonId();
            switch (id) {
                case R.id.radioGroup_en_btn1:
                    enflag = 1;
                    filter_count++;
                    break;
                case R.id.radioGroup_en_btn2:
                    enflag = 2;
                    filter_count++;
                    break;
                case R.id.radioGroup_en_btn3:
                    enflag = 3;
                    filter_count++;
                    break;
                case R.id.radioGroup_en_btn4:
                    enflag = 4;
                    filter_count++;
                    break;
                default:
                    break;
            }

            // en_key is updated only when an English range is checked. Otherwise it keeps the
            // value restored from the intent.
            if (switch_en.isChecked()) {
                en_key = 2;
            } else {
                en_key = 1;
            }
        }
        if (radioGroupUg.getCheckedRadioButtonId() != -1) {
            int id = radioGroupUg.getCheckedRadioButtonId();
            switch (id) {
                case R.id.radioGroup_ug_btn1:
                    ugflag = 1;
                    filter_count++;
                    break;
                case R.id.radioGroup_ug_btn2:
                    ugflag = 2;
                    filter_count++;
                    break;
                case R.id.radioGroup_ug_btn3:
                    ugflag = 3;
                    filter_count++;
                    break;
                case R.id.radioGroup_ug_btn4:
                    ugflag = 4;
                    filter_count++;
                    break;
                default:
                    break;
            }


            // ug_key follows the switch in the same way: 2 when it is on and 1 when it is off, set
            // only when a grade range is checked.
            if (switch_ug.isChecked()) {
                ug_key = 2;

            } else {
                ug_key = 1;

            }


        }
        // These groups use the checked id directly. The -1 of an empty group falls to default and
        // adds no filter.
        switch (radioGroupGre.getCheckedRadioButtonId()) {
            case R.id.radioGroup_gre_btn1:
                greflag = 1;
                filter_count++;
                break;
            case R.id.radioGroup_gre_btn2:
                greflag = 2;
                filter_count++;
                break;
            case R.id.radioGroup_gre_btn3:
                greflag = 3;
                filter_count++;
                break;
            case R.id.radioGroup_gre_btn4:
                greflag = 4;
                filter_count++;

                break;
            default:
                break;
        }

        // Two date options give gre_dateflag 1 or 2, and either one counts as a filter.
        switch (radioGroupGreDate.getCheckedRadioButtonId()) {
            case R.id.radioGroup_gredate_btn1:
                gre_dateflag = 1;
                filter_count++;
                break;

            case R.id.radioGroup_gredate_btn2:
                gre_dateflag = 2;
                filter_count++;
                break;

            default:
                break;
        }
        switch (radioGroupWorkEx.getCheckedRadioButtonId()) {
            case R.id.radioGroup_workex_btn1:
                workexflag = 1;
                filter_count++;
                break;

            case R.id.radioGroup_workex_btn2:
                workexflag = 2;
                filter_count++;
                break;

            case R.id.radioGroup_workex_btn3:
                workexflag = 3;
                filter_count++;
                break;

            case R.id.radioGroup_workex_btn4:
                workexflag = 4;
                filter_count++;
                break;
            default:
                break;
        }
        // Only three visa options exist, so visaflag ranges from 1 to 3.
        switch (radioGroupVisa.getCheckedRadioButtonId()) {
            case R.id.radioGroup_visa_btn1:
                visaflag = 1;
                filter_count++;
                break;

            case R.id.radioGroup_visa_btn2:
                visaflag = 2;
                filter_count++;
                break;

            case R.id.radioGroup_visa_btn3:
                visaflag = 3;
                filter_count++;
                break;
            default:
                break;
        }
        // A held institute id counts as one filter, whether it came from a pick or from the
        // intent.
        if (ug_institute_id != 0) {
            filter_count++;
        }
    }

    /**
     * Back behaves like Done and returns the same result. super is not called; the activity closes
     * through finish in both branches.
     */
    @Override
    public void onBackPressed() {
        // Uses the session field set in onCreate to decide which group of values to collect.
        if (session.isUnderGrad()) {
            setUndergradProfileValues();
        } else {
            setMasterProfileValues();
        }
        // With nothing chosen, the result is RESULT_CANCELED, the same as Done.
        if (filter_count == 0) {
            Intent intent = new Intent();
            intent.putExtra("filter_type", 1);
            setResult(RESULT_CANCELED, intent);
            finish();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
        } else {

            Intent intent = new Intent();
            intent.putExtra("filter_type", 1);
            intent.putExtra("count", filter_count);
            // The extras match those sent by Done, so both ways of leaving give the caller the
            // same keys.
            if (session.isUnderGrad()) {
                intent.putExtra("isSatOrAct", isSatOrAct);
                intent.putExtra("isToeflOrIelts", isToeflOrIelts);
                intent.putExtra("satOrActSelection", satOrActSelection);
                intent.putExtra("toeflOrIeltsSelection", toeflOrIeltsSelection);
            } else {
                intent.putExtra("ug_key", ug_key);
                intent.putExtra("en_key", en_key);
                intent.putExtra("gre_dateflag", gre_dateflag);
                intent.putExtra("gre_flag", greflag);
                intent.putExtra("en_flag", enflag);
                intent.putExtra("workex_flag", workexflag);
                intent.putExtra("ug_flag", ugflag);
                intent.putExtra("visa_flag", visaflag);
                // The institute pair is added only when an id is held.
                if (ug_institute_id != 0) {
                    intent.putExtra("ug_institute_id", ug_institute_id);
                    intent.putExtra("ug_institute_name", ug_instititue_name);
                }
            }
            // The result must be set before finish so it reaches the caller.
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
        }
    }

    /**
     * Runs one institute name search off the main thread, fills the shared list, then updates the
     * suggestions and status views on the main thread.
     */
    private class SchoolSearch extends AsyncTask<String, Void, Void> {

        /**
         * A new task is created for each search, so both flags start false for every request.
         */
        boolean noResult = false, serverDown;

        /**
         * Shows the spinner and hides any earlier "no results" message before the request starts.
         */
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            noCollegeResult.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground(String... params) {
            String searchText = params[0];
            // searchText is already URL-encoded. For "ab" the request goes to BASE_URL +
            // "institutes/search.json?name=ab".
            String urlString = Urls.BASE_URL + "institutes/search.json?name=" + searchText;
            try {
                Log.v("Background Thread", "Autocomplete-Colleges");
                // The request carries the auth key and email read from preferences in
                // setFindViewByID.
                JsonParser jsonParser = new JsonParser(authKey, email);
                JSONObject response = jsonParser.getJSONFromUrl_re(urlString);
                // A null response marks the server as down, and the list is left untouched.
                if (response != null) {
                    serverDown = false;
                    // The list is emptied before it is refilled, so old suggestions disappear even
                    // when the new search finds nothing.
                    schoolsArrayList.clear();
                    JSONArray instituteArray = response.getJSONArray("institutes");
                    // An empty "institutes" array sets noResult, which lets onPostExecute show the
                    // "no results" text.
                    if (instituteArray.length() != 0) {

                        noResult = false;
                        for (int i = 0; i < instituteArray.length(); i++) {
                            JSONObject innerObject = instituteArray.getJSONObject(i);
                            Schools college = new Schools();
                            college.setSchoolName(innerObject.optString("name"));
                            JSONObject innerCityObject = innerObject.optJSONObject("institute_city");
                            // The city comes from a nested institute_city object, stored next to
                            // the school name.
                            college.setSchoolCityName(innerCityObject.optString("name"));
                            // The id is kept as a string and parsed to an int only when the user
                            // picks a suggestion.
                            college.setSchoolId(innerObject.optString("id"));
                            schoolsArrayList.add(college);
                        }
                    } else {
                        noResult = true;
                    }

                } else {
                    serverDown = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Hides the spinner, then attaches or removes the suggestions depending on whether the
         * server answered.
         */
        protected void onPostExecute(Void result) {
            progressBar.setVisibility(View.GONE);
            if (!serverDown) {
                // The "no results" text appears only while no institute is held, so it does not
                // show after a pick.
                if (noResult && ug_institute_id == 0) {
                    noCollegeResult.setVisibility(View.VISIBLE);
                } else {
                    noCollegeResult.setVisibility(View.GONE);
                }
                // The adapter attached is the one from the most recent text change, over the list
                // just refilled.
                collegeName.setAdapter(arrayAdapter);
                arrayAdapter.notifyDataSetChanged();
            } else {
                // On this path noResult was never set, so it is still false and the "no results"
                // text is hidden.
                if (noResult && ug_institute_id == 0) {
                    noCollegeResult.setVisibility(View.VISIBLE);
                } else {
                    noCollegeResult.setVisibility(View.GONE);
                }
                // Removing the adapter clears the suggestion dropdown when the server gave no
                // response.
                collegeName.setAdapter(null);
            }
        }
    }
}
