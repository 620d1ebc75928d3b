/*
 * Stores chat messages, conversations, notifications and post categories in one SQLite file and
 * answers the app's count, list, search and mark-read queries over them. Messages go into
 * new_messages and are joined with conversations on sender_id to attach the sender name, so a
 * message whose sender has no conversations row drops out of those joins. In new_messages,
 * msg_unread holds 1 for unread, 0 for read and 2 for messages still to be sent. Notifications
 * live in two tables: new_notifications, filled from string maps by insertNotifications, and the
 * older notifications table, filled by addNotification and read back by column position. Methods
 * get their handle through the class-locked getWritableDatabase or getReadableDatabase, and
 * several of them close it afterwards, so a handle taken from one call may be closed by the next.
 */
package in.mivinor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import in.mivinor.discussions.model.PostCategoryModel;
import in.mivinor.model.db_models.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Helper for the local mivinor.db file. onCreate makes four tables: conversations, post_category,
 * new_messages and new_notifications. Many methods close the database when done, and the next
 * getWritableDatabase or getReadableDatabase call opens it again.
 */
@SuppressWarnings({"deprecation", "unused"})
public class DatabaseHandler extends SQLiteOpenHelper {

    // Public column names of new_messages and new_notifications. Callers use them as keys of the
    // maps given to insertMessages and insertNotifications, and the getUnread* list methods return
    // maps keyed by the same names.
    public static final String MESSAGE_SELF = "msg_self";
    public static final String CONVERSATION_ID = "conversation_id";
    public static final String MESSAGE_TIMESTAMP = "msg_timestamp";
    public static final String MESSAGE = "message";
    public static final String MESSAGE_CONTENT = "msg_content";
    public static final String MESSAGE_UNREAD = "msg_unread";
    public static final String MESSAGE_SENDER_ID = "sender_id";
    public static final String MESSAGE_SENDER_NAME = "sender_name";
    public static final String NOTIFICATION_TYPE_ID = "notification_type_id";
    public static final String NOTIFICATION_TITLE = "notification_title";
    public static final String NOTIFICATION_CONTENT = "notification_content";
    public static final String NOTIFICATION_ACTION_NAME = "notification_action_name";
    public static final String NOTIFICATION_ACTION_ID = "notification_action_id";
    public static final String NOTIFICATION_TIMESTAMP = "notification_timestamp";
    public static final String NOTIFICATION_UNREAD = "notification_unread";
    public static final String MESSAGE_TITLE = "msg_title";
    // Every column is VARCHAR, so stored values get TEXT affinity. Filters such as msg_unread = 1
    // still match, because SQLite turns the integer literal into text when comparing it with a
    // TEXT-affinity column.
    private static final String CREATE_MSG_TABLE = "CREATE TABLE IF NOT EXISTS new_messages" +
            " ( sender_name VARCHAR DEFAULT NULL, sender_id VARCHAR DEFAULT NULL, " +
            "msg_title VARCHAR DEFAULT NULL, msg_content VARCHAR DEFAULT NULL, message VARCHAR " +
            "DEFAULT NULL, msg_unread VARCHAR DEFAULT NULL, msg_self VARCHAR DEFAULT NULL, " +
            "msg_timestamp VARCHAR DEFAULT NULL )";
    // SQLite fills notification_id on insert. Every other column is VARCHAR, so the type-id bounds
    // in the count queries compare as text: '3' >= '2' and '3' <= '5' hold, which gives the
    // expected range for single-digit type ids.
    private static final String CREATE_NOTIF_TABLE = "CREATE TABLE IF NOT EXISTS " +
            "new_notifications " +
            "( notification_id INTEGER PRIMARY KEY AUTOINCREMENT, notification_type_id VARCHAR " +
            "DEFAULT " +
            "NULL, notification_title VARCHAR DEFAULT NULL, notification_action_name VARCHAR " +
            "DEFAULT NULL, notification_content VARCHAR DEFAULT NULL, notification_action_id " +
            "VARCHAR DEFAULT NULL, notification_timestamp VARCHAR DEFAULT NULL, " +
            "notification_unread VARCHAR DEFAULT NULL )";
    // The notifications table written by addNotification and read by position in the
    // getAll*UnreadNotifications methods: 0 type, 1 content, 2 has actions, 3 action params,
    // 4 time, 5 status.
    private static final String CREATE_LEGACY_NOTIF_TABLE = "CREATE TABLE IF NOT EXISTS " +
            "notifications ( n_type INTEGER, n_content TEXT, has_actions INTEGER, " +
            "action_params TEXT, n_time TEXT, n_status INTEGER )";
    Context context;
    // Raising this number makes SQLiteOpenHelper call onUpgrade on an existing file at its next
    // open. A fresh file gets onCreate at this version and no onUpgrade.
    private static final int DATABASE_VERSION = 9;
    private static final String DATABASE_NAME = "mivinor.db";
    private static final String TABLE_MESSAGES = "messages";
    private static final String TABLE_NOTIFICATIONS = "notifications";
    private static final String TABLE_NEW_NOTIFICATIONS = "new_notifications";
    private static final String TABLE_POSTS_CATEGORY = "post_category";
    // KEY_SENDER_ID and KEY_CONV_SENDER_ID both hold sender_id, the join column shared by
    // new_messages and conversations.
    private static final String KEY_SENDER_ID = "sender_id";
    private static final String MESSAGE_STATUS = "status";
    private static final String KEY_SENT_AT = "sent_at";
    private static final String KEY_MESSAGE = "message";
    private static final String MESSAGE_ISSELF = "is_self";
    private static final String TABLE_CONVERSATION = "conversations";
    private static final String KEY_CONV_SENDER_ID = "sender_id";
    private static final String KEY_CONV_SENDER_NAME = "sender_name";
    // Column names of the older notifications table. The getAll*UnreadNotifications readers use
    // the positions of these columns, not these names.
    private static final String KEY_NOTIFICATION_TIME = "n_time";
    private static final String KEY_NOTIFICATION_STATUS = "n_status";
    private static final String KEY_HAS_NOTIFICATION_ACTIONS = "has_actions";
    private static final String KEY_ACTION_PARAMS = "action_params";
    private static final String KEY_NOTIFICATION_TYPE = "n_type";
    private static final String KEY_NOTIFICATION_CONTENT = "n_content";
    private static final String TABLE_NEW_MSG = "new_messages";
    private static final String NOTIFICATION_ID = "notification_id";

    // onUpgrade drops these tables when the version rises. Nothing in this class creates them.
    private static final String TABLE_GRE_PRACTICE = "gre_practice_set";
    private static final String TABLE_GRE_QUESTIONS = "gre_questions";
    private static final String TABLE_GRE_TOPICS = "gre_topics";
    private static final String TABLE_GRE_USER_PRACTICE = "gre_users_practice_set";
    // Columns of post_category in creation order. getAllCategories, getMainCategories and
    // getSubCategories read them by positions 0 to 5 in exactly this order, so a new column has to
    // go at the end.
    private static final String CATEGORY_ID = "category_id";
    private static final String CATEGORY_PARENT_ID = "category_parent_id";
    private static final String CATEGORY_NAME = "name";
    private static final String CATEGORY_DESC = "desc";
    private static final String CATEGORY_URL_ALIAS = "url_alias";
    private static final String CATEGORY_LABEL_COLOR = "label_color";


    // Only records the file name and version. SQLiteOpenHelper opens or creates the file on the
    // first getWritableDatabase or getReadableDatabase call, and that is when onCreate, onUpgrade
    // and onOpen run.
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Each caller makes its own helper, and a helper reads the file's version before it takes the
    // write lock, so two of them opening a new file at once would both run onCreate and the second
    // would throw. Opening one at a time lets the second see the tables the first made.
    @Override
    public SQLiteDatabase getWritableDatabase() {
        // The monitor is the Class object, so the lock spans every DatabaseHandler instance in the
        // process, not just this one.
        synchronized (DatabaseHandler.class) {
            return super.getWritableDatabase();
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Takes the same class lock as getWritableDatabase, because a readable open can also
        // create or upgrade the file.
        synchronized (DatabaseHandler.class) {
            return super.getReadableDatabase();
        }
    }

    // onCreate does not make the notifications table, so it is made here on every writable open,
    // for new files and for files that already exist.
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // getReadableDatabase can return a read-only handle when the file cannot be opened for
        // writing. A CREATE on that handle would fail, so the table is made only on writable
        // opens.
        if (!db.isReadOnly()) {
            db.execSQL(CREATE_LEGACY_NOTIF_TABLE);
        }
    }

