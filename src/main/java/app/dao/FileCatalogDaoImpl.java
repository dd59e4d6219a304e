/*
 * Stores and queries the file_catalog table, one row per path. The constructor builds three
 * adapters: one inserts or replaces whole rows, one deletes by path, and one updates only
 * report_mark; RoomQueries.write runs each of them in a single transaction. Each read binds its
 * arguments into a statement and passes it, with a row mapper, to RoomQueries, which reads the
 * cursor and releases the statement. The full-row mapper and the count mapper are package-visible
 * so that MediaDaoImpl can reuse them. Directory lookups match by path prefix with instr and pick
 * one level with dir_depth.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telvevel.server_base.data.data_source.FileCatalogDao;
import com.telvevel.server_base.model.FileCatalog;
import com.telvevel.server_base.model.FileCatalogCount;
import com.telvevel.server_base.model.FileCatalogReport;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for the file_catalog table, one row per path. Directory rows end with '/', and
 * dir_depth counts the directories above a row, so the children of a row are the rows below its
 * path one level deeper.
 */
public final class FileCatalogDaoImpl implements FileCatalogDao {
  /**
   * The order of these columns fixes bind indexes 1 to 12 in the insertion adapter, so adding or
   * moving a column means changing both.
   */
  private static final String COLUMNS = "`path`,`owner`,`name`,`dir_path`,`dir_depth`,`file_md5`,`mime_type`,`create_time`,`update_time`,`report_mark`,`format_create_time`,`format_update_time`";

  public final RoomDatabase __db;

  public final EntityInsertionAdapter<FileCatalog> __insertionAdapterOfFileCatalog;

  public final EntityDeletionOrUpdateAdapter<FileCatalog> __deletionAdapterOfFileCatalog;

  // Writes report_mark alone, for the partial FileCatalogReport entity.
  public final EntityDeletionOrUpdateAdapter<FileCatalogReport> __updateAdapterOfFileCatalogReportAsFileCatalog;

