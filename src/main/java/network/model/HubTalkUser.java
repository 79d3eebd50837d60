/*
 * Models a user as returned by the server, with profile fields filled from JSON by their
 * @SerializedName keys, plus a selection flag held only on the client. Presence details such as
 * login state, device, photo, intro text and activity status are not stored here. Those getters
 * look them up live in the UserStatusHelper singleton, keyed by the user's seq as a string, and
 * the update methods write through it the same way. Other helpers derive display values: which
 * phone number to show, header text, the buddy flag, and whether the user belongs to the logged-in
 * user's company. Sorting goes by user name through OrderingByKoreanEnglishNumbuerSpecial's
 * comparator.
 */
package network.model;

import activity.LoginHelper;

import android.text.TextUtils;

import com.velvemex.hubtalk.AppConstants;
import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;
import com.google.gson.annotations.SerializedName;

import data.UserStatus;

import fragment.UserStatusHelper;

import util.CharUtil;
import util.OrderingByKoreanEnglishNumbuerSpecial;

public class HubTalkUser extends BaseResponse implements Comparable<HubTalkUser> {
    @SerializedName("seq")
    private int seq;

    @SerializedName("id")
    private String id;

    public String getHost() {
        return host;
    }

    @SerializedName("userName")
    private String userName;

    @SerializedName("memo")
    private String memo;

    @SerializedName("cdate")
    private String cdate;

    @SerializedName("mdate")
    private String mdate;

    @SerializedName("mPhone")
    private String mobilePhone;

    @SerializedName("phone")
    private String directPhone;

    @SerializedName("email")
    private String email;

    @SerializedName("companySeq")
    private String companySeq;

    @SerializedName("host")
    private String host;

    @SerializedName("companyName")
    private String companyName;

    @SerializedName("duty")
    private String duty;

    @SerializedName("depart")
    private String depart;

    /**
     * The server sends 1 for allowed; searchAllow maps that to true, and any other value,
     * including an absent field left at 0, to false.
     */
    @SerializedName("isSearchYN")
    private int isSearchAllow;

    public String getCompanySeq() {
        return companySeq;
    }

    public String getMdate() {
        return mdate;
    }

    public String getCompanyName() {
        return companyName;
    }

