/*
 * Stores and reads albums and their links to catalog files in a SQLite database through Room,
 * implementing AlbumDao with methods that each take a Continuation. Writes go through five
 * statement adapters built once in the constructor. Each write runs inside an explicit transaction
 * via CoroutinesRoom.execute, so a write that throws rolls back. Reads bind their arguments into a
 * pooled RoomSQLiteQuery, map cursor columns by name into Album, AlbumFileCrossRef or AlbumExtra
 * objects, and close the cursor and release the query in a finally block. Three of the reads join
 * albums with their file links and group per album to add a link count.
 */
package app.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telvevel.server_base.data.data_source.AlbumDao;
import com.telvevel.server_base.model.Album;
import com.telvevel.server_base.model.AlbumExtra;
import com.telvevel.server_base.model.AlbumFileCrossRef;
import com.telvevel.server_base.model.AlbumKey;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Every method returns Object because it is the Java form of a Kotlin suspend function. The result
 * is delivered through the Continuation, and the returned Object is either that result or the
 * coroutine suspension marker.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AlbumDaoImpl implements AlbumDao {
  // Every adapter, transaction and query below uses this one database, so the writes here share
  // its transaction handling with the rest of the program.
  public final RoomDatabase database;

  // Holds the album insert SQL and its binder. The adapter prepares the statement once and rebinds
  // it for each entity, including every entity of a list.
  public final EntityInsertionAdapter<Album> albumInsertionAdapter;

  // Holds the insert-or-replace statement for album_file_ref rows.
  public final EntityInsertionAdapter<AlbumFileCrossRef> crossRefInsertionAdapter;

  // Deletes albums by key; only the id of each AlbumKey is used.
  public final EntityDeletionOrUpdateAdapter<AlbumKey> albumKeyDeletionAdapter;

  // Deletes file links by album id and catalog path; the other fields of the object are not bound.
  public final EntityDeletionOrUpdateAdapter<AlbumFileCrossRef> crossRefDeletionAdapter;

  // Rewrites the columns of an existing album row, located by its id.
  public final EntityDeletionOrUpdateAdapter<Album> albumUpdateAdapter;

  // Builds every adapter up front against the given database. Each adapter pairs one fixed SQL
  // string with a bind method that fills its ? slots in column order. A null string takes the
  // bindNull branch, so the column stores SQL NULL rather than text.
  public AlbumDaoImpl(@NonNull final RoomDatabase database) {
    this.database = database;
    this.albumInsertionAdapter = new EntityInsertionAdapter<Album>(database) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so an Album built with id 0 is inserted with a NULL
        // id rather than 0, while a nonzero id such as 42 is stored as 42. OR IGNORE means a row
        // that breaks a uniqueness or key constraint is skipped without throwing.
        return "INSERT OR IGNORE INTO `album` (`id`,`owner`,`space`,`name`,`sub_type`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final Album entity) {
        // Slot 1 is always bound as a long. Slots 2 to 5 follow the column list owner, space,
        // name, sub_type, not the order of the getters.
        statement.bindLong(1, entity.getId());
        if (entity.getOwner() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getOwner());
        }
        if (entity.getSpace() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSpace());
        }
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getName());
        }
        if (entity.getSubType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getSubType());
        }
      }
    };
    this.crossRefInsertionAdapter = new EntityInsertionAdapter<AlbumFileCrossRef>(database) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a link that collides with an existing row on a uniqueness constraint
        // removes that row and writes this one. Re-adding a link therefore overwrites its md5,
        // owner and space instead of failing.
        return "INSERT OR REPLACE INTO `album_file_ref` (`album_id`,`catalog_path`,`file_md5`,`owner`,`space`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AlbumFileCrossRef entity) {
        // album_id is a primitive long, so it has no null branch; the four text columns that
        // follow do.
        statement.bindLong(1, entity.getAlbumId());
        if (entity.getCatalogPath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCatalogPath());
        }
        if (entity.getFileMd5() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFileMd5());
        }
        if (entity.getOwner() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getOwner());
        }
        // The fifth column, space, is filled from getAlbumSpace, not from a getter named after the
        // column.
        if (entity.getAlbumSpace() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAlbumSpace());
        }
      }
    };
    this.albumKeyDeletionAdapter = new EntityDeletionOrUpdateAdapter<AlbumKey>(database) {
      @Override
      @NonNull
      protected String createQuery() {
        // Rows are matched only by id, so an AlbumKey needs nothing but the id of the album to
        // remove.
        return "DELETE FROM `album` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AlbumKey entity) {
        // The single slot is the id. A key whose id matches no row deletes nothing, and no error
        // is raised.
        statement.bindLong(1, entity.getId());
      }
    };
    this.crossRefDeletionAdapter = new EntityDeletionOrUpdateAdapter<AlbumFileCrossRef>(database) {
      @Override
      @NonNull
      protected String createQuery() {
        // A link is identified by album id plus catalog path together. A null path binds NULL, and
        // because catalog_path = NULL is never true in SQL, such a ref deletes nothing.
        return "DELETE FROM `album_file_ref` WHERE `album_id` = ? AND `catalog_path` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AlbumFileCrossRef entity) {
        statement.bindLong(1, entity.getAlbumId());
        if (entity.getCatalogPath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCatalogPath());
        }
      }
    };
    this.albumUpdateAdapter = new EntityDeletionOrUpdateAdapter<Album>(database) {
      @Override
      @NonNull
      protected String createQuery() {
        // The id is bound both as the new value and in the WHERE clause. The row therefore keeps
        // its id, and only owner, space, name and sub_type change. An Album whose id has no row
        // updates nothing, and OR ABORT makes a constraint violation throw and undo this
        // statement.
        return "UPDATE OR ABORT `album` SET `id` = ?,`owner` = ?,`space` = ?,`name` = ?,`sub_type` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Album entity) {
        // Slots 1 to 5 mirror the insert binder, so the SET list and the insert column list stay
        // in the same order.
        statement.bindLong(1, entity.getId());
        if (entity.getOwner() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getOwner());
        }
        if (entity.getSpace() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSpace());
        }
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getName());
        }
        if (entity.getSubType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getSubType());
        }
        // Slot 6 is the WHERE id. It is bound from the same getter as slot 1, so the update cannot
        // move a row to another key.
        statement.bindLong(6, entity.getId());
      }
    };
  }

  // Runs the insert in its own transaction and resumes with the row id that the insert reports.
  // Room reports an insert skipped by OR IGNORE as -1, which lets a caller tell a duplicate from a
  // new album. For a new album built with id 0, the returned value is the id SQLite gave it.
  @Override
  public Object insert(final Album album, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The order begin, setTransactionSuccessful, endTransaction is needed. endTransaction in
        // the finally block commits only if setTransactionSuccessful was reached, so an exception
        // from the adapter rolls the insert back.
        database.beginTransaction();
        try {
          final Long _result = albumInsertionAdapter.insertAndReturnId(album);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  // Inserts every album of the list in one transaction, reusing one prepared statement. Albums
  // that hit OR IGNORE are skipped silently, and no ids come back. An empty list commits an empty
  // transaction.
  @Override
  public Object insert(final List<Album> albums, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // One transaction around the whole loop means that, if any album throws, the earlier
          // albums of the same list are rolled back too.
          albumInsertionAdapter.insert(albums);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes the album of each key in one transaction.
  @Override
  public Object delete(final AlbumKey[] keys, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // handleMultiple returns the number of deleted rows, and that count is discarded here.
          // Keys with no matching row therefore pass without notice.
          albumKeyDeletionAdapter.handleMultiple(keys);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  // Writes one file link with OR REPLACE semantics in its own transaction and resumes with the row
  // id reported for the written row.
  @Override
  public Object insertCrossRef(final AlbumFileCrossRef ref,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          final Long _result = crossRefInsertionAdapter.insertAndReturnId(ref);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  // Writes all links of the list in one transaction. Either every link is stored, or, if any
  // statement throws, none are.
  @Override
  public Object insertAllCrossRef(final List<AlbumFileCrossRef> refs,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // Each link goes through the same OR REPLACE statement, so two entries in the list that
          // collide leave only the later one.
          crossRefInsertionAdapter.insert(refs);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes each listed link by album id and catalog path in one transaction. The objects need
  // only those two fields filled, since nothing else is bound.
  @Override
  public Object deleteCrossRef(final List<AlbumFileCrossRef> refs,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // The affected-row count is ignored, so refs that match no row are skipped silently.
          crossRefDeletionAdapter.handleMultiple(refs);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  // Lists every file link of one album. There is no ORDER BY, so the order is whatever SQLite
  // returns. An album with no links yields an empty list, never null.
  @Override
  public Object getCrossRefByAlbum(final long albumId,
      final Continuation<? super List<AlbumFileCrossRef>> $completion) {
    final String _sql = "SELECT * FROM album_file_ref WHERE album_id=?";
    // The query object comes from Room's shared pool and is sized for one argument. It is given
    // back by release() in the finally block, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, albumId);
    // The signal is passed to CoroutinesRoom.execute together with the read. The false argument
    // means this read opens no transaction.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<AlbumFileCrossRef>>() {
      @Override
      public List<AlbumFileCrossRef> call() throws Exception {
        // The query runs on the executor thread that CoroutinesRoom chose, not on the caller's
        // thread, and the cursor it returns is owned by this block.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Columns are looked up by name, so the column order of SELECT * does not matter. A
          // missing column throws IllegalArgumentException instead of reading the wrong field.
          final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "album_id");
          final int _cursorIndexOfCatalogPath = CursorUtil.getColumnIndexOrThrow(_cursor, "catalog_path");
          final int _cursorIndexOfFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "file_md5");
          final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
          final int _cursorIndexOfSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "space");
          // Presized to the row count, so adding the rows never makes the list grow.
          final List<AlbumFileCrossRef> _result = new ArrayList<AlbumFileCrossRef>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AlbumFileCrossRef _item;
            final long _tmpAlbumId;
            // Each text column is checked with isNull first, so a SQL NULL becomes a Java null
            // rather than a string.
            _tmpAlbumId = _cursor.getLong(_cursorIndexOfAlbumId);
            final String _tmpCatalogPath;
            if (_cursor.isNull(_cursorIndexOfCatalogPath)) {
              _tmpCatalogPath = null;
            } else {
              _tmpCatalogPath = _cursor.getString(_cursorIndexOfCatalogPath);
            }
            final String _tmpFileMd5;
            if (_cursor.isNull(_cursorIndexOfFileMd5)) {
              _tmpFileMd5 = null;
            } else {
              _tmpFileMd5 = _cursor.getString(_cursorIndexOfFileMd5);
            }
            final String _tmpOwner;
            if (_cursor.isNull(_cursorIndexOfOwner)) {
              _tmpOwner = null;
            } else {
              _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
            }
            final String _tmpSpace;
            if (_cursor.isNull(_cursorIndexOfSpace)) {
              _tmpSpace = null;
            } else {
              _tmpSpace = _cursor.getString(_cursorIndexOfSpace);
            }
            _item = new AlbumFileCrossRef(_tmpAlbumId,_tmpCatalogPath,_tmpFileMd5,_tmpOwner,_tmpSpace);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before release. release hands the query object back to the pool,
          // where another call may rebind it, so it must come last.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Finds every link that points at one catalog path, across all albums. A null path binds NULL
  // and so matches no row, giving an empty list.
  @Override
  public Object getCrossRefByPath(final String catalogPath,
      final Continuation<? super List<AlbumFileCrossRef>> $completion) {
    final String _sql = "SELECT * FROM album_file_ref WHERE catalog_path=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (catalogPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, catalogPath);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<AlbumFileCrossRef>>() {
      @Override
      public List<AlbumFileCrossRef> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "album_id");
          final int _cursorIndexOfCatalogPath = CursorUtil.getColumnIndexOrThrow(_cursor, "catalog_path");
          final int _cursorIndexOfFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "file_md5");
          final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
          final int _cursorIndexOfSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "space");
          final List<AlbumFileCrossRef> _result = new ArrayList<AlbumFileCrossRef>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AlbumFileCrossRef _item;
            final long _tmpAlbumId;
            _tmpAlbumId = _cursor.getLong(_cursorIndexOfAlbumId);
            final String _tmpCatalogPath;
            if (_cursor.isNull(_cursorIndexOfCatalogPath)) {
              _tmpCatalogPath = null;
            } else {
              _tmpCatalogPath = _cursor.getString(_cursorIndexOfCatalogPath);
            }
            final String _tmpFileMd5;
            if (_cursor.isNull(_cursorIndexOfFileMd5)) {
              _tmpFileMd5 = null;
            } else {
              _tmpFileMd5 = _cursor.getString(_cursorIndexOfFileMd5);
            }
            final String _tmpOwner;
            if (_cursor.isNull(_cursorIndexOfOwner)) {
              _tmpOwner = null;
            } else {
              _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
            }
            final String _tmpSpace;
            if (_cursor.isNull(_cursorIndexOfSpace)) {
              _tmpSpace = null;
            } else {
              _tmpSpace = _cursor.getString(_cursorIndexOfSpace);
            }
            _item = new AlbumFileCrossRef(_tmpAlbumId,_tmpCatalogPath,_tmpFileMd5,_tmpOwner,_tmpSpace);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Builds the IN list at call time, because its length follows the array. For three paths, the
  // SQL ends in IN (?,?,?), and the paths bind to slots 1, 2 and 3 in array order. A null array
  // throws NullPointerException at length. Null elements bind NULL and match nothing.
  @Override
  public Object getCrossRefByPath(final String[] catalogPaths,
      final Continuation<? super List<AlbumFileCrossRef>> $completion) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM album_file_ref WHERE catalog_path IN (");
    final int _inputSize = catalogPaths.length;
    // An empty array gives IN (), which SQLite accepts and which matches no row, so the result is
    // an empty list.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // acquire sizes the binding slots from this count, which equals the number of placeholders
    // appended above.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : catalogPaths) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      // Advancing after each bind keeps the slot numbers 1-based and in step with the
      // placeholders.
      _argIndex ++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<AlbumFileCrossRef>>() {
      @Override
      public List<AlbumFileCrossRef> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "album_id");
          final int _cursorIndexOfCatalogPath = CursorUtil.getColumnIndexOrThrow(_cursor, "catalog_path");
          final int _cursorIndexOfFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "file_md5");
          final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
          final int _cursorIndexOfSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "space");
          final List<AlbumFileCrossRef> _result = new ArrayList<AlbumFileCrossRef>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AlbumFileCrossRef _item_1;
            final long _tmpAlbumId;
            _tmpAlbumId = _cursor.getLong(_cursorIndexOfAlbumId);
            final String _tmpCatalogPath;
            if (_cursor.isNull(_cursorIndexOfCatalogPath)) {
              _tmpCatalogPath = null;
            } else {
              _tmpCatalogPath = _cursor.getString(_cursorIndexOfCatalogPath);
            }
            final String _tmpFileMd5;
            if (_cursor.isNull(_cursorIndexOfFileMd5)) {
              _tmpFileMd5 = null;
            } else {
              _tmpFileMd5 = _cursor.getString(_cursorIndexOfFileMd5);
            }
            final String _tmpOwner;
            if (_cursor.isNull(_cursorIndexOfOwner)) {
              _tmpOwner = null;
            } else {
              _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
            }
            final String _tmpSpace;
            if (_cursor.isNull(_cursorIndexOfSpace)) {
              _tmpSpace = null;
            } else {
              _tmpSpace = _cursor.getString(_cursorIndexOfSpace);
            }
            _item_1 = new AlbumFileCrossRef(_tmpAlbumId,_tmpCatalogPath,_tmpFileMd5,_tmpOwner,_tmpSpace);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns one album with the number of file links it has and one of their catalog paths. Returns
  // null when no album has that id.
  @Override
  public Object getAlbumDetail(final long albumId,
      final Continuation<? super AlbumExtra> $completion) {
    // The LEFT JOIN keeps an album that has no links, as one row with refId and catalog_path NULL.
    // COUNT(refId) skips NULLs, so that album reports count 0. For album 7 with three links, GROUP
    // BY A.id folds three rows into one with count 3, and catalog_path comes from one of those
    // rows; SQLite does not promise which. A and a name the same subquery, because SQLite
    // identifiers ignore case.
    final String _sql = "\n"
            + "        SELECT A.id, A.space, A.owner, A.name, A.sub_type, COUNT(a.refId) as count, a.catalog_path as catalog_path\n"
            + "        FROM\n"
            + "        (\n"
            + "            SELECT album.*, album_file_ref.album_id as refId, album_file_ref.catalog_path as catalog_path FROM album\n"
            + "            LEFT JOIN album_file_ref ON (album.id = album_file_ref.album_id)\n"
            + "            WHERE album.id=?\n"
            + "        ) as A\n"
            + "        GROUP BY A.id \n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, albumId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<AlbumExtra>() {
      @Override
      public AlbumExtra call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "space");
          final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_type");
          // count exists only as the alias of COUNT(a.refId), so this lookup depends on that alias
          // in the SQL above.
          final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
          final int _cursorIndexOfCatalogPath = CursorUtil.getColumnIndexOrThrow(_cursor, "catalog_path");
          final AlbumExtra _result;
          // With no matching id, the inner query is empty, so the grouped query returns no row and
          // the result is null.
          if(_cursor.moveToFirst()) {
            final Album _tmpAlbum;
            // The Album part is left null only if all five album columns are NULL. Because
            // album.id=? filters on a bound long, a returned row carries that id, so an Album is
            // built whenever a row comes back.
            if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfSpace) && _cursor.isNull(_cursorIndexOfOwner) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfSubType))) {
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpSpace;
              if (_cursor.isNull(_cursorIndexOfSpace)) {
                _tmpSpace = null;
              } else {
                _tmpSpace = _cursor.getString(_cursorIndexOfSpace);
              }
              final String _tmpOwner;
              if (_cursor.isNull(_cursorIndexOfOwner)) {
                _tmpOwner = null;
              } else {
                _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
              }
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final String _tmpSubType;
              if (_cursor.isNull(_cursorIndexOfSubType)) {
                _tmpSubType = null;
              } else {
                _tmpSubType = _cursor.getString(_cursorIndexOfSubType);
              }
              _tmpAlbum = new Album(_tmpId,_tmpOwner,_tmpSpace,_tmpName,_tmpSubType);
            }  else  {
              _tmpAlbum = null;
            }
            final int _tmpCount;
            // Fields are mapped by column name. The SELECT order id, space, owner therefore
            // differs harmlessly from the constructor order id, owner, space.
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            final String _tmpCatalogPath;
            if (_cursor.isNull(_cursorIndexOfCatalogPath)) {
              _tmpCatalogPath = null;
            } else {
              _tmpCatalogPath = _cursor.getString(_cursorIndexOfCatalogPath);
            }
            // AlbumExtra takes the album, then the sample catalog path, then the count.
            _result = new AlbumExtra(_tmpAlbum,_tmpCatalogPath,_tmpCount);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists the albums of one owner in one space. Each comes with the count of its links whose own
  // space equals that space, and one sample path from them. Albums without such links appear with
  // count 0.
  @Override
  public Object getAllAlbum(final String owner, final String space,
      final Continuation<? super List<AlbumExtra>> $completion) {
    // The space filter is applied to album_file_ref inside the join, before grouping, so links in
    // other spaces are neither counted nor offered as the path. Putting that test in the outer
    // WHERE would drop albums whose links are all in other spaces, because their NULL rows would
    // fail it.
    final String _sql = "\n"
            + "        SELECT A.id, A.space, A.owner, A.name, A.sub_type, COUNT(a.refId) as count, a.catalog_path as catalog_path\n"
            + "        FROM\n"
            + "        (\n"
            + "            SELECT album.*, b.album_id as refId, b.catalog_path as catalog_path FROM album\n"
            + "            LEFT JOIN (SELECT * FROM album_file_ref WHERE space=?) b ON (album.id = b.album_id)\n"
            + "            WHERE album.owner=? AND album.space=?\n"
            + "        ) as A\n"
            + "        GROUP BY A.id \n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Slots follow the order of ? in the SQL, not the parameter order. Slot 1 is the link space in
    // the subquery, slot 2 the owner and slot 3 the album space, so space is bound twice. Swapping
    // slots would filter by the wrong value without any error.
    int _argIndex = 1;
    if (space == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, space);
    }
    _argIndex = 2;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    _argIndex = 3;
    if (space == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, space);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<AlbumExtra>>() {
      @Override
      public List<AlbumExtra> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "space");
          final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_type");
          final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
          final int _cursorIndexOfCatalogPath = CursorUtil.getColumnIndexOrThrow(_cursor, "catalog_path");
          // One AlbumExtra per grouped album. An owner with no albums in the space gives an empty
          // list.
          final List<AlbumExtra> _result = new ArrayList<AlbumExtra>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AlbumExtra _item;
            final Album _tmpAlbum;
            // The Album is null only when all five album columns are NULL; otherwise it is built
            // from the row.
            if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfSpace) && _cursor.isNull(_cursorIndexOfOwner) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfSubType))) {
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpSpace;
              if (_cursor.isNull(_cursorIndexOfSpace)) {
                _tmpSpace = null;
              } else {
                _tmpSpace = _cursor.getString(_cursorIndexOfSpace);
              }
              final String _tmpOwner;
              if (_cursor.isNull(_cursorIndexOfOwner)) {
                _tmpOwner = null;
              } else {
                _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
              }
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final String _tmpSubType;
              if (_cursor.isNull(_cursorIndexOfSubType)) {
                _tmpSubType = null;
              } else {
                _tmpSubType = _cursor.getString(_cursorIndexOfSubType);
              }
              _tmpAlbum = new Album(_tmpId,_tmpOwner,_tmpSpace,_tmpName,_tmpSubType);
            }  else  {
              _tmpAlbum = null;
            }
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            final String _tmpCatalogPath;
            if (_cursor.isNull(_cursorIndexOfCatalogPath)) {
              _tmpCatalogPath = null;
            } else {
              _tmpCatalogPath = _cursor.getString(_cursorIndexOfCatalogPath);
            }
            _item = new AlbumExtra(_tmpAlbum,_tmpCatalogPath,_tmpCount);
            _result.add(_item);
          }
          // The list is returned even if empty; callers get null only through a failure, which
          // surfaces as an exception instead.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reads one album by id, or null when none matches.
  @Override
  public Object getAlbum(final long albumId, final Continuation<? super Album> $completion) {
    final String _sql = "SELECT * FROM album WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, albumId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Album>() {
      @Override
      public Album call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
          final int _cursorIndexOfSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "space");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_type");
          final Album _result;
          // Only the first row is read. If an id matched several rows, the rest would be ignored.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpOwner;
            if (_cursor.isNull(_cursorIndexOfOwner)) {
              _tmpOwner = null;
            } else {
              _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
            }
            final String _tmpSpace;
            if (_cursor.isNull(_cursorIndexOfSpace)) {
              _tmpSpace = null;
            } else {
              _tmpSpace = _cursor.getString(_cursorIndexOfSpace);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpSubType;
            if (_cursor.isNull(_cursorIndexOfSubType)) {
              _tmpSubType = null;
            } else {
              _tmpSubType = _cursor.getString(_cursorIndexOfSubType);
            }
            _result = new Album(_tmpId,_tmpOwner,_tmpSpace,_tmpName,_tmpSubType);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up an album by all four fields. A null argument binds NULL, and since = NULL never
  // matches, any null argument yields null. If several rows match, only the first one the cursor
  // returns is used.
  @Override
  public Object getAlbum(final String owner, final String space, final String name,
      final String subType, final Continuation<? super Album> $completion) {
    final String _sql = "SELECT * FROM album WHERE owner=? AND space=? AND name=? AND sub_type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    // Here the slots follow the parameter order, because the SQL names the columns in that same
    // order.
    int _argIndex = 1;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    _argIndex = 2;
    if (space == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, space);
    }
    _argIndex = 3;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 4;
    if (subType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subType);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Album>() {
      @Override
      public Album call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
          final int _cursorIndexOfSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "space");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_type");
          final Album _result;
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpOwner;
            if (_cursor.isNull(_cursorIndexOfOwner)) {
              _tmpOwner = null;
            } else {
              _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
            }
            final String _tmpSpace;
            if (_cursor.isNull(_cursorIndexOfSpace)) {
              _tmpSpace = null;
            } else {
              _tmpSpace = _cursor.getString(_cursorIndexOfSpace);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpSubType;
            if (_cursor.isNull(_cursorIndexOfSubType)) {
              _tmpSubType = null;
            } else {
              _tmpSubType = _cursor.getString(_cursorIndexOfSubType);
            }
            _result = new Album(_tmpId,_tmpOwner,_tmpSpace,_tmpName,_tmpSubType);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Fetches the one link between an album and a path. Returns null when no such link exists or
  // when the path is null.
  @Override
  public Object getCrossRefByInfo(final long albumId, final String catalogPath,
      final Continuation<? super AlbumFileCrossRef> $completion) {
    final String _sql = "SELECT * FROM album_file_ref WHERE catalog_path=? AND album_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Slots are bound in SQL order, path first and albumId second, which is the reverse of the
    // parameter order.
    int _argIndex = 1;
    if (catalogPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, catalogPath);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, albumId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<AlbumFileCrossRef>() {
      @Override
      public AlbumFileCrossRef call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "album_id");
          final int _cursorIndexOfCatalogPath = CursorUtil.getColumnIndexOrThrow(_cursor, "catalog_path");
          final int _cursorIndexOfFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "file_md5");
          final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
          final int _cursorIndexOfSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "space");
          final AlbumFileCrossRef _result;
          if(_cursor.moveToFirst()) {
            final long _tmpAlbumId;
            _tmpAlbumId = _cursor.getLong(_cursorIndexOfAlbumId);
            final String _tmpCatalogPath;
            if (_cursor.isNull(_cursorIndexOfCatalogPath)) {
              _tmpCatalogPath = null;
            } else {
              _tmpCatalogPath = _cursor.getString(_cursorIndexOfCatalogPath);
            }
            final String _tmpFileMd5;
            if (_cursor.isNull(_cursorIndexOfFileMd5)) {
              _tmpFileMd5 = null;
            } else {
              _tmpFileMd5 = _cursor.getString(_cursorIndexOfFileMd5);
            }
            final String _tmpOwner;
            if (_cursor.isNull(_cursorIndexOfOwner)) {
              _tmpOwner = null;
            } else {
              _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
            }
            final String _tmpSpace;
            if (_cursor.isNull(_cursorIndexOfSpace)) {
              _tmpSpace = null;
            } else {
              _tmpSpace = _cursor.getString(_cursorIndexOfSpace);
            }
            _result = new AlbumFileCrossRef(_tmpAlbumId,_tmpCatalogPath,_tmpFileMd5,_tmpOwner,_tmpSpace);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Updates the album's row by id in one transaction.
  @Override
  public Object update(final Album album, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // handle returns the number of changed rows, and it is dropped here. Updating a missing
          // album is therefore silent, while an OR ABORT constraint failure throws and the
          // transaction rolls back.
          albumUpdateAdapter.handle(album);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  // Same lookup as the four-field getAlbum but without owner, so an album that matches space, name
  // and sub_type is found whoever owns it. With several matches the first row returned is used,
  // and no ORDER BY fixes which one.
  @Override
  public Object getCommonShareAlbum(final String space, final String name, final String subType,
      final Continuation<? super Album> $completion) {
    final String _sql = "SELECT * FROM album WHERE space=? AND name=? AND sub_type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (space == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, space);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 3;
    if (subType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subType);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Album>() {
      @Override
      public Album call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
          final int _cursorIndexOfSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "space");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_type");
          final Album _result;
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpOwner;
            if (_cursor.isNull(_cursorIndexOfOwner)) {
              _tmpOwner = null;
            } else {
              _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
            }
            final String _tmpSpace;
            if (_cursor.isNull(_cursorIndexOfSpace)) {
              _tmpSpace = null;
            } else {
              _tmpSpace = _cursor.getString(_cursorIndexOfSpace);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpSubType;
            if (_cursor.isNull(_cursorIndexOfSubType)) {
              _tmpSubType = null;
            } else {
              _tmpSubType = _cursor.getString(_cursorIndexOfSubType);
            }
            _result = new Album(_tmpId,_tmpOwner,_tmpSpace,_tmpName,_tmpSubType);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Like getAllAlbum but without the owner filter. It returns every album in the space, from any
  // owner, each with its count of links in that space and a sample path.
  @Override
  public Object getAllCommonShareAlbum(final String space,
      final Continuation<? super List<AlbumExtra>> $completion) {
    final String _sql = "\n"
            + "        SELECT A.id, A.space, A.owner, A.name, A.sub_type, COUNT(a.refId) as count, a.catalog_path as catalog_path\n"
            + "        FROM\n"
            + "        (\n"
            + "            SELECT album.*, b.album_id as refId, b.catalog_path as catalog_path FROM album\n"
            + "            LEFT JOIN (SELECT * FROM album_file_ref WHERE space=?) b ON (album.id = b.album_id)\n"
            + "            WHERE album.space=?\n"
            + "        ) as A\n"
            + "        GROUP BY A.id \n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Both slots take the same space. Slot 1 filters links in the subquery, and slot 2 filters
    // albums, matching the two ? in SQL order.
    int _argIndex = 1;
    if (space == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, space);
    }
    _argIndex = 2;
    if (space == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, space);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<AlbumExtra>>() {
      @Override
      public List<AlbumExtra> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "space");
          final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_type");
          final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
          final int _cursorIndexOfCatalogPath = CursorUtil.getColumnIndexOrThrow(_cursor, "catalog_path");
          // One AlbumExtra per grouped album. A space with no albums gives an empty list.
          final List<AlbumExtra> _result = new ArrayList<AlbumExtra>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AlbumExtra _item;
            final Album _tmpAlbum;
            // As in getAllAlbum, the Album is left null only when every album column of the row is
            // NULL.
            if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfSpace) && _cursor.isNull(_cursorIndexOfOwner) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfSubType))) {
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpSpace;
              if (_cursor.isNull(_cursorIndexOfSpace)) {
                _tmpSpace = null;
              } else {
                _tmpSpace = _cursor.getString(_cursorIndexOfSpace);
              }
              final String _tmpOwner;
              if (_cursor.isNull(_cursorIndexOfOwner)) {
                _tmpOwner = null;
              } else {
                _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
              }
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final String _tmpSubType;
              if (_cursor.isNull(_cursorIndexOfSubType)) {
                _tmpSubType = null;
              } else {
                _tmpSubType = _cursor.getString(_cursorIndexOfSubType);
              }
              _tmpAlbum = new Album(_tmpId,_tmpOwner,_tmpSpace,_tmpName,_tmpSubType);
            }  else  {
              _tmpAlbum = null;
            }
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            final String _tmpCatalogPath;
            if (_cursor.isNull(_cursorIndexOfCatalogPath)) {
              _tmpCatalogPath = null;
            } else {
              _tmpCatalogPath = _cursor.getString(_cursorIndexOfCatalogPath);
            }
            // The count here covers only links whose space equals the queried space, because the
            // subquery filtered them before the join.
            _item = new AlbumExtra(_tmpAlbum,_tmpCatalogPath,_tmpCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
