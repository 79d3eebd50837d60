/*
 * Holds one row of the chat list, filled by Gson through the SerializedName fields, and works out
 * what the row shows when it is read. Room names, member counts and photos come from
 * ChattingHelper's member list for chatId, checked against the signed-in user from LoginHelper.
 * The last-message text is looked up in the local chat message database and then swapped for a
 * label when the message is an image, media, deleted or empty. Items sort newest first by
 * messageDate.
 */
package data;

import activity.LoginHelper;

import android.text.TextUtils;

import chatting.ChattingHelper;

import com.velvemex.hubtalk.AppConstants;
import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import fragment.UserStatusHelper;

import helper.Util;

import java.util.ArrayList;
import java.util.List;

import upgrade.data.ChatMessage;

public class ChattingListItem implements Comparable<ChattingListItem> {
    @SerializedName("chatId")
    private String chatId;
    @SerializedName("chatType")
    private String chatType;
    /**
     * Holds a JSON array of strings as raw text. getDeleteInfoList and setDeleteInfoList convert
     * it to and from a list.
     */
    @SerializedName("deleteInfo")
    private String deleteInfo;

    /**
     * Stays true when the JSON leaves this field out, because Gson builds the object through the
     * implicit no-arg constructor, which runs the field initializers.
     */
    @SerializedName("alarmSetting")
    private boolean alarmSetting = true;
    @SerializedName("roomName")
    private String roomName;
    @SerializedName("customRoomName")
    private String customRoomName;
    @SerializedName("lastMessageKey")
    private String lastMessageKey;
    @SerializedName("lastMessage")
    private String lastMessage;
    @SerializedName("messageDate")
    private String messageDate;
    @SerializedName("badgeCount")
    private long badgeCount;
    @SerializedName("joinTime")
    private long joinTime;

    /**
     * Only the exact value "group" counts. A null or any other chat type is treated as not a
     * group.
     */
    public boolean isGroup() {
        return "group".equals(chatType);
    }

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

    public String getCustomRoomName() {
        return customRoomName;
    }

    public void setCustomRoomName(String customRoomName) {
        this.customRoomName = customRoomName;
    }

    public boolean isAlarmSetting() {
        return alarmSetting;
    }

