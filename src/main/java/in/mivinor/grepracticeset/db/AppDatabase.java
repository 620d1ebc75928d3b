/*
 * Declares the Room database with GreUserAnswers as its only entity, at version 1;
 * greUserAnswers() hands out that table's DAO.
 */
package in.mivinor.grepracticeset.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import in.mivinor.grepracticeset.db.dao.GreUserAnswersDao;
import in.mivinor.grepracticeset.db.entities.GreUserAnswers;

/**
 * Local store of GRE practice-set attempts ("mivinor_gre").
 */
@Database(entities = {GreUserAnswers.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {

    public abstract GreUserAnswersDao greUserAnswers();
}
