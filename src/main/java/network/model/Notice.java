/*
 * Represents one notice mapped from JSON; its modification date also serves as the read marker.
 */
package network.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import helper.TimeHelper;

public class Notice {

    @SerializedName("id")
    private long noticeId;
    @SerializedName("link")
    private String link;
    @SerializedName("name")
    private String name;
    @SerializedName("text")
    private String text;
    @SerializedName("cdate")
    private String cDate;
    @SerializedName("mdate")
    private String mDate;

    /**
     * A notice counts as read whenever mDate holds any non-empty text, so an unread notice arrives
     * with mDate null or empty.
     */
    public boolean isRead() {
        return !TextUtils.isEmpty(mDate);
    }

    /**
     * Marks the notice read by stamping mDate with TimeHelper.getCurrentTime(), after which isRead
     * returns true.
     */
    public void setRead(boolean read) {

        mDate = TimeHelper.getCurrentTime();
    }

    public long getNoticeId() {
        return noticeId;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    /**
     * getContents and getText both return the text field, and getTime returns the creation date,
     * cDate.
     */
    public String getContents() {
        return text;
    }

    public String getTime() {
        return cDate;
    }

    public String getText() {
        return text;
    }

    public String getCDate() {
        return cDate;
    }

    public String getMDate() {
        return mDate;
    }

    public void setNoticeId(long id) {
        noticeId = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCDate(String cDate) {
        this.cDate = cDate;
    }

    public void setMDate(String mDate) {
        this.mDate = mDate;
    }
}
