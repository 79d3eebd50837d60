package data;

import activity.LoginHelper;

import java.util.ArrayList;

/**
 * One chat message as it is stored in Firestore (message/{chatId}/a): the field names are the
 * document's field names. filePath and uploadType stay on this device, for resending.
 */
public class ChatItem {
    /**
     * Timestamp key, compared as a string when ordering messages.
     */
    public String key;
    public String msg;
    public String msg_type;
    public ArrayList<String> not_read;
    public String user_id;
    public String user_name;
    public String user_photo;
    public String fileSize;
    public String expireDate;
    public String width;
    public String height;
    public String filename;
    public String cdate;
    /**
     * This initializer runs only through the constructor. Copies built by Gson may have null here.
     */
    public ArrayList<String> is_delete = new ArrayList<>();
    /**
     * This field and filePath are removed by writeMessage, so Firestore documents never carry
     * them.
     */
    public String uploadType;
    public String filePath;

    public ChatItem(String key, String msg, String msgType, ArrayList<String> notRead, String userId, String userName,
                    String userPhoto, String fileSize, String expireDate, String width, String height) {
        this.key = key;
        this.msg = msg;
        this.msg_type = msgType;
        this.not_read = notRead;
        this.user_id = userId;
        this.user_name = userName;
        this.user_photo = userPhoto;
        this.fileSize = fileSize;
        this.expireDate = expireDate;
        this.width = width;
        this.height = height;
    }

    /**
     * A message is deleted only for the users listed in is_delete.
     */
    public boolean isDeletedMessage() {
        // A null list means the message is deleted for no one.
        return is_delete != null && is_delete.contains(LoginHelper.getSingleInstance().getLoginUserSeq());
    }
}
