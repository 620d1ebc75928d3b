/*
 * Builds the Find Profiles search screen, where a signed-in user sets three groups of filters and
 * then opens a results screen with them. The groups are profile scores, university applications,
 * and interests (term, year, course). Each filter button starts a filter activity with request
 * code 1. onActivityResult tells the three apart by the "filter_type" extra, stores the returned
 * flags in fields and redraws that group's chips. Removing a chip or tapping a delete button
 * resets the matching fields. On search, setFilterValues turns the flags into request strings,
 * which go as extras to FindProfilesResult. Most branches depend on session.isUnderGrad():
 * undergraduates filter by SAT/ACT and TOEFL/IELTS, others by GRE, English test, graduation score,
 * work experience, visa status and institute.
 */
package in.mivinor.findprofiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.mivinor.R;
import in.mivinor.editprofile.view.HighSchoolDetails;
import in.mivinor.editprofile.view.SearchData;
import in.mivinor.fragments.SignUpRedirectFragment;
import in.mivinor.model.UnivApplicationsFiltersModel;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;
import in.mivinor.view.imageview.ImageViewFontAwesome;

import java.util.ArrayList;
import java.util.Calendar;

public class FindProfiles extends Fragment {
    /**
     * View references bound in onCreateView; the click listeners wired in onViewCreated depend on
     * them being set first.
     */
    RelativeLayout btnProfileFilter, btnUnivFilter, btnInterestFilter, rootLayout;
    CheckNetworkConnection checkNetworkConnection;
    LinearLayout btnDeleteProfile, btnDeleteUniversity, btnDeleteInterests, profileValidateLayout, addHighschoolLayout, addUniversityLayout;
    TextView btnSaveFilters, lblByInterest, tvSubTitle, filterText, univfilterText, interestFilterText;
    ChipGroup chipGroup, interestsChipGroup, profileChipGroup;
    FirebaseAnalytics firebaseAnalytics;
    ImageViewFontAwesome ivAddHighSchool, ivAddUnivApplication;

    /**
     * Filter state as small integer codes, where 0 means "not selected". Flags such as greflag or
     * enflag hold a bucket 1 to 4, and the *_key fields choose which test or scale the bucket
     * belongs to. The *_count fields decide whether each group's delete button is visible.
     */
    int status = 0, term_flag = 0, year_flag = 0, gre_dateflag = 0, profile_filter_count = 0, univ_filter_count = 0, interests_filter_count = 0, greflag = 0,
            enflag = 0, workexflag = 0, visaflag = 0, ugflag = 0, ug_key = 0, en_key = 0, ug_institute_id = 0, isSatOrAct = 0, isToeflOrIelts = 0, satOrActSelection = 0, toeflOrIeltsSelection = 0;

    /**
     * Request values derived from the flags by setFilterValues just before a search, plus names
     * and ids returned by the filter screens.
     */
    String result = "default", applications = "", gre_score = "", en_score_key = "", en_score = "", ug_score_key = "", ug_score = "", workex = "",
            interested_course_id = "", gre_day = "", gre_month = "", gre_year = "", visa_status = "", year = "",
            term = "", interested_course = "", user_id = "", ug_institute_name = "";
    SessionManagement session;
    SharedPreferences prefs;
    String[] applications_array;


    /**
     * University application choices returned by UniversityFilter and sent back to it on the next
     * open. Its order must match the chips in chipGroup, because closing a chip removes the list
     * entry at the same index.
     */
    ArrayList<UnivApplicationsFiltersModel> customlist = new ArrayList<>();

