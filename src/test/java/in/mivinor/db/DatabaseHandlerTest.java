package in.mivinor.db;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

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
            assertEquals(9, (int) version.get());
        }
        pool.shutdown();
    }
}
