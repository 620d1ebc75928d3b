/*
 * Declares the Room operations on GreWordSet rows: a bulk insert that replaces rows with the same
 * id, a single-row delete and update, and a read of every set.
 */
package in.mivinor.greflashcard.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import in.mivinor.greflashcard.db.entities.GreWordSet;

import java.util.List;

/**
 * @noinspection SpellCheckingInspection
 */
@Dao
public interface GreWordSetDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<GreWordSet> greWordSetList);

    /**
     * Removes the row whose id matches the given set's id; its other fields are not compared.
     */
    @Delete
    void delete(GreWordSet set);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(GreWordSet greWordSet);

    @Query("SELECT * FROM GreWordSet")
    List<GreWordSet> getAllSets();
}
