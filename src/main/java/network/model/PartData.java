/*
 * Represents one row in a multi-level organization list, where a row is either a department or a
 * member under it. Rows are RecyclerViewItem nodes, so the tree comes from the base class's
 * children. The methods here classify a row, count the members beneath a department, and look up a
 * member's login state through UserStatusHelper.
 */
package network.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import fragment.UserStatusHelper;

import java.util.List;

import multilevellistview.models.RecyclerViewItem;

public class PartData extends RecyclerViewItem implements Comparable<PartData>
{
    private int uid;

    @SerializedName(value = "idx")
    private int idx;

    @SerializedName(value = "partName")
    private String partName;

    @SerializedName(value = "pIdx")
    private int pIdx;

    @SerializedName(value = "duty")
    private String duty;

    @SerializedName(value = "userName")
    private String userName;

    @SerializedName(value = "seq")
    private int seq;

    private boolean isSelected = false;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public PartData(int childLevel)
    {
        super(childLevel);
    }

    public int getUid() {
        return uid;
    }

    public int getIdx() {
        return idx;
    }

    public String getPartName() {
        return partName;
    }

    public int getPIdx() {
        return pIdx;
    }

    public String getDuty() {
        return duty;
    }

    public String getUserName() {
        return userName;
    }

    public int getSeq() {
        return seq;
    }

    /**
     * A row counts as a department when it has no user name or when it has children, so a named
     * row with children is still treated as a department.
     */
    public boolean isPart() {
        return TextUtils.isEmpty(userName) || hasChildren();
    }

    /**
     * Counts members recursively: a child with children adds its own count, and a leaf adds one
     * only when its seq is non-zero. For example, children [a department holding members with seq
     * 5 and 7, a leaf with seq 0] give 2. Every child must be a PartData or the cast throws.
     */
    public int getChildCount() {
        int count = 0;
        List<RecyclerViewItem> children = getChildren();
        if(children == null || children.size() == 0)
            return count;

        for(RecyclerViewItem item : children) {
            PartData part = (PartData)item;
            if (part.hasChildren()){
                count += part.getChildCount();
            }
            else{
                if (part.getSeq() != 0)
                    count++;
            }
        }

        return count;
    }

    /**
     * Looks up presence by seq as a string, the same key HubTalkUser uses.
     */
    public boolean isLoggedIn() {

        return UserStatusHelper.getSingleInstance().getUserStatus(seq + "").getIsLogin() == 1;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public void setPIdx(int pIdx) {
        this.pIdx = pIdx;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * Sorts by idx ascending; rows with equal idx compare as 0 whatever their other fields.
     */
    @Override
    public int compareTo(PartData partData) {
        if(idx > partData.idx)
            return 1;
        else if(idx < partData.idx)
            return -1;
        else
            return 0;
    }
}
