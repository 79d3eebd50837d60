package upgrade.data;

/**
 * One member of one chat room, a row of the chatmember table keyed by chat_id and user_id.
 */
public class ChatMember {
    private String chatId;
    /**
     * No chatmember query filters on chatType; it is only stored and read back.
     */
    private String chatType;
    private long userId;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
