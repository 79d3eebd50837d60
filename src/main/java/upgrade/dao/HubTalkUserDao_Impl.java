/*
 * Implements the HubTalkUser data-access interface on a Room database, turning HubTalkUser objects
 * into rows of the HubTalkUser table and back. The constructor prepares four reusable statement
 * holders that all share one RoomDatabase: insert, delete-by-seq, update-by-seq and delete-all.
 * Each write method wraps its holder in a transaction, so a batch commits as a whole or not at
 * all. The read methods take a pooled RoomSQLiteQuery, bind arguments, run it through DBUtil and
 * copy each cursor row into a new HubTalkUser through its setters, finding columns by name. Every
 * read closes its cursor and releases its pooled query in a finally block.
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

import java.util.ArrayList;
import java.util.List;

import network.model.HubTalkUser;

/**
 * Holds no mutable state of its own; every field is final and set once in the constructor.
 */
public final class HubTalkUserDao_Impl implements HubTalkUserDao {
  /**
   * Database that every statement and query here runs against; it also supplies the transaction
   * calls that wrap each write.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the INSERT once and rebinds it for each entity; used only by insert.
   */
  private final EntityInsertionAdapter<HubTalkUser> __insertionAdapterOfHubTalkUser;

  /**
   * Deletes by the seq column alone, so any other field values on the passed objects are ignored.
   */
  private final EntityDeletionOrUpdateAdapter<HubTalkUser> __deletionAdapterOfHubTalkUser;

  /**
   * Rewrites all sixteen columns of the row whose seq matches the passed object.
   */
  private final EntityDeletionOrUpdateAdapter<HubTalkUser> __updateAdapterOfHubTalkUser;

