/*
 * Room data-access implementation that maps the UserStatus entity onto the userstatus table, with
 * seq as the key for entity deletes, entity updates and keyed lookups. The constructor builds
 * three entity adapters and one shared statement once against the given database. The write
 * methods run these inside a transaction. The read methods build a one-off query, bind its
 * arguments and copy each cursor row into a new UserStatus through its setters. The table is
 * written both as `UserStatus` and as userstatus, which SQLite resolves to the same table because
 * identifiers are case-insensitive.
 */
package upgrade.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import data.UserStatus;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserStatusDao_Impl implements UserStatusDao {
  // Database that every adapter, shared statement and query in this class is bound to and runs
  // against.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserStatus> __insertionAdapterOfUserStatus;

  private final EntityDeletionOrUpdateAdapter<UserStatus> __deletionAdapterOfUserStatus;

  private final EntityDeletionOrUpdateAdapter<UserStatus> __updateAdapterOfUserStatus;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public UserStatusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Column order in the INSERT text must match bind indexes 1 to 6. Null strings go through
    // bindNull because bindString does not accept null.
    this.__insertionAdapterOfUserStatus = new EntityInsertionAdapter<UserStatus>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a row that breaks a constraint, such as a seq that is already stored,
        // makes the statement throw instead of replacing the existing row.
        return "INSERT OR ABORT INTO `UserStatus` (`seq`,`device`,`intro`,`is_login`,`photo`,`status`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserStatus value) {
        stmt.bindLong(1, value.getSeq());
        if (value.getDevice() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDevice());
        }
        if (value.getIntro() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIntro());
        }
        stmt.bindLong(4, value.getIsLogin());
        if (value.getPhoto() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPhoto());
        }
        stmt.bindLong(6, value.getStatus());
      }
    };
    // Only seq is bound, so the other fields of the passed object are ignored: an object with seq
    // 5 deletes whatever row currently has seq 5.
    this.__deletionAdapterOfUserStatus = new EntityDeletionOrUpdateAdapter<UserStatus>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `UserStatus` WHERE `seq` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserStatus value) {
        stmt.bindLong(1, value.getSeq());
      }
    };
    this.__updateAdapterOfUserStatus = new EntityDeletionOrUpdateAdapter<UserStatus>(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders: the six SET values, then seq again for the WHERE clause.
        return "UPDATE OR ABORT `UserStatus` SET `seq` = ?,`device` = ?,`intro` = ?,`is_login` = ?,`photo` = ?,`status` = ? WHERE `seq` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserStatus value) {
        stmt.bindLong(1, value.getSeq());
        if (value.getDevice() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDevice());
        }
        if (value.getIntro() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIntro());
        }
        stmt.bindLong(4, value.getIsLogin());
        if (value.getPhoto() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPhoto());
        }
        stmt.bindLong(6, value.getStatus());
        // seq is bound a second time for the WHERE clause. For an object with seq 5 this runs SET
        // seq=5,... WHERE seq=5, so the key itself is never changed by an update.
        stmt.bindLong(7, value.getSeq());
      }
    };
    // Table-wide delete statement, compiled once and handed out through acquire/release so
    // repeated delete() calls reuse it.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM userstatus";
        return _query;
      }
    };
  }

  @Override
  public void insert(UserStatus... userstatus) {
    // Every entity in one call shares a single transaction. If any insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back all rows of that call. An
    // empty argument list just commits an empty transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserStatus.insert(userstatus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(UserStatus... userstatus) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per entity. Entities whose seq matches no row change
      // nothing and raise no error.
      __deletionAdapterOfUserStatus.handleMultiple(userstatus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(UserStatus... userstatus) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity is updated by its own seq. One that matches no row is skipped rather than
      // inserted.
      __updateAdapterOfUserStatus.handleMultiple(userstatus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally block after
    // endTransaction, so it returns to the shared slot even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // Removes every row of the table in one statement.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public UserStatus get(int seq) {
    final String _sql = "SELECT * FROM userstatus WHERE seq = ?";
    // The query object comes from Room's pool with room for one argument and is returned by
    // release() in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, seq);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and with no cancellation signal; the cursor must
    // be closed, which the finally block does.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before any row is read; getColumnIndexOrThrow throws
      // if a column is absent from the result.
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
      final int _cursorIndexOfIntro = CursorUtil.getColumnIndexOrThrow(_cursor, "intro");
      final int _cursorIndexOfIsLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_login");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final UserStatus _result;
      // Only the first row is read. When no row has this seq, the method returns null rather than
      // an empty object.
      if(_cursor.moveToFirst()) {
        _result = new UserStatus();
        _result.setSeq(_cursor.getInt(_cursorIndexOfSeq));
        _result.setDevice(_cursor.getString(_cursorIndexOfDevice));
        _result.setIntro(_cursor.getString(_cursorIndexOfIntro));
        _result.setIsLogin(_cursor.getLong(_cursorIndexOfIsLogin));
        _result.setPhoto(_cursor.getString(_cursorIndexOfPhoto));
        _result.setStatus(_cursor.getLong(_cursorIndexOfStatus));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UserStatus get(String seq) {
    final String _sql = "SELECT * FROM userstatus WHERE seq = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument is bound as NULL, and seq = NULL is never true in SQL, so get(null) always
    // returns null.
    if (seq == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, seq);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
      final int _cursorIndexOfIntro = CursorUtil.getColumnIndexOrThrow(_cursor, "intro");
      final int _cursorIndexOfIsLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_login");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final UserStatus _result;
      if(_cursor.moveToFirst()) {
        _result = new UserStatus();
        _result.setSeq(_cursor.getInt(_cursorIndexOfSeq));
        _result.setDevice(_cursor.getString(_cursorIndexOfDevice));
        _result.setIntro(_cursor.getString(_cursorIndexOfIntro));
        _result.setIsLogin(_cursor.getLong(_cursorIndexOfIsLogin));
        _result.setPhoto(_cursor.getString(_cursorIndexOfPhoto));
        _result.setStatus(_cursor.getLong(_cursorIndexOfStatus));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UserStatus> get() {
    final String _sql = "SELECT * FROM userstatus";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
      final int _cursorIndexOfIntro = CursorUtil.getColumnIndexOrThrow(_cursor, "intro");
      final int _cursorIndexOfIsLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_login");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // The list is presized to the row count. An empty table yields an empty list, not null.
      final List<UserStatus> _result = new ArrayList<UserStatus>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext both advances and ends the loop
      // after the last row.
      while(_cursor.moveToNext()) {
        final UserStatus _item;
        _item = new UserStatus();
        _item.setSeq(_cursor.getInt(_cursorIndexOfSeq));
        _item.setDevice(_cursor.getString(_cursorIndexOfDevice));
        _item.setIntro(_cursor.getString(_cursorIndexOfIntro));
        _item.setIsLogin(_cursor.getLong(_cursorIndexOfIsLogin));
        _item.setPhoto(_cursor.getString(_cursorIndexOfPhoto));
        _item.setStatus(_cursor.getLong(_cursorIndexOfStatus));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UserStatus> get(int[] seq) {
    // Builds one placeholder per array element. For seq {3, 7} the text becomes SELECT * FROM
    // userstatus WHERE seq IN (?,?), with 3 bound at index 1 and 7 at index 2.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM userstatus WHERE seq IN (");
    final int _inputSize = seq.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Arguments are bound in array order, but rows come back in whatever order SQLite yields
    // because there is no ORDER BY. A duplicated seq in the array still matches its row only once.
    for (int _item : seq) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
      final int _cursorIndexOfIntro = CursorUtil.getColumnIndexOrThrow(_cursor, "intro");
      final int _cursorIndexOfIsLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_login");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final List<UserStatus> _result = new ArrayList<UserStatus>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserStatus _item_1;
        _item_1 = new UserStatus();
        _item_1.setSeq(_cursor.getInt(_cursorIndexOfSeq));
        _item_1.setDevice(_cursor.getString(_cursorIndexOfDevice));
        _item_1.setIntro(_cursor.getString(_cursorIndexOfIntro));
        _item_1.setIsLogin(_cursor.getLong(_cursorIndexOfIsLogin));
        _item_1.setPhoto(_cursor.getString(_cursorIndexOfPhoto));
        _item_1.setStatus(_cursor.getLong(_cursorIndexOfStatus));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