    public void setAlarmSetting(boolean alarmSetting) {
        this.alarmSetting = alarmSetting;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getLastMessage() {
        // Looks the message up in the database by lastMessageKey converted through Util.getLong.
        // The stored lastMessage text is used only when no row matches.
        return getLastMessage(Util.getLong(lastMessageKey));
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    public String getLastMessageKey() {
        return lastMessageKey;
    }

    public void setLastMessageKey(String lastMessageKey) {
        this.lastMessageKey = lastMessageKey;
    }

    public long getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(long badgeCount) {
        this.badgeCount = badgeCount;
    }

    public ArrayList<String> getDeleteInfoList() {
        // Parses a new list on every call. A null deleteInfo gives null, which getLastMessage
        // checks before looping.
        return new Gson().fromJson(deleteInfo, new TypeToken<List<String>>() {
        }.getType());
    }

    public void setDeleteInfoList(ArrayList<String> deleteInfoList) {
        this.deleteInfo = new Gson().toJson(deleteInfoList, new TypeToken<List<String>>() {
        }.getType());
    }

    public String getDeleteInfo() {
        return deleteInfo;
    }

    public void setDeleteInfo(String deleteInfo) {
        this.deleteInfo = deleteInfo;
    }

    /**
     * A custom name wins; otherwise the name comes from the member list. With members A (the
     * signed-in user), B and C the result is "B,C". A list holding only the signed-in user gives
     * the single-room text.
     */
    public String getDisplayRoomName() {
        if (!TextUtils.isEmpty(customRoomName))
            return customRoomName;
        ArrayList<ChattingMember> memberList = ChattingHelper.getSingleInstance().getChattingRoomMember(chatId);
        if (memberList == null || memberList.size() == 0) {
            return MyApplication.getContext().getString(R.string.text_single_room);
        } else if (memberList.size() == 1) {
            ChattingMember chattingMember = memberList.get(0);
            if (chattingMember.getUserId().equals(LoginHelper.getSingleInstance().getLoginUserSeq()))
                return MyApplication.getContext().getString(R.string.text_single_room);
            return chattingMember.getUserNickName();
        } else {
            String names = "";
            for (ChattingMember item : memberList) {
                if (item.getUserId().equals(LoginHelper.getSingleInstance().getLoginUserSeq()))
                    continue;
                names = names + item.getUserNickName() + ",";
            }
            // Stores the joined member names as the room name; keeps the previous one when nobody else is listed
            if (!TextUtils.isEmpty(names)) {
                // Drops the trailing comma. A joined name longer than 50 characters is cut to its
                // first 49.
                roomName = names.substring(0, names.length() - 1);
                if (roomName.length() > 50) {
                    roomName = roomName.substring(0, 49);
                }
            }
            return roomName;
        }
    }

    public ArrayList<ChattingMember> getMemberList() {
        return ChattingHelper.getSingleInstance().getChattingRoomMember(chatId);
    }

    public int getMemberCount() {
        // Counts the listed members plus one, so three listed members give 4. An empty list, or
        // one whose only entry is the signed-in user, gives 0.
        ArrayList<ChattingMember> memberList = ChattingHelper.getSingleInstance().getChattingRoomMember(chatId);
        if (memberList == null || memberList.size() == 0) {
            return 0;
        } else if (memberList.size() == 1) {
            ChattingMember chattingMember = memberList.get(0);
            if (chattingMember.getUserId().equals(LoginHelper.getSingleInstance().getLoginUserSeq()))
                return 0;
        }
        return memberList.size() + 1;
    }

    public String getChattingMemberPhoto() {
        ArrayList<ChattingMember> memberList = ChattingHelper.getSingleInstance().getChattingRoomMember(chatId);
        // A photo is returned only for a room with exactly one listed member who is not the
        // signed-in user. Every other case gives an empty string.
        if (memberList == null || memberList.size() != 1) {
            return "";
        } else {
            ChattingMember chattingMember = memberList.get(0);
            if (chattingMember.getUserId().equals(LoginHelper.getSingleInstance().getLoginUserSeq()))
                return "";
            return chattingMember.getUserPhoto();
        }
    }

    public String getLastMessage(long messageKey) {
        String deleteMsg = MyApplication.getContext().getString(R.string.deleted_message);
        String lastMsg;
        // Message type 2 maps to the image label, type 3 to the media label, and any other type
        // uses the message text. With no stored message, the serialized lastMessage is used.
        ChatMessage msg = MyApplication.getDatabase().chatMessageDao().get(messageKey);
        if (msg == null) {
            lastMsg = lastMessage;
        } else if (msg.getType() == 2) {
            lastMsg = MyApplication.getContext().getString(R.string.type_image);
        } else if (msg.getType() == 3) {
            lastMsg = MyApplication.getContext().getString(R.string.type_media);
        } else lastMsg = msg.getMsgText();

        // If any sequence in deleteInfo belongs to the signed-in user, the deleted-message label
        // replaces the text.
        if (getDeleteInfoList() != null) {
            for (String seq : getDeleteInfoList()) {
                if (LoginHelper.getSingleInstance().isMySeq(seq)) {
                    lastMsg = deleteMsg;
                    break;
                }
            }
        }

        // Null, empty or whitespace-only text becomes the no-message label before the extension
        // checks run.
        if (TextUtils.isEmpty(lastMsg) || lastMsg.trim().isEmpty()) {
            return MyApplication.getContext().getString(R.string.text_no_message);
        }

        // Extensions are matched case-insensitively on the final text. So plain text such as
        // "report.pdf" is shown as the media label, and "IMG.PNG" is shown as the image label.
        if (lastMsg.toUpperCase().endsWith(".JPG") || lastMsg.toUpperCase().endsWith(".PNG") || lastMsg.toUpperCase().endsWith(".GIF")) {
            lastMsg = MyApplication.getContext().getString(R.string.type_image);
        } else if (lastMsg.toUpperCase().endsWith(".MP3") || lastMsg.toUpperCase().endsWith(".MP4") || lastMsg.toUpperCase().endsWith(".PDF") || lastMsg.toUpperCase().endsWith(".DOCX") || lastMsg.toUpperCase().endsWith(".PPTX") || lastMsg.toUpperCase().endsWith(".XLSX")) {
            lastMsg = MyApplication.getContext().getString(R.string.type_media);
        }

        return lastMsg;
    }

    public boolean isExitMember() {
        ArrayList<ChattingMember> memberList = ChattingHelper.getSingleInstance().getChattingRoomMember(chatId);
        if (memberList != null) {
            for (ChattingMember member : memberList) {
                if (!member.getUserId().equals(LoginHelper.getSingleInstance().getLoginUserSeq())) {
                    // Returns true as soon as any member other than the signed-in user has EXIT
                    // status. A null member list gives false.
                    if (UserStatusHelper.getSingleInstance().getUserStatus(member.getUserId()).getStatus() == AppConstants.USER_STATUS.EXIT)
                        return true;
                }
            }
        }
        return false;
    }

    // Newer messages sort first; items without a date sort before dated ones
    @Override
    public int compareTo(ChattingListItem item) {
        if (TextUtils.isEmpty(messageDate) && TextUtils.isEmpty(item.messageDate))
            return 0;
        if (TextUtils.isEmpty(messageDate))
            return -1;
        if (TextUtils.isEmpty(item.messageDate))
            return 1;

        // Only the first 15 characters are read as a number, so messageDate must start with at
        // least 15 digits. A larger value counts as newer and sorts first: left 200 against right
        // 100 returns -1.
        long left = Long.parseLong(messageDate.substring(0, 15));
        long right = Long.parseLong(item.messageDate.substring(0, 15));

        if (left > right) {
            return -1;
        } else if (left < right) {
            return 1;
        }
        return 0;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }
}