    /**
     * Runs each time the fragment returns to the foreground, so a profile step finished in another
     * activity is shown as done once the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("onResume", "Find Profiles");
        // For undergraduates, the validation banner stays visible until both the high school
        // details and the university status are in the session. Each step already done gets the
        // completed icon and loses its click handler; each step still missing opens the screen
        // that collects it.
        if (session.isUnderGrad()) {
            if (session.areBoardHighSchoolAdded() && session.isUniversityStatusAdded()) {
                profileValidateLayout.setVisibility(View.GONE);
            } else {
                profileValidateLayout.setVisibility(View.VISIBLE);
                // Clears any handler on the banner container itself, so only the two inner rows
                // react to taps.
                profileValidateLayout.setOnClickListener(null);
                if (session.areBoardHighSchoolAdded()) {
                    ivAddHighSchool.setFontImageCode("f058", 0);
                    addHighschoolLayout.setOnClickListener(null);
                } else {
                    addHighschoolLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The isFromFindProfile extra tells HighSchoolDetails that the request
                            // came from this screen.
                            Intent intent = new Intent(getContext(), HighSchoolDetails.class);
                            intent.putExtra("isFromFindProfile", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        }
                    });
                }
                if (session.isUniversityStatusAdded()) {
                    ivAddUnivApplication.setFontImageCode("f058", 0);
                    addUniversityLayout.setOnClickListener(null);
                } else {
                    addUniversityLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent search = new Intent(getActivity(), SearchData.class);
                            // Opens SearchData with search_type 40 and the same isFromFindProfile
                            // flag, then plays a bottom-entry animation in place of the default
                            // transition.
                            search.putExtra("search_type", 40);
                            search.putExtra("isFromFindProfile", true);
                            startActivity(search);
                            getActivity().overridePendingTransition(R.anim.enter_from_bottom, android.R.anim.fade_out);

                        }
                    });
                }
            }

        } else
            profileValidateLayout.setVisibility(View.GONE);
        // Reports a screen view for "Find Profiles" on every resume, not just on first creation.
        Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Find Profiles");
        t.send(new HitBuilders.AppViewBuilder().build());
        // A failure in reportActivityStart is only printed, so the screen still works without
        // analytics; onPause makes the matching reportActivityStop call.
        try {
            GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());

        } catch (Exception e) {

            e.printStackTrace();
        }
        // Undergraduates see the interest section relabelled as term and year, with their own
        // subtitle. This is applied after the views exist, because onResume always follows view
        // creation.
        if (session.isUnderGrad()) {
            lblByInterest.setText("TERM & YEAR");
            tvSubTitle.setText("Explore profiles of Bachelor aspirants based on certain set of parameters");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // System.gc() is only a hint to the runtime and does not force a collection.
        System.gc();
    }



    /**
     * Inflates the layout and binds every view field. No listeners are set here; onViewCreated
     * attaches them once these references exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View promptsView = inflater.inflate(R.layout.fragment_find_profiles, container, false);
        checkNetworkConnection = new CheckNetworkConnection(getActivity());
        btnSaveFilters = (TextView) promptsView.findViewById(R.id.btnSaveFilters);
        btnProfileFilter = (RelativeLayout) promptsView.findViewById(R.id.btnProfileFilter);
        btnUnivFilter = (RelativeLayout) promptsView.findViewById(R.id.btnUniversityFilter);
        btnInterestFilter = (RelativeLayout) promptsView.findViewById(R.id.btnInterestFilter);
        filterText = (TextView) promptsView.findViewById(R.id.filter_count);
        univfilterText = (TextView) promptsView.findViewById(R.id.filter_count_univ);
        interestFilterText = (TextView) promptsView.findViewById(R.id.filter_count_interests);
        rootLayout = (RelativeLayout) promptsView.findViewById(R.id.main_layout_FP);
        // This local SessionManagement serves only the user id and the analytics event below; the
        // session field used elsewhere is assigned in onViewCreated.
        SessionManagement session = new SessionManagement(getActivity());
        user_id = session.getUserId();
        chipGroup = (ChipGroup) promptsView.findViewById(R.id.chipsPrograms);
        interestsChipGroup = (ChipGroup) promptsView.findViewById(R.id.interestsChipGroup);
        profileChipGroup = (ChipGroup) promptsView.findViewById(R.id.profileChipGroup);
        btnDeleteProfile = (LinearLayout) promptsView.findViewById(R.id.btnDeleteProfile);
        btnDeleteUniversity = (LinearLayout) promptsView.findViewById(R.id.btnDeleteUniversity);
        btnDeleteInterests = (LinearLayout) promptsView.findViewById(R.id.btnDeleteInterests);
        lblByInterest = (TextView) promptsView.findViewById(R.id.lblByInterest);
        tvSubTitle = (TextView) promptsView.findViewById(R.id.tvSubTitle);
        profileValidateLayout = (LinearLayout) promptsView.findViewById(R.id.profileValidateLayout);
        addHighschoolLayout = (LinearLayout) promptsView.findViewById(R.id.addHighschoolLayout);
        addUniversityLayout = (LinearLayout) promptsView.findViewById(R.id.addUniversityLayout);
        ivAddUnivApplication = (ImageViewFontAwesome) promptsView.findViewById(R.id.ivAddUnivApplication);
        ivAddHighSchool = (ImageViewFontAwesome) promptsView.findViewById(R.id.ivAddHighSchool);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // The find_profile event is logged for undergraduate users only.
        if (session.isUnderGrad())
            firebaseAnalytics.logEvent("find_profile", null);


        return promptsView;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is shared by the profile, university and interest filter screens. The
        // "filter_type" extra (1, 2 or 3) tells which screen answered, and data is read without a
        // null check on both the OK and the cancelled path.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Profile filter result: the flags returned depend on whether the user is an
                // undergraduate. The chips are then rebuilt from the newly stored flags.
                if (data.getIntExtra("filter_type", 0) == 1) {
                    if (!session.isUnderGrad()) {
                        greflag = data.getIntExtra("gre_flag", 0);
                        enflag = data.getIntExtra("en_flag", 0);
                        en_key = data.getIntExtra("en_key", 0);
                        ug_key = data.getIntExtra("ug_key", 0);
                        ugflag = data.getIntExtra("ug_flag", 0);
                        workexflag = data.getIntExtra("workex_flag", 0);
                        gre_dateflag = data.getIntExtra("gre_dateflag", 0);
                        visaflag = data.getIntExtra("visa_flag", 0);
                        ug_institute_id = data.getIntExtra("ug_institute_id", 0);
                        ug_institute_name = data.getStringExtra("ug_institute_name");
                        setMastersSelectedList();
                    } else {
                        isSatOrAct = data.getIntExtra("isSatOrAct", 0);
                        isToeflOrIelts = data.getIntExtra("isToeflOrIelts", 0);
                        satOrActSelection = data.getIntExtra("satOrActSelection", 0);
                        toeflOrIeltsSelection = data.getIntExtra("toeflOrIeltsSelection", 0);
                        setUGProfileSelectedList();
                    }
                    // The returned count, not the chip list, decides whether the profile delete
                    // button shows.
                    profile_filter_count = data.getIntExtra("count", 0);
                    if (profile_filter_count > 0)
                        btnDeleteProfile.setVisibility(View.VISIBLE);
                    else
                        btnDeleteProfile.setVisibility(View.GONE);
                } else if (data.getIntExtra("filter_type", 0) == 2) {
                    // Replaces the whole list with the one UniversityFilter sent back. Its
                    // elements must be UnivApplicationsFiltersModel for the getters below to work.
                    customlist = (ArrayList<UnivApplicationsFiltersModel>) data.getSerializableExtra("mylist");
                    // The current count is the default, so a result without "univ_filter_count"
                    // keeps the old value.
                    univ_filter_count = data.getIntExtra("univ_filter_count", univ_filter_count);
                    ArrayList<String> categories = new ArrayList<>();
                    chipGroup.removeAllViews();
                    // One chip per application reads "abbreviation, newline field". For
                    // undergraduates interested_course_id is overwritten on each pass, so the last
                    // entry's course id wins; with ids 11 then 42 it ends as "42".
                    for (int i = 0; i < customlist.size(); i++) {
                        categories.add(customlist.get(i).getUniversityAbbrevation() + ", \n" + customlist.get(i).getField());
                        if (session.isUnderGrad())
                            interested_course_id = String.valueOf(customlist.get(i).getUniv_course_id());
                    }
                    status = data.getIntExtra("status", 0);
                    // The status name is added after all university chips. That keeps chip index i
                    // aligned with customlist index i for every university chip, which the close
                    // handler in setCategoryChips depends on.
                    categories.add(data.getStringExtra("statusName") + "");
                    setCategoryChips(categories);
                    if (univ_filter_count > 0)
                        btnDeleteUniversity.setVisibility(View.VISIBLE);
                    else
                        btnDeleteUniversity.setVisibility(View.GONE);
                } else if (data.getIntExtra("filter_type", 0) == 3) {
                    year = data.getStringExtra("year");
                    term_flag = data.getIntExtra("term_flag", 0);
                    year_flag = data.getIntExtra("year_flag", 0);
                    interested_course_id = data.getStringExtra("interested_course_id");
                    interested_course = data.getStringExtra("interested_course");
                    interests_filter_count = data.getIntExtra("interest_filter_count", 0);
                    if (interests_filter_count > 0)
                        btnDeleteInterests.setVisibility(View.VISIBLE);
                    else
                        btnDeleteInterests.setVisibility(View.GONE);
                    ArrayList<String> categories = new ArrayList<>();
                    interestsChipGroup.removeAllViews();
                    // A missing year, or the placeholder "select", adds no chip.
                    if (year != null && !year.equalsIgnoreCase("select")) {
                        categories.add("Year :" + year);
                    }
                    // term_flag 1 shows Fall, and any other non-zero value shows Spring; 0 adds no
                    // term chip.
                    if (term_flag != 0)
                        if (term_flag == 1)
                            categories.add("Term : " + "Fall");
                        else
                            categories.add("Term : " + "Spring");
                    if (!interested_course.equalsIgnoreCase("")) {
                        categories.add("Course : " + interested_course);
                    }
                    setInterestCategorychips(categories);
                }

            }
            // A cancelled result clears the filter group named by filter_type, and its chips,
            // count badge and delete button. The strings set to null here are overwritten by
            // setFilterValues before any search intent is built.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (data.getIntExtra("filter_type", 0) == 1) {
                    en_key = 0;
                    ug_key = 0;
                    greflag = 0;
                    enflag = 0;
                    ugflag = 0;
                    workexflag = 0;
                    visaflag = 0;
                    ug_institute_id = 0;
                    ug_institute_name = "";
                    profile_filter_count = 0;
                    en_score_key = null;
                    en_score = null;
                    gre_score = null;
                    ug_score_key = null;
                    ug_score = null;
                    workex = null;
                    gre_dateflag = 0;
                    isSatOrAct = 0;
                    isToeflOrIelts = 0;
                    satOrActSelection = 0;
                    toeflOrIeltsSelection = 0;

                    filterText.setText("0");
                    filterText.setVisibility(View.GONE);
                    profileChipGroup.removeAllViews();
                    btnDeleteProfile.setVisibility(View.GONE);
                } else if (data.getIntExtra("filter_type", 0) == 2) {
                    // Clears the university group: its list, its status and the joined application
                    // ids.
                    applications = "";
                    univ_filter_count = 0;
                    status = 0;
                    customlist.clear();
                    chipGroup.removeAllViews();
                    univfilterText.setText("0");
                    univfilterText.setVisibility(View.GONE);
                    btnDeleteUniversity.setVisibility(View.GONE);
                } else if (data.getIntExtra("filter_type", 0) == 3) {
                    // Clears the interest group: term, year and the chosen course.
                    term = null;
                    term_flag = 0;
                    year_flag = 0;
                    year = "";
                    interests_filter_count = 0;
                    interested_course = null;
                    interested_course_id = "";
                    interestFilterText.setText("0");
                    interestsChipGroup.removeAllViews();
                    btnDeleteInterests.setVisibility(View.GONE);
                    interestFilterText.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 2) {
            // Request code 2 closes the host activity instead of updating filters.
            getActivity().finish();
        }

    }

    /**
     * Rebuilds the graduate profile chips from the current flags, clearing the group first so a
     * repeated result does not duplicate chips. For example, greflag 3 with en_key 2 and enflag 4
     * gives "Gre Score :  300-320" and "IELTS Score :  > 8". A flag of 0 or outside 1 to 4 adds
     * nothing for that test.
     */
    private void setMastersSelectedList() {
        ArrayList<String> categories = new ArrayList<>();
        profileChipGroup.removeAllViews();
        if (gre_dateflag != 0) {
            if (gre_dateflag == 1) {
                categories.add("Gre Date : " + "Apeared in Last 6 months");
            } else
                categories.add("Gre Date : " + " Appearing in next 6 months");
        }
        if (greflag == 1)
            categories.add("Gre Score : " + "<280");
        else if (greflag == 2)
            categories.add("Gre Score : " + " 280-300");
        else if (greflag == 3)
            categories.add("Gre Score : " + " 300-320");
        else if (greflag == 4)
            categories.add("Gre Score : " + " >320");
        // en_key picks the test: 1 labels the bucket as TOEFL and 2 as IELTS.
        if (en_key == 1) {
            if (enflag == 1)
                categories.add("TOEFL Score : " + "<90");
            else if (enflag == 2)
                categories.add("TOEFL Score : " + " 90-100");
            else if (enflag == 3)
                categories.add("TOEFL Score : " + " 100-110");
            else if (enflag == 4)
                categories.add("TOEFL Score : " + " >110");
        }
        if (en_key == 2) {
            if (enflag == 1)
                categories.add("IELTS Score : " + "< 6");
            else if (enflag == 2)
                categories.add("IELTS Score : " + " 6 - 7");
            else if (enflag == 3)
                categories.add("IELTS Score : " + " 7 - 8");
            else if (enflag == 4)
                categories.add("IELTS Score : " + " > 8");
        }
        // ug_key picks the scale: 1 shows percentage buckets and 2 shows CGPA buckets.
        if (ug_key == 1) {
            if (ugflag == 1)
                categories.add("Grad Score : " + "<55%");
            else if (ugflag == 2)
                categories.add("Grad Score : " + " 55% - 65%");
            else if (ugflag == 3)
                categories.add("Grad Score : " + " 65% - 75%");
            else if (ugflag == 4)
                categories.add("Grad Score : " + " >75%");
        }
        if (ug_key == 2) {
            if (ugflag == 1)
                categories.add("Grad Score : " + "<6 CGPA");
            else if (ugflag == 2)
                categories.add("Grad Score : " + " 6 - 7 CGPA");
            else if (ugflag == 3)
                categories.add("Grad Score : " + " 7 - 8 CGPA");
            else if (ugflag == 4)
                categories.add("Grad Score : " + " >8 CGPA");
        }
        // The institute chip is the only one without a fixed prefix. setMasterProfileCategoryChips
        // relies on this, since any chip whose text matches no known label clears the institute.
        if (ug_institute_name != null)
            categories.add(ug_institute_name + "");
        // Only work experience flags 2 to 4 get a chip.
        if (workexflag == 2)
            categories.add("Work exp : " + "1 - 12 months");
        else if (workexflag == 3)
            categories.add("Work exp : " + "12 - 24 months");
        else if (workexflag == 4)
            categories.add("Work exp : " + "> 24 months");

        if (visaflag == 1)
            categories.add("Visa Status: " + "Accepted");
        else if (visaflag == 2)
            categories.add("Visa Status: " + "Pending");
        else if (visaflag == 3)
            categories.add("Visa Status: " + "Rejected");

        setMasterProfileCategoryChips(categories);
    }

