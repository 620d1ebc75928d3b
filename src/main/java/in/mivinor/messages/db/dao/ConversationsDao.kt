package `in`.mivinor.messages.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import `in`.mivinor.messages.db.entities.ConversationsEntity

@Dao
interface ConversationsDao {

    /**
     * Uses the default conflict strategy, so inserting a second row for an existing
     * conversation_id aborts.
     */
    @Insert
    fun insert(lastMessage: ConversationsEntity)

    /**
     * Returns last_seen_message_id from the newest row by timestamp for that conversation,
     * or null when there is no such row or value.
     */
    @Query("SELECT last_seen_message_id from messages where conversation_id = :conversation_id ORDER BY timestamp desc limit 1")
    fun getLastSeenMessage(conversation_id: String): String?
}
