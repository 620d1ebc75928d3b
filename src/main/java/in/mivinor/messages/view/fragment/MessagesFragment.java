/*
 * Hosts the messages screen. It inflates a ViewPager layout, sends logged-out users to the sign-up
 * fragment, reads the tab code and arguments, and reports the screen to Google Analytics.
 * analyticsStarted pairs each reportActivityStart with one reportActivityStop: onViewCreated or
 * onResume starts the reporting, and onPause stops it. SearchQueryListener is the callback that
 * Conversations implements to receive search text.
 */
package in.mivinor.messages.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.mivinor.R;
import in.mivinor.fragments.SignUpRedirectFragment;
import in.mivinor.messages.db.ChatDatabase;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;

public class MessagesFragment extends Fragment {

    private static final String TAG = MessagesFragment.class.getSimpleName();
    private SessionManagement sessionManagement;
    private ChatDatabase chatDatabase;
    /**
     * Stays 0 when there are no arguments, and getInt also returns 0 when the "tabCode" key is
     * absent.
     */
    private int tabCode = 0;
    private ViewPager messagesViewPager;
    /**
     * Set after a successful start and cleared after a stop, so start and stop calls stay paired.
     */
    private boolean analyticsStarted = false;
    Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages,
                container, false);

        getActivity().setTitle("Messages");

        messagesViewPager = (ViewPager) view.findViewById(R.id.messages_viewpager);
        sessionManagement = new SessionManagement(getActivity());
        chatDatabase = ChatDatabase.getInstance(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Messages");
        // Always non-null, so onPause can clear it on the logged-out path too.
        bundle = new Bundle();
        if(!sessionManagement.isLoggedIn()){
            Fragment fragment = new SignUpRedirectFragment();
            Bundle args = new Bundle();
            args.putString("description","Interact with other Yocketers with direct messages.");
            args.putString("fragment","Messages");
            fragment.setArguments(args);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragContainer, fragment).commit();
        } else {
            if (getArguments() != null) {
                tabCode = getArguments().getInt("tabCode");
                bundle = getArguments();
            }
            Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication())
                    .getTracker(
                            GoogleAnalyticsApp.TrackerName.APP_TRACKER);
            t.setScreenName("Messages Home");
            t.send(new HitBuilders.AppViewBuilder().build());
            try {
                GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
                        getActivity());
                analyticsStarted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the start when onViewCreated already reported it. Reporting resumes after each
        // pause.
        if (!analyticsStarted && sessionManagement.isLoggedIn()) {
            GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
                    getActivity());
            analyticsStarted = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When arguments exist, this is the Bundle that getArguments returned, so the fragment's
        // arguments are emptied as well.
        bundle.clear();
        if (analyticsStarted) {
            GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
                    getActivity());
            analyticsStarted = false;
        }
    }

    /**
     * Receives the text typed into the conversation search box.
     */
    public interface SearchQueryListener {
        void onSearchSubmit(String query);
    }
}
