/*
 * Holds one chat message as plain mutable fields, each read and written through a getter and
 * setter pair that does no checking or copying, so a caller sees exactly what was last set.
 */
package upgrade.data;

/**
 * One stored chat message, a row of the chatmessage table keyed by msg_id. unreadList and
 * deletedList hold JSON lists of user ids.
 */
public class ChatMessage {
    /**
     * The key; 0 until set, so a fresh object carries no key.
     */
    private long msgId;
    /**
     * type is a bare int; nothing in this class limits its range or ties the file and size fields
     * to it.
     */
    private int type;
    private String chatId;
    private long userId;
    /**
     * cdate and expireDate are kept as strings; nothing here parses them or checks their format.
     */
    private String cdate;
    private String msgText;
    /**
     * Both lists stay as raw strings here; reading or changing one member means parsing the whole
     * string and setting it back.
     */
    private String unreadList;
    private String deletedList;
    private String expireDate;
    /**
     * fileName is null and fileSize, width and height are 0 until set, so a reader must treat
     * those values as unset rather than as real sizes.
     */
    private String fileName;
    private long fileSize;
    private int width;
    private int height;

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getCdate() {
        return cdate;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public String getUnreadList() {
        return unreadList;
    }

    public void setUnreadList(String unreadList) {
        this.unreadList = unreadList;
    }

    public String getDeletedList() {
        return deletedList;
    }

    public void setDeletedList(String deletedList) {
        this.deletedList = deletedList;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