    /**
     * Rebuilds the undergraduate profile chips. isSatOrAct 0 means SAT and 1 means ACT;
     * isToeflOrIelts 0 means TOEFL and 1 means IELTS. Each test needs a selection from 1 to 4
     * before a chip appears, so the all-zero defaults show nothing.
     */
    private void setUGProfileSelectedList() {
        ArrayList<String> categories = new ArrayList<>();
        profileChipGroup.removeAllViews();
        if (isSatOrAct == 0) {
            if (satOrActSelection == 1)
                categories.add("SAT Score : " + "<1000");
            else if (satOrActSelection == 2)
                categories.add("SAT Score : " + " 1000 - 1200");
            else if (satOrActSelection == 3)
                categories.add("SAT Score : " + " 1200 - 1400");
            else if (satOrActSelection == 4)
                categories.add("SAT Score : " + " >1400");
        }
        if (isSatOrAct == 1) {
            if (satOrActSelection == 1)
                categories.add("ACT Score : " + "< 20");
            else if (satOrActSelection == 2)
                categories.add("ACT Score : " + " 20 - 26");
            else if (satOrActSelection == 3)
                categories.add("ACT Score : " + " 26 - 30");
            else if (satOrActSelection == 4)
                categories.add("ACT Score : " + " > 30");
        }
        if (isToeflOrIelts == 0) {
            if (toeflOrIeltsSelection == 1)
                categories.add("TOEFL Score : " + "<90");
            else if (toeflOrIeltsSelection == 2)
                categories.add("TOEFL Score : " + " 90-100");
            else if (toeflOrIeltsSelection == 3)
                categories.add("TOEFL Score : " + " 100-110");
            else if (toeflOrIeltsSelection == 4)
                categories.add("TOEFL Score : " + " >110");
        }
        if (isToeflOrIelts == 1) {
            if (toeflOrIeltsSelection == 1)
                categories.add("IELTS Score : " + "< 6");
            else if (toeflOrIeltsSelection == 2)
                categories.add("IELTS Score : " + " 6 - 7");
            else if (toeflOrIeltsSelection == 3)
                categories.add("IELTS Score : " + " 7 - 8");
            else if (toeflOrIeltsSelection == 4)
                categories.add("IELTS Score : " + " > 8");
        }
        setUndergradProfileCategoryChips(categories);
    }

