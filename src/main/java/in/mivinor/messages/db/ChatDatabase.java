package in.mivinor.messages.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import in.mivinor.messages.db.dao.MessagesDao;
import in.mivinor.messages.db.entities.MessagesEntity;

/**
 * Local store of chat messages that arrived while their chat was closed, for unread counts and
 * notifications. ChatDatabase_Impl is the generated implementation.
 */
@Database(entities = {MessagesEntity.class}, version = 1, exportSchema = false)
public abstract class ChatDatabase extends RoomDatabase {

    private static final String DB_NAME = "mivinor-chat";
    private static ChatDatabase INSTANCE;

    public abstract MessagesDao messagesDao();

    /**
     * One shared instance, built from the application context so no activity is kept.
     */
    public static synchronized ChatDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), ChatDatabase.class, DB_NAME)
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return INSTANCE;
    }
}
