/*
 * Popup response whose "data" field carries a single ImagePopupData, left null when absent.
 */
package network.model;

import com.google.gson.annotations.SerializedName;

public class PopupData extends BaseResponse {

    @SerializedName("data")
    private ImagePopupData imagePopup;

    public ImagePopupData getImagePopup(){
        return imagePopup;
    }
}
