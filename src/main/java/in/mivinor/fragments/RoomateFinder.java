/*
 * Shows a paged list of users suggested as roommates for the logged-in user, loaded from the
 * server and extended as the list is scrolled to its end. onViewCreated sends users who are not
 * logged in to a sign-up placeholder, users without a final university to a prompt to set one, and
 * offline users to an error screen; otherwise it starts the getProfiles task. That task fetches
 * one page using current_page, and onPostExecute builds the adapter over profileList on page 1 or
 * appends to it on later pages. After page 1, a scroll listener advances current_page and starts a
 * new task, and loadingMore stops a second scroll-triggered fetch while one is running.
 */
package in.mivinor.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.mivinor.R;
import in.mivinor.adapter.AdapterSimilarApplicants;
import in.mivinor.editprofile.view.SearchData;
import in.mivinor.home.UserProfileFragment;
import in.mivinor.model.SimilarApplicantsModel;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomateFinder extends Fragment {


    RecyclerView recyclerView;
    TextView btnSetFinalUniv;
    LinearLayoutManager layoutManager;
    /**
     * True while a later page is being fetched. The scroll listener sets it, and the start of
     * onPostExecute clears it.
     */
    Boolean loadingMore = false;
    ProgressBar progressBar_more;
    ImageView mivinorLoading;
    TextView noFinalUnivText;
    LinearLayout noRoomatesLayout;
    /**
     * Backs the adapter: each loaded page is appended to this same list, which the adapter holds
     * from page 1 on.
     */
    ArrayList<SimilarApplicantsModel> profileList = new ArrayList<>();
    /**
     * user_id is read from shared preferences in onViewCreated; url is rebuilt by each task in
     * onPreExecute.
     */
    String user_id = "", url = "";
    /**
     * page_count is the total reported by the last response; current_page is the page being
     * fetched or last fetched, starting at 1.
     */
    int page_count = 0, current_page = 1;
    SessionManagement session;
    SharedPreferences prefs;
    getProfiles loadingProfilesAsync;
    AdapterSimilarApplicants adapterRoomates;
    /**
     * Assigned when the loading animation starts, and stopped in onPostExecute.
     */
    AnimationDrawable frameAnimation;

    public RoomateFinder() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_roomate_finder, container, false);
        // This field is the session used by the final-university check and by the button handler.
        session = new SessionManagement(getActivity());
        progressBar_more = (ProgressBar) v.findViewById(R.id.progressBar_loadmoreRF);
        mivinorLoading = (ImageView) v.findViewById(R.id.mivinorAnimation_RF);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerList_RF);
        noRoomatesLayout = (LinearLayout) v.findViewById(R.id.noRoomates_layout);
        noFinalUnivText = (TextView) v.findViewById(R.id.noFinalUnivText);
        btnSetFinalUniv = (TextView) v.findViewById(R.id.btnSetFinalUniv_RF);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with reportActivityStart in onResume.
        if (getActivity() != null) GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("on destroy frag", "called");
        // System.gc is only a request to the runtime to run a collection.
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen-view hit on every resume, not just the first.
        Tracker tracker = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        tracker.setScreenName("Roomate Finder");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        try {
            GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("onViewCreated Roomate", "start");
        super.onViewCreated(view, savedInstanceState);

        // This local shadows the field; only the login check below uses it, while the later checks
        // go through this.session.
        SessionManagement session = new SessionManagement(getActivity());

        getActivity().setTitle("Roommate Finder");


        prefs = getActivity().getSharedPreferences("mivinor", Context.MODE_PRIVATE);
        // A missing userId gives an empty string, which still goes into the request path.
        user_id = prefs.getString("userId", "");


        if (session.isLoggedIn()) {
            if (this.session.isFinalUnivSet()) {
                //check internet connection
                if (new CheckNetworkConnection(getActivity()).haveNetworkConnection()) {
                    //animate loading
                    mivinorLoading.setBackgroundResource(R.drawable.anim);
                    // Starting the frame animation in a posted runnable defers it until the view
                    // is attached; frameAnimation is assigned there and stopped in onPostExecute.
                    mivinorLoading.post(new Runnable() {
                        @Override
                        public void run() {
                            frameAnimation = (AnimationDrawable) mivinorLoading.getBackground();
                            frameAnimation.start();
                        }
                    });
                    //load profiles
                    loadingProfilesAsync = new getProfiles();
                    // This first request fetches page 1, because current_page starts at 1.
                    loadingProfilesAsync.execute();
                } else {
                    Fragment fragment = new ErrorFragment();
                    Bundle bundle = new Bundle();
                    // The error screen receives this class's canonical name as errorAction, along
                    // with an icon glyph and the no-internet message.
                    bundle.putString("errorAction", RoomateFinder.class.getCanonicalName().toString());
                    bundle.putString("errorIcon", "\uf12a");
                    bundle.putString("errorText", getActivity().getResources().getString(R.string.no_internet));
                    fragment.setArguments(bundle);
                    if (getActivity() != null) getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, fragment).commit();
                }
            } else {
                // Without a final university no request is made; the empty layout is shown with
                // the button that leads to setting one.
                noRoomatesLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                btnSetFinalUniv.setVisibility(View.VISIBLE);
                noFinalUnivText.setText("We don't know your Final University yet \n Add that and we'll look for Campusly members who can be your roommates.");
            }

            // The handler is set whenever the user is logged in, but only the no-final-university
            // branch above makes the button visible.
            btnSetFinalUniv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new UserProfileFragment();
                    Bundle bundle = new Bundle();
                    // With an admit on record, the profile screen opens with
                    // open_final_univ_dialog set; otherwise a dialog asks the user to add admits
                    // first.
                    if (RoomateFinder.this.session.hasAdmitAdded()) {
                        bundle.putBoolean("open_final_univ_dialog", true);
                        fragment.setArguments(bundle);
                        if (getActivity() != null) {
                            getActivity().getSupportFragmentManager().beginTransaction().
                                    replace(R.id.mainNavigationFragment, fragment).
                                    commit();
                        }
                    } else {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                        dialogBuilder.setMessage("Uh oh! You skipped a step.\nLet us know your admits first");
                        // A null listener makes LATER just dismiss the dialog.
                        dialogBuilder.setNegativeButton("LATER", null);
                        dialogBuilder.setPositiveButton("ADD NOW", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intentDetail = new Intent(getActivity(), SearchData.class);
                                intentDetail.putExtra("search_type", 40);
                                // Opens the search screen for a result with request code 1, then
                                // sets its enter and exit animations.
                                startActivityForResult(intentDetail, 1);
                                getActivity().overridePendingTransition(R.anim.enter_from_bottom, android.R.anim.fade_out);
                            }
                        });
                        AlertDialog alertDialog = dialogBuilder.create();
                        alertDialog.show();
                    }
                }
            });
        } else {
            // The "fragment" value "RoommateFinder" selects the roommate placeholder layout in
            // SignUpRedirectFragment.
            Fragment signUpRedirectFragment = new SignUpRedirectFragment();
            Bundle bundle = new Bundle();
            bundle.putString("description", "Find roommates by adding your final university.");
            bundle.putString("fragment", "RoommateFinder");
            signUpRedirectFragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, signUpRedirectFragment).commit();
        }
    }

    public class getProfiles extends AsyncTask<Void, Void, Void> {
        /**
         * These flags and lists belong to one task; each page uses a new instance, so they start
         * cleared.
         */
        Boolean serverDown = false, no_results = false;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        ArrayList<SimilarApplicantsModel> pageList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Built on the main thread from the shared fields: user_id 42 with current_page 2
            // gives BASE_URL + "user-profiles/find-roommates/42.json?page=2".
            url = Urls.BASE_URL + "user-profiles/find-roommates/" + user_id + ".json?page=" + current_page;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JsonParser jsonParser = new JsonParser(getActivity());
                JSONObject result = jsonParser.getJSONFromUrl_re(url);
                // A null response or a malformed one is treated as the server being down.
                if (result != null) {
                    JSONArray array = result.getJSONArray("roommates");
                    // Every response overwrites page_count, and that value bounds the
                    // scroll-triggered paging.
                    page_count = result.getInt("page_count");
                    int count = array.length();
                    // An empty array sets no_results on any page, not only the first.
                    if (count == 0) {
                        no_results = true;
                    } else {
                        // A missing key throws at that entry. serverDown is then set, so the
                        // entries collected for this page are not shown.
                        for (int i = 0; i < count; i++) {
                            // Each entry needs user_id, term and year, plus user.name and
                            // user.uuid, and the course and university names under
                            // final_university_course.
                            SimilarApplicantsModel model = new SimilarApplicantsModel();

                            JSONObject roommateObject = array.getJSONObject(i);
                            model.setUser_id(roommateObject.getString("user_id"));
                            model.setName(roommateObject.getJSONObject("user").getString("name"));
                            model.setUuid(roommateObject.getJSONObject("user").getString("uuid"));
                            model.setTerm(roommateObject.getString("term"));
                            model.setYear(roommateObject.getString("year"));
                            model.setCourse_name(roommateObject.getJSONObject("final_university_course").getJSONObject("course").getString("name"));
                            model.setUniv_name(roommateObject.getJSONObject("final_university_course").getJSONObject("university").getString("name"));

                            pageList.add(model);
                        }
                    }
                } else {
                    serverDown = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                serverDown = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cleared whatever the outcome, so the next scroll to the end can start another fetch.
            loadingMore = false;
            // Skips all view work once the fragment is no longer attached to its activity.
            if (isAdded()) {
                mivinorLoading.setVisibility(View.GONE);
                frameAnimation.stop();
                if (!serverDown) {
                    if (no_results) {
                        noRoomatesLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        String above_list = "";
                        // On page 1 the entries are added before the adapter is built, so the new
                        // adapter starts with them.
                        profileList.addAll(pageList);
                        if (current_page > 1) {
                            progressBar_more.setVisibility(View.GONE);
                            Log.d("Only", "refreshed");
                            // Later pages only notify the existing adapter, which already holds
                            // profileList.
                            adapterRoomates.notifyDataSetChanged();
                        } else {
                            // Kept in a field because the scroll listener reads its counts from
                            // it.
                            layoutManager = new LinearLayoutManager(getContext());
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setVisibility(View.VISIBLE);
                            if (getActivity() != null)
                                above_list = getActivity().getResources().getString(R.string.rommate_finder_header);
                            // The header text stays empty if the activity is gone.
                            adapterRoomates = new AdapterSimilarApplicants(getActivity(), profileList, 3, false, above_list);
                            recyclerView.setAdapter(adapterRoomates);
                        }

                        // Only the first successful load adds the listener. Later pages reuse
                        // it.
                        if (current_page == 1) recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            int currentVisibleItemCount = 0;
                            int totalItemCount = 0;
                            int currentFirstVisibleItem = 0;
                            int currentScrollState = 0;


                            @Override
                            public void onScrollStateChanged(RecyclerView view,
                                                             int newState) {
                                super.onScrollStateChanged(view, newState);
                                this.currentScrollState = newState;
                            }

                            @Override
                            public void onScrolled(RecyclerView view, int dx, int dy) {
                                super.onScrolled(view, dx, dy);
                                this.currentVisibleItemCount = layoutManager.getChildCount();
                                this.totalItemCount = layoutManager.getItemCount();
                                this.currentFirstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                                this.isScrollCompleted();

                            }

                            // For example, 5 visible rows, 20 items and first visible position 15
                            // give 15 + 5 == 20, so the end of the list has been reached.
                            private void isScrollCompleted() {
                                if (this.currentVisibleItemCount > 0
                                        && totalItemCount
                                        == (currentFirstVisibleItem + currentVisibleItemCount)) {

                                    // With current_page 1 and page_count 3, page 2 is requested;
                                    // once current_page reaches page_count, no further request
                                    // starts.
                                    if (current_page < page_count && !loadingMore) {
                                        // The page number advances only when a request is
                                        // started.
                                        if (new CheckNetworkConnection(getActivity()).haveNetworkConnection()) {
                                            current_page = current_page + 1;
                                            loadingMore = true;
                                            progressBar_more.setVisibility(View.VISIBLE);
                                            // current_page is advanced before execute because
                                            // onPreExecute reads it to build url.
                                            new getProfiles().execute();
                                        } else {
                                            Toast.makeText(getActivity(), "No internet connection.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        });
                    }
                } else {
                    // A failure on the first page replaces the whole screen;
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // has saved its state.
                    if (current_page == 1) {
                        Fragment fragment = new ErrorFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("errorAction", RoomateFinder.class.getCanonicalName().toString());
                        bundle.putString("errorIcon", "\uf0f4");
                        bundle.putString("errorText", getActivity().getResources().getString(R.string.something_is_wrong));
                        fragment.setArguments(bundle);
                        if (getActivity() != null)
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, fragment).commitAllowingStateLoss();
                    } else {
                        // A later-page failure keeps the loaded list and only shows a toast, while
                        // current_page stays advanced.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Something went wrong! Try again", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
