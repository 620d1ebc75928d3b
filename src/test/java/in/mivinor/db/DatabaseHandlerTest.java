/*
 * Checks the SQLite helper from two sides. Six threads open the same new file at once, and each
 * must get a writable database at version 9. An application-status notification added through one
 * handler is then counted and read back as unread through a second handler over the same file.
 */
package in.mivinor.db;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import in.mivinor.model.db_models.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    /** Screens and background tasks each make a helper: several opening a new file at once all get it. */
    @Test
    public void helpersOpeningANewFileAtOnceAllSucceed() throws Exception {
        int helpers = 6;
        // The latch holds all six tasks until countDown, so they open the database as close
        // together as the pool allows.
        CountDownLatch go = new CountDownLatch(1);
        ExecutorService pool = Executors.newFixedThreadPool(helpers);
        List<Future<Integer>> opened = new ArrayList<>();
        for (int i = 0; i < helpers; i++) {
            opened.add(pool.submit(() -> {
                go.await();
                SQLiteDatabase db = new DatabaseHandler(RuntimeEnvironment.getApplication())
                        .getWritableDatabase();
                return db.getVersion();
            }));
        }
        go.countDown();
        for (Future<Integer> version : opened) {
            // get rethrows any failure inside a task as an ExecutionException, which fails the
            // test.
            assertEquals(9, (int) version.get());
        }
        pool.shutdown();
    }

    /** An application status update pushed to a new install is stored and read back as unread. */
    @Test
    public void anAddedApplicationStatusUpdateIsReadBackAsUnread() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addNotification(new Messages(0, 3, "42_Asha", "Admit_Westbrook Institute of Technology", "2025-01-02 10:00:00", 0, 1));
        assertEquals(1, db.getApplicationStatusesUnreadNotificationCount());
        // Reading through a new handler shows that the row was stored in the file, not kept in the
        // first object.
        List<Messages> unread = new DatabaseHandler(RuntimeEnvironment.getApplication()).getAllApplicationStatusesUnreadNotifications();
        assertEquals(1, unread.size());
        assertEquals("Admit_Westbrook Institute of Technology", unread.get(0).get_message());
        assertEquals("42_Asha", unread.get(0).get_sender_name());
    }
}
