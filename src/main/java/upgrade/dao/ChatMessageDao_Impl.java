/*
 * Stores ChatMessage objects in the chatmessage table through a Room database and reads them back.
 * The constructor builds three entity adapters once: insert, delete by msg_id and update by
 * msg_id. It also builds three shared DELETE statements; the public methods only bind values and
 * run them. Every write opens its own transaction and marks it successful only after the statement
 * finishes, so a thrown exception reaches endTransaction uncommitted and the whole call rolls
 * back. Reads bind their argument, run the query through DBUtil.query, copy each cursor row field
 * by field into a new ChatMessage, and close the cursor and release the query in finally.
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

import java.util.ArrayList;
import java.util.List;

import upgrade.data.ChatMessage;

/**
 * Keeps no per-call state: every field is created once in the constructor and reused by every call
 * made on the same database.
 */
public final class ChatMessageDao_Impl implements ChatMessageDao {
  private final RoomDatabase __db;

  /**
   * INSERT OR ABORT means a row that breaks a table constraint fails the statement with an
   * exception, rather than replacing or skipping the row already stored.
   */
  private final EntityInsertionAdapter<ChatMessage> __insertionAdapterOfChatMessage;

  private final EntityDeletionOrUpdateAdapter<ChatMessage> __deletionAdapterOfChatMessage;

  /**
   * The update adapter matches rows by msg_id, so a ChatMessage whose msg_id is not in the table
   * changes nothing and raises no error.
   */
  private final EntityDeletionOrUpdateAdapter<ChatMessage> __updateAdapterOfChatMessage;