    // Runs only for a file that has no version yet. conversations and post_category are created
    // without IF NOT EXISTS, so calling this again while those tables still exist throws;
    // deleteTables drops them before it calls this.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // conversations.sender_id is INTEGER PRIMARY KEY, an alias of the rowid, so each sender
        // has at most one conversations row.
        String CREATE_MESSAGES_TABLE = "CREATE TABLE conversations(" + KEY_CONV_SENDER_ID + " INTEGER PRIMARY KEY,"
                + KEY_CONV_SENDER_NAME + " TEXT, " + CONVERSATION_ID + " INTEGER)";
        String CREATE_POST_CATEGORIES_TABLE = "CREATE TABLE " + TABLE_POSTS_CATEGORY + " (" +
                CATEGORY_ID + " INTEGER, " +
                CATEGORY_PARENT_ID + " INTEGER, " +
                CATEGORY_NAME + " TEXT, " +
                CATEGORY_DESC + " TEXT, " +
                CATEGORY_URL_ALIAS + " TEXT, " +
                CATEGORY_LABEL_COLOR + " TEXT)";

        db.execSQL(CREATE_MESSAGES_TABLE);
        db.execSQL(CREATE_POST_CATEGORIES_TABLE);
        db.execSQL(CREATE_MSG_TABLE);
        db.execSQL(CREATE_NOTIF_TABLE);
    }

    // Recreates the two message tables after deleteMessages has dropped them. conversations is
    // created without IF NOT EXISTS, so this may run only once that table is gone. It closes the
    // handle it is given, so deleteMessages ends with the database closed.
    private void addMessages(SQLiteDatabase db) {
        db.execSQL(CREATE_MSG_TABLE);
        String CREATE_MESSAGES_TABLE = "CREATE TABLE conversations(" + KEY_CONV_SENDER_ID + " INTEGER PRIMARY KEY," + KEY_CONV_SENDER_NAME + " TEXT, " + CONVERSATION_ID + " INTEGER)";
        db.execSQL(CREATE_MESSAGES_TABLE);
        db.close();
    }

    // Empties all chat data by dropping and recreating new_messages and conversations, which also
    // resets both to the current definitions. Notifications and categories are left untouched.
    public void deleteMessages() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS new_messages");
        db.execSQL("DROP TABLE IF EXISTS conversations");
        addMessages(db);
    }

    // Drops the four onCreate tables plus MessagesEntity, then rebuilds the four through onCreate,
    // empty. The older notifications table is not dropped here and keeps its rows. The handle is
    // left open.
    public void deleteTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS new_messages");
        db.execSQL("DROP TABLE IF EXISTS conversations");
        db.execSQL("DROP TABLE IF EXISTS new_notifications");
        db.execSQL("DROP TABLE IF EXISTS post_category");
        db.execSQL("DROP TABLE IF EXISTS MessagesEntity");
        onCreate(db);
    }

    // SQLiteOpenHelper calls this only when the stored version is lower than DATABASE_VERSION, for
    // example from 8 to 9. It drops the four gre_* tables and changes nothing else, so tables
    // missing from an old file are not created here; the older notifications table comes from
    // onOpen instead.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades go to onDowngrade, so this test holds for every call that SQLiteOpenHelper
        // makes.
        if (newVersion > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_GRE_USER_PRACTICE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_GRE_QUESTIONS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_GRE_TOPICS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_GRE_PRACTICE);
        }

    }

    /**
     * Add a new notification
     *
     * @param notification Notification Object
     */
    public void addNotification(Messages notification) {
        // Writes to the older notifications table by packing Messages fields into its columns:
        // sender id into n_type, message into n_content, sent_at into n_time, isSelf into
        // has_actions, sender name into action_params and status into n_status. The three
        // getAll*UnreadNotifications readers unpack the same mapping by position, so both sides
        // have to change together. The handle is left open.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NOTIFICATION_TYPE, notification.get_sender_id());
        values.put(KEY_NOTIFICATION_CONTENT, notification.get_message());
        values.put(KEY_NOTIFICATION_TIME, notification.get_sent_at());
        values.put(KEY_HAS_NOTIFICATION_ACTIONS, notification.isSelf());
        values.put(KEY_ACTION_PARAMS, notification.get_sender_name());
        // The unread readers select n_status = 0, so a row added with status 0 shows up as unread.
        values.put(KEY_NOTIFICATION_STATUS, notification.get_status());

        // Inserting Row
        db.insert(TABLE_NOTIFICATIONS, null, values);
    }

    /**
     * Delete notification
     *
     * @param timestamp notification timestamp
     */
    public void deleteNotification(String timestamp) {
        // Deletes every new_notifications row whose timestamp equals the argument, so
        // notifications that share one timestamp are removed together. The value is bound as a
        // query parameter.
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM " + TABLE_NEW_NOTIFICATIONS + " WHERE " +
                NOTIFICATION_TIMESTAMP +
                "= ?";
        db.execSQL(sql, new Object[]{timestamp});
        db.close();
    }


    /**
     * Delete notification by type id
     *
     * @param notificationTypeId Notification Type ID
     */
    public void deleteNotificationByType(int notificationTypeId) {
        Log.d("Delete type", "- " + notificationTypeId);
        SQLiteDatabase db = this.getWritableDatabase();
        // Each case deletes a group of type ids. Case 1 covers 2 to 5, the range the
        // application-status counts use, and case 3 covers 8, the id the post and discussion
        // queries use.
        switch (notificationTypeId) {
            case 1: {
                db.execSQL("DELETE FROM " + TABLE_NEW_NOTIFICATIONS + " WHERE " +
                        NOTIFICATION_TYPE_ID + " IN(2,3,4,5)");
                break;
            }
            case 2: {
                db.execSQL("DELETE FROM " + TABLE_NEW_NOTIFICATIONS + " WHERE " +
                        NOTIFICATION_TYPE_ID + " = 6");
                break;
            }
            case 3: {
                db.execSQL("DELETE FROM " + TABLE_NEW_NOTIFICATIONS + " WHERE " +
                        NOTIFICATION_TYPE_ID + " = 8");
                break;
            }
            case 4: {
                // Removes every id outside the other cases' lists, for example type 7 or 9. Rows
                // whose type id is NULL survive, because NOT IN on NULL is not true.
                db.execSQL("DELETE FROM " + TABLE_NEW_NOTIFICATIONS + " WHERE " +
                        NOTIFICATION_TYPE_ID + " NOT IN(2,3,4,5,6,8)");
                break;
            }
            // Any other argument, such as 0 or 5, clears the whole table.
            default: {
                db.execSQL("DELETE FROM " + TABLE_NEW_NOTIFICATIONS);
                break;
            }


        }

        db.close();
    }

    /**
     * Clear unread Notification for timestamp
     *
     * @param timestamp notification timestamp, used when type is set
     * @param actionId  notification action id, used when type is null
     * @param type      notification type
     */
    public void clearUnreadNotificationByTimestamp(String timestamp, String actionId, String
            type) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Only whether type is null matters; its value is not used. With a type, rows are found by
        // timestamp, and without one, by action id. Every matching row is marked read.
        if (type != null) {
            db.execSQL("UPDATE " + TABLE_NEW_NOTIFICATIONS + " SET " +
                    NOTIFICATION_UNREAD + " = 0 WHERE " +
                    NOTIFICATION_TIMESTAMP + "= ?", new Object[]{timestamp});
        } else {
            db.execSQL("UPDATE " + TABLE_NEW_NOTIFICATIONS + " SET " +
                    NOTIFICATION_UNREAD + " = 0 WHERE " +
                    NOTIFICATION_ACTION_ID + " = ?", new Object[]{actionId});
        }
        db.close();
    }


    /**
     * Insert message
     *
     * @param values mapping of column names to values
     */
    public void insertMessages(HashMap<String, String> values) {
        // Copies exactly these eight keys from the map. A key the map lacks gives null, which is
        // stored as SQL NULL, and any other keys are ignored.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(MESSAGE_SENDER_NAME, values.get(MESSAGE_SENDER_NAME));
        contentValues.put(MESSAGE_SENDER_ID, values.get(MESSAGE_SENDER_ID));
        contentValues.put(MESSAGE_TITLE, values.get(MESSAGE_TITLE));
        contentValues.put(MESSAGE_CONTENT, values.get(MESSAGE_CONTENT));
        contentValues.put(MESSAGE, values.get(MESSAGE));
        contentValues.put(MESSAGE_UNREAD, values.get(MESSAGE_UNREAD));
        contentValues.put(MESSAGE_SELF, values.get(MESSAGE_SELF));
        contentValues.put(MESSAGE_TIMESTAMP, values.get(MESSAGE_TIMESTAMP));

        // The row goes in without a conversations row, so it counts in getUnreadMessageCount and
        // getUnreadMessages but stays out of the join-based queries until addConversation has
        // added its sender.
        db.insert(TABLE_NEW_MSG, null, contentValues);
        db.close();
    }


    /**
     * Insert notification
     *
     * @param values mapping of column names to values
     */
    public void insertNotifications(HashMap<String, String> values) {
        // Follows the same copying rule as insertMessages, over the seven notification keys. The
        // unread state is whatever string the caller passes, and the readers match '1' as unread.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(NOTIFICATION_TYPE_ID, values.get(NOTIFICATION_TYPE_ID));
        contentValues.put(NOTIFICATION_TITLE, values.get(NOTIFICATION_TITLE));
        contentValues.put(NOTIFICATION_CONTENT, values.get(NOTIFICATION_CONTENT));
        contentValues.put(NOTIFICATION_ACTION_ID, values.get(NOTIFICATION_ACTION_ID));
        contentValues.put(NOTIFICATION_TIMESTAMP, values.get(NOTIFICATION_TIMESTAMP));
        contentValues.put(NOTIFICATION_UNREAD, values.get(NOTIFICATION_UNREAD));
        contentValues.put(NOTIFICATION_ACTION_NAME, values.get(NOTIFICATION_ACTION_NAME));
        db.insert(TABLE_NEW_NOTIFICATIONS, null, contentValues);
        db.close();
    }

    /**
     * Get unread notification count
     *
     * @return Notifications Count
     */
    public int getUnreadNotificationCount() {
        // Counts by loading the matching rows into a cursor and taking getCount, rather than by
        // SELECT COUNT. The result covers unread new_notifications rows of every type.
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_NEW_NOTIFICATIONS + " WHERE" +
                " " + NOTIFICATION_UNREAD + " = 1 ", null);

        int count = cur.getCount();
        cur.close();
        db.close();

        return count;
    }


    /**
     * Get Application Statuses Count
     *
     * @return unread application status count
     */
    public int getApplicationStatusesUnreadNotificationCount() {

        // Reads the older notifications table, where unread rows have n_status 0, unlike
        // new_notifications, where unread is 1. n_type is INTEGER there, so the bounds 2 and 5
        // compare as numbers.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cur = db.rawQuery("SELECT "
                        + KEY_NOTIFICATION_TYPE + ","
                        + KEY_NOTIFICATION_STATUS
                        + " FROM " + TABLE_NOTIFICATIONS
                        + " WHERE " + KEY_NOTIFICATION_STATUS + " = 0 AND " + KEY_NOTIFICATION_TYPE + " >= 2 AND " + KEY_NOTIFICATION_TYPE + " <= 5",
                null);

        int count = cur.getCount();
        cur.close();
        db.close();

        return count;
    }


    /**
     * Get Application Status unread count
     *
     * @return Application Status Count
     */
    public int getApplicationStatusUnreadCount() {
        // Uses the same type range as getApplicationStatusesUnreadNotificationCount, but over
        // new_notifications with unread flag 1. The two counts can differ, because addNotification
        // and insertNotifications fill different tables.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cur = db.query(TABLE_NEW_NOTIFICATIONS, new String[]{
                        "*"},
                NOTIFICATION_UNREAD + " = 1 AND " + NOTIFICATION_TYPE_ID + " >= 2 AND " + NOTIFICATION_TYPE_ID + " <=5 ",
                null, null, null, null);

        int count = cur.getCount();
        cur.close();
        db.close();

        return count;
    }


    /**
     * Get Posts Count
     *
     * @return Posts Count
     */
    public int getUnreadPostsCount() {
        // Counts the rows that getUnreadPosts returns: unread type-8 rows of new_notifications.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cur = db.query(TABLE_NEW_NOTIFICATIONS, new String[]{
                        "*"},
                NOTIFICATION_UNREAD + " = 1 AND " + NOTIFICATION_TYPE_ID + " = 8 ",
                null, null, null, null);

        int count = cur.getCount();
        cur.close();
        db.close();
        return count;
    }

    /**
     * Get unread notifications
     *
     * @return List of posts
     */
    public ArrayList<HashMap<String, String>> getUnreadPosts() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cur = db.query(TABLE_NEW_NOTIFICATIONS, new String[]{
                        "*"},
                NOTIFICATION_UNREAD + " = 1 AND " + NOTIFICATION_TYPE_ID + " = 8 ",
                null, null, null, null);
        ArrayList<HashMap<String, String>> dbInfoList = new ArrayList<>();
        // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop body
        // does not run and an empty list comes back.
        cur.moveToFirst();
        for (; !cur.isAfterLast(); cur.moveToNext()) {
            HashMap<String, String> info = new HashMap<>();
            // getColumnIndex finds columns by name, so this loop does not depend on the column
            // order of the CREATE statement.
            info.put(NOTIFICATION_TITLE, cur.getString(cur.getColumnIndex(NOTIFICATION_TITLE)));
            info.put(NOTIFICATION_CONTENT, cur.getString(cur.getColumnIndex(NOTIFICATION_CONTENT)));
            dbInfoList.add(info);
        }
        cur.close();
        db.close();
        return dbInfoList;
    }


    /**
     * Get unread application notifications
     *
     * @return List of unread application notifications
     */
    public ArrayList<HashMap<String, String>> getUnreadApplications() {
        // Each map holds the action name, content and title of one unread row with type 2 to 5.
        // Rows come in table order, since the query has no ORDER BY.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cur = db.query(TABLE_NEW_NOTIFICATIONS, new String[]{
                        "*"},
                NOTIFICATION_UNREAD + " = 1 AND " + NOTIFICATION_TYPE_ID + " >= 2 AND " + NOTIFICATION_TYPE_ID + " <= 5  ",
                null, null, null, null);
        ArrayList<HashMap<String, String>> dbInfoList = new ArrayList<>();
        cur.moveToFirst();
        for (; !cur.isAfterLast(); cur.moveToNext()) {
            HashMap<String, String> info = new HashMap<>();
            info.put(NOTIFICATION_ACTION_NAME, cur.getString(cur.getColumnIndex
                    (NOTIFICATION_ACTION_NAME)));
            info.put(NOTIFICATION_CONTENT, cur.getString(cur.getColumnIndex(NOTIFICATION_CONTENT)));
            info.put(NOTIFICATION_TITLE, cur.getString(cur.getColumnIndex(NOTIFICATION_TITLE)));
            dbInfoList.add(info);
        }
        cur.close();
        db.close();
        return dbInfoList;
    }

    /**
     * Get unread Message count
     *
     * @return Unread message count
     */
    public int getUnreadMessageCount() {
        // Unlike getUnreadMsgCount, this does not join conversations, so it also counts unread
        // messages whose sender has no conversations row.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = db.query(TABLE_NEW_MSG, new String[]{
                        "*"},
                MESSAGE_UNREAD + " = 1",
                null, null, null, null);
        // Get number of messages
        int count = cur.getCount();
        cur.close();
        db.close();
        return count;
    }

    /**
     * Get all unread messages
     *
     * @return List of unread messages
     */
    public ArrayList<HashMap<String, String>> getUnreadMessages() {
        SQLiteDatabase db = this.getReadableDatabase();

        // msg_self = 0 leaves out messages the user sent. Rows come newest first by timestamp
        // text, and each map carries only the sender name and the message.
        Cursor cur = db.query(TABLE_NEW_MSG, new String[]{
                        "*"},
                MESSAGE_UNREAD + "=1 AND " + MESSAGE_SELF + " = 0",
                null, null, null, MESSAGE_TIMESTAMP + " DESC");
        ArrayList<HashMap<String, String>> dbInfoList = new ArrayList<>();
        cur.moveToFirst();
        for (; !cur.isAfterLast(); cur.moveToNext()) {
            HashMap<String, String> info = new HashMap<>();
            info.put(MESSAGE_SENDER_NAME, cur.getString(cur.getColumnIndex(MESSAGE_SENDER_NAME)));
            info.put(MESSAGE, cur.getString(cur.getColumnIndex(MESSAGE)));
            dbInfoList.add(info);
        }
        cur.close();
        db.close();
        return dbInfoList;
    }

    /**
     * Get discussions unread notifications count
     *
     * @return Discussions unread notifications count
     */
    public int getDiscussionsUnreadNotificationCount() {
        // The older-table counterpart of getUnreadPostsCount: type 8 with n_status 0. Unlike most
        // counters here, it leaves the handle open.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cur = db.rawQuery("SELECT "
                        + KEY_NOTIFICATION_TYPE + ","
                        + KEY_NOTIFICATION_STATUS
                        + " FROM " + TABLE_NOTIFICATIONS
                        + " WHERE " + KEY_NOTIFICATION_STATUS + " = 0 AND " + KEY_NOTIFICATION_TYPE + " = 8",
                null);

        int count = cur.getCount();
        cur.close();
        return count;

    }

    /**
     * Get All Unread Notifications from the Notification table
     *
     * @return list of notifications
     */
    public List<Messages> getAllUnreadNotifications() {
        // Collects the older table's unread rows of every type, newest n_time first. The database
        // stays open afterwards, unlike in getAllApplicationStatusesUnreadNotifications, which
        // closes it in finally.
        List<Messages> notificationList = new ArrayList<>();

        // Get all unread notifications from SQLite database
        String selectQuery =
                "SELECT * FROM " + TABLE_NOTIFICATIONS + " WHERE " + TABLE_NOTIFICATIONS + "." +
                        KEY_NOTIFICATION_STATUS + " = 0 ORDER BY " + KEY_NOTIFICATION_TIME + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
        try {
            if (cursor.moveToFirst()) {
                do {
                    Messages notifications = new Messages();
                    // Positions follow the CREATE order of the older table and reverse
                    // addNotification's packing. parseInt needs n_type, n_status and has_actions
                    // to hold numbers; a null or non-numeric value throws NumberFormatException,
                    // which the catch below does not take.
                    notifications.set_sender_id(Integer.parseInt(cursor.getString(0)));
                    notifications.set_sender_name(cursor.getString(3));
                    notifications.set_message(cursor.getString(1));
                    notifications.set_sent_at(cursor.getString(4));
                    notifications.set_status(Integer.parseInt(cursor.getString(5)));
                    notifications.setIsSelf(Integer.parseInt(cursor.getString(2)));

                    notificationList.add(notifications);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteCantOpenDatabaseException cantX) {
            // Return the rows read so far
        } finally {
            cursor.close();
        }

        return notificationList;
    }

    /**
     * Get all application statuses unread notifications
     *
     * @return unread application statuses list
     */
    public List<Messages> getAllApplicationStatusesUnreadNotifications() {
        // Uses the same row mapping as getAllUnreadNotifications, limited to types 2 to 5 and
        // newest first.
        List<Messages> unreadApplicationStatuses = new ArrayList<>();

        // Get all unread notifications from SQLite database
        String selectQuery = "SELECT * FROM " + TABLE_NOTIFICATIONS +
                " WHERE " + TABLE_NOTIFICATIONS + "." + KEY_NOTIFICATION_STATUS + " = 0" +
                " AND " + KEY_NOTIFICATION_TYPE + " IN(2,3,4,5)" +
                " ORDER BY " + KEY_NOTIFICATION_TIME + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
        try {
            if (cursor.moveToFirst()) {
                do {
                    Messages unread = new Messages();
                    unread.set_sender_id(Integer.parseInt(cursor.getString(0)));
                    unread.set_sender_name(cursor.getString(3));
                    unread.set_message(cursor.getString(1));
                    unread.set_sent_at(cursor.getString(4));
                    unread.set_status(Integer.parseInt(cursor.getString(5)));
                    unread.setIsSelf(Integer.parseInt(cursor.getString(2)));

                    unreadApplicationStatuses.add(unread);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteCantOpenDatabaseException cantX) {
            // Return the rows read so far
        } finally {
            cursor.close();
            // Closing here closes the helper's shared handle, so a caller still holding an earlier
            // handle from this helper has to get a new one.
            db.close();
        }

        return unreadApplicationStatuses;
    }

    /**
     * Get All unread discussions notifications
     *
     * @return Unread Discussion notifications list
     */
    public List<Messages> getAllDiscussionsUnreadNotifications() {
        // Uses the same row mapping, limited to type 8 and newest first. The handle is left open.
        List<Messages> unreadDiscussionsList = new ArrayList<>();

        // Get all unread notifications from SQLite database
        String selectQuery = "SELECT * FROM " + TABLE_NOTIFICATIONS +
                " WHERE " + TABLE_NOTIFICATIONS + "." + KEY_NOTIFICATION_STATUS + " = 0" +
                " AND " + KEY_NOTIFICATION_TYPE + " = 8" +
                " ORDER BY " + KEY_NOTIFICATION_TIME + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
        try {
            if (cursor.moveToFirst()) {
                do {
                    Messages unread = new Messages();
                    unread.set_sender_id(Integer.parseInt(cursor.getString(0)));
                    unread.set_sender_name(cursor.getString(3));
                    unread.set_message(cursor.getString(1));
                    unread.set_sent_at(cursor.getString(4));
                    unread.set_status(Integer.parseInt(cursor.getString(5)));
                    unread.setIsSelf(Integer.parseInt(cursor.getString(2)));

                    unreadDiscussionsList.add(unread);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteCantOpenDatabaseException cantX) {
            // Return the rows read so far
        } finally {
            cursor.close();
        }

        return unreadDiscussionsList;
    }


    /**
     * Get All Notifications from the Notification table
     *
     * @return list of notifications
     */
    public List<Messages> getAllNotifications() {
        // Lists every new_notifications row, newest first. The title fills both sender name and
        // msg title, the type id goes into sender id, and the unread flag goes into status.
        // parseInt throws if the type id or unread value is null or not a number.
        List<Messages> notificationList = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cur = db.query(TABLE_NEW_NOTIFICATIONS, new String[]{
                        "*"},
                null, null, null, null,
                NOTIFICATION_TIMESTAMP + " DESC");
        cur.moveToFirst();
        for (; !cur.isAfterLast(); cur.moveToNext()) {
            Messages notifications = new Messages();
            notifications.set_sender_id(Integer.parseInt(cur.getString(cur.getColumnIndex
                    (NOTIFICATION_TYPE_ID))));
            notifications.set_sender_name(cur.getString(cur.getColumnIndex(NOTIFICATION_TITLE)));
            notifications.set_message(cur.getString(cur.getColumnIndex(NOTIFICATION_CONTENT)));
            notifications.set_sent_at(cur.getString(cur.getColumnIndex(NOTIFICATION_TIMESTAMP)));
            notifications.set_status(Integer.parseInt(cur.getString(cur.getColumnIndex
                    (NOTIFICATION_UNREAD))));

            notifications.setMsg_title(cur.getString(cur.getColumnIndex(NOTIFICATION_TITLE)));
            notifications.setAction_id(cur.getString(cur.getColumnIndex(NOTIFICATION_ACTION_ID)));
            notificationList.add(notifications);
        }
        cur.close();
        db.close();

        return notificationList;
    }


    /**
     * Search Notifications from the Notification table
     *
     * @param keyword Search Keyword
     * @return list of notifications
     */

    public List<Messages> searchNotifications(String keyword) {
        // Matches the keyword anywhere in the content or the title; keyword 'exam' becomes
        // '%exam%'. A null keyword becomes '%null%' through string concatenation, and any % or _
        // in the keyword acts as a LIKE wildcard.
        List<Messages> notificationList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_NEW_NOTIFICATIONS
                + " WHERE " + NOTIFICATION_CONTENT + " LIKE ?"
                + " OR " + NOTIFICATION_TITLE + " LIKE ? "
                + " GROUP BY "
                + "  " + TABLE_NEW_NOTIFICATIONS + "." + NOTIFICATION_TIMESTAMP + " "
                + "ORDER BY MAX("
                + TABLE_NEW_NOTIFICATIONS + "." + NOTIFICATION_TIMESTAMP + ") " + "DESC ";
        String pattern = "%" + keyword + "%";

        SQLiteDatabase db = this.getWritableDatabase();
        // GROUP BY timestamp keeps one row per distinct timestamp, so two matching notifications
        // with the same timestamp come back as one. Each group has a single timestamp, so ORDER BY
        // MAX sorts by it, newest first.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{pattern, pattern});

        // Looping through all rows and adding to list
        try {
            if (cursor.moveToFirst()) {
                do {
                    Messages notifications = new Messages();
                    // Fields are read by column name and filled the same way as in
                    // getAllNotifications, including the title in both name fields.
                    notifications.set_sender_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex(NOTIFICATION_TYPE_ID))));
                    notifications.set_sender_name(cursor.getString(cursor.getColumnIndex(NOTIFICATION_TITLE)));
                    notifications.setMsg_title(cursor.getString(cursor.getColumnIndex(NOTIFICATION_TITLE)));
                    notifications.set_message(cursor.getString(cursor.getColumnIndex
                            (NOTIFICATION_CONTENT)));
                    notifications.set_sent_at(cursor.getString(cursor.getColumnIndex
                            (NOTIFICATION_TIMESTAMP)));
                    notifications.set_status(Integer.parseInt(cursor.getString(cursor.getColumnIndex(NOTIFICATION_UNREAD))));
                    notifications.setAction_id(cursor.getString(cursor.getColumnIndex
                            (NOTIFICATION_ACTION_ID)));

                    notificationList.add(notifications);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return notificationList;
    }

    /**
     * Add message to the messages table
     *
     * @param messages Messages object
     */
    public void addMessage(Messages messages) {
        // Stores a Messages object in new_messages. Status goes into msg_unread, where the queries
        // below read 1 as unread, 0 as read and 2 as unsent; isSelf goes into msg_self.
        // msg_content gets the sender name and msg_title a fixed string.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MESSAGE_SENDER_NAME, messages.get_sender_name());
        values.put(MESSAGE_SENDER_ID, messages.get_sender_id());
        values.put(MESSAGE_TITLE, "Mivinor");
        values.put(MESSAGE_CONTENT, messages.get_sender_name());
        values.put(MESSAGE, messages.get_message());
        values.put(MESSAGE_UNREAD, messages.get_status());
        values.put(MESSAGE_SELF, messages.isSelf());
        values.put(MESSAGE_TIMESTAMP, messages.get_sent_at());

        // Inserting Row
        db.insert(TABLE_NEW_MSG, null, values);
        db.close(); // Closing database connection
    }

    // Finds a sender's message by its previous timestamp and writes the new status and timestamp
    // in one statement. For example, status 0 takes a row at msg_unread 2 out of the unsent lists.
    // Every row with that sender and old timestamp is changed, and the handle is left open.
    public void updateUnsentMessagesByTimeStamp(int sender_id, String prevMsgTimestamp, String timestamp, int status) {
        SQLiteDatabase db = this.getWritableDatabase();

        String updateSql = "UPDATE " + TABLE_NEW_MSG +
                " SET " + MESSAGE_UNREAD + " = " + status
                + "," + MESSAGE_TIMESTAMP + " = ?" + " " +
                " WHERE " + TABLE_NEW_MSG + "." + KEY_CONV_SENDER_ID + " = " + sender_id
                + " AND " + MESSAGE_TIMESTAMP + " = ?";
        db.execSQL(updateSql, new Object[]{timestamp, prevMsgTimestamp});
    }

    /**
     * Get all unsent messages (msg_unread = 2) for a sender
     *
     * @param sender_id Sender Id
     * @return unsent messages list
     */
    public List<Messages> getAllUnsentMessagesForSenderID(int sender_id) {
        // Joins conversations to attach the sender name, so unsent messages of a sender with no
        // conversations row are not returned. Results come oldest first.
        List<Messages> unsentMsgList = new ArrayList<>();

        String selectQuery = " SELECT "
                + TABLE_NEW_MSG + "." + KEY_CONV_SENDER_ID + ", "
                + TABLE_NEW_MSG + "." + MESSAGE_UNREAD + ", "
                + TABLE_NEW_MSG + "." + MESSAGE + ", "
                + TABLE_NEW_MSG + "." + MESSAGE_TIMESTAMP + ", "
                + TABLE_CONVERSATION + "." + KEY_CONV_SENDER_NAME + " "
                + " FROM " + TABLE_NEW_MSG + " INNER JOIN " + TABLE_CONVERSATION
                + " ON " + TABLE_NEW_MSG + "." + KEY_CONV_SENDER_ID + " = "
                + TABLE_CONVERSATION + "." + KEY_CONV_SENDER_ID + " "
                + "WHERE " + TABLE_NEW_MSG + "." + MESSAGE_UNREAD + "= 2"
                + " AND "
                + TABLE_NEW_MSG + "." + KEY_CONV_SENDER_ID +
                " = " + sender_id +
                " ORDER BY  "
                + TABLE_NEW_MSG + "." + MESSAGE_TIMESTAMP + " ASC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
        try {
            if (cursor.moveToFirst()) {
                do {
                    Messages messages = new Messages();
                    // Positions follow the select list: 0 sender id, 1 msg_unread, 2 message, 3
                    // timestamp, 4 sender name.
                    messages.set_sender_id(Integer.parseInt(cursor.getString(0)));
                    messages.set_sender_name(cursor.getString(4));
                    messages.set_sent_at(cursor.getString(3));
                    messages.set_message(cursor.getString(2));
                    messages.set_status(Integer.parseInt(cursor.getString(1)));
                    unsentMsgList.add(messages);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteCantOpenDatabaseException cantX) {
            // Return the rows read so far
        } finally {
            cursor.close();
        }

        return unsentMsgList;
    }

    /**
     * Get all unsent messages for all sender ids
     *
     * @return all unsent messages
     */
    public List<Messages> getAllUnsentMessages() {
        // Works like getAllUnsentMessagesForSenderID across all senders, oldest first. The sender
        // name is selected but not copied into the Messages objects.
        List<Messages> unsentMsgList = new ArrayList<>();

        String selectQuery = " SELECT "
                + TABLE_NEW_MSG + "." + KEY_CONV_SENDER_ID + ","
                + TABLE_NEW_MSG + "." + MESSAGE_UNREAD + ","
                + TABLE_NEW_MSG + "." + MESSAGE + ","
                + TABLE_NEW_MSG + "." + MESSAGE_TIMESTAMP + ", "
                + TABLE_CONVERSATION + "." + KEY_CONV_SENDER_NAME + " "
                + " FROM " + TABLE_NEW_MSG + " INNER JOIN " + TABLE_CONVERSATION
                + " ON " + TABLE_NEW_MSG + "." + KEY_CONV_SENDER_ID + " = "
                + TABLE_CONVERSATION + "." + KEY_CONV_SENDER_ID + " "
                + "WHERE " + TABLE_NEW_MSG + "." + MESSAGE_UNREAD + "= 2"
                + " ORDER BY  "
                + TABLE_NEW_MSG + "." + MESSAGE_TIMESTAMP + " ASC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
        try {
            if (cursor.moveToFirst()) {
                do {
                    Messages messages = new Messages();
                    messages.set_sender_id(Integer.parseInt(cursor.getString(0)));
                    messages.set_sent_at(cursor.getString(3));
                    messages.set_message(cursor.getString(2));
                    messages.set_status(Integer.parseInt(cursor.getString(1)));
                    unsentMsgList.add(messages);
                } while (cursor.moveToNext());
            }

        } catch (SQLiteCantOpenDatabaseException cantX) {
            // Return the rows read so far
        } finally {
            cursor.close();
        }
        return unsentMsgList;
    }

    /**
     * Clear unread message status
     *
     * @param messagesList list of messages
     */

    public void clearUnreadMessages(List<Messages> messagesList) {
        // Runs one UPDATE per list entry, marking that sender's unread rows as read. A repeated
        // sender only reruns an UPDATE that then matches nothing, and an empty list opens no
        // handle. Rows at 2 keep their state, since only msg_unread = 1 is matched.
        for (Messages message : messagesList) {
            String updateQuery = " UPDATE " + TABLE_NEW_MSG + " SET " +
                    MESSAGE_UNREAD + " = 0 " +
                    "WHERE " + MESSAGE_UNREAD + " = 1 AND" +
                    " " + KEY_SENDER_ID + " = " + message.get_sender_id();

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(updateQuery);
        }
    }

    /**
     * Get conversation count
     *
     * @return number of conversations
     */
    public int getConversationCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        // COUNT over sender_id equals the number of conversations rows, because that column is
        // INTEGER PRIMARY KEY and cannot be NULL.
        Cursor c = db.rawQuery("SELECT COUNT(" + KEY_CONV_SENDER_ID + ") FROM " + TABLE_CONVERSATION, null);

        int count = 0;
        // If the handle has been closed in the meantime, the count stays 0 instead of being read
        // from the cursor.
        if (db.isOpen()) {
            c.moveToFirst();
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    /**
     * Search conversations
     *
     * @param keyword Search keyword
     * @return list of conversations
     */

    public List<Messages> searchConversations(String keyword) {
        // Finds senders whose name, or any of whose messages, contains the keyword. It returns one
        // row per sender, ranked by that sender's newest message.
        List<Messages> conversationsList = new ArrayList<>();
        // Select All Query
        String selectQuery =
                "SELECT "
                        + TABLE_NEW_MSG + "." + KEY_CONV_SENDER_ID + ","
                        + TABLE_NEW_MSG + "." + KEY_MESSAGE + ","
                        + TABLE_NEW_MSG + "." + MESSAGE_TIMESTAMP + ","
                        + TABLE_CONVERSATION + "." + KEY_CONV_SENDER_NAME
                        + " FROM "
                        + TABLE_CONVERSATION
                        + " INNER JOIN "
                        + " " + TABLE_NEW_MSG + " ON "
                        + " " + TABLE_NEW_MSG + "." + KEY_CONV_SENDER_ID
                        + "= " + TABLE_CONVERSATION + "." + KEY_CONV_SENDER_ID + " "
                        + " WHERE " + TABLE_CONVERSATION + "." + KEY_CONV_SENDER_NAME
                        + " LIKE ?"
                        + " OR " + KEY_MESSAGE
                        + " LIKE ?"
                        + " GROUP BY "
                        + "  " + TABLE_CONVERSATION + "." + KEY_CONV_SENDER_ID
                        + " ORDER BY MAX("
                        + TABLE_NEW_MSG + "." + MESSAGE_TIMESTAMP + ") "
                        + "DESC ";
        // Uses the same pattern rule as searchNotifications: 'ann' becomes '%ann%'.
        String pattern = "%" + keyword + "%";

        SQLiteDatabase db = this.getWritableDatabase();
        // The select list has no aggregate, so for a sender with several messages, the message and
        // timestamp come from one row of the group chosen by SQLite, not necessarily the newest.
        // ORDER BY MAX still ranks senders by their latest message.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{pattern, pattern});
        // Looping through all rows and adding to list
        try {
            if (cursor.moveToFirst()) {
                do {
                    Messages messages = new Messages();
                    messages.set_sender_id(Integer.parseInt(cursor.getString(0)));
                    messages.set_sender_name(cursor.getString(3));
                    messages.set_message(cursor.getString(1));
                    // The timestamp is returned with a leading underscore, so a stored '1234'
                    // comes back as '_1234'. Callers that parse it have to drop the first
                    // character.
                    messages.set_sent_at("_" + cursor.getString(2));
                    conversationsList.add(messages);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return conversationsList;
    }


    /**
     * Get All distinct Sender Id
     *
     * @param page Offset of the first row
     * @param end  Maximum number of rows
     * @return list of conversations
     */
    public List<Messages> getAllSenderID(int page, int end) {
        // Builds the conversation list: one row per sender that has both a conversations row and
        // messages, newest conversation first, split into pages by LIMIT.
        List<Messages> conversationsList = new ArrayList<>();
        // Select All Query

        String selectQuery =
                "SELECT "
                        + TABLE_NEW_MSG + "." + KEY_CONV_SENDER_ID + ", "
                        + TABLE_NEW_MSG + "." + KEY_MESSAGE + ", "
                        + "MAX( " + TABLE_NEW_MSG + "." + MESSAGE_TIMESTAMP + " ),"
                        + TABLE_CONVERSATION + "." + KEY_CONV_SENDER_NAME + " "
                        + " FROM "
                        + TABLE_CONVERSATION
                        + " INNER JOIN "
                        + " " + TABLE_NEW_MSG + " ON "
                        + " " + TABLE_NEW_MSG + "." + KEY_CONV_SENDER_ID
                        + "= " + TABLE_CONVERSATION + "." + KEY_CONV_SENDER_ID + " "
                        + " GROUP BY "
                        + "  " + TABLE_CONVERSATION + "." + KEY_CONV_SENDER_ID
                        + " ORDER BY MAX("
                        + TABLE_NEW_MSG + "." + MESSAGE_TIMESTAMP + ") "
                        + "DESC "
                        + "LIMIT " + page + " ," + end;

        // In SQLite, 'LIMIT page, end' means offset, then count. page 20 with end 10 returns the
        // 21st to 30th senders, and page 0 starts at the newest.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Looping through all rows and adding to list
        try {
            if (cursor.moveToFirst()) {
                do {
                    Messages messages = new Messages();
                    // Column 2 is MAX(timestamp), so SQLite takes the bare message column from the
                    // row that holds that maximum, and each entry carries its sender's latest
                    // message. MAX compares the stored text.
                    messages.set_sender_id(Integer.parseInt(cursor.getString(0)));
                    messages.set_sender_name(cursor.getString(3));
                    messages.set_message(cursor.getString(1));
                    messages.set_sent_at(cursor.getString(2));
                    conversationsList.add(messages);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return conversationsList;
    }

    /**
     * Get count of messages for a sender id
     *
     * @param sender_id Sender id
     * @return Number of messages from the sender
     */

    public int getCountOfSenderID(int sender_id) {
        // Counts every message of the sender, read or not, with or without a conversations row.
        // The id is quoted, so it is compared as text against the VARCHAR column.
        String countQuery = "SELECT  * FROM " + TABLE_NEW_MSG + " WHERE " +
                KEY_CONV_SENDER_ID + "= '" + sender_id +
                "'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    /**
     * Add conversation
     *
     * @param messages Messages object
     */
    public void addConversation(Messages messages) {
        // Adds the row that links a sender id to a display name and a conversation id. The
        // join-based message queries see a sender's messages only once this row exists. A second
        // row for the same sender is rejected by the primary key, and db.insert reports that with
        // -1 instead of throwing.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CONV_SENDER_ID, messages.get_sender_id());
        values.put(KEY_CONV_SENDER_NAME, messages.get_sender_name());
        values.put(CONVERSATION_ID, messages.getConv_id());

        // Inserting Row
        db.insert(TABLE_CONVERSATION, null, values);
    }


    /**
     * Get unread message count with respect to sender ID
     *
     * @param senderId Sender ID
     * @return unread messages count
     */
    public int getUnreadMsgCountForSenderID(int senderId) {
        // Select All Query
        String countQuery = "SELECT " +
                "" + TABLE_NEW_MSG + "." + KEY_MESSAGE + ", " + TABLE_NEW_MSG + "." + MESSAGE_UNREAD
                + " FROM " + TABLE_CONVERSATION + " INNER JOIN  " + TABLE_NEW_MSG +
                " ON " + TABLE_NEW_MSG + "." + KEY_CONV_SENDER_ID + "= " + TABLE_CONVERSATION + "." +
                KEY_CONV_SENDER_ID + " "
                + "WHERE " + TABLE_NEW_MSG + "." + MESSAGE_UNREAD + "= 1 AND " +
                TABLE_CONVERSATION
                + "." + KEY_CONV_SENDER_ID + "=" + senderId;

        // Counts the joined rows. conversations has at most one row per sender, so this equals the
        // sender's unread messages, and it is 0 when the sender has no conversations row.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Get Unread message count
     *
     * @return Unread message count
     */
    public int getUnreadMsgCount() {
        // Select All Query
        String countQuery = "SELECT " +
                "" + TABLE_NEW_MSG + "." + KEY_MESSAGE + ", " + TABLE_NEW_MSG + "." + MESSAGE_UNREAD
                + " FROM " + TABLE_CONVERSATION + " INNER JOIN  " + TABLE_NEW_MSG +
                " ON " + TABLE_NEW_MSG + "." + KEY_CONV_SENDER_ID + " = " + TABLE_CONVERSATION
                + "."
                + KEY_CONV_SENDER_ID + " "
                + "WHERE " + TABLE_NEW_MSG + "." + MESSAGE_UNREAD + " = 1";

        // Gives the total of unread messages whose senders have conversations rows;
        // getUnreadMessageCount gives the count without that join.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        // Get number of unread messages
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    /**
     * Get all messages for sender ID
     *
     * @param sender_send_id Sender Id
     * @return All messages for sender id
     */
    public List<Messages> getAllMessagesForSenderID(int sender_send_id) {

        // Returns the whole thread with one sender, oldest first, including the user's own
        // messages and unsent ones. The sender name comes from conversations.
        SQLiteDatabase db = this.getWritableDatabase();

        List<Messages> allMsgList = new ArrayList<>();
        String selectQuery = " SELECT "
                + TABLE_NEW_MSG + "." + KEY_CONV_SENDER_ID + ","
                + TABLE_NEW_MSG + "." + KEY_MESSAGE + ","
                + TABLE_NEW_MSG + "." + MESSAGE_TIMESTAMP + ","
                + TABLE_NEW_MSG + "." + MESSAGE_SELF + ","
                + TABLE_NEW_MSG + "." + MESSAGE_UNREAD + ", "
                + TABLE_CONVERSATION + "." + KEY_CONV_SENDER_NAME + " "
                + " FROM " + TABLE_NEW_MSG + " INNER JOIN " + TABLE_CONVERSATION
                + " ON " + TABLE_NEW_MSG + "." + KEY_CONV_SENDER_ID + " = "
                + TABLE_CONVERSATION + "." + KEY_CONV_SENDER_ID + " "
                + "WHERE " + TABLE_NEW_MSG + "." + KEY_CONV_SENDER_ID + "=" + sender_send_id
                + " ORDER BY "
                + TABLE_NEW_MSG + "." + MESSAGE_TIMESTAMP + " ASC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            // Looping through all messages and adding to list

            if (cursor.moveToFirst()) {
                do {
                    Messages messages = new Messages();
                    // Positions follow the select list: 0 sender id, 1 message, 2 timestamp, 3
                    // msg_self, 4 msg_unread, 5 name. parseInt needs msg_self and msg_unread to
                    // hold numbers.
                    messages.set_sender_id(Integer.parseInt(cursor.getString(0)));
                    messages.set_sender_name(cursor.getString(5));
                    messages.set_status(Integer.parseInt(cursor.getString(4)));
                    messages.set_message(cursor.getString(1));
                    messages.set_sent_at(cursor.getString(2));
                    messages.setIsSelf(Integer.parseInt(cursor.getString(3)));
                    allMsgList.add(messages);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteCantOpenDatabaseException cantX) {
            Log.e("DatabaseHandler", "Select query Exception");
        } finally {
            cursor.close();
        }
        return allMsgList;
    }

    // Returns every message that has a conversations row, unfiltered and in no set order. Fields
    // are read by column name, so the order of the select list does not matter.
    public List<Messages> getAllMessagesFromSender() {
        SQLiteDatabase db = this.getWritableDatabase();

        List<Messages> allMsgList = new ArrayList<>();
        String selectQuery = " SELECT "
                + TABLE_NEW_MSG + "." + KEY_CONV_SENDER_ID + ","
                + TABLE_NEW_MSG + "." + KEY_MESSAGE + ","
                + TABLE_NEW_MSG + "." + MESSAGE_TIMESTAMP + ","
                + TABLE_NEW_MSG + "." + MESSAGE_SELF + ","
                + TABLE_NEW_MSG + "." + MESSAGE_UNREAD + ", "
                + TABLE_CONVERSATION + "." + KEY_CONV_SENDER_NAME + " "
                + " FROM " + TABLE_NEW_MSG + " INNER JOIN " + TABLE_CONVERSATION
                + " ON " + TABLE_NEW_MSG + "." + KEY_CONV_SENDER_ID + " = "
                + TABLE_CONVERSATION + "." + KEY_CONV_SENDER_ID + " ";
        Cursor cursor = null;
        try {
            // The query runs inside try, so the finally still closes the database if rawQuery
            // throws. cursor is still null in that case, hence the null check.
            cursor = db.rawQuery(selectQuery, null);

            // Looping through all messages and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Messages messages = new Messages();
                    messages.set_sender_id(cursor.getInt(cursor.getColumnIndex(KEY_CONV_SENDER_ID)));
                    messages.set_sender_name(cursor.getString(cursor.getColumnIndex(KEY_CONV_SENDER_NAME)));
                    messages.set_status(cursor.getInt(cursor.getColumnIndex(MESSAGE_UNREAD)));
                    messages.set_message(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                    messages.set_sent_at(cursor.getString(cursor.getColumnIndex(MESSAGE_TIMESTAMP)));
                    messages.setIsSelf(cursor.getInt(cursor.getColumnIndex(MESSAGE_SELF)));
                    allMsgList.add(messages);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
        }

        return allMsgList;
    }


    /**
     * Clear Unread Message status according to sender id
     *
     * @param senderId Sender ID
     */

    public void clearUnreadMsgForSenderID(int senderId) {

        // Sets msg_unread to 0 on all of the sender's rows, not only those at 1, so messages at 2
        // also leave the unsent lists. clearUnreadMessages touches only rows at 1.
        String updateQuery = " UPDATE " + TABLE_NEW_MSG + " SET " +
                MESSAGE_UNREAD + " = 0 " +
                "WHERE " + KEY_CONV_SENDER_ID + "= " + senderId;

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(updateQuery);
    }

    /**
     * Get all unread messages according to sender ID
     *
     * @param sender_id Sender Id
     * @return all unread messages
     */
    public List<Messages> getAllUnreadMessagesBySenderID(int sender_id) {
        // Returns one sender's unread messages, oldest first. Each Messages object gets the sender
        // id, name, text and status, but no timestamp.
        List<Messages> unreadMsgList = new ArrayList<>();

        String selectQuery = " SELECT "
                + TABLE_NEW_MSG + "." + KEY_SENDER_ID + ", "
                + TABLE_NEW_MSG + "." + MESSAGE_UNREAD + ", "
                + TABLE_NEW_MSG + "." + KEY_MESSAGE + ", "
                + TABLE_CONVERSATION + "." + KEY_CONV_SENDER_NAME + " "
                + " FROM " + TABLE_NEW_MSG + " INNER JOIN " + TABLE_CONVERSATION
                + " ON " + TABLE_NEW_MSG + "." + KEY_CONV_SENDER_ID + " = "
                + TABLE_CONVERSATION + "." + KEY_CONV_SENDER_ID + " "
                + "WHERE " + TABLE_NEW_MSG + "." + MESSAGE_UNREAD + "= 1"
                + " AND "
                + TABLE_NEW_MSG + "." + KEY_CONV_SENDER_ID +
                " = " + sender_id +
                " ORDER BY  "
                + TABLE_NEW_MSG + "." + MESSAGE_TIMESTAMP + " ASC";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);


        // Looping through all rows and adding to list

        try {
            if (cursor.moveToFirst()) {
                do {
                    Messages messages = new Messages();
                    messages.set_sender_id(Integer.parseInt(cursor.getString(0)));
                    messages.set_sender_name(cursor.getString(3));
                    messages.set_message(cursor.getString(2));
                    messages.set_status(Integer.parseInt(cursor.getString(1)));
                    unreadMsgList.add(messages);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteCantOpenDatabaseException cantX) {
            // Return the rows read so far
        } finally {
            cursor.close();
        }
        return unreadMsgList;
    }

    /**
     * Get all unread messages
     *
     * @return all unread messages
     */
    public List<Messages> getAllUnreadMessages() {
        List<Messages> unreadMsgList = new ArrayList<>();

        // GROUP BY sender_id gives one row per sender that has unread messages. With no aggregate
        // in the select list, each sender's message comes from one of its unread rows chosen by
        // SQLite, and ORDER BY sorts the groups by that row's timestamp.
        String selectQuery = " SELECT "
                + TABLE_NEW_MSG + "." + KEY_SENDER_ID + ", "
                + TABLE_NEW_MSG + "." + MESSAGE_UNREAD + ", "
                + TABLE_NEW_MSG + "." + KEY_MESSAGE + ", "
                + TABLE_CONVERSATION + "." + KEY_CONV_SENDER_NAME + " "
                + " FROM " + TABLE_NEW_MSG + " INNER JOIN " + TABLE_CONVERSATION
                + " ON " + TABLE_NEW_MSG + "." + KEY_CONV_SENDER_ID + " = "
                + TABLE_CONVERSATION + "." + KEY_CONV_SENDER_ID + " "
                + "WHERE " + TABLE_NEW_MSG + "." + MESSAGE_UNREAD + "= 1"
                + " GROUP BY "
                + " " + TABLE_NEW_MSG + "." + KEY_CONV_SENDER_ID + " "
                + " ORDER BY  "
                + TABLE_NEW_MSG + "." + MESSAGE_TIMESTAMP + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list

        try {
            if (cursor.moveToFirst()) {
                do {
                    Messages messages = new Messages();
                    messages.set_sender_id(Integer.parseInt(cursor.getString(0)));
                    messages.set_sender_name(cursor.getString(3));
                    messages.set_message(cursor.getString(2));
                    messages.set_status(Integer.parseInt(cursor.getString(1)));
                    unreadMsgList.add(messages);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteCantOpenDatabaseException cantX) {
            Log.e("DatabaseHandler", "Select query Exception");
        } finally {
            cursor.close();
        }
        return unreadMsgList;
    }


    /**
     * Save or update post categories
     *
     * @param categoryList List of categories
     */
    public void saveCategories(List<PostCategoryModel> categoryList) {
        // Replaces the whole category set: old rows are deleted, then each list entry is inserted
        // in list order. An empty list just leaves the table empty. db.insert reports a failed row
        // with -1 instead of throwing, so the loop goes on with the remaining entries. The handle
        // is left open.
        SQLiteDatabase db = this.getWritableDatabase();

        // If post_category does not exist, the DELETE throws. The exception is printed, the CREATE
        // IF NOT EXISTS below makes the table, and the save continues.
        try {
            db.execSQL("DELETE FROM " + TABLE_POSTS_CATEGORY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String CREATE_POST_CATEGORIES_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_POSTS_CATEGORY
                + " (" +
                CATEGORY_ID + " INTEGER, " +
                CATEGORY_PARENT_ID + " INTEGER, " +
                CATEGORY_NAME + " TEXT, " +
                CATEGORY_DESC + " TEXT, " +
                CATEGORY_URL_ALIAS + " TEXT, " +
                CATEGORY_LABEL_COLOR + " TEXT)";
        db.execSQL(CREATE_POST_CATEGORIES_TABLE);

        for (int i = 0; i < categoryList.size(); i++) {
            PostCategoryModel category = categoryList.get(i);
            ContentValues values = new ContentValues();
            values.put(CATEGORY_ID, category.getId());
            values.put(CATEGORY_PARENT_ID, category.getParent_id());
            values.put(CATEGORY_NAME, category.getName());
            values.put(CATEGORY_DESC, category.getDesc());
            // Columns are named here, so the order of the puts does not matter. The readers,
            // however, read url_alias at position 4 and label_color at 5, following the CREATE
            // order.
            values.put(CATEGORY_LABEL_COLOR, category.getColor());
            values.put(CATEGORY_URL_ALIAS, category.getUrl_alias());
            db.insert(TABLE_POSTS_CATEGORY, null, values);
            Log.d("Category" + category.getName(), " added!");
        }
    }

    /**
     * Get all post categories
     *
     * @return List of categories
     */
    public List<PostCategoryModel> getAllCategories() {
        // Returns every category in table order as a flat list, with parents and children mixed.
        // getMainCategories and getSubCategories split them by parent id.
        List<PostCategoryModel> categoryList = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_POSTS_CATEGORY, null);

        // Looping through all rows and adding to list
        try {
            if (cur.moveToFirst()) {
                do {
                    PostCategoryModel categories = new PostCategoryModel();
                    categories.setId(cur.getInt(0));
                    categories.setParent_id(cur.getInt(1));
                    categories.setName(cur.getString(2));
                    categories.setDesc(cur.getString(3));
                    categories.setUrl_alias(cur.getString(4));
                    categories.setColor(cur.getString(5));
                    categoryList.add(categories);

                } while (cur.moveToNext());
            }
        } catch (SQLiteCantOpenDatabaseException cantX) {
            cantX.printStackTrace();
        } finally {
            cur.close();
        }
        return categoryList;
    }

    // Returns the rows stored with parent id -1. Any exception, including one from opening the
    // database, is printed, and the list built so far is returned.
    public List<PostCategoryModel> getMainCategories() {
        List<PostCategoryModel> mainList = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String mainCategoryQuery = "SELECT * FROM "
                    + TABLE_POSTS_CATEGORY
                    + " WHERE "
                    + CATEGORY_PARENT_ID
                    + " = -1";
            Cursor cursor = db.rawQuery(mainCategoryQuery, null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        PostCategoryModel tag = new PostCategoryModel();

                        tag.setId(cursor.getInt(0));
                        tag.setParent_id(cursor.getInt(1));
                        tag.setName(cursor.getString(2));
                        tag.setDesc(cursor.getString(3));
                        tag.setUrl_alias(cursor.getString(4));
                        tag.setColor(cursor.getString(5));
                        mainList.add(tag);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mainList;
    }

    // Returns the rows whose parent id equals parentId, so getSubCategories(-1) returns the same
    // rows as getMainCategories. Errors are handled the same way, with the partial list returned.
    public List<PostCategoryModel> getSubCategories(int parentId) {
        List<PostCategoryModel> subCategoryList = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String subCatQuery = "SELECT * FROM "
                    + TABLE_POSTS_CATEGORY +
                    " WHERE "
                    + CATEGORY_PARENT_ID + " = " + parentId;
            Cursor cursor = db.rawQuery(subCatQuery, null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        PostCategoryModel tag = new PostCategoryModel();
                        tag.setId(cursor.getInt(0));
                        tag.setParent_id(cursor.getInt(1));
                        tag.setName(cursor.getString(2));
                        tag.setDesc(cursor.getString(3));
                        tag.setUrl_alias(cursor.getString(4));
                        tag.setColor(cursor.getString(5));
                        subCategoryList.add(tag);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subCategoryList;
    }

    // Sets the unread flag to 0 on every new_notifications row, whatever its type, so
    // getUnreadNotificationCount returns 0 afterwards. The older notifications table is not
    // touched, and the handle is left open.
    public void markAllReadNotifications() {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE " + TABLE_NEW_NOTIFICATIONS
                + " SET "
                + NOTIFICATION_UNREAD
                + " = 0");
    }


}
