/*
 * Checks the Room database that MyApplication builds and keeps for the run. It covers message
 * ordering and per-room deletes, how PartData fields round-trip, notices that stay deleted across
 * re-fetches, and deleteDatabase emptying all eight tables. Helpers build minimal entities. tables
 * and count read sqlite_master and COUNT(*) directly, so row counts are checked without going
 * through any DAO.
 */
package upgrade.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.test.core.app.ApplicationProvider;

import com.velvemex.hubtalk.MyApplication;

import data.ChattingListItem;
import data.UserStatus;

import fragment.AlarmListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import network.model.HubTalkUser;
import network.model.Notice;
import network.model.PartData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import upgrade.data.ChatMember;
import upgrade.data.ChatMessage;
import upgrade.data.MessageQueue;

/**
 * The app's Room database, as MyApplication builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private AppDatabase db;

    @Before
    public void setUp() {
        // Confirms that Robolectric created the app's own application class, whose static
        // getDatabase is used below.
        assertTrue(ApplicationProvider.getApplicationContext() instanceof MyApplication);
        db = MyApplication.getDatabase();
        // MyApplication keeps one database for the whole run, so each test starts from empty tables.
        db.clearAllTables();
    }

    @Test
    public void databaseOpensFromApplication() {
        // infoDatabase reads all eight tables and returns the exception text if one fails.
        String info = MyApplication.infoDatabase();
        assertTrue(info, info.startsWith("Database Information"));
    }

    @Test
    public void chatMessagesOfARoomComeInKeyOrderAndDeletingTheRoomKeepsOthers() {
        db.chatRoomDao().insert(room("A"), room("B"));
        db.chatMemberDao().insert(member("A", 7), member("B", 7));
        // Inserted as 30, 10, 20, 15; get("A") returns 10, 15, 30, so it keeps only room A's
        // messages and sorts them by msgId.
        db.chatMessageDao().insert(message(30, "A"), message(10, "A"), message(20, "B"), message(15, "A"));
        assertEquals(Arrays.asList(10L, 15L, 30L), msgIds(db.chatMessageDao().get("A")));

        // ChattingListHelper.deleteChatData
        db.chatRoomDao().delete("A");
        db.chatMemberDao().delete("A");
        db.chatMessageDao().delete("A");

        // Each of the three deletes removes only room A's rows, so B's room, member and message 20
        // remain.
        assertNull(db.chatRoomDao().get("A"));
        assertNull(db.chatMemberDao().get("A", 7));
        assertTrue(db.chatMessageDao().get("A").isEmpty());
        assertNotNull(db.chatRoomDao().get("B"));
        assertNotNull(db.chatMemberDao().get("B", 7));
        assertEquals(Arrays.asList(20L), msgIds(db.chatMessageDao().get("B")));
    }

    @Test
    public void partRowsKeepTheirTreeState() {
        PartData root = new PartData(1);
        root.setIdx(1);
        root.setExpanded(true);
        // The constructor argument comes back as getLevel: 1 for the root and 2 for the child.
        PartData child = new PartData(2);
        child.setIdx(2);
        child.setPIdx(1);
        child.setPosition(1);
        // Both have uid 0, so each gets its own key.
        db.partDao().insert(root, child);

        List<PartData> rows = db.partDao().get();
        assertEquals(2, rows.size());
        // Different uids show that the key is generated on insert.
        assertNotEquals(rows.get(0).getUid(), rows.get(1).getUid());
        assertEquals(1, rows.get(0).getLevel());
        assertTrue(rows.get(0).isExpanded());
        assertEquals(2, rows.get(1).getLevel());
        assertEquals(1, rows.get(1).getPosition());
        assertEquals(1, rows.get(1).getPIdx());
        // The child was never expanded, so it reads back as false.
        assertFalse(rows.get(1).isExpanded());
    }

    @Test
    public void deletedNoticesStayDeletedAcrossFetches() {
        NoticeDao dao = db.noticeDao();
        AlarmListFragment fragment = new AlarmListFragment();

        fetch(dao, 3, 1, 2);
        // Inserted as 3, 1, 2 and read back ascending.
        assertEquals(Arrays.asList(1L, 2L, 3L), noticeIds(dao.get()));

        // Deletes notice 2. The re-fetch does not insert it again, because fetch skips any id that
        // dao.get(id) still finds, yet dao.get() leaves it out.
        fragment.requestDelete(dao.get().get(1));
        fetch(dao, 1, 2, 3);
        assertEquals(Arrays.asList(1L, 3L), noticeIds(dao.get()));

        // What the confirmed "delete all" of AlarmListFragment.deleteAll does with the database.
        dao.deleteAll();
        fragment.requestDelete();
        fetch(dao, 1, 2, 3, 4);
        // After deleteAll, fetching 1 to 4 inserts only 4, since 1 to 3 still exist. get shows
        // just 4, while getAll still counts all four rows, deleted ones included.
        assertEquals(Arrays.asList(4L), noticeIds(dao.get()));
        assertEquals(4, dao.getAll().size());
    }

    @Test
    public void deleteDatabaseEmptiesEveryTable() {
        HubTalkUser user = new HubTalkUser();
        user.setSeq(1);
        db.userDao().insert(user);
        UserStatus status = new UserStatus();
        status.setSeq(1);
        db.userStatusDao().insert(status);
        db.partDao().insert(new PartData(1));
        fetch(db.noticeDao(), 1);
        db.chatRoomDao().insert(room("A"));
        db.chatMemberDao().insert(member("A", 1));
        db.chatMessageDao().insert(message(1, "A"));
        db.messageQueueDao().insert(new MessageQueue());

        List<String> tables = tables();
        // Only the app's eight tables remain once the Android and Room bookkeeping tables are
        // excluded; each holds the one row inserted above.
        assertEquals(8, tables.size());
        for (String table : tables) {
            assertEquals(table, 1, count(table));
        }

        MyApplication.deleteDatabase();

        for (String table : tables) {
            assertEquals(table, 0, count(table));
        }
    }

    // The database side of AlarmListFragment.saveNoticeList: a notice is stored only if unknown.
    private static void fetch(NoticeDao dao, long... ids) {
        // Stores a notice only when no row with that id exists, so a deleted row that is still
        // present blocks it from being stored again.
        for (long id : ids) {
            if (dao.get(id) == null) {
                Notice notice = new Notice();
                notice.setNoticeId(id);
                // The creation date text is built from the id, so a higher id gets a later date.
                notice.setCDate("2024-01-0" + id + " 10:00:00");
                dao.insert(notice);
            }
        }
    }

    private static ChattingListItem room(String chatId) {
        ChattingListItem room = new ChattingListItem();
        room.setChatId(chatId);
        return room;
    }

    private static ChatMember member(String chatId, long userId) {
        ChatMember member = new ChatMember();
        member.setChatId(chatId);
        member.setUserId(userId);
        return member;
    }

    private static ChatMessage message(long msgId, String chatId) {
        ChatMessage message = new ChatMessage();
        message.setMsgId(msgId);
        message.setChatId(chatId);
        return message;
    }

    private static List<Long> msgIds(List<ChatMessage> messages) {
        List<Long> ids = new ArrayList<>();
        for (ChatMessage message : messages) {
            ids.add(message.getMsgId());
        }
        return ids;
    }

    private static List<Long> noticeIds(List<Notice> notices) {
        List<Long> ids = new ArrayList<>();
        for (Notice notice : notices) {
            ids.add(notice.getNoticeId());
        }
        return ids;
    }

    private List<String> tables() {
        List<String> tables = new ArrayList<>();
        // android_metadata, room_master_table and sqlite_sequence are maintained by Android, Room
        // and SQLite rather than by the app, so they are not counted.
        try (Cursor cursor = db.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'room_master_table', 'sqlite_sequence')", null)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        return tables;
    }

    private long count(String table) {
        // The name comes from sqlite_master and is quoted with backticks.
        try (Cursor cursor = db.query("SELECT COUNT(*) FROM `" + table + "`", null)) {
            // COUNT(*) always yields one row, so moveToFirst needs no check.
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }
}
