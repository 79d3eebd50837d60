/*
 * Holds the popup image returned inside PopupData; useYn arrives as an int, and getUseYn treats
 * only 1 as enabled.
 */
package network.model;

import com.google.gson.annotations.SerializedName;

public class ImagePopupData {

    @SerializedName("seq")
    private int seq;
    @SerializedName("image")
    private String image;
    @SerializedName("useYn")
    private int useYn;
    @SerializedName("startDate")
    private String startDate;
    @SerializedName("endDate")
    private String endDate;

    public boolean getUseYn() {
        return useYn == 1;
    }

    public String getImage() {
        return image;
    }

}
