/*
 * Room entity for the "recent" table, keyed by conversation_id, that stores the last seen message
 * id for each conversation.
 */
package `in`.mivinor.messages.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "recent")
class ConversationsEntity(
        @PrimaryKey
        @ColumnInfo(name = "conversation_id")
        var conversation_id: String,

        @ColumnInfo(name = "last_seen_message_id")
        var last_seen_message_id: String
)
