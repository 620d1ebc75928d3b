/*
 * Shows university course deadlines in a paged RecyclerView fetched through Retrofit, with a
 * filter dialog that narrows the list by university, course group and deadline type. onViewCreated
 * checks connectivity first and, when offline, replaces itself with an ErrorFragment; otherwise it
 * loads page 1 from the filtered endpoint for undergraduates (course code 38) or from the
 * unfiltered endpoint. Both loaders share uniCourseList, adapterDeadlines and the loading flag:
 * page 1 clears the list and installs a new adapter and scroll listener, and later pages append
 * and notify. The dialog's widgets write uni_code, course_code and type_code, which APPLY sends as
 * the filter, while RESET clears them and repeats the initial load.
 */
package in.mivinor.univdeadlines.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.mivinor.R;
import in.mivinor.fragments.ErrorFragment;
import in.mivinor.network.ApiClient;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.univdeadlines.adapter.AdapterHorizontalDeadlinesR;
import in.mivinor.univdeadlines.api.UniversityReviewAPI;
import in.mivinor.univdeadlines.model.CourseGroup;
import in.mivinor.univdeadlines.model.CourseGroupBase;
import in.mivinor.univdeadlines.model.University;
import in.mivinor.univdeadlines.model.UniversityBase;
import in.mivinor.univdeadlines.model.UniversityCourseDeadline;
import in.mivinor.univdeadlines.model.UniversityDeadlineBase;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists university deadlines in a paged RecyclerView, either unfiltered or filtered by university,
 * course group and deadline type. Two page counters are kept: current_page for the unfiltered feed
 * and current_filtered_page for the filtered feed.
 */
public class UnivDeadlinesNewFragment extends Fragment {

    /**
     * Tag passed to Util.debugLog by every loader in this fragment.
     */
    private static final String TAG = UnivDeadlinesNewFragment.class.getSimpleName();
    View rootView;
    ImageView mivinorLoading;
    LinearLayout noDeadlineLayout;
    RelativeLayout headerAllDeadlines;
    RecyclerView recyclerViewAllUnivs;
    LinearLayoutManager linearLayoutManager;
    SessionManagement sessionManagement;
    AnimationDrawable frameAnimation;
    int page_count = 0;
    /**
     * Page number sent by getUniversityForDeadlines; the scroll listener increments it and a
     * failed later page decrements it again.
     */
    int current_page = 1;
    /**
     * Page number sent by getFilterUniversityDeadlines, reset to 1 by APPLY and RESET so the next
     * response replaces the list instead of appending.
     */
    int current_filtered_page = 1;
    boolean loadingMore = false;
    ProgressBar progressBarMore;
    /**
     * Gate for paging: a scroll listener sets it false just before requesting the next page, and a
     * successful response, or a failure on a page after the first, sets it back to true. While
     * false, scrolling requests nothing.
     */
    boolean loading = true;
    /**
     * Single backing list shared with adapterDeadlines; the adapter is built over this same list,
     * so appending to it and calling notifyDataSetChanged is enough to show a new page.
     */
    private List<UniversityCourseDeadline> uniCourseList = new ArrayList<>();
    AdapterHorizontalDeadlinesR adapterDeadlines;
    TextView filter;
    AutoCompleteTextView university;
    /**
     * Its items are the keys of deadlineSpinnerMap in the same order, so a spinner position leads
     * to a label and the label leads to a type code.
     */
    ArrayAdapter<String> deadlineTypeNameArrayAdapter;
    Spinner courseGroup;
    Spinner type;
    TextView headerTextAllUnivs;
    ArrayAdapter<String> universityNameAutoArrayAdapter;
    ArrayAdapter<String> courseGroupNameArrayAdapter;
    ArrayList<Integer> uniCodeList;
    /**
     * Parallel to the course group spinner entries: index 0 holds 0 for the "Filter by course"
     * placeholder, then one id per course group in server order.
     */
    ArrayList<Integer> courseCodeList;
    /**
     * Maps each deadline type label to the code sent to the server; created as a LinkedHashMap so
     * the spinner lists labels in the order they were put.
     */
    HashMap<String, Integer> deadlineSpinnerMap;
    Runnable myRunnable;
    Handler handler = new Handler();
    Timer timer;
    /**
     * Current filter codes chosen in the dialog; 0 is the value sent when nothing is chosen for
     * that field.
     */
    int course_code = 0;
    int uni_code = 0;
    int type_code = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and binds views here; data loading waits for onViewCreated, which relies
        // on these fields already being bound.
        rootView = inflater.inflate(R.layout.university_deadlines_new, container, false);
        getActivity().setTitle("University Deadlines");
        mivinorLoading = rootView.findViewById(R.id.mivinorLoading);
        progressBarMore = rootView.findViewById(R.id.progressBarMore);
        noDeadlineLayout = rootView.findViewById(R.id.noDeadline_layout);
        filter = rootView.findViewById(R.id.filter_all_univs);
        headerTextAllUnivs = rootView.findViewById(R.id.header_text_all_univs);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewAllUnivs = rootView.findViewById(R.id.recyclerViewAllUnivs);
        recyclerViewAllUnivs.setLayoutManager(linearLayoutManager);
        deadlineSpinnerMap = new LinkedHashMap<>();
        headerAllDeadlines = rootView.findViewById(R.id.headerAllUnivs);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs the network check again when request 1 comes back with RESULT_OK; the returned
        // boolean is not stored here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            new CheckNetworkConnection(getActivity()).haveNetworkConnection();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sessionManagement = new SessionManagement(getActivity());


