/*
 * Reads and writes the store_auth table of grants, and identifies each grant by user and absolute
 * path when writing. Each read builds a bound statement and hands it, with the cursor converter,
 * to RoomQueries, which runs the query and maps each row. The two writes run their adapter inside
 * a RoomQueries transaction. The constructor builds both adapters once, and every call reuses
 * them.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telvevel.server_base.data.data_source.AuthDao;
import com.telvevel.server_base.model.DirAuth;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO for the store_auth table: one grant per user and absolute path.
 */
public final class AuthDaoImpl implements AuthDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<DirAuth> __insertionAdapterOfDirAuth;

  public final EntityDeletionOrUpdateAdapter<DirAuth> __deletionAdapterOfDirAuth;

  public AuthDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDirAuth = new EntityInsertionAdapter<DirAuth>(__db) {
      @Override
      protected String createQuery() {
        // A second grant for the same user and path replaces the first.
        return "INSERT OR REPLACE INTO `store_auth` (`user`,`owner`,`absolutePath`,`relativePath`,`auth`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final DirAuth entity) {
        // Bind indexes follow the column list of the query above: user, owner, absolutePath,
        // relativePath, auth.
        statement.bindString(1, entity.getUser());
        statement.bindString(2, entity.getOwner());
        statement.bindString(3, entity.getAbsolutePath());
        statement.bindString(4, entity.getRelativePath());
        statement.bindString(5, entity.getAuth());
      }
    };
    this.__deletionAdapterOfDirAuth = new EntityDeletionOrUpdateAdapter<DirAuth>(__db) {
      @Override
      protected String createQuery() {
        // Only user and absolutePath pick the row to delete; the owner, relativePath and auth of
        // the passed entity are not read.
        return "DELETE FROM `store_auth` WHERE `user` = ? AND `absolutePath` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final DirAuth entity) {
        statement.bindString(1, entity.getUser());
        statement.bindString(2, entity.getAbsolutePath());
      }
    };
  }

  private static DirAuth __entityCursorConverter_comTelvevelServerBaseModelDirAuth(final Cursor cursor) {
    // Columns are looked up by name, so the column order of SELECT * does not matter, but a
    // missing column makes getColumnIndexOrThrow throw.
    return new DirAuth(
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "user")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "owner")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "absolutePath")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "relativePath")),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "auth")));
  }

  @Override
  public Object getAllAuth(final Continuation<? super List<DirAuth>> $completion) {
    // RoomQueries.list releases the statement after reading the cursor, so each call builds a
    // fresh one.
    return RoomQueries.list(__db, RoomQueries.statement("SELECT * FROM store_auth"),
        AuthDaoImpl::__entityCursorConverter_comTelvevelServerBaseModelDirAuth, $completion);
  }

  @Override
  public Flow<List<DirAuth>> getAllAuthFlow() {
    // Runs the query again and emits a new list after each change to store_auth; the statement is
    // kept for the life of the flow and is not released after one read.
    return RoomQueries.listFlow(__db, new String[] {"store_auth"}, RoomQueries.statement("SELECT * FROM store_auth"),
        AuthDaoImpl::__entityCursorConverter_comTelvevelServerBaseModelDirAuth);
  }

  @Override
  public Object getAuth(final String userId, final String path, final Continuation<? super DirAuth> $completion) {
    // Completes with null when no grant matches the user and path pair.
    return RoomQueries.first(__db,
        RoomQueries.statement("SELECT * FROM store_auth WHERE user=? AND absolutePath=?", userId, path),
        AuthDaoImpl::__entityCursorConverter_comTelvevelServerBaseModelDirAuth, $completion);
  }

  @Override
  public Object getPathAuth(final String path, final Continuation<? super List<DirAuth>> $completion) {
    // All grants on one path, across every user.
    return RoomQueries.list(__db, RoomQueries.statement("SELECT * FROM store_auth WHERE absolutePath=?", path),
        AuthDaoImpl::__entityCursorConverter_comTelvevelServerBaseModelDirAuth, $completion);
  }

  @Override
  public Object getUserAuth(final String userId, final Continuation<? super List<DirAuth>> $completion) {
    // All grants of one user, across every path.
    return RoomQueries.list(__db, RoomQueries.statement("SELECT * FROM store_auth WHERE user=?", userId),
        AuthDaoImpl::__entityCursorConverter_comTelvevelServerBaseModelDirAuth, $completion);
  }

  @Override
  public Object addAuth(final DirAuth[] auths, final Continuation<? super Unit> $completion) {
    return RoomQueries.write(__db, () -> {
      // All grants go in one transaction, so if one insert throws, none of them remain.
      __insertionAdapterOfDirAuth.insert(auths);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deleteAuth(final DirAuth[] auths, final Continuation<? super Unit> $completion) {
    return RoomQueries.write(__db, () -> {
      // handleMultiple runs the delete once per entity. An entity with no matching row changes
      // nothing, and the affected count it returns is dropped.
      __deletionAdapterOfDirAuth.handleMultiple(auths);
      return Unit.INSTANCE;
    }, $completion);
  }
}
