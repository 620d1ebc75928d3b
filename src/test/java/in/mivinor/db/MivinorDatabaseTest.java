package in.mivinor.db;

import static org.junit.Assert.assertEquals;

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
        List<TrendingYocketer> rows = Executors.newSingleThreadExecutor().submit(() -> {
            dao.insert(Arrays.asList(new TrendingYocketer(1L, "u1", "4", "Asha", "asha", "a.png"),
                    new TrendingYocketer(null, "u2", "2", "Ravi", "ravi", "r.png")));
            dao.insert(Arrays.asList(new TrendingYocketer(1L, "u1", "5", "Asha", "asha", "a.png")));
            List<TrendingYocketer> stored = dao.getAllTrendingYocketers();
            dao.deleteAllTrendingYocketers();
            assertEquals(0, dao.getAllTrendingYocketers().size());
            return stored;
        }).get();
        assertEquals(2, rows.size());
        assertEquals("5", rows.get(0).getPostsNumber());
        assertEquals("ravi", rows.get(1).getNickname());
    }
}
