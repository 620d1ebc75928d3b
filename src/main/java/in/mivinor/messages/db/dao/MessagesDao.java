package in.mivinor.messages.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import in.mivinor.messages.db.entities.MessagesEntity;

import java.util.List;

/**
 * Unread chat messages kept on the device (one row per message that arrived by notification).
 * MessagesDao_Impl is the generated implementation.
 */
@Dao
public interface MessagesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<MessagesEntity> messagesEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMsg(MessagesEntity messagesEntity);

    @Delete
    void delete(MessagesEntity messagesEntity);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(MessagesEntity messagesEntity);

    @Query("DELETE FROM MessagesEntity WHERE conversation_id=:id")
    void deleteGroupMessage(String id);

    @Query("DELETE FROM MessagesEntity")
    void deleteAllNotifications();

    @Query("SELECT * FROM MessagesEntity WHERE isMute = 0 Order BY id DESC ")
    List<MessagesEntity> getAllUnmuteNotifications();

    @Query("SELECT COUNT(*) FROM MessagesEntity WHERE conversation_type=:conversation_type")
    LiveData<Integer> getSectionUnreadCount(int conversation_type);

    @Query("SELECT COUNT(*) FROM MessagesEntity")
    LiveData<Integer> getTotalUnreadCount();

    @Query("SELECT COUNT(*) FROM MessagesEntity WHERE conversation_id=:conversation_id")
    LiveData<Integer> getMessagesbyConversationId(String conversation_id);

    @Query("DELETE FROM MessagesEntity WHERE conversation_id NOT IN (:conversationIds)")
    void deleteMessagesFromRemovedGroup(List<String> conversationIds);
}
