/*
 * Login response whose "data" field carries the logged-in user's profile as a HubTalkUser.
 */
package network.model;

import com.google.gson.annotations.SerializedName;

public class LoginResult extends BaseResponse {
    @SerializedName("data")
    private HubTalkUser hubTalkUser;

    public HubTalkUser getLoginUserInfo() {
        return hubTalkUser;
    }
}
