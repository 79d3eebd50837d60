/*
 * Holds a room member's id, nickname, department and photo; there are no setters, so the fields
 * are filled only through the four-argument constructor, and the empty constructor leaves all four
 * null.
 */
package data;

/**
 * A member of a chat room as the room screens show it.
 */
public class ChattingMember {
    private String userId;
    private String userNickName;
    private String userDepart;
    private String userPhoto;

    public ChattingMember() {
    }

    public ChattingMember(String userId, String userNickName, String userDepart, String userPhoto) {
        this.userId = userId;
        this.userNickName = userNickName;
        this.userDepart = userDepart;
        this.userPhoto = userPhoto;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public String getUserDepart() {
        return userDepart;
    }

    public String getUserPhoto() {
        return userPhoto;
    }
}
