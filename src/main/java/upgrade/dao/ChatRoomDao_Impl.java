/*
 * Stores and reads ChattingListItem rows in the `chatroom` table through one RoomDatabase. Every
 * write runs in its own transaction, so a failure part-way rolls back the whole call. The insert,
 * update and delete-by-object paths use adapters built once in the constructor. Table-wide and
 * by-id deletes borrow a shared prepared statement, which is acquired before the transaction and
 * released in a finally block. Reads take a pooled query, resolve column positions by name, copy
 * each row onto a new item, and close the cursor and release the query whatever happens.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import data.ChattingListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Every adapter and statement below is bound to the database passed to the constructor, so all
 * reads and writes of an instance go to that one database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatRoomDao_Impl implements ChatRoomDao {
  // Used both to open and close transactions and to run the SELECT queries.
  private final RoomDatabase __db;

  // INSERT OR ABORT makes a constraint violation throw; because insert wraps the batch in one
  // transaction, rows written earlier in the same call are rolled back too.
  private final EntityInsertionAdapter<ChattingListItem> __insertionAdapterOfChattingListItem;

  // Matches rows by chat_id alone; the item's other fields play no part in what gets deleted.
  private final EntityDeletionOrUpdateAdapter<ChattingListItem> __deletionAdapterOfChattingListItem;

  // Rewrites all eleven columns of the row found by the item's chat_id; a chat_id matching no row
  // changes nothing.
  private final EntityDeletionOrUpdateAdapter<ChattingListItem> __updateAdapterOfChattingListItem;

  // Prepared once and reused by every call of the no-argument delete.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Shared statement for deleting by a single chat_id string.
  private final SharedSQLiteStatement __preparedStmtOfDelete_1;


  public ChatRoomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChattingListItem = new EntityInsertionAdapter<ChattingListItem>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind positions: 1 is chat_id, 3 is alarm, 5 is join_time
        // and 11 is badge_count.
        return "INSERT OR ABORT INTO `chatroom` (`chat_id`,`chat_type`,`alarm`,`custom_name`,`join_time`,`room_name`,`message_date`,`last_message`,`last_message_key`,`delete_info`,`badge_count`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChattingListItem value) {
        // Each nullable string is checked first because bindString takes a non-null value; a null
        // field is stored as SQL NULL.
        if (value.getChatId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChatId());
        }
        if (value.getChatType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChatType());
        }
        // The boolean is stored as an integer, so true is written as 1 and false as 0.
        final int _tmp;
        _tmp = value.isAlarmSetting() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getCustomRoomName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCustomRoomName());
        }
        // joinTime and badgeCount are bound straight as longs, so these two columns always get a
        // number, never NULL.
        stmt.bindLong(5, value.getJoinTime());
        if (value.getRoomName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRoomName());
        }
        if (value.getMessageDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMessageDate());
        }
        if (value.getLastMessage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLastMessage());
        }
        if (value.getLastMessageKey() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLastMessageKey());
        }
        if (value.getDeleteInfo() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDeleteInfo());
        }
        stmt.bindLong(11, value.getBadgeCount());
      }
    };
    this.__deletionAdapterOfChattingListItem = new EntityDeletionOrUpdateAdapter<ChattingListItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `chatroom` WHERE `chat_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChattingListItem value) {
        // Only chat_id is bound; with a null id the WHERE becomes `chat_id = NULL`, which SQL
        // never treats as true, so no row is deleted.
        if (value.getChatId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChatId());
        }
      }
    };
    this.__updateAdapterOfChattingListItem = new EntityDeletionOrUpdateAdapter<ChattingListItem>(__db) {
      @Override
      public String createQuery() {
        // Twelve placeholders: 1 to 11 feed the SET list in insert order and 12 feeds the WHERE
        // clause.
        return "UPDATE OR ABORT `chatroom` SET `chat_id` = ?,`chat_type` = ?,`alarm` = ?,`custom_name` = ?,`join_time` = ?,`room_name` = ?,`message_date` = ?,`last_message` = ?,`last_message_key` = ?,`delete_info` = ?,`badge_count` = ? WHERE `chat_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChattingListItem value) {
        if (value.getChatId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChatId());
        }
        if (value.getChatType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChatType());
        }
        // As in insert, the boolean is written as 1 or 0.
        final int _tmp;
        _tmp = value.isAlarmSetting() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getCustomRoomName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCustomRoomName());
        }
        stmt.bindLong(5, value.getJoinTime());
        if (value.getRoomName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRoomName());
        }
        if (value.getMessageDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMessageDate());
        }
        if (value.getLastMessage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLastMessage());
        }
        if (value.getLastMessageKey() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLastMessageKey());
        }
        if (value.getDeleteInfo() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDeleteInfo());
        }
        stmt.bindLong(11, value.getBadgeCount());
        // Position 12 repeats the same chat_id for the WHERE clause, so the row is found by the id
        // being written into it.
        if (value.getChatId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getChatId());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row is removed.
        final String _query = "DELETE FROM chatroom";
        return _query;
      }
    };
    this.__preparedStmtOfDelete_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chatroom WHERE chat_id = ?";
        return _query;
      }
    };
  }

  // The whole varargs array is written in one transaction: all rows land or none do. An empty
  // array just opens and commits a transaction with nothing in it.
  @Override
  public void insert(final ChattingListItem... chatRooms) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChattingListItem.insert(chatRooms);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached; an exception from the
      // adapter skips it, so the work is rolled back.
      __db.endTransaction();
    }
  }

  // handleMultiple runs the DELETE once per item inside the one transaction; items whose chat_id
  // matches no row are passed over without error.
  @Override
  public void delete(final ChattingListItem... chatRooms) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfChattingListItem.handleMultiple(chatRooms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Each item is applied by chat_id in turn; a failure on any item rolls back the updates already
  // made in this call.
  @Override
  public void update(final ChattingListItem... chatRooms) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfChattingListItem.handleMultiple(chatRooms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The statement is acquired before the transaction opens and released only after it ends, so it
  // goes back to the pool even when the delete throws.
  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing marks the cached statement as free again, so the next call can reuse it.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // A null chatId binds NULL, and `chat_id = NULL` matches nothing, so the call deletes no rows.
  @Override
  public void delete(final String chatId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete_1.acquire();
    if (chatId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, chatId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete_1.release(_stmt);
    }
  }

  // Returns the first row whose chat_id equals cid, or null when there is none. If several rows
  // shared an id, only the first the cursor yields would be read.
  @Override
  public ChattingListItem get(final String cid) {
    final String _sql = "SELECT * FROM chatroom WHERE chat_id = ?";
    // The query is borrowed from a pool with one argument slot and handed back in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Positions are looked up by column name once, before any row is read, so the table's column
      // order does not matter; a missing column throws here.
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
      final int _cursorIndexOfChatType = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_type");
      final int _cursorIndexOfAlarmSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm");
      final int _cursorIndexOfCustomRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_name");
      final int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "join_time");
      final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "room_name");
      final int _cursorIndexOfMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "message_date");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message");
      final int _cursorIndexOfLastMessageKey = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_key");
      final int _cursorIndexOfDeleteInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_info");
      final int _cursorIndexOfBadgeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "badge_count");
      final ChattingListItem _result;
      // moveToFirst is false on an empty result, which takes the null branch.
      if (_cursor.moveToFirst()) {
        _result = new ChattingListItem();
        final String _tmpChatId;
        _tmpChatId = _cursor.getString(_cursorIndexOfChatId);
        _result.setChatId(_tmpChatId);
        final String _tmpChatType;
        _tmpChatType = _cursor.getString(_cursorIndexOfChatType);
        _result.setChatType(_tmpChatType);
        final boolean _tmpAlarmSetting;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlarmSetting);
        // Any non-zero value reads as true, so a stored 1 gives true and 0 gives false.
        _tmpAlarmSetting = _tmp != 0;
        _result.setAlarmSetting(_tmpAlarmSetting);
        final String _tmpCustomRoomName;
        _tmpCustomRoomName = _cursor.getString(_cursorIndexOfCustomRoomName);
        _result.setCustomRoomName(_tmpCustomRoomName);
        final long _tmpJoinTime;
        _tmpJoinTime = _cursor.getLong(_cursorIndexOfJoinTime);
        _result.setJoinTime(_tmpJoinTime);
        final String _tmpRoomName;
        _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
        _result.setRoomName(_tmpRoomName);
        final String _tmpMessageDate;
        _tmpMessageDate = _cursor.getString(_cursorIndexOfMessageDate);
        _result.setMessageDate(_tmpMessageDate);
        final String _tmpLastMessage;
        _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        _result.setLastMessage(_tmpLastMessage);
        final String _tmpLastMessageKey;
        _tmpLastMessageKey = _cursor.getString(_cursorIndexOfLastMessageKey);
        _result.setLastMessageKey(_tmpLastMessageKey);
        final String _tmpDeleteInfo;
        _tmpDeleteInfo = _cursor.getString(_cursorIndexOfDeleteInfo);
        _result.setDeleteInfo(_tmpDeleteInfo);
        final long _tmpBadgeCount;
        _tmpBadgeCount = _cursor.getLong(_cursorIndexOfBadgeCount);
        _result.setBadgeCount(_tmpBadgeCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, on the normal path and when an
      // exception is thrown.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row in cursor order; an empty table gives an empty list, not null.
  @Override
  public List<ChattingListItem> get() {
    final String _sql = "SELECT * FROM chatroom";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
      final int _cursorIndexOfChatType = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_type");
      final int _cursorIndexOfAlarmSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm");
      final int _cursorIndexOfCustomRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_name");
      final int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "join_time");
      final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "room_name");
      final int _cursorIndexOfMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "message_date");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message");
      final int _cursorIndexOfLastMessageKey = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_key");
      final int _cursorIndexOfDeleteInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_info");
      final int _cursorIndexOfBadgeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "badge_count");
      // The list is sized to the row count up front, so adding the rows does not need to grow it.
      final List<ChattingListItem> _result = new ArrayList<ChattingListItem>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one and the
      // loop ends after the last row.
      while (_cursor.moveToNext()) {
        final ChattingListItem _item;
        _item = new ChattingListItem();
        final String _tmpChatId;
        _tmpChatId = _cursor.getString(_cursorIndexOfChatId);
        _item.setChatId(_tmpChatId);
        final String _tmpChatType;
        _tmpChatType = _cursor.getString(_cursorIndexOfChatType);
        _item.setChatType(_tmpChatType);
        final boolean _tmpAlarmSetting;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlarmSetting);
        _tmpAlarmSetting = _tmp != 0;
        _item.setAlarmSetting(_tmpAlarmSetting);
        final String _tmpCustomRoomName;
        _tmpCustomRoomName = _cursor.getString(_cursorIndexOfCustomRoomName);
        _item.setCustomRoomName(_tmpCustomRoomName);
        final long _tmpJoinTime;
        _tmpJoinTime = _cursor.getLong(_cursorIndexOfJoinTime);
        _item.setJoinTime(_tmpJoinTime);
        final String _tmpRoomName;
        _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
        _item.setRoomName(_tmpRoomName);
        final String _tmpMessageDate;
        _tmpMessageDate = _cursor.getString(_cursorIndexOfMessageDate);
        _item.setMessageDate(_tmpMessageDate);
        final String _tmpLastMessage;
        _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        _item.setLastMessage(_tmpLastMessage);
        final String _tmpLastMessageKey;
        _tmpLastMessageKey = _cursor.getString(_cursorIndexOfLastMessageKey);
        _item.setLastMessageKey(_tmpLastMessageKey);
        final String _tmpDeleteInfo;
        _tmpDeleteInfo = _cursor.getString(_cursorIndexOfDeleteInfo);
        _item.setDeleteInfo(_tmpDeleteInfo);
        final long _tmpBadgeCount;
        _tmpBadgeCount = _cursor.getLong(_cursorIndexOfBadgeCount);
        _item.setBadgeCount(_tmpBadgeCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
