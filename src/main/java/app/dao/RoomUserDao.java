/*
 * Stores StoreUser records in the `user` table of a Room database and reads them back,
 * implementing UserDao with suspending methods that complete through a Continuation. The
 * constructor builds three write adapters over the one shared database: insert, delete by id, and
 * update by id. The insert and update adapters bind the same nine columns in one fixed order. Each
 * write runs inside an explicit transaction. Each read acquires a pooled query, maps at most the
 * first cursor row into a StoreUser, and releases the cursor and query in a finally block. All
 * writes go through the adapters, so the constructor must finish before any method is called.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telvevel.protocol.model.StoreUser;
import com.telvevel.server_base.data.data_source.UserDao;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Each instance is bound to one RoomDatabase, and every adapter and query below runs against that
 * same instance.
 */
public final class RoomUserDao implements UserDao {
    public final RoomDatabase __db;
    /**
     * Deletes by primary key only; its bind ignores every field except id.
     */
    public final EntityDeletionOrUpdateAdapter<StoreUser> __deletionAdapterOfStoreUser;
    /**
     * Writes all nine columns with OR REPLACE semantics and reports the new row id.
     */
    public final EntityInsertionAdapter<StoreUser> __insertionAdapterOfStoreUser;
    /**
     * Rewrites every column of the row whose id matches the StoreUser's own id.
     */
    public final EntityDeletionOrUpdateAdapter<StoreUser> __updateAdapterOfStoreUser;