  /**
   * Holder for the unconditional DELETE used by the no-argument delete(). Each acquire must be
   * paired with a release so the compiled statement can be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Builds the adapters eagerly, but no SQL is compiled here; each createQuery string becomes a
   * statement only when its adapter or holder is first used.
   */
  public HubTalkUserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insertion adapter: createQuery supplies the SQL, and bind fills its sixteen placeholders
    // from one HubTalkUser in the same column order as the statement text.
    this.__insertionAdapterOfHubTalkUser = new EntityInsertionAdapter<HubTalkUser>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint clash, such as a second row with an existing seq, throw and
        // undo the current statement. The placeholder order here is the order bind() fills, so the
        // columns and the bind indexes must be changed together.
        return "INSERT OR ABORT INTO `HubTalkUser` (`seq`,`id`,`name`,`memo`,`direct_phone`,`mobile_phone`,`email`,`cdate`,`mdate`,`company_seq`,`host`,`company_name`,`duty`,`depart`,`message`,`result`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HubTalkUser value) {
        // seq is bound directly as a number with no null check. Each text column below binds SQL
        // NULL when its getter returns null.
        stmt.bindLong(1, value.getSeq());
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        // The getter is getUserName but the column is name; the read methods map the name column
        // back through setUserName.
        if (value.getUserName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserName());
        }
        if (value.getMemo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMemo());
        }
        if (value.getDirectPhone() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDirectPhone());
        }
        if (value.getMobilePhone() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMobilePhone());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmail());
        }
        // cdate and mdate are stored as text exactly as the object holds them; no date parsing or
        // formatting happens here.
        if (value.getCdate() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCdate());
        }
        if (value.getMdate() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMdate());
        }
        // company_seq is bound as a string column, unlike seq, which is bound as a number.
        if (value.getCompanySeq() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCompanySeq());
        }
        if (value.getHost() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getHost());
        }
        if (value.getCompanyName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCompanyName());
        }
        if (value.getDuty() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDuty());
        }
        if (value.getDepart() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDepart());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMessage());
        }
        if (value.getResult() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getResult());
        }
      }
    };
    // Deletion adapter keyed by seq; handleMultiple in delete(HubTalkUser...) runs it once for
    // each element.
    this.__deletionAdapterOfHubTalkUser = new EntityDeletionOrUpdateAdapter<HubTalkUser>(__db) {
      @Override
      public String createQuery() {
        // Matches on seq only. An object whose seq is in no row deletes nothing and raises no
        // error.
        return "DELETE FROM `HubTalkUser` WHERE `seq` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HubTalkUser value) {
        // There is a single placeholder, so only the seq value of the passed object matters.
        stmt.bindLong(1, value.getSeq());
      }
    };
    // Update adapter that rewrites a whole row. Fields left null on the object overwrite the
    // stored values with NULL.
    this.__updateAdapterOfHubTalkUser = new EntityDeletionOrUpdateAdapter<HubTalkUser>(__db) {
      @Override
      public String createQuery() {
        // Seventeen placeholders: sixteen for the SET list and a last one for the WHERE. seq is
        // set to the same value it is matched by, so an update never moves a row to a new seq.
        return "UPDATE OR ABORT `HubTalkUser` SET `seq` = ?,`id` = ?,`name` = ?,`memo` = ?,`direct_phone` = ?,`mobile_phone` = ?,`email` = ?,`cdate` = ?,`mdate` = ?,`company_seq` = ?,`host` = ?,`company_name` = ?,`duty` = ?,`depart` = ?,`message` = ?,`result` = ? WHERE `seq` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HubTalkUser value) {
        // Indexes 1 to 16 repeat the insert binding exactly, so both blocks must change together
        // when a column is added or reordered.
        stmt.bindLong(1, value.getSeq());
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserName());
        }
        if (value.getMemo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMemo());
        }
        if (value.getDirectPhone() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDirectPhone());
        }
        if (value.getMobilePhone() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMobilePhone());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmail());
        }
        if (value.getCdate() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCdate());
        }
        if (value.getMdate() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMdate());
        }
        if (value.getCompanySeq() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCompanySeq());
        }
        if (value.getHost() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getHost());
        }
        if (value.getCompanyName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCompanyName());
        }
        if (value.getDuty() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDuty());
        }
        if (value.getDepart() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDepart());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMessage());
        }
        if (value.getResult() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getResult());
        }
        // Index 17 fills the WHERE seq = ? placeholder with the same seq as index 1. For example,
        // an object with seq 12 runs SET seq = 12, ... WHERE seq = 12.
        stmt.bindLong(17, value.getSeq());
      }
    };
    // Shared holder for a statement with no arguments; the compiled form is reused across calls to
    // delete().
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row is removed. The lowercase table name still
        // reaches the HubTalkUser table because SQLite matches table names without regard to case.
        final String _query = "DELETE FROM hubtalkuser";
        return _query;
      }
    };
  }

  /**
   * Inserts all given users inside one transaction, with the adapter running the insert once per
   * element. If any element breaks a constraint, OR ABORT throws and setTransactionSuccessful is
   * skipped, so endTransaction rolls back the rows already inserted in this call. An empty array
   * opens and commits a transaction that writes nothing.
   */
  @Override
  public void insert(final HubTalkUser... users) {
    // Throws if the current thread is inside a transaction opened through Room's suspending API,
    // which blocking methods like this one may not join.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfHubTalkUser.insert(users);
      // Reached only when every row was written; without this mark, endTransaction discards the
      // batch.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on exception, so the transaction is always closed and a failed batch
      // is rolled back.
      __db.endTransaction();
    }
  }

  /**
   * Deletes each passed user by its seq in one transaction. Seqs that are not in the table are
   * skipped silently, and the count of deleted rows that handleMultiple returns is discarded.
   */
  @Override
  public void delete(final HubTalkUser... users) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfHubTalkUser.handleMultiple(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates each passed user by seq in one transaction. A user with no matching row changes
   * nothing. A constraint clash under OR ABORT throws and rolls back every update made earlier in
   * the same call. The affected-row count from handleMultiple is not returned.
   */
  @Override
  public void update(final HubTalkUser... users) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfHubTalkUser.handleMultiple(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the table in one transaction.
   */
  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released in the finally block
    // after it ends, so it is handed back whether or not the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Looks up one user by seq and returns null when no row matches. Only the first row of the
   * result is read.
   */
  @Override
  public HubTalkUser get(final int seq) {
    final String _sql = "SELECT * FROM hubtalkuser WHERE seq = ?";
    // Takes a pooled query object sized for one argument; the finally block releases it after use.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, seq);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not first copied into memory, and null means the query cannot be
    // cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read; a missing column
      // throws rather than reading a wrong value.
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
      final int _cursorIndexOfDirectPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "direct_phone");
      final int _cursorIndexOfMobilePhone = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_phone");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfCdate = CursorUtil.getColumnIndexOrThrow(_cursor, "cdate");
      final int _cursorIndexOfMdate = CursorUtil.getColumnIndexOrThrow(_cursor, "mdate");
      final int _cursorIndexOfCompanySeq = CursorUtil.getColumnIndexOrThrow(_cursor, "company_seq");
      final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
      final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "company_name");
      final int _cursorIndexOfDuty = CursorUtil.getColumnIndexOrThrow(_cursor, "duty");
      final int _cursorIndexOfDepart = CursorUtil.getColumnIndexOrThrow(_cursor, "depart");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final HubTalkUser _result;
      // moveToFirst returns false on an empty result, which leads to the null return below.
      if(_cursor.moveToFirst()) {
        _result = new HubTalkUser();
        final int _tmpSeq;
        _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
        _result.setSeq(_tmpSeq);
        final String _tmpId;
        // A NULL in any text column arrives as a Java null through getString and is passed to the
        // setter unchanged.
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _result.setUserName(_tmpUserName);
        final String _tmpMemo;
        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
        _result.setMemo(_tmpMemo);
        final String _tmpDirectPhone;
        _tmpDirectPhone = _cursor.getString(_cursorIndexOfDirectPhone);
        _result.setDirectPhone(_tmpDirectPhone);
        final String _tmpMobilePhone;
        _tmpMobilePhone = _cursor.getString(_cursorIndexOfMobilePhone);
        _result.setMobilePhone(_tmpMobilePhone);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final String _tmpCdate;
        _tmpCdate = _cursor.getString(_cursorIndexOfCdate);
        _result.setCdate(_tmpCdate);
        final String _tmpMdate;
        _tmpMdate = _cursor.getString(_cursorIndexOfMdate);
        _result.setMdate(_tmpMdate);
        final String _tmpCompanySeq;
        _tmpCompanySeq = _cursor.getString(_cursorIndexOfCompanySeq);
        _result.setCompanySeq(_tmpCompanySeq);
        final String _tmpHost;
        _tmpHost = _cursor.getString(_cursorIndexOfHost);
        _result.setHost(_tmpHost);
        final String _tmpCompanyName;
        _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
        _result.setCompanyName(_tmpCompanyName);
        final String _tmpDuty;
        _tmpDuty = _cursor.getString(_cursorIndexOfDuty);
        _result.setDuty(_tmpDuty);
        final String _tmpDepart;
        _tmpDepart = _cursor.getString(_cursorIndexOfDepart);
        _result.setDepart(_tmpDepart);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _result.setMessage(_tmpMessage);
        final String _tmpResult;
        _tmpResult = _cursor.getString(_cursorIndexOfResult);
        _result.setResult(_tmpResult);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released back to the pool, and both happen even
      // when reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same lookup as get(int), but the seq argument is bound as text. A null argument binds SQL
   * NULL, and since seq = NULL is never true in SQL, the method then returns null.
   */
  @Override
  public HubTalkUser get(final String seq) {
    final String _sql = "SELECT * FROM hubtalkuser WHERE seq = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (seq == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, seq);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
      final int _cursorIndexOfDirectPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "direct_phone");
      final int _cursorIndexOfMobilePhone = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_phone");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfCdate = CursorUtil.getColumnIndexOrThrow(_cursor, "cdate");
      final int _cursorIndexOfMdate = CursorUtil.getColumnIndexOrThrow(_cursor, "mdate");
      final int _cursorIndexOfCompanySeq = CursorUtil.getColumnIndexOrThrow(_cursor, "company_seq");
      final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
      final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "company_name");
      final int _cursorIndexOfDuty = CursorUtil.getColumnIndexOrThrow(_cursor, "duty");
      final int _cursorIndexOfDepart = CursorUtil.getColumnIndexOrThrow(_cursor, "depart");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final HubTalkUser _result;
      // Same row-to-object copy as get(int); any change to the columns has to be made in all five
      // read methods.
      if(_cursor.moveToFirst()) {
        _result = new HubTalkUser();
        final int _tmpSeq;
        _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
        _result.setSeq(_tmpSeq);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _result.setUserName(_tmpUserName);
        final String _tmpMemo;
        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
        _result.setMemo(_tmpMemo);
        final String _tmpDirectPhone;
        _tmpDirectPhone = _cursor.getString(_cursorIndexOfDirectPhone);
        _result.setDirectPhone(_tmpDirectPhone);
        final String _tmpMobilePhone;
        _tmpMobilePhone = _cursor.getString(_cursorIndexOfMobilePhone);
        _result.setMobilePhone(_tmpMobilePhone);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final String _tmpCdate;
        _tmpCdate = _cursor.getString(_cursorIndexOfCdate);
        _result.setCdate(_tmpCdate);
        final String _tmpMdate;
        _tmpMdate = _cursor.getString(_cursorIndexOfMdate);
        _result.setMdate(_tmpMdate);
        final String _tmpCompanySeq;
        _tmpCompanySeq = _cursor.getString(_cursorIndexOfCompanySeq);
        _result.setCompanySeq(_tmpCompanySeq);
        final String _tmpHost;
        _tmpHost = _cursor.getString(_cursorIndexOfHost);
        _result.setHost(_tmpHost);
        final String _tmpCompanyName;
        _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
        _result.setCompanyName(_tmpCompanyName);
        final String _tmpDuty;
        _tmpDuty = _cursor.getString(_cursorIndexOfDuty);
        _result.setDuty(_tmpDuty);
        final String _tmpDepart;
        _tmpDepart = _cursor.getString(_cursorIndexOfDepart);
        _result.setDepart(_tmpDepart);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _result.setMessage(_tmpMessage);
        final String _tmpResult;
        _tmpResult = _cursor.getString(_cursorIndexOfResult);
        _result.setResult(_tmpResult);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row in a new list; an empty table gives an empty list, never null. The query has
   * no ORDER BY, so rows come in whatever order SQLite returns them.
   */
  @Override
  public List<HubTalkUser> get() {
    final String _sql = "SELECT * FROM hubtalkuser";
    // Zero arguments, because the statement has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
      final int _cursorIndexOfDirectPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "direct_phone");
      final int _cursorIndexOfMobilePhone = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_phone");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfCdate = CursorUtil.getColumnIndexOrThrow(_cursor, "cdate");
      final int _cursorIndexOfMdate = CursorUtil.getColumnIndexOrThrow(_cursor, "mdate");
      final int _cursorIndexOfCompanySeq = CursorUtil.getColumnIndexOrThrow(_cursor, "company_seq");
      final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
      final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "company_name");
      final int _cursorIndexOfDuty = CursorUtil.getColumnIndexOrThrow(_cursor, "duty");
      final int _cursorIndexOfDepart = CursorUtil.getColumnIndexOrThrow(_cursor, "depart");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      // getCount sizes the list to the number of rows up front, so adding every row never grows
      // the backing array.
      final List<HubTalkUser> _result = new ArrayList<HubTalkUser>(_cursor.getCount());
      // The cursor starts before the first row, so the loop visits each row once and does not run
      // at all when there are none.
      while(_cursor.moveToNext()) {
        final HubTalkUser _item;
        _item = new HubTalkUser();
        final int _tmpSeq;
        _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
        _item.setSeq(_tmpSeq);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _item.setUserName(_tmpUserName);
        final String _tmpMemo;
        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
        _item.setMemo(_tmpMemo);
        final String _tmpDirectPhone;
        _tmpDirectPhone = _cursor.getString(_cursorIndexOfDirectPhone);
        _item.setDirectPhone(_tmpDirectPhone);
        final String _tmpMobilePhone;
        _tmpMobilePhone = _cursor.getString(_cursorIndexOfMobilePhone);
        _item.setMobilePhone(_tmpMobilePhone);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item.setEmail(_tmpEmail);
        final String _tmpCdate;
        _tmpCdate = _cursor.getString(_cursorIndexOfCdate);
        _item.setCdate(_tmpCdate);
        final String _tmpMdate;
        _tmpMdate = _cursor.getString(_cursorIndexOfMdate);
        _item.setMdate(_tmpMdate);
        final String _tmpCompanySeq;
        _tmpCompanySeq = _cursor.getString(_cursorIndexOfCompanySeq);
        _item.setCompanySeq(_tmpCompanySeq);
        final String _tmpHost;
        _tmpHost = _cursor.getString(_cursorIndexOfHost);
        _item.setHost(_tmpHost);
        final String _tmpCompanyName;
        _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
        _item.setCompanyName(_tmpCompanyName);
        final String _tmpDuty;
        _tmpDuty = _cursor.getString(_cursorIndexOfDuty);
        _item.setDuty(_tmpDuty);
        final String _tmpDepart;
        _tmpDepart = _cursor.getString(_cursorIndexOfDepart);
        _item.setDepart(_tmpDepart);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final String _tmpResult;
        _tmpResult = _cursor.getString(_cursorIndexOfResult);
        _item.setResult(_tmpResult);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fetches the users whose seq appears in the array, building the IN list to fit its length.
   */
  @Override
  public List<HubTalkUser> get(final int[] seqs) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM hubtalkuser WHERE seq IN (");
    // A null array throws NullPointerException here, before any SQL runs.
    final int _inputSize = seqs.length;
    // Writes one comma-separated ? per element. For seqs {3, 7, 9}, the SQL becomes SELECT * FROM
    // hubtalkuser WHERE seq IN (?,?,?) and the pooled query is sized for three arguments.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No fixed arguments come before the list, so the argument count is just the array length.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds in array order starting at index 1, matching the placeholders left to right: 3, 7 and
    // 9 go to indexes 1, 2 and 3.
    for (int _item : seqs) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
      final int _cursorIndexOfDirectPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "direct_phone");
      final int _cursorIndexOfMobilePhone = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_phone");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfCdate = CursorUtil.getColumnIndexOrThrow(_cursor, "cdate");
      final int _cursorIndexOfMdate = CursorUtil.getColumnIndexOrThrow(_cursor, "mdate");
      final int _cursorIndexOfCompanySeq = CursorUtil.getColumnIndexOrThrow(_cursor, "company_seq");
      final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
      final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "company_name");
      final int _cursorIndexOfDuty = CursorUtil.getColumnIndexOrThrow(_cursor, "duty");
      final int _cursorIndexOfDepart = CursorUtil.getColumnIndexOrThrow(_cursor, "depart");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      // IN only tests membership, so the list follows table order rather than array order. A value
      // repeated in the array still yields its row once, and seqs with no row are simply absent.
      final List<HubTalkUser> _result = new ArrayList<HubTalkUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HubTalkUser _item_1;
        _item_1 = new HubTalkUser();
        final int _tmpSeq;
        _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
        _item_1.setSeq(_tmpSeq);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _item_1.setUserName(_tmpUserName);
        final String _tmpMemo;
        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
        _item_1.setMemo(_tmpMemo);
        final String _tmpDirectPhone;
        _tmpDirectPhone = _cursor.getString(_cursorIndexOfDirectPhone);
        _item_1.setDirectPhone(_tmpDirectPhone);
        final String _tmpMobilePhone;
        _tmpMobilePhone = _cursor.getString(_cursorIndexOfMobilePhone);
        _item_1.setMobilePhone(_tmpMobilePhone);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item_1.setEmail(_tmpEmail);
        final String _tmpCdate;
        _tmpCdate = _cursor.getString(_cursorIndexOfCdate);
        _item_1.setCdate(_tmpCdate);
        final String _tmpMdate;
        _tmpMdate = _cursor.getString(_cursorIndexOfMdate);
        _item_1.setMdate(_tmpMdate);
        final String _tmpCompanySeq;
        _tmpCompanySeq = _cursor.getString(_cursorIndexOfCompanySeq);
        _item_1.setCompanySeq(_tmpCompanySeq);
        final String _tmpHost;
        _tmpHost = _cursor.getString(_cursorIndexOfHost);
        _item_1.setHost(_tmpHost);
        final String _tmpCompanyName;
        _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
        _item_1.setCompanyName(_tmpCompanyName);
        final String _tmpDuty;
        _tmpDuty = _cursor.getString(_cursorIndexOfDuty);
        _item_1.setDuty(_tmpDuty);
        final String _tmpDepart;
        _tmpDepart = _cursor.getString(_cursorIndexOfDepart);
        _item_1.setDepart(_tmpDepart);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item_1.setMessage(_tmpMessage);
        final String _tmpResult;
        _tmpResult = _cursor.getString(_cursorIndexOfResult);
        _item_1.setResult(_tmpResult);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches users whose name column fits a LIKE pattern. The argument is passed through as-is, so
   * the caller adds any % or _ wildcards. For example, "%an%" matches any name containing an,
   * while "an" matches only a name equal to it. SQLite's LIKE ignores case for ASCII letters by
   * default.
   */
  @Override
  public List<HubTalkUser> find(final String name) {
    final String _sql = "SELECT * FROM hubtalkuser WHERE name LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null pattern binds SQL NULL; name LIKE NULL is never true, so the result is an empty list.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
      final int _cursorIndexOfDirectPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "direct_phone");
      final int _cursorIndexOfMobilePhone = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_phone");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfCdate = CursorUtil.getColumnIndexOrThrow(_cursor, "cdate");
      final int _cursorIndexOfMdate = CursorUtil.getColumnIndexOrThrow(_cursor, "mdate");
      final int _cursorIndexOfCompanySeq = CursorUtil.getColumnIndexOrThrow(_cursor, "company_seq");
      final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
      final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "company_name");
      final int _cursorIndexOfDuty = CursorUtil.getColumnIndexOrThrow(_cursor, "duty");
      final int _cursorIndexOfDepart = CursorUtil.getColumnIndexOrThrow(_cursor, "depart");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      // Returns an empty list, not null, when nothing matches.
      final List<HubTalkUser> _result = new ArrayList<HubTalkUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HubTalkUser _item;
        _item = new HubTalkUser();
        final int _tmpSeq;
        _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
        _item.setSeq(_tmpSeq);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _item.setUserName(_tmpUserName);
        final String _tmpMemo;
        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
        _item.setMemo(_tmpMemo);
        final String _tmpDirectPhone;
        _tmpDirectPhone = _cursor.getString(_cursorIndexOfDirectPhone);
        _item.setDirectPhone(_tmpDirectPhone);
        final String _tmpMobilePhone;
        _tmpMobilePhone = _cursor.getString(_cursorIndexOfMobilePhone);
        _item.setMobilePhone(_tmpMobilePhone);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item.setEmail(_tmpEmail);
        final String _tmpCdate;
        _tmpCdate = _cursor.getString(_cursorIndexOfCdate);
        _item.setCdate(_tmpCdate);
        final String _tmpMdate;
        _tmpMdate = _cursor.getString(_cursorIndexOfMdate);
        _item.setMdate(_tmpMdate);
        final String _tmpCompanySeq;
        _tmpCompanySeq = _cursor.getString(_cursorIndexOfCompanySeq);
        _item.setCompanySeq(_tmpCompanySeq);
        final String _tmpHost;
        _tmpHost = _cursor.getString(_cursorIndexOfHost);
        _item.setHost(_tmpHost);
        final String _tmpCompanyName;
        _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
        _item.setCompanyName(_tmpCompanyName);
        final String _tmpDuty;
        _tmpDuty = _cursor.getString(_cursorIndexOfDuty);
        _item.setDuty(_tmpDuty);
        final String _tmpDepart;
        _tmpDepart = _cursor.getString(_cursorIndexOfDepart);
        _item.setDepart(_tmpDepart);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final String _tmpResult;
        _tmpResult = _cursor.getString(_cursorIndexOfResult);
        _item.setResult(_tmpResult);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the pooled query even if mapping a row throws, as the other
      // read methods do.
      _cursor.close();
      _statement.release();
    }
  }
}
