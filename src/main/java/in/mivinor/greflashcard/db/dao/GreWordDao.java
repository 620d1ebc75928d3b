/*
 * Declares the access methods for per-user word rows. Writes replace rows whose key already
 * exists, and there is a delete that clears a whole level. The read queries filter by level and
 * user and split words by streak: streak 0 counts as new, and any other streak counts as shown.
 * The selection queries put the least-practised words first.
 */
package in.mivinor.greflashcard.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import in.mivinor.greflashcard.db.entities.GreWords;

import java.util.List;

import static androidx.room.OnConflictStrategy.REPLACE;

@Dao
public interface GreWordDao {
    @Insert(onConflict = REPLACE)
    void insert(List<GreWords> greWords);

    @Delete
    void delete(GreWords greWords);

    @Update(onConflict = REPLACE)
    void update(GreWords greWords);

    @Update(onConflict = REPLACE)
    void updateAll(List<GreWords> greWords);

    /**
     * Only level is matched, so this removes that level's rows for every user, not just one.
     */
    @Query("DELETE FROM GreWords WHERE level=:level")
    void deleteAll(int level);

    /**
     * Returns every level for the user, with no ordering.
     */
    @Query("SELECT * FROM GreWords WHERE user_id=:userId ")
    List<GreWords> getAllGreWordsForUser(int userId);

    @Query("SELECT * FROM GreWords WHERE id=:id")
    GreWords getWordById(int id);

    //Purpose is to return all the words already shown to the user
    @Query("SELECT * FROM GreWords WHERE level=:levelId AND user_id=:userId AND streak!=0 ORDER BY text")
    List<GreWords> getShownWordsByLevel(int levelId, int userId);

    @Query("SELECT COUNT(*) FROM GreWords WHERE level=:levelId AND user_id=:userId AND  streak=0")
    int getNewWordsCount(int levelId, int userId);

    @Query("SELECT COUNT(*) FROM GreWords WHERE level=:levelId AND user_id=:userId AND  streak IN(:streaks)")
    int getLearningWordsCount(int levelId, int userId,int[] streaks);

    /**
     * Returns at most 12 rows. The lowest master_count+learning_count comes first, and RANDOM()
     * reshuffles ties on each call.
     */
    @Query("SELECT * FROM GreWords WHERE level=:levelId AND user_id=:userId AND streak IN(:streaks) ORDER BY master_count+learning_count, RANDOM() LIMIT 12 ")
    List<GreWords> getLearningWords(int levelId, int userId,int[] streaks);

    /**
     * Uses the same ordering as getLearningWords, but any streak qualifies and the caller sets the
     * row limit.
     */
    @Query("SELECT * FROM GreWords WHERE level=:levelId AND user_id=:userId  ORDER BY master_count+learning_count, RANDOM() LIMIT :cardCount ")
    List<GreWords> getWordsByAlgo(int levelId, int userId, int cardCount);
}
