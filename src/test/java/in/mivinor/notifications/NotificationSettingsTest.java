/*
 * Drives NotificationSettings, opened from NotificationsActivity's menu. The switches start on;
 * turning one off stores an opt-out record, reopening shows the stored state, and turning one back
 * on removes its record. The help item opens NotificationInstructions, whose handling of a mailto
 * link is checked. settings() holds the subscriptions request until a frame has passed, so every
 * test opens the screen through it.
 */
package in.mivinor.notifications;

import static in.mivinor.start.StartTest.follow;
import static in.mivinor.start.StartTest.settle;
import static in.mivinor.start.StartTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.notifications.view.NotificationInstructions;
import in.mivinor.notifications.view.NotificationSettings;
import in.mivinor.notifications.view.NotificationsActivity;

/** NotificationSettings from the notifications menu: each type's switch opts out or in, kept on reopening. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * Opens the settings from the notifications menu. Its subscriptions' reply is held until the
     * screen has drawn its first frame, which starts the loading animation, as a device's network
     * is slower than a frame (the in-process stand-in is not).
     */
    private static Activity settings() throws Exception {
        Activity list = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.settings);
        // A task blocked on this latch occupies AsyncTask's serial executor, which runs one task
        // at a time, so any AsyncTask the screen starts on the default executor waits behind it.
        CountDownLatch frame = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                frame.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the interruption is not lost.
                Thread.currentThread().interrupt();
            }
        });
        Activity settings = Robolectric.buildActivity(NotificationSettings.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // 100 ms of main-looper time draws the first frames and starts the loading animation while
        // the reply is held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Releases the held task so the screen's request can run.
        frame.countDown();
        // rootLayout becomes visible once the data has loaded; up to 20 settles allow for the
        // delayed reply.
        for (int i = 0; i < 20 && settings.findViewById(R.id.rootLayout).getVisibility() != View.VISIBLE; i++) settle();
        return settings;
    }

    @Test
    public void optingOutAndInShowsAgainOnReopening() throws Exception {
        signedIn();
        Activity settings = settings();
        Switch admits = settings.findViewById(R.id.n_settings_switch_admits);
        Switch events = settings.findViewById(R.id.n_settings_switch_events);
        // Both switches start on before any opt-out.
        assertTrue(admits.isChecked() && events.isChecked());
        admits.setChecked(false);
        events.setChecked(false);
        settle();
        // Turning the switches off stores an opt-out record, found here by notification_type_id 3.
        assertNotNull(Backend.record("notification_subscriptions", "notification_type_id", "3"));

        settings = settings();
        admits = settings.findViewById(R.id.n_settings_switch_admits);
        events = settings.findViewById(R.id.n_settings_switch_events);
        assertFalse(admits.isChecked() || events.isChecked());
        // A switch that was not touched stays on.
        assertTrue(((Switch) settings.findViewById(R.id.n_settings_switch_applied)).isChecked());
        events.setChecked(true);
        settle();
        // Turning events back on deletes the record for type 6.
        assertNull(Backend.record("notification_subscriptions", "notification_type_id", "6"));
        // A fresh screen still shows admits off, so turning one type back on leaves the others
        // unchanged.
        assertFalse(((Switch) settings().findViewById(R.id.n_settings_switch_admits)).isChecked());

        settings.findViewById(R.id.in_app_notification).performClick();
        assertEquals(NotificationInstructions.class, follow(settings).getClass());
    }

    @Test
    public void aHelpMailLinkWithAPercentSignOpensTheMailApp() throws Exception {
        signedIn();
        Activity settings = settings();
        settings.findViewById(R.id.in_app_notification).performClick();
        Activity help = follow(settings);
        // A fake mail app registered for SENDTO with the mailto scheme gives the link an activity
        // to resolve to.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(help.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(help.getPackageManager()).addIntentFilterForActivity(mail, mailto);
        WebView page = help.findViewById(R.id.webview_instructions);
        // The link has a bcc field and a subject ending in a percent sign with no hex digits after
        // it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:help@mivinor.in?bcc=team@mivinor.in&subject=100%");
        Intent compose = shadowOf(help).getNextStartedActivity();
        // The subject is kept literally, and no CC extra appears, since the link names only a bcc.
        assertEquals("100%", compose.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(compose.getStringArrayExtra(Intent.EXTRA_CC));
    }
}
