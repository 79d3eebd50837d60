/*
 * Wraps one stored ChatItem with the state a room screen needs: send state, download state and
 * transfer byte counts. Display getters read the wrapped item and format its fields through the
 * time, upload and image helpers. Only the transfer progress is held here, and callers feed it
 * through setCurrentByte and setTotalByte.
 */
package data;

import activity.LoginHelper;

import android.text.TextUtils;

import fragment.UserStatusHelper;

import helper.ImageHelper;
import helper.TimeHelper;
import helper.UploadHelper;
import helper.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A message of one room as the room screen shows it: the stored message, its send state and,
 * while a file moves, its progress. The timestamp key (the send time in ms) matches local copies
 * with their echo; the message key is the id of its Firestore document.
 */
public class ChattingItem {
    public enum SENDSTATE {SUCCESS, FAIL, SENDING, UPLOADING}

    public enum FILE_MESSAGE_STATE {NORMAL, DOWNLOADING}

    private static final String CDATE_FORMAT = "yyyyMMddHHmmssSSS";

    private ChatItem chatItem;
    private String chatId;
    /**
     * Null until setMsgKey is called; the constructor leaves it unset.
     */
    private String msgKey;
    private SENDSTATE sendState;
    /**
     * New items start NORMAL, so only an explicit setFileState marks a download in progress.
     */
    private FILE_MESSAGE_STATE fileState = FILE_MESSAGE_STATE.NORMAL;
    /**
     * Both counts stay 0 until set, so getPercent returns 0 and uploadStateText formats 0 for both
     * sides.
     */
    private long currentByte;
    private long totalByte;

    public ChattingItem(ChatItem chatItem, String chatId, SENDSTATE sendState) {
        this.chatItem = chatItem;
        this.chatId = chatId;
        this.sendState = sendState;
    }

    public ChatItem getChatItem() {
        return chatItem;
    }

    public String getChatId() {
        return chatId;
    }

    public SENDSTATE getSendState() {
        return sendState;
    }

    public void setSendState(SENDSTATE sendState) {
        this.sendState = sendState;
    }

    public String getTimestampKey() {
        return chatItem.key;
    }

    public String getMsgKey() {
        return msgKey;
    }

    public void setMsgKey(String msgKey) {
        this.msgKey = msgKey;
    }

    public boolean isMyChat() {
        // Compares the sender's user_id with the logged-in user's seq, so the answer follows
        // whoever is logged in at call time.
        return LoginHelper.getSingleInstance().isMySeq(chatItem.user_id);
    }

    public boolean isMemberChangeMessage() {
        // Only the two msg_type codes "4" and "5" count; calling equals on the constant also gives
        // false for a null type.
        return "4".equals(chatItem.msg_type) || "5".equals(chatItem.msg_type);
    }

    /**
     * The sender's current photo, or the one sent with the message when there is none.
     */
    public String getImagePath() {
        // Looks up the live status on every call, so a newer photo shows without rebuilding the
        // item.
        String photo = UserStatusHelper.getSingleInstance().getUserStatus(chatItem.user_id).getPhoto();
        return TextUtils.isEmpty(photo) ? chatItem.user_photo : photo;
    }

    public String getFilePath() {
        return chatItem.filePath;
    }

    public void setFilePath(String filePath) {
        chatItem.filePath = filePath;
    }

    public String getFileName() {
        return chatItem.filename;
    }

    public void setCurrentByte(long currentByte) {
        this.currentByte = currentByte;
    }

    public void setTotalByte(long totalByte) {
        this.totalByte = totalByte;
    }

    public int getPercent() {
        // Integer percent, rounded down: 512 of 2048 bytes gives 51200 / 2048 = 25; the long
        // product avoids overflow on large files, and the check on totalByte avoids dividing by
        // zero before the size is known.
        return totalByte > 0 ? (int) (currentByte * 100 / totalByte) : 0;
    }

    public String uploadStateText() {
        return UploadHelper.getSingleInstance().getFileSizeText(currentByte) + " / "
                + UploadHelper.getSingleInstance().getFileSizeText(totalByte);
    }

    public String getTotalFileSizeText() {
        // Formats the message's stored file size, not the live totalByte, so the size shows before
        // any transfer starts.
        return UploadHelper.getSingleInstance().getFileSizeText(Util.getLong(chatItem.fileSize));
    }

    /**
     * The expire date (yyyy.MM.dd) is the last day the file can be downloaded.
     */
    public boolean isExpired() {
        // Formatted on each call, with the device's default time zone.
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        // Zero-padded yyyy.MM.dd strings sort like dates, so a plain string compare works; an
        // expire date equal to today is not expired until the next day, and a missing date never
        // expires.
        return !TextUtils.isEmpty(chatItem.expireDate) && chatItem.expireDate.compareTo(today) < 0;
    }

    public String getExpireDateText() {
        return chatItem.expireDate;
    }

    public FILE_MESSAGE_STATE getFileState() {
        return fileState;
    }

    public void setFileState(FILE_MESSAGE_STATE fileState) {
        this.fileState = fileState;
    }

    public String getDownloadUrl() {
        return ImageHelper.getImageUrl(chatItem.filename);
    }

    public String getMessageTimeDisplayText() {
        return TimeHelper.getChattingMessageTime(chatItem.cdate);
    }

    public String getMessageDateText() {
        // cdate is parsed in CDATE_FORMAT, down to milliseconds, and rewritten as a date only; the
        // next method keeps hours and minutes too.
        return TimeHelper.formattedDate(chatItem.cdate, CDATE_FORMAT, "yyyy.MM.dd");
    }

    public String getMessageDateTimeText() {
        return TimeHelper.formattedDate(chatItem.cdate, CDATE_FORMAT, "yyyy.MM.dd HH:mm");
    }
}
