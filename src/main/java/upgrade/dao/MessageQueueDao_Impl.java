/*
 * Keeps a queue of text messages in the MessageQueue table through a Room database, each row
 * holding an integer _id and a message. Writes by object go through three adapters, each call in
 * one transaction; the bulk and by-value deletes share one execute helper that binds its String
 * arguments as text and runs a prepared statement. Reads go through a query helper that maps rows
 * into new MessageQueue objects, and the single-row getters keep only the first result or return
 * null.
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

import upgrade.data.MessageQueue;

/**
 * Room-style DAO over the MessageQueue table, running the queries written on MessageQueueDao.
 */
public final class MessageQueueDao_Impl implements MessageQueueDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MessageQueue> __insertionAdapterOfMessageQueue;

  /**
   * Deletes by _id alone, so the message of the passed object plays no part.
   */
  private final EntityDeletionOrUpdateAdapter<MessageQueue> __deletionAdapterOfMessageQueue;

  private final EntityDeletionOrUpdateAdapter<MessageQueue> __updateAdapterOfMessageQueue;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDelete_1;

  private final SharedSQLiteStatement __preparedStmtOfDelete_2;

  public MessageQueueDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessageQueue = new EntityInsertionAdapter<MessageQueue>(__db) {
      @Override
      public String createQuery() {
        // An _id of 0 becomes NULL, so SQLite assigns the next key.
        return "INSERT OR ABORT INTO `MessageQueue` (`_id`,`message`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageQueue value) {
        // An unset id is 0 here, which the query turns into a generated key; any other value is
        // stored as given, and a clash with a stored _id aborts the call.
        stmt.bindLong(1, value.getId());
        bindText(stmt, 2, value.getMessage());
      }
    };
    this.__deletionAdapterOfMessageQueue = new EntityDeletionOrUpdateAdapter<MessageQueue>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `MessageQueue` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageQueue value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMessageQueue = new EntityDeletionOrUpdateAdapter<MessageQueue>(__db) {
      @Override
      public String createQuery() {
        // SET and WHERE both take _id from the same object, so update rewrites only message; an
        // object whose id is not stored matches no row and is skipped.
        return "UPDATE OR ABORT `MessageQueue` SET `_id` = ?,`message` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageQueue value) {
        stmt.bindLong(1, value.getId());
        bindText(stmt, 2, value.getMessage());
        stmt.bindLong(3, value.getId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from MessageQueue";
      }
    };
    this.__preparedStmtOfDelete_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from MessageQueue WHERE _id = ? collate nocase";
      }
    };
    this.__preparedStmtOfDelete_2 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // collate nocase makes the match ignore ASCII letter case, so "Hello" also removes rows
        // holding "hello".
        return "delete from MessageQueue WHERE message = ? collate nocase";
      }
    };
  }

  private static void bindText(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(final MessageQueue... messageQueues) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageQueue.insert(messageQueues);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MessageQueue... messageQueues) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfMessageQueue.handleMultiple(messageQueues);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MessageQueue... messageQueues) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMessageQueue.handleMultiple(messageQueues);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    execute(__preparedStmtOfDelete);
  }

  @Override
  public void delete(final String id) {
    execute(__preparedStmtOfDelete_1, id);
  }

  /**
   * As the query says, id is not used: every row with this message goes.
   */
  @Override
  public void delete(final String id, final String message) {
    execute(__preparedStmtOfDelete_2, message);
  }

  /**
   * Binds each argument as text at positions 1, 2 and so on, so the number of arguments must equal
   * the statement's ? count: delete() passes none, the other two pass one. E.g. delete("7") binds
   * "7" at 1.
   */
  private void execute(final SharedSQLiteStatement _shared, final String... _args) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement is returned for reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = _shared.acquire();
    for (int _i = 0; _i < _args.length; _i++) {
      bindText(_stmt, _i + 1, _args[_i]);
    }
    // Its own transaction: when executeUpdateDelete throws, setTransactionSuccessful is skipped
    // and endTransaction rolls back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      _shared.release(_stmt);
    }
  }

  @Override
  public MessageQueue get(final int id) {
    // Same query text as get(String), but here the id is bound as a number.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select distinct * from MessageQueue WHERE _id = ? collate nocase", 1);
    _statement.bindLong(1, id);
    final List<MessageQueue> _result = query(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<MessageQueue> get() {
    // distinct drops rows that are equal in every column.
    return query(RoomSQLiteQuery.acquire("select distinct * from MessageQueue", 0));
  }

  @Override
  public List<MessageQueue> get(final String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select distinct * from MessageQueue WHERE _id = ? collate nocase", 1);
    bindText(_statement, 1, id);
    return query(_statement);
  }

  @Override
  public MessageQueue get(final String id, final String message) {
    // Looks up by message only, ignoring ASCII case as in the delete; the id argument is never
    // bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select distinct * from MessageQueue WHERE message = ? collate nocase", 1);
    bindText(_statement, 1, message);
    final List<MessageQueue> _result = query(_statement);
    // When several rows share the message, which one comes first is not fixed, since the query has
    // no ORDER BY.
    return _result.isEmpty() ? null : _result.get(0);
  }

  private List<MessageQueue> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final List<MessageQueue> _result = new ArrayList<MessageQueue>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessageQueue _item = new MessageQueue();
        // _id is read with getInt to fit MessageQueue's int id.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing and releasing in finally frees the cursor and the pooled query even if a row fails
      // to map.
      _cursor.close();
      _statement.release();
    }
  }
}
