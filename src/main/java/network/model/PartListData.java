/*
 * Department-list response whose "data" field is parsed into a list of PartData rows.
 */
package network.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PartListData extends BaseResponse {
    @SerializedName("data")
    private ArrayList<PartData> partListData;

    public ArrayList<PartData> getPartListData() {
        return partListData;
    }
}
