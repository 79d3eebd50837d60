/*
 * User-info response whose "data" field carries one user's profile.
 */
package network.model;

import com.google.gson.annotations.SerializedName;

public class UserInfoData extends BaseResponse {
    @SerializedName("data")
    private HubTalkUser user;

    public HubTalkUser getUser() {
        return user;
    }
}
