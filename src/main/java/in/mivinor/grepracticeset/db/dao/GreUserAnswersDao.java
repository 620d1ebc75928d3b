/*
 * Declares the two GreUserAnswers operations Room implements: a plain insert of one attempt, and a
 * LiveData list of every stored attempt.
 */
package in.mivinor.grepracticeset.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import in.mivinor.grepracticeset.db.entities.GreUserAnswers;

import java.util.List;

@Dao
public interface GreUserAnswersDao {
    @Insert
    void insert(GreUserAnswers greUserAnswers);

    @Query("SELECT * FROM GreUserAnswers")
    LiveData<List<GreUserAnswers>> getUserAnswersList();
}
