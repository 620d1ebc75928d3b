/*
 * Lets the user pick university filters, turns them into a query string, and shows the matching
 * universities in a bottom sheet that loads more pages as it scrolls. Each RadioGroup listener
 * stores the chosen value in a String field and swaps the open group for a label, while region and
 * course come back from picker activities through onActivityResult. The apply button saves the
 * checked child indexes and values to the filterPrefs SharedPreferences, merges the changed
 * filters into the saved lastResult query with replaceParam, and starts GetResult. GetResult
 * fetches one page on a background thread, then on the UI thread either opens the sheet or appends
 * to universityList and advances current_page. onCreate restores the saved choices from
 * filterPrefs so they carry over between visits.
 */
package in.mivinor.univreviews.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import in.mivinor.CourseSelect;
import in.mivinor.R;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.univreviews.adapter.UnivReviewsAdapter;
import in.mivinor.univreviews.model.UniversityModel;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnivFilters extends AppCompatActivity {
    // View
    View rootView,courseLayout, ranKFilterLayout, plcmntsFilterLayout, acceptanceLayout,
    
    feeLayout, fAidLayout, univExpLayout, regionLayout, univTypeLayout;
    /**
     * One group per single-choice filter; the index of its checked child, not its view id, is what
     * gets saved in filterPrefs and later restored by setRadioButtonText.
     */
    RadioGroup univTypeRG, univFeeRG, univFAidRG, univRankRG, univPlcmtnsRG, univExpRG, univAccRG;
    /**
     * The *FilterCount views and filterCountType show the chosen option's label under a closed
     * group, while the *Indicator views and typeFilterIcon show the open or closed chevron;
     * courseFilterCount shows the course name and regionFilterCount the number of chosen regions.
     */
    TextView resetBtn, filterCountType, regionFilterCount, typeFilterIcon,
    feeFilterCount, fAidFilterCount, plcmntsFilterCount, rankFilterCount, accFilterCount,
    expFilterCount, feeIndicator,fAidIndicator, rankIndicator, expIndicator, plcmntsIndicator, accIndicator,courseFilterCount;
    /**
     * Hidden while a GetResult request runs and shown again in onPostExecute, so it can't be
     * pressed during a load.
     */
    CardView applyBtn;
    /**
     * Icon font loaded in onCreate and applied by visibilitySetter to each label it fills.
     */
    Typeface tf;
    ProgressBar progressBar;
    
    RecyclerView recyclerView;
    UnivReviewsAdapter adapterUnivs;
    
    // Data
    public final static int FILTER_REGIONS = 1;
    /**
     * Both pickers are started with request code 1, so onActivityResult tells their results apart
     * by comparing the VALUE_FILTERTYPE extra with these constants.
     */
    public final static int FILTER_COURSE = 2;
    /**
     * Holds the saved filter state under the keys type, fee, fAid, rank, plcmnts, exp, acc,
     * course_id, course_name, regionResult, regionResultID, lastResult, filter_count, hasFilters
     * and isUpdated.
     */
    SharedPreferences filterPrefs;
    public static final String VALUE_FILTERTYPE = "filter_type";
    /**
     * filter is the query suffix, a run of &key=value pairs, that GetResult appends to url.
     */
    String url = "", filter = "";
    final String CHEVRON_DOWN = "\uf13a", CHEVRON_RIGHT = "\uf138";
    /**
     * regionResultSize is the number of chosen regions and 0 means none; courseID 0 means no
     * course; filterCount is how many distinct filters the saved query holds and is reloaded from
     * filter_count on each apply.
     */
    int regionResultSize = 0, courseID = 0,filterCount = 0;
    /**
     * Region ids from the picker; saved in Arrays.toString form, for example [3, 7], and parsed
     * back in onCreate.
     */
    int[] regionResultID;
    /**
     * Query values picked in this session; an empty string means the group has not been picked
     * since the screen opened or since reset, so apply leaves that filter's earlier value in the
     * query.
     */
    private String regionResult = "", courseName = "",
            type = "", fee = "", fAid = "",
            plcmnts = "", rank = "", acc = "", exp = "";
    
    /**
     * Rows shown in the sheet; passed to the adapter when the sheet is built, later pages are
     * added here before notifyDataSetChanged.
     */
    ArrayList<UniversityModel> universityList = new ArrayList<>();
    /**
     * page_count is the server's page total and current_page the next page to request; apply
     * resets both before a new first-page load.
     */
    int page_count = 0, current_page = 1;
    /**
     * Set by the scroll listener when a page request starts and cleared when the load finishes.
     */
    Boolean loadingMore = false;
    
    // setting view id
    private void initializeView() {
        // Filters
        
        univTypeRG = (RadioGroup) findViewById(R.id.radioGroup_univType);
        univTypeLayout = (View) findViewById(R.id.typeFilter); // layout
        filterCountType = (TextView) findViewById(R.id.type_filter_count);
        typeFilterIcon = (TextView) findViewById(R.id.type_filter_icon);
        
        feeFilterCount = (TextView) findViewById(R.id.fee_filter_count);
        feeIndicator = (TextView) findViewById(R.id.indicator_fee);
        feeLayout = (View) findViewById(R.id.feeFilter);
        univFeeRG = (RadioGroup) findViewById(R.id.radioGroup_univFee);
        
        univFAidRG = (RadioGroup) findViewById(R.id.radioGroup_univFAid);
        fAidIndicator = (TextView) findViewById(R.id.indicator_f_aid);
        fAidFilterCount = (TextView) findViewById(R.id.f_aid_filter_count);
        fAidFilterCount.setTypeface(tf);
        fAidLayout = (View) findViewById(R.id.finAidFilter);
        
        rankFilterCount = (TextView) findViewById(R.id.rank_filter_count);
        ranKFilterLayout = (View) findViewById(R.id.rankFilter);
        rankIndicator = (TextView) findViewById(R.id.indicator_rank);
        univRankRG = (RadioGroup) findViewById(R.id.radioGroup_univRank);
        
        plcmntsFilterCount = (TextView) findViewById(R.id.placements_filter_count);
        plcmntsFilterLayout = (View) findViewById(R.id.placementsFilter);
        plcmntsIndicator = (TextView) findViewById(R.id.indicator_placements);
        univPlcmtnsRG = (RadioGroup) findViewById(R.id.radioGroup_univPlacments);
        
        regionLayout = (View) findViewById(R.id.regionFilter);
        regionFilterCount = (TextView) findViewById(R.id.region_filter_count);
        resetBtn = (TextView) findViewById(R.id.btnReset);
        applyBtn = (CardView) findViewById(R.id.btnCompare);
        
        acceptanceLayout = (View) findViewById(R.id.acceptanceFilter);
        accFilterCount = (TextView) findViewById(R.id.acc_filter_count);
        accIndicator = (TextView) findViewById(R.id.indicator_acc_ration);
        univAccRG = (RadioGroup) findViewById(R.id.radioGroup_univAcc);
        
        univExpLayout = (View) findViewById(R.id.expenseFilter);
        expFilterCount = (TextView) findViewById(R.id.expense_filter_count);
        expIndicator = (TextView) findViewById(R.id.indicator_expense);
        univExpRG = (RadioGroup) findViewById(R.id.radioGroup_univExp);
        
        // The course and region rows open picker activities instead of expanding a RadioGroup.
        courseLayout = (View) findViewById(R.id.courseFilter);
        courseFilterCount = (TextView) findViewById(R.id.course_filter_count);
    }
    
    /**
     * Receives the region or course picker's result; any result code other than RESULT_OK leaves
     * the current choice unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                // region ID
                if (data.getIntExtra(VALUE_FILTERTYPE, 0) == FILTER_REGIONS) {
                    // A count of 0 means every region was deselected, which clears the stored
                    // names and ids so the next apply removes the region parameter.
                    regionResultSize = data.getIntExtra("count", 0);
                    if (regionResultSize != 0) {
                        regionFilterCount.setText(String.valueOf(regionResultSize));
                        regionFilterCount.setVisibility(View.VISIBLE);
                        regionResult = data.getStringExtra("result");
                        regionResultID = data.getIntArrayExtra("region_id");
                        // Lowers the in-memory count without going below zero; apply reloads
                        // filterCount from filter_count before recounting, so this holds only
                        // until then.
                        if (filterCount != 0) {
                            filterCount--;
                        }
                    } else {
                        regionFilterCount.setVisibility(View.GONE);
                        regionResult = "";
                        regionResultID = null;
                    }
                }
                // Course id
                if (data.getIntExtra(VALUE_FILTERTYPE, 0) == FILTER_COURSE) {
                    // A new course replaces any earlier one; apply adds it to the query only when
                    // its id differs from the saved course_id.
                    courseName = data.getStringExtra("course_name");
                    courseFilterCount.setText(courseName);
                    courseFilterCount.setVisibility(View.VISIBLE);
                    courseID = data.getIntExtra("course_id", 0);
                    if (filterCount != 0) {
                        filterCount--;
                    }
                    
                }
                
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    
    /**
     * Checks the child at index buttonID and copies its text into textView; an index past the last
     * child makes getChildAt return null, and the resulting exception is caught and printed so the
     * other filters still restore.
     */
    private void setRadioButtonText(int buttonID, RadioGroup radioGroup, TextView textView) {
        RadioButton rb = (RadioButton) radioGroup.getChildAt(buttonID);
        try {
            rb.setChecked(true);
            textView.setText((String) rb.getText());
            textView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }
    
    /**
     * Setup order matters: setFilterLayout clears each group, then saved choices are checked, and
     * only then are the change listeners attached, so restoring does not run them and the String
     * filter fields stay empty until the user picks again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_univ_filters);
        initializeView();
        // fontawesome
        tf = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        
        // root view
        rootView = findViewById(R.id.coordinatorLayout);
        
        // view
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        
        // get preferences
        filterPrefs = getSharedPreferences("filterPrefs", MODE_PRIVATE);
        // One-time wipe of saved filters: when isUpdated is not set and the installed version name
        // equals the fixed string below, all keys are cleared and isUpdated is stored; the reset
        // button's clear removes isUpdated too, so this check runs again on the next visit.
        if (!filterPrefs.getBoolean("isUpdated", false)) {
            // clear old filter data
            String version;
            // The version name comes from the package manager, falling back to the
            // R.string.version resource when the package is not found.
            try {
                version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                version = getString(R.string.version);
            }
            if (version.equals("2.0.3")) {
                SharedPreferences.Editor editor = filterPrefs.edit();
                editor.clear();
                editor.putBoolean("isUpdated", true);
                editor.apply();
                Log.e("update", "called");
            }
        }
        // Show & hide listener
        setFilterLayout(univExpLayout, univExpRG, expIndicator);
        // Each call makes a header row toggle its group and clears the group's check before any
        // saved choice is restored.
        setFilterLayout(acceptanceLayout, univAccRG, accIndicator);
        setFilterLayout(univTypeLayout, univTypeRG, typeFilterIcon);
        setFilterLayout(feeLayout, univFeeRG, feeIndicator);
        setFilterLayout(fAidLayout, univFAidRG, fAidIndicator);
        setFilterLayout(ranKFilterLayout, univRankRG, rankIndicator);
        setFilterLayout(plcmntsFilterLayout, univPlcmtnsRG, plcmntsIndicator);
        
        // The course label reappears only if a saved course is restored below or the picker
        // returns one.
        courseFilterCount.setVisibility(View.GONE);
        // set checked value and make it visible
        if (filterPrefs.getBoolean("hasFilters", false)) {
            // -1 is what preferenceIDNormalizer stores for a group with nothing checked and is
            // also the default for a missing key, so such groups stay unchecked.
            int checkedPosition = filterPrefs.getInt("type", -1);
            if (checkedPosition != -1)
                this.setRadioButtonText(checkedPosition, univTypeRG, filterCountType);
            checkedPosition = filterPrefs.getInt("fee", -1);
            if (checkedPosition != -1)
                this.setRadioButtonText(checkedPosition, univFeeRG, feeFilterCount);
            checkedPosition = filterPrefs.getInt("fAid", -1);
            if (checkedPosition != -1)
                this.setRadioButtonText(checkedPosition, univFAidRG, fAidFilterCount);
            checkedPosition = filterPrefs.getInt("rank", -1);
            if (checkedPosition != -1)
                this.setRadioButtonText(checkedPosition, univRankRG, rankFilterCount);
            checkedPosition = filterPrefs.getInt("plcmnts", -1);
            if (checkedPosition != -1)
                this.setRadioButtonText(checkedPosition, univPlcmtnsRG, plcmntsFilterCount);
            checkedPosition = filterPrefs.getInt("exp", -1);
            if (checkedPosition != -1)
                this.setRadioButtonText(checkedPosition, univExpRG, expFilterCount);
            checkedPosition = filterPrefs.getInt("acc", -1);
            if (checkedPosition != -1)
                this.setRadioButtonText(checkedPosition, univAccRG, accFilterCount);
            // course_id 0 means no saved course.
            if (filterPrefs.getInt("course_id", 0) != 0) {
                courseName = filterPrefs.getString("course_name", "");
                courseFilterCount.setText(courseName);
                courseFilterCount.setVisibility(View.VISIBLE);
                courseID = filterPrefs.getInt("course_id", 0);
                
            }
            regionResult = filterPrefs.getString("regionResult", "");
            String resultID = filterPrefs.getString("regionResultID", "");
            // The ids were saved with Arrays.toString, so the brackets are stripped and the text
            // split on ", "; for example "[3, 7]" becomes {3, 7}, and an item that fails to parse
            // stays 0 in the array.
            if (resultID != "") {
                resultID = resultID.replaceAll("\\[", "").replaceAll("\\]", "");
                String[] items = resultID.split(", ");
                
                int[] results = new int[items.length];
                
                for (int i = 0; i < items.length; i++) {
                    try {
                        results[i] = Integer.parseInt(items[i]);
                    }
                    catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
                regionResultID = results;
            }
            if (regionResult != "") {
                // The region count is taken from the length of the parsed id array.
                regionResultSize = regionResultID.length;
                regionFilterCount.setText(String.valueOf(regionResultSize));
                regionFilterCount.setVisibility(View.VISIBLE);
                
            }
            // Restoring filter_count keeps the in-memory count in step with the saved query.
            if (filterPrefs.getInt("filter_count", 0) != 0)
                filterCount = filterPrefs.getInt("filter_count", 0);
            
        }
        
        // change listeners and set selected value
        
        univExpRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch stores the range sent as average_annual_expense and shows the
                // button's label. The final else also runs when clearCheck fires the listener with
                // -1; reset hides that label and empties the value afterwards, and apply ignores a
                // group with no checked button.
                if (checkedId == R.id.filter_exp_btn1) {
                    visibilitySetter(univExpRG, expFilterCount, getResources().getString(R.string.exp_filter_btn1_text), expIndicator);
                    exp = "0,5000";
                } else if (checkedId == R.id.filter_exp_btn2) {
                    visibilitySetter(univExpRG, expFilterCount, getResources().getString(R.string.exp_filter_btn2_text), expIndicator);
                    exp = "5000,10000";
                } else if (checkedId == R.id.filter_exp_btn3) {
                    visibilitySetter(univExpRG, expFilterCount, getResources().getString(R.string.exp_filter_btn3_text), expIndicator);
                    exp = "10000,20000";
                } else {
                    visibilitySetter(univExpRG, expFilterCount, getResources().getString(R.string.exp_filter_btn4_text), expIndicator);
                    exp = "20000,999999";
                }
            }
        });
        
        univAccRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ranges sent as acceptance_ratio; the else branch covers the third button and a
                // cleared group.
                if (checkedId == R.id.filter_acc_btn1) {
                    visibilitySetter(univAccRG, accFilterCount, getResources().getString(R.string.acc_filter_btn1_text), accIndicator);
                    acc = "0,20";
                } else if (checkedId == R.id.filter_acc_btn2) {
                    visibilitySetter(univAccRG, accFilterCount, getResources().getString(R.string.acc_filter_btn2_text), accIndicator);
                    acc = "20,40";
                } else {
                    visibilitySetter(univAccRG, accFilterCount, getResources().getString(R.string.acc_filter_btn3_text), accIndicator);
                    acc = "40,100";
                }
            }
        });
        
        // Passes the current region ids to the picker, or an empty array when none are chosen; the
        // result returns through onActivityResult with request code 1.
        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UnivFilters.this, RegionSelectActivity.class);
                if (regionResultSize == 0) {
                    int[] array = {};
                    intent.putExtra("region_id", array);
                } else {
                    intent.putExtra("region_id", regionResultID);
                }
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left);
            }
        });
        
        univPlcmtnsRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ratings sent as placements_rating run from 5 for the first button down to 1 for
                // the last.
                if (checkedId == R.id.filter_plcmnts_btn1) {
                    visibilitySetter(univPlcmtnsRG, plcmntsFilterCount, getResources().getString(R.string.plcmnts_filter_btn1_text), plcmntsIndicator);
                    plcmnts = "5";
                } else if (checkedId == R.id.filter_plcmnts_btn2) {
                    visibilitySetter(univPlcmtnsRG, plcmntsFilterCount, getResources().getString(R.string.plcmnts_filter_btn2_text), plcmntsIndicator);
                    plcmnts = "4";
                } else if (checkedId == R.id.filter_plcmnts_btn3) {
                    visibilitySetter(univPlcmtnsRG, plcmntsFilterCount, getResources().getString(R.string.plcmnts_filter_btn3_text), plcmntsIndicator);
                    plcmnts = "3";
                } else if (checkedId == R.id.filter_plcmnts_btn4) {
                    visibilitySetter(univPlcmtnsRG, plcmntsFilterCount, getResources().getString(R.string.plcmnts_filter_btn4_text), plcmntsIndicator);
                    plcmnts = "2";
                } else {
                    visibilitySetter(univPlcmtnsRG, plcmntsFilterCount, getResources().getString(R.string.plcmnts_filter_btn5_text), plcmntsIndicator);
                    plcmnts = "1";
                }
            }
        });
        
        univRankRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the second and third buttons are tested, so any other id, including -1 from
                // clearCheck, takes the else branch and sends country_rank 100.
                if (checkedId == R.id.filter_rank_btn2) {
                    visibilitySetter(univRankRG, rankFilterCount, getResources().getString(R.string.rank_filter_btn2_text), rankIndicator);
                    rank = "25";
                } else if (checkedId == R.id.filter_rank_btn3) {
                    visibilitySetter(univRankRG, rankFilterCount, getResources().getString(R.string.rank_filter_btn3_text), rankIndicator);
                    rank = "50";
                } else {
                    visibilitySetter(univRankRG, rankFilterCount, getResources().getString(R.string.rank_filter_btn4_text), rankIndicator);
                    rank = "100";
                }
            }
        });
        
        univFeeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Fee ranges sent as fee; the last range uses 999999 as its upper bound.
                if (checkedId == R.id.filter_fee_btn1) {
                    visibilitySetter(univFeeRG, feeFilterCount, getResources().getString(R.string.fee_filter_btn1_text), feeIndicator);
                    fee = "0,20000";
                } else if (checkedId == R.id.filter_fee_btn2) {
                    visibilitySetter(univFeeRG, feeFilterCount, getResources().getString(R.string.fee_filter_btn2_text), feeIndicator);
                    fee = "20000,30000";
                } else if (checkedId == R.id.filter_fee_btn3) {
                    visibilitySetter(univFeeRG, feeFilterCount, getResources().getString(R.string.fee_filter_btn3_text), feeIndicator);
                    fee = "30000,40000";
                } else {
                    visibilitySetter(univFeeRG, feeFilterCount, getResources().getString(R.string.fee_filter_btn4_text), feeIndicator);
                    fee = "40000,999999";
                }
            }
        });
        
        univFAidRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ratings sent as financial_aid_rating, 3 for the first button down to 1 for the
                // last.
                if (checkedId == R.id.filter_f_aid_btn1) {
                    visibilitySetter(univFAidRG, fAidFilterCount, getResources().getString(R.string.f_aid_filter_btn1_text), fAidIndicator);
                    fAid = "3";
                } else if (checkedId == R.id.filter_f_aid_btn2) {
                    visibilitySetter(univFAidRG, fAidFilterCount, getResources().getString(R.string.f_aid_filter_btn2_text), fAidIndicator);
                    fAid = "2";
                } else {
                    visibilitySetter(univFAidRG, fAidFilterCount, getResources().getString(R.string.f_aid_filter_btn3_text), fAidIndicator);
                    fAid = "1";
                }
            }
        });
        
        univTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Fills the label directly instead of through visibilitySetter, so tf is not
                // applied to this label here.
                if (checkedId == R.id.filter_type_private) {
                    filterCountType.setText("Private");
                    typeFilterIcon.setText(CHEVRON_RIGHT);
                    filterCountType.setVisibility(View.VISIBLE);
                    univTypeRG.setVisibility(View.GONE);
                    type = "private";
                } else {
                    univTypeRG.setVisibility(View.GONE);
                    typeFilterIcon.setText(CHEVRON_RIGHT);
                    filterCountType.setText("Public");
                    filterCountType.setVisibility(View.VISIBLE);
                    type = "public";
                }
                
            }
        });
        // Uses request code 1 like the region row.
        courseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UnivFilters.this, CourseSelect.class);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left);
                
            }
        });
        
        // Saves the checked indexes and picked values, then builds the query from lastResult.
        // Editor changes are not visible in filterPrefs until apply() at the end, so every getInt
        // and getString below still reads the previous apply's values, which is what
        // filterCountNormalizer and the region and course checks compare against.
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new query always starts again from page 1.
                current_page = 1;
                page_count = 0;
                SharedPreferences.Editor editor = filterPrefs.edit();
                // Groups with nothing checked store -1, the value onCreate treats as unset.
                editor.putInt("type", preferenceIDNormalizer(univTypeRG));
                editor.putInt("fee", preferenceIDNormalizer(univFeeRG));
                editor.putInt("fAid", preferenceIDNormalizer(univFAidRG));
                editor.putInt("rank", preferenceIDNormalizer(univRankRG));
                editor.putInt("plcmnts", preferenceIDNormalizer(univPlcmtnsRG));
                editor.putInt("exp", preferenceIDNormalizer(univExpRG));
                editor.putInt("acc", preferenceIDNormalizer(univAccRG));
                editor.putInt("course_id", courseID);
                editor.putString("course_name", courseName);
                editor.putString("regionResult", regionResult);
                editor.putString("regionResultID", Arrays.toString(regionResultID));
                // The new query is built on top of the last saved query, so filters from earlier
                // applies stay in effect and a new value replaces the earlier one for the same filter.
                String filterSearchQuery = filterPrefs.getString("lastResult", "");
                filterCount = filterPrefs.getInt("filter_count", 0);
                // A group counts only when a button is checked and its value was picked this
                // session; for example, choosing a fee for the first time takes filter_count from
                // 0 to 1, while changing it on a later apply replaces &fee=... and leaves the
                // count at 1.
                if (univTypeRG.getCheckedRadioButtonId() != -1 && type != "") {
                    filterSearchQuery = replaceParam(filterSearchQuery, "type", type);
                    filterCount = filterCountNormalizer("type", filterCount);
                }
                if (univFAidRG.getCheckedRadioButtonId() != -1 && fAid != "") {
                    filterSearchQuery = replaceParam(filterSearchQuery, "financial_aid_rating", fAid);
                    filterCount = filterCountNormalizer("fAid", filterCount);
                }
                if (univFeeRG.getCheckedRadioButtonId() != -1 && fee != "") {
                    filterSearchQuery = replaceParam(filterSearchQuery, "fee", fee);
                    filterCount = filterCountNormalizer("fee", filterCount);
                }
                if (univRankRG.getCheckedRadioButtonId() != -1 && rank != "") {
                    filterSearchQuery = replaceParam(filterSearchQuery, "country_rank", rank);
                    filterCount = filterCountNormalizer("rank", filterCount);
                }
                if (univPlcmtnsRG.getCheckedRadioButtonId() != -1 && plcmnts != "") {
                    filterSearchQuery = replaceParam(filterSearchQuery, "placements_rating", plcmnts);
                    filterCount = filterCountNormalizer("plcmnts", filterCount);
                }
                // Region is compared with the saved text rather than a checked button, so clearing
                // all regions removes the parameter; the count rises only when no region was saved
                // before.
                if (!regionResult.equals(filterPrefs.getString("regionResult", ""))) {
                    filterSearchQuery = replaceParam(filterSearchQuery, "region", regionResult);
                    if (filterPrefs.getString("regionResult", "").equals(""))
                        filterCount++;

                }
                if (univExpRG.getCheckedRadioButtonId() != -1 && exp != "") {
                    filterSearchQuery = replaceParam(filterSearchQuery, "average_annual_expense", exp);
                    filterCount = filterCountNormalizer("exp", filterCount);
                }
                if (univAccRG.getCheckedRadioButtonId() != -1 && acc != "") {
                    filterSearchQuery = replaceParam(filterSearchQuery, "acceptance_ratio", acc);
                    filterCount = filterCountNormalizer("acc", filterCount);
                }
                // A course is counted once; choosing a different one replaces the earlier
                // course_id in the query.
                if (courseID != 0 && courseID != filterPrefs.getInt("course_id", 0)) {
                    filterSearchQuery = replaceParam(filterSearchQuery, "course_id", String.valueOf(courseID));
                    if (filterPrefs.getInt("course_id", 0) == 0 )
                        filterCount++;

                }
                if (filterSearchQuery == "") {
                    filterSearchQuery = filterPrefs.getString("lastResult", "");
                }
                // The request runs only with a network connection; without one the filters are
                // still saved but nothing is fetched. An empty query shows a toast and sets a
                // result code instead.
                if (filterSearchQuery != "") {
                    editor.putBoolean("hasFilters", true);
                    editor.putInt("filter_count", filterCount);
                    filter = filterSearchQuery;
                    if (new CheckNetworkConnection(UnivFilters.this).haveNetworkConnection()) {
                        applyBtn.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        new GetResult().execute();
                    }
                } else {
                    Toast.makeText(getBaseContext(), "Please add filters", Toast.LENGTH_SHORT).show();
                    setResult(1234);
                }
                // lastResult is written on every apply, so the next apply builds on this query.
                editor.putString("lastResult", filterSearchQuery);
                editor.apply();
                
            }
        });
        // clearCheck fires each group's listener with -1, whose else branch shows a label and sets
        // a value, so the labels are hidden and the String fields emptied after the clears, not
        // before.
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                univPlcmtnsRG.clearCheck();
                univFAidRG.clearCheck();
                univFeeRG.clearCheck();
                univTypeRG.clearCheck();
                univRankRG.clearCheck();
                univExpRG.clearCheck();
                univAccRG.clearCheck();
                
                regionResultID = null;
                
                filterCountType.setVisibility(View.GONE);
                fAidFilterCount.setVisibility(View.GONE);
                feeFilterCount.setVisibility(View.GONE);
                plcmntsFilterCount.setVisibility(View.GONE);
                rankFilterCount.setVisibility(View.GONE);
                expFilterCount.setVisibility(View.GONE);
                accFilterCount.setVisibility(View.GONE);
                courseFilterCount.setVisibility(View.GONE);
                regionFilterCount.setVisibility(View.GONE);
                
                
                regionResultSize = 0;
                regionResult = "";
                fee = "";
                filterCount = 0;
                plcmnts = "";
                fAid = "";
                type = "";
                rank = "";
                acc = "";
                exp = "";
                courseID = 0;
                courseName = "";
                SharedPreferences.Editor editor = filterPrefs.edit();
                // Clearing prefs drops lastResult and filter_count, so the next apply starts from
                // an empty query and a count of 0.
                editor.clear();
                editor.apply();
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
    }
    
    /**
     * Turns the checked button's view id into its child index; with nothing checked the id is -1,
     * findViewById returns null and indexOfChild returns -1.
     */
    private int preferenceIDNormalizer(RadioGroup radioGroup) {
        View rb = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        return radioGroup.indexOfChild(rb);
    }
    
    /**
     * Adds one only when key has no saved index in filterPrefs, that is -1, so a filter already
     * counted on an earlier apply is not counted twice.
     */
    private int filterCountNormalizer(String key, int count) {
        if (filterPrefs.getInt(key, -1) == -1)
            return (count+1);
        return count;
    }
    
    /**
     * Removes any earlier "&key=" entry from the query and appends the new value, or leaves the
     * entry out when the value is empty.
     */
    private String replaceParam(String query, String key, String value) {
        // For example, query "&type=public&fee=0,20000" with key fee and value 20000,30000 gives
        // "&type=public&fee=20000,30000"; the key is used inside a regex, which works for the
        // plain keys passed here.
        String result = query.replaceAll("&" + key + "=[^&]*", "");
        return "".equals(value) ? result : result + "&" + key + "=" + value;
    }
    
    /**
     * Shared by the listeners: shows the label in the icon font, hides the group and sets the
     * indicator to the closed chevron.
     */
    private void visibilitySetter(RadioGroup radioGroup, TextView countView, String text, TextView indicator) {
        countView.setVisibility(View.VISIBLE);
        countView.setTypeface(tf);
        radioGroup.setVisibility(View.GONE);
        countView.setText(text);
        indicator.setText(CHEVRON_RIGHT);
    }
    
    /**
     * Clicking the header row toggles the group's visibility and chevron.
     */
    private void setFilterLayout(View layout, final RadioGroup filterRadioGroup, final TextView filterIcon) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterRadioGroup.getVisibility() == View.VISIBLE) {
                    filterRadioGroup.setVisibility(View.GONE);
                    filterIcon.setText(CHEVRON_RIGHT);
                } else {
                    filterIcon.setText(CHEVRON_DOWN);
                    filterRadioGroup.setVisibility(View.VISIBLE);
                }
            }
        });
        // Runs before any change listener is attached in onCreate, so it does not trigger one.
        filterRadioGroup.clearCheck();
    }
    
    
    /**
     * Loads one page of results for current_page and filter; the Boolean result is true on error.
     */
    public class GetResult extends AsyncTask<Void,
            Void,
            Boolean> {
        private SharedPreferences mSharedPrefence;
        Boolean noResults = false;
        String resultsCount = "Following ";
        ArrayList<UniversityModel> pageList = new ArrayList<>();
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // url is built here on the UI thread from current_page, the stored CountryID (1 when
            // missing), the session's course category id and the filter suffix.
            mSharedPrefence = getSharedPreferences("mivinor", MODE_PRIVATE);

            SessionManagement sessionManagement = new SessionManagement(UnivFilters.this);


            url = Urls.BASE_URL + "universities/mobile_handler.json?page=" + current_page + "&country_id=" + mSharedPrefence.getInt("CountryID",1)  + "&course_category_id=" + sessionManagement.getCourseCategoryId() + filter;// filter contains the filter query
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {
            
            try {
                Log.d("URL -", url);
                JsonParser jsonParser = new JsonParser(UnivFilters.this);
                JSONObject json = jsonParser.getJSONFromUrl_re(url);
                // A null response or an exception while parsing counts as an error, and the rows
                // read from that page are dropped.
                if(json==null)
                    return true;
                
                // page_count and result_count come from each page's response, so a later page's
                // values replace earlier ones.
                page_count = json.getInt("page_count");
                resultsCount = json.getString("result_count");
                JSONArray arr = json.getJSONArray("universities");
                Log.d("Result response", json.toString());
                Log.d("Current page", String.valueOf(current_page));
                // An empty universities array sets noResults, which skips the list update and the
                // page advance.
                if (arr.length() == 0)
                    noResults = true;
                for (int i = 0; i < arr.length(); i++) {
                    UniversityModel university = new UniversityModel();
                    JSONObject c = arr.getJSONObject(i);
                    university.setName(c.getString("name"));
                    university.setAbbr(c.getString("abbreviation"));
                    university.setLogo_link(c.getString("logo"));
                    university.setUnivId(c.getInt("id"));
                    JSONObject region = c.getJSONObject("region");
                    university.setState(region.getString("name"));
                    university.setCountry(region.getJSONObject("country").getString("name"));
                    pageList.add(university);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
            return false;
        }
        
        /**
         * Runs on the UI thread; an error or an empty page leaves current_page unchanged, so
         * scrolling to the end again requests the same page.
         */
        @Override
        protected void onPostExecute(Boolean error) {
            progressBar.setVisibility(View.GONE);
            if (error)
                Snackbar.make(rootView, "Something went wrong! Please try again", Snackbar.LENGTH_LONG).show();
            else  if (noResults) {
                // Only an empty first page shows a message; an empty later page just ends loading.
                if (current_page == 1)
                    Snackbar.make(rootView, "No results found", Snackbar.LENGTH_LONG).show();
            } else {
                // Page rows reach the shared list only on success, so a failed page adds nothing.
                universityList.addAll(pageList);
                if (current_page > 1) {
                    adapterUnivs.notifyDataSetChanged();
                } else {
                    // Page 1 builds a new bottom sheet, adapter and scroll listener; later pages
                    // update adapterUnivs from the most recent sheet.
                    final BottomSheetDialog dialog = new BottomSheetDialog(UnivFilters.this);
                    
                    dialog.setContentView(R.layout.bottomsheet_univ_filters);
                    recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
                    LinearLayoutManager layoutManager;
                    layoutManager = new LinearLayoutManager(UnivFilters.this);
                    recyclerView.setLayoutManager(layoutManager);
                    adapterUnivs = new UnivReviewsAdapter(UnivFilters.this, universityList, -1);
                    recyclerView.setAdapter(adapterUnivs);
                    recyclerView.setVisibility(View.VISIBLE);
                    
                    // set -- Results found
                    TextView resultsHeader = (TextView) dialog.findViewById(R.id.resultsHeader);
                    resultsHeader.setText(resultsCount + " results found");
                    if (!UnivFilters.this.isFinishing()) {
                        dialog.show();
                    }
                    // Emptying universityList on dismiss keeps the next first-page load from
                    // appending to old rows.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            universityList.clear();
                        }
                    });
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        
                        int currentFirstVisibleItem = 0, currentVisibleItemCount = 0, totalItemCount = 0, currentScrollState = 0;
                        
                        @Override
                        public void onScrollStateChanged(RecyclerView view, int newState) {
                            super.onScrollStateChanged(view, newState);
                            // scroll status - idle / dragging / settling
                            this.currentScrollState = newState;
                        }
                        
                        @Override
                        public void onScrolled(RecyclerView view, int dx, int dy) {
                            super.onScrolled(view, dx, dy);
                            // Scroll to any direction
                            this.currentVisibleItemCount = layoutManager.getChildCount();
                            this.totalItemCount = layoutManager.getItemCount();
                            this.currentFirstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            
                            this.isScrollCompleted();
                        }
                        
                        // loads the next page once the end of the list is visible
                        private void isScrollCompleted() {
                            // Requests the next page when the last item is visible and no load is
                            // running; for example, with 20 items, the first visible at 16 and 4
                            // visible, 20 == 16 + 4 starts a load.
                            if ((this.currentVisibleItemCount > 0)
                                    && (this.totalItemCount == this.currentFirstVisibleItem + this.currentVisibleItemCount)
                                    && !loadingMore) {
                                // current_page has already been advanced past the last loaded
                                // page, so this stops requests once all pages are in.
                                if (current_page <= page_count) {
                                    
                                    if (new CheckNetworkConnection(UnivFilters.this).haveNetworkConnection()) {
                                        loadingMore = true;
                                        new GetResult().execute();
                                    } else {
                                        Toast.makeText(UnivFilters.this, "No internet connection.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    });
                }
                // Advances only while pages remain; with page_count 3 it goes 1, 2, 3, 4 and then
                // stays at 4, which fails the scroll listener's check.
                if (current_page <= page_count) {
                    current_page++;
                }
            }
            // Cleared on every outcome, so a failed or empty load does not block later requests.
            loadingMore = false;
            applyBtn.setVisibility(View.VISIBLE);
        }
    }
}