    /**
     * Assigns the session field used by onResume and onActivityResult, then wires every button.
     * Users who are not logged in get the sign-up fragment instead of the filter listeners.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManagement(getActivity());
        prefs = getActivity().getSharedPreferences("mivinor",
                Context.MODE_PRIVATE);
        getActivity().setTitle("Find Profiles");
        if (session.isLoggedIn()) {
            if (session.inFindProfilesFT()) {
                Log.d("First time in ", "Find profiles");
            }
            // btnFindByName is looked up in the activity's view hierarchy, not in this fragment's
            // inflated layout.
            getActivity().findViewById(R.id.btnFindByName).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), FindByName.class));
                }
            });
            btnSaveFilters.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network check comes before everything else; offline, only a snackbar is
                    // shown.
                    if (checkNetworkConnection.haveNetworkConnection()) {
                        if (!session.isUnderGrad()) {
                            // Graduate users must have at least one filter group with a non-zero
                            // count before searching; undergraduates may search with none and log
                            // a result event instead.
                            if (interests_filter_count == 0 && profile_filter_count == 0 && univ_filter_count == 0) {
                                Snackbar.make(rootLayout, "Please add some filters", Snackbar.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            firebaseAnalytics.logEvent("find_profile_result", null);
                        }
                        Log.d("Status on click-> ", "" + status);
                        // Must run before the extras are added, because it computes gre_score, the
                        // GRE date parts, en_score, ug_score, workex, applications, term, year and
                        // visa_status from the current flags.
                        setFilterValues();
                        Intent intent = new Intent(getActivity(), FindProfilesResult.class);
                        // Graduate searches send derived score strings, while undergraduate
                        // searches send the raw selection codes.
                        if (!session.isUnderGrad()) {
                            intent.putExtra("gre_score", gre_score);
                            intent.putExtra("gre_date[day]", gre_day);
                            intent.putExtra("gre_date[month]", gre_month);
                            intent.putExtra("gre_date[year]", gre_year);
                            intent.putExtra("en_score", en_score);
                            intent.putExtra("ug_score", ug_score);
                            intent.putExtra("en_score_key", en_score_key);
                            intent.putExtra("ug_score_key", ug_score_key);
                        } else {
                            intent.putExtra("isSatOrAct", isSatOrAct);
                            intent.putExtra("isToeflOrIelts", isToeflOrIelts);
                            intent.putExtra("satOrActSelection", satOrActSelection);
                            intent.putExtra("toeflOrIeltsSelection", toeflOrIeltsSelection);
                        }
                        intent.putExtra("workex", workex);
                        intent.putExtra("applications", applications);
                        intent.putExtra("term", term);
                        intent.putExtra("year", year);
                        intent.putExtra("visa_status", visa_status);
                        intent.putExtra("status", status);
                        // The institute id and name are only sent when an institute has been
                        // chosen.
                        if (ug_institute_id != 0) {
                            intent.putExtra("ug_institute_id", ug_institute_id);
                            intent.putExtra("ug_institute_name", ug_institute_name);
                        }
                        if(interested_course_id.isEmpty())
                        intent.putExtra("interested_course_id", "");
                        else
                        intent.putExtra("interested_course_id", interested_course_id);
                        startActivity(intent);
                    } else {
                        Snackbar.make(rootLayout, "No internet connection", Snackbar.LENGTH_SHORT).show();
                    }

                }
            });

            // Passes the current flags so ProfileFilter can show the existing selection. Its
            // answer arrives in onActivityResult with request code 1 and filter_type 1.
            btnProfileFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkNetworkConnection.haveNetworkConnection()) {
                        Intent intent = new Intent(getActivity(), ProfileFilter.class);
                        if (!session.isUnderGrad()) {

                            intent.putExtra("gre_flag", greflag);
                            intent.putExtra("en_flag", enflag);
                            intent.putExtra("workex_flag", workexflag);
                            intent.putExtra("ug_flag", ugflag);
                            intent.putExtra("ug_key", ug_key);
                            intent.putExtra("en_key", en_key);
                            intent.putExtra("gre_dateflag", gre_dateflag);
                            intent.putExtra("visa_flag", visaflag);
                            if (ug_institute_id != 0) {
                                intent.putExtra("ug_institute_id", ug_institute_id);
                                intent.putExtra("ug_institute_name", ug_institute_name);
                            }
                        } else {
                            intent.putExtra("isSatOrAct", isSatOrAct);
                            intent.putExtra("isToeflOrIelts", isToeflOrIelts);
                            intent.putExtra("satOrActSelection", satOrActSelection);
                            intent.putExtra("toeflOrIeltsSelection", toeflOrIeltsSelection);
                        }
                        startActivityForResult(intent, 1);
                        getActivity().overridePendingTransition(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left);
                    } else {
                        Snackbar.make(rootLayout, "No internet connection", Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
            btnUnivFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkNetworkConnection.haveNetworkConnection()) {
                        Intent intent = new Intent(getActivity(), UniversityFilter.class);
                        // customlist goes as a serializable extra so UniversityFilter can start
                        // from the current applications and status.
                        intent.putExtra("mylist", customlist);
                        intent.putExtra("status", status);
                        startActivityForResult(intent, 1);
                        getActivity().overridePendingTransition(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left);
                    } else {
                        Snackbar.make(rootLayout, "No internet connection", Snackbar.LENGTH_SHORT).show();
                    }
                }
            });

            btnInterestFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkNetworkConnection.haveNetworkConnection()) {
                        // The interest screen gets back its earlier course, year and term values
                        // so it opens pre-filled.
                        Intent intent = new Intent(getActivity(), InterestsFilter.class);
                        intent.putExtra("interested_course_id", interested_course_id);
                        intent.putExtra("interested_course", interested_course);
                        intent.putExtra("year_flag", year_flag);
                        intent.putExtra("term_flag", term_flag);
                        intent.putExtra("year", year);
                        startActivityForResult(intent, 1);
                        getActivity().overridePendingTransition(R.anim.slide_enter_from_right, R.anim.slide_exit_to_left);
                    } else {
                        Snackbar.make(rootLayout, "No internet connection", Snackbar.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            // Users who are not logged in are sent to a sign-up prompt, which replaces this
            // fragment in the main navigation container.
            Fragment fragment = new SignUpRedirectFragment();
            Bundle bundle = new Bundle();
            bundle.putString("description", "Find profiles of fellow Yocketers by Signing Up");
            bundle.putString("fragment", "FindProfiles");
            fragment.setArguments(bundle);

            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, fragment).commit();
        }


        // The three delete listeners are attached whether or not the user is logged in.
        btnDeleteProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets every profile flag for both user types and hides the delete button. The
                // derived strings are cleared too, though setFilterValues recomputes them from the
                // flags on each search.
                visaflag = 0;
                greflag = 0;
                workex = "";
                workexflag = 0;
                ug_key = 0;
                ugflag = 0;
                en_key = 0;
                enflag = 0;
                gre_dateflag = 0;
                ug_institute_name = null;
                ug_institute_id = 0;
                isSatOrAct = 0;
                satOrActSelection = 0;
                isToeflOrIelts = 0;
                toeflOrIeltsSelection = 0;

                gre_score = "";
                gre_day = "";
                gre_month = "";
                gre_year = "";
                ug_score_key = "";
                ug_score = "";
                en_score_key = "";
                profileChipGroup.removeAllViews();
                btnDeleteProfile.setVisibility(View.GONE);
                profile_filter_count = 0;
            }
        });

        btnDeleteInterests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the interest selections and also resets applications.
                year = "";
                year_flag = 0;
                term = "";
                term_flag = 0;
                interested_course = "";
                interested_course_id = "";
                applications = "";
                interestsChipGroup.removeAllViews();
                btnDeleteInterests.setVisibility(View.GONE);
                interests_filter_count = 0;
            }
        });

        btnDeleteUniversity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // interested_course_id is cleared with the university list, because for
                // undergraduates that id is taken from the list in onActivityResult.
                customlist.clear();
                status = 0;
                univ_filter_count = 0;
                chipGroup.removeAllViews();
                interested_course_id="";
                btnDeleteUniversity.setVisibility(View.GONE);
            }
        });
    }

    // Maps the selected filter flags to the values sent to the results screen.
    private void setFilterValues() {
        // The GRE date is built from today's calendar date: day of month unchanged, month shifted
        // back for "last 6 months" and forward for "next 6 months". All three parts are empty
        // strings when no date filter is set.
        if (gre_dateflag != 0) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so January is 0 and December is 11.
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if (gre_dateflag == 1) {
                if (month <= 3) {
                    // Cases 0, 1 and 2 become 9, 10 and 11. Month 3 falls to the default and
                    // becomes 12, and in every case the year drops by one. For example, January
                    // 2024 (MONTH 0) sends month "9" and year "2023".
                    switch (month) {
                        case 0:
                            month = 9;
                            break;
                        case 1:
                            month = 10;
                            break;
                        case 2:
                            month = 11;
                            break;
                        default:
                            month = 12;
                            break;
                    }
                    year = year - 1;
                } else
                    month = month - 3;
                gre_month = String.valueOf(month);
                gre_year = String.valueOf(year);
                gre_day = String.valueOf(day);
            } else {
                // The "next 6 months" branch moves the zero-based month forward by four. For
                // example, June (MONTH 5) sends "9". Months 9 to 11 wrap to 1 to 3 and the year
                // goes up by one.
                if (month >= 9) {
                    switch (month) {
                        case 9:
                            month = 1;
                            break;
                        case 10:
                            month = 2;
                            break;
                        default:
                            month = 3;
                            break;
                    }
                    year = year + 1;
                } else
                    month = month + 4;
                gre_month = String.valueOf(month);
                gre_year = String.valueOf(year);
                gre_day = String.valueOf(day);

            }
        } else {
            gre_day = "";
            gre_month = "";
            gre_year = "";
        }
        // Each GRE bucket becomes one score string: buckets 1 to 4 give 270, 290, 310 and 330.
        // Bucket 2, shown as 280-300, sends "290".
        if (greflag != 0) {
            if (greflag == 1)
                gre_score = "270";
            else if (greflag == 2)
                gre_score = "290";
            else if (greflag == 3)
                gre_score = "310";
            else if (greflag == 4)
                gre_score = "330";

        } else
            gre_score = "";
        // en_key 1 (TOEFL) sends en_score_key "2", and en_key 2 (IELTS) sends "1". The score is
        // one value per bucket, such as TOEFL bucket 3 giving "105". An enflag outside 1 to 4
        // leaves en_score at its previous value.
        if (en_key == 1) {
            en_score_key = "2";
            if (enflag == 1)
                en_score = "85";
            else if (enflag == 2)
                en_score = "95";
            else if (enflag == 3)
                en_score = "105";
            else if (enflag == 4)
                en_score = "115";
        } else if (en_key == 2) {
            en_score_key = "1";
            if (enflag == 1)
                en_score = "4.75";
            else if (enflag == 2)
                en_score = "6.25";
            else if (enflag == 3)
                en_score = "7.75";
            else if (enflag == 4)
                en_score = "9.25";
        } else {
            en_score = "";
            en_score_key = "";
        }
        // Same key inversion for the graduation score: percentage (ug_key 1) sends key "2" with 50
        // to 80, and CGPA (ug_key 2) sends key "1" with 5.75 to 9.25.
        if (ug_key == 1) {
            ug_score_key = "2";
            if (ugflag == 1)
                ug_score = "50";
            else if (ugflag == 2)
                ug_score = "60";
            else if (ugflag == 3)
                ug_score = "70";
            else if (ugflag == 4)
                ug_score = "80";

        } else if (ug_key == 2) {
            ug_score_key = "1";
            if (ugflag == 1)
                ug_score = "5.75";
            else if (ugflag == 2)
                ug_score = "6.25";
            else if (ugflag == 3)
                ug_score = "7.75";
            else if (ugflag == 4)
                ug_score = "9.25";

        } else {
            ug_score = "";
            ug_score_key = "";
        }
        // Work experience buckets 1 to 4 become month values 0, 6, 18 and 24.
        if (workexflag != 0) {
            if (workexflag == 1)
                workex = "0";
            else if (workexflag == 2)
                workex = "6";
            else if (workexflag == 3)
                workex = "18";
            else if (workexflag == 4)
                workex = "24";
        } else
            workex = "";
        // Joins the course ids of every entry in customlist with commas; ids 11 and 42 give
        // "11,42". The list is only read when univ_filter_count is positive; otherwise
        // applications is empty.
        if (univ_filter_count > 0) {
            applications_array = new String[customlist.size()];
            for (int i = 0; i < applications_array.length; i++) {
                applications_array[i] = String.valueOf(customlist.get(i).getUniv_course_id());
                if (i == 0)
                    applications = String.valueOf(applications_array[i]);
                else
                    applications = applications + "," + applications_array[i];
            }
        } else {
            applications = "";
        }
        if (term_flag == 1)
            term = "Fall";
        else if (term_flag == 2)
            term = "Spring";
        else
            term = "";
        // A year is only sent when year_flag is set, so a stored year with year_flag 0 is dropped
        // here.
        if (year_flag == 0)
            year = "";
        // Visa flags send different codes: 1 (Accepted) gives "2", 2 (Pending) gives "1", and 3
        // (Rejected) gives "3". Any other non-zero flag leaves visa_status unchanged.
        if (visaflag != 0) {
            switch (visaflag) {
                case 1:
                    visa_status = "2";
                    break;
                case 2:
                    visa_status = "1";
                    break;
                case 3:
                    visa_status = "3";
                    break;
            }
        } else
            visa_status = "";

    }


    /**
     * Adds one chip per string to chipGroup. Closing a chip removes it and the customlist entry at
     * the chip's former index. The status chip is last, so its index equals customlist.size();
     * remove then throws, and the catch clears status.
     */
    public void setCategoryChips(ArrayList<String> userInputs) {
        final ArrayList<String> optionList = userInputs;
        for (final String option : optionList) {
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.item_chip_category, null, false);
            chip.setText(option);
            // 10 dp converted to pixels for the current display; at a density of 2.0 this is 20 px
            // of horizontal padding.
            int paddingDp = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10,
                    getResources().getDisplayMetrics()
            );
            chip.setPadding(paddingDp, 0, paddingDp, 0);
            chipGroup.addView(chip);
            chip.setTag(option);
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index must be read before removeView, since removal shifts later chips
                    // down by one.
                    int position = chipGroup.indexOfChild(v);
                    chipGroup.removeView(v);
                    try {
                        customlist.remove(position);
                        String selected_chip_category = ((Chip) v).getText().toString();
                        // If the removed text has a status word, only status is cleared; any other
                        // university chip clears the course id and the joined applications.
                        if (selected_chip_category.contains("Admit") || selected_chip_category.contains("Any") || selected_chip_category.contains("Interested") || selected_chip_category.contains("Reject") || selected_chip_category.contains("Applied")) {
                            status = 0;
                        }else{
                            interested_course_id="";
                            applications="";
                        }
                    } catch (Exception e) {
                        status = 0;
                        e.printStackTrace();
                    }
                    // When the last chip goes, the university group is treated as empty: the count
                    // is reset and the delete button hidden.
                    if (chipGroup.getChildCount() == 0) {
                        btnDeleteUniversity.setVisibility(View.GONE);
                        univ_filter_count = 0;
                        interested_course_id="";
                    }
                }
            });
            // Chips are neither checkable nor clickable, so the close icon is the only
            // interaction.
            chip.setCheckable(false);
            chip.setClickable(false);
        }
    }

    /**
     * Interest chips are matched back to their fields by label text, tested in the order Year,
     * Term, Course; the first substring match decides which fields are cleared.
     */
    public void setInterestCategorychips(ArrayList<String> userInputs) {
        final ArrayList<String> optionList = userInputs;
        for (final String option : optionList) {
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.item_chip_category, null, false);
            chip.setText(option);
            int paddingDp = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10,
                    getResources().getDisplayMetrics()
            );
            chip.setPadding(paddingDp, 0, paddingDp, 0);
            interestsChipGroup.addView(chip);
            chip.setTag(option);
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    interestsChipGroup.removeView(v);
                    String selected_chip_category = ((Chip) v).getText().toString();
                    if (selected_chip_category.contains("Year")) {
                        year = "";
                        year_flag = 0;
                    } else if (selected_chip_category.contains("Term")) {
                        term = "";
                        term_flag = 0;
                    } else if (selected_chip_category.contains("Course")) {
                        interested_course = "";
                        interested_course_id = "";
                    }
                    // An empty group resets interests_filter_count, which the graduate search
                    // check reads.
                    if (interestsChipGroup.getChildCount() == 0) {
                        btnDeleteInterests.setVisibility(View.GONE);
                        interests_filter_count = 0;
                    }
                }
            });
            chip.setCheckable(false);
            chip.setClickable(false);
        }
    }

    /**
     * Graduate profile chips are matched by their label prefixes in a fixed order. A chip matching
     * none of them is taken to be the institute chip, so its close clears the institute name and
     * id.
     */
    public void setMasterProfileCategoryChips(ArrayList<String> userInputs) {
        final ArrayList<String> optionList = userInputs;
        for (final String option : optionList) {
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.item_chip_category, null, false);
            chip.setText(option);
            int paddingDp = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10,
                    getResources().getDisplayMetrics()
            );
            chip.setPadding(paddingDp, 0, paddingDp, 0);
            profileChipGroup.addView(chip);
            chip.setTag(option);
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    profileChipGroup.removeView(v);
                    String string_selected_category = ((Chip) v).getText().toString();
                    if (string_selected_category.contains("Visa Status")) {
                        visaflag = 0;
                    } else if (string_selected_category.contains("Gre Score")) {
                        greflag = 0;
                        gre_score = "";
                    } else if (string_selected_category.contains("Work exp :")) {
                        workex = "";
                        workexflag = 0;
                    } else if (string_selected_category.contains("Grad Score :")) {
                        ug_key = 0;
                        ugflag = 0;
                        ug_score_key = "";
                        ug_score = "";
                    } else if (string_selected_category.contains("IELTS Score :") || string_selected_category.contains("TOEFL Score :")) {
                        en_key = 0;
                        enflag = 0;
                        en_score_key = "";
                    } else if (string_selected_category.contains("Gre Date :")) {
                        gre_dateflag = 0;
                        gre_day = "";
                        gre_month = "";
                        gre_year = "";
                    } else {
                        ug_institute_name = null;
                        ug_institute_id = 0;
                    }
                    // Once no profile chip is left, the count is reset so the search check sees no
                    // profile filters.
                    if (profileChipGroup.getChildCount() == 0) {
                        btnDeleteProfile.setVisibility(View.GONE);
                        profile_filter_count = 0;
                    }
                }
            });
            chip.setCheckable(false);
            chip.setClickable(false);
        }
    }

    /**
     * Undergraduate profile chips are matched by test name. Closing a TOEFL or IELTS chip resets
     * the English test type and selection; closing a SAT or ACT chip resets the other pair.
     */
    public void setUndergradProfileCategoryChips(ArrayList<String> userInputs) {
        final ArrayList<String> optionList = userInputs;
        for (final String option : optionList) {
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.item_chip_category, null, false);
            chip.setText(option);
            int paddingDp = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10,
                    getResources().getDisplayMetrics()
            );
            chip.setPadding(paddingDp, 0, paddingDp, 0);
            profileChipGroup.addView(chip);
            chip.setTag(option);
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    profileChipGroup.removeView(v);
                    String string_selected_category = ((Chip) v).getText().toString();
                    if (string_selected_category.contains("IELTS Score") || string_selected_category.contains("TOEFL Score")) {
                        isToeflOrIelts = 0;
                        toeflOrIeltsSelection = 0;
                    } else if (string_selected_category.contains("SAT Score") || string_selected_category.contains("ACT Score")) {
                        isSatOrAct = 0;
                        satOrActSelection = 0;
                    }
                    // Same emptiness rule as the graduate chips: the last close hides the delete
                    // button and zeroes the count.
                    if (profileChipGroup.getChildCount() == 0) {
                        btnDeleteProfile.setVisibility(View.GONE);
                        profile_filter_count = 0;
                    }
                }
            });
            chip.setCheckable(false);
            chip.setClickable(false);
        }
    }
}
