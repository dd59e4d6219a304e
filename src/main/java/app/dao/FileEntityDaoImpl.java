/*
 * Maps FileEntity objects to and from the 54 columns of the file_entity table through a
 * RoomDatabase, and back again. Each FileEntity is a record keyed by md5, with seven base values
 * and an optional CommonExtraInfo of media metadata. Writes go through two adapters built once in
 * the constructor: an INSERT OR REPLACE statement that puts the base values into placeholders 1 to
 * 7 and the extra info into 8 to 54, and a DELETE statement keyed by md5. The three read methods
 * run SELECT queries, look up column positions by name, and rebuild each row; they return null
 * extra info when all 47 extra columns are NULL. Every method wraps its work in a Callable passed
 * to CoroutinesRoom.execute, so callers use it as a suspending function; writes run inside an
 * explicit transaction and reads do not.
 */
package app.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telvevel.protocol.model.response.CommonExtraInfo;
import com.telvevel.server_base.data.data_source.FileEntityDao;
import com.telvevel.server_base.model.FileEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * The class implements FileEntityDao on top of one RoomDatabase shared by every method. It keeps
 * no mutable state of its own beyond the two adapters, which are created once per instance and
 * used by every later insert, insertAll and delete call. Each read method acquires its own
 * RoomSQLiteQuery per call and releases it when the call finishes, so no query object outlives the
 * coroutine that used it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FileEntityDaoImpl implements FileEntityDao {
  // Database that every adapter and query runs against. The constructor hands it to both adapters,
  // and each method's Callable captures it to begin and end transactions or to run a query, so all
  // work of one DAO instance goes to the same database.
  public final RoomDatabase __db;

  // Holds the INSERT OR REPLACE SQL and the logic that binds one FileEntity to its 54
  // placeholders. insert uses it for a single entity and reads back the row id; insertAll uses it
  // for a whole array inside one transaction.
  public final EntityInsertionAdapter<FileEntity> __insertionAdapterOfFileEntity;

  // Holds the DELETE SQL and binds only the md5 of each entity, so the rest of an entity passed to
  // delete does not matter. The stored row with the same md5 is removed even if its other values
  // differ from those in the object.
  public final EntityDeletionOrUpdateAdapter<FileEntity> __deletionAdapterOfFileEntity;

  // Stores the database and builds both adapters. No SQL runs here: each adapter only holds its
  // SQL text and its binding code until insert, insertAll or delete calls it. Building a DAO is
  // therefore cheap, and it works even when the table has not been touched yet.
  public FileEntityDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // createQuery and bind below must agree exactly. The column list names 54 columns, the VALUES
    // clause has 54 question marks, and bind fills them by position. Adding, removing or
    // reordering a column means editing this SQL string, this bind method and the column reads in
    // all three query methods together. Otherwise values land in the wrong columns without any
    // error.
    this.__insertionAdapterOfFileEntity = new EntityInsertionAdapter<FileEntity>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a new row that clashes with an existing row on a unique key
        // deletes that row and writes the new values, instead of failing the insert. Placeholder n
        // takes the n-th column in the list. For example, placeholder 4 feeds the column named
        // mine_type and placeholder 15 feeds the column named dataTimeOriginal.
        return "INSERT OR REPLACE INTO `file_entity` (`md5`,`path`,`size`,`mine_type`,`thumbnail_path`,`create_time`,`update_time`,`time`,`date`,`latitude`,`longitude`,`real_mime_type`,`city`,`orientation`,`dataTimeOriginal`,`digitizedTime`,`maker`,`model`,`imageHeight`,`imageWidth`,`exposureTime`,`aperture`,`isoSpeedRatings`,`dateTimeDigitized`,`subSecTime`,`whiteBalance`,`focalLength`,`processingMethod`,`user_comment`,`album_string`,`artist_string`,`title_string`,`mimetype_string`,`duration`,`bitrate`,`video_width`,`video_height`,`num_tracks`,`disc_number`,`album_artist`,`author`,`cd_track_number`,`capture_frame_rate`,`compilation`,`composer`,`genre`,`has_audio`,`has_video`,`video_rotation`,`writer`,`year`,`closest_sync`,`closest`,`previous_sync`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills all 54 placeholders for one entity on every call. Positions 1 to 7 come from
      // FileEntity itself and positions 8 to 54 come from its extra info. Each nullable value is
      // checked first and bound as SQL NULL when missing. Boxed numbers and booleans would throw
      // on unboxing if they reached bindLong or bindDouble as null.
      @Override
      public void bind(SupportSQLiteStatement statement, FileEntity value) {
        // Placeholder 1 is md5, the same value the delete statement and both getFileRecord queries
        // match on. Storing it as text keeps those comparisons string to string.
        if (value.getMd5() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getMd5());
        }
        // Placeholder 2 is the path, stored as text or NULL. No normalisation is applied, so two
        // spellings of the same path are stored as two different strings.
        if (value.getPath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getPath());
        }
        // size, create_time and update_time are bound as longs with no null branch, so these three
        // columns always receive a number on insert. The readers take them back with getLong into
        // primitive longs, so none of them ever comes back as null.
        statement.bindLong(3, value.getSize());
        // The mime type goes into the column named mine_type, and the thumbnail path into
        // thumbnail_path. Both are text columns that take NULL when the getter returns null.
        if (value.getMimeType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getMimeType());
        }
        if (value.getThumbnailPath() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getThumbnailPath());
        }
        statement.bindLong(6, value.getCreateTime());
        statement.bindLong(7, value.getUpdateTime());
        // The extra info is read once into a local so both branches below test the same reference.
        // When it is null, the else branch binds NULL to every placeholder from 8 to 54. That way
        // all 54 positions receive a value on every call, whichever branch runs.
        final CommonExtraInfo _tmpExtra = value.getExtra();
        if (_tmpExtra != null) {
          // Each nullable extra value follows the same pattern: SQL NULL when the boxed value is
          // null, and otherwise the typed bind for its column. time is a Long, so it goes through
          // bindLong after unboxing.
          if (_tmpExtra.getTime() == null) {
            statement.bindNull(8);
          } else {
            statement.bindLong(8, _tmpExtra.getTime());
          }
          if (_tmpExtra.getDate() == null) {
            statement.bindNull(9);
          } else {
            statement.bindString(9, _tmpExtra.getDate());
          }
          // Latitude and longitude are the only floating-point columns and use bindDouble. The
          // readers restore them with getDouble into Doubles, so a stored 0.0 stays distinct from
          // a missing coordinate, which is NULL.
          if (_tmpExtra.getLatitude() == null) {
            statement.bindNull(10);
          } else {
            statement.bindDouble(10, _tmpExtra.getLatitude());
          }
          if (_tmpExtra.getLongitude() == null) {
            statement.bindNull(11);
          } else {
            statement.bindDouble(11, _tmpExtra.getLongitude());
          }
          if (_tmpExtra.getRealMimeType() == null) {
            statement.bindNull(12);
          } else {
            statement.bindString(12, _tmpExtra.getRealMimeType());
          }
          if (_tmpExtra.getCity() == null) {
            statement.bindNull(13);
          } else {
            statement.bindString(13, _tmpExtra.getCity());
          }
          // Orientation, image height and width, duration, bitrate, video width and height, and
          // video rotation are numeric and bound with bindLong. Most other metadata is stored as
          // text, including num_tracks, year and the three sync values at the end.
          if (_tmpExtra.getOrientation() == null) {
            statement.bindNull(14);
          } else {
            statement.bindLong(14, _tmpExtra.getOrientation());
          }
          // Placeholders 15, 16 and 24 fill three separate text columns: dataTimeOriginal,
          // digitizedTime and dateTimeDigitized. Their order here has to match the column list
          // exactly, because nothing checks which value lands in which of these similar columns.
          if (_tmpExtra.getDataTimeOriginal() == null) {
            statement.bindNull(15);
          } else {
            statement.bindString(15, _tmpExtra.getDataTimeOriginal());
          }
          if (_tmpExtra.getDigitizedTime() == null) {
            statement.bindNull(16);
          } else {
            statement.bindString(16, _tmpExtra.getDigitizedTime());
          }
          if (_tmpExtra.getMaker() == null) {
            statement.bindNull(17);
          } else {
            statement.bindString(17, _tmpExtra.getMaker());
          }
          if (_tmpExtra.getModel() == null) {
            statement.bindNull(18);
          } else {
            statement.bindString(18, _tmpExtra.getModel());
          }
          if (_tmpExtra.getImageHeight() == null) {
            statement.bindNull(19);
          } else {
            statement.bindLong(19, _tmpExtra.getImageHeight());
          }
          if (_tmpExtra.getImageWidth() == null) {
            statement.bindNull(20);
          } else {
            statement.bindLong(20, _tmpExtra.getImageWidth());
          }
          // Exposure time, aperture, ISO speed ratings, sub-second time, white balance, focal
          // length and processing method are all kept as strings. The text the getter returns is
          // stored unchanged, and no parsing or unit conversion happens.
          if (_tmpExtra.getExposureTime() == null) {
            statement.bindNull(21);
          } else {
            statement.bindString(21, _tmpExtra.getExposureTime());
          }
          if (_tmpExtra.getAperture() == null) {
            statement.bindNull(22);
          } else {
            statement.bindString(22, _tmpExtra.getAperture());
          }
          if (_tmpExtra.getIsoSpeedRatings() == null) {
            statement.bindNull(23);
          } else {
            statement.bindString(23, _tmpExtra.getIsoSpeedRatings());
          }
          if (_tmpExtra.getDateTimeDigitized() == null) {
            statement.bindNull(24);
          } else {
            statement.bindString(24, _tmpExtra.getDateTimeDigitized());
          }
          if (_tmpExtra.getSubSecTime() == null) {
            statement.bindNull(25);
          } else {
            statement.bindString(25, _tmpExtra.getSubSecTime());
          }
          if (_tmpExtra.getWhiteBalance() == null) {
            statement.bindNull(26);
          } else {
            statement.bindString(26, _tmpExtra.getWhiteBalance());
          }
          if (_tmpExtra.getFocalLength() == null) {
            statement.bindNull(27);
          } else {
            statement.bindString(27, _tmpExtra.getFocalLength());
          }
          if (_tmpExtra.getProcessingMethod() == null) {
            statement.bindNull(28);
          } else {
            statement.bindString(28, _tmpExtra.getProcessingMethod());
          }
          // user_comment, and the album, artist, title and mime type strings at positions 30 to
          // 33, are stored as text. The column mimetype_string is separate from both mine_type and
          // real_mime_type, so a record can hold up to three different mime type values.
          if (_tmpExtra.getUserComment() == null) {
            statement.bindNull(29);
          } else {
            statement.bindString(29, _tmpExtra.getUserComment());
          }
          if (_tmpExtra.getAlbumString() == null) {
            statement.bindNull(30);
          } else {
            statement.bindString(30, _tmpExtra.getAlbumString());
          }
          if (_tmpExtra.getArtistString() == null) {
            statement.bindNull(31);
          } else {
            statement.bindString(31, _tmpExtra.getArtistString());
          }
          if (_tmpExtra.getTitleString() == null) {
            statement.bindNull(32);
          } else {
            statement.bindString(32, _tmpExtra.getTitleString());
          }
          if (_tmpExtra.getMimetypeString() == null) {
            statement.bindNull(33);
          } else {
            statement.bindString(33, _tmpExtra.getMimetypeString());
          }
          // Duration is bound as a 64-bit integer and read back with getLong, so large values keep
          // their full range through a round trip.
          if (_tmpExtra.getDuration() == null) {
            statement.bindNull(34);
          } else {
            statement.bindLong(34, _tmpExtra.getDuration());
          }
          if (_tmpExtra.getBitrate() == null) {
            statement.bindNull(35);
          } else {
            statement.bindLong(35, _tmpExtra.getBitrate());
          }
          if (_tmpExtra.getVideoWidth() == null) {
            statement.bindNull(36);
          } else {
            statement.bindLong(36, _tmpExtra.getVideoWidth());
          }
          if (_tmpExtra.getVideoHeight() == null) {
            statement.bindNull(37);
          } else {
            statement.bindLong(37, _tmpExtra.getVideoHeight());
          }
          // Track count, disc number, CD track number, capture frame rate and compilation are
          // stored as text, not numbers. Readers get back the same strings, and SQL comparisons on
          // these columns compare them as text.
          if (_tmpExtra.getNumTracks() == null) {
            statement.bindNull(38);
          } else {
            statement.bindString(38, _tmpExtra.getNumTracks());
          }
          if (_tmpExtra.getDiscNumber() == null) {
            statement.bindNull(39);
          } else {
            statement.bindString(39, _tmpExtra.getDiscNumber());
          }
          if (_tmpExtra.getAlbumArtist() == null) {
            statement.bindNull(40);
          } else {
            statement.bindString(40, _tmpExtra.getAlbumArtist());
          }
          if (_tmpExtra.getAuthor() == null) {
            statement.bindNull(41);
          } else {
            statement.bindString(41, _tmpExtra.getAuthor());
          }
          if (_tmpExtra.getCdTrackNumber() == null) {
            statement.bindNull(42);
          } else {
            statement.bindString(42, _tmpExtra.getCdTrackNumber());
          }
          if (_tmpExtra.getCaptureFrameRate() == null) {
            statement.bindNull(43);
          } else {
            statement.bindString(43, _tmpExtra.getCaptureFrameRate());
          }
          if (_tmpExtra.getCompilation() == null) {
            statement.bindNull(44);
          } else {
            statement.bindString(44, _tmpExtra.getCompilation());
          }
          if (_tmpExtra.getComposer() == null) {
            statement.bindNull(45);
          } else {
            statement.bindString(45, _tmpExtra.getComposer());
          }
          if (_tmpExtra.getGenre() == null) {
            statement.bindNull(46);
          } else {
            statement.bindString(46, _tmpExtra.getGenre());
          }
          // Booleans have no storage type of their own in SQLite, so has_audio is first turned
          // into an Integer: true becomes 1 and false becomes 0. Null stays null, so the column
          // can hold NULL when the value is not known.
          final Integer _tmp;
          if (_tmpExtra.getHasAudio() == null) {
            _tmp = null;
          } else {
            _tmp = _tmpExtra.getHasAudio() ? 1 : 0;
          }
          // The Integer from the previous step decides between NULL and bindLong. A Boolean.FALSE
          // becomes 0 and is stored as the number 0, not as NULL.
          if (_tmp == null) {
            statement.bindNull(47);
          } else {
            statement.bindLong(47, _tmp);
          }
          // has_video goes through its own temporary so its null state is kept apart from
          // has_audio. For example, hasAudio true and hasVideo null store 1 in column 47 and NULL
          // in column 48.
          final Integer _tmp_1;
          if (_tmpExtra.getHasVideo() == null) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _tmpExtra.getHasVideo() ? 1 : 0;
          }
          if (_tmp_1 == null) {
            statement.bindNull(48);
          } else {
            statement.bindLong(48, _tmp_1);
          }
          // Video rotation is bound with bindLong at placeholder 49. The readers take it back with
          // getInt into an Integer.
          if (_tmpExtra.getVideoRotation() == null) {
            statement.bindNull(49);
          } else {
            statement.bindLong(49, _tmpExtra.getVideoRotation());
          }
          if (_tmpExtra.getWriter() == null) {
            statement.bindNull(50);
          } else {
            statement.bindString(50, _tmpExtra.getWriter());
          }
          // Year is bound as text at placeholder 51, so whatever string the getter holds is stored
          // as it is.
          if (_tmpExtra.getYear() == null) {
            statement.bindNull(51);
          } else {
            statement.bindString(51, _tmpExtra.getYear());
          }
          // The last three extra values fill placeholders 52 to 54, the end of the VALUES list. A
          // further column would need a 55th placeholder in the SQL, a matching bind here, a
          // matching NULL in the else branch, and a read in every query method.
          if (_tmpExtra.getClosestSync() == null) {
            statement.bindNull(52);
          } else {
            statement.bindString(52, _tmpExtra.getClosestSync());
          }
          if (_tmpExtra.getClosest() == null) {
            statement.bindNull(53);
          } else {
            statement.bindString(53, _tmpExtra.getClosest());
          }
          if (_tmpExtra.getPreviousSync() == null) {
            statement.bindNull(54);
          } else {
            statement.bindString(54, _tmpExtra.getPreviousSync());
          }
        } else {
          // No extra info: all 47 extra placeholders, 8 through 54, are bound NULL one by one.
          // Reading such a row back gives extra null, because every reader turns an all-NULL set
          // of these columns into a null CommonExtraInfo.
          statement.bindNull(8);
          statement.bindNull(9);
          statement.bindNull(10);
          statement.bindNull(11);
          statement.bindNull(12);
          statement.bindNull(13);
          statement.bindNull(14);
          statement.bindNull(15);
          statement.bindNull(16);
          statement.bindNull(17);
          statement.bindNull(18);
          statement.bindNull(19);
          statement.bindNull(20);
          statement.bindNull(21);
          statement.bindNull(22);
          statement.bindNull(23);
          statement.bindNull(24);
          statement.bindNull(25);
          statement.bindNull(26);
          statement.bindNull(27);
          statement.bindNull(28);
          statement.bindNull(29);
          statement.bindNull(30);
          statement.bindNull(31);
          statement.bindNull(32);
          statement.bindNull(33);
          statement.bindNull(34);
          statement.bindNull(35);
          statement.bindNull(36);
          statement.bindNull(37);
          statement.bindNull(38);
          statement.bindNull(39);
          statement.bindNull(40);
          statement.bindNull(41);
          statement.bindNull(42);
          statement.bindNull(43);
          statement.bindNull(44);
          statement.bindNull(45);
          statement.bindNull(46);
          statement.bindNull(47);
          statement.bindNull(48);
          statement.bindNull(49);
          statement.bindNull(50);
          statement.bindNull(51);
          statement.bindNull(52);
          statement.bindNull(53);
          // Placeholder 54 is the last one. The number of bindNull calls in this branch must stay
          // equal to the number of extra columns in the INSERT list.
          statement.bindNull(54);
        }
      }
    };
    // The delete adapter matches rows by md5 alone, and runs once for each entity it is given.
    this.__deletionAdapterOfFileEntity = new EntityDeletionOrUpdateAdapter<FileEntity>(__db) {
      @Override
      public String createQuery() {
        // With md5 = ?, a NULL argument never matches under SQL comparison rules, so an entity
        // whose md5 is null deletes no row.
        return "DELETE FROM `file_entity` WHERE `md5` = ?";
      }

      // Only placeholder 1 is bound, with the entity's md5 or NULL. The other fields of the entity
      // are never read.
      @Override
      public void bind(SupportSQLiteStatement statement, FileEntity value) {
        if (value.getMd5() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getMd5());
        }
      }
    };
  }

  // Inserts or replaces one entity inside a transaction and produces the Long row id from
  // insertAndReturnId. The returned Object is whatever CoroutinesRoom.execute returns for the
  // continuation, so a suspending caller receives the Long when it resumes.
  @Override
  public Object insert(final FileEntity data, final Continuation<? super Long> continuation) {
    // Passing true marks the Callable as a write. CoroutinesRoom calls it directly when the caller
    // is already inside a transaction on its thread. Otherwise it switches to the database's
    // transaction dispatcher, so the insert never runs on the caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The transaction is handled explicitly. setTransactionSuccessful is reached only if the
        // insert returns without throwing, so an exception leaves the transaction unmarked and
        // endTransaction rolls it back.
        __db.beginTransaction();
        try {
          // insertAndReturnId binds the entity through the bind method above, runs the INSERT OR
          // REPLACE, and returns the SQLite row id of the row it wrote.
          final Long _result = __insertionAdapterOfFileEntity.insertAndReturnId(data);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // endTransaction always runs, because it sits in finally. It commits when the
          // transaction was marked successful and rolls back otherwise, so a failed insert never
          // leaves a transaction open on the database.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Writes a whole array in one transaction: either every entity is stored, or, if one bind or
  // insert throws, none of them is kept. A zero-length array runs an empty transaction and still
  // resumes with Unit.
  @Override
  public Object insertAll(final FileEntity[] dataArray,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The adapter binds and runs the same INSERT OR REPLACE statement once per element, in
          // array order. If two elements clash on a unique key, the later one replaces the earlier
          // one within this transaction. For example, two entities sharing that key leave only the
          // second in the table.
          __insertionAdapterOfFileEntity.insert(dataArray);
          __db.setTransactionSuccessful();
          // Unit.INSTANCE is the Kotlin value that a suspending function with no useful result
          // resumes with.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Deletes the rows matching each entity's md5, all in one transaction. An entity whose md5 has
  // no row deletes nothing and causes no error, and a throw part way through rolls back the
  // deletes already made.
  @Override
  public Object delete(final FileEntity[] dataArray,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple binds and runs the DELETE once per entity and adds up the affected row
          // counts. That total is not used here, so callers only learn that the call finished, not
          // how many rows it removed.
          __deletionAdapterOfFileEntity.handleMultiple(dataArray);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Looks up one record by md5 and resolves to the rebuilt FileEntity, or to null when no row
  // matches. The statement is set up and bound on the calling thread before execute; the query and
  // the row conversion run inside the Callable.
  @Override
  public Object getFileRecord(final String md5, final Continuation<? super FileEntity> continuation) {
    // SELECT * returns every column of file_entity. The column order in the result therefore does
    // not matter, because each column is found by name further down.
    final String _sql = "SELECT * FROM file_entity WHERE md5=?";
    // acquire takes a RoomSQLiteQuery from Room's pool with room for one argument. It has to be
    // handed back with release after the cursor is closed, which the finally block inside call
    // does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null md5 is bound as NULL. Since md5=NULL is never true in SQL, the lookup then finds no
    // row and the method resolves to null instead of failing.
    if (md5 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, md5);
    }
    // The cancellation signal goes to CoroutinesRoom.execute, which cancels it when the calling
    // coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false marks this as a read that needs no transaction, so CoroutinesRoom runs the
    // Callable on the database's query dispatcher rather than the transaction one.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<FileEntity>() {
      @Override
      public FileEntity call() throws Exception {
        // DBUtil.query runs the statement and returns a cursor over the result. With false, the
        // rows are not copied into memory first; with null, no cancellation signal is attached to
        // the query itself.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Every column position is looked up once by name before any row is read.
          // getColumnIndexOrThrow throws if a name is missing from the result, so a table that
          // lacks any of the 54 columns fails here. It cannot silently read a different column.
          final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          // The mime type is read from the column named mine_type, the same name the insert
          // statement writes. Changing the name in one place only breaks this lookup with an
          // exception.
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mine_type");
          final int _cursorIndexOfThumbnailPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_path");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          // Positions for all 47 extra columns are looked up even when the row turns out to have
          // them all NULL, because the null test below needs every one of them.
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfRealMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "real_mime_type");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
          final int _cursorIndexOfDataTimeOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeOriginal");
          final int _cursorIndexOfDigitizedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "digitizedTime");
          final int _cursorIndexOfMaker = CursorUtil.getColumnIndexOrThrow(_cursor, "maker");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfImageHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "imageHeight");
          final int _cursorIndexOfImageWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "imageWidth");
          final int _cursorIndexOfExposureTime = CursorUtil.getColumnIndexOrThrow(_cursor, "exposureTime");
          final int _cursorIndexOfAperture = CursorUtil.getColumnIndexOrThrow(_cursor, "aperture");
          final int _cursorIndexOfIsoSpeedRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "isoSpeedRatings");
          final int _cursorIndexOfDateTimeDigitized = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeDigitized");
          final int _cursorIndexOfSubSecTime = CursorUtil.getColumnIndexOrThrow(_cursor, "subSecTime");
          final int _cursorIndexOfWhiteBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "whiteBalance");
          final int _cursorIndexOfFocalLength = CursorUtil.getColumnIndexOrThrow(_cursor, "focalLength");
          final int _cursorIndexOfProcessingMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "processingMethod");
          final int _cursorIndexOfUserComment = CursorUtil.getColumnIndexOrThrow(_cursor, "user_comment");
          final int _cursorIndexOfAlbumString = CursorUtil.getColumnIndexOrThrow(_cursor, "album_string");
          final int _cursorIndexOfArtistString = CursorUtil.getColumnIndexOrThrow(_cursor, "artist_string");
          final int _cursorIndexOfTitleString = CursorUtil.getColumnIndexOrThrow(_cursor, "title_string");
          final int _cursorIndexOfMimetypeString = CursorUtil.getColumnIndexOrThrow(_cursor, "mimetype_string");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
          final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "video_width");
          final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "video_height");
          final int _cursorIndexOfNumTracks = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tracks");
          final int _cursorIndexOfDiscNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "disc_number");
          final int _cursorIndexOfAlbumArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "album_artist");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          final int _cursorIndexOfCdTrackNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cd_track_number");
          final int _cursorIndexOfCaptureFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "capture_frame_rate");
          final int _cursorIndexOfCompilation = CursorUtil.getColumnIndexOrThrow(_cursor, "compilation");
          final int _cursorIndexOfComposer = CursorUtil.getColumnIndexOrThrow(_cursor, "composer");
          final int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
          final int _cursorIndexOfHasAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "has_audio");
          final int _cursorIndexOfHasVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "has_video");
          final int _cursorIndexOfVideoRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "video_rotation");
          final int _cursorIndexOfWriter = CursorUtil.getColumnIndexOrThrow(_cursor, "writer");
          final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
          final int _cursorIndexOfClosestSync = CursorUtil.getColumnIndexOrThrow(_cursor, "closest_sync");
          final int _cursorIndexOfClosest = CursorUtil.getColumnIndexOrThrow(_cursor, "closest");
          final int _cursorIndexOfPreviousSync = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_sync");
          // _result is final, and each branch of the following if assigns it exactly once: either
          // a FileEntity built from the first row, or null.
          final FileEntity _result;
          // moveToFirst returns false when the result is empty, which gives null. If several rows
          // matched, only the first is turned into an entity and the rest are ignored.
          if (_cursor.moveToFirst()) {
            final String _tmpMd5;
            // Text columns are checked with isNull before getString, so a stored NULL becomes a
            // Java null and no conversion of NULL by the cursor is involved.
            if (_cursor.isNull(_cursorIndexOfMd5)) {
              _tmpMd5 = null;
            } else {
              _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
            }
            final String _tmpPath;
            if (_cursor.isNull(_cursorIndexOfPath)) {
              _tmpPath = null;
            } else {
              _tmpPath = _cursor.getString(_cursorIndexOfPath);
            }
            // size, create_time and update_time are read straight into primitive longs, matching
            // the unconditional bindLong calls on insert. There is no null branch for them.
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            final String _tmpMimeType;
            if (_cursor.isNull(_cursorIndexOfMimeType)) {
              _tmpMimeType = null;
            } else {
              _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            }
            final String _tmpThumbnailPath;
            if (_cursor.isNull(_cursorIndexOfThumbnailPath)) {
              _tmpThumbnailPath = null;
            } else {
              _tmpThumbnailPath = _cursor.getString(_cursorIndexOfThumbnailPath);
            }
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            // Extra info is built only when at least one of its 47 columns holds a value. Example:
            // if city is the only non-NULL extra column, the result is a CommonExtraInfo with city
            // set and the other 46 fields null. If all 47 are NULL, extra is null, even for a row
            // inserted with a CommonExtraInfo whose fields were all null.
            final CommonExtraInfo _tmpExtra;
            // The && chain stops at the first non-NULL column. For a row with a time value, the
            // first isNull call is false, and the else branch is taken without checking the other
            // 46.
            if (((_cursor.isNull(_cursorIndexOfTime)) && (_cursor.isNull(_cursorIndexOfDate)) && (_cursor.isNull(_cursorIndexOfLatitude)) && (_cursor.isNull(_cursorIndexOfLongitude)) && (_cursor.isNull(_cursorIndexOfRealMimeType)) && (_cursor.isNull(_cursorIndexOfCity)) && (_cursor.isNull(_cursorIndexOfOrientation)) && (_cursor.isNull(_cursorIndexOfDataTimeOriginal)) && (_cursor.isNull(_cursorIndexOfDigitizedTime)) && (_cursor.isNull(_cursorIndexOfMaker)) && (_cursor.isNull(_cursorIndexOfModel)) && (_cursor.isNull(_cursorIndexOfImageHeight)) && (_cursor.isNull(_cursorIndexOfImageWidth)) && (_cursor.isNull(_cursorIndexOfExposureTime)) && (_cursor.isNull(_cursorIndexOfAperture)) && (_cursor.isNull(_cursorIndexOfIsoSpeedRatings)) && (_cursor.isNull(_cursorIndexOfDateTimeDigitized)) && (_cursor.isNull(_cursorIndexOfSubSecTime)) && (_cursor.isNull(_cursorIndexOfWhiteBalance)) && (_cursor.isNull(_cursorIndexOfFocalLength)) && (_cursor.isNull(_cursorIndexOfProcessingMethod)) && (_cursor.isNull(_cursorIndexOfUserComment)) && (_cursor.isNull(_cursorIndexOfAlbumString)) && (_cursor.isNull(_cursorIndexOfArtistString)) && (_cursor.isNull(_cursorIndexOfTitleString)) && (_cursor.isNull(_cursorIndexOfMimetypeString)) && (_cursor.isNull(_cursorIndexOfDuration)) && (_cursor.isNull(_cursorIndexOfBitrate)) && (_cursor.isNull(_cursorIndexOfVideoWidth)) && (_cursor.isNull(_cursorIndexOfVideoHeight)) && (_cursor.isNull(_cursorIndexOfNumTracks)) && (_cursor.isNull(_cursorIndexOfDiscNumber)) && (_cursor.isNull(_cursorIndexOfAlbumArtist)) && (_cursor.isNull(_cursorIndexOfAuthor)) && (_cursor.isNull(_cursorIndexOfCdTrackNumber)) && (_cursor.isNull(_cursorIndexOfCaptureFrameRate)) && (_cursor.isNull(_cursorIndexOfCompilation)) && (_cursor.isNull(_cursorIndexOfComposer)) && (_cursor.isNull(_cursorIndexOfGenre)) && (_cursor.isNull(_cursorIndexOfHasAudio)) && (_cursor.isNull(_cursorIndexOfHasVideo)) && (_cursor.isNull(_cursorIndexOfVideoRotation)) && (_cursor.isNull(_cursorIndexOfWriter)) && (_cursor.isNull(_cursorIndexOfYear)) && (_cursor.isNull(_cursorIndexOfClosestSync)) && (_cursor.isNull(_cursorIndexOfClosest)) && (_cursor.isNull(_cursorIndexOfPreviousSync)))) {
              _tmpExtra = null;
            } else {
              // Numeric extra columns are read into boxed Long, Integer or Double values, so a
              // NULL column stays null instead of turning into 0.
              final Long _tmpTime;
              if (_cursor.isNull(_cursorIndexOfTime)) {
                _tmpTime = null;
              } else {
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
              }
              final String _tmpDate;
              if (_cursor.isNull(_cursorIndexOfDate)) {
                _tmpDate = null;
              } else {
                _tmpDate = _cursor.getString(_cursorIndexOfDate);
              }
              // Latitude and longitude come back as Doubles through getDouble, mirroring
              // bindDouble on insert. A row with only one of them set gives one number and one
              // null.
              final Double _tmpLatitude;
              if (_cursor.isNull(_cursorIndexOfLatitude)) {
                _tmpLatitude = null;
              } else {
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
              }
              final Double _tmpLongitude;
              if (_cursor.isNull(_cursorIndexOfLongitude)) {
                _tmpLongitude = null;
              } else {
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
              }
              final String _tmpRealMimeType;
              if (_cursor.isNull(_cursorIndexOfRealMimeType)) {
                _tmpRealMimeType = null;
              } else {
                _tmpRealMimeType = _cursor.getString(_cursorIndexOfRealMimeType);
              }
              final String _tmpCity;
              if (_cursor.isNull(_cursorIndexOfCity)) {
                _tmpCity = null;
              } else {
                _tmpCity = _cursor.getString(_cursorIndexOfCity);
              }
              // Orientation, like the image and video sizes and rotation further down, is read
              // with getInt into an Integer. Every numeric extra value except time and duration
              // comes back as an int-sized Integer.
              final Integer _tmpOrientation;
              if (_cursor.isNull(_cursorIndexOfOrientation)) {
                _tmpOrientation = null;
              } else {
                _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
              }
              final String _tmpDataTimeOriginal;
              if (_cursor.isNull(_cursorIndexOfDataTimeOriginal)) {
                _tmpDataTimeOriginal = null;
              } else {
                _tmpDataTimeOriginal = _cursor.getString(_cursorIndexOfDataTimeOriginal);
              }
              final String _tmpDigitizedTime;
              if (_cursor.isNull(_cursorIndexOfDigitizedTime)) {
                _tmpDigitizedTime = null;
              } else {
                _tmpDigitizedTime = _cursor.getString(_cursorIndexOfDigitizedTime);
              }
              final String _tmpMaker;
              if (_cursor.isNull(_cursorIndexOfMaker)) {
                _tmpMaker = null;
              } else {
                _tmpMaker = _cursor.getString(_cursorIndexOfMaker);
              }
              final String _tmpModel;
              if (_cursor.isNull(_cursorIndexOfModel)) {
                _tmpModel = null;
              } else {
                _tmpModel = _cursor.getString(_cursorIndexOfModel);
              }
              final Integer _tmpImageHeight;
              if (_cursor.isNull(_cursorIndexOfImageHeight)) {
                _tmpImageHeight = null;
              } else {
                _tmpImageHeight = _cursor.getInt(_cursorIndexOfImageHeight);
              }
              final Integer _tmpImageWidth;
              if (_cursor.isNull(_cursorIndexOfImageWidth)) {
                _tmpImageWidth = null;
              } else {
                _tmpImageWidth = _cursor.getInt(_cursorIndexOfImageWidth);
              }
              final String _tmpExposureTime;
              if (_cursor.isNull(_cursorIndexOfExposureTime)) {
                _tmpExposureTime = null;
              } else {
                _tmpExposureTime = _cursor.getString(_cursorIndexOfExposureTime);
              }
              final String _tmpAperture;
              if (_cursor.isNull(_cursorIndexOfAperture)) {
                _tmpAperture = null;
              } else {
                _tmpAperture = _cursor.getString(_cursorIndexOfAperture);
              }
              final String _tmpIsoSpeedRatings;
              if (_cursor.isNull(_cursorIndexOfIsoSpeedRatings)) {
                _tmpIsoSpeedRatings = null;
              } else {
                _tmpIsoSpeedRatings = _cursor.getString(_cursorIndexOfIsoSpeedRatings);
              }
              final String _tmpDateTimeDigitized;
              if (_cursor.isNull(_cursorIndexOfDateTimeDigitized)) {
                _tmpDateTimeDigitized = null;
              } else {
                _tmpDateTimeDigitized = _cursor.getString(_cursorIndexOfDateTimeDigitized);
              }
              final String _tmpSubSecTime;
              if (_cursor.isNull(_cursorIndexOfSubSecTime)) {
                _tmpSubSecTime = null;
              } else {
                _tmpSubSecTime = _cursor.getString(_cursorIndexOfSubSecTime);
              }
              final String _tmpWhiteBalance;
              if (_cursor.isNull(_cursorIndexOfWhiteBalance)) {
                _tmpWhiteBalance = null;
              } else {
                _tmpWhiteBalance = _cursor.getString(_cursorIndexOfWhiteBalance);
              }
              final String _tmpFocalLength;
              if (_cursor.isNull(_cursorIndexOfFocalLength)) {
                _tmpFocalLength = null;
              } else {
                _tmpFocalLength = _cursor.getString(_cursorIndexOfFocalLength);
              }
              final String _tmpProcessingMethod;
              if (_cursor.isNull(_cursorIndexOfProcessingMethod)) {
                _tmpProcessingMethod = null;
              } else {
                _tmpProcessingMethod = _cursor.getString(_cursorIndexOfProcessingMethod);
              }
              final String _tmpUserComment;
              if (_cursor.isNull(_cursorIndexOfUserComment)) {
                _tmpUserComment = null;
              } else {
                _tmpUserComment = _cursor.getString(_cursorIndexOfUserComment);
              }
              final String _tmpAlbumString;
              if (_cursor.isNull(_cursorIndexOfAlbumString)) {
                _tmpAlbumString = null;
              } else {
                _tmpAlbumString = _cursor.getString(_cursorIndexOfAlbumString);
              }
              final String _tmpArtistString;
              if (_cursor.isNull(_cursorIndexOfArtistString)) {
                _tmpArtistString = null;
              } else {
                _tmpArtistString = _cursor.getString(_cursorIndexOfArtistString);
              }
              final String _tmpTitleString;
              if (_cursor.isNull(_cursorIndexOfTitleString)) {
                _tmpTitleString = null;
              } else {
                _tmpTitleString = _cursor.getString(_cursorIndexOfTitleString);
              }
              final String _tmpMimetypeString;
              if (_cursor.isNull(_cursorIndexOfMimetypeString)) {
                _tmpMimetypeString = null;
              } else {
                _tmpMimetypeString = _cursor.getString(_cursorIndexOfMimetypeString);
              }
              // Duration is read with getLong into a Long, so its full 64-bit range survives the
              // round trip from bindLong.
              final Long _tmpDuration;
              if (_cursor.isNull(_cursorIndexOfDuration)) {
                _tmpDuration = null;
              } else {
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
              }
              // Bitrate, video width and video height are read with getInt and boxed as Integers.
              // Like the other extra columns, each stays null when its column is NULL.
              final Integer _tmpBitrate;
              if (_cursor.isNull(_cursorIndexOfBitrate)) {
                _tmpBitrate = null;
              } else {
                _tmpBitrate = _cursor.getInt(_cursorIndexOfBitrate);
              }
              final Integer _tmpVideoWidth;
              if (_cursor.isNull(_cursorIndexOfVideoWidth)) {
                _tmpVideoWidth = null;
              } else {
                _tmpVideoWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
              }
              final Integer _tmpVideoHeight;
              if (_cursor.isNull(_cursorIndexOfVideoHeight)) {
                _tmpVideoHeight = null;
              } else {
                _tmpVideoHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
              }
              final String _tmpNumTracks;
              if (_cursor.isNull(_cursorIndexOfNumTracks)) {
                _tmpNumTracks = null;
              } else {
                _tmpNumTracks = _cursor.getString(_cursorIndexOfNumTracks);
              }
              final String _tmpDiscNumber;
              if (_cursor.isNull(_cursorIndexOfDiscNumber)) {
                _tmpDiscNumber = null;
              } else {
                _tmpDiscNumber = _cursor.getString(_cursorIndexOfDiscNumber);
              }
              final String _tmpAlbumArtist;
              if (_cursor.isNull(_cursorIndexOfAlbumArtist)) {
                _tmpAlbumArtist = null;
              } else {
                _tmpAlbumArtist = _cursor.getString(_cursorIndexOfAlbumArtist);
              }
              final String _tmpAuthor;
              if (_cursor.isNull(_cursorIndexOfAuthor)) {
                _tmpAuthor = null;
              } else {
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
              }
              final String _tmpCdTrackNumber;
              if (_cursor.isNull(_cursorIndexOfCdTrackNumber)) {
                _tmpCdTrackNumber = null;
              } else {
                _tmpCdTrackNumber = _cursor.getString(_cursorIndexOfCdTrackNumber);
              }
              final String _tmpCaptureFrameRate;
              if (_cursor.isNull(_cursorIndexOfCaptureFrameRate)) {
                _tmpCaptureFrameRate = null;
              } else {
                _tmpCaptureFrameRate = _cursor.getString(_cursorIndexOfCaptureFrameRate);
              }
              final String _tmpCompilation;
              if (_cursor.isNull(_cursorIndexOfCompilation)) {
                _tmpCompilation = null;
              } else {
                _tmpCompilation = _cursor.getString(_cursorIndexOfCompilation);
              }
              final String _tmpComposer;
              if (_cursor.isNull(_cursorIndexOfComposer)) {
                _tmpComposer = null;
              } else {
                _tmpComposer = _cursor.getString(_cursorIndexOfComposer);
              }
              final String _tmpGenre;
              if (_cursor.isNull(_cursorIndexOfGenre)) {
                _tmpGenre = null;
              } else {
                _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
              }
              // has_audio: a stored integer becomes a Boolean, with 0 meaning false and any other
              // value true, so a stored 2 also reads as true. NULL stays null, so the three-state
              // value written on insert comes back unchanged.
              final Boolean _tmpHasAudio;
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfHasAudio)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfHasAudio);
              }
              _tmpHasAudio = _tmp == null ? null : _tmp != 0;
              // has_video is decoded the same way through its own temporary, so a NULL in
              // has_audio does not affect it. A stored 0 here gives Boolean false, not null.
              final Boolean _tmpHasVideo;
              final Integer _tmp_1;
              if (_cursor.isNull(_cursorIndexOfHasVideo)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getInt(_cursorIndexOfHasVideo);
              }
              _tmpHasVideo = _tmp_1 == null ? null : _tmp_1 != 0;
              final Integer _tmpVideoRotation;
              if (_cursor.isNull(_cursorIndexOfVideoRotation)) {
                _tmpVideoRotation = null;
              } else {
                _tmpVideoRotation = _cursor.getInt(_cursorIndexOfVideoRotation);
              }
              final String _tmpWriter;
              if (_cursor.isNull(_cursorIndexOfWriter)) {
                _tmpWriter = null;
              } else {
                _tmpWriter = _cursor.getString(_cursorIndexOfWriter);
              }
              final String _tmpYear;
              if (_cursor.isNull(_cursorIndexOfYear)) {
                _tmpYear = null;
              } else {
                _tmpYear = _cursor.getString(_cursorIndexOfYear);
              }
              final String _tmpClosestSync;
              if (_cursor.isNull(_cursorIndexOfClosestSync)) {
                _tmpClosestSync = null;
              } else {
                _tmpClosestSync = _cursor.getString(_cursorIndexOfClosestSync);
              }
              final String _tmpClosest;
              if (_cursor.isNull(_cursorIndexOfClosest)) {
                _tmpClosest = null;
              } else {
                _tmpClosest = _cursor.getString(_cursorIndexOfClosest);
              }
              final String _tmpPreviousSync;
              if (_cursor.isNull(_cursorIndexOfPreviousSync)) {
                _tmpPreviousSync = null;
              } else {
                _tmpPreviousSync = _cursor.getString(_cursorIndexOfPreviousSync);
              }
              // The constructor arguments follow the column order of placeholders 8 to 54 in the
              // insert statement. A new extra value has to sit at the same position in both lists,
              // or values shift into the wrong fields.
              _tmpExtra = new CommonExtraInfo(_tmpTime,_tmpDate,_tmpLatitude,_tmpLongitude,_tmpRealMimeType,_tmpCity,_tmpOrientation,_tmpDataTimeOriginal,_tmpDigitizedTime,_tmpMaker,_tmpModel,_tmpImageHeight,_tmpImageWidth,_tmpExposureTime,_tmpAperture,_tmpIsoSpeedRatings,_tmpDateTimeDigitized,_tmpSubSecTime,_tmpWhiteBalance,_tmpFocalLength,_tmpProcessingMethod,_tmpUserComment,_tmpAlbumString,_tmpArtistString,_tmpTitleString,_tmpMimetypeString,_tmpDuration,_tmpBitrate,_tmpVideoWidth,_tmpVideoHeight,_tmpNumTracks,_tmpDiscNumber,_tmpAlbumArtist,_tmpAuthor,_tmpCdTrackNumber,_tmpCaptureFrameRate,_tmpCompilation,_tmpComposer,_tmpGenre,_tmpHasAudio,_tmpHasVideo,_tmpVideoRotation,_tmpWriter,_tmpYear,_tmpClosestSync,_tmpClosest,_tmpPreviousSync);
            }
            // FileEntity gets the seven base values in their column order, plus the extra info,
            // which is either null or the object just built.
            _result = new FileEntity(_tmpMd5,_tmpPath,_tmpSize,_tmpMimeType,_tmpThumbnailPath,_tmpCreateTime,_tmpUpdateTime,_tmpExtra);
          } else {
            _result = null;
          }
          // The result is returned from inside the try, and the finally block still closes the
          // cursor and releases the statement before the value reaches the coroutine.
          return _result;
        } finally {
          // The cursor is closed first, then the statement is released back to Room's pool. After
          // release the RoomSQLiteQuery must not be used again, which is why each call acquires
          // its own instead of keeping one in a field.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Fetches every record whose md5 is in the array with a single query and resolves to a list in
  // the order the cursor returns rows, which need not match the array order. A key with no row
  // adds nothing, so the list can be shorter than the array.
  @Override
  public Object getFileRecord(final String[] md5s, final Continuation<? super List<FileEntity>> continuation) {
    // The SQL text is built on each call because the number of placeholders in the IN list depends
    // on how many keys are passed.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM file_entity WHERE md5 IN (");
    final int _inputSize = md5s.length;
    // appendPlaceholders writes one ? per key, separated by commas. For three keys the SQL is
    // SELECT * FROM file_entity WHERE md5 IN (?,?,?). A zero-length array gives IN () with no
    // bound arguments. A null array throws at md5s.length before any statement is acquired.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of keys. The 0 + shows that no fixed arguments come
    // before the IN list, so the list starts at position 1.
    final int _argCount = 0 + _inputSize;
    // The pooled statement is acquired with exactly as many argument slots as the SQL has
    // placeholders. The binding loop below fills positions 1 to _argCount and no others.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding positions start at 1, so array element i binds at position i + 1. A null element
    // binds NULL, which matches no row, and the other keys still match as usual.
    for (String _item : md5s) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The cancellation signal is created before execute so that cancelling the coroutine can reach
    // it while the query runs.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FileEntity>>() {
      @Override
      public List<FileEntity> call() throws Exception {
        // This is the same cursor setup as the single-key lookup, but every row is kept, and the
        // whole loop runs while the cursor is open.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once per query, not once per row. The loop below reuses
          // these 54 positions for every row, and a missing column throws before any row is read.
          final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mine_type");
          final int _cursorIndexOfThumbnailPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_path");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfRealMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "real_mime_type");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
          final int _cursorIndexOfDataTimeOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeOriginal");
          final int _cursorIndexOfDigitizedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "digitizedTime");
          final int _cursorIndexOfMaker = CursorUtil.getColumnIndexOrThrow(_cursor, "maker");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfImageHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "imageHeight");
          final int _cursorIndexOfImageWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "imageWidth");
          final int _cursorIndexOfExposureTime = CursorUtil.getColumnIndexOrThrow(_cursor, "exposureTime");
          final int _cursorIndexOfAperture = CursorUtil.getColumnIndexOrThrow(_cursor, "aperture");
          final int _cursorIndexOfIsoSpeedRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "isoSpeedRatings");
          final int _cursorIndexOfDateTimeDigitized = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeDigitized");
          final int _cursorIndexOfSubSecTime = CursorUtil.getColumnIndexOrThrow(_cursor, "subSecTime");
          final int _cursorIndexOfWhiteBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "whiteBalance");
          final int _cursorIndexOfFocalLength = CursorUtil.getColumnIndexOrThrow(_cursor, "focalLength");
          final int _cursorIndexOfProcessingMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "processingMethod");
          final int _cursorIndexOfUserComment = CursorUtil.getColumnIndexOrThrow(_cursor, "user_comment");
          final int _cursorIndexOfAlbumString = CursorUtil.getColumnIndexOrThrow(_cursor, "album_string");
          final int _cursorIndexOfArtistString = CursorUtil.getColumnIndexOrThrow(_cursor, "artist_string");
          final int _cursorIndexOfTitleString = CursorUtil.getColumnIndexOrThrow(_cursor, "title_string");
          final int _cursorIndexOfMimetypeString = CursorUtil.getColumnIndexOrThrow(_cursor, "mimetype_string");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
          final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "video_width");
          final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "video_height");
          final int _cursorIndexOfNumTracks = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tracks");
          final int _cursorIndexOfDiscNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "disc_number");
          final int _cursorIndexOfAlbumArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "album_artist");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          final int _cursorIndexOfCdTrackNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cd_track_number");
          final int _cursorIndexOfCaptureFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "capture_frame_rate");
          final int _cursorIndexOfCompilation = CursorUtil.getColumnIndexOrThrow(_cursor, "compilation");
          final int _cursorIndexOfComposer = CursorUtil.getColumnIndexOrThrow(_cursor, "composer");
          final int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
          final int _cursorIndexOfHasAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "has_audio");
          final int _cursorIndexOfHasVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "has_video");
          final int _cursorIndexOfVideoRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "video_rotation");
          final int _cursorIndexOfWriter = CursorUtil.getColumnIndexOrThrow(_cursor, "writer");
          final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
          final int _cursorIndexOfClosestSync = CursorUtil.getColumnIndexOrThrow(_cursor, "closest_sync");
          final int _cursorIndexOfClosest = CursorUtil.getColumnIndexOrThrow(_cursor, "closest");
          final int _cursorIndexOfPreviousSync = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_sync");
          // The list is sized in advance to the cursor's row count. Repeated keys in the input do
          // not create repeated entries, because IN matches each stored row at most once; for
          // example, keys [x, x] with one stored row x give a list of one.
          final List<FileEntity> _result = new ArrayList<FileEntity>(_cursor.getCount());
          // moveToNext starts before the first row, so the loop visits each row exactly once. An
          // empty result leaves an empty list rather than null.
          while (_cursor.moveToNext()) {
            final FileEntity _item_1;
            final String _tmpMd5;
            if (_cursor.isNull(_cursorIndexOfMd5)) {
              _tmpMd5 = null;
            } else {
              _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
            }
            final String _tmpPath;
            if (_cursor.isNull(_cursorIndexOfPath)) {
              _tmpPath = null;
            } else {
              _tmpPath = _cursor.getString(_cursorIndexOfPath);
            }
            final long _tmpSize;
            // The three base numbers are read without a null check, like in the single lookup,
            // because insert always writes them as longs.
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            final String _tmpMimeType;
            if (_cursor.isNull(_cursorIndexOfMimeType)) {
              _tmpMimeType = null;
            } else {
              _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            }
            final String _tmpThumbnailPath;
            if (_cursor.isNull(_cursorIndexOfThumbnailPath)) {
              _tmpThumbnailPath = null;
            } else {
              _tmpThumbnailPath = _cursor.getString(_cursorIndexOfThumbnailPath);
            }
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            // For each row, extra is rebuilt or left null by the same all-47-NULL test, so one
            // list can mix entities with and without extra info.
            final CommonExtraInfo _tmpExtra;
            // Every extra column is tested for NULL. One non-NULL column is enough to build a
            // CommonExtraInfo for that row, with the remaining fields null.
            if (((_cursor.isNull(_cursorIndexOfTime)) && (_cursor.isNull(_cursorIndexOfDate)) && (_cursor.isNull(_cursorIndexOfLatitude)) && (_cursor.isNull(_cursorIndexOfLongitude)) && (_cursor.isNull(_cursorIndexOfRealMimeType)) && (_cursor.isNull(_cursorIndexOfCity)) && (_cursor.isNull(_cursorIndexOfOrientation)) && (_cursor.isNull(_cursorIndexOfDataTimeOriginal)) && (_cursor.isNull(_cursorIndexOfDigitizedTime)) && (_cursor.isNull(_cursorIndexOfMaker)) && (_cursor.isNull(_cursorIndexOfModel)) && (_cursor.isNull(_cursorIndexOfImageHeight)) && (_cursor.isNull(_cursorIndexOfImageWidth)) && (_cursor.isNull(_cursorIndexOfExposureTime)) && (_cursor.isNull(_cursorIndexOfAperture)) && (_cursor.isNull(_cursorIndexOfIsoSpeedRatings)) && (_cursor.isNull(_cursorIndexOfDateTimeDigitized)) && (_cursor.isNull(_cursorIndexOfSubSecTime)) && (_cursor.isNull(_cursorIndexOfWhiteBalance)) && (_cursor.isNull(_cursorIndexOfFocalLength)) && (_cursor.isNull(_cursorIndexOfProcessingMethod)) && (_cursor.isNull(_cursorIndexOfUserComment)) && (_cursor.isNull(_cursorIndexOfAlbumString)) && (_cursor.isNull(_cursorIndexOfArtistString)) && (_cursor.isNull(_cursorIndexOfTitleString)) && (_cursor.isNull(_cursorIndexOfMimetypeString)) && (_cursor.isNull(_cursorIndexOfDuration)) && (_cursor.isNull(_cursorIndexOfBitrate)) && (_cursor.isNull(_cursorIndexOfVideoWidth)) && (_cursor.isNull(_cursorIndexOfVideoHeight)) && (_cursor.isNull(_cursorIndexOfNumTracks)) && (_cursor.isNull(_cursorIndexOfDiscNumber)) && (_cursor.isNull(_cursorIndexOfAlbumArtist)) && (_cursor.isNull(_cursorIndexOfAuthor)) && (_cursor.isNull(_cursorIndexOfCdTrackNumber)) && (_cursor.isNull(_cursorIndexOfCaptureFrameRate)) && (_cursor.isNull(_cursorIndexOfCompilation)) && (_cursor.isNull(_cursorIndexOfComposer)) && (_cursor.isNull(_cursorIndexOfGenre)) && (_cursor.isNull(_cursorIndexOfHasAudio)) && (_cursor.isNull(_cursorIndexOfHasVideo)) && (_cursor.isNull(_cursorIndexOfVideoRotation)) && (_cursor.isNull(_cursorIndexOfWriter)) && (_cursor.isNull(_cursorIndexOfYear)) && (_cursor.isNull(_cursorIndexOfClosestSync)) && (_cursor.isNull(_cursorIndexOfClosest)) && (_cursor.isNull(_cursorIndexOfPreviousSync)))) {
              _tmpExtra = null;
            } else {
              final Long _tmpTime;
              if (_cursor.isNull(_cursorIndexOfTime)) {
                _tmpTime = null;
              } else {
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
              }
              final String _tmpDate;
              if (_cursor.isNull(_cursorIndexOfDate)) {
                _tmpDate = null;
              } else {
                _tmpDate = _cursor.getString(_cursorIndexOfDate);
              }
              final Double _tmpLatitude;
              if (_cursor.isNull(_cursorIndexOfLatitude)) {
                _tmpLatitude = null;
              } else {
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
              }
              final Double _tmpLongitude;
              if (_cursor.isNull(_cursorIndexOfLongitude)) {
                _tmpLongitude = null;
              } else {
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
              }
              final String _tmpRealMimeType;
              if (_cursor.isNull(_cursorIndexOfRealMimeType)) {
                _tmpRealMimeType = null;
              } else {
                _tmpRealMimeType = _cursor.getString(_cursorIndexOfRealMimeType);
              }
              final String _tmpCity;
              if (_cursor.isNull(_cursorIndexOfCity)) {
                _tmpCity = null;
              } else {
                _tmpCity = _cursor.getString(_cursorIndexOfCity);
              }
              final Integer _tmpOrientation;
              if (_cursor.isNull(_cursorIndexOfOrientation)) {
                _tmpOrientation = null;
              } else {
                _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
              }
              final String _tmpDataTimeOriginal;
              if (_cursor.isNull(_cursorIndexOfDataTimeOriginal)) {
                _tmpDataTimeOriginal = null;
              } else {
                _tmpDataTimeOriginal = _cursor.getString(_cursorIndexOfDataTimeOriginal);
              }
              final String _tmpDigitizedTime;
              if (_cursor.isNull(_cursorIndexOfDigitizedTime)) {
                _tmpDigitizedTime = null;
              } else {
                _tmpDigitizedTime = _cursor.getString(_cursorIndexOfDigitizedTime);
              }
              final String _tmpMaker;
              if (_cursor.isNull(_cursorIndexOfMaker)) {
                _tmpMaker = null;
              } else {
                _tmpMaker = _cursor.getString(_cursorIndexOfMaker);
              }
              final String _tmpModel;
              if (_cursor.isNull(_cursorIndexOfModel)) {
                _tmpModel = null;
              } else {
                _tmpModel = _cursor.getString(_cursorIndexOfModel);
              }
              final Integer _tmpImageHeight;
              if (_cursor.isNull(_cursorIndexOfImageHeight)) {
                _tmpImageHeight = null;
              } else {
                _tmpImageHeight = _cursor.getInt(_cursorIndexOfImageHeight);
              }
              final Integer _tmpImageWidth;
              if (_cursor.isNull(_cursorIndexOfImageWidth)) {
                _tmpImageWidth = null;
              } else {
                _tmpImageWidth = _cursor.getInt(_cursorIndexOfImageWidth);
              }
              final String _tmpExposureTime;
              if (_cursor.isNull(_cursorIndexOfExposureTime)) {
                _tmpExposureTime = null;
              } else {
                _tmpExposureTime = _cursor.getString(_cursorIndexOfExposureTime);
              }
              final String _tmpAperture;
              if (_cursor.isNull(_cursorIndexOfAperture)) {
                _tmpAperture = null;
              } else {
                _tmpAperture = _cursor.getString(_cursorIndexOfAperture);
              }
              final String _tmpIsoSpeedRatings;
              if (_cursor.isNull(_cursorIndexOfIsoSpeedRatings)) {
                _tmpIsoSpeedRatings = null;
              } else {
                _tmpIsoSpeedRatings = _cursor.getString(_cursorIndexOfIsoSpeedRatings);
              }
              final String _tmpDateTimeDigitized;
              if (_cursor.isNull(_cursorIndexOfDateTimeDigitized)) {
                _tmpDateTimeDigitized = null;
              } else {
                _tmpDateTimeDigitized = _cursor.getString(_cursorIndexOfDateTimeDigitized);
              }
              final String _tmpSubSecTime;
              if (_cursor.isNull(_cursorIndexOfSubSecTime)) {
                _tmpSubSecTime = null;
              } else {
                _tmpSubSecTime = _cursor.getString(_cursorIndexOfSubSecTime);
              }
              final String _tmpWhiteBalance;
              if (_cursor.isNull(_cursorIndexOfWhiteBalance)) {
                _tmpWhiteBalance = null;
              } else {
                _tmpWhiteBalance = _cursor.getString(_cursorIndexOfWhiteBalance);
              }
              final String _tmpFocalLength;
              if (_cursor.isNull(_cursorIndexOfFocalLength)) {
                _tmpFocalLength = null;
              } else {
                _tmpFocalLength = _cursor.getString(_cursorIndexOfFocalLength);
              }
              final String _tmpProcessingMethod;
              if (_cursor.isNull(_cursorIndexOfProcessingMethod)) {
                _tmpProcessingMethod = null;
              } else {
                _tmpProcessingMethod = _cursor.getString(_cursorIndexOfProcessingMethod);
              }
              final String _tmpUserComment;
              if (_cursor.isNull(_cursorIndexOfUserComment)) {
                _tmpUserComment = null;
              } else {
                _tmpUserComment = _cursor.getString(_cursorIndexOfUserComment);
              }
              final String _tmpAlbumString;
              if (_cursor.isNull(_cursorIndexOfAlbumString)) {
                _tmpAlbumString = null;
              } else {
                _tmpAlbumString = _cursor.getString(_cursorIndexOfAlbumString);
              }
              final String _tmpArtistString;
              if (_cursor.isNull(_cursorIndexOfArtistString)) {
                _tmpArtistString = null;
              } else {
                _tmpArtistString = _cursor.getString(_cursorIndexOfArtistString);
              }
              final String _tmpTitleString;
              if (_cursor.isNull(_cursorIndexOfTitleString)) {
                _tmpTitleString = null;
              } else {
                _tmpTitleString = _cursor.getString(_cursorIndexOfTitleString);
              }
              final String _tmpMimetypeString;
              if (_cursor.isNull(_cursorIndexOfMimetypeString)) {
                _tmpMimetypeString = null;
              } else {
                _tmpMimetypeString = _cursor.getString(_cursorIndexOfMimetypeString);
              }
              final Long _tmpDuration;
              if (_cursor.isNull(_cursorIndexOfDuration)) {
                _tmpDuration = null;
              } else {
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
              }
              final Integer _tmpBitrate;
              if (_cursor.isNull(_cursorIndexOfBitrate)) {
                _tmpBitrate = null;
              } else {
                _tmpBitrate = _cursor.getInt(_cursorIndexOfBitrate);
              }
              final Integer _tmpVideoWidth;
              if (_cursor.isNull(_cursorIndexOfVideoWidth)) {
                _tmpVideoWidth = null;
              } else {
                _tmpVideoWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
              }
              final Integer _tmpVideoHeight;
              if (_cursor.isNull(_cursorIndexOfVideoHeight)) {
                _tmpVideoHeight = null;
              } else {
                _tmpVideoHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
              }
              final String _tmpNumTracks;
              if (_cursor.isNull(_cursorIndexOfNumTracks)) {
                _tmpNumTracks = null;
              } else {
                _tmpNumTracks = _cursor.getString(_cursorIndexOfNumTracks);
              }
              final String _tmpDiscNumber;
              if (_cursor.isNull(_cursorIndexOfDiscNumber)) {
                _tmpDiscNumber = null;
              } else {
                _tmpDiscNumber = _cursor.getString(_cursorIndexOfDiscNumber);
              }
              final String _tmpAlbumArtist;
              if (_cursor.isNull(_cursorIndexOfAlbumArtist)) {
                _tmpAlbumArtist = null;
              } else {
                _tmpAlbumArtist = _cursor.getString(_cursorIndexOfAlbumArtist);
              }
              final String _tmpAuthor;
              if (_cursor.isNull(_cursorIndexOfAuthor)) {
                _tmpAuthor = null;
              } else {
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
              }
              final String _tmpCdTrackNumber;
              if (_cursor.isNull(_cursorIndexOfCdTrackNumber)) {
                _tmpCdTrackNumber = null;
              } else {
                _tmpCdTrackNumber = _cursor.getString(_cursorIndexOfCdTrackNumber);
              }
              final String _tmpCaptureFrameRate;
              if (_cursor.isNull(_cursorIndexOfCaptureFrameRate)) {
                _tmpCaptureFrameRate = null;
              } else {
                _tmpCaptureFrameRate = _cursor.getString(_cursorIndexOfCaptureFrameRate);
              }
              final String _tmpCompilation;
              if (_cursor.isNull(_cursorIndexOfCompilation)) {
                _tmpCompilation = null;
              } else {
                _tmpCompilation = _cursor.getString(_cursorIndexOfCompilation);
              }
              final String _tmpComposer;
              if (_cursor.isNull(_cursorIndexOfComposer)) {
                _tmpComposer = null;
              } else {
                _tmpComposer = _cursor.getString(_cursorIndexOfComposer);
              }
              final String _tmpGenre;
              if (_cursor.isNull(_cursorIndexOfGenre)) {
                _tmpGenre = null;
              } else {
                _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
              }
              // has_audio is decoded per row from its stored integer: NULL gives null, 0 gives
              // false, and any other number gives true.
              final Boolean _tmpHasAudio;
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfHasAudio)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfHasAudio);
              }
              _tmpHasAudio = _tmp == null ? null : _tmp != 0;
              // has_video uses its own temporary so each row's audio and video values are decoded
              // independently.
              final Boolean _tmpHasVideo;
              final Integer _tmp_1;
              if (_cursor.isNull(_cursorIndexOfHasVideo)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getInt(_cursorIndexOfHasVideo);
              }
              _tmpHasVideo = _tmp_1 == null ? null : _tmp_1 != 0;
              final Integer _tmpVideoRotation;
              if (_cursor.isNull(_cursorIndexOfVideoRotation)) {
                _tmpVideoRotation = null;
              } else {
                _tmpVideoRotation = _cursor.getInt(_cursorIndexOfVideoRotation);
              }
              final String _tmpWriter;
              if (_cursor.isNull(_cursorIndexOfWriter)) {
                _tmpWriter = null;
              } else {
                _tmpWriter = _cursor.getString(_cursorIndexOfWriter);
              }
              final String _tmpYear;
              if (_cursor.isNull(_cursorIndexOfYear)) {
                _tmpYear = null;
              } else {
                _tmpYear = _cursor.getString(_cursorIndexOfYear);
              }
              final String _tmpClosestSync;
              if (_cursor.isNull(_cursorIndexOfClosestSync)) {
                _tmpClosestSync = null;
              } else {
                _tmpClosestSync = _cursor.getString(_cursorIndexOfClosestSync);
              }
              final String _tmpClosest;
              if (_cursor.isNull(_cursorIndexOfClosest)) {
                _tmpClosest = null;
              } else {
                _tmpClosest = _cursor.getString(_cursorIndexOfClosest);
              }
              final String _tmpPreviousSync;
              if (_cursor.isNull(_cursorIndexOfPreviousSync)) {
                _tmpPreviousSync = null;
              } else {
                _tmpPreviousSync = _cursor.getString(_cursorIndexOfPreviousSync);
              }
              // The argument order here matches placeholders 8 to 54 of the insert statement.
              // Reordering the extra columns in one place without the others would scramble every
              // row in the list.
              _tmpExtra = new CommonExtraInfo(_tmpTime,_tmpDate,_tmpLatitude,_tmpLongitude,_tmpRealMimeType,_tmpCity,_tmpOrientation,_tmpDataTimeOriginal,_tmpDigitizedTime,_tmpMaker,_tmpModel,_tmpImageHeight,_tmpImageWidth,_tmpExposureTime,_tmpAperture,_tmpIsoSpeedRatings,_tmpDateTimeDigitized,_tmpSubSecTime,_tmpWhiteBalance,_tmpFocalLength,_tmpProcessingMethod,_tmpUserComment,_tmpAlbumString,_tmpArtistString,_tmpTitleString,_tmpMimetypeString,_tmpDuration,_tmpBitrate,_tmpVideoWidth,_tmpVideoHeight,_tmpNumTracks,_tmpDiscNumber,_tmpAlbumArtist,_tmpAuthor,_tmpCdTrackNumber,_tmpCaptureFrameRate,_tmpCompilation,_tmpComposer,_tmpGenre,_tmpHasAudio,_tmpHasVideo,_tmpVideoRotation,_tmpWriter,_tmpYear,_tmpClosestSync,_tmpClosest,_tmpPreviousSync);
            }
            // Each row becomes its own FileEntity and CommonExtraInfo, so no object is shared
            // between entries of the returned list.
            _item_1 = new FileEntity(_tmpMd5,_tmpPath,_tmpSize,_tmpMimeType,_tmpThumbnailPath,_tmpCreateTime,_tmpUpdateTime,_tmpExtra);
            // Rows are appended in cursor order, and no sorting is applied afterwards.
            _result.add(_item_1);
          }
          // The list is complete before the cursor closes, so callers never see a list still tied
          // to an open cursor.
          return _result;
        } finally {
          // The cleanup order is the same as in the other readers: close the cursor, then return
          // the statement to the pool. Both run even if building an entity throws part way through
          // the rows.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Loads every row of file_entity, with no filter and no ordering, and resolves to a list, which
  // is empty when the table is. The whole table is turned into FileEntity objects at once, so
  // memory use grows with the number of rows.
  @Override
  public Object getAllFileRecord(final Continuation<? super List<FileEntity>> continuation) {
    final String _sql = "SELECT * FROM file_entity";
    // The statement is acquired with zero argument slots because this SQL has no placeholders;
    // nothing is bound before execute.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // As with the lookups, the signal ties cancellation of the calling coroutine to this read.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The read runs with false, outside a transaction, so other writes may run between two calls,
    // and each call sees the table as it is when its query runs.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FileEntity>>() {
      @Override
      public List<FileEntity> call() throws Exception {
        // The cursor covers the whole table. Rows are converted one by one in the loop below while
        // it stays open.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // All 54 column positions are looked up by name once. A table missing any of them throws
          // here instead of returning partly built entities.
          final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mine_type");
          final int _cursorIndexOfThumbnailPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_path");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfRealMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "real_mime_type");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
          final int _cursorIndexOfDataTimeOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeOriginal");
          final int _cursorIndexOfDigitizedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "digitizedTime");
          final int _cursorIndexOfMaker = CursorUtil.getColumnIndexOrThrow(_cursor, "maker");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfImageHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "imageHeight");
          final int _cursorIndexOfImageWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "imageWidth");
          final int _cursorIndexOfExposureTime = CursorUtil.getColumnIndexOrThrow(_cursor, "exposureTime");
          final int _cursorIndexOfAperture = CursorUtil.getColumnIndexOrThrow(_cursor, "aperture");
          final int _cursorIndexOfIsoSpeedRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "isoSpeedRatings");
          final int _cursorIndexOfDateTimeDigitized = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeDigitized");
          final int _cursorIndexOfSubSecTime = CursorUtil.getColumnIndexOrThrow(_cursor, "subSecTime");
          final int _cursorIndexOfWhiteBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "whiteBalance");
          final int _cursorIndexOfFocalLength = CursorUtil.getColumnIndexOrThrow(_cursor, "focalLength");
          final int _cursorIndexOfProcessingMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "processingMethod");
          final int _cursorIndexOfUserComment = CursorUtil.getColumnIndexOrThrow(_cursor, "user_comment");
          final int _cursorIndexOfAlbumString = CursorUtil.getColumnIndexOrThrow(_cursor, "album_string");
          final int _cursorIndexOfArtistString = CursorUtil.getColumnIndexOrThrow(_cursor, "artist_string");
          final int _cursorIndexOfTitleString = CursorUtil.getColumnIndexOrThrow(_cursor, "title_string");
          final int _cursorIndexOfMimetypeString = CursorUtil.getColumnIndexOrThrow(_cursor, "mimetype_string");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
          final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "video_width");
          final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "video_height");
          final int _cursorIndexOfNumTracks = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tracks");
          final int _cursorIndexOfDiscNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "disc_number");
          final int _cursorIndexOfAlbumArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "album_artist");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          final int _cursorIndexOfCdTrackNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cd_track_number");
          final int _cursorIndexOfCaptureFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "capture_frame_rate");
          final int _cursorIndexOfCompilation = CursorUtil.getColumnIndexOrThrow(_cursor, "compilation");
          final int _cursorIndexOfComposer = CursorUtil.getColumnIndexOrThrow(_cursor, "composer");
          final int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
          final int _cursorIndexOfHasAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "has_audio");
          final int _cursorIndexOfHasVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "has_video");
          final int _cursorIndexOfVideoRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "video_rotation");
          final int _cursorIndexOfWriter = CursorUtil.getColumnIndexOrThrow(_cursor, "writer");
          final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
          final int _cursorIndexOfClosestSync = CursorUtil.getColumnIndexOrThrow(_cursor, "closest_sync");
          final int _cursorIndexOfClosest = CursorUtil.getColumnIndexOrThrow(_cursor, "closest");
          final int _cursorIndexOfPreviousSync = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_sync");
          // The list is sized to the table's row count at query time, so a full table load does
          // not have to grow the list while appending.
          final List<FileEntity> _result = new ArrayList<FileEntity>(_cursor.getCount());
          // Each row is visited once from the start. An empty table skips the loop and returns the
          // empty list.
          while (_cursor.moveToNext()) {
            final FileEntity _item;
            final String _tmpMd5;
            if (_cursor.isNull(_cursorIndexOfMd5)) {
              _tmpMd5 = null;
            } else {
              _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
            }
            final String _tmpPath;
            if (_cursor.isNull(_cursorIndexOfPath)) {
              _tmpPath = null;
            } else {
              _tmpPath = _cursor.getString(_cursorIndexOfPath);
            }
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            final String _tmpMimeType;
            if (_cursor.isNull(_cursorIndexOfMimeType)) {
              _tmpMimeType = null;
            } else {
              _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            }
            final String _tmpThumbnailPath;
            if (_cursor.isNull(_cursorIndexOfThumbnailPath)) {
              _tmpThumbnailPath = null;
            } else {
              _tmpThumbnailPath = _cursor.getString(_cursorIndexOfThumbnailPath);
            }
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            final CommonExtraInfo _tmpExtra;
            // The same all-NULL test over the 47 extra columns decides per row whether extra is
            // null or a new CommonExtraInfo.
            if (((_cursor.isNull(_cursorIndexOfTime)) && (_cursor.isNull(_cursorIndexOfDate)) && (_cursor.isNull(_cursorIndexOfLatitude)) && (_cursor.isNull(_cursorIndexOfLongitude)) && (_cursor.isNull(_cursorIndexOfRealMimeType)) && (_cursor.isNull(_cursorIndexOfCity)) && (_cursor.isNull(_cursorIndexOfOrientation)) && (_cursor.isNull(_cursorIndexOfDataTimeOriginal)) && (_cursor.isNull(_cursorIndexOfDigitizedTime)) && (_cursor.isNull(_cursorIndexOfMaker)) && (_cursor.isNull(_cursorIndexOfModel)) && (_cursor.isNull(_cursorIndexOfImageHeight)) && (_cursor.isNull(_cursorIndexOfImageWidth)) && (_cursor.isNull(_cursorIndexOfExposureTime)) && (_cursor.isNull(_cursorIndexOfAperture)) && (_cursor.isNull(_cursorIndexOfIsoSpeedRatings)) && (_cursor.isNull(_cursorIndexOfDateTimeDigitized)) && (_cursor.isNull(_cursorIndexOfSubSecTime)) && (_cursor.isNull(_cursorIndexOfWhiteBalance)) && (_cursor.isNull(_cursorIndexOfFocalLength)) && (_cursor.isNull(_cursorIndexOfProcessingMethod)) && (_cursor.isNull(_cursorIndexOfUserComment)) && (_cursor.isNull(_cursorIndexOfAlbumString)) && (_cursor.isNull(_cursorIndexOfArtistString)) && (_cursor.isNull(_cursorIndexOfTitleString)) && (_cursor.isNull(_cursorIndexOfMimetypeString)) && (_cursor.isNull(_cursorIndexOfDuration)) && (_cursor.isNull(_cursorIndexOfBitrate)) && (_cursor.isNull(_cursorIndexOfVideoWidth)) && (_cursor.isNull(_cursorIndexOfVideoHeight)) && (_cursor.isNull(_cursorIndexOfNumTracks)) && (_cursor.isNull(_cursorIndexOfDiscNumber)) && (_cursor.isNull(_cursorIndexOfAlbumArtist)) && (_cursor.isNull(_cursorIndexOfAuthor)) && (_cursor.isNull(_cursorIndexOfCdTrackNumber)) && (_cursor.isNull(_cursorIndexOfCaptureFrameRate)) && (_cursor.isNull(_cursorIndexOfCompilation)) && (_cursor.isNull(_cursorIndexOfComposer)) && (_cursor.isNull(_cursorIndexOfGenre)) && (_cursor.isNull(_cursorIndexOfHasAudio)) && (_cursor.isNull(_cursorIndexOfHasVideo)) && (_cursor.isNull(_cursorIndexOfVideoRotation)) && (_cursor.isNull(_cursorIndexOfWriter)) && (_cursor.isNull(_cursorIndexOfYear)) && (_cursor.isNull(_cursorIndexOfClosestSync)) && (_cursor.isNull(_cursorIndexOfClosest)) && (_cursor.isNull(_cursorIndexOfPreviousSync)))) {
              _tmpExtra = null;
            } else {
              final Long _tmpTime;
              if (_cursor.isNull(_cursorIndexOfTime)) {
                _tmpTime = null;
              } else {
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
              }
              final String _tmpDate;
              if (_cursor.isNull(_cursorIndexOfDate)) {
                _tmpDate = null;
              } else {
                _tmpDate = _cursor.getString(_cursorIndexOfDate);
              }
              final Double _tmpLatitude;
              if (_cursor.isNull(_cursorIndexOfLatitude)) {
                _tmpLatitude = null;
              } else {
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
              }
              final Double _tmpLongitude;
              if (_cursor.isNull(_cursorIndexOfLongitude)) {
                _tmpLongitude = null;
              } else {
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
              }
              final String _tmpRealMimeType;
              if (_cursor.isNull(_cursorIndexOfRealMimeType)) {
                _tmpRealMimeType = null;
              } else {
                _tmpRealMimeType = _cursor.getString(_cursorIndexOfRealMimeType);
              }
              final String _tmpCity;
              if (_cursor.isNull(_cursorIndexOfCity)) {
                _tmpCity = null;
              } else {
                _tmpCity = _cursor.getString(_cursorIndexOfCity);
              }
              final Integer _tmpOrientation;
              if (_cursor.isNull(_cursorIndexOfOrientation)) {
                _tmpOrientation = null;
              } else {
                _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
              }
              final String _tmpDataTimeOriginal;
              if (_cursor.isNull(_cursorIndexOfDataTimeOriginal)) {
                _tmpDataTimeOriginal = null;
              } else {
                _tmpDataTimeOriginal = _cursor.getString(_cursorIndexOfDataTimeOriginal);
              }
              final String _tmpDigitizedTime;
              if (_cursor.isNull(_cursorIndexOfDigitizedTime)) {
                _tmpDigitizedTime = null;
              } else {
                _tmpDigitizedTime = _cursor.getString(_cursorIndexOfDigitizedTime);
              }
              final String _tmpMaker;
              if (_cursor.isNull(_cursorIndexOfMaker)) {
                _tmpMaker = null;
              } else {
                _tmpMaker = _cursor.getString(_cursorIndexOfMaker);
              }
              final String _tmpModel;
              if (_cursor.isNull(_cursorIndexOfModel)) {
                _tmpModel = null;
              } else {
                _tmpModel = _cursor.getString(_cursorIndexOfModel);
              }
              final Integer _tmpImageHeight;
              if (_cursor.isNull(_cursorIndexOfImageHeight)) {
                _tmpImageHeight = null;
              } else {
                _tmpImageHeight = _cursor.getInt(_cursorIndexOfImageHeight);
              }
              final Integer _tmpImageWidth;
              if (_cursor.isNull(_cursorIndexOfImageWidth)) {
                _tmpImageWidth = null;
              } else {
                _tmpImageWidth = _cursor.getInt(_cursorIndexOfImageWidth);
              }
              final String _tmpExposureTime;
              if (_cursor.isNull(_cursorIndexOfExposureTime)) {
                _tmpExposureTime = null;
              } else {
                _tmpExposureTime = _cursor.getString(_cursorIndexOfExposureTime);
              }
              final String _tmpAperture;
              if (_cursor.isNull(_cursorIndexOfAperture)) {
                _tmpAperture = null;
              } else {
                _tmpAperture = _cursor.getString(_cursorIndexOfAperture);
              }
              final String _tmpIsoSpeedRatings;
              if (_cursor.isNull(_cursorIndexOfIsoSpeedRatings)) {
                _tmpIsoSpeedRatings = null;
              } else {
                _tmpIsoSpeedRatings = _cursor.getString(_cursorIndexOfIsoSpeedRatings);
              }
              final String _tmpDateTimeDigitized;
              if (_cursor.isNull(_cursorIndexOfDateTimeDigitized)) {
                _tmpDateTimeDigitized = null;
              } else {
                _tmpDateTimeDigitized = _cursor.getString(_cursorIndexOfDateTimeDigitized);
              }
              final String _tmpSubSecTime;
              if (_cursor.isNull(_cursorIndexOfSubSecTime)) {
                _tmpSubSecTime = null;
              } else {
                _tmpSubSecTime = _cursor.getString(_cursorIndexOfSubSecTime);
              }
              final String _tmpWhiteBalance;
              if (_cursor.isNull(_cursorIndexOfWhiteBalance)) {
                _tmpWhiteBalance = null;
              } else {
                _tmpWhiteBalance = _cursor.getString(_cursorIndexOfWhiteBalance);
              }
              final String _tmpFocalLength;
              if (_cursor.isNull(_cursorIndexOfFocalLength)) {
                _tmpFocalLength = null;
              } else {
                _tmpFocalLength = _cursor.getString(_cursorIndexOfFocalLength);
              }
              final String _tmpProcessingMethod;
              if (_cursor.isNull(_cursorIndexOfProcessingMethod)) {
                _tmpProcessingMethod = null;
              } else {
                _tmpProcessingMethod = _cursor.getString(_cursorIndexOfProcessingMethod);
              }
              final String _tmpUserComment;
              if (_cursor.isNull(_cursorIndexOfUserComment)) {
                _tmpUserComment = null;
              } else {
                _tmpUserComment = _cursor.getString(_cursorIndexOfUserComment);
              }
              final String _tmpAlbumString;
              if (_cursor.isNull(_cursorIndexOfAlbumString)) {
                _tmpAlbumString = null;
              } else {
                _tmpAlbumString = _cursor.getString(_cursorIndexOfAlbumString);
              }
              final String _tmpArtistString;
              if (_cursor.isNull(_cursorIndexOfArtistString)) {
                _tmpArtistString = null;
              } else {
                _tmpArtistString = _cursor.getString(_cursorIndexOfArtistString);
              }
              final String _tmpTitleString;
              if (_cursor.isNull(_cursorIndexOfTitleString)) {
                _tmpTitleString = null;
              } else {
                _tmpTitleString = _cursor.getString(_cursorIndexOfTitleString);
              }
              final String _tmpMimetypeString;
              if (_cursor.isNull(_cursorIndexOfMimetypeString)) {
                _tmpMimetypeString = null;
              } else {
                _tmpMimetypeString = _cursor.getString(_cursorIndexOfMimetypeString);
              }
              final Long _tmpDuration;
              if (_cursor.isNull(_cursorIndexOfDuration)) {
                _tmpDuration = null;
              } else {
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
              }
              final Integer _tmpBitrate;
              if (_cursor.isNull(_cursorIndexOfBitrate)) {
                _tmpBitrate = null;
              } else {
                _tmpBitrate = _cursor.getInt(_cursorIndexOfBitrate);
              }
              final Integer _tmpVideoWidth;
              if (_cursor.isNull(_cursorIndexOfVideoWidth)) {
                _tmpVideoWidth = null;
              } else {
                _tmpVideoWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
              }
              final Integer _tmpVideoHeight;
              if (_cursor.isNull(_cursorIndexOfVideoHeight)) {
                _tmpVideoHeight = null;
              } else {
                _tmpVideoHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
              }
              final String _tmpNumTracks;
              if (_cursor.isNull(_cursorIndexOfNumTracks)) {
                _tmpNumTracks = null;
              } else {
                _tmpNumTracks = _cursor.getString(_cursorIndexOfNumTracks);
              }
              final String _tmpDiscNumber;
              if (_cursor.isNull(_cursorIndexOfDiscNumber)) {
                _tmpDiscNumber = null;
              } else {
                _tmpDiscNumber = _cursor.getString(_cursorIndexOfDiscNumber);
              }
              final String _tmpAlbumArtist;
              if (_cursor.isNull(_cursorIndexOfAlbumArtist)) {
                _tmpAlbumArtist = null;
              } else {
                _tmpAlbumArtist = _cursor.getString(_cursorIndexOfAlbumArtist);
              }
              final String _tmpAuthor;
              if (_cursor.isNull(_cursorIndexOfAuthor)) {
                _tmpAuthor = null;
              } else {
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
              }
              final String _tmpCdTrackNumber;
              if (_cursor.isNull(_cursorIndexOfCdTrackNumber)) {
                _tmpCdTrackNumber = null;
              } else {
                _tmpCdTrackNumber = _cursor.getString(_cursorIndexOfCdTrackNumber);
              }
              final String _tmpCaptureFrameRate;
              if (_cursor.isNull(_cursorIndexOfCaptureFrameRate)) {
                _tmpCaptureFrameRate = null;
              } else {
                _tmpCaptureFrameRate = _cursor.getString(_cursorIndexOfCaptureFrameRate);
              }
              final String _tmpCompilation;
              if (_cursor.isNull(_cursorIndexOfCompilation)) {
                _tmpCompilation = null;
              } else {
                _tmpCompilation = _cursor.getString(_cursorIndexOfCompilation);
              }
              final String _tmpComposer;
              if (_cursor.isNull(_cursorIndexOfComposer)) {
                _tmpComposer = null;
              } else {
                _tmpComposer = _cursor.getString(_cursorIndexOfComposer);
              }
              final String _tmpGenre;
              if (_cursor.isNull(_cursorIndexOfGenre)) {
                _tmpGenre = null;
              } else {
                _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
              }
              final Boolean _tmpHasAudio;
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfHasAudio)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfHasAudio);
              }
              // The stored integer decodes to a Boolean with the same rule as on the other read
              // paths: null stays null, 0 is false, and any other value is true.
              _tmpHasAudio = _tmp == null ? null : _tmp != 0;
              final Boolean _tmpHasVideo;
              final Integer _tmp_1;
              if (_cursor.isNull(_cursorIndexOfHasVideo)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getInt(_cursorIndexOfHasVideo);
              }
              // has_video is decoded separately from has_audio, so a row may report audio and no
              // video, or leave either one unknown as null.
              _tmpHasVideo = _tmp_1 == null ? null : _tmp_1 != 0;
              final Integer _tmpVideoRotation;
              if (_cursor.isNull(_cursorIndexOfVideoRotation)) {
                _tmpVideoRotation = null;
              } else {
                _tmpVideoRotation = _cursor.getInt(_cursorIndexOfVideoRotation);
              }
              final String _tmpWriter;
              if (_cursor.isNull(_cursorIndexOfWriter)) {
                _tmpWriter = null;
              } else {
                _tmpWriter = _cursor.getString(_cursorIndexOfWriter);
              }
              final String _tmpYear;
              if (_cursor.isNull(_cursorIndexOfYear)) {
                _tmpYear = null;
              } else {
                _tmpYear = _cursor.getString(_cursorIndexOfYear);
              }
              final String _tmpClosestSync;
              if (_cursor.isNull(_cursorIndexOfClosestSync)) {
                _tmpClosestSync = null;
              } else {
                _tmpClosestSync = _cursor.getString(_cursorIndexOfClosestSync);
              }
              final String _tmpClosest;
              if (_cursor.isNull(_cursorIndexOfClosest)) {
                _tmpClosest = null;
              } else {
                _tmpClosest = _cursor.getString(_cursorIndexOfClosest);
              }
              final String _tmpPreviousSync;
              if (_cursor.isNull(_cursorIndexOfPreviousSync)) {
                _tmpPreviousSync = null;
              } else {
                _tmpPreviousSync = _cursor.getString(_cursorIndexOfPreviousSync);
              }
              // Constructor arguments keep the insert column order of placeholders 8 to 54, the
              // same order used by both lookup methods.
              _tmpExtra = new CommonExtraInfo(_tmpTime,_tmpDate,_tmpLatitude,_tmpLongitude,_tmpRealMimeType,_tmpCity,_tmpOrientation,_tmpDataTimeOriginal,_tmpDigitizedTime,_tmpMaker,_tmpModel,_tmpImageHeight,_tmpImageWidth,_tmpExposureTime,_tmpAperture,_tmpIsoSpeedRatings,_tmpDateTimeDigitized,_tmpSubSecTime,_tmpWhiteBalance,_tmpFocalLength,_tmpProcessingMethod,_tmpUserComment,_tmpAlbumString,_tmpArtistString,_tmpTitleString,_tmpMimetypeString,_tmpDuration,_tmpBitrate,_tmpVideoWidth,_tmpVideoHeight,_tmpNumTracks,_tmpDiscNumber,_tmpAlbumArtist,_tmpAuthor,_tmpCdTrackNumber,_tmpCaptureFrameRate,_tmpCompilation,_tmpComposer,_tmpGenre,_tmpHasAudio,_tmpHasVideo,_tmpVideoRotation,_tmpWriter,_tmpYear,_tmpClosestSync,_tmpClosest,_tmpPreviousSync);
            }
            // Base values and extra info combine into one FileEntity per row, exactly as in the
            // lookups, so all three readers return equal objects for the same stored row.
            _item = new FileEntity(_tmpMd5,_tmpPath,_tmpSize,_tmpMimeType,_tmpThumbnailPath,_tmpCreateTime,_tmpUpdateTime,_tmpExtra);
            _result.add(_item);
          }
          // The returned list holds every row of the table at the moment of the query. Later
          // inserts or deletes do not change it.
          return _result;
        } finally {
          // The cursor is closed and the pooled statement released even if converting a row
          // throws, so a failed full load leaves neither resource held.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
