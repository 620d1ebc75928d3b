package in.mivinor.univreviews;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

import in.mivinor.R;
import in.mivinor.start.StartTest;
import in.mivinor.utils.SessionManagement;

/** For the universities tests: the stand-in's first user in Main2Activity, and what a view shows. */
public final class Shown {

    private Shown() {
    }

    /** Signs in the seed's Asha (interested in Computer Science) and starts the app: Main2Activity. */
    public static Activity main() throws Exception {
        SessionManagement session = StartTest.signedIn();
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);
        session.setCourseGroupId(1);
        session.setInterestCourseName("Computer Science");
        return StartTest.start();
    }

    /**
     * Robolectric's spinner reports every setSelection, even of the item already selected, where a
     * device reports changes only: the Universities tab would then select its country without end.
     */
    public static TestRule realSpinners() {
        return new ExternalResource() {
            @Override
            protected void before() {
                System.setProperty("robolectric.useRealSpinnerSelection", "true");
            }

            @Override
            protected void after() {
                System.clearProperty("robolectric.useRealSpinnerSelection");
            }
        };
    }

    /** The fragment in Main2Activity's container. */
    public static Fragment current(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.mainNavigationFragment);
    }

    /** The texts the view's visible text views show, joined by " | ". */
    public static String texts(View view) {
        StringBuilder shown = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) shown.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shown.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return shown.toString();
    }
}