    /**
     * Only builds the three adapters around __db; no SQL runs until a method uses one.
     */
    public RoomUserDao(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfStoreUser = new EntityInsertionAdapter<StoreUser>(__db) {
            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement stmt, StoreUser value) {
                // Positions 1 to 9 follow the column list in createQuery below, so changing the
                // order in one place but not the other puts values in the wrong columns.
                stmt.bindLong(1, value.getId());
                // Nullable text fields bind SQL NULL explicitly, so an absent value is stored as
                // NULL.
                if (value.getAvatar() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAvatar());
                }
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getPhone() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPhone());
                }
                if (value.getAccount() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getAccount());
                }
                // The password goes into the `pwd` column, the one column whose name differs from
                // its field. Both read methods map it back from `pwd`.
                if (value.getPassword() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPassword());
                }
                // The boolean is stored as 1 or 0, and the readers treat any nonzero value as
                // true.
                stmt.bindLong(7, value.isAdmin() ? 1L : 0L);
                stmt.bindLong(8, value.getCreateTime());
                stmt.bindLong(9, value.getUpdateTime());
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, while any other id is stored as given.
                // OR REPLACE means a row that breaks a unique or primary key constraint is
                // replaced instead of raising an error. For example, inserting id 5 when id 5
                // already exists overwrites it.
                return "INSERT OR REPLACE INTO `user` (`id`,`avatar`,`name`,`phone`,`account`,`pwd`,`isAdmin`,`create_time`,`update_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }
        };
        this.__deletionAdapterOfStoreUser = new EntityDeletionOrUpdateAdapter<StoreUser>(__db) {
            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement stmt, StoreUser value) {
                // Only the id is bound, so a StoreUser carrying just the right id is enough to
                // delete the row.
                stmt.bindLong(1, value.getId());
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // An id that matches no row deletes nothing and raises no error.
                return "DELETE FROM `user` WHERE `id` = ?";
            }
        };
        this.__updateAdapterOfStoreUser = new EntityDeletionOrUpdateAdapter<StoreUser>(__db) {
            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement stmt, StoreUser value) {
                // Positions 1 to 9 set every column, including id itself, and position 10 is the
                // WHERE key. Both come from getId, so this update never changes a row's id.
                stmt.bindLong(1, value.getId());
                if (value.getAvatar() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAvatar());
                }
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getPhone() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPhone());
                }
                if (value.getAccount() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getAccount());
                }
                if (value.getPassword() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPassword());
                }
                stmt.bindLong(7, value.isAdmin() ? 1L : 0L);
                stmt.bindLong(8, value.getCreateTime());
                stmt.bindLong(9, value.getUpdateTime());
                // Binds the WHERE id, which must stay the tenth index to match the last ? in the
                // SQL.
                stmt.bindLong(10, value.getId());
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // OR ABORT makes a constraint violation fail the statement and throw, which rolls
                // back the transaction opened in update. A StoreUser whose id matches no row
                // changes nothing and does not fail.
                return "UPDATE OR ABORT `user` SET `id` = ?,`avatar` = ?,`name` = ?,`phone` = ?,`account` = ?,`pwd` = ?,`isAdmin` = ?,`create_time` = ?,`update_time` = ? WHERE `id` = ?";
            }
        };
    }

    @Override // com.telvevel.server_base.data.data_source.UserDao
    public Object insert(final StoreUser user, Continuation<? super Long> $completion) {
        // The true flag marks the work as transactional, so Room runs the callable on its
        // transaction path. The returned Object is the suspending result, the row id, delivered
        // through $completion.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Long>() {
            @Override // java.util.concurrent.Callable
            public Long call() throws Exception {
                // The calls run in order: begin, mark successful, then end in finally. If
                // insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction
                // rolls the insert back.
                RoomUserDao.this.__db.beginTransaction();
                try {
                    // This is the SQLite row id of the written row; with OR REPLACE it is the id
                    // of the row that took the old one's place.
                    long rowId = RoomUserDao.this.__insertionAdapterOfStoreUser.insertAndReturnId(user);
                    RoomUserDao.this.__db.setTransactionSuccessful();
                    return Long.valueOf(rowId);
                } finally {
                    RoomUserDao.this.__db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override // com.telvevel.server_base.data.data_source.UserDao
    public Object delete(final StoreUser user, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // The same begin, mark successful, end-in-finally pattern as insert, so a failed
                // delete is rolled back.
                RoomUserDao.this.__db.beginTransaction();
                try {
                    // handle's count of deleted rows is discarded, so callers cannot tell whether
                    // a row existed.
                    RoomUserDao.this.__deletionAdapterOfStoreUser.handle(user);
                    RoomUserDao.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    RoomUserDao.this.__db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override // com.telvevel.server_base.data.data_source.UserDao
    public Object getAdmin(Continuation<? super StoreUser> $completion) {
        // The query has no arguments, so it is acquired with 0 bind slots. There is no ORDER BY,
        // so with several admin rows the one returned is whichever SQLite yields first.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE isAdmin=1", 0);
        CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // false marks this as a plain read outside a transaction; the signal lets Room cancel the
        // work when the coroutine is cancelled.
        return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<StoreUser>() {
            @Override // java.util.concurrent.Callable
            public StoreUser call() throws Exception {
                StoreUser _result;
                Cursor _cursor = DBUtil.query(RoomUserDao.this.__db, _statement, false, null);
                try {
                    // Column indices are looked up by name because SELECT * fixes no column order.
                    // A renamed or dropped column throws here instead of yielding wrong data.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
                    int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
                    int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
                    int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "pwd");
                    int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
                    int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
                    int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
                    // Only the first row is read, and an empty result gives null, which the caller
                    // must handle.
                    if (_cursor.moveToFirst()) {
                        long tmpId = _cursor.getLong(_cursorIndexOfId);
                        String tmpAvatar = _cursor.isNull(_cursorIndexOfAvatar) ? null : _cursor.getString(_cursorIndexOfAvatar);
                        String tmpName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
                        String tmpPhone = _cursor.isNull(_cursorIndexOfPhone) ? null : _cursor.getString(_cursorIndexOfPhone);
                        String tmpAccount = _cursor.isNull(_cursorIndexOfAccount) ? null : _cursor.getString(_cursorIndexOfAccount);
                        String tmpPassword = _cursor.isNull(_cursorIndexOfPassword) ? null : _cursor.getString(_cursorIndexOfPassword);
                        // Any nonzero value reads as true, matching the 1 or 0 written by the
                        // adapters.
                        boolean tmpIsAdmin = _cursor.getInt(_cursorIndexOfIsAdmin) != 0;
                        long tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        long tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                        _result = new StoreUser(tmpId, tmpAvatar, tmpName, tmpPhone, tmpAccount, tmpPassword, tmpIsAdmin, tmpCreateTime, tmpUpdateTime);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor and the pooled query are freed on every path, including a throw
                    // during mapping. The query must not be used after release.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    @Override // com.telvevel.server_base.data.data_source.UserDao
    public Object getUserByName(String name, Continuation<? super StoreUser> $completion) {
        // The argument is matched against the account column, not the name column; the one bind
        // slot matches the single ?.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE account=?", 1);
        // A null argument binds NULL, and `account = NULL` is never true in SQL. So a null name
        // returns null rather than matching rows that have no account.
        if (name == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, name);
        }
        CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<StoreUser>() {
            @Override // java.util.concurrent.Callable
            public StoreUser call() throws Exception {
                StoreUser _result;
                Cursor _cursor = DBUtil.query(RoomUserDao.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
                    int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
                    int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
                    int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "pwd");
                    int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
                    int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
                    int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
                    // If several rows share the account, only the first one SQLite yields is
                    // returned.
                    if (_cursor.moveToFirst()) {
                        long tmpId = _cursor.getLong(_cursorIndexOfId);
                        String tmpAvatar = _cursor.isNull(_cursorIndexOfAvatar) ? null : _cursor.getString(_cursorIndexOfAvatar);
                        String tmpName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
                        String tmpPhone = _cursor.isNull(_cursorIndexOfPhone) ? null : _cursor.getString(_cursorIndexOfPhone);
                        String tmpAccount = _cursor.isNull(_cursorIndexOfAccount) ? null : _cursor.getString(_cursorIndexOfAccount);
                        String tmpPassword = _cursor.isNull(_cursorIndexOfPassword) ? null : _cursor.getString(_cursorIndexOfPassword);
                        boolean tmpIsAdmin = _cursor.getInt(_cursorIndexOfIsAdmin) != 0;
                        long tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        long tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                        _result = new StoreUser(tmpId, tmpAvatar, tmpName, tmpPhone, tmpAccount, tmpPassword, tmpIsAdmin, tmpCreateTime, tmpUpdateTime);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor and pooled query are released even when mapping throws.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    @Override // com.telvevel.server_base.data.data_source.UserDao
    public Object getUserCount(Continuation<? super Integer> $completion) {
        // COUNT(*) always yields one row with a non-null value, so an empty table gives 0, not
        // null.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM user", 0);
        CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<Integer>() {
            @Override // java.util.concurrent.Callable
            public Integer call() throws Exception {
                Integer _result;
                Cursor _cursor = DBUtil.query(RoomUserDao.this.__db, _statement, false, null);
                try {
                    // Checks both that a row exists and that column 0 is not NULL before reading
                    // it as an int.
                    if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
                        _result = Integer.valueOf(_cursor.getInt(0));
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

    @Override // com.telvevel.server_base.data.data_source.UserDao
    public Object update(final StoreUser user, Continuation<? super Unit> $completion) {
        // This is a transactional write like insert; Room runs it on its transaction path.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // If the UPDATE aborts, setTransactionSuccessful is skipped and endTransaction
                // rolls back.
                RoomUserDao.this.__db.beginTransaction();
                try {
                    // The affected-row count is dropped, so updating a user whose id is absent is
                    // silent.
                    RoomUserDao.this.__updateAdapterOfStoreUser.handle(user);
                    RoomUserDao.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    RoomUserDao.this.__db.endTransaction();
                }
            }
        }, $completion);
    }
}
