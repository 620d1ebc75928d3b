package in.mivinor.greflashcard.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import in.mivinor.greflashcard.db.dao.GreWordDao;
import in.mivinor.greflashcard.db.dao.GreWordDefDao;
import in.mivinor.greflashcard.db.dao.GreWordSentenceDao;
import in.mivinor.greflashcard.db.dao.GreWordSetDao;

/**
 * Flashcard words, their definitions and sentences, and the word sets. AppDatabase_Impl holds the
 * schema; one instance is shared, built from the application context.
 */
public abstract class AppDatabase extends RoomDatabase {

    private static final String DB_NAME = "mivinor-gre-flashcard";
    private static AppDatabase INSTANCE;

    public abstract GreWordDao greWordDao();

    public abstract GreWordDefDao greDefinitionDao();

    public abstract GreWordSentenceDao greSentenceDao();

    public abstract GreWordSetDao greWordSetDao();

    public static synchronized AppDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DB_NAME)
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return INSTANCE;
    }
}
