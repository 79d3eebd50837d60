/*
 * Notice-list response whose "data" field is parsed into a list of Notice objects; both
 * getNoticeList and getNoticeList2 return it.
 */
package network.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NoticeListData extends BaseResponse {
    @SerializedName("data")
    private ArrayList<Notice> noticeList;

    public ArrayList<Notice> getNoticeList() {
        return noticeList;
    }
}
