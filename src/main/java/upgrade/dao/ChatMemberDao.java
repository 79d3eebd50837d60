package upgrade.dao;

import java.util.List;

import upgrade.data.ChatMember;

/**
 * Data access for the chatmember table, keyed by chat_id and user_id together.
 */
public interface ChatMemberDao {

    void insert(ChatMember... members);

    void update(ChatMember... members);

    /**
     * Removes every member of every room.
     */
    void delete();

    /**
     * Removes every member of one room and leaves other rooms as they are.
     */
    void delete(String chatId);

    void delete(String chatId, long userId);

    /**
     * Returns null when the user is not a member of the room.
     */
    ChatMember get(String chatId, long userId);

    List<ChatMember> get();

    List<ChatMember> get(String chatId);
}
