/*
 * Lists events in a RecyclerView using one shared list, eventsListR. After the view exists it
 * checks connectivity and then takes one of two routes. If the arguments contain PAST_EVENT it
 * fetches past events page by page; otherwise it fetches upcoming events once. Both callbacks
 * append only events whose getUpcomingEvents list is non-empty. Past-event paging is driven by a
 * scroll listener that asks for the next page at the bottom of the list, with the loading flag
 * allowing one request at a time. Lack of connectivity or a failed request swaps this fragment for
 * ErrorFragment in the main navigation container. Analytics screen views are sent in onResume.
 */
package in.mivinor.events.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.mivinor.R;
import in.mivinor.events.adapter.AdapterEvents;
import in.mivinor.events.api.EventsAPI;
import in.mivinor.events.model.Events;
import in.mivinor.events.model.EventsBase;
import in.mivinor.fragments.ErrorFragment;
import in.mivinor.fragments.LoadWebViewFragment;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.network.ApiClient;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventsFragment extends Fragment {

    /**
     * Only the key's presence in the arguments is checked; its value is never read.
     */
    public static final String PAST_EVENT = "pastEvents";
    public static final String TAG = EventsFragment.class.getSimpleName();
    RecyclerView recyclerView;
    SessionManagement sessionManagement;
    AnimationDrawable frameAnimation;
    LinearLayoutManager layoutManager;
    ProgressBar progressBar;
    /**
     * One-based page number sent to the past-events request, incremented just before each
     * next-page call.
     */
    int current_page = 1;
    int page_count = 0;
    boolean loadingMore = false;
    /**
     * True while another past-events page may be requested; the scroll listener sets it false when
     * it starts a request and a successful later page sets it back to true.
     */
    boolean loading = true;
    LinearLayout noEventsLayout;
    AdapterEvents adapterEvents;
    Bundle arguments;
    ImageView mivinorLoading;
    CardView pastEvents;
    /**
     * Shared by every adapter this fragment creates, so items appended here appear after
     * notifyDataSetChanged; neither fetch clears it.
     */
    private List<Events> eventsListR = new ArrayList<>();
    /**
     * Records that reportActivityStart succeeded, so onDestroy reports a stop only when a start is
     * still open.
     */
    private boolean analyticsStarted = false;

    public EventsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requires the application object to be a GoogleAnalyticsApp, or the cast throws.
        Tracker mTracker = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Events");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // If reportActivityStart throws, analyticsStarted keeps its prior false value (onPause
        // clears it), so no unmatched stop is reported later.
        try {
            GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
            analyticsStarted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag here stops onDestroy from reporting a second stop after a normal
        // pause.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
        analyticsStarted = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_events, container, false);
        progressBar = rootView.findViewById(R.id.progress_circular);
        noEventsLayout = rootView.findViewById(R.id.noEvents_layout);

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView = rootView.findViewById(R.id.recyclerList_events);
        recyclerView.setLayoutManager(layoutManager);

        // An adapter over the still-empty list is set now so the RecyclerView has one before any
        // data arrives.
        adapterEvents = new AdapterEvents(getActivity(), eventsListR);
        recyclerView.setAdapter(adapterEvents);
        pastEvents = (CardView) rootView.findViewById(R.id.past_events_button);
        mivinorLoading = rootView.findViewById(R.id.mivinorAnimation_events);
        // Kept for onViewCreated, which decides between past and upcoming events.
        arguments = getArguments();
        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sessionManagement = new SessionManagement(getActivity());
        getActivity().setTitle("Events");
        pastEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The past-events card opens a web page in the main container, replacing this
                // fragment, rather than using the paged request below.
                LoadWebViewFragment loadWebViewFragment = new LoadWebViewFragment("https://portal.example/events/past-events?utm_source=app&utm_medium=menu", "Past Events");
                FragmentActivity activity = getActivity();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, loadWebViewFragment).commit();
            }
        });
        // When offline, no request is made and ErrorFragment takes this fragment's place.
        if (Util.isConnected(getContext())) {
            mivinorLoading.setBackgroundResource(R.drawable.anim);
            // Posted so the frame animation starts after the view is attached to the window,
            // because starting an AnimationDrawable earlier can have no effect.
            mivinorLoading.post(new Runnable() {
                @Override
                public void run() {
                    frameAnimation = (AnimationDrawable) mivinorLoading.getBackground();
                    frameAnimation.start();
                }
            });
            // The session flag records which list is being shown, for any code that reads
            // SessionManagement.
            if (arguments != null && arguments.containsKey(PAST_EVENT)) {
                sessionManagement.setIsPastEvent(true);
                getPastEvents();
            } else {
                sessionManagement.setIsPastEvent(false);
                getUpcomingEvents();
            }
        } else {
            Fragment noInternetFragment = new ErrorFragment();
            Bundle noInternetBundle = new Bundle();
            // errorAction carries this class's full name, which ErrorFragment's retry loads.
            noInternetBundle.putString("errorAction", EventsFragment.class.getCanonicalName());
            noInternetBundle.putString("errorIcon", "\uf12a");
            noInternetBundle.putString("errorText", getActivity().getResources().getString(R.string.no_internet));
            noInternetFragment.setArguments(noInternetBundle);
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, noInternetFragment).commitAllowingStateLoss();
            }
        }
    }

    private void getUpcomingEvents() {
        Context context = getContext();
        Map<String, String> params = new HashMap<>();
        ApiClient.makeAPICall(context, params).create(EventsAPI.class).getEvents().enqueue(new Callback<EventsBase>() {
            @Override
            public void onResponse(Call<EventsBase> call, Response<EventsBase> response) {
                // The loader is hidden for any response; a non-success code leaves both the list
                // and the no-events layout unchanged.
                mivinorLoading.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Filter example: a body with three events, one of them with an empty
                        // upcoming list, appends two to eventsListR.
                        for (int i = 0; i < response.body().getEvents().size(); i++) {
                            Events events = response.body().getEvents().get(i);
                            if (events.getUpcomingEvents() != null && events.getUpcomingEvents().size() != 0) {
                                eventsListR.add(events);
                            }
                        }
                    }

                    // No surviving events shows the no-events layout instead of the list.
                    if (eventsListR.size() < 1) {
                        noEventsLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noEventsLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // A fresh adapter over the same list replaces the one created in
                        // onCreateView.
                        adapterEvents = new AdapterEvents(getActivity(), eventsListR);
                        recyclerView.setAdapter(adapterEvents);
                    }
                }
            }

            @Override
            public void onFailure(Call<EventsBase> call, Throwable t) {
                mivinorLoading.setVisibility(View.GONE);
                Util.debugLog(TAG, "failed upcoming events" + t.toString() + t.getMessage());

                // Any transport failure replaces the whole fragment with a generic error, with
                // "no_action" as its errorAction.
                Fragment noInternetFragment = new ErrorFragment();
                Bundle noInternetBundle = new Bundle();
                noInternetBundle.putString("errorAction", "no_action");
                noInternetBundle.putString("errorIcon", "\uf0f4");
                noInternetBundle.putString("errorText", "Something went wrong and we couldn't show anything here. \n\nGo grab a coffee and we promise to be back by then.");
                noInternetFragment.setArguments(noInternetBundle);
                // The callback can arrive after detachment or after state is saved, hence the
                // isAdded check and commitAllowingStateLoss.
                if (getActivity() != null && isAdded()) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, noInternetFragment).commitAllowingStateLoss();
                }

            }
        });
    }

    /**
     * Requests page current_page and appends its filtered events; the first page also installs the
     * paging scroll listener.
     */
    private void getPastEvents() {
        Context context = getContext();
        ApiClient.makeAPICall(context, new HashMap<>())
                .create(EventsAPI.class)
                .getPastEvents(current_page)
                .enqueue(new Callback<EventsBase>() {
                    @Override
                    public void onResponse(Call<EventsBase> call, Response<EventsBase> response) {
                        mivinorLoading.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            for (int i = 0; i < response.body().getEvents().size(); i++) {
                                Events events = response.body().getEvents().get(i);
                                if (events.getUpcomingEvents() != null && events.getUpcomingEvents().size() != 0) {
                                    eventsListR.add(events);
                                }
                            }
                            // For later pages the adapter is already bound to eventsListR, so a
                            // refresh shows the new items; setting loading back to true allows the
                            // next page request.
                            if (current_page > 1) {
                                progressBar.setVisibility(View.GONE);
                                adapterEvents.notifyDataSetChanged();
                                loading = true;
                            } else {
                                // Only the first page attaches the scroll listener, so later pages
                                // never add a second one.
                                adapterEvents = new AdapterEvents(getActivity(), eventsListR);
                                noEventsLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                recyclerView.setAdapter(adapterEvents);
                                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                    int currentFirstVisibleItem = 0, currentVisibleItemCount = 0, totalItemCount = 0, currentScrollState = 0;

                                    @Override
                                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                        super.onScrollStateChanged(recyclerView, newState);
                                        Util.debugLog("Scroll state", "current page_count: " + current_page + " and total : " + page_count + " newState " + newState);
                                        currentScrollState = newState;
                                    }

                                    @Override
                                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                        super.onScrolled(recyclerView, dx, dy);
                                        // Only downward scrolls can trigger paging.
                                        if (dy > 0) {
                                            currentVisibleItemCount = layoutManager.getChildCount();
                                            totalItemCount = layoutManager.getItemCount();
                                            currentFirstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                                            if (loading) {
                                                // Worked example: 10 items, 4 children visible from
                                                // position 6, gives 4 + 6 >= 10, so page 2 is
                                                // requested.
                                                if (((currentVisibleItemCount + currentFirstVisibleItem) >= totalItemCount)) {
                                                    // Last Item
                                                    loading = false;
                                                    Util.debugLog(TAG, "Last Item Wow ! do pagination");
                                                    // Call pagination
                                                    current_page = current_page + 1;
                                                    progressBar.setVisibility(View.VISIBLE);
                                                    getPastEvents();
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            Util.debugLog(TAG, "response code " + response.code());
                            // Any unsuccessful response leaves loading false, so scrolling never
                            // requests another page. A 404 also hides the paging spinner.
                            if (response.code() == 404) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<EventsBase> call, Throwable t) {
                        mivinorLoading.setVisibility(View.GONE);
                        Util.debugLog(TAG, "failed past events");
                        // The error screen below needs getString and a host activity, which
                        // require the fragment to be attached.
                        if (!isAdded()) {
                            return;
                        }

                        Fragment noInternetFragment = new ErrorFragment();
                        Bundle noInternetBundle = new Bundle();
                        noInternetBundle.putString("errorAction", "no_action");
                        noInternetBundle.putString("errorIcon", "\uf0f4");
                        noInternetBundle.putString("errorText", getString(R.string.something_is_wrong));
                        noInternetFragment.setArguments(noInternetBundle);
                        if (getActivity() != null && isAdded()) {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, noInternetFragment).commitAllowingStateLoss();
                        }
                    }
                });
    }


    /**
     * A stop is reported only when a start is still open, which is not the case after onPause has
     * already reported it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null && analyticsStarted) {
            GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
        }
        System.gc();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment contributes no options menu of its own.
        setHasOptionsMenu(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // newEvents installs a new EventsFragment without arguments, so it loads upcoming events;
        // signUp opens LoginMainActivity.
        switch (item.getItemId()) {
            case R.id.newEvents:
                Fragment eventsFragment = new EventsFragment();
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, eventsFragment).commit();
                }
                break;
            case R.id.signUp:
                Intent signupIntent = new Intent(getActivity(), LoginMainActivity.class);
                getActivity().startActivity(signupIntent);
                break;
            default:
                break;
        }

        // Returns the superclass result even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

}