  /**
   * Reusable compiled DELETE statements: this one empties the table, _1 deletes by msg_id and _2
   * by chat_id. Each is taken with acquire and must be handed back with release after use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDelete_1;

  private final SharedSQLiteStatement __preparedStmtOfDelete_2;

  public ChatMessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatMessage = new EntityInsertionAdapter<ChatMessage>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `chatmessage` (`msg_id`,`type`,`chat_id`,`user_id`,`cdate`,`msg_text`,`unread_list`,`deleted_list`,`expire_date`,`file_name`,`file_size`,`width`,`height`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
        // Parameter numbers follow the column list in createQuery, from 1 for msg_id to 13 for
        // height; adding or reordering a column means changing both together.
        stmt.bindLong(1, value.getMsgId());
        stmt.bindLong(2, value.getType());
        // Absent string fields are bound with bindNull, so the column stores SQL NULL instead of
        // null being passed to bindString.
        if (value.getChatId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChatId());
        }
        stmt.bindLong(4, value.getUserId());
        if (value.getCdate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCdate());
        }
        if (value.getMsgText() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMsgText());
        }
        if (value.getUnreadList() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUnreadList());
        }
        if (value.getDeletedList() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDeletedList());
        }
        if (value.getExpireDate() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getExpireDate());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFileName());
        }
        // File size, width and height go through bindLong with no null branch, so these columns
        // are always written as numbers, not NULL.
        stmt.bindLong(11, value.getFileSize());
        stmt.bindLong(12, value.getWidth());
        stmt.bindLong(13, value.getHeight());
      }
    };
    this.__deletionAdapterOfChatMessage = new EntityDeletionOrUpdateAdapter<ChatMessage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `chatmessage` WHERE `msg_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
        // Only msg_id is bound, so deleting needs just a ChatMessage whose msg_id is set; every
        // other field is ignored.
        stmt.bindLong(1, value.getMsgId());
      }
    };
    this.__updateAdapterOfChatMessage = new EntityDeletionOrUpdateAdapter<ChatMessage>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `chatmessage` SET `msg_id` = ?,`type` = ?,`chat_id` = ?,`user_id` = ?,`cdate` = ?,`msg_text` = ?,`unread_list` = ?,`deleted_list` = ?,`expire_date` = ?,`file_name` = ?,`file_size` = ?,`width` = ?,`height` = ? WHERE `msg_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
        // Parameters 1 to 13 rewrite every column, so any field left unset on the object
        // overwrites the stored value.
        stmt.bindLong(1, value.getMsgId());
        stmt.bindLong(2, value.getType());
        if (value.getChatId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChatId());
        }
        stmt.bindLong(4, value.getUserId());
        if (value.getCdate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCdate());
        }
        if (value.getMsgText() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMsgText());
        }
        if (value.getUnreadList() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUnreadList());
        }
        if (value.getDeletedList() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDeletedList());
        }
        if (value.getExpireDate() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getExpireDate());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFileName());
        }
        stmt.bindLong(11, value.getFileSize());
        stmt.bindLong(12, value.getWidth());
        stmt.bindLong(13, value.getHeight());
        // Parameter 14 is the WHERE key and gets the same msg_id as parameter 1: for a message
        // with msg_id 42, the row with msg_id 42 is rewritten and keeps 42 as its key.
        stmt.bindLong(14, value.getMsgId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chatmessage";
        return _query;
      }
    };
    this.__preparedStmtOfDelete_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chatmessage WHERE msg_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete_2 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chatmessage WHERE chat_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ChatMessage... chatMessages) {
    // Room check that rejects this blocking call when it is made inside a suspending transaction;
    // it runs before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All messages go into this one transaction. With three messages where the third fails, the
      // exception skips setTransactionSuccessful and endTransaction rolls back the first two. An
      // empty array commits an empty transaction.
      __insertionAdapterOfChatMessage.insert(chatMessages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ChatMessage... chatMessages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per element; its count of removed rows is discarded,
      // so callers cannot tell whether any msg_id matched.
      __deletionAdapterOfChatMessage.handleMultiple(chatMessages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ChatMessage... chatMessages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same all-or-nothing transaction as insert; messages whose msg_id is absent from the table
      // are silently left out.
      __updateAdapterOfChatMessage.handleMultiple(chatMessages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns to the shared pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // Removes every row in the table; the number of removed rows is not returned.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void delete(final long idx) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete_1.acquire();
    int _argIndex = 1;
    // The SQL has one placeholder, so index 1 receives the msg_id; an id with no row deletes
    // nothing.
    _stmt.bindLong(_argIndex, idx);
    __db.beginTransaction();
    try {
      // Follows the same acquire, bind, transaction and release order as the delete-all method.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete_1.release(_stmt);
    }
  }

  @Override
  public void delete(final String chat_id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete_2.acquire();
    int _argIndex = 1;
    // A null chat_id is bound as NULL, and in SQL chat_id = NULL is never true. The call then
    // deletes nothing, not even rows whose chat_id is NULL.
    if (chat_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, chat_id);
    }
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
  public ChatMessage get(final long idx) {
    // Looks up one message by msg_id and returns null when no row matches.
    final String _sql = "SELECT * FROM chatmessage WHERE msg_id = ?";
    // RoomSQLiteQuery.acquire takes a pooled query object sized for one argument; it must be
    // released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, idx);
    __db.assertNotSuspendingTransaction();
    // The query runs outside any transaction and without a cancellation signal; the cursor holds
    // its rows until it is closed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before any row is read, and a missing column
      // throws. The order of columns in SELECT * therefore does not matter.
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfCdate = CursorUtil.getColumnIndexOrThrow(_cursor, "cdate");
      final int _cursorIndexOfMsgText = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_text");
      final int _cursorIndexOfUnreadList = CursorUtil.getColumnIndexOrThrow(_cursor, "unread_list");
      final int _cursorIndexOfDeletedList = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_list");
      final int _cursorIndexOfExpireDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_date");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final ChatMessage _result;
      // Only the first row is read; if several rows share the msg_id, the rest are ignored.
      if(_cursor.moveToFirst()) {
        _result = new ChatMessage();
        final long _tmpMsgId;
        _tmpMsgId = _cursor.getLong(_cursorIndexOfMsgId);
        _result.setMsgId(_tmpMsgId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final String _tmpChatId;
        _tmpChatId = _cursor.getString(_cursorIndexOfChatId);
        _result.setChatId(_tmpChatId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpCdate;
        _tmpCdate = _cursor.getString(_cursorIndexOfCdate);
        _result.setCdate(_tmpCdate);
        final String _tmpMsgText;
        _tmpMsgText = _cursor.getString(_cursorIndexOfMsgText);
        _result.setMsgText(_tmpMsgText);
        final String _tmpUnreadList;
        _tmpUnreadList = _cursor.getString(_cursorIndexOfUnreadList);
        _result.setUnreadList(_tmpUnreadList);
        final String _tmpDeletedList;
        _tmpDeletedList = _cursor.getString(_cursorIndexOfDeletedList);
        _result.setDeletedList(_tmpDeletedList);
        final String _tmpExpireDate;
        _tmpExpireDate = _cursor.getString(_cursorIndexOfExpireDate);
        _result.setExpireDate(_tmpExpireDate);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _result.setFileSize(_tmpFileSize);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _result.setWidth(_tmpWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
      } else {
        // No matching row leaves the result null rather than an empty ChatMessage.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, on both the normal path and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChatMessage> get(final String chat_id) {
    // Returns every message of one chat, in whatever order SQLite yields them, since the query has
    // no ORDER BY.
    final String _sql = "SELECT * FROM chatmessage WHERE chat_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null chat_id binds NULL, which no row equals in SQL, so the result is then an empty list.
    if (chat_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chat_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfCdate = CursorUtil.getColumnIndexOrThrow(_cursor, "cdate");
      final int _cursorIndexOfMsgText = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_text");
      final int _cursorIndexOfUnreadList = CursorUtil.getColumnIndexOrThrow(_cursor, "unread_list");
      final int _cursorIndexOfDeletedList = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_list");
      final int _cursorIndexOfExpireDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_date");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      // The list is sized to the row count up front; it is empty, never null, when nothing
      // matches.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one and the
      // loop ends once the rows run out.
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        final long _tmpMsgId;
        _tmpMsgId = _cursor.getLong(_cursorIndexOfMsgId);
        _item.setMsgId(_tmpMsgId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpChatId;
        _tmpChatId = _cursor.getString(_cursorIndexOfChatId);
        _item.setChatId(_tmpChatId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpCdate;
        _tmpCdate = _cursor.getString(_cursorIndexOfCdate);
        _item.setCdate(_tmpCdate);
        final String _tmpMsgText;
        _tmpMsgText = _cursor.getString(_cursorIndexOfMsgText);
        _item.setMsgText(_tmpMsgText);
        final String _tmpUnreadList;
        _tmpUnreadList = _cursor.getString(_cursorIndexOfUnreadList);
        _item.setUnreadList(_tmpUnreadList);
        final String _tmpDeletedList;
        _tmpDeletedList = _cursor.getString(_cursorIndexOfDeletedList);
        _item.setDeletedList(_tmpDeletedList);
        final String _tmpExpireDate;
        _tmpExpireDate = _cursor.getString(_cursorIndexOfExpireDate);
        _item.setExpireDate(_tmpExpireDate);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        // Each row gets its own new ChatMessage, so no two list entries share an object.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChatMessage> get() {
    // Loads the whole table into memory as one list, with no ordering and no limit.
    final String _sql = "SELECT * FROM chatmessage";
    // Zero arguments are declared because this SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfCdate = CursorUtil.getColumnIndexOrThrow(_cursor, "cdate");
      final int _cursorIndexOfMsgText = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_text");
      final int _cursorIndexOfUnreadList = CursorUtil.getColumnIndexOrThrow(_cursor, "unread_list");
      final int _cursorIndexOfDeletedList = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_list");
      final int _cursorIndexOfExpireDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_date");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      // The same row-to-object mapping as the chat_id lookup, applied to every row in the table.
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        final long _tmpMsgId;
        _tmpMsgId = _cursor.getLong(_cursorIndexOfMsgId);
        _item.setMsgId(_tmpMsgId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpChatId;
        _tmpChatId = _cursor.getString(_cursorIndexOfChatId);
        _item.setChatId(_tmpChatId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpCdate;
        _tmpCdate = _cursor.getString(_cursorIndexOfCdate);
        _item.setCdate(_tmpCdate);
        final String _tmpMsgText;
        _tmpMsgText = _cursor.getString(_cursorIndexOfMsgText);
        _item.setMsgText(_tmpMsgText);
        final String _tmpUnreadList;
        _tmpUnreadList = _cursor.getString(_cursorIndexOfUnreadList);
        _item.setUnreadList(_tmpUnreadList);
        final String _tmpDeletedList;
        _tmpDeletedList = _cursor.getString(_cursorIndexOfDeletedList);
        _item.setDeletedList(_tmpDeletedList);
        final String _tmpExpireDate;
        _tmpExpireDate = _cursor.getString(_cursorIndexOfExpireDate);
        _item.setExpireDate(_tmpExpireDate);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
