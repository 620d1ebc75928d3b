/*
 * Implements GreUserAnswersDao on the given RoomDatabase. insert binds an entity's eight fields
 * into a prepared INSERT and runs it in a transaction. getUserAnswersList returns LiveData from
 * the database's invalidation tracker, whose callable reads every row through a cursor and
 * rebuilds GreUserAnswers objects. Both sides share the column order and store reviewMode as an
 * integer.
 */
package in.mivinor.grepracticeset.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import in.mivinor.grepracticeset.db.entities.GreUserAnswers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GreUserAnswersDao_Impl implements GreUserAnswersDao {
  private final RoomDatabase __db;

  // Built once per DAO; it reuses the compiled INSERT statement across calls.
  private final EntityInsertionAdapter<GreUserAnswers> __insertionAdapterOfGreUserAnswers;

  public GreUserAnswersDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGreUserAnswers = new EntityInsertionAdapter<GreUserAnswers>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets an id of 0 take the next AUTOINCREMENT value.
        return "INSERT OR ABORT INTO `GreUserAnswers` (`user_answer_id`,`totalQuestion`,`unanswered`,`reviewMode`,`average_time`,`setId`,`correctAnswer`,`answered`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GreUserAnswers value) {
        // Bind positions 1 to 8 follow the column list in createQuery. A non-zero id is inserted
        // as given, and OR ABORT makes a clash with an existing row fail the insert.
        stmt.bindLong(1, value.getUser_answer_id());
        stmt.bindLong(2, value.getTotalQuestion());
        stmt.bindLong(3, value.getUnanswered());
        final int _tmp;
        // reviewMode is stored as 1 for true and 0 for false; getUserAnswersList reads any
        // non-zero value back as true.
        _tmp = value.getReviewMode() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // average_time is bound as a double but read back with getFloat, so stored values come
        // back at float precision.
        stmt.bindDouble(5, value.getAverage_time());
        stmt.bindLong(6, value.getSetId());
        stmt.bindLong(7, value.getCorrectAnswer());
        stmt.bindLong(8, value.getAnswered());
      }
    };
  }

  @Override
  public void insert(final GreUserAnswers greUserAnswers) {
    // Fails if called inside a suspending transaction. Otherwise the insert runs in its own
    // transaction, which commits only once setTransactionSuccessful is reached, so an exception
    // rolls it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGreUserAnswers.insert(greUserAnswers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<GreUserAnswers>> getUserAnswersList() {
    final String _sql = "SELECT * FROM GreUserAnswers";
    // The query takes no arguments, hence 0; the statement comes from Room's pool and goes back to
    // it in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs on Room's query executor only while the LiveData has an active observer, and
    // again whenever GreUserAnswers changes.
    return __db.getInvalidationTracker().createLiveData(new String[]{"GreUserAnswers"}, false, new Callable<List<GreUserAnswers>>() {
      @Override
      public List<GreUserAnswers> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column indexes are looked up once per run and throw if a column is missing, instead of
          // failing row by row.
          final int _cursorIndexOfUserAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_answer_id");
          final int _cursorIndexOfTotalQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "totalQuestion");
          final int _cursorIndexOfUnanswered = CursorUtil.getColumnIndexOrThrow(_cursor, "unanswered");
          final int _cursorIndexOfReviewMode = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewMode");
          final int _cursorIndexOfAverageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "average_time");
          final int _cursorIndexOfSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "setId");
          final int _cursorIndexOfCorrectAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "correctAnswer");
          final int _cursorIndexOfAnswered = CursorUtil.getColumnIndexOrThrow(_cursor, "answered");
          // Sized to the row count; an empty table yields an empty list, not null.
          final List<GreUserAnswers> _result = new ArrayList<GreUserAnswers>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final GreUserAnswers _item;
            final int _tmpTotalQuestion;
            _tmpTotalQuestion = _cursor.getInt(_cursorIndexOfTotalQuestion);
            final int _tmpUnanswered;
            _tmpUnanswered = _cursor.getInt(_cursorIndexOfUnanswered);
            final int _tmpCorrectAnswer;
            _tmpCorrectAnswer = _cursor.getInt(_cursorIndexOfCorrectAnswer);
            final int _tmpAnswered;
            _tmpAnswered = _cursor.getInt(_cursorIndexOfAnswered);
            final boolean _tmpReviewMode;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfReviewMode);
            _tmpReviewMode = _tmp != 0;
            final float _tmpAverage_time;
            _tmpAverage_time = _cursor.getFloat(_cursorIndexOfAverageTime);
            final int _tmpSetId;
            _tmpSetId = _cursor.getInt(_cursorIndexOfSetId);
            // The constructor takes seven values and the id is set afterwards through the setter.
            // Example: a row with setId 3 and reviewMode 1 becomes a GreUserAnswers with setId 3
            // and reviewMode true.
            _item = new GreUserAnswers(_tmpTotalQuestion,_tmpUnanswered,_tmpCorrectAnswer,_tmpAnswered,_tmpReviewMode,_tmpAverage_time,_tmpSetId);
            final int _tmpUser_answer_id;
            _tmpUser_answer_id = _cursor.getInt(_cursorIndexOfUserAnswerId);
            _item.setUser_answer_id(_tmpUser_answer_id);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement once the callable is garbage collected, since the callable
        // reuses it on every refresh of the LiveData.
        _statement.release();
      }
    });
  }
}
