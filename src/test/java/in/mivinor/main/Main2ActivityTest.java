/*
 * Drives the main screen under Robolectric: its bottom tabs, the More sheet for guest, graduate
 * and undergrad sessions, the profile photo upload, and the intents whose extras, links or shared
 * text choose the first screen. main() and current() are shared by most tests. main() marks a
 * signed-in session as having a saved account and profile before starting, and current() reads
 * whichever fragment sits in the navigation host. Screens are identified by their simple class
 * names, and settle() runs between each action and its assertion. Both class rules wrap the whole
 * class.
 */
package in.mivinor.main;

import static in.mivinor.start.StartTest.settle;
import static in.mivinor.start.StartTest.signedIn;
import static in.mivinor.start.StartTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.db.DatabaseHandler;
import in.mivinor.discussions.view.fragment.Posts;
import in.mivinor.home.UserProfileFragmentTest;
import in.mivinor.login.RegisterTest;
import in.mivinor.messages.view.fragment.ConversationsFragment;
import in.mivinor.notifications.view.NotificationsActivity;
import in.mivinor.univreviews.Shown;
import in.mivinor.utils.SessionManagement;

/** Main2Activity: its tabs, the session refresh from users/view, the badge and the intents it handles. */
@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    @ClassRule
    public static TestRule spinners = Shown.realSpinners();

    /**
     * Sets the account and profile flags so that start() is expected to land on the main screen;
     * the cast fails if it lands anywhere else.
     */
    static FragmentActivity main() throws Exception {
        SessionManagement session = signedIn();
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);
        return (FragmentActivity) start();
    }

    static Fragment current(FragmentActivity main) {
        // Returns the fragment currently in the navigation host, or null when there is none.
        return main.getSupportFragmentManager().findFragmentById(R.id.mainNavigationFragment);
    }

    @Test
    public void eachTabOpensItsScreenAndTheRefreshFillsTheSession() throws Exception {
        // Two unread notifications are stored before the activity starts. The same map is reused
        // and only its timestamp changes between the inserts, so the badge must then read 2.
        HashMap<String, String> unread = new HashMap<>();
        unread.put("notification_type_id", "8");
        unread.put("notification_unread", "1");
        for (String at : new String[]{"2025-01-02T10:00:00+0000", "2025-01-03T10:00:00+0000"}) {
            unread.put("notification_timestamp", at);
            new DatabaseHandler(RuntimeEnvironment.getApplication()).insertNotifications(unread);
        }
        FragmentActivity main = main();
        settle();
        SessionManagement session = new SessionManagement(main);
        // The refresh that runs on start is expected to have written the GRE date and the year
        // into the session.
        assertNotNull("users/view's gre_date is read", session.getGreDate());
        assertEquals("2025", session.getYear());
        assertEquals("2", ((TextView) main.findViewById(R.id.count_notifications)).getText().toString());

        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        // The arrays are parallel: selecting ids[i] must show screens[i] and keep that tab
        // selected, so both arrays must keep the same length and order.
        int[] ids = {R.id.messageFragment, R.id.universitiesFragment, R.id.eventsFragment, R.id.homeFragment};
        String[] screens = {"ConversationsFragment", "UniversityReviewsNewFragment", "LoadWebViewFragment", "Posts"};
        for (int i = 0; i < ids.length; i++) {
            tabs.setSelectedItemId(ids[i]);
            settle();
            assertEquals(screens[i], current(main).getClass().getSimpleName());
            assertEquals(ids[i], tabs.getSelectedItemId());
        }
        // The more tab does not replace the host's fragment but adds a bottom sheet, so the check
        // searches all fragments.
        tabs.setSelectedItemId(R.id.moreDialog);
        settle();
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BottomSheetMoreFragment));
    }

    /**
     * Opens the sheet through the menu action rather than by selecting the tab, and idles the main
     * looper so the sheet gets attached. It returns the last added sheet because earlier ones may
     * still be listed; get() throws when no added sheet is found.
     */
    static BottomSheetMoreFragment more(FragmentActivity main) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getMenu().performIdentifierAction(R.id.moreDialog, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (BottomSheetMoreFragment) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BottomSheetMoreFragment && f.isAdded()).reduce((a, b) -> b).get();
    }

    /** Taps each row of the More sheet, opened anew from its tab each time; answers the screen each row opened. */
    static String eachMoreRow(FragmentActivity main) throws Exception {
        // Pending started activities are drained first, so the next one read after a tap is the
        // one that tap started.
        List<String> opened = new ArrayList<>();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // rows starts at 1 only so the loop is entered; each pass reopens the sheet and reads the
        // real item count. Header rows are dismissed and add nothing, so a sheet of 5 items with
        // one header yields 4 names.
        for (int row = 0, rows = 1; row < rows; row++) {
            BottomSheetMoreFragment sheet = more(main);
            rows = sheet.getMenuItems().size();
            if (sheet.getMenuItems().get(row).isHeader()) {
                sheet.dismiss();
                continue;
            }
            RecyclerView list = sheet.requireView().findViewById(R.id.more_list);
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
            settle();
            // If the tap started an activity, that activity is built from its intent and its class
            // is recorded. Otherwise the tap must have put a fragment with a created view into the
            // host.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                opened.add(screen.getClass().getSimpleName());
            } else {
                assertNotNull(current(main).getView());
                opened.add(current(main).getClass().getSimpleName());
            }
        }
        // Joined with spaces so that a whole sequence is compared in one assertion.
        return String.join(" ", opened);
    }

    @Test
    public void theMoreSheetOpensEachModuleForMastersUndergradsAndGuestsAndItsBanner() throws Exception {
        // The shared service names carry a leading and a trailing space, so joining them to the
        // names on either side keeps single spaces.
        String services = " GradSchoolFinderNew UnivDeadlinesNewFragment UniversityComparer LoadWebViewFragment TranscriptsActivity"
                + " UniversityApplicationFragment BuyEduLoanFragment BuyForexFragment FragmentInsurance ";
        // A guest session without a signed-in account: several rows lead to the sign-up redirect
        // instead of their module.
        assertEquals(("SignUpRedirectFragment ").repeat(4) + "ArticlesActivity SignUpRedirectFragment GreLandingFragment" + services + "About",
                eachMoreRow((FragmentActivity) start()));

        FragmentActivity main = main();
        // The graduate session from main() shows profile, applicant and account rows where the
        // guest saw sign-up redirects.
        assertEquals("FindProfiles SimilarProfilesFragment SimilarApplicantsFragment RoomateFinder ArticlesActivity GreFlashcardsHome GreLandingFragment"
                + services + "AccountSettingsFragment About", eachMoreRow(main));
        // The sheet's promotional banner opens a web view fragment, which is checked through the
        // last URL that view loaded.
        more(main).requireView().findViewById(R.id.promotional_layout).performClick();
        settle();
        assertEquals("https://www.app.example/premium-counselling", shadowOf((WebView) current(main).requireView().findViewById(R.id.loadWebView)).getLastLoadedUrl());

        // Switching the session to an undergrad account changes the sheet again; start() is used
        // here without main()'s flags.
        UserProfileFragmentTest.signedInAs("Rohan Mehta", "rohan@example.com", "k2rohan7a1e5c9", "2", "9d3e6a72-5b1c-4f8e-8c2a-7e6f5d4c3b22").setIsUndergrad(true);
        assertEquals("FindProfiles SimilarProfilesFragment UgSelectExamFragment ListOfArticles ArticleSearchActivity UnivDeadlinesNewFragment"
                + " UniversityComparer LoadWebViewFragment TranscriptsActivity BuyEduLoanFragment BuyForexFragment FragmentInsurance AccountSettingsFragment About",
                eachMoreRow((FragmentActivity) start()));
    }

    /**
     * Native graphics mode lets the test read real pixels from the bitmap shown after the reload.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewProfilePhotoIsUploadedAndShownOnTheNextLoad() throws Exception {
        FragmentActivity main = main();
        main.findViewById(R.id.ivViewProfile).performClick();
        settle();
        main.findViewById(R.id.user_profile_pic).performClick();
        // Tapping the photo must first request permissions, with storage read as the first one
        // asked for. The request is granted and answered with two grant results before a photo is
        // picked.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals("no gallery before the permissions", Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        RegisterTest.pickPhoto(main);
        // The upload is checked on the backend user row, whose picture URL must point under
        // profile_pictures.
        String stored = new JSONObject(Backend.record("users", "id", "1")).getString("profile_picture_url");
        assertTrue(stored, stored.contains("profile_pictures"));

        // A fresh main screen reloads the profile, and the centre pixel of the shown image must be
        // blue, as the picked photo is expected to be.
        main = main();
        main.findViewById(R.id.ivViewProfile).performClick();
        settle();
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.user_profile_pic)).getDrawable()).getBitmap();
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void aGuestsMessagesTabAsksToSignUp() throws Exception {
        // Started without main(), so no session flags are set and the user is a guest; the
        // messages tab must then show the sign-up redirect.
        FragmentActivity main = (FragmentActivity) start();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.messageFragment);
        settle();
        assertEquals("SignUpRedirectFragment", current(main).getClass().getSimpleName());
    }

    @Test
    public void codesDeepLinksShortcutsAndSharedTextOpenTheirScreens() throws Exception {
        // Called only to set up the signed-in session, and its activity is not used. Each case
        // below copies the app intent, so extras from one case never reach the next.
        main();
        Intent app = new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class);
        // The fragmentCode extra 8 and the NOTIFICATION action both start the notifications
        // activity instead of showing a fragment.
        FragmentActivity main = Robolectric.buildActivity(Main2Activity.class, new Intent(app).putExtra("fragmentCode", 8)).setup().get();
        assertEquals(NotificationsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main = Robolectric.buildActivity(Main2Activity.class, new Intent(app).putExtra("action", "android.intent.action.NOTIFICATION")).setup().get();
        assertEquals(NotificationsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main = Robolectric.buildActivity(Main2Activity.class, new Intent(app).putExtra("action", "android.intent.action.CONTACT")).setup().get();
        settle();
        assertEquals("About", current(main).getClass().getSimpleName());
        main = Robolectric.buildActivity(Main2Activity.class, new Intent(app).putExtra("fragmentCode", 3)).setup().get();
        settle();
        assertTrue(current(main) instanceof ConversationsFragment);
        // A view link ending in 9 is expected to show the deadlines fragment.
        main = Robolectric.buildActivity(Main2Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/NavigateTo/9"), RuntimeEnvironment.getApplication(), Main2Activity.class)).setup().get();
        settle();
        assertEquals("UnivDeadlinesNewFragment", current(main).getClass().getSimpleName());
        // Shared plain text reaches the shown fragment as its sharedText argument.
        main = Robolectric.buildActivity(Main2Activity.class, new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), Main2Activity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Anyone applying to WIT this fall?")).setup().get();
        settle();
        assertEquals("Anyone applying to WIT this fall?", current(main).getArguments().getString("sharedText"));
    }

    /** A link whose code is not a number opens the app on its feed. */
    @Test
    public void aLinkWithoutANumberCodeOpensTheFeed() throws Exception {
        main();
        FragmentActivity main = Robolectric.buildActivity(Main2Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/NavigateTo/deadlines"), RuntimeEnvironment.getApplication(), Main2Activity.class)).setup().get();
        settle();
        assertEquals("Posts", current(main).getClass().getSimpleName());
    }
}
