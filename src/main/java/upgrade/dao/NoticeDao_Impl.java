/*
 * Stores notices in the Notice table through a Room database and reads them back as Notice
 * objects. Inserts replace any row that conflicts on insert, updates rewrite a row found by
 * noticeId, and the two bulk operations run a prepared statement through one execute helper inside
 * its own transaction. All three reads share a query helper that maps every column onto a new
 * Notice.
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
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import network.model.Notice;

/**
 * Room-style DAO over the Notice table, keyed by noticeId. A deleted notice keeps its row with a
 * NULL cdate: get() leaves it out, while get(long) still finds it, so a new fetch of the same
 * notice does not store it again.
 */
public final class NoticeDao_Impl implements NoticeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Notice> __insertionAdapterOfNotice;

  /**
   * Finds the row by the object's own noticeId, so a notice that is not stored changes nothing.
   */
  private final EntityDeletionOrUpdateAdapter<Notice> __updateAdapterOfNotice;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public NoticeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotice = new EntityInsertionAdapter<Notice>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: writing a notice that is already stored overwrites its row.
        return "INSERT OR REPLACE INTO `Notice` (`noticeId`,`link`,`name`,`text`,`cdate`,`mdate`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notice value) {
        bindColumns(stmt, value);
      }
    };
    this.__updateAdapterOfNotice = new EntityDeletionOrUpdateAdapter<Notice>(__db) {
      @Override
      public String createQuery() {
        // noticeId is both set and matched from the same value, so it never changes; the other
        // five columns are overwritten, nulls included.
        return "UPDATE OR ABORT `Notice` SET `noticeId` = ?,`link` = ?,`name` = ?,`text` = ?,`cdate` = ?,`mdate` = ? WHERE `noticeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notice value) {
        bindColumns(stmt, value);
        // Parameter 7 is the WHERE key, after the six columns bound in bindColumns.
        stmt.bindLong(7, value.getNoticeId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Touches every row, deleted or not, and leaves link, name, text and mdate in place.
        return "UPDATE notice SET cdate = NULL";
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM notice";
      }
    };
  }

  /**
   * The order 1 to 6 must match the column lists of both the insert and the update.
   */
  private static void bindColumns(SupportSQLiteStatement stmt, Notice value) {
    stmt.bindLong(1, value.getNoticeId());
    bindText(stmt, 2, value.getLink());
    bindText(stmt, 3, value.getName());
    bindText(stmt, 4, value.getText());
    // A notice whose cdate is null is written as NULL and so counts as deleted at once: get() will
    // not list it.
    bindText(stmt, 5, value.getCDate());
    bindText(stmt, 6, value.getMDate());
  }

  private static void bindText(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public List<Notice> get() {
    // Ascending noticeId, so the lowest id comes first; rows with a NULL cdate are left out.
    return query(RoomSQLiteQuery.acquire("SELECT * FROM notice WHERE cdate IS NOT NULL ORDER BY noticeId", 0));
  }

  @Override
  public List<Notice> getAll() {
    // No filter and no ORDER BY, so the row order is whatever SQLite returns.
    return query(RoomSQLiteQuery.acquire("SELECT * FROM notice", 0));
  }

  @Override
  public Notice get(final long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM notice WHERE noticeId = ?", 1);
    _statement.bindLong(1, id);
    final List<Notice> _result = query(_statement);
    // First row or null when no row has this noticeId; rows with a NULL cdate are found too.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public void insert(final Notice... notices) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each notice is written in turn inside one transaction; if any write throws, none of them
      // stays.
      __insertionAdapterOfNotice.insert(notices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Notice... notices) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfNotice.handleMultiple(notices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    execute(__preparedStmtOfDeleteAll);
  }

  @Override
  public void delete() {
    execute(__preparedStmtOfDelete);
  }

  /**
   * Binds nothing, since both shared statements take no parameters; acquired before and released
   * after the transaction so it returns for reuse even when the statement throws.
   */
  private void execute(final SharedSQLiteStatement _shared) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = _shared.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      _shared.release(_stmt);
    }
  }

  private List<Notice> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // false reads the live cursor rather than a copy, which is why it is closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNoticeId = CursorUtil.getColumnIndexOrThrow(_cursor, "noticeId");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfCDate = CursorUtil.getColumnIndexOrThrow(_cursor, "cdate");
      final int _cursorIndexOfMDate = CursorUtil.getColumnIndexOrThrow(_cursor, "mdate");
      final List<Notice> _result = new ArrayList<Notice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Notice _item = new Notice();
        _item.setNoticeId(_cursor.getLong(_cursorIndexOfNoticeId));
        _item.setLink(_cursor.getString(_cursorIndexOfLink));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setText(_cursor.getString(_cursorIndexOfText));
        // cdate comes back as a string, null for a deleted notice, so callers of getAll can tell
        // deleted rows apart.
        _item.setCDate(_cursor.getString(_cursorIndexOfCDate));
        _item.setMDate(_cursor.getString(_cursorIndexOfMDate));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