    public int getSeq() {
        return seq;
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getMemo() {
        return memo;
    }

    public String getCdate() {
        return cdate;
    }

    public String getEmail() {
        return email;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getDirectPhone() {
        return directPhone;
    }

    public String getDuty() {
        return duty;
    }

    public String getDepart() {
        return depart;
    }

    /**
     * Returns the memo field, the same value getMemo gives.
     */
    public String getDoing() {
        return memo;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean searchAllow() {
        return isSearchAllow == 1;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setDirectPhone(String directPhone) {
        this.directPhone = directPhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public void setMdate(String mdate) {
        this.mdate = mdate;
    }

    public void setCompanySeq(String companySeq) {
        this.companySeq = companySeq;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public void setDepart(String depart) {
        this.depart = depart;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Stores the boolean in the server's 1/0 form so searchAllow reads it back consistently.
     */
    public void setSearchAllow(boolean allow) {
        if (allow)
            isSearchAllow = 1;
        else
            isSearchAllow = 0;
    }

    /**
     * Selection flag changed only through setSelected; it starts as false.
     */
    private boolean isSelected;

    /**
     * True when this user's companySeq differs from the logged-in user's, so it needs LoginHelper
     * to already hold a login user. A null companySeq here also counts as outside, since
     * equals(null) is false.
     */
    public boolean isOutMember() {
        return !LoginHelper.getSingleInstance().getLoginUser().getCompanySeq().equals(companySeq);
    }

    /**
     * Orders by user name only, so two users with the same name compare as equal.
     */
    @Override
    public int compareTo(HubTalkUser obj) {
        return OrderingByKoreanEnglishNumbuerSpecial.getComparator().compare(this.getUserName(), obj.getUserName());
    }

    /**
     * True if at least one of the two numbers is non-empty: an empty mobile number with a direct
     * number set gives true, and both empty gives false.
     */
    public boolean hasPhone() {
        return !(TextUtils.isEmpty(getMobilePhone()) && TextUtils.isEmpty(getDirectPhone()));
    }

    /**
     * True only when both the mobile and the direct number are non-empty.
     */
    public boolean hasTwoPhoneNum() {
        return !(TextUtils.isEmpty(getMobilePhone()) || TextUtils.isEmpty(getDirectPhone()));
    }

    /**
     * Prefers the mobile number, falls back to the direct number, and returns an empty string
     * rather than null when neither is set.
     */
    public String getPhoneNum() {
        if (!TextUtils.isEmpty(getMobilePhone())) {
            return getMobilePhone();
        } else if (!TextUtils.isEmpty(getDirectPhone())) {
            return getDirectPhone();
        }

        return "";
    }

    /**
     * The server's isFriend value counts as a buddy only when it is exactly "Y"; null or any other
     * text gives false.
     */
    public boolean isBuddy() {
        return "Y".equals(isBuddy);
    }

    public void setBuddy() {
        isBuddy = "Y";
    }

    /**
     * Passes the first character of the user name to CharUtil.getChosung to get the list section
     * header.
     */
    public String getHeaderText() {
        return CharUtil.getChosung(getFirstChar());
    }

    /**
     * Requires a non-empty userName, because it reads the character at index 0.
     */
    public char getFirstChar() {
        return userName.subSequence(0, 1).charAt(0);
    }

    /**
     * Every presence getter calls this again, so each read reflects the helper's current data for
     * this seq rather than a cached copy.
     */
    private UserStatus getUserStatusData() {

        return UserStatusHelper.getSingleInstance().getUserStatus(seq + "");
    }

    @SerializedName(value = "isFriend")
    private String isBuddy;

    public boolean isLoggedIn() {
        return getUserStatusData().getIsLogin() == 1;
    }

    /**
     * Returns an empty string when logged out, "PC" when the status device is "1", and "M" for any
     * other device value.
     */
    public String getLoginDeviceText() {
        if (!isLoggedIn()) {
            return "";
        }

        if (getUserStatusData().getDevice().equals("1")) {
            return "PC";
        } else {
            return "M";
        }
    }

    /**
     * Each update method writes one named field (status, intro or photo) for this seq through
     * UserStatusHelper and leaves this object unchanged.
     */
    public void updateActivityStatus(int status) {
        UserStatusHelper.getSingleInstance().updateFireStoreInfo(seq + "", "status", status);
    }

    public void updateStateMessage(String stateMessage) {
        UserStatusHelper.getSingleInstance().updateFireStoreInfo(seq + "", "intro", stateMessage);
    }

    public void updatePhotoPath(String path) {
        UserStatusHelper.getSingleInstance().updateFireStoreInfo(seq + "", "photo", path);
    }

    public String getImagePath() {
        return getUserStatusData().getPhoto();
    }

    public String getStateMessage() {
        return getUserStatusData().getIntro();
    }

    /**
     * Narrows the stored status value to int so getActivityStatus can switch on it.
     */
    public int getUserStatus() {
        return (int) getUserStatusData().getStatus();
    }

    /**
     * Maps the status code to a localized label from the app's string resources; a code outside
     * the five listed constants yields an empty string.
     */
    public String getActivityStatus() {
        switch (getUserStatus()) {
            case AppConstants.USER_STATUS.WORKING:
                return MyApplication.getContext().getString(R.string.activity_state_working);
            case AppConstants.USER_STATUS.OTHER_DOING:
                return MyApplication.getContext().getString(R.string.activity_state_other);
            case AppConstants.USER_STATUS.EMPTY:
                return MyApplication.getContext().getString(R.string.activity_state_empty);
            case AppConstants.USER_STATUS.DONOTDISTURBE:
                return MyApplication.getContext().getString(R.string.activity_state_do_not_disturbe);
            case AppConstants.USER_STATUS.VACATION:
                return MyApplication.getContext().getString(R.string.activity_state_vacation);
        }

        return "";
    }
}
