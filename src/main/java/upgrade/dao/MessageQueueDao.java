/*
 * Declares the Room data access for queued entries in the MessageQueue table. Entries are
 * inserted, updated or deleted in varargs batches, and rows can be read or removed by _id, by
 * message text, or all at once.
 */
package upgrade.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import upgrade.data.MessageQueue;

@Dao
public interface MessageQueueDao {
    @Insert
    void insert(MessageQueue... messageQueues);

    @Delete
    void delete(MessageQueue... messageQueues);

    @Query("delete from MessageQueue")
    void delete();

    @Update
    void update(MessageQueue... messageQueues);


    @Query("select distinct * from MessageQueue WHERE _id = :id collate nocase")
    MessageQueue get(int id);

    @Query("select distinct * from MessageQueue")
    List<MessageQueue> get();

    @Query("delete from MessageQueue WHERE _id = :id collate nocase")
    void delete(String id);

    @Query("select distinct * from MessageQueue WHERE _id = :id collate nocase")
    List<MessageQueue> get(String id);

    @Query("select distinct * from MessageQueue WHERE message = :message collate nocase")
    MessageQueue get(String id, String message);

    /**
     * Removes every row whose message equals the argument, ignoring ASCII case, so "Hi" also
     * removes "hi".
     */
    @Query("delete from MessageQueue WHERE message = :message collate nocase")
    void delete(String id, String message);


}
