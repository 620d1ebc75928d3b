/*
 * Covers the More-sheet services and the shared screens, and also supplies helpers that other test
 * classes import: signedInMain, open, fragment and waitFor. Tests open a service by its sheet
 * title, click through to the next screen, and check both the visible views and the backend
 * records the app writes. Asynchronous loading is handled by waitFor, which calls settle until a
 * condition holds or a fixed number of rounds have passed. Network state is changed through
 * Robolectric's ShadowConnectivityManager to drive the offline error path.
 */
package in.mivinor.fragments;

import static in.mivinor.start.StartTest.follow;
import static in.mivinor.start.StartTest.settle;
import static in.mivinor.start.StartTest.signedIn;
import static in.mivinor.start.StartTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.LoanAssistance;
import in.mivinor.TroubleShootActivity;
import in.mivinor.discussions.view.fragment.Posts;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.R;
import in.mivinor.main.BottomSheetMoreFragment;
import in.mivinor.main.MenuItem;
import in.mivinor.utils.SessionManagement;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

/** The services of the More sheet (education loan, forex, insurance) and the shared screens (sign-up prompt, error, module intro). */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * One backend for the class, shared by every test.
     */
    @ClassRule
    public static BackendRule backend = new BackendRule();

    @Test
    public void educationLoanOrderIsStoredAndShownAgain() throws Exception {
        FragmentActivity main = signedInMain();
        open(main, "Education Loan");
        View intro = fragment(main, BuyEduLoanFragment.class).getView();
        // The intro loads its state asynchronously and only shows the button once loading ends, so
        // the test waits for it before clicking.
        waitFor(() -> intro.findViewById(R.id.btnSendFeedback).getVisibility() == View.VISIBLE);
        intro.findViewById(R.id.btnSendFeedback).performClick();
        Activity assistance = follow(main);
        assertEquals(LoanAssistance.class, assistance.getClass());
        // Opening the loan form also records a behavior event.
        assertNotNull(Backend.record("behavior_data", "event", "LoanServiceOrder"));

        type(assistance, R.id.loanAmountET, "250000");
        type(assistance, R.id.annualIncomeET, "600000");
        type(assistance, R.id.coBorrowerCityET, "Nagpur");
        type(assistance, R.id.estimatedValueET, "900000");
        assistance.findViewById(R.id.submitBtn).performClick();
        // Every field but the co-borrower name is filled, so submitting must mark just that
        // layout; String.valueOf turns a missing error into "null", so the equals fails instead of
        // throwing.
        assertEquals("Required field", String.valueOf(((TextInputLayout) assistance.findViewById(R.id.coBorrowerNameTILayout)).getError()));

        type(assistance, R.id.coBorrowerNameET, "Ravi Rao");
        assistance.findViewById(R.id.submitBtn).performClick();
        // A successful submit swaps in the order summary, detected by the loanAmount view
        // appearing.
        waitFor(() -> assistance.findViewById(R.id.loanAmount) != null);
        // The amount shows the typed 250000 after a currency prefix.
        assertEquals("\u20b9 250000", ((TextView) assistance.findViewById(R.id.loanAmount)).getText().toString());
        // The stored order is found by co-borrower name, and its JSON text must hold the typed
        // city.
        String stored = Backend.record("loan_service_orders", "coborrower_name", "Ravi Rao");
        assertTrue(stored, stored.contains("\"coborrower_city\":\"Nagpur\""));

        // Opening the service again must show the saved order rather than the intro.
        open(main, "Education Loan");
        waitFor(() -> main.findViewById(R.id.loanAmount) != null);
        assertEquals("\u20b9 250000", ((TextView) main.findViewById(R.id.loanAmount)).getText().toString());
        // The reference is "LS" plus the record's numeric id; the greedy pattern keeps the digits
        // after the last "id": key, so a record with "id":42 gives "LS42".
        assertEquals("LS" + stored.replaceAll(".*\"id\":(\\d+).*", "$1"), ((TextView) main.findViewById(R.id.referenceNo)).getText().toString());
    }

    @Test
    public void educationLoanIntroComesBackWhenTheOrderCannotBeRead() throws Exception {
        FragmentActivity main = signedInMain();
        // the stand-in refuses the stale key, so the order lookup gets no reply
        new SessionManagement(main).setAuthKey("stale-key");
        open(main, "Education Loan");
        View intro = fragment(main, BuyEduLoanFragment.class).getView();
        waitFor(() -> intro.findViewById(R.id.btnSendFeedback).getVisibility() == View.VISIBLE);
        // After the failed lookup, the intro text is shown and the progress bar is gone, so the
        // screen does not stay loading.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.textLayout).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.progressBarCheck).getVisibility());
    }

    @Test
    public void forexAndInsuranceRecordTheInterestAndOpenTheirPages() throws Exception {
        FragmentActivity main = signedInMain();
        open(main, "Buy Forex");
        View forex = fragment(main, BuyForexFragment.class).getView();
        forex.findViewById(R.id.btnSendFeedback).performClick();
        // The forex button swaps in a web view fragment instead of starting a new activity.
        waitFor(() -> fragment(main, LoadWebViewFragment.class) != null);
        WebView page = fragment(main, LoadWebViewFragment.class).getView().findViewById(R.id.loadWebView);
        // shadowOf gives the URL the web view last loaded, which must point to the forex page.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("services/forex"));
        assertNotNull(Backend.record("behavior_data", "event", "ForexServiceOrder"));

        open(main, "Insurance");
        fragment(main, FragmentInsurance.class).getView().findViewById(R.id.buy_insurance).performClick();
        // peekNextStartedActivity checks without consuming, so getNextStartedActivity can still
        // return the intent afterwards.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Insurance leaves the app with a plain VIEW intent to an insurance page.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("insurance"));
        assertNotNull(Backend.record("behavior_data", "event", "InsuranceService"));
    }

    @Test
    public void guestIsAskedToSignUpForTranscripts() throws Exception {
        // start without signedIn opens the app as a guest.
        FragmentActivity main = (FragmentActivity) start();
        open(main, "Send Transcripts");
        // For a guest, Send Transcripts opens a separate activity that holds the sign-up prompt.
        FragmentActivity transcripts = (FragmentActivity) follow(main);
        fragment(transcripts, SignUpRedirectFragment.class).getView().findViewById(R.id.btnLogin).performClick();
        assertEquals(LoginMainActivity.class, follow(transcripts).getClass());
    }

    @Test
    public void offlineFeedShowsErrorAndRetryLoadsItOnceOnline() throws Exception {
        SessionManagement session = signedIn();
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);
        FragmentActivity main = (FragmentActivity) start();
        // The intro flag is left unset, so the first start shows the module intro and the second
        // must not.
        assertNotNull("the module intro shows on the first start", fragment(main, ModuleIntro.class));
        assertNull("and not again", fragment((FragmentActivity) start(), ModuleIntro.class));

        ShadowConnectivityManager network = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The current network info is kept so it can be restored after going offline; a null
        // active network means no connection.
        NetworkInfo online = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.eventsFragment);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.homeFragment);
        // Switching tabs away and back reloads the home tab while offline, which must show the
        // error screen.
        settle();
        View error = fragment(main, ErrorFragment.class).getView();
        assertEquals(main.getString(R.string.no_internet), ((TextView) error.findViewById(R.id.errorText)).getText().toString());
        network.setActiveNetworkInfo(online);
        error.findViewById(R.id.btnTryAgain).performClick();
        // After the network is restored and retry is tapped, the feed counts as loaded once the
        // Posts list has an adapter.
        waitFor(() -> fragment(main, Posts.class) != null && fragment(main, Posts.class).getView() != null
                && ((RecyclerView) fragment(main, Posts.class).getView().findViewById(R.id.recyclerList_posts)).getAdapter() != null);

        // a server error (as Posts builds it) offers troubleshooting
        ErrorFragment serverError = new ErrorFragment();
        // The arguments name the fragment to retry by its canonical class name and set the error
        // text to the generic server message.
        Bundle args = new Bundle();
        args.putString("errorAction", Posts.class.getCanonicalName());
        args.putString("errorText", main.getString(R.string.something_is_wrong));
        serverError.setArguments(args);
        // commitNow adds the fragment at once, so its view exists on the next line.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.mainNavigationFragment, serverError).commitNow();
        serverError.getView().findViewById(R.id.troubleshoot).performClick();
        assertEquals(TroubleShootActivity.class, follow(main).getClass());
    }

    /** Main2Activity as the app opens it for a signed-in user with a complete profile. */
    public static FragmentActivity signedInMain() throws Exception {
        SessionManagement session = signedIn();
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);
        // The intro flag is set so the module intro does not cover the screen in the tests that
        // use this helper.
        session.setModuleIntroShown(true);
        return (FragmentActivity) start();
    }

    /** Opens the More sheet from the bottom bar and taps the row with this title. */
    public static void open(FragmentActivity main, String title) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.moreDialog);
        // settle lets the sheet fragment attach before it is looked up.
        settle();
        BottomSheetMoreFragment sheet = fragment(main, BottomSheetMoreFragment.class);
        for (MenuItem item : sheet.getMenuItems()) {
            if (title.equals(item.getTitle())) {
                // OnClick is called for every item with the same title; if no title matches,
                // nothing is opened and later lookups return null.
                sheet.OnClick(item);
            }
        }
        settle();
    }

    /**
     * Returns the first fragment of the given type in the activity's fragment manager, or null if
     * none is attached there.
     */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void waitFor(BooleanSupplier shown) throws InterruptedException {
        // Up to 40 settle rounds; the condition is checked before each round, so nothing is
        // settled if it already holds.
        for (int i = 0; i < 40 && !shown.getAsBoolean(); i++) {
            settle();
        }
        // The final check fails with "not shown in time" if the condition still does not hold
        // after the last round.
        assertTrue("not shown in time", shown.getAsBoolean());
    }
}
