/*
 * Shows a university browser for one country and course group: a trending row, a top-ranked row, a
 * low-fee row, and a paged vertical list of all matching universities. onViewCreated checks the
 * network, then starts GetCountries, GetUniversities(0) and fetchAllUniversityList. Each task
 * builds its URL in onPreExecute from the SharedPreferences file "mivinor" (keys "CountryID" and
 * the is_showing_all_univs string) and from SessionManagement, so those must be written before a
 * task is executed. Picking a spinner country saves "CountryID" and reloads the rows. current_page
 * and page_count carry paging state between GetAllUniversities runs and the load-more button. A
 * Firebase Remote Config value decides whether the promotional banner is shown and which image it
 * loads.
 */
package in.mivinor.univreviews.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import in.mivinor.R;
import in.mivinor.adapter.AdapterCountryList;
import in.mivinor.base.BaseFragment;
import in.mivinor.editprofile.view.SearchData;
import in.mivinor.fragments.ErrorFragment;
import in.mivinor.model.CountryRowItem;
import in.mivinor.network.ApiClient;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.univdeadlines.adapter.AdapterHorizontalDeadlinesR;
import in.mivinor.univdeadlines.api.UniversityReviewAPI;
import in.mivinor.univdeadlines.model.UniversityCourseDeadline;
import in.mivinor.univdeadlines.model.UniversityDeadlineBase;
import in.mivinor.univreviews.adapter.UnivReviewsAdapter;
import in.mivinor.univreviews.model.UniversityModel;
import in.mivinor.univreviews.view.activity.UnivFilters;
import in.mivinor.utils.CommonFunctionsKt;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UniversityReviewsNewFragment extends BaseFragment {

    /**
     * Assigned only inside the Runnable posted in onViewCreated, so it stays null until that
     * Runnable has run on the UI thread.
     */
    AnimationDrawable frameAnimation;
    RecyclerView recyclerView1;
    RecyclerView recyclerView2;
    RecyclerView recyclerViewTrending;
    RecyclerView recyclerViewDeadlines;
    RecyclerView recyclerViewAllUnivs;
    TextView headerText, header2Text, headerTextAllUnivs;
    ImageView mivinorLoading, universityBanner;
    ProgressBar progressBarMore;
    CoordinatorLayout coordinatorLayout;
    SessionManagement sessionManagement;
    Switch switchAllUnivs;
    CardView searchUnivs, promotionalUniversity;
    FloatingActionMenu filterFabMenu;
    FloatingActionButton otherFilterFab;
    /**
     * page_count is copied from the "page_count" field of each all-universities response;
     * current_page is the next page GetAllUniversities will request, and it restarts at 1 whenever
     * the filter, country or switch changes.
     */
    int page_count = 0, current_page = 1;
    UnivReviewsAdapter allUnivsAdapter;
    /**
     * Replaced by a new list when a page-1 result arrives and appended to for later pages;
     * allUnivsAdapter is built around this same instance, which is why notifyDataSetChanged alone
     * is enough for pages after the first.
     */
    ArrayList<UniversityModel> allUniversitiesList;
    /**
     * Read by stopLoadingAnimation, which clears it once every entry it checks reports FINISHED.
     */
    ArrayList<AsyncTask> asyncTasks = new ArrayList<AsyncTask>();
    LinearLayoutManager linearLayoutManager;
    private FirebaseRemoteConfig firebaseRemoteConfig =null;
    private SharedPreferences mSharedPrefence;
    Spinner spnCountryList;
    /**
     * Filled by GetCountries in the background; spinner positions index straight into it because
     * AdapterCountryList is built from this list.
     */
    List<CountryRowItem> mCountryList = new ArrayList<>();
    AdapterCountryList adapterCountryList;
    /**
     * Default country name used in header texts until the spinner has a selection.
     */
    String selectedCountry = "United States";
    ShimmerFrameLayout shimmerlevel;
    /**
     * Set by the remote-config callback and read when the trending row arrives, so a later
     * trending result does not bring back a banner that the config turned off.
     */
    boolean isPromotionLayoutEnabled;

    View rootView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only inflates the layout and looks up views; listeners and loading wait for
        // onViewCreated, which needs the activity for SharedPreferences and SessionManagement.
        rootView = inflater.inflate(R.layout.university_reviews_new, container, false);
        recyclerView1 = rootView.findViewById(R.id.recyclerView1);
        recyclerView2 = rootView.findViewById(R.id.recyclerView2);
        recyclerViewTrending = rootView.findViewById(R.id.recyclerViewTrending);
        recyclerViewAllUnivs = rootView.findViewById(R.id.recyclerViewAllUnivs);
        mivinorLoading = rootView.findViewById(R.id.mivinorLoading);
        progressBarMore = rootView.findViewById(R.id.progressBarMore);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);
        headerTextAllUnivs = (TextView) rootView.findViewById(R.id.header_text_all_univs);
        headerText = (TextView) rootView.findViewById(R.id.header1Text);
        header2Text = (TextView) rootView.findViewById(R.id.header2Text);
        otherFilterFab = (FloatingActionButton) rootView.findViewById(R.id.university_other_filters);
        otherFilterFab.setImageResource(R.drawable.filter);
        searchUnivs = rootView.findViewById(R.id.university_search_button);
        promotionalUniversity = rootView.findViewById(R.id.promotional_layout_university);
        universityBanner = rootView.findViewById(R.id.universityBannerImage);
        shimmerlevel = rootView.findViewById(R.id.shimmerLevelUniv);
        // Hidden until the remote-config callback reads an enabled flag.
        promotionalUniversity.setVisibility(View.GONE);
        spnCountryList = rootView.findViewById(R.id.spnCountryList);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set again on every resume, replacing the previous one. It fires whenever
        // the spinner reports a selection, and this includes the selection made programmatically
        // in GetCountries, so loading the country list can itself trigger a reload.
        spnCountryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mCountryList, the same list the spinner adapter was built
                // from.
                int changedCountryID = mCountryList.get(position).getCountryId();
                Log.e("works.. ", "Cointry code is :" + changedCountryID);
                SharedPreferences.Editor mSharedPrefenceEditor = mSharedPrefence.edit();
                mSharedPrefenceEditor.putInt("CountryID", changedCountryID);
                // commit writes synchronously, so the tasks started a few lines below see the new
                // CountryID when their onPreExecute builds the URL.
                mSharedPrefenceEditor.commit();

                Intent intentC = new Intent();
                // Reports RESULT_OK with an empty Intent to the host activity so it can tell that
                // the country changed.
                getActivity().setResult(Activity.RESULT_OK, intentC);
                // Starts the top-ranked, low-fee and page-1 loads. The old all-universities list
                // is not cleared here; it is replaced when the page-1 result arrives.
                fetchAllUniversityList();
                // Hides the two horizontal rows until their new results make them visible again,
                // and closes the dropdown.
                spinnerItemSelected(position);


                // Read again after the selection so the headers built by setLabels carry the new
                // country name.
                selectedCountry = ((CountryRowItem) spnCountryList.getSelectedItem()).getCountry_name();
                setLabels();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call made by the filter button; any
        // other result is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (new CheckNetworkConnection(getActivity()).haveNetworkConnection()) {
                // Resets paging so GetAllUniversities requests page 1 and rebuilds the list and
                // adapter.
                page_count = 0;
                current_page = 1;
                // Clearing the list and notifying the adapter empties the vertical list right away
                // while the reload runs.
                allUniversitiesList.clear();
                if (allUnivsAdapter != null)
                    allUnivsAdapter.notifyDataSetChanged();
                // Reloads all four sections with URLs rebuilt from the current preferences:
                // trending, the top 20 ranked (country_rank=20), a fee range of 0 to 20000, and
                // page 1 of the full list.
                new GetUniversities(0).execute();
                new GetUniversities(1).execute("&country_rank=20");
                new GetUniversities(2).execute("&fee=0,20000");
                new GetAllUniversities().execute();
            }
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These must exist before any task is executed, because each task's onPreExecute reads
        // sessionManagement and mSharedPrefence.
        sessionManagement = new SessionManagement(getActivity());
        linearLayoutManager = new LinearLayoutManager(getActivity());
        getActivity().setTitle("Universities");
        mSharedPrefence = getActivity().getSharedPreferences("mivinor", Context.MODE_PRIVATE);
        // Uses the default country name for now; setLabels rewrites this header once the countries
        // have loaded.
        headerTextAllUnivs.setText(sessionManagement.getCourseGroupName() + " universities in " + selectedCountry);

        switchAllUnivs = view.findViewById(R.id.switch_all_univs);
        // Without a connection none of the data tasks start, and ErrorFragment replaces this
        // fragment in the activity's container.
        if (new CheckNetworkConnection(getActivity()).haveNetworkConnection()) {
            mivinorLoading.setBackgroundResource(R.drawable.anim);
            // Posting defers the background read until after the current UI message, once the new
            // background resource is in place.
            mivinorLoading.post(new Runnable() {
                @Override
                public void run() {
                    // Get the background, which has been compiled to an AnimationDrawable object.
                    frameAnimation =
                            (AnimationDrawable) mivinorLoading.getBackground();
                }
            });

            rootView.findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
            // Runs alongside the data tasks; the banner's visibility is decided by the config
            // callback and respected again when the trending row arrives, whichever happens later.
            setRemoteConfig();
            // onPreExecute runs synchronously inside execute, so every URL below is built now,
            // from whatever CountryID is already saved (1 when none is).
            new GetCountries().execute();
            new GetUniversities(0).execute();
            // Together with the line above, this requests all four sections for the saved country.
            fetchAllUniversityList();
        } else {
            Fragment fragment = new ErrorFragment();
            Bundle bundle = new Bundle();
            // ErrorFragment receives this class's canonical name under "errorAction", plus an icon
            // string and the no-internet text.
            bundle.putString("errorAction", UniversityReviewsNewFragment.class.getCanonicalName());
            bundle.putString("errorIcon", "\uf12a");
            bundle.putString("errorText", getString(R.string.no_internet));
            fragment.setArguments(bundle);

            // commitAllowingStateLoss lets the replacement go through even if the activity has
            // already saved its state; in that case the replacement is not kept in the saved
            // state.
            if (getActivity() != null)
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.mainNavigationFragment, fragment)
                        .commitAllowingStateLoss();
        }

        searchUnivs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search screen in university-review mode.
                Intent intent = new Intent(getActivity(), SearchData.class);
                intent.putExtra("search_type", SearchData.SEARCH_UNIVERSITY_REVIEW);
                startActivity(intent);
            }
        });


        switchAllUnivs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply updates the in-memory preferences at once, so the GetAllUniversities
                // started below reads the new switch value when it decides whether to add
                // course_id.
                SharedPreferences.Editor editor = mSharedPrefence.edit();
                editor.putBoolean(getString(R.string.is_showing_all_univs), isChecked);
                editor.apply();
                if (new CheckNetworkConnection(getActivity()).haveNetworkConnection()) {
                    // Switching modes restarts paging from page 1.
                    page_count = 0;
                    current_page = 1;
                    if (allUniversitiesList != null)
                        allUniversitiesList.clear();
                    if (allUnivsAdapter != null)
                        allUnivsAdapter.notifyDataSetChanged();


                    // When the switch is on, the header says all universities; otherwise it uses
                    // the course group name, or a fixed fallback text when the name is null or
                    // empty.
                    if (isChecked) {
                        headerTextAllUnivs.setText("All Universities in " + selectedCountry);
                    } else {
                        if (sessionManagement.getCourseGroupName() != null && !sessionManagement.getCourseGroupName().isEmpty()) {
                            headerTextAllUnivs.setText(sessionManagement.getCourseGroupName() + " universities in " + selectedCountry);
                        } else {
                            headerTextAllUnivs.setText("Computer engineering university in " + selectedCountry);
                        }
                    }
                    // Only the vertical list reloads, because the horizontal rows never read the
                    // switch preference.
                    new GetAllUniversities().execute();
                } else {
                    Snackbar.make(coordinatorLayout, "No internet connection", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        otherFilterFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UnivFilters.class);
                // The result comes back to onActivityResult with request code 1.
                startActivityForResult(intent, 1);

            }
        });


        getActivity().findViewById(R.id.loadmoreBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new CheckNetworkConnection(getActivity()).haveNetworkConnection()) {
                    // The task requests current_page, which the previous GetAllUniversities
                    // advanced. For example, after page 1 arrives with page_count 3, current_page
                    // is 2, so this click fetches page 2.
                    new GetAllUniversities().execute();
                    // This check runs before the new page arrives. With page_count 3 and
                    // current_page 3, the button hides as the last page is requested.
                    if (current_page == page_count) {
                        getActivity().findViewById(R.id.loadmoreBtn).setVisibility(View.GONE);
                    }

                } else {
                    Snackbar.make(rootView, "NO INTERNET CONNECTION", Snackbar.LENGTH_LONG).show();

                }
            }
        });


    }

    /**
     * Brings the switch and the three headers in line with the saved switch preference, the course
     * group name and selectedCountry. setChecked calls the switch's listener only when the checked
     * state actually changes, and in that case it reloads the full list. When no course group name
     * is set, the fixed group id 4 is stored for later URLs.
     */
    private void setLabels() {

        try {
            if (mSharedPrefence.getBoolean(getString(R.string.is_showing_all_univs), false)) {
                switchAllUnivs.setChecked(true);
                headerTextAllUnivs.setText("All Universities in " + selectedCountry);
            } else {
                switchAllUnivs.setChecked(false);
                if (sessionManagement.getCourseGroupName() != null && !sessionManagement.getCourseGroupName().isEmpty()) {
                    headerTextAllUnivs.setText(sessionManagement.getCourseGroupName() + " universities in " + selectedCountry);
                } else {
                    headerTextAllUnivs.setText("Computer engineering university in " + selectedCountry);
                    // Stores group id 4, which the following course_id query parameters will use.
                    sessionManagement.setCourseGroupId(4);
                }
            }

            try {
                if (sessionManagement.getCourseGroupName() != null && !sessionManagement.getCourseGroupName().isEmpty())
                    headerText.setText("Top 20 for " + sessionManagement.getCourseGroupName() + " in " + selectedCountry);
                else {
                    headerText.setText("Top 20 for Computer engineering" + " in " + selectedCountry);
                    sessionManagement.setCourseGroupId(4);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Fallback header without the country name if building the full text throws.
                headerText.setText("Top 20 for " + sessionManagement.getCourseGroupName());
            }

            try {
                // The text is the same on both branches; only the branch for a missing name also
                // stores group id 4.
                if (sessionManagement.getCourseGroupName() != null && !sessionManagement.getCourseGroupName().isEmpty())
                    header2Text.setText("Universities with low tution fees in " + selectedCountry);
                else {
                    header2Text.setText("Universities with low tution fees in " + selectedCountry);
                    sessionManagement.setCourseGroupId(4);
                }
            } catch (Exception e) {
                e.printStackTrace();
                header2Text.setText("Universities with low tution fees" + sessionManagement.getCourseGroupName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Resets current_page but not page_count. Starts the top-ranked and low-fee rows with their
     * extra query strings, then page 1 of the full list. Each URL comes from the preferences as
     * they are at this call.
     */
    public void fetchAllUniversityList() {
        current_page = 1;
        new GetUniversities(1).execute("&country_rank=20");
        new GetUniversities(2).execute("&fee=0,20000");
        new GetAllUniversities().execute();
        // Updates the name for the headers only; the URLs above were already built from the saved
        // CountryID.
        if (spnCountryList.getSelectedItem() != null) {
            selectedCountry = ((CountryRowItem) spnCountryList.getSelectedItem()).getCountry_name();
        }

    }

    public void spinnerItemSelected(int position) {
        recyclerView1.setVisibility(View.GONE);
        recyclerView2.setVisibility(View.GONE);
        spnCountryList.setSelection(position);
        // Closes the spinner dropdown through the hidden Spinner method
        try {
            // getDeclaredMethod only finds a method declared on Spinner itself; if the lookup or
            // the call fails, the exception is printed and the dropdown stays open.
            Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
            method.setAccessible(true);
            method.invoke(spnCountryList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The Boolean result means "no usable data": true when the response is null or the countries
     * array is empty, false otherwise, including after an exception. Four parallel lists and
     * mCountryList are filled so that index i refers to the same country in each.
     */
    public class GetCountries extends AsyncTask<Void, Void, Boolean> {

        String url = "";
        private List<String> country_name = new ArrayList<String>();
        private List<String> country_abbr = new ArrayList<String>();
        private List<Integer> country_ID = new ArrayList<Integer>();
        private List<Integer> country_total_univs = new ArrayList<Integer>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The destination=true query asks the countries endpoint for its filtered list.
            url = Urls.BASE_URL + "countries.json?destination=true";
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                JsonParser jsonParser = new JsonParser(getActivity());
                JSONObject jsonResponse = jsonParser.getJSONFromUrl_re(url);

                if (jsonResponse == null) {
                    // Returning true makes onPostExecute skip the adapter, so the spinner stays
                    // empty.
                    return true;
                } else {
                    JSONArray jsonArray = jsonResponse.getJSONArray("countries");
                    if (jsonArray.length() == 0){
                        return true;
                    }
                    // Fills the four parallel lists in array order; AdapterCountryList receives
                    // them together with mCountryList, so their indexes must stay aligned.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        country_total_univs.add(jsonObject.getInt("total_universities"));
                        country_name.add(jsonObject.getString("name"));
                        country_abbr.add(jsonObject.getString("abbreviation"));
                        country_ID.add(jsonObject.getInt("id"));
                    }

                    // A second pass reads each array entry again for url_alias. If a key is
                    // missing, the exception is caught, the countries added so far are kept, and
                    // false is returned.
                    for (int i = 0; i < country_name.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CountryRowItem mCountryObj = new CountryRowItem(
                                country_ID.get(i),
                                country_name.get(i),
                                country_abbr.get(i),
                                country_total_univs.get(i),
                                jsonObject.getString("url_alias")
                        );
                        mCountryList.add(mCountryObj);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // False is also returned after a caught exception, so a partly filled list still
            // reaches the spinner.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean serverdown) {
            super.onPostExecute(serverdown);

            if (!serverdown) {
                adapterCountryList = new AdapterCountryList(
                        getContext(),
                        mCountryList,
                        country_ID,
                        country_name,
                        country_abbr,
                        country_total_univs,
                        UniversityReviewsNewFragment.this
                );

                spnCountryList.setAdapter(adapterCountryList);

                // 0 means no country has been saved. Otherwise the loop selects the matching
                // entry, and if several match, the last match wins.
                if (mSharedPrefence.getInt("CountryID", 0) != 0) {
                    for (int i = 0; i < mCountryList.size(); i++) {
                        if (mCountryList.get(i).getCountryId() == mSharedPrefence.getInt("CountryID", 0)) {
                            spnCountryList.setSelection(i);
                        }
                    }
                }

                // With no saved country, the spinner's first entry is used.
                if (spnCountryList.getSelectedItem() != null) {
                    selectedCountry = ((CountryRowItem) spnCountryList.getSelectedItem()).getCountry_name();
                }
                setLabels();
            }
        }
    }


    /**
     * Scans indexes 0 through size − 2 of asyncTasks. For example, with 3 entries it checks
     * entries 0 and 1, and with 1 entry it checks none. If none of the checked tasks is still
     * running, it stops the loading animation and empties the list.
     */
    private void stopLoadingAnimation() {
        Boolean animate = false;
        for (int i = 0; i < asyncTasks.size() - 1; i++) {
            Log.d("Async task -" + i, " Status -" + asyncTasks.get(i).getStatus());
            if (asyncTasks.get(i).getStatus() != AsyncTask.Status.FINISHED) {
                animate = true;
            }
        }

        if (!animate) {
            if (frameAnimation.isRunning()) {
                frameAnimation.stop();
            }
            asyncTasks.clear();
        }
    }

    /**
     * Fetches one horizontal row, selected by type. For type 0, params are not read. For types
     * above 0, params[0] is appended to the URL, so the caller must pass a query fragment.
     */
    public class GetUniversities extends AsyncTask<String, Void, Void> {
        String url = "";
        int type = -1;
        Boolean serverDown = false, noResults = false;
        ArrayList<UniversityModel> universityList = new ArrayList<UniversityModel>();
        UnivReviewsAdapter univReviewsAdapter;

        /* type 0: trending univs
                1: top ranked univs in selected country
                2: univs with low tuition fees
         */
        public GetUniversities(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Trending uses its own endpoint with no country filter. Types 1 and 2 request page 0
            // of mobile_handler for the saved CountryID (default 1) and the session's course
            // group.
            if (type == 0)
                url = Urls.BASE_URL + "universities/trending.json";
            else
                url = Urls.BASE_URL + "universities/mobile_handler.json?page=" + "0"
                        + "&country_id=" + mSharedPrefence.getInt("CountryID", 1)
                        + "&course_id=" + sessionManagement.getCourseGroupId();
            Log.d("reviews url", url);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                if (type > 0) {
                    // For type 1 with "&country_rank=20", the URL ends in
                    // "...&course_id=<id>&country_rank=20".
                    url = url + params[0];
                }
                JsonParser jsonParser = new JsonParser(getActivity());
                JSONObject jobj = jsonParser.getJSONFromUrl_re(url);
                if (jobj != null) {
                    Log.v("univcurr1", String.valueOf(jobj));
                    JSONArray univArray = jobj.getJSONArray("universities");
                    // An empty array sets noResults, which hides that row and its header in
                    // onPostExecute.
                    if (univArray.length() == 0) {
                        noResults = true;
                    } else {

                        for (int i = 0; i < univArray.length(); i++) {
                            UniversityModel univ = new UniversityModel();
                            JSONObject objs = univArray.getJSONObject(i);
                            univ.setName(objs.getString("name"));
                            univ.setAbbr(objs.getString("abbreviation"));
                            univ.setLogo_link(objs.getString("logo"));
                            univ.setUnivId(objs.getInt("id"));

                            if (type == 2) {
                                // Walks region → country → forex_currency with opt calls, so a
                                // missing level at any point gives an empty currency symbol
                                // instead of an exception.
                                JSONObject region = objs.optJSONObject("region");
                                JSONObject country = region != null ? region.optJSONObject("country") : null;
                                JSONObject currency = country != null ? country.optJSONObject("forex_currency") : null;
                                if (currency != null) {
                                    univ.setCurrency_symbol(currency.optString("symbol"));

                                    Log.v("currency", currency.optString("symbol"));
                                } else
                                    univ.setCurrency_symbol("");
                            }

                            // For types 1 and 2, a missing acceptance_ratio or average_annual_fee
                            // throws; the exception is caught, and the universities added before
                            // it are still shown, because neither flag is set.
                            if (type != 0) {
                                univ.setAcceptance_ratio(objs.getString("acceptance_ratio"));
                                univ.setTution(objs.getString("average_annual_fee"));
                            }
                            universityList.add(univ);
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
            // The task can finish after the fragment has left its activity; without this guard,
            // getActivity and the view lookups below would act on a detached fragment.
            if (isAdded()) {
                // Whichever row finishes first hides the shared loading image.
                mivinorLoading.setVisibility(View.GONE);
                if (type == 1) {

                    if (!serverDown && !noResults) {
                        univReviewsAdapter = new UnivReviewsAdapter(getActivity(), universityList, type);
                        recyclerView1.setVisibility(View.VISIBLE);
                        recyclerView1.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                        recyclerView1.setNestedScrollingEnabled(false);
                        recyclerView1.setAdapter(univReviewsAdapter);
                        rootView.findViewById(R.id.header1).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.header1).setVisibility(View.GONE);
                        recyclerView1.setVisibility(View.GONE);
                    }

                } else if (type == 2) {
                    if (!serverDown && !noResults) {
                        univReviewsAdapter = new UnivReviewsAdapter(getActivity(), universityList, type);
                        recyclerView2.setVisibility(View.VISIBLE);
                        recyclerView2.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                        recyclerView2.setNestedScrollingEnabled(false);
                        recyclerView2.setAdapter(univReviewsAdapter);
                        rootView.findViewById(R.id.header2).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.header2).setVisibility(View.GONE);
                        recyclerView2.setVisibility(View.GONE);
                    }
                } else if (type == 0) {
                    if (!serverDown && !noResults) {
                        univReviewsAdapter = new UnivReviewsAdapter(getActivity(), universityList, type);
                        recyclerViewTrending.setVisibility(View.VISIBLE);
                        recyclerViewTrending.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                        recyclerViewTrending.setNestedScrollingEnabled(false);
                        recyclerViewTrending.setAdapter(univReviewsAdapter);
                        rootView.findViewById(R.id.headerTrending).setVisibility(View.VISIBLE);
                        // On a successful trending load, the banner follows the flag last set by
                        // the remote-config callback.
                        if(promotionalUniversity != null) {
                            if(isPromotionLayoutEnabled)
                            promotionalUniversity.setVisibility(View.VISIBLE);
                            else promotionalUniversity.setVisibility(View.GONE);
                        }
                    } else {
                        rootView.findViewById(R.id.headerTrending).setVisibility(View.GONE);
                        recyclerViewTrending.setVisibility(View.GONE);
                    }
                }
            }
        }
    }


    /**
     * Loads one page of the full list for current_page. Each result is merged into
     * allUniversitiesList, and the load-more button and progress bar are updated.
     */
    public class GetAllUniversities extends AsyncTask<Void, Void, Boolean> {
        TextView loadMoreBtn;
        Boolean serverDown = false;
        String url = "";
        // The page this task was started for: another load may move current_page on meanwhile.
        int page = current_page;
        ArrayList<UniversityModel> pageList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadMoreBtn = rootView.findViewById(R.id.loadmoreBtn);
            // For pages after the first, the button is swapped for the progress bar while the page
            // loads.
            if (current_page > 1) {
                loadMoreBtn.setVisibility(View.INVISIBLE);
                progressBarMore.setVisibility(View.VISIBLE);
            }

            // The switch preference decides whether the course_id filter is added to the URL.
            if (mSharedPrefence.getBoolean(getString(R.string.is_showing_all_univs), false)) {
                url = Urls.BASE_URL + "universities/mobile_handler.json?page=" + current_page
                        + "&country_id=" + mSharedPrefence.getInt("CountryID", 1);
            } else {
                url = Urls.BASE_URL + "universities/mobile_handler.json?page=" + current_page
                        + "&country_id=" + mSharedPrefence.getInt("CountryID", 1)
                        + "&course_id=" + sessionManagement.getCourseGroupId();
            }
            Log.d("URL", "" + url);

        }


        @Override
        protected Boolean doInBackground(Void... args) {
            // Stays false; true is returned only by the early return for an empty page.
            boolean isEmpty = false;
            try {
                JsonParser jsonParser = new JsonParser(getActivity());
                JSONObject jsonResponse = jsonParser.getJSONFromUrl_re(url);

                if (jsonResponse != null) {
                    Log.v("univcurr2", String.valueOf(jsonResponse));
                    JSONArray univArray = jsonResponse.getJSONArray("universities");
                    // Read on every response, so page_count always reflects the latest filter the
                    // server applied.
                    page_count = jsonResponse.getInt("page_count");
                    if (univArray.length() == 0){
                        // An empty page returns true; onPostExecute then hides the whole section
                        // when it was the first page.
                        return true;
                    }


                    for (int i = 0; i < univArray.length(); i++) {
                        UniversityModel univ = new UniversityModel();
                        JSONObject objs = univArray.getJSONObject(i);
                        univ.setName(objs.getString("name"));
                        univ.setAbbr(objs.getString("abbreviation"));
                        univ.setLogo_link(objs.getString("logo"));
                        univ.setUnivId(objs.getInt("id"));
                        // Region is optional; state and country are set only when it is present.
                        JSONObject obj = objs.optJSONObject("region");
                        if (obj != null) {
                            univ.setState(obj.getString("name"));
                            univ.setCountry(obj.getJSONObject("country").getString("name"));
                        }
                        pageList.add(univ);
                    }
                } else {
                    serverDown = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return isEmpty;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Puts current_page back to the page this task loaded before it is advanced below, so
            // the next request follows from this task's page.
            current_page = page;
            // Page 1 starts allUniversitiesList anew; later pages add to the list the adapter
            // holds.
            if (page == 1)
                allUniversitiesList = new ArrayList<>();
            // The list is updated before the isAdded check, so a result that arrives after
            // detachment still lands in the list.
            allUniversitiesList.addAll(pageList);
            if (isAdded()) {
                Log.d("Page count", String.valueOf(page_count));
                Log.d("Current page", String.valueOf(current_page));
                if (!serverDown) {
                    if (!result) {
                        // Later pages only notify the existing adapter, which already holds this
                        // list instance.
                        if (current_page > 1) {
                            progressBarMore.setVisibility(View.GONE);
                            // The button stays hidden once the last page has been shown.
                            if (current_page != page_count) {
                                loadMoreBtn.setVisibility(View.VISIBLE);
                            }
                            allUnivsAdapter.notifyDataSetChanged();

                        } else {
                            // Page 1 builds a new adapter around the new list, since the adapter
                            // must hold the instance that later pages append to.
                            recyclerViewAllUnivs.setLayoutManager(linearLayoutManager);

                            allUnivsAdapter = new UnivReviewsAdapter(
                                    getActivity(),
                                    allUniversitiesList,
                                    -1);
                            recyclerViewAllUnivs.setAdapter(allUnivsAdapter);
                            recyclerViewAllUnivs.setNestedScrollingEnabled(false);
                            recyclerViewAllUnivs.setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.headerAllUnivs).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.card).setVisibility(View.VISIBLE);
                            // With page_count 1, the button is hidden as soon as the first page
                            // appears.
                            if (current_page == page_count) {
                                loadMoreBtn.setVisibility(View.GONE);
                            } else {
                                loadMoreBtn.setVisibility(View.VISIBLE);
                            }
                        }
                        // Advances only while current_page has not passed page_count; for example,
                        // with page_count 2, current_page goes from 2 to 3 after page 2.
                        if (current_page <= page_count)
                            current_page++;
                    } else {
                        // An empty first page hides the list, its header and its card; an empty
                        // later page leaves the list as it is.
                        if (current_page == 1) {
                            recyclerViewAllUnivs.setVisibility(View.GONE);
                            rootView.findViewById(R.id.headerAllUnivs).setVisibility(View.GONE);
                            rootView.findViewById(R.id.card).setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A failed later page brings the button back so the user can retry the same
                    // current_page.
                    if (current_page > 1) {
                        progressBarMore.setVisibility(View.GONE);
                        loadMoreBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    @SuppressLint("StaticFieldLeak")
    public class RefreshList extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressbar();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            fetchAllUniversityList();
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            hideProgressbar();
        }
    }

    /**
     * Builds a Retrofit client with an empty header map and requests deadlines for the session's
     * course group. enqueue runs the call asynchronously and delivers the callbacks on Android's
     * main thread. Only a successful response fills and shows the deadlines row; a failure is
     * ignored and the row stays as it was.
     */
    public void getUniversityDeadlines() {
        try {
            String user_mail_id = sessionManagement.getUserEmail();
            String authKey = sessionManagement.getAuthKey();
            HashMap<String, String> headers = new HashMap<>();
            Retrofit retrofit = ApiClient.makeAPICall(getContext(), headers);
            UniversityReviewAPI universityReviewAPI = retrofit.create(UniversityReviewAPI.class);
            Call<UniversityDeadlineBase> listCall = universityReviewAPI.getUniversityDeadline(sessionManagement.getCourseGroupId());
            listCall.enqueue(new Callback<UniversityDeadlineBase>() {
                @Override
                public void onResponse(Call<UniversityDeadlineBase> call, Response<UniversityDeadlineBase> response) {
                    // isSuccessful covers HTTP 2xx only; on any other code the row is left
                    // untouched.
                    if (response.isSuccessful()) {
                        List<UniversityCourseDeadline> universityCourseDeadlines = response.body()
                                .getUniversityCourseDeadlines();
                        recyclerViewDeadlines.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                        recyclerViewDeadlines.setNestedScrollingEnabled(false);
                        recyclerViewDeadlines.setAdapter(new AdapterHorizontalDeadlinesR(getContext(),
                                universityCourseDeadlines));
                        recyclerViewDeadlines.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<UniversityDeadlineBase> call, Throwable t) {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * fetch(0) sets the minimum fetch interval to zero, so every call asks the server instead of
     * using cached values. activate then makes the fetched values visible to getString.
     */
    private void setRemoteConfig() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.fetch(0).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                JsonObject jsonObject = null;
                if (task.isSuccessful()) {
                    firebaseRemoteConfig.activate();
                    Util.debugLog("", "Share_toggle : " + firebaseRemoteConfig.getString("university_page_banner"));
                }

                // Runs even if the fetch failed, reading whatever value is currently active. If
                // that value is not a JSON object with an "enable" flag, the exception is logged
                // and the banner's visibility is left unchanged.
                try {
                    String data = firebaseRemoteConfig.getString("university_page_banner");
                    Gson gson = new Gson();
                    jsonObject = gson.fromJson(data, JsonObject.class);

                    // The flag both shows or hides the banner now and is stored for the trending
                    // row, which checks it again when it arrives.
                    if (jsonObject.get("enable").getAsBoolean()) {
                        isPromotionLayoutEnabled = true;
                        promotionalUniversity.setVisibility(View.VISIBLE);
                    } else {
                        isPromotionLayoutEnabled = false;
                        promotionalUniversity.setVisibility(View.GONE);
                    }

                    // The banner is loaded only when the config was parsed
                    try {
                        // The shimmer runs while Glide loads imageUrl into the banner. It is
                        // hidden when the image is ready and stays visible if loading fails.
                        // Returning false from both callbacks lets Glide go on with its normal
                        // handling of the target.
                        shimmerlevel.startShimmer();
                        Glide.with(getActivity())
                                .load(jsonObject.get("imageUrl").getAsString())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        shimmerlevel.setVisibility(View.VISIBLE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        try {
                                            if (shimmerlevel != null) {
                                                shimmerlevel.setVisibility(View.GONE);
                                                shimmerlevel.stopShimmer();
                                            }
                                        } catch (Exception e) {

                                        }
                                        return false;
                                    }
                                })
                                .into(universityBanner);
                    } catch (Exception e) {

                    }
                } catch (Exception e) {
                    Util.debugLog("Review Order Value", "Exception: " + e.getLocalizedMessage());
                }

                try {
                    // The click handler is attached even if parsing failed above. On click, it
                    // passes the config's onClickUrl and the "UniversityPage" tag to
                    // CommonFunctionsKt.premiumCounsellingBanner.
                    final JsonObject finalJsonObject = jsonObject;
                    promotionalUniversity.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonFunctionsKt.premiumCounsellingBanner(getContext(), "UniversityPage", finalJsonObject.get("onClickUrl").getAsString());
                        }
                    });
                } catch (Exception e) {

                }
            }
        });
    }
}
