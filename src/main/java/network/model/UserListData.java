/*
 * User-list response whose "data" field becomes a list of HubTalkUser, returned by the company,
 * list and search calls.
 */
package network.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserListData extends BaseResponse {
    @SerializedName("data")
    private ArrayList<HubTalkUser> userList;

    public ArrayList<HubTalkUser> getUserList() {
        return userList;
    }
}