        // Everything below, including the filter button listener, is set up only when a connection
        // is present; otherwise the else branch shows the error screen.
        if (new CheckNetworkConnection(getActivity()).haveNetworkConnection()) {
            // The animated GIF plays until the first response or failure of a loader hides
            // mivinorLoading.
            Glide.with(this)
                    .asGif()
                    .load(R.drawable.plane_load)
                    .into(mivinorLoading);
            // Position 0 of the type spinner is this placeholder, so leaving it selected sends
            // type code 0.
            deadlineSpinnerMap.put("Filter by deadline type", 0);
            deadlineSpinnerMap.put("Fall", 1);
            deadlineSpinnerMap.put("Fall (Financial Aid)", 2);
            deadlineSpinnerMap.put("Spring", 3);
            deadlineSpinnerMap.put("Spring (Financial Aid)", 4);
            deadlineSpinnerMap.put("Rolling", 5);
            deadlineSpinnerMap.put("Fall (Final Deadline)", 6);
            deadlineSpinnerMap.put("Spring (Final Deadline)", 7);
            deadlineSpinnerMap.put("Summer", 8);
            deadlineSpinnerMap.put("Winter", 9);
            deadlineSpinnerMap.put("Summer (Final Deadline)", 10);
            deadlineSpinnerMap.put("Winter (Final Deadline)", 11);

            // Initial load: undergraduates start with the filtered endpoint using course code 38
            // and no university or type, everyone else with the unfiltered feed.
            if (sessionManagement.isUnderGrad())
                getFilterUniversityDeadlines(0, 38, 0);
            else
                getUniversityForDeadlines();

            // A new dialog is built on each click, so courseGroup, type and university are
            // reassigned to the new dialog's views, and the listeners below act on those.
            filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Filter University Deadlines");
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View dialogView = inflater.inflate(R.layout.filters_alert_dialog, null);
                    builder.setView(dialogView);
                    courseGroup = dialogView.findViewById(R.id.course_group_spinner);
                    // Undergraduate requests always send course code 38, so the course group
                    // spinner is hidden for them.
                    if (sessionManagement.isUnderGrad())
                        courseGroup.setVisibility(View.GONE);
                    else
                        courseGroup.setVisibility(View.VISIBLE);
                    type = dialogView.findViewById(R.id.type_spinner);
                    university = dialogView.findViewById(R.id.uni_name);
                    // getCourseGrouping fills the course spinner only when its network response
                    // arrives, while getDeadlineGrouping fills the type spinner at once from the
                    // local map.
                    getCourseGrouping();
                    getDeadlineGrouping();
                    university.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Each non-blank edit starts a new university search; each response
                            // replaces the suggestion adapter and uniCodeList.
                            if (!s.toString().trim().equals(""))
                                getUniversities(s.toString());
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Position becomes a label through the adapter and the label a code
                            // through the map; for example position 3 gives "Spring", which gives
                            // 3.
                            type_code = deadlineSpinnerMap.get(deadlineTypeNameArrayAdapter.getItem(position));
                            Log.v("deadcourse", String.valueOf(type_code));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            type_code = 0;
                        }
                    });

                    courseGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Reads the parallel code list by spinner position, so position 0, the
                            // placeholder, gives 0 and position 2 gives the id of the second
                            // course group from the server.
                            course_code = courseCodeList.get(position);
                            Log.v("course", String.valueOf(course_code));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            course_code = 0;
                        }
                    });

                    // No listener is given here because the button's handler is replaced after
                    // show() below, which stops the dialog from closing on its own.
                    builder.setPositiveButton("APPLY", null);
                    builder.setNegativeButton("RESET", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both page counters and all three codes are cleared, then the same
                            // initial load as in onViewCreated runs, so the list starts over from
                            // page 1.
                            current_page = 1;
                            current_filtered_page = 1;
                            uni_code = 0;
                            course_code = 0;
                            type_code = 0;
                            if (sessionManagement.isUnderGrad())
                                getFilterUniversityDeadlines(0, 38, 0);
                            else
                                getUniversityForDeadlines();
                        }
                    });

                    // The positive button exists only once the dialog is shown, which is why the
                    // override below comes after show().
                    final AlertDialog listdialog = builder.create();
                    listdialog.show();

                    // Set after show() so the dialog stays open when there is no network
                    listdialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (new CheckNetworkConnection(getActivity()).haveNetworkConnection()) {
                                // With page 1 the response clears uniCourseList and installs a new
                                // adapter and scroll listener bound to the filter sent now.
                                current_filtered_page = 1;
                                // A university picked earlier and then erased from the text box
                                // would otherwise still be sent; an empty box means no university
                                // filter.
                                if (university.getText().toString().trim().isEmpty())
                                    uni_code = 0;
                                // Undergraduates send course code 38 whatever the hidden course
                                // spinner holds.
                                if (sessionManagement.isUnderGrad())
                                    getFilterUniversityDeadlines(uni_code, 38, type_code);
                                else
                                    getFilterUniversityDeadlines(uni_code, course_code, type_code);
                                listdialog.dismiss();
                            }

                        }
                    });
                }
            });
        } else {
            // The ErrorFragment gets this class's canonical name as errorAction, an icon string
            // and the no-internet text through its arguments bundle.
            Bundle args = new Bundle();
            Fragment fragment = new ErrorFragment();
            args.putString("errorAction", UnivDeadlinesNewFragment.class.getCanonicalName());
            args.putString("errorIcon", "\uf12a");
            args.putString("errorText", getString(R.string.no_internet));
            fragment.setArguments(args);
            // Without an attached activity there is no fragment manager to use, so nothing is
            // replaced.
            if (getActivity() != null) {
                FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                // commitAllowingStateLoss lets the replacement go through even if the activity has
                // already saved its state.
                mFragmentTransaction.replace(R.id.mainNavigationFragment, fragment).commitAllowingStateLoss();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void getUniversities(final String name) {

        try {
            sessionManagement.getUserEmail();
            sessionManagement.getAuthKey();
            // A new service is built from ApiClient with an empty header map on each call, like
            // the other loaders here.
            UniversityReviewAPI service = ApiClient.makeAPICall(getContext(), new HashMap<>()).create(UniversityReviewAPI.class);

            Call<UniversityBase> call = service.getUniversity(name);

            call.enqueue(new Callback<UniversityBase>() {
                @Override
                public void onResponse(Call<UniversityBase> call, Response<UniversityBase> response) {
                    if (response.isSuccessful()) {
                        // Names and ids are collected in one pass over the response, which keeps
                        // the two lists index-aligned.
                        List<University> universityList = response.body().getUniversities();
                        ArrayList<String> uniName = new ArrayList<>();
                        // uniCodeList is rebuilt in the same order as uniName, so a name's index
                        // in uniName maps to its university id.
                        uniCodeList = new ArrayList<>();
                        for (University universityListItem : universityList) {

                            Util.debugLog(TAG, universityListItem.getName());
                            uniName.add(universityListItem.getName());
                            uniCodeList.add(universityListItem.getId());
                        }
                        // A new adapter is created for each response, so earlier suggestions are
                        // dropped rather than merged.
                        universityNameAutoArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, uniName);
                        university.setAdapter(universityNameAutoArrayAdapter);
                        universityNameAutoArrayAdapter.notifyDataSetChanged();
                        university.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The clicked item is read from the filtered dropdown, so its
                                // position may not match uniName; the name is looked up in uniName
                                // instead.
                                String selectedName = (String) parent.getItemAtPosition(position);
                                // Setting the text fires the TextWatcher's onTextChanged, which
                                // starts another search for the full name.
                                university.setText(selectedName);
                                // indexOf gives the first match, so with uniName ["A", "B"] and
                                // uniCodeList [11, 22], picking "B" gives index 1 and uni_code 22;
                                // a repeated name always resolves to its first id.
                                uni_code = uniCodeList.get(uniName.indexOf(selectedName));
                                Log.v("code", String.valueOf(uni_code));
                            }
                        });
                    }
                }

                // On failure the suggestions already set, if any, stay in place.
                @Override
                public void onFailure(Call<UniversityBase> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the type spinner from the map keys in insertion order, so the placeholder with code 0
     * is first.
     */
    public void getDeadlineGrouping() {
        ArrayList<String> deadlineGrouping = new ArrayList<>();
        for (String key : deadlineSpinnerMap.keySet()) {
            deadlineGrouping.add(key);
        }
        // Uses spinner_item for the closed spinner and the platform dropdown layout for the open
        // list.
        deadlineTypeNameArrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, deadlineGrouping);
        deadlineTypeNameArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        type.setAdapter(deadlineTypeNameArrayAdapter);
    }


    /**
     * Fetches course groups and fills the course spinner with a placeholder first, keeping
     * courseCodeList in the same order as the names.
     */
    public void getCourseGrouping() {

        try {
            sessionManagement.getUserEmail();
            sessionManagement.getAuthKey();
            UniversityReviewAPI service = ApiClient.makeAPICall(getContext(), new HashMap<>()).create(UniversityReviewAPI.class);

            Call<CourseGroupBase> call = service.getCourseGroup();

            call.enqueue(new Callback<CourseGroupBase>() {
                @Override
                public void onResponse(Call<CourseGroupBase> call, Response<CourseGroupBase> response) {
                    if (response.isSuccessful()) {
                        List<CourseGroup> courseGrouping = response.body().getCourseGroups();
                        ArrayList<String> courseGroupNames = new ArrayList<>();
                        courseCodeList = new ArrayList<>();
                        // The placeholder and its code 0 are added first so position 0 means no
                        // course filter.
                        courseGroupNames.add("Filter by course");
                        courseCodeList.add(0);
                        for (CourseGroup course :
                                courseGrouping) {
                            courseGroupNames.add(course.getName());
                            courseCodeList.add(course.getId());
                        }
                        courseGroupNameArrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, courseGroupNames);
                        courseGroupNameArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // This sets the adapter on the spinner from the most recent dialog,
                        // because courseGroup is reassigned each time the dialog opens.
                        courseGroup.setAdapter(courseGroupNameArrayAdapter);
                    }
                }

                @Override
                public void onFailure(Call<CourseGroupBase> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameters shadow the fields of the same names. The scroll listener captures these
     * values, so later pages keep the filter that page 1 was requested with. current_filtered_page chooses
     * the page.
     */
    public void getFilterUniversityDeadlines(final int uni_code, final int course_code, final int type_code) {
        try {
            // The header text switches so the user can tell the filtered list from the full one.
            headerTextAllUnivs.setText("Filtered Deadlines");
            sessionManagement.getUserEmail();
            sessionManagement.getAuthKey();
            UniversityReviewAPI service = ApiClient.makeAPICall(getContext(), new HashMap<>()).create(UniversityReviewAPI.class);

            // The filter comes from the parameters and the page from the shared
            // current_filtered_page field.
            Call<UniversityDeadlineBase> call = service.getFilterUniversityDeadline(uni_code, course_code, type_code, current_filtered_page);

            call.enqueue(new Callback<UniversityDeadlineBase>() {
                @Override
                public void onResponse(Call<UniversityDeadlineBase> call, Response<UniversityDeadlineBase> response) {
                    if (response.isSuccessful()) {
                        mivinorLoading.setVisibility(View.GONE);
                        // Page 1 clears the list first, so a new filter replaces old rows while
                        // later pages append.
                        if (current_filtered_page == 1)
                            uniCourseList.clear();
                        uniCourseList.addAll(response.body().getUniversityCourseDeadlines());
                        if (uniCourseList.isEmpty())
                            Toast.makeText(getContext(), "No deadlines for the selected filter", Toast.LENGTH_LONG).show();
                        Log.e("List", String.valueOf(uniCourseList));
                        // With nothing in the list the empty-state layout is shown and the
                        // RecyclerView hidden.
                        if (uniCourseList.size() < 1) {
                            noDeadlineLayout.setVisibility(View.VISIBLE);
                            recyclerViewAllUnivs.setVisibility(View.GONE);
                        }
                        // Later pages keep the existing adapter because it already wraps
                        // uniCourseList; only the progress bar and the gate need updating.
                        if (current_filtered_page > 1) {
                            progressBarMore.setVisibility(View.GONE);
                            adapterDeadlines.notifyDataSetChanged();
                            loading = true;
                        } else {
                            // Page 1 sets both the empty view and the list visibility each time,
                            // undoing what an earlier empty result may have set.
                            noDeadlineLayout.setVisibility(uniCourseList.isEmpty() ? View.VISIBLE : View.GONE);
                            headerAllDeadlines.setVisibility(View.VISIBLE);
                            recyclerViewAllUnivs.setVisibility(uniCourseList.isEmpty() ? View.GONE : View.VISIBLE);
                            loading = true;
                            adapterDeadlines = new AdapterHorizontalDeadlinesR(getActivity(), uniCourseList);
                            recyclerViewAllUnivs.setAdapter(adapterDeadlines);
                            // Removing old listeners keeps a single paging listener, so a listener
                            // built for an earlier filter or for the unfiltered feed does not also
                            // request pages.
                            recyclerViewAllUnivs.clearOnScrollListeners();
                            recyclerViewAllUnivs.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                int currentFirstVisibleItem = 0, currentVisibleItemCount = 0, totalItemCount = 0, currentScrollState = 0;

                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);
                                    // Only downward scrolls can trigger paging.
                                    if (dy > 0) {
                                        currentVisibleItemCount = linearLayoutManager.getChildCount();
                                        totalItemCount = linearLayoutManager.getItemCount();
                                        currentFirstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                                        // The sum reaching the total means the last item is
                                        // visible; for example 20 items with the first visible at
                                        // 14 and 6 on screen gives 20, which requests the next
                                        // page.
                                        if (loading && (currentVisibleItemCount + currentFirstVisibleItem >= totalItemCount)) {
                                            // Cleared before the request so more scroll events
                                            // during the call do not start duplicate requests.
                                            loading = false;
                                            Util.debugLog(TAG, "Last Item Wow ! do pagination");
                                            current_filtered_page++;
                                            progressBarMore.setVisibility(View.VISIBLE);
                                            getFilterUniversityDeadlines(uni_code, course_code, type_code);
                                        }
                                    }
                                }

                                @Override
                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                    super.onScrollStateChanged(recyclerView, newState);
                                    currentScrollState = newState;
                                }
                            });
                        }

                    } else {
                        Util.debugLog(TAG, "response code "+ response.code());
                        // On 404 only the progress bar is hidden; loading stays false, so further
                        // scrolling asks for no more pages.
                        if(response.code()==404) {
                            progressBarMore.setVisibility(View.GONE);
                        }

                    }

                }

                @Override
                public void onFailure(Call<UniversityDeadlineBase> call, Throwable t) {
                    mivinorLoading.setVisibility(View.GONE);
                    progressBarMore.setVisibility(View.GONE);
                    // A failed later page rolls the counter back and reopens the gate, so the next
                    // scroll retries the same page; a failed page 1 changes neither.
                    if (current_filtered_page > 1) {
                        current_filtered_page--;
                        loading = true;
                    }
                    Toast.makeText(getContext(), "Could not load deadlines. Please try again.", Toast.LENGTH_LONG).show();
                    Util.debugLog(TAG, t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one page of the unfiltered feed by current_page, following the same page-1 and
     * later-page handling as getFilterUniversityDeadlines.
     */
    public void getUniversityForDeadlines() {
        try {
            headerTextAllUnivs.setText("All Deadlines");
            sessionManagement.getUserEmail();
            sessionManagement.getAuthKey();
            UniversityReviewAPI service = ApiClient.makeAPICall(getContext(), new HashMap<>()).create(UniversityReviewAPI.class);

            // Only the page number is sent; no filter values are involved in this request.
            Call<UniversityDeadlineBase> call = service.getUniversityForDeadline(current_page);

            call.enqueue(new Callback<UniversityDeadlineBase>() {
                @Override
                public void onResponse(Call<UniversityDeadlineBase> call, Response<UniversityDeadlineBase> response) {
                    if (response.isSuccessful()) {
                        mivinorLoading.setVisibility(View.GONE);
                        // Page 1 clears the list so a reset or first load does not keep rows from
                        // an earlier filtered result.
                        if (current_page == 1)
                            uniCourseList.clear();
                        uniCourseList.addAll(response.body().getUniversityCourseDeadlines());
                        Log.e("List", String.valueOf(uniCourseList));
                        if (uniCourseList.size() < 1) {
                            noDeadlineLayout.setVisibility(View.VISIBLE);
                            recyclerViewAllUnivs.setVisibility(View.GONE);
                        }
                        // Later pages reuse the adapter bound to the shared list and reopen the
                        // paging gate.
                        if (current_page > 1) {
                            progressBarMore.setVisibility(View.GONE);
                            adapterDeadlines.notifyDataSetChanged();
                            loading = true;
                        } else {
                            noDeadlineLayout.setVisibility(uniCourseList.isEmpty() ? View.VISIBLE : View.GONE);
                            headerAllDeadlines.setVisibility(View.VISIBLE);
                            recyclerViewAllUnivs.setVisibility(uniCourseList.isEmpty() ? View.GONE : View.VISIBLE);
                            loading = true;
                            // A new adapter and a single new scroll listener are installed for
                            // page 1, replacing any set by the filtered loader.
                            adapterDeadlines = new AdapterHorizontalDeadlinesR(getContext(), uniCourseList);
                            recyclerViewAllUnivs.setAdapter(adapterDeadlines);
                            recyclerViewAllUnivs.clearOnScrollListeners();
                            recyclerViewAllUnivs.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                int currentFirstVisibleItem = 0, currentVisibleItemCount = 0, totalItemCount = 0, currentScrollState = 0;

                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);
                                    // Here the gate is checked before reading positions, so no
                                    // layout queries happen while a page is in flight.
                                    if (loading && (dy > 0)) {
                                        currentVisibleItemCount = linearLayoutManager.getChildCount();
                                        totalItemCount = linearLayoutManager.getItemCount();
                                        currentFirstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                                        // Same end-of-list test as in the filtered listener:
                                        // visible count plus first visible position reaching the
                                        // item count.
                                        if (loading && (currentVisibleItemCount + currentFirstVisibleItem >= totalItemCount)) {
                                            loading = false;
                                            Util.debugLog(TAG, "Last Item Wow ! do pagination");
                                            current_page++;
                                            progressBarMore.setVisibility(View.VISIBLE);
                                            // Paging reuses the same branch as the first load. For
                                            // undergraduates this switches to the filtered
                                            // endpoint, which pages by current_filtered_page, not
                                            // current_page.
                                            if (sessionManagement.isUnderGrad())
                                                getFilterUniversityDeadlines(0, 38, 0);
                                            else
                                                getUniversityForDeadlines();
                                        }
                                    }
                                }

                                @Override
                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                    super.onScrollStateChanged(recyclerView, newState);
                                    // page_count stays 0 in this class, so the log shows the
                                    // current page next to 0.
                                    Util.debugLog(TAG, "current page_count: " + current_page + " and total : " + page_count + " newState " + newState);
                                    currentScrollState = newState;
                                }
                            });
                        }

                    } else {
                        Util.debugLog(TAG, "response code "+ response.code());
                        // A 404 hides the progress bar and leaves loading false, which stops
                        // further paging of this feed.
                        if(response.code()==404) {
                            progressBarMore.setVisibility(View.GONE);
                        }

                    }

                }

                @Override
                public void onFailure(Call<UniversityDeadlineBase> call, Throwable t) {
                    mivinorLoading.setVisibility(View.GONE);
                    progressBarMore.setVisibility(View.GONE);
                    // A failed later page steps current_page back and reopens the gate so
                    // scrolling retries it; a failed first page leaves both as they are.
                    if (current_page > 1) {
                        current_page--;
                        loading = true;
                    }
                    Toast.makeText(getContext(), "Could not load deadlines. Please try again.", Toast.LENGTH_LONG).show();
                    Util.debugLog(TAG, t.getMessage());
                    Log.e("tag", t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
