package app.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * The statement, cursor and transaction steps that every generated DAO method repeats, shared by
 * the DAO implementations written after the generated ones. Arguments are bound in the order of
 * their placeholders; null binds NULL.
 */
final class RoomQueries {
  interface Row<T> {
    T read(Cursor cursor);
  }

  private RoomQueries() {
  }

  /** Replaces the first "(?*)" of sql by one placeholder per item of the list. */
  static String in(final String sql, final Collection<?> items) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    StringUtil.appendPlaceholders(_stringBuilder, items.size());
    return sql.replace("(?*)", "(" + _stringBuilder + ")");
  }

  static RoomSQLiteQuery statement(final String sql, final Object... args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
    SimpleSQLiteQuery.bind(_statement, args);
    return _statement;
  }

  /** The first row, or null when there is none. */
  static <T> Object first(final RoomDatabase db, final RoomSQLiteQuery statement, final Row<T> row,
      final Continuation<? super T> $completion) {
    return CoroutinesRoom.execute(db, false, DBUtil.createCancellationSignal(),
        () -> readFirst(db, statement, row, true), $completion);
  }

  static <T> Object list(final RoomDatabase db, final RoomSQLiteQuery statement, final Row<T> row,
      final Continuation<? super List<T>> $completion) {
    return CoroutinesRoom.execute(db, false, DBUtil.createCancellationSignal(),
        () -> readList(db, statement, row, true), $completion);
  }

  /** Runs the query again whenever one of the tables changes; the statement lives as long as the flow. */
  static <T> Flow<T> firstFlow(final RoomDatabase db, final String[] tables, final RoomSQLiteQuery statement,
      final Row<T> row) {
    return CoroutinesRoom.createFlow(db, false, tables, () -> readFirst(db, statement, row, false));
  }

  static <T> Flow<List<T>> listFlow(final RoomDatabase db, final String[] tables, final RoomSQLiteQuery statement,
      final Row<T> row) {
    return CoroutinesRoom.createFlow(db, false, tables, () -> readList(db, statement, row, false));
  }

  /** Runs the write in a transaction, which rolls back if it throws. */
  static <T> Object write(final RoomDatabase db, final Callable<T> write,
      final Continuation<? super T> $completion) {
    return CoroutinesRoom.execute(db, true, () -> {
      db.beginTransaction();
      try {
        final T _result = write.call();
        db.setTransactionSuccessful();
        return _result;
      } finally {
        db.endTransaction();
      }
    }, $completion);
  }

  private static <T> T readFirst(final RoomDatabase db, final RoomSQLiteQuery statement, final Row<T> row,
      final boolean release) {
    final Cursor _cursor = DBUtil.query(db, statement, false, null);
    try {
      return _cursor.moveToFirst() ? row.read(_cursor) : null;
    } finally {
      _cursor.close();
      if (release) {
        statement.release();
      }
    }
  }

  private static <T> List<T> readList(final RoomDatabase db, final RoomSQLiteQuery statement, final Row<T> row,
      final boolean release) {
    final Cursor _cursor = DBUtil.query(db, statement, false, null);
    try {
      final List<T> _result = new ArrayList<T>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(row.read(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      if (release) {
        statement.release();
      }
    }
  }
}
