/*
 * Builds the SQLite open helper for the Room database and hands out one DAO object per table
 * group. For a new file RoomOpenHelper runs createAllTables; on each open, onOpen stores the
 * database and starts change tracking over the same table list that dropAllTables and
 * clearAllTables walk. Each DAO getter creates its implementation on the first call and returns
 * that object afterwards.
 */
package upgrade.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The AppDatabase that Room.databaseBuilder instantiates by name: it creates the eight tables the
 * DAO implementations read and write, at one fixed version with no migrations.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * One list drives dropping, clearing and invalidation tracking, so a new table must be added
   * here as well as in createAllTables.
   */
  private static final String[] TABLES = {"HubTalkUser", "PartData", "Notice", "chatroom", "chatmember", "chatmessage", "MessageQueue", "UserStatus"};

  private HubTalkUserDao _hubTalkUserDao;

  private PartUserDao _partUserDao;

  private NoticeDao _noticeDao;

  private ChatRoomDao _chatRoomDao;

  private ChatMemberDao _chatMemberDao;

  private ChatMessageDao _chatMessageDao;

  private MessageQueueDao _messageQueueDao;

  private UserStatusDao _userStatusDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is the schema version Room checks against the file; the last argument is the
    // identity RoomOpenHelper stores with a new database and compares on later opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each statement uses IF NOT EXISTS, so running it on a file that already has the table
        // leaves the table and its rows untouched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HubTalkUser` (`seq` INTEGER NOT NULL, `id` TEXT, `name` TEXT, `memo` TEXT, `direct_phone` TEXT, `mobile_phone` TEXT, `email` TEXT, `cdate` TEXT, `mdate` TEXT, `company_seq` TEXT, `host` TEXT, `company_name` TEXT, `duty` TEXT, `depart` TEXT, `message` TEXT, `result` TEXT, PRIMARY KEY(`seq`))");
        // uid is the only key, so the same idx can be stored more than once; level, position,
        // expanded and json hold a tree row's state.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PartData` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `idx` INTEGER NOT NULL, `name` TEXT, `pidx` INTEGER NOT NULL, `duty` TEXT, `user_name` TEXT, `seq` INTEGER NOT NULL, `json` TEXT, `level` INTEGER NOT NULL, `position` INTEGER NOT NULL, `expanded` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Notice` (`noticeId` INTEGER NOT NULL, `link` TEXT, `name` TEXT, `text` TEXT, `cdate` TEXT, `mdate` TEXT, PRIMARY KEY(`noticeId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chatroom` (`chat_id` TEXT, `chat_type` TEXT, `alarm` INTEGER NOT NULL, `custom_name` TEXT, `join_time` INTEGER NOT NULL, `room_name` TEXT, `message_date` TEXT, `last_message` TEXT, `last_message_key` TEXT, `delete_info` TEXT, `badge_count` INTEGER NOT NULL, PRIMARY KEY(`chat_id`))");
        // The pair of chat_id and user_id is the key, so each user appears once per room.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chatmember` (`chat_id` TEXT, `chat_type` TEXT, `user_id` INTEGER NOT NULL, PRIMARY KEY(`chat_id`, `user_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chatmessage` (`msg_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `chat_id` TEXT, `user_id` INTEGER NOT NULL, `cdate` TEXT, `msg_text` TEXT, `unread_list` TEXT, `deleted_list` TEXT, `expire_date` TEXT, `file_name` TEXT, `file_size` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, PRIMARY KEY(`msg_id`))");
        // AUTOINCREMENT keeps _id rising in insertion order and never reuses an id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageQueue` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserStatus` (`seq` INTEGER NOT NULL, `device` TEXT, `intro` TEXT, `is_login` INTEGER NOT NULL, `photo` TEXT, `status` INTEGER NOT NULL, PRIMARY KEY(`seq`))");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        for (String _table : TABLES) {
          // IF EXISTS lets this run on a partly created schema without failing.
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the opened database for the base class and starts tracking writes to TABLES, so
        // observing queries rerun after changes.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }
    }, "app_database_1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, TABLES);
  }

  /**
   * Empties every table in one transaction; the schema stays.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since deleting every row can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All DELETEs commit together: if one throws, endTransaction runs without
      // setTransactionSuccessful and every delete is rolled back. DELETE leaves AUTOINCREMENT
      // counters as they were, so new ids continue from the old ones.
      super.beginTransaction();
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public synchronized HubTalkUserDao userDao() {
    if (_hubTalkUserDao == null) {
      _hubTalkUserDao = new HubTalkUserDao_Impl(this);
    }
    return _hubTalkUserDao;
  }

  @Override
  public synchronized PartUserDao partDao() {
    if (_partUserDao == null) {
      _partUserDao = new PartUserDao_Impl(this);
    }
    return _partUserDao;
  }

  @Override
  public synchronized NoticeDao noticeDao() {
    if (_noticeDao == null) {
      _noticeDao = new NoticeDao_Impl(this);
    }
    return _noticeDao;
  }

  @Override
  public synchronized ChatRoomDao chatRoomDao() {
    if (_chatRoomDao == null) {
      _chatRoomDao = new ChatRoomDao_Impl(this);
    }
    return _chatRoomDao;
  }

  @Override
  public synchronized ChatMemberDao chatMemberDao() {
    if (_chatMemberDao == null) {
      _chatMemberDao = new ChatMemberDao_Impl(this);
    }
    return _chatMemberDao;
  }

  @Override
  public synchronized ChatMessageDao chatMessageDao() {
    if (_chatMessageDao == null) {
      _chatMessageDao = new ChatMessageDao_Impl(this);
    }
    return _chatMessageDao;
  }

  @Override
  public synchronized MessageQueueDao messageQueueDao() {
    if (_messageQueueDao == null) {
      _messageQueueDao = new MessageQueueDao_Impl(this);
    }
    return _messageQueueDao;
  }

  @Override
  public synchronized UserStatusDao userStatusDao() {
    if (_userStatusDao == null) {
      _userStatusDao = new UserStatusDao_Impl(this);
    }
    return _userStatusDao;
  }
}
