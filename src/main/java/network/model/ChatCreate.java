/*
 * Response whose "data" field carries the id of the newly created chat room as a string.
 */
package network.model;

import com.google.gson.annotations.SerializedName;

public class ChatCreate extends BaseResponse {
    @SerializedName("data")
    private String chattingRoomId;

    public String getChattingRoomId() {
        return chattingRoomId;
    }
}
