/*
 * Shows a paged list of applicants similar to the logged-in user, with university, course, status
 * and test scores, and swaps in an empty-state view, an error fragment or a sign-up prompt when
 * the list can't be shown. onViewCreated checks the session and connection, starts a loading
 * animation and runs the getProfiles task for page 1. The task's onPreExecute builds the request
 * on the UI thread, doInBackground fetches and parses it, and onPostExecute appends the rows to
 * the list the adapter holds. A scroll listener starts the next page when the last row is visible,
 * and the outer fields current_page, page_count and loadingMore carry that paging state between
 * runs.
 */
package in.mivinor.fragments;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.mivinor.R;
import in.mivinor.adapter.AdapterSimilarApplicants;
import in.mivinor.editprofile.view.SearchData;
import in.mivinor.model.SimilarApplicantsModel;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimilarApplicantsFragment extends Fragment {
    String headerText;
    ImageView mivinorLoading;
    AnimationDrawable frameAnimation;
    RecyclerView recyclerView_applicants;
    /**
     * The adapter is built around this same list object, so rows are only ever added to it with
     * addAll on the UI thread, followed by notifyDataSetChanged, and it is never replaced.
     */
    ArrayList<SimilarApplicantsModel> profileList = new ArrayList<>();
    AdapterSimilarApplicants adapterSimilarApplicants;
    ProgressBar progressBar_more;
    /**
     * Guards the scroll listener against starting a second page request while one is pending; it
     * is set in the listener and cleared in onPostExecute or when there is no connection.
     */
    Boolean loadingMore = false;
    SessionManagement session;
    String user_id = "";
    String url = "";
    /**
     * Total page count as reported by the server in "pageCount"; it stays 0 until the first
     * response is parsed.
     */
    int page_count = 0;
    /**
     * One-based number of the next page to request; it is read into the URL in onPreExecute and
     * only advanced after a page arrives with rows.
     */
    int current_page = 1;
    /**
     * Request parameters shared by every getProfiles run; onPreExecute clears and refills the list
     * each time, so pairs never pile up across pages.
     */
    List<NameValuePair> nameValuePairs = new ArrayList<>();
    LinearLayout noApplicationsLayout;
    LinearLayoutManager layoutManager;
    TextView btnAddApplications, noApplicationsText;

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with reportActivityStart in onResume, so analytics sees the host activity stop
        // whenever this fragment pauses.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Util.debugLog("on destroy frag", "called");
        System.gc();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_similar_applicants, container, false);
        mivinorLoading = (ImageView) rootView.findViewById(R.id.mivinorAnimation_SA);
        recyclerView_applicants = (RecyclerView) rootView.findViewById(R.id.recyclerList_SimilarApplicants);
        noApplicationsLayout = (LinearLayout) rootView.findViewById(R.id.noApplicants_layout);
        noApplicationsText = (TextView) rootView.findViewById(R.id.noApplicants_Text);
        progressBar_more = (ProgressBar) rootView.findViewById(R.id.progressBar_loadmoreSA);
        btnAddApplications = (TextView) rootView.findViewById(R.id.btnAddApplication_SA);
        // The session is created here because onViewCreated, which runs after this method returns,
        // reads the user id and login flags from it.
        session = new SessionManagement(getActivity());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Admits/Rejects");
        headerText = getActivity().getResources().getString(R.string.admits_rejects_header);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView_applicants.setLayoutManager(layoutManager);
        // The adapter is created now but attached to the RecyclerView only when page 1 returns
        // rows, so an empty or failed first load never shows an empty list.
        adapterSimilarApplicants = new AdapterSimilarApplicants(getContext(), profileList, 2, false, headerText);
        user_id = session.getUserId();
        CheckNetworkConnection cd = new CheckNetworkConnection(getActivity());
        // The branches pick one outcome: a logged-out user gets the sign-up prompt, a user with no
        // applications gets the empty state, an offline user gets the error fragment, and only the
        // remaining case fetches data.
        if (session.isLoggedIn()) {
            if (session.hasUnivApplicationsAdded()) {
                if (cd.haveNetworkConnection()) {
                    mivinorLoading.setBackgroundResource(R.drawable.anim);
                    // Starting the frame animation is posted to the view's message queue, so start
                    // is called after the background set above is in place and the view has been
                    // attached.
                    mivinorLoading.post(new Runnable() {
                        @Override
                        public void run() {
                            frameAnimation = (AnimationDrawable) mivinorLoading
                                    .getBackground();
                            frameAnimation.start();

                        }
                    });
                    // This is the page-1 request; current_page is still 1 here, so onPostExecute
                    // will take its first-page paths.
                    new getProfiles().execute();
                } else {
                    Fragment fragment = new ErrorFragment();
                    Bundle bundle = new Bundle();
                    // The error fragment receives this class's canonical name as its action, so it
                    // can tell which screen the error came from.
                    bundle.putString("errorAction", SimilarApplicantsFragment.class.getCanonicalName().toString());
                    bundle.putString("errorIcon", "\uf12a");
                    bundle.putString("errorText", getActivity().getResources().getString(R.string.no_internet));
                    fragment.setArguments(bundle);
                    if (getActivity() != null)
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, fragment).commitAllowingStateLoss();
                }
            } else {
                // Empty state for a user who has added no applications: the list is hidden and the
                // add button is shown with a prompt.
                noApplicationsLayout.setVisibility(View.VISIBLE);
                recyclerView_applicants.setVisibility(View.GONE);
                btnAddApplications.setVisibility(View.VISIBLE);
                noApplicationsText.setText("If you tell us universities and courses you're interested in, we'll find you Yocketers who you can talk to!");
            }

            // This listener is set in every logged-in branch, but the button is made visible only
            // in the no-applications branch above.
            btnAddApplications.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent searchIntent = new Intent(getActivity(), SearchData.class);
                    searchIntent.putExtra("search_type", 40);
                    // Opens the search screen with search_type 40 and request code 1, and
                    // overrides the transition so it slides in from the bottom.
                    startActivityForResult(searchIntent, 1);
                    getActivity().overridePendingTransition(R.anim.enter_from_bottom, android.R.anim.fade_out);
                }
            });

            recyclerView_applicants.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Scroll state kept between callbacks; onScrolled refreshes the counts from the
                // layout manager before each end-of-list check.
                int currentFirstVisibleItem = 0, currentVisibleItemCount = 0, totalItemCount = 0, currentScrollState = 0;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    currentScrollState = newState;
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    currentVisibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    currentFirstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    this.isScrollCompleted();
                }

                // Loads the next page once the last item becomes visible
                private void isScrollCompleted() {
                    // The end is reached when the first visible position plus the visible count
                    // equals the total, e.g. with 20 rows, first visible 14 and 6 visible, 14 + 6
                    // = 20 triggers a load; the count check skips the case where no children are
                    // laid out.
                    if (this.currentVisibleItemCount > 0
                            && totalItemCount == (currentFirstVisibleItem + currentVisibleItemCount)) {
                        // loadingMore is set before any request so that the many onScrolled calls
                        // fired while the end stays on screen cannot start overlapping tasks. It is
                        // cleared after a page that returned items, after a failed later page, or
                        // when there is no connection.
                        if (!loadingMore.booleanValue()) {
                            loadingMore = true;
                            // No request is made once current_page has passed page_count, e.g.
                            // with pageCount 3 the page after 3 is 4, and 4 <= 3 fails.
                            if (current_page <= page_count) {
                                CheckNetworkConnection cd1 = new CheckNetworkConnection(getActivity());
                                if (cd1.haveNetworkConnection()) {
                                    progressBar_more.setVisibility(View.VISIBLE);
                                    new getProfiles().execute();
                                } else {
                                    Toast.makeText(getActivity(), "No internet connection.", Toast.LENGTH_LONG).show();
                                    loadingMore = false;
                                }
                            }
                        }
                    }
                }
            });
        } else {
            Fragment fragment = new SignUpRedirectFragment();
            Bundle args = new Bundle();
            args.putString("description", "View other Yocketers admits and rejects");
            args.putString("fragment", "AdmitsRejects");
            fragment.setArguments(args);
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.mainNavigationFragment, fragment)
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A screen-view hit is sent on every resume, so returning to this fragment counts as
        // another view.
        Tracker tracker = ((GoogleAnalyticsApp)getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        tracker.setScreenName("Admits/Rejects");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // Exceptions from reportActivityStart are caught and printed, so an analytics failure does
        // not stop the fragment from resuming.
        try {
            GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches one page of matching applicants for current_page and appends the results to
     * profileList. serverDown is set when the parser returns no JSON object or the request or
     * parsing fails.
     */
    public class getProfiles extends AsyncTask<Void, Void, Void> {
        /**
         * Per-run result flags: serverDown means nothing usable came back, and noApplicants means
         * the page parsed but held zero profiles.
         */
        Boolean serverDown = false;
        Boolean noApplicants = false;
        /**
         * Rows parsed on the background thread; they reach profileList only if the whole page
         * parsed without error.
         */
        ArrayList<SimilarApplicantsModel> newProfiles = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // The URL is built here on the UI thread from current_page, so a page number changed
            // later cannot alter a request already in flight.
            url = Urls.BASE_URL + "user-profiles/find/matching-applicants.json?page=" + current_page;
            nameValuePairs.clear();
            nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
            // Every filter is sent empty; only user_id carries a value, so the matching depends on
            // the user's stored data.
            nameValuePairs.add(new BasicNameValuePair("gre_score", ""));
            nameValuePairs.add(new BasicNameValuePair("applications", ""));
            nameValuePairs.add(new BasicNameValuePair("gre_date[year]", ""));
            nameValuePairs.add(new BasicNameValuePair("gre_date[month]", ""));
            nameValuePairs.add(new BasicNameValuePair("gre_date[day]", ""));
            nameValuePairs.add(new BasicNameValuePair("en_exam_key", ""));
            nameValuePairs.add(new BasicNameValuePair("term", ""));
            nameValuePairs.add(new BasicNameValuePair("visa_status", ""));
            nameValuePairs.add(new BasicNameValuePair("year", ""));
            nameValuePairs.add(new BasicNameValuePair("en_exam_score", ""));
            nameValuePairs.add(new BasicNameValuePair("ug_score", ""));
            nameValuePairs.add(new BasicNameValuePair("ug_score_key", ""));
            nameValuePairs.add(new BasicNameValuePair("work_experience_months", ""));
            nameValuePairs.add(new BasicNameValuePair("tpp_key", ""));
            nameValuePairs.add(new BasicNameValuePair("interested_course_group_id", ""));
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                JsonParser jsonParser = new JsonParser(getActivity());
                // A null result is treated like a server failure and sets serverDown in the else
                // branch below.
                JSONObject jsonObject = jsonParser.getJSONFromUrl(url, nameValuePairs);
                if (jsonObject != null) {
                    // page_count is written here on the background thread and read by the scroll
                    // listener on the UI thread to decide whether more pages exist.
                    page_count = jsonObject.getInt("pageCount");
                    JSONArray similarApplicantsArray = jsonObject.getJSONArray("userProfiles");
                    int count = similarApplicantsArray.length();
                    // An empty userProfiles array marks the page as having no applicants rather
                    // than as a failure; onPostExecute handles page 1 and later pages differently.
                    if (count == 0)
                        noApplicants = true;
                    else {
                        for (int i = 0; i < count; i++) {
                            SimilarApplicantsModel similarProfile = new SimilarApplicantsModel();
                            JSONObject applicantObject = similarApplicantsArray.getJSONObject(i);

                            JSONObject user = applicantObject.getJSONObject("user");
                            similarProfile.setUser_id(user.getString("id"));
                            similarProfile.setName(user.getString("name"));
                            similarProfile.setUuid(user.getString("uuid"));

                            JSONObject profile = applicantObject.getJSONObject("profile");
                            // org.json's getString turns a JSON null into the text "null", so that
                            // text is compared here and mapped to an empty term; year gets the
                            // same treatment below.
                            if (!profile.getString("term").equals("null"))
                                similarProfile.setTerm(profile.getString("term"));
                            else
                                similarProfile.setTerm("");
                            if (!profile.getString("year").equals("null"))
                                similarProfile.setYear(profile.getString("year"));
                            else
                                similarProfile.setYear("");
                            // A GRE score that is null, empty or "0" is shown as "NA"; the other
                            // scores treat only null and empty as missing.
                            if (profile.getString("gre_score").equals("null") || profile.getString("gre_score").isEmpty() || profile.getString("gre_score").equals("0"))
                                similarProfile.setGre_score("NA");
                            else
                                similarProfile.setGre_score(profile.getString("gre_score"));
                            if (profile.getString("ug_score").equals("null") || profile.getString("ug_score").isEmpty())
                                similarProfile.setUg_score("NA");
                            else
                                similarProfile.setUg_score(profile.getString("ug_score"));
                            // The score and exam pattern fields are copied without a null check,
                            // so a JSON null here is stored as the text "null".
                            similarProfile.setUg_score_pattern(profile.getString("ug_score_pattern"));
                            if (profile.getString("work_experience_months").equals("null") || profile.getString("work_experience_months").isEmpty())
                                similarProfile.setWork_ex("NA");
                            else
                                similarProfile.setWork_ex(profile.getString("work_experience_months"));
                            if (profile.getString("en_exam_score").equals("null") || profile.getString("en_exam_score").isEmpty())
                                similarProfile.setEn_score("NA");
                            else
                                similarProfile.setEn_score(profile.getString("en_exam_score"));
                            similarProfile.setEn_exam_pattern(profile.getString("en_exam_pattern"));

                            JSONObject application = applicantObject.getJSONObject("application");
                            similarProfile.setUniv_name(application.getString("university_name"));
                            similarProfile.setCourse_name(application.getString("course_name"));
                            similarProfile.setStatus(application.getString("status"));
                            // Rows are collected here and appended to profileList, the list the
                            // adapter was built with, in onPostExecute on the UI thread.
                            newProfiles.add(similarProfile);
                        }
                    }
                } else
                    serverDown = Boolean.valueOf(true);
            } catch (JSONException e) {
                e.printStackTrace();
                serverDown = Boolean.valueOf(true);
            } catch (Exception e) {
                e.printStackTrace();
                serverDown = Boolean.valueOf(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The UI update is skipped when the fragment is no longer attached, because the views
            // and getActivity could be gone by the time the task finishes.
            if (isAdded()) {
                mivinorLoading.setVisibility(View.GONE);
                // The animation is stopped on every run; after the first page it is already hidden
                // and stopped, so this call does nothing visible.
                frameAnimation.stop();
                if (!serverDown) {
                    if (noApplicants) {
                        // An empty first page shows the empty-state layout; an empty later page
                        // only hides the footer spinner, and loadingMore stays set.
                        if (current_page == 1) {
                            noApplicationsLayout.setVisibility(View.VISIBLE);
                            recyclerView_applicants.setVisibility(View.GONE);
                        } else {
                            progressBar_more.setVisibility(View.GONE);
                        }
                    } else {
                        profileList.addAll(newProfiles);
                        // Later pages only need the footer spinner hidden and a refresh, while the
                        // first page also reveals the list and attaches the adapter for the first
                        // time.
                        if (current_page > 1) {
                            progressBar_more.setVisibility(View.GONE);
                            adapterSimilarApplicants.notifyDataSetChanged();
                        } else {
                            recyclerView_applicants.setVisibility(View.VISIBLE);
                            adapterSimilarApplicants.notifyDataSetChanged();
                            recyclerView_applicants.setAdapter(adapterSimilarApplicants);
                        }
                        // The page is advanced only after a page that returned rows, so an empty
                        // or failed page is requested again on the next scroll to the end.
                        if (current_page <= page_count)
                            current_page++;
                        loadingMore = false;
                    }
                } else {
                    // A failed first page replaces this screen with the error fragment; a failed
                    // later page keeps the loaded rows, shows a toast and clears loadingMore so
                    // scrolling can retry.
                    if (current_page == 1) {
                        Fragment fragment = new ErrorFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("errorAction", SimilarApplicantsFragment.class.getCanonicalName().toString());
                        bundle.putString("errorIcon", "\uf0f4");
                        bundle.putString("errorText", getActivity().getResources().getString(R.string.something_is_wrong));
                        fragment.setArguments(bundle);
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, fragment).commitAllowingStateLoss();
                    } else {
                        Toast.makeText(getActivity(), "Something went wrong! Try again", Toast.LENGTH_LONG).show();
                        loadingMore = false;
                    }
                }
            }
        }
    }
}
