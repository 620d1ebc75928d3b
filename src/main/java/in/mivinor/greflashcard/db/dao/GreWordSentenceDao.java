/*
 * Declares the Room operations on GreWordsSentences rows: bulk insert and bulk update that replace
 * on conflict, delete by level, and reads of every row or of the rows for one gre_word_id.
 */
package in.mivinor.greflashcard.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import in.mivinor.greflashcard.db.entities.GreWordsSentences;

import java.util.List;

@Dao
public interface GreWordSentenceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<GreWordsSentences> sentenceList);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateAll(List<GreWordsSentences> sentenceList);

    @Query("DELETE FROM GreWordsSentences WHERE level=:level")
    void deleteAll(int level);

    @Query("SELECT * FROM GreWordsSentences")
    List<GreWordsSentences> getAllSentences();

    /**
     * The id parameter is matched against gre_word_id, not the row id.
     */
    @Query("SELECT * FROM GreWordsSentences WHERE gre_word_id=:id")
    List<GreWordsSentences> greSentencesById(int id);
}
