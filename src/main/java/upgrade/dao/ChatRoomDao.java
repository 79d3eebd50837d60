/*
 * Declares Room operations on the chatroom table for ChattingListItem rows. It covers bulk insert,
 * delete and update, deleting every room or one chat_id, and fetching one room by chat_id or all
 * rooms.
 */
package upgrade.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import data.ChattingListItem;

import java.util.List;

@Dao
public interface ChatRoomDao {

    @Insert
    void insert(ChattingListItem... chats);

    @Delete
    void delete(ChattingListItem... chats);

    @Update
    void update(ChattingListItem... chats);

    @Query("DELETE FROM chatroom")
    void delete();

    @Query("DELETE FROM chatroom WHERE chat_id = :chat_id")
    void delete(String chat_id);

    @Query("SELECT * FROM chatroom WHERE chat_id = :chat_id")
    ChattingListItem get(String chat_id);

    @Query("SELECT * FROM chatroom")
    List<ChattingListItem> get();
}
