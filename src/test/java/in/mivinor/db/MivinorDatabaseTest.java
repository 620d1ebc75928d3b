/*
 * Tests the Room database's cache of trending members through its DAO. All DAO calls run on a
 * single-thread executor and block on get, because Room rejects main-thread queries by default.
 * The first test inserts rows, replaces one by id, and clears the table. The second test writes a
 * version 1 file by hand with raw SQL, then checks that getInstance opens it with the row intact.
 * destroyInstance is called first and last so the singleton does not carry over between tests.
 */
package in.mivinor.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import in.mivinor.discussions.db.dao.TrendingYocketersDao;
import in.mivinor.discussions.db.entities.TrendingYocketer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MivinorDatabaseTest {

    /** The feed caches trending members: a row with a known id replaces the stored one. */
    @Test
    public void trendingYocketersAreReplacedByIdAndCleared() throws Exception {
        TrendingYocketersDao dao = MivinorDatabase.Companion
                .getInstance(RuntimeEnvironment.getApplication()).trendingYocketerDao();
        // Any assertion failure inside the lambda comes back from get as an ExecutionException, so
        // it still fails the test.
        List<TrendingYocketer> rows = Executors.newSingleThreadExecutor().submit(() -> {
            // One row has id 1 and one has a null id, which leaves the id for the table's
            // autoincrement to assign.
            dao.insert(Arrays.asList(new TrendingYocketer(1L, "u1", "4", "Asha", "asha", "a.png"),
                    new TrendingYocketer(null, "u2", "2", "Ravi", "ravi", "r.png")));
            // Inserting id 1 again replaces that row: postsNumber goes from "4" to "5" and the
            // table still holds two rows.
            dao.insert(Arrays.asList(new TrendingYocketer(1L, "u1", "5", "Asha", "asha", "a.png")));
            // The rows are captured before the delete, so the later asserts see them after the
            // table is emptied.
            List<TrendingYocketer> stored = dao.getAllTrendingYocketers();
            dao.deleteAllTrendingYocketers();
            assertEquals(0, dao.getAllTrendingYocketers().size());
            return stored;
        }).get();
        assertEquals(2, rows.size());
        assertEquals("5", rows.get(0).getPostsNumber());
        assertEquals("ravi", rows.get(1).getNickname());
    }

    /** A cache written at the declared schema version 1 keeps its rows when the app opens it. */
    @Test
    public void trendingYocketersStoredAtVersionOneAreKeptOnOpen() throws Exception {
        // Dropping the singleton first makes the next getInstance open the file prepared below,
        // not a cached instance.
        MivinorDatabase.Companion.destroyInstance();
        Application app = RuntimeEnvironment.getApplication();
        // The file is created under the same DB_NAME, with the table's columns and a
        // room_master_table row. setVersion writes SQLite's user_version as 1.
        SQLiteDatabase old = app.openOrCreateDatabase(MivinorDatabase.DB_NAME, Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE `trendingYocketers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `userId` TEXT NOT NULL, `postsNumber` TEXT NOT NULL, `name` TEXT NOT NULL, `nickname` TEXT NOT NULL, `profile_picture_url` TEXT NOT NULL)");
        old.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        old.execSQL("INSERT INTO room_master_table (id,identity_hash) VALUES(42, '7eaf0e1a72b1aee792eb0496a238b3a4')");
        old.execSQL("INSERT INTO trendingYocketers (userId,postsNumber,name,nickname,profile_picture_url) VALUES('u1','4','Asha','asha','a.png')");
        old.setVersion(1);
        old.close();
        // The row inserted by hand must come back unchanged through the DAO.
        MivinorDatabase db = MivinorDatabase.Companion.getInstance(app);
        try {
            List<TrendingYocketer> rows = Executors.newSingleThreadExecutor()
                    .submit(() -> db.trendingYocketerDao().getAllTrendingYocketers()).get();
            assertEquals(1, rows.size());
            assertEquals("asha", rows.get(0).getNickname());
        } finally {
            // Closing and destroying in finally keeps this file and instance from reaching later
            // tests, even when an assert fails.
            db.close();
            MivinorDatabase.Companion.destroyInstance();
        }
    }
}
