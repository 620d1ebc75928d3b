/*
 * Shows a paged list of applicant profiles loaded from the server, with different fields parsed
 * for undergraduate users and for everyone else. onViewCreated checks login and network, starts a
 * getProfiles task for page 1, and registers a scroll listener that starts another task when the
 * last row becomes visible. Each task builds the request for current_page in onPreExecute and
 * parses the JSON off the main thread into newProfiles and page_count. In onPostExecute it appends
 * to profileList, builds or refreshes the adapter, and advances current_page. The fragment and its
 * tasks share url, page_count, current_page and loadingMore, and these fields drive the paging.
 */
package in.mivinor.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.mivinor.R;
import in.mivinor.adapter.AdapterSimilarApplicants;
import in.mivinor.findprofiles.FindProfiles;
import in.mivinor.model.SimilarApplicantsModel;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimilarProfilesFragment extends Fragment {
    /**
     * Blocks a second page request while one is pending. It is cleared after a page that had
     * profiles, after a failed later page, and when there is no connection.
     */
    Boolean loadingMore = false;
    ProgressBar progressBar_more;
    /**
     * Holds every profile loaded so far, across all pages. The page 1 adapter is given this same
     * list, so later pages only need addAll plus a refresh. onDestroy empties it.
     */
    ArrayList<SimilarApplicantsModel> profileList = new ArrayList<>();
    RecyclerView recyclerView_profiles;
    AdapterSimilarApplicants adapterSimilarProfiles;
    SessionManagement session;
    SharedPreferences prefs;
    /**
     * Stays null until the first page that returns profiles. The scroll listener reads its counts,
     * and onPostExecute creates it.
     */
    LinearLayoutManager layoutManager;
    String user_id = "";
    AppCompatButton findProfileBtn;
    LinearLayout noProfilesLayout;
    /**
     * Keeps only the page 1 task. Tasks for later pages are started from the scroll listener and
     * are not stored.
     */
    getProfiles loadingProfilesAsync;
    /**
     * Written by each task's onPreExecute and read by the same task's doInBackground. It therefore
     * always carries the page number that was current when that task started.
     */
    String url = "";
    /**
     * current_page is the next page to request, and page_count is the total reported by the last
     * response. Example: after page 1 returns pageCount 3, current_page becomes 2, and scrolling
     * then fetches pages 2 and 3. Once current_page reaches 4, the listener's check fails and no
     * request is made.
     */
    int page_count = 0, current_page = 1;

    ImageView mivinorLoading;
    /**
     * Assigned inside a posted Runnable in onViewCreated, so it stays null until that Runnable
     * runs. onPostExecute calls stop on it.
     */
    AnimationDrawable frameAnimation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_similar_profiles, container, false);
        progressBar_more = view.findViewById(R.id.progressBar_loadmoreSP);
        mivinorLoading = view.findViewById(R.id.mivinorAnimation_SP);
        recyclerView_profiles = view.findViewById(R.id.recyclerList_SimilarProfiles);
        findProfileBtn = view.findViewById(R.id.find_profiles);
        noProfilesLayout = view.findViewById(R.id.noProfiles_layout);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new SessionManagement is made on every resume. The task's doInBackground reads session
        // for getInterestedFor and isUnderGrad.
        session = new SessionManagement(getContext());
        // The cast requires the hosting application class to be GoogleAnalyticsApp. One
        // screen-view hit named "Similar Profiles" is sent on each resume.
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getActivity().getApplication();
        Tracker mTracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Similar Profiles");
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        // Any exception from reportActivityStart is printed and ignored, so analytics errors do
        // not stop the resume.
        try {
            GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the reportActivityStart call in onResume.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared list and drops the adapter reference, so a task finishing later has
        // nothing left to refresh.
        profileList.clear();
        adapterSimilarProfiles = null;
        Log.d("on destroy frag", "called");
        System.gc();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SessionManagement sessionManagement = new SessionManagement(getActivity());
        session = sessionManagement;
        getActivity().setTitle("Similar Profiles");
        // The user id sent with each request comes from the "mivinor" preferences and is "" if none
        // is stored.
        prefs = getActivity().getSharedPreferences("mivinor", Context.MODE_PRIVATE);
        user_id = prefs.getString("userId", "");
        // Logged-in users get the list. Otherwise this screen is replaced by
        // SignUpRedirectFragment, with a description and the "SimilarProfiles" tag as arguments.
        if (sessionManagement.isLoggedIn()) {
            CheckNetworkConnection CNC = new CheckNetworkConnection(getActivity());
            if(CNC.haveNetworkConnection()) {
                // The loading drawable is set now, but start is posted to the view's queue so it
                // runs after the current setup finishes. onPostExecute hides the view and stops
                // the animation.
                mivinorLoading.setBackgroundResource(R.drawable.anim);
                mivinorLoading.post(new Runnable() {
                    @Override
                    public void run() {
                        frameAnimation = (AnimationDrawable) mivinorLoading.getBackground();
                        frameAnimation.start();
                    }
                });

                loadingProfilesAsync = new getProfiles();
                loadingProfilesAsync.execute();
            } else {
                // With no connection, ErrorFragment replaces this screen. It is given this class's
                // canonical name as errorAction, an icon string and the no_internet text.
                Fragment fragment = new ErrorFragment();
                Bundle bundle = new Bundle();
                bundle.putString("errorAction", SimilarProfilesFragment.class.getCanonicalName().toString());
                bundle.putString("errorIcon", "\uf12a");
                bundle.putString("errorText", getActivity().getResources().getString(R.string.no_internet));
                fragment.setArguments(bundle);
                if(getActivity() != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, fragment).commit();
                }
            }

            // This listener is registered in the logged-in branch whether or not the network check
            // passed.
            recyclerView_profiles.addOnScrollListener(new RecyclerView.OnScrollListener() {
                int currentScrollState = 0, currentVisibleItemCount = 0, totalItemCount = 0, currentFirstVisibleItem = 0;

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    currentScrollState = newState;
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // These three counts come from layoutManager, which exists only after page 1
                    // has returned profiles.
                    currentVisibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    currentFirstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    isScrollCompleted();
                }

                // Loads the next page once the last item is visible
                private void isScrollCompleted() {
                    // Example: with 20 items, the first visible at position 15 and 5 visible, 15 +
                    // 5 equals 20, so the last row is showing. The check on
                    // currentVisibleItemCount stops an empty list from matching, since 0 + 0 would
                    // equal 0.
                    if (currentVisibleItemCount > 0 && totalItemCount == currentFirstVisibleItem + currentVisibleItemCount) {
                        if (!loadingMore) {
                            // This stays set when no page is left, so this path stops asking.
                            loadingMore = true;
                            // No request is made once current_page is past page_count.
                            if (current_page <= page_count) {
                                CheckNetworkConnection CNC = new CheckNetworkConnection(getActivity());
                                if(CNC.haveNetworkConnection()) {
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
            Bundle bundle = new Bundle();
            bundle.putString("description", "View profiles of other applicants by adding yours first.");
            bundle.putString("fragment", "SimilarProfiles");
            fragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, fragment).commit();
        }
    }

    /**
     * Loads one page of matching profiles. Its flags serverDown and no_results tell onPostExecute
     * which branch to take. If neither flag is set, the page counts as a success.
     */
    public class getProfiles extends AsyncTask<Void, Void, Void> {
        Boolean no_results = false, serverDown = false;
        ArrayList<SimilarApplicantsModel> newProfiles = new ArrayList<>();
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        /**
         * serverDateFormat reads server timestamps with a numeric zone offset. myDateFormat writes
         * the day without padding, a short month name, a comma, a literal quote and a two-digit
         * year.
         */
        SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        SimpleDateFormat myDateFormat = new SimpleDateFormat("d MMM, ''yy");
        @Override
        protected void onPreExecute() {
            // Example: when current_page is 2 the URL ends in "matching-profiles.json?page=2".
            url = Urls.BASE_URL + "user-profiles/find/matching-profiles.json?page=" + current_page;
            // Only user_id carries a value. Every other key in this list is sent as an empty
            // string.
            nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
            nameValuePairs.add(new BasicNameValuePair("gre_score", ""));
            nameValuePairs.add(new BasicNameValuePair("applications", ""));
            nameValuePairs.add(new BasicNameValuePair("gre_date[year]", ""));
            nameValuePairs.add(new BasicNameValuePair("gre_date[month]", ""));
            nameValuePairs.add(new BasicNameValuePair("gre_date[day]", ""));
            nameValuePairs.add(new BasicNameValuePair("en_exam_key", ""));
            nameValuePairs.add(new BasicNameValuePair("term", ""));
            nameValuePairs.add(new BasicNameValuePair("visa_status", ""));
            nameValuePairs.add(new BasicNameValuePair("year", ""));
            nameValuePairs.add(new BasicNameValuePair("en_exam_key", ""));
            nameValuePairs.add(new BasicNameValuePair("en_exam_score", ""));
            nameValuePairs.add(new BasicNameValuePair("ug_score", ""));
            nameValuePairs.add(new BasicNameValuePair("ug_score_key", ""));
            nameValuePairs.add(new BasicNameValuePair("work_experience_months", ""));
            nameValuePairs.add(new BasicNameValuePair("tpp_key", ""));
            nameValuePairs.add(new BasicNameValuePair("interested_course_group_id", ""));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A null result sets serverDown. onPostExecute then shows the error screen on page
                // 1, or a toast on later pages.
                JSONObject json = new JsonParser(getActivity()).getJSONFromUrl(url, nameValuePairs);
                if(json != null) {
                    // A missing "userProfiles" or "pageCount" key throws, and the catch sets serverDown.
                    JSONArray profiles = json.getJSONArray("userProfiles");
                    // page_count is overwritten from every response, so the last page fetched
                    // decides how far scrolling may go.
                    page_count = json.getInt("pageCount");
                    int length = profiles.length();
                    // An empty array marks no_results. newProfiles stays empty, and the fragment's
                    // page_count is still updated.
                    if(length == 0) {
                        no_results = true;
                    } else {
                        for (int i = 0; i < length; i++) {
                            SimilarApplicantsModel profileModel = new SimilarApplicantsModel();
                            JSONObject profile = profiles.getJSONObject(i);
                            JSONObject user = profile.getJSONObject("user");
                            profileModel.setUser_id(user.getString("id"));
                            profileModel.setName(user.getString("name"));
                            profileModel.setUuid(user.getString("uuid"));
                            // isUnderGrad picks which nested fields are read. Non-undergraduates
                            // read from the "profile" object, and undergraduates read from the
                            // top-level profile fields plus the user's picture.
                            profileModel.setInterestedFor(session.getInterestedFor());
                            if(!session.isUnderGrad()) {
                                JSONObject uProfile = profile.getJSONObject("profile");
                                // With org.json, a JSON null read through getString comes back as
                                // the text "null". That is why each field is compared with "null"
                                // and replaced by "" or "NA".
                                if(!uProfile.getString("term").equals("null")) {
                                    profileModel.setTerm(uProfile.getString("term"));
                                } else {
                                    profileModel.setTerm("");
                                }

                                if(!uProfile.getString("year").equals("null")) {
                                    profileModel.setYear(uProfile.getString("year"));
                                } else {
                                    profileModel.setYear("");
                                }

                                String greDate;
                                // If parsing fails, greDate keeps the raw server string, and that
                                // string is what gets stored.
                                greDate = uProfile.getString("gre_date");
                                if (!greDate.equals("null")) {
                                    try {
                                        Date date = serverDateFormat.parse(greDate);
                                        greDate = myDateFormat.format(date);
                                        Log.d("Gre date:", "" + greDate);
                                    } catch (ParseException e) {
                                        Log.d("Gre date", "converting exception");
                                        e.printStackTrace();
                                    }
                                    profileModel.setGre_date(greDate);
                                    // The score defaults to "" when a GRE date exists and to "NA"
                                    // when it does not. The check below can replace either default
                                    // with a real score.
                                    profileModel.setGre_score("");
                                } else {
                                    profileModel.setGre_score("NA");
                                    profileModel.setGre_date("");
                                }
                                // Only a score that is not "null", not empty and not "0" replaces
                                // the default. Example: a dated profile with score "0" keeps "",
                                // while an undated one keeps "NA".
                                if (!uProfile.getString("gre_score").equals("null") && !uProfile.getString("gre_score").isEmpty() && !uProfile.getString("gre_score").equals("0")) {
                                    profileModel.setGre_score(uProfile.getString("gre_score"));
                                }

                                if (!uProfile.getString("ug_score").equals("null") && !uProfile.getString("ug_score").isEmpty()) {
                                    profileModel.setUg_score(uProfile.getString("ug_score"));
                                } else {
                                    profileModel.setUg_score("NA");
                                }
                                // This pattern, and en_exam_pattern below, are read without a null
                                // check. A missing key throws JSONException, which marks the whole
                                // page as serverDown.
                                profileModel.setUg_score_pattern(uProfile.getString("ug_score_pattern"));

                                if (!uProfile.getString("work_experience_months").equals("null") && !uProfile.getString("work_experience_months").isEmpty()) {
                                    profileModel.setWork_ex(uProfile.getString("work_experience_months"));
                                } else {
                                    profileModel.setWork_ex("NA");
                                }

                                if (!uProfile.getString("en_exam_score").equals("null") && !uProfile.getString("en_exam_score").isEmpty()) {
                                    profileModel.setEn_score(uProfile.getString("en_exam_score"));
                                } else {
                                    profileModel.setEn_score("NA");
                                }
                                profileModel.setEn_exam_pattern(uProfile.getString("en_exam_pattern"));
                            } else {
                                profileModel.setProfilePic(user.getString("profile_picture_url"));
                                profileModel.setAptitudeTestName(Util.checkIfNullString(profile.getString("highest_test_score_exam")));
                                profileModel.setAptitudeTestScore(Util.checkIfNullString(profile.getString("highest_test_score")));
                                profileModel.setEngTestName(Util.checkIfNullString(profile.getString("highest_eng_test_exam")));
                                profileModel.setEngTestScore(Util.checkIfNullString(profile.getString("highest_eng_test_score")));
                                profileModel.setHighSchoolBoard(Util.checkIfNullString(profile.getString("board")));
                                profileModel.setHighSchoolScore(Util.checkIfNullString(profile.getString("high_school_score")));
                                profileModel.setTerm(Util.checkIfNullString(profile.getString("term")));
                                profileModel.setYear(Util.checkIfNullString(profile.getString("year")));
                            }
                            newProfiles.add(profileModel);
                        }
                    }
                } else {
                    serverDown = true;
                }
            } catch (JSONException e) {
                serverDown = true;
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            // If the fragment is no longer attached, nothing is updated and loadingMore is left as
            // it is.
            if(isAdded()) {
                mivinorLoading.setVisibility(View.GONE);
                // The loading animation is hidden and stopped after every page, though it is only
                // started for page 1.
                frameAnimation.stop();
                if (!serverDown) {
                    if (no_results) {
                        // An empty first page shows the empty-state layout with a button that
                        // replaces this screen with FindProfiles.
                        if (current_page == 1) {
                            noProfilesLayout.setVisibility(View.VISIBLE);
                            recyclerView_profiles.setVisibility(View.GONE);
                            findProfileBtn.setVisibility(View.VISIBLE);
                            findProfileBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (getActivity() != null) {
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, new FindProfiles()).commitAllowingStateLoss();
                                    }
                                }
                            });
                        } else {
                            // An empty later page only hides the progress bar. loadingMore stays
                            // true, so scrolling requests no further pages.
                            progressBar_more.setVisibility(View.GONE);
                        }
                    } else {
                        profileList.addAll(newProfiles);
                        // Later pages are appended to the adapter's list here, so a refresh is
                        // enough. Page 1 creates the layout manager and the adapter.
                        if (current_page > 1) {
                            progressBar_more.setVisibility(View.GONE);
                            Log.d("Only", "refreshed");
                            adapterSimilarProfiles.notifyDataSetChanged();
                        } else {
                            layoutManager = new LinearLayoutManager(getContext());
                            recyclerView_profiles.setLayoutManager(layoutManager);
                            recyclerView_profiles.setVisibility(View.VISIBLE);
                            String header = "";
                            if(getActivity() != null) {
                                header = getActivity().getResources().getString(R.string.similar_profiles_header);
                            }
                            adapterSimilarProfiles = new AdapterSimilarApplicants(getContext(), profileList, 1, true, header);
                            recyclerView_profiles.setAdapter(adapterSimilarProfiles);
                        }
                        // The page number advances only while it is within page_count. Example:
                        // with page_count 3, page 3 moves current_page to 4, and the scroll check
                        // then stops further requests.
                        if (current_page <= page_count) {
                            current_page++;
                        }
                        loadingMore = false;
                    }
                } else {
                    // A failure on the first page replaces this screen. commitAllowingStateLoss
                    // lets the change go through even if it runs after the state has been saved. A
                    // failure on a later page shows a toast and allows another request.
                    if (current_page == 1) {
                        Fragment fragment = new ErrorFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("errorAction", SimilarProfilesFragment.class.getCanonicalName().toString());
                        bundle.putString("errorIcon", "\uf0f4");
                        bundle.putString("errorText", getActivity().getResources().getString(R.string.something_is_wrong));
                        fragment.setArguments(bundle);
                        if(getActivity() != null) {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, fragment).commitAllowingStateLoss();
                        }
                    } else {
                        if(getActivity() != null) {
                            Toast.makeText(getActivity(), "Something went wrong! Try again", Toast.LENGTH_LONG).show();
                        }
                        progressBar_more.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                }
            }
        }
    }
}
