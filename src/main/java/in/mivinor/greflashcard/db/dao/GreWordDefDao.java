/*
 * Declares access to definition rows, which are tied to a word by gre_word_id and also carry a
 * level. Bulk inserts and updates replace rows on conflict. Reads fetch by word id, by level, or
 * all rows, and each returns a list.
 */
package in.mivinor.greflashcard.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import in.mivinor.greflashcard.db.entities.GreWordsDefinitions;

import java.util.List;

import static androidx.room.OnConflictStrategy.REPLACE;

@Dao
public interface GreWordDefDao {
    @Insert(onConflict = REPLACE)
    void insert(List<GreWordsDefinitions> greWordsDefinitions);

    @Update(onConflict = REPLACE)
    void updateAll(List<GreWordsDefinitions> greWordsDefinitions);

    /**
     * Filters on level alone, so every word's definitions in the level are removed.
     */
    @Query("DELETE FROM GreWordsDefinitions WHERE level=:level")
    void deleteAll(int level);

    /**
     * A word can have several definition rows, so this returns a list. An id with no definitions
     * gives an empty result.
     */
    @Query("SELECT * FROM GreWordsDefinitions WHERE gre_word_id=:wordId ")
    List<GreWordsDefinitions> getDefinitionById(int wordId);

    /**
     * Filters on level only, across every word in that level.
     */
    @Query("SELECT * FROM GreWordsDefinitions WHERE level=:level ")
    List<GreWordsDefinitions> getAllDefinitionsByLevel(int level);

    @Query("SELECT * FROM GreWordsDefinitions ")
    List<GreWordsDefinitions> getAllDefinitions();

}
