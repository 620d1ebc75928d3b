/*
 * Feeds data messages straight into MivinorFCMListener.onMessageReceived and checks three
 * outcomes: a system notification, its content intent, and a row in the local notifications
 * database. push() builds the data map that the other test classes reuse. opens() reads back which
 * activity a posted notification would launch, identified by its notification id. A separate test
 * calls MyFirebaseInstanceIdListener.onNewToken and looks up the install record on the backend by
 * device id.
 */
package in.mivinor.notificationservices;

import static in.mivinor.start.StartTest.settle;
import static in.mivinor.start.StartTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.OthersProfileActivity;
import in.mivinor.db.DatabaseHandler;
import in.mivinor.discussions.view.activity.ViewPosts;
import in.mivinor.main.Main2Activity;

/** Push messages as the messaging service hands them to MivinorFCMListener, and the token refresh. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * The user uuid that push payloads carry; NotificationsTest imports it so both classes expect
     * the same profile to open.
     */
    public static final String ROHAN = "9d3e6a72-5b1c-4f8e-8c2a-7e6f5d4c3b22";

    /** Hands a data message to the app's messaging service, as Firebase does. */
    public static void push(String category, String... fields) throws Exception {
        // The caller's category goes into a JSON text under "type", written without quotes, so a
        // numeric category such as "3" is read as the number 3.
        Map<String, String> data = new HashMap<>();
        data.put("type", "{\"category\":" + category + "}");
        // Fields are read as key, value pairs; an odd count makes fields[i + 1] run past the end
        // and throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) data.put(fields[i], fields[i + 1]);
        // A new service instance is created for every push, so no listener state carries over
        // between messages apart from what it writes to shared storage.
        Robolectric.buildService(MivinorFCMListener.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("mivinor@fcm.googleapis.com").setData(data).build());
        settle();
    }

    /**
     * Looks up the posted notification by id and returns the last intent saved in its
     * PendingIntent; when several activity intents are wrapped together, the last one is the
     * screen that actually opens.
     */
    private static Intent opens(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent[] intents = shadowOf(shadowOf(manager).getNotification(id).contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void eachTypeIsStoredNotifiedAndOpensItsScreen() throws Exception {
        signedIn();
        push("3", "title", "Rohan got an admit", "content", "WIT, MS Computer Science", "sent_at", "2025-03-10T08:00:00+0000",
                "action_parameters", "{\"uuid\":\"" + ROHAN + "\",\"user_name\":\"Rohan Mehta\"}");
        // Per this assertion, a category 3 push is posted under id 2 and opens the profile of the
        // uuid from action_parameters.
        assertEquals(OthersProfileActivity.class.getName(), opens(2).getComponent().getClassName());
        assertEquals(ROHAN, opens(2).getStringExtra("uuid"));
        push("4", "title", "Meera got a reject", "content", "HSU", "sent_at", "2025-03-11T08:00:00+0000",
                "action_parameters", "{\"uuid\":\"x\",\"user_name\":\"Meera\"}");
        // The category 4 push is also posted under id 2, so it replaces the earlier notification;
        // opens(2) now answers Main2Activity with fragmentCode 8.
        assertEquals(8, opens(2).getIntExtra("fragmentCode", 0));
        assertEquals(Main2Activity.class.getName(), opens(2).getComponent().getClassName());
        push("8", "title", "New reply on your post", "content", "Rohan replied", "sent_at", "2025-03-12T08:00:00+0000",
                "action_parameters", "{\"user_id\":\"1\"}");
        // Category 8 is posted under its own id 8 and opens ViewPosts, with post_id expected to be
        // 1.
        assertEquals(ViewPosts.class.getName(), opens(8).getComponent().getClassName());
        assertEquals(1, opens(8).getIntExtra("post_id", 0));
        push("3", "title", "no action parameters", "sent_at", "2025-03-13T08:00:00+0000");
        // Four messages were pushed but three rows are stored, so one of them does not reach the
        // database.
        assertEquals(3, new DatabaseHandler(RuntimeEnvironment.getApplication()).getAllNotifications().size());
    }

    @Test
    public void aMessageWithoutATypeIsIgnored() throws Exception {
        signedIn();
        // The message carries title, content and sent_at but no "type" key; the next assertion
        // expects nothing to be stored.
        Robolectric.buildService(MivinorFCMListener.class).create().get().onMessageReceived(new RemoteMessage.Builder("mivinor@fcm.googleapis.com")
                .addData("title", "Rohan got an admit").addData("content", "WIT").addData("sent_at", "2025-03-10T08:00:00+0000").build());
        settle();
        assertTrue(new DatabaseHandler(RuntimeEnvironment.getApplication()).getAllNotifications().isEmpty());
    }

    @Test
    public void aNewTokenReachesThisInstall() throws Exception {
        // The session's device id is the key that the backend's mobile_app_installs record is
        // later found by.
        signedIn().setDeviceId("asha-pixel");
        Robolectric.buildService(MyFirebaseInstanceIdListener.class).create().get().onNewToken("token-after-refresh");
        settle();
        String install = Backend.record("mobile_app_installs", "mobile_device_id", "asha-pixel");
        assertNotNull(install);
        // The refreshed token must reach the install record, with is_online stored as the string
        // "0".
        assertTrue(install, install.contains("\"registration_token\":\"token-after-refresh\"") && install.contains("\"is_online\":\"0\""));
    }
}
