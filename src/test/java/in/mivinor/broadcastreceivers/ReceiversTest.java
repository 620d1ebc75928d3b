/*
 * Tests the chat notification's actions and the receivers the system starts. Pushed messages
 * create notifications and unread rows. tap fills in a typed reply the way RemoteInput does and
 * sends the action's pending intent. The results are then read from three places: the notification
 * manager's shadow, Firestore documents, and the chat database's unread count. The second test
 * sends the boot broadcast, checks the weekly alarm it schedules, then starts the app and forces
 * the enqueued worker to run.
 */
package in.mivinor.broadcastreceivers;

import static in.mivinor.notificationservices.PushTest.ROHAN;
import static in.mivinor.notificationservices.PushTest.push;
import static in.mivinor.start.StartTest.settle;
import static in.mivinor.start.StartTest.signedIn;
import static in.mivinor.start.StartTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import backend.BackendRule;
import in.mivinor.messages.db.ChatDatabase;
import in.mivinor.utils.SessionManagement;

/** The chat notification's reply and mark-read actions, and the receivers the system starts. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /** The chat notification of the conversation, as the listener posts it. */
    private static Notification chat(String conversationId) {
        // Notifications are found by the conversation id's hashCode used as the notification id. A
        // cancelled one reads as null, and later assertions rely on that.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(conversationId.hashCode());
    }

    /** Taps the action (0 reply, 1 mark as read), with the reply typed when there is one. */
    private static void tap(Notification notification, int action, String reply) throws Exception {
        // An empty fill-in intent is always sent. With a reply, addResultsToIntent stores the text
        // under key_text_reply as the system would. A null reply adds no results, which is how
        // mark as read is tapped.
        Intent typed = new Intent();
        if (reply != null) {
            Bundle results = new Bundle();
            results.putCharSequence("key_text_reply", reply);
            RemoteInput.addResultsToIntent(notification.actions[action].getRemoteInputs(), typed, results);
        }
        // send merges the fill-in intent into the action's pending intent. settle then lets the
        // receiver's work finish before anything is read.
        notification.actions[action].actionIntent.send(RuntimeEnvironment.getApplication(), 0, typed);
        settle();
    }

    private static List<DocumentSnapshot> messages(String conversationId, String text) {
        // getResult is read without waiting, so the query's task must already have completed.
        return FirebaseFirestore.getInstance().collection("Conversation").document(conversationId).collection("Messages")
                .whereEqualTo("message", text).get().getResult().getDocuments();
    }

    private static int unread() throws Exception {
        // The DAO runs on its own single-thread executor and get blocks until it finishes, because
        // Room rejects main-thread queries by default.
        return Executors.newSingleThreadExecutor().submit(() -> ChatDatabase.getInstance(RuntimeEnvironment.getApplication()).messagesDao().getAllUnmuteNotifications().size()).get();
    }

    @Test
    public void aReplyFromTheChatNotificationIsSentAndMarkAsReadClearsIt() throws Exception {
        signedIn();
        for (String text : new String[]{"Mock test on Sunday?", "Bring the Kaplan book"}) {
            push("11", "sender_id", ROHAN, "sender_name", "Rohan Mehta", "message", text,
                    "conversation_id", "grp3001", "conversation_name", "GRE Prep Fall", "file_type", "");
        }
        push("12", "sender_id", ROHAN, "sender_name", "Rohan Mehta", "message", "Call me?", "message_id", "m9",
                "conversation_id", "pc3001", "file_type", "");
        // Two group messages plus one private message give 3 unread rows.
        assertEquals(3, unread());
        Notification group = chat("grp3001");
        // The title counts only this conversation's two messages.
        assertTrue(group.extras.getString(Notification.EXTRA_TITLE).startsWith("GRE Prep Fall (2 new messages)"));

        tap(group, 0, "");
        // An empty reply is checked by querying for messages whose text is the empty string.
        assertTrue("an empty reply is not sent", messages("grp3001", "").isEmpty());
        tap(group, 0, "Yes, at 9");
        DocumentSnapshot sent = messages("grp3001", "Yes, at 9").get(0);
        // The reply is stored with the signed-in user's uuid as sender_id and is marked as a group
        // message.
        assertEquals("5b7c2f1e-0a4d-4c1b-9a8e-1f2d3c4b5a61", sent.getString("sender_id"));
        assertEquals(Boolean.TRUE, sent.getBoolean("is_group"));
        DocumentSnapshot conversation = FirebaseFirestore.getInstance().collection("Conversation").document("grp3001").get().getResult();
        // The conversation's last_message prefixes the sender's name in bold tags.
        assertEquals("<b>Asha Rao</b>: Yes, at 9", conversation.getString("last_message"));
        assertFalse("a group keeps no names per member", conversation.contains("yocketer_names"));
        // The reply cancels the group notification and clears its two unread rows, so the count
        // goes from 3 to 1 and only the private message is left.
        assertNull(chat("grp3001"));
        assertEquals(1, unread());

        // Action 1 with no typed text clears the private chat. Its notification goes, the unread
        // count reaches 0, and no message is written.
        tap(chat("pc3001"), 1, null);
        assertNull(chat("pc3001"));
        assertEquals(0, unread());
        assertTrue(messages("pc3001", "Call me?").isEmpty());
    }

    @Test
    public void bootSchedulesTheWeeklyUpdateCheckAndTheWorkerMarksTheAppUnopened() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        // The next scheduled alarm repeats every seven days: 86,400,000 ms times 7 is 604,800,000
        // ms.
        ShadowAlarmManager.ScheduledAlarm weekly = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY * 7, weekly.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(weekly.getTriggerAtMs());
        // The first trigger time, read in the default time zone, falls on a Saturday at 19 hours.
        assertEquals(Calendar.SATURDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        // The alarm's pending intent targets AlarmUpgradeReceiver.
        assertEquals(AlarmUpgradeReceiver.class.getName(), shadowOf(weekly.operation).getSavedIntent().getComponent().getClassName());

        // The account-saved and profile-present flags are set before start so the app runs its
        // normal launch.
        SessionManagement session = signedIn();
        session.setIsAccountSaved(true);
        session.setIsProfilePresent(true);
        start();
        SharedPreferences prefs = app.getSharedPreferences("mivinor", Context.MODE_PRIVATE);
        // The default is true, so the check passes only if start actually wrote false under this
        // key.
        assertFalse(prefs.getBoolean("isAppNotOpen24Hrs", true));
        // The future's get blocks until WorkManager answers. Index 0 fails if nothing was enqueued
        // under the tag.
        WorkInfo later = WorkManager.getInstance(app).getWorkInfosByTag("isAppNotOpen24Hrs").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, later.getState());
        // as the job scheduler starts it once its three hours have passed
        WorkManagerImpl.getInstance(app).startWork(later.getId().toString());
        // The loop settles up to ten times, stopping as soon as the worker has written true. The
        // default false keeps it polling until that write happens.
        for (int i = 0; i < 10 && !prefs.getBoolean("isAppNotOpen24Hrs", false); i++) settle();
        assertTrue(prefs.getBoolean("isAppNotOpen24Hrs", false));
    }
}
