/*
 * Declares the Room database as an abstract class whose eight abstract accessors each return one
 * DAO, so callers reach every table through a database instance.
 */
package upgrade.dao;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract HubTalkUserDao userDao();
    public abstract PartUserDao partDao();
    public abstract NoticeDao noticeDao();
    public abstract ChatRoomDao chatRoomDao();
    public abstract ChatMemberDao chatMemberDao();
    public abstract ChatMessageDao chatMessageDao();
    public abstract MessageQueueDao messageQueueDao();
    public abstract UserStatusDao userStatusDao();
}
