package upgrade.dao;

import java.util.List;

import upgrade.data.ChatMessage;

/**
 * Data access for the chatmessage table, keyed by msg_id.
 */
public interface ChatMessageDao {

    void insert(ChatMessage... chatMessages);

    void delete(ChatMessage... chatMessages);

    void update(ChatMessage... chatMessages);

    /**
     * Removes every stored message of every room.
     */
    void delete();

    /**
     * Removes the one message found by idx.
     */
    void delete(long idx);

    /**
     * Removes every message of one chat room.
     */
    void delete(String chat_id);

    ChatMessage get(long idx);

    List<ChatMessage> get(String chat_id);

    List<ChatMessage> get();
}