  public FileCatalogDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileCatalog = new EntityInsertionAdapter<FileCatalog>(__db) {
      @Override
      protected String createQuery() {
        // Twelve placeholders, one for each entry of COLUMNS.
        return "INSERT OR REPLACE INTO `file_catalog` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final FileCatalog entity) {
        statement.bindString(1, entity.getPath());
        statement.bindString(2, entity.getOwner());
        statement.bindString(3, entity.getName());
        statement.bindString(4, entity.getDirPath());
        // dir_depth, create_time, update_time and report_mark bind as integers, and the other
        // columns as text.
        statement.bindLong(5, entity.getDirDepth());
        statement.bindString(6, entity.getFileMd5());
        statement.bindString(7, entity.getMimeType());
        statement.bindLong(8, entity.getCreateTime());
        statement.bindLong(9, entity.getUpdateTime());
        statement.bindLong(10, entity.getReportMark());
        statement.bindString(11, entity.getFormatCreateTime());
        statement.bindString(12, entity.getFormatUpdateTime());
      }
    };
    this.__deletionAdapterOfFileCatalog = new EntityDeletionOrUpdateAdapter<FileCatalog>(__db) {
      @Override
      protected String createQuery() {
        // Only the path of each entity is read for deletion.
        return "DELETE FROM `file_catalog` WHERE `path` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final FileCatalog entity) {
        statement.bindString(1, entity.getPath());
      }
    };
    this.__updateAdapterOfFileCatalogReportAsFileCatalog = new EntityDeletionOrUpdateAdapter<FileCatalogReport>(__db) {
      @Override
      protected String createQuery() {
        // path is set to the same value it is matched on, so the row keeps its key. OR ABORT
        // undoes just this statement on a constraint conflict. A report whose path has no row
        // changes nothing.
        return "UPDATE OR ABORT `file_catalog` SET `path` = ?,`report_mark` = ? WHERE `path` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final FileCatalogReport entity) {
        // Indexes 1 and 3 both take the entity's path: index 1 for the SET clause and index 3 for
        // the WHERE clause.
        statement.bindString(1, entity.getPath());
        statement.bindLong(2, entity.getReportMark());
        statement.bindString(3, entity.getPath());
      }
    };
  }

  /** Maps one row by column name; MediaDaoImpl reads its rows with it too. */
  static FileCatalog __entityCursorConverter_comTelvevelServerBaseModelFileCatalog(final Cursor cursor) {
    // Columns are found by name, so any SELECT that returns these twelve columns can be read,
    // including a join with extra columns. A missing column makes getColumnIndexOrThrow throw.
    return new FileCatalog(
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "path")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "owner")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "name")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "dir_path")),
        cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "dir_depth")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "file_md5")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "mime_type")),
        cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "create_time")),
        cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "update_time")),
        cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "report_mark")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "format_create_time")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "format_update_time")));
  }

  static FileCatalogCount readCount(final Cursor cursor) {
    // Reads column 0, so the count must be the first column the query selects.
    return new FileCatalogCount(cursor.getInt(0));
  }

  @Override
  public Object getFile(final String path, final Continuation<? super FileCatalog> $completion) {
    // Completes with null when no row has this path.
    return RoomQueries.first(__db, RoomQueries.statement("SELECT * FROM file_catalog WHERE path=?", path),
        FileCatalogDaoImpl::__entityCursorConverter_comTelvevelServerBaseModelFileCatalog, $completion);
  }

  @Override
  public Object getFile(final String[] paths, final Continuation<? super List<FileCatalog>> $completion) {
    // in() widens (?*) to one placeholder per path; for example, three paths give "IN (?,?,?)".
    final String _sql = RoomQueries.in("SELECT * FROM file_catalog WHERE path IN (?*)", Arrays.asList(paths));
    // The cast passes the array itself as the argument list, so each path binds to its own
    // placeholder in order.
    return RoomQueries.list(__db, RoomQueries.statement(_sql, (Object[]) paths),
        FileCatalogDaoImpl::__entityCursorConverter_comTelvevelServerBaseModelFileCatalog, $completion);
  }

  @Override
  public Object getFileByMd5(final String md5, final Continuation<? super List<FileCatalog>> $completion) {
    return RoomQueries.list(__db, RoomQueries.statement("SELECT * FROM file_catalog WHERE file_md5=?", md5),
        FileCatalogDaoImpl::__entityCursorConverter_comTelvevelServerBaseModelFileCatalog, $completion);
  }

  @Override
  public Object insert(final FileCatalog catalog, final Continuation<? super Long> $completion) {
    // Completes with the rowid that insertAndReturnId reports for the written row.
    return RoomQueries.write(__db, () -> __insertionAdapterOfFileCatalog.insertAndReturnId(catalog), $completion);
  }

  @Override
  public Object insertAll(final FileCatalog[] catalogs, final Continuation<? super Unit> $completion) {
    return RoomQueries.write(__db, () -> {
      // The whole array goes into one transaction, so a throw rolls back every row of it.
      __insertionAdapterOfFileCatalog.insert(catalogs);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object delete(final FileCatalog[] catalogs, final Continuation<? super Unit> $completion) {
    return RoomQueries.write(__db, () -> {
      // Deletes one row per entity by path; a path that has no row is passed over.
      __deletionAdapterOfFileCatalog.handleMultiple(catalogs);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object listFile(final String fileDir, final int depth,
      final Continuation<? super List<FileCatalog>> $completion) {
    // instr(path, fileDir)=1 keeps paths that start with fileDir, matched literally with no LIKE
    // wildcards. dir_depth then keeps a single level, so the caller passes the depth of the rows
    // it wants, not the depth of fileDir.
    return RoomQueries.list(__db,
        RoomQueries.statement("SELECT * FROM file_catalog WHERE instr(path, ?)=1 AND dir_depth=?", fileDir, depth),
        FileCatalogDaoImpl::__entityCursorConverter_comTelvevelServerBaseModelFileCatalog, $completion);
  }

  @Override
  public Object getFileCountByPath(final String path, final Continuation<? super FileCatalogCount> $completion) {
    // COUNT(*) without GROUP BY always yields one row, so this never completes with null.
    return RoomQueries.first(__db, RoomQueries.statement("SELECT COUNT(*) AS count FROM file_catalog WHERE path=?", path),
        FileCatalogDaoImpl::readCount, $completion);
  }

  @Override
  public Object getFileCountByMd5(final String md5, final Continuation<? super FileCatalogCount> $completion) {
    // Counts the rows that share a checksum; it uses the same one-row COUNT as above.
    return RoomQueries.first(__db, RoomQueries.statement("SELECT COUNT(*) AS count FROM file_catalog WHERE file_md5=?", md5),
        FileCatalogDaoImpl::readCount, $completion);
  }

  @Override
  public Object getSameNameFiles(final String fileDir, final String namePrefix, final int depth,
      final Continuation<? super List<FileCatalog>> $completion) {
    // Adds a name-prefix match at the same level: with namePrefix "photo", both "photo.jpg" and
    // "photo (1).jpg" are returned.
    final String _sql = "SELECT * FROM file_catalog WHERE instr(path, ?)=1 AND instr(name, ?)=1 AND dir_depth=?";
    return RoomQueries.list(__db, RoomQueries.statement(_sql, fileDir, namePrefix, depth),
        FileCatalogDaoImpl::__entityCursorConverter_comTelvevelServerBaseModelFileCatalog, $completion);
  }

  @Override
  public Object getAllFileRecordWithReport(final Continuation<? super List<FileCatalog>> $completion) {
    // Returns every row with no filter, each carrying its report_mark.
    return RoomQueries.list(__db, RoomQueries.statement("SELECT * FROM file_catalog"),
        FileCatalogDaoImpl::__entityCursorConverter_comTelvevelServerBaseModelFileCatalog, $completion);
  }

  @Override
  public Object updateReportStatus(final FileCatalogReport[] reports, final Continuation<? super Unit> $completion) {
    return RoomQueries.write(__db, () -> {
      // Each report updates its own row, and all of the updates share one transaction.
      __updateAdapterOfFileCatalogReportAsFileCatalog.handleMultiple(reports);
      return Unit.INSTANCE;
    }, $completion);
  }
}
