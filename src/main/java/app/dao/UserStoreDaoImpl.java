/*
 * Reads the user table and maps each row to a StoreUser; the store methods wrap that StoreUser in
 * a UserStore. Every query is handed, with its mapper, to RoomQueries. One-shot reads complete
 * with the first row or with a list, and the two flows run their query again whenever the user
 * table changes.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;

import com.telvevel.protocol.model.StoreUser;
import com.telvevel.server_base.data.data_source.UserStoreDao;
import com.telvevel.server_base.model.UserStore;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO that reads the `user` table as stores, each embedding its StoreUser. A user is named by
 * its account.
 */
public final class UserStoreDaoImpl implements UserStoreDao {
  /**
   * The table names that both flows watch for changes.
   */
  private static final String[] TABLES = {"user"};

  public final RoomDatabase __db;

  public UserStoreDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * avatar, name, phone and pwd are checked for NULL and map to null. The other columns are read
   * directly, and any non-zero isAdmin becomes true.
   */
  private static StoreUser __entityCursorConverter_comTelvevelProtocolModelStoreUser(final Cursor cursor) {
    final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(cursor, "avatar");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
    final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(cursor, "phone");
    final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(cursor, "pwd");
    return new StoreUser(
        cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "id")),
        cursor.isNull(_cursorIndexOfAvatar) ? null : cursor.getString(_cursorIndexOfAvatar),
        cursor.isNull(_cursorIndexOfName) ? null : cursor.getString(_cursorIndexOfName),
        cursor.isNull(_cursorIndexOfPhone) ? null : cursor.getString(_cursorIndexOfPhone),
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "account")),
        cursor.isNull(_cursorIndexOfPassword) ? null : cursor.getString(_cursorIndexOfPassword),
        cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isAdmin")) != 0,
        cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "create_time")),
        cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "update_time")));
  }

  private static UserStore readUserStore(final Cursor cursor) {
    return new UserStore(__entityCursorConverter_comTelvevelProtocolModelStoreUser(cursor));
  }

  @Override
  public Object getAdminUserStore(final Continuation<? super UserStore> $completion) {
    // There is no ORDER BY, so if several rows have isAdmin=1, the result is whichever one SQLite
    // yields first; it is null when there is none.
    return RoomQueries.first(__db, RoomQueries.statement("SELECT * FROM user WHERE isAdmin=1"),
        UserStoreDaoImpl::readUserStore, $completion);
  }

  @Override
  public Object getAllUserStore(final Continuation<? super List<UserStore>> $completion) {
    return RoomQueries.list(__db, RoomQueries.statement("SELECT * FROM user"), UserStoreDaoImpl::readUserStore,
        $completion);
  }

  @Override
  public Object getUser(final String user, final Continuation<? super StoreUser> $completion) {
    // Looks the user up by account and completes with null when no row matches.
    return RoomQueries.first(__db, RoomQueries.statement("SELECT * FROM user WHERE account=?", user),
        UserStoreDaoImpl::__entityCursorConverter_comTelvevelProtocolModelStoreUser, $completion);
  }

  @Override
  public Object getUser(final Continuation<? super List<StoreUser>> $completion) {
    // Every user as a bare StoreUser, without the UserStore wrapper.
    return RoomQueries.list(__db, RoomQueries.statement("SELECT * FROM user"),
        UserStoreDaoImpl::__entityCursorConverter_comTelvevelProtocolModelStoreUser, $completion);
  }

  @Override
  public Object getUserStore(final String user, final Continuation<? super UserStore> $completion) {
    return RoomQueries.first(__db, RoomQueries.statement("SELECT * FROM user WHERE account=?", user),
        UserStoreDaoImpl::readUserStore, $completion);
  }

  @Override
  public Flow<List<UserStore>> getAllUserStoreFlow() {
    // Emits the full list again after each change to the user table.
    return RoomQueries.listFlow(__db, TABLES, RoomQueries.statement("SELECT * FROM user"),
        UserStoreDaoImpl::readUserStore);
  }

  @Override
  public Flow<UserStore> getUserStoreFlow(final String user) {
    // Emits the matching store, or null when no row has this account, after each change to the
    // user table.
    return RoomQueries.firstFlow(__db, TABLES, RoomQueries.statement("SELECT * FROM user WHERE account=?", user),
        UserStoreDaoImpl::readUserStore);
  }
}
