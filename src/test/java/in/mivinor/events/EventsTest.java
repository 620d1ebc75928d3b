/*
 * Runs event flows as a signed-in user whose account and profile are marked present, with
 * providers installed before each test. The tab test goes from Main2Activity's events view to
 * EventsActivity and registers through a dialog. It then checks the stored registration, the API's
 * answer and a reopened event screen. The other tests open EventsActivity for a past event,
 * FindProfilesResult with and without a test-score filter, and MiscellaneousEvents with different
 * extras. Screens are opened and read through helpers from ArticlesTest and StartTest.
 */
package in.mivinor.events;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.MiscellaneousEvents;
import in.mivinor.R;
import in.mivinor.events.api.EventsAPI;
import in.mivinor.events.view.EventsActivity;
import in.mivinor.events.view.EventsFragment;
import in.mivinor.findprofiles.FindProfilesResult;
import in.mivinor.main.Main2Activity;
import in.mivinor.network.ApiClient;
import in.mivinor.utils.SessionManagement;

import static in.mivinor.articles.ArticlesTest.open;
import static in.mivinor.articles.ArticlesTest.text;
import static in.mivinor.start.StartTest.follow;
import static in.mivinor.start.StartTest.installProviders;
import static in.mivinor.start.StartTest.settle;
import static in.mivinor.start.StartTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events as a signed-in user runs them: the events tab, an event's details, registering, the notices screen. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * The Robolectric application, used for every intent, string lookup and permission grant in
     * the class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        // As a Before method this runs ahead of each test, so every test starts from the same
        // signed-in session.
        SessionManagement session = signedIn();
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);
        installProviders();
    }

    @Test
    public void anUpcomingEventOpensFromTheTabAndTheUserRegisters() throws Exception {
        Main2Activity main = open(Main2Activity.class, new Intent(app, Main2Activity.class));
        main.findViewById(R.id.eventsView).performClick();
        settle();
        RecyclerView list = null;
        // The events list lives inside a fragment, so it is looked up among the fragment manager's
        // fragments after the tab click.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EventsFragment) list = fragment.requireView().findViewById(R.id.recyclerList_events);
        }
        // Two upcoming events, the first row's venues shown as "Pune, Mumbai".
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Pune, Mumbai", ((TextView) list.getChildAt(0).findViewById(R.id.event_venue_list)).getText().toString());
        list.getChildAt(0).findViewById(R.id.selector_events).performClick();

        EventsActivity event = (EventsActivity) follow(main);
        assertEquals("US Universities Fair", text(event, R.id.event_name));
        assertEquals("Book my seat", text(event, R.id.register_event));
        // The calendar write permission is granted before the register click.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        event.findViewById(R.id.register_event).performClick();
        // The register click opens a dialog, and its btnRegister confirms the booking.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRegister).performClick();
        settle();
        // Registration for event 7001 is expected with user_id 1 and event_venue_id 7001, both
        // unquoted numbers.
        String stored = Backend.record("event_registrations", "event_id", "7001");
        assertTrue(stored, stored.contains("\"user_id\":1") && stored.contains("\"event_venue_id\":7001"));
        // Asks the registration API directly, through ApiClient with an empty map, whether user 1
        // is registered for 7001.
        assertTrue(ApiClient.makeAPICall(app, new HashMap<>()).create(EventsAPI.class)
                .checkRegistration("7001", "1").execute().body().getEventRegistration().getSaved());

        // A new EventsActivity for 7001 shows the received-registration text and hides the
        // register button.
        EventsActivity again = open(EventsActivity.class, new Intent(app, EventsActivity.class).putExtra("id", "7001"));
        assertTrue(text(again, R.id.registeredText).startsWith("We have received your registration"));
        assertEquals(View.GONE, again.findViewById(R.id.register_event).getVisibility());
    }

    @Test
    public void aPastEventTakesNoRegistration() throws Exception {
        // Event 1 is past: the registration-closed string is shown, and the button offers a
        // counselling slot instead.
        EventsActivity event = open(EventsActivity.class, new Intent(app, EventsActivity.class).putExtra("id", "1"));
        assertEquals("Study in Germany Fair", text(event, R.id.event_name));
        assertEquals(app.getString(R.string.event_registration_closed), text(event, R.id.registeredText));
        assertEquals("Book a counselling slot", text(event, R.id.register_event));
    }

    @Test
    public void theUndergradProfileFinderFiltersByTestScore() throws Exception {
        // The undergrad flag is set on a new SessionManagement for the app, on top of what signIn
        // set.
        new SessionManagement(app).setIsUndergrad(true);
        Intent search = new Intent(app, FindProfilesResult.class).putExtra("term", "Fall").putExtra("year", "2026")
                .putExtra("workex", "").putExtra("applications", "").putExtra("visa_status", "").putExtra("interested_course_id", "");
        RecyclerView all = open(FindProfilesResult.class, search).findViewById(R.id.recyclerList_findProfiles);
        // Both counts add 1, so the filter is expected to drop exactly one item: 3 without it, 2
        // with it.
        assertEquals(2 + 1, all.getAdapter().getItemCount());
        // putExtra changes this same intent, so the filtered search keeps every earlier extra and
        // adds satOrActSelection 4.
        RecyclerView satAbove1400 = open(FindProfilesResult.class, search.putExtra("satOrActSelection", 4)).findViewById(R.id.recyclerList_findProfiles);
        assertEquals(1 + 1, satAbove1400.getAdapter().getItemCount());
    }

    @Test
    public void theNoticesScreenShowsWhatEachCallerPasses() throws Exception {
        // The message carries HTML tags, and the shown text is expected without them.
        Intent notice = new Intent(app, MiscellaneousEvents.class).putExtra("title", "Fair moved").putExtra("message", "Now on <b>Sunday</b>");
        MiscellaneousEvents shown = open(MiscellaneousEvents.class, notice);
        assertEquals("Now on Sunday", text(shown, R.id.misc_events_message));
        // With type suggested and no title or message, the title shown is the misc_suggested_title
        // string.
        shown = open(MiscellaneousEvents.class, new Intent(app, MiscellaneousEvents.class).putExtra("type", "suggested"));
        assertEquals(app.getString(R.string.misc_suggested_title), text(shown, R.id.misc_events_title));
    }
}
