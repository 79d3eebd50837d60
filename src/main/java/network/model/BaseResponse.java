/*
 * Gson fills result and message from the reply's JSON keys of those names; RetroCallback treats
 * result "1" as success and also builds instances itself for HTTP and transport errors.
 */
package network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Fields every server reply carries; subclasses add their own "data".
 */
public class BaseResponse {
    @SerializedName("message")
    private String message;
    @SerializedName("result")
    private String result;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
