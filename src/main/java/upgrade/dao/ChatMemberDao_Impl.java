/*
 * Stores and reads chat room members in the chatmember table through a Room database, binding each
 * ChatMember's chat_id, chat_type and user_id to SQL and mapping rows back into new ChatMember
 * objects. The constructor builds one adapter or shared statement per write, and each write method
 * wraps its statement in its own transaction, so a failure rolls back the whole call. The three
 * reads go through the shared query helper, which turns cursor rows into a list; get(chatId,
 * userId) then keeps only the first row.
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

import upgrade.data.ChatMember;

/**
 * Room-style DAO over the chatmember table; a row is found by chat_id and user_id together, and
 * each write runs in its own transaction.
 */
public final class ChatMemberDao_Impl implements ChatMemberDao {
  /**
   * Every adapter, shared statement and query in this class runs against this one database.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChatMember> __insertionAdapterOfChatMember;

  private final EntityDeletionOrUpdateAdapter<ChatMember> __updateAdapterOfChatMember;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDelete_1;

  private final SharedSQLiteStatement __preparedStmtOfDelete_2;

  public ChatMemberDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Builds the insert once; the adapter binds and runs it for each member of the varargs array,
    // in order.
    this.__insertionAdapterOfChatMember = new EntityInsertionAdapter<ChatMember>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT a row that breaks a table constraint makes the statement throw, and the
        // transaction around it in insert then keeps none of that call's members.
        return "INSERT OR ABORT INTO `chatmember` (`chat_id`,`chat_type`,`user_id`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMember value) {
        bindColumns(stmt, value);
      }
    };
    this.__updateAdapterOfChatMember = new EntityDeletionOrUpdateAdapter<ChatMember>(__db) {
      @Override
      public String createQuery() {
        // Both the SET and the WHERE take their key values from the same object, so chat_id and
        // user_id are written back unchanged and only chat_type can change; a member with no
        // stored row matches nothing and is skipped without error.
        return "UPDATE OR ABORT `chatmember` SET `chat_id` = ?,`chat_type` = ?,`user_id` = ? WHERE `chat_id` = ? AND `user_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMember value) {
        // Fills parameters 1 to 3; parameters 4 and 5 then pick the row to change.
        bindColumns(stmt, value);
        bindText(stmt, 4, value.getChatId());
        stmt.bindLong(5, value.getUserId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM chatmember";
      }
    };
    this.__preparedStmtOfDelete_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM chatmember WHERE chat_id = ?";
      }
    };
    this.__preparedStmtOfDelete_2 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM chatmember WHERE chat_id = ? AND user_id = ?";
      }
    };
  }

  /**
   * Parameter order must follow the column list of both the insert and the update: chat_id,
   * chat_type, user_id.
   */
  private static void bindColumns(SupportSQLiteStatement stmt, ChatMember value) {
    bindText(stmt, 1, value.getChatId());
    bindText(stmt, 2, value.getChatType());
    stmt.bindLong(3, value.getUserId());
  }

  // A null string is bound as SQL NULL, which no `= ?` comparison matches.
  private static void bindText(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(final ChatMember... members) {
    // Room's guard against calling this blocking method from a coroutine that holds a suspending
    // transaction; it throws in that case.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatMember.insert(members);
      // Only reached when every member was written; if an insert throws, endTransaction runs
      // without this mark and rolls all of them back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ChatMember... members) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfChatMember.handleMultiple(members);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so it goes back for reuse even when the delete throws.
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

  @Override
  public void delete(final String chatId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete_1.acquire();
    bindText(_stmt, 1, chatId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete_1.release(_stmt);
    }
  }

  @Override
  public void delete(final String chatId, final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete_2.acquire();
    bindText(_stmt, 1, chatId);
    _stmt.bindLong(2, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete_2.release(_stmt);
    }
  }

  @Override
  public ChatMember get(final String chatId, final long userId) {
    // The second argument is the number of ? parameters; the query is released inside query once
    // its rows are read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chatmember WHERE chat_id = ? AND user_id = ?", 2);
    bindText(_statement, 1, chatId);
    _statement.bindLong(2, userId);
    final List<ChatMember> _result = query(_statement);
    // Null, not an empty ChatMember, when the user is not in the room.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<ChatMember> get() {
    return query(RoomSQLiteQuery.acquire("SELECT * FROM chatmember", 0));
  }

  @Override
  public List<ChatMember> get(final String chatId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chatmember WHERE chat_id = ?", 1);
    bindText(_statement, 1, chatId);
    return query(_statement);
  }

  private List<ChatMember> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // false asks Room not to copy the cursor into memory first, so rows are read from the live
    // cursor, which must be closed below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name and throw if the result lacks a column, rather
      // than reading a wrong one.
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
      final int _cursorIndexOfChatType = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_type");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      // Sized to the row count up front; no rows give an empty list, never null.
      final List<ChatMember> _result = new ArrayList<ChatMember>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMember _item = new ChatMember();
        _item.setChatId(_cursor.getString(_cursorIndexOfChatId));
        _item.setChatType(_cursor.getString(_cursorIndexOfChatType));
        _item.setUserId(_cursor.getLong(_cursorIndexOfUserId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally frees both even when mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
