/*
 * Stores and reads message rows in the MessagesEntity table through Room, and wraps every write in
 * a database transaction. The constructor sets up reusable insert, delete and update adapters plus
 * two fixed delete statements, all bound to the shared RoomDatabase. Write methods use these, bind
 * entity fields in column order, and run them between beginTransaction and endTransaction. One
 * read method builds a list straight from a cursor, while three count queries return LiveData that
 * Room's invalidation tracker re-runs whenever MessagesEntity changes. Every synchronous method
 * first asserts that no suspending transaction is open.
 */
package in.mivinor.messages.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import in.mivinor.messages.db.entities.MessagesEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessagesDao_Impl implements MessagesDao {
    // Database that every adapter, statement and query in this class is bound to; it also owns the
    // transactions that the write methods open and close.
    private final RoomDatabase __db;

    // Holds the insert-or-replace statement and binds one entity per row; both insert and
    // insertMsg go through it, so they share the same conflict rule.
    private final EntityInsertionAdapter __insertionAdapterOfMessagesEntity;

    // Deletes a row matched only by entity id; every other field of the passed entity is ignored.
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMessagesEntity;

    // Rewrites every column of the row whose id equals the entity's id.
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfMessagesEntity;

    // Reused compiled statement: acquire hands it out and release returns it, so the next call can
    // reuse it instead of compiling it again.
    private final SharedSQLiteStatement __preparedStmtOfDeleteGroupMessage;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAllNotifications;

    // Each adapter and shared statement supplies its SQL through a createQuery override, and the
    // library compiles that SQL when the statement is acquired.
    public MessagesDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMessagesEntity = new EntityInsertionAdapter<MessagesEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an entity whose id was never set
                // goes in as a new row, with the key chosen by the database when id is its
                // generated key. A non-zero id replaces any existing row with that id because of
                // OR REPLACE. For example, id 0 is sent as NULL and makes a new row, while id 5
                // overwrites row 5.
                return "INSERT OR REPLACE INTO `MessagesEntity`(`id`,`message`,`sender_id`,`sender_name`,`conversation_id`,`conversation_name`,`isMute`,`file_type`,`conversation_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessagesEntity value) {
                // Placeholder numbers must follow the column list above: 1 id, 2 message, 3
                // sender_id and so on to 9 conversation_type. Each nullable string binds NULL when
                // absent.
                stmt.bindLong(1, value.id);
                if (value.message == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.message);
                }
                if (value.sender_id == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.sender_id);
                }
                if (value.sender_name == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.sender_name);
                }
                if (value.conversation_id == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.conversation_id);
                }
                if (value.conversation_name == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.conversation_name);
                }
                // SQLite has no boolean type, so isMute is stored as 1 for true and 0 for false;
                // the list query reads any non-zero value back as true.
                final int _tmp;
                _tmp = value.isMute ? 1 : 0;
                stmt.bindLong(7, _tmp);
                if (value.getFile_type() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getFile_type());
                }
                stmt.bindLong(9, value.conversation_type);
            }
        };
        this.__deletionAdapterOfMessagesEntity = new EntityDeletionOrUpdateAdapter<MessagesEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `MessagesEntity` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessagesEntity value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfMessagesEntity = new EntityDeletionOrUpdateAdapter<MessagesEntity>(__db) {
            @Override
            public String createQuery() {
                // The id is both set and matched, so binding the same value at placeholders 1 and
                // 10 keeps the key unchanged. OR REPLACE lets the update overwrite another row
                // that would clash on a unique column instead of failing.
                return "UPDATE OR REPLACE `MessagesEntity` SET `id` = ?,`message` = ?,`sender_id` = ?,`sender_name` = ?,`conversation_id` = ?,`conversation_name` = ?,`isMute` = ?,`file_type` = ?,`conversation_type` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessagesEntity value) {
                // Uses the same binding order as the insert adapter for placeholders 1 to 9, and
                // adds the WHERE id as the tenth.
                stmt.bindLong(1, value.id);
                if (value.message == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.message);
                }
                if (value.sender_id == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.sender_id);
                }
                if (value.sender_name == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.sender_name);
                }
                if (value.conversation_id == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.conversation_id);
                }
                if (value.conversation_name == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.conversation_name);
                }
                final int _tmp;
                _tmp = value.isMute ? 1 : 0;
                stmt.bindLong(7, _tmp);
                if (value.getFile_type() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getFile_type());
                }
                stmt.bindLong(9, value.conversation_type);
                stmt.bindLong(10, value.id);
            }
        };
        // Removes every row of one conversation; deleteGroupMessage binds the single placeholder
        // on each call.
        this.__preparedStmtOfDeleteGroupMessage = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM MessagesEntity WHERE conversation_id=?";
                return _query;
            }
        };
        // Clears the whole table, since the statement has no WHERE clause.
        this.__preparedStmtOfDeleteAllNotifications = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM MessagesEntity";
                return _query;
            }
        };
    }

    // Inserts the whole list in one transaction. If any row fails, endTransaction runs without
    // setTransactionSuccessful, so none of the rows stay written.
    @Override
    public void insert(List<MessagesEntity> messagesEntity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfMessagesEntity.insert(messagesEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Single-entity form of insert, using the same adapter and conflict rule.
    @Override
    public void insertMsg(MessagesEntity messagesEntity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfMessagesEntity.insert(messagesEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(MessagesEntity messagesEntity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the id and runs the DELETE; an id that matches no row deletes nothing.
            __deletionAdapterOfMessagesEntity.handle(messagesEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Updates the row with the entity's id; if no row has that id, nothing changes.
    @Override
    public void update(MessagesEntity messagesEntity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfMessagesEntity.handle(messagesEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Deletes all rows whose conversation_id equals id. A null id binds NULL, and because
    // conversation_id = NULL is never true in SQL, no row is deleted.
    @Override
    public void deleteGroupMessage(String id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteGroupMessage.acquire();
        int _argIndex = 1;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The release sits in finally, after endTransaction, so the shared statement returns
            // to the pool even when the delete throws.
            __preparedStmtOfDeleteGroupMessage.release(_stmt);
        }
    }

    // Deletes every row in MessagesEntity inside one transaction, using the shared statement.
    @Override
    public void deleteAllNotifications() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllNotifications.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllNotifications.release(_stmt);
        }
    }

    // Reads every row with isMute 0, newest id first. For example, unmuted ids 3, 7 and 5 come
    // back as 7, 5, 3.
    @Override
    public List<MessagesEntity> getAllUnmuteNotifications() {
        final String _sql = "SELECT * FROM MessagesEntity WHERE isMute = 0 Order BY id DESC ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Column indexes are looked up once before the loop; getColumnIndexOrThrow fails at
            // once if SELECT * lacks a column.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
            final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
            final int _cursorIndexOfSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_name");
            final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversation_id");
            final int _cursorIndexOfConversationName = CursorUtil.getColumnIndexOrThrow(_cursor, "conversation_name");
            final int _cursorIndexOfIsMute = CursorUtil.getColumnIndexOrThrow(_cursor, "isMute");
            final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
            final int _cursorIndexOfConversationType = CursorUtil.getColumnIndexOrThrow(_cursor, "conversation_type");
            // The list is sized to the row count so it does not grow while filling; an empty
            // result gives an empty list, never null.
            final List<MessagesEntity> _result = new ArrayList<MessagesEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MessagesEntity _item;
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                final String _tmpSender_id;
                _tmpSender_id = _cursor.getString(_cursorIndexOfSenderId);
                final String _tmpSender_name;
                _tmpSender_name = _cursor.getString(_cursorIndexOfSenderName);
                final String _tmpConversation_id;
                _tmpConversation_id = _cursor.getString(_cursorIndexOfConversationId);
                final String _tmpConversation_name;
                _tmpConversation_name = _cursor.getString(_cursorIndexOfConversationName);
                final boolean _tmpIsMute;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsMute);
                _tmpIsMute = _tmp != 0;
                final String _tmpFile_type;
                _tmpFile_type = _cursor.getString(_cursorIndexOfFileType);
                final int _tmpConversation_type;
                _tmpConversation_type = _cursor.getInt(_cursorIndexOfConversationType);
                // The constructor takes no id, and its argument order differs from the column
                // order (conversation_type comes before isMute), so id is assigned on the
                // following lines.
                _item = new MessagesEntity(_tmpMessage,_tmpSender_id,_tmpSender_name,_tmpConversation_id,_tmpConversation_name,_tmpConversation_type,_tmpIsMute,_tmpFile_type);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released in finally, so both happen even
            // when mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    // Counts rows with the given conversation_type, muted or not; the LiveData re-queries whenever
    // MessagesEntity is written.
    @Override
    public LiveData<Integer> getSectionUnreadCount(int conversation_type) {
        final String _sql = "SELECT COUNT(*) FROM MessagesEntity WHERE conversation_type=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, conversation_type);
        // The table-name array tells the invalidation tracker which table to watch. The false
        // argument means the callable is not run inside a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"MessagesEntity"}, false, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    final Integer _result;
                    // COUNT(*) returns one row, so the null branches apply only if no row comes
                    // back; observers would then receive null rather than a number.
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        _result = _tmp;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The same bound query is reused each time the callable re-runs. For that reason it is
            // released only when the callable itself is collected, not after each call.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Counts every row in the table whatever its mute flag or type; for example, 3 muted and 4
    // unmuted rows give 7.
    @Override
    public LiveData<Integer> getTotalUnreadCount() {
        final String _sql = "SELECT COUNT(*) FROM MessagesEntity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __db.getInvalidationTracker().createLiveData(new String[]{"MessagesEntity"}, false, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        _result = _tmp;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Returns a live count of the rows in one conversation, not the rows themselves.
    @Override
    public LiveData<Integer> getMessagesbyConversationId(String conversation_id) {
        final String _sql = "SELECT COUNT(*) FROM MessagesEntity WHERE conversation_id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds NULL, and conversation_id = NULL matches nothing, so the count is 0.
        if (conversation_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, conversation_id);
        }
        return __db.getInvalidationTracker().createLiveData(new String[]{"MessagesEntity"}, false, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        _result = _tmp;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Keeps only rows whose conversation_id appears in conversationIds and deletes all others in
    // one transaction.
    @Override
    public void deleteMessagesFromRemovedGroup(List<String> conversationIds) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The SQL is built on each call because the number of placeholders equals the list size;
        // for example, two ids give "NOT IN (?,?)". This is why the statement is compiled fresh
        // here rather than shared.
        _stringBuilder.append("DELETE FROM MessagesEntity WHERE conversation_id NOT IN (");
        // conversationIds must not be null, because size() is called on it before any SQL runs.
        final int _inputSize = conversationIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Placeholders are numbered from 1 in list order, so the first id binds to 1 and the
        // second to 2.
        for (String _item : conversationIds) {
            // A null element makes NOT IN yield NULL for rows that match no other id, and such
            // rows are not deleted. Rows whose own conversation_id is NULL are kept for the same
            // reason.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        __db.beginTransaction();
        try {
            // An empty list produces "NOT IN ()", which SQLite treats as true for every row, so
            // the whole table is cleared.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
