package in.mivinor.utils;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The app's Application: hands out the analytics tracker and remembers whether a screen that
 * reports itself (activityResumed/activityPaused) is in front.
 */
public class GoogleAnalyticsApp extends Application {

    private static final String PROPERTY_ID = "UA-00000000-1";

    public enum TrackerName {
        APP_TRACKER // Tracker used only in this app.
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();
    private static boolean activityVisible;

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTrackers.put(trackerId, analytics.newTracker(PROPERTY_ID));
        }
        return mTrackers.get(trackerId);
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
