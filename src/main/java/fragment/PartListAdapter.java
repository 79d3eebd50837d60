/*
 * Adapts a flat list of PartData rows, which are parts with children or users, to a multi-level
 * RecyclerView. Opening a part inserts its children into the same list that the adapter reads by
 * position. Behaviour depends on the mode given to setPartListMode: SELECT shows check boxes and
 * taps select users, SEARCH highlights matching names, and taps on users otherwise open their
 * detail screen. Selection lives in each PartData's selected flag and spreads down to children
 * and, on unselect, up to parents. selectedUserCount tracks the selected users and is reported to
 * the OnItemCheckEventListener after changes, and getSelectedUserList walks the trees to collect
 * them.
 */
package fragment;

import activity.LoginHelper;
import activity.UserActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvemex.hubtalk.R;

import helper.Util;

import java.util.ArrayList;
import java.util.List;

import multilevellistview.MultiLevelAdapter;
import multilevellistview.MultiLevelRecyclerView;
import multilevellistview.models.RecyclerViewItem;

import network.model.PartData;

public class PartListAdapter extends MultiLevelAdapter {
    private Context mContext;
    private List<PartData> mItemList;
    private MultiLevelRecyclerView mMultiLevelRecyclerView;
    private OnItemCheckEventListener listener;
    /**
     * Null until setPartListMode is first called. Until then no check boxes show, and tapping a
     * user opens their detail.
     */
    PartListFragment.PARTLIST_MODE partListMode;
    /**
     * Counts selected users, not parts. It is reset to zero only when switching to a mode other
     * than SEARCH or SELECT.
     */
    private int selectedUserCount = 0;
    private String searchText;
    /**
     * Screen density, used in fillContent to turn the dp indent into pixels.
     */
    float density;

    public PartListAdapter(Context context, List<PartData> itemList, MultiLevelRecyclerView multiLevelRecyclerView) {
        super(itemList);

        mContext = context;
        mItemList = itemList;
        mMultiLevelRecyclerView = multiLevelRecyclerView;
        density = mContext.getResources().getDisplayMetrics().density;
    }

    public void setPartListMode(PartListFragment.PARTLIST_MODE mode) {
        // Setting the same mode again returns early, keeping the search text and the current
        // selections.
        if (this.partListMode == mode) {
            return;
        }

        searchText = "";
        this.partListMode = mode;
        // Switching to SEARCH or SELECT keeps current selections. Any other mode clears every flag
        // through each tree and zeroes the count.
        if (mode == PartListFragment.PARTLIST_MODE.SEARCH || mode == PartListFragment.PARTLIST_MODE.SELECT) {
        } else {
            // mItemList also holds open child rows, which their parents reach again; clearing a
            // row twice gives the same result.
            for (PartData itemData : mItemList) {
                updateAllCheckState(itemData, false);
            }
            selectedUserCount = 0;
        }

        // The listener is told the count even when it did not change.
        if (listener != null) {
            listener.onItemCheckStateChanged(selectedUserCount);
        }

        notifyDataSetChanged();
    }

    public PartListFragment.PARTLIST_MODE getPartListMode() {
        return partListMode;
    }

    /**
     * Collects only selected users. A part is never returned itself, and its subtree is walked
     * recursively whatever its own selected flag is. Only the top rows are walked: the shown list
     * also holds the open rows below them, which the walk reaches already.
     */
    public ArrayList<PartData> getSelectedUserList() {
        ArrayList<PartData> resultList = new ArrayList<PartData>();

        for (PartData itemData : mItemList) {
            if (itemData.getLevel() > 1) {
                continue;
            }
            if (itemData.isPart()) {
                ArrayList<PartData> selectedChildList = getSelectedChildList(itemData);
                if (selectedChildList != null && selectedChildList.size() > 0) {
                    resultList.addAll(selectedChildList);
                }
            } else {
                if (itemData.isSelected()) {
                    resultList.add(itemData);
                }
            }
        }
        return resultList;
    }

    /**
     * Walks depth first in stored child order, so the result follows the tree order. A part
     * without children yields an empty list, not null.
     */
    private ArrayList<PartData> getSelectedChildList(PartData item) {
        ArrayList<PartData> resultList = new ArrayList<PartData>();
        List<RecyclerViewItem> list = item.getChildren();
        if (list != null && list.size() > 0) {
            for (RecyclerViewItem childItem : list) {
                // Every child is cast to PartData, so the tree must hold only PartData items.
                PartData partItem = (PartData) childItem;
                if (partItem.isPart()) {
                    ArrayList<PartData> selectedChildList = getSelectedChildList(partItem);
                    if (selectedChildList != null && selectedChildList.size() > 0) {
                        resultList.addAll(selectedChildList);
                    }
                } else {
                    if (partItem.isSelected()) {
                        resultList.add(partItem);
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Sets the flag on the item and its whole subtree without touching selectedUserCount, so
     * callers must keep the count in step.
     */
    private void updateAllCheckState(PartData item, boolean isSelected) {
        item.setSelected(isSelected);

        List<RecyclerViewItem> list = item.getChildren();
        if (list != null && list.size() > 0) {
            for (RecyclerViewItem childItem : list) {
                updateAllCheckState((PartData) childItem, isSelected);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_organization_list, parent, false
                ));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        fillContent(holder, position);
    }

    public PartData getItem(int position) {
        // Positions index mItemList directly, which holds only the rows currently shown, including
        // open children.
        return mItemList.get(position);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout infoLayout;
        View gabView;
        ImageView iconImageView;
        TextView nameTextView;
        TextView subNameTextView;
        ImageView mExpandIcon;
        CheckBox checkbox;

        ItemViewHolder(View itemView) {
            super(itemView);
            infoLayout = itemView.findViewById(R.id.layout_info);
            // Only swaps the row background for a pressed look. Returning false lets the click
            // listener still receive the tap.
            infoLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        itemView.setBackgroundResource(R.drawable.d_f2f3f4);
                    }
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                            || action == MotionEvent.ACTION_OUTSIDE || action == MotionEvent.ACTION_BUTTON_RELEASE) {
                        itemView.setBackgroundResource(R.drawable.d_white);
                    }
                    return false;
                }
            });

            gabView = itemView.findViewById(R.id.gab_view);
            iconImageView = itemView.findViewById(R.id.imageview_icon);
            nameTextView = itemView.findViewById(R.id.textview_name);
            subNameTextView = itemView.findViewById(R.id.textview_sub);
            mExpandIcon = itemView.findViewById(R.id.image_view);
            checkbox = itemView.findViewById(R.id.checkbox);

            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A negative position means the row is being removed or not yet laid out, so
                    // the tap is ignored.
                    int pos = getAdapterPosition();
                    if (pos < 0) {
                        return;
                    }

                    PartData item = mItemList.get(pos);
                    changeItemSelected(item);

                    if (listener != null) {
                        listener.onItemCheckStateChanged(selectedUserCount);
                    }

                    // Redraws everything, since a selection can spread to children and parents at
                    // other positions.
                    notifyDataSetChanged();
                }
            });

            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemView.setBackgroundResource(R.drawable.d_white);

                    int pos = getAdapterPosition();
                    if (pos < 0) {
                        return;
                    }
                    PartData item = mItemList.get(pos);

                    // In SEARCH mode users open their detail and parts with children expand or
                    // collapse; selection never changes here.
                    if (partListMode == PartListFragment.PARTLIST_MODE.SEARCH) {
                        if (!item.isPart()) {
                            startUserDetail(item.getSeq());
                        } else {
                            if (item.hasChildren()) {
                                if (item.getChildren().size() > 0) {
                                    // toggleItemsGroup inserts or removes the part's children in
                                    // the shown list, and the arrow is then set from the new
                                    // expanded state.
                                    mMultiLevelRecyclerView.toggleItemsGroup(pos);
                                    mExpandIcon.setImageResource(item.isExpanded() ? R.drawable.toparrow2 : R.drawable.btarrow2);
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        if (item.isPart()) {
                            if (item.hasChildren()) {
                                if (item.getChildren().size() > 0) {
                                    mMultiLevelRecyclerView.toggleItemsGroup(pos);
                                    mExpandIcon.setImageResource(item.isExpanded() ? R.drawable.toparrow2 : R.drawable.btarrow2);
                                    notifyDataSetChanged();
                                }
                            }
                        } else {
                            // Outside SEARCH, tapping a user selects it in SELECT mode and opens
                            // its detail in any other mode.
                            if (partListMode == PartListFragment.PARTLIST_MODE.SELECT) {
                                changeItemSelected(item);

                                if (listener != null) {
                                    listener.onItemCheckStateChanged(selectedUserCount);
                                }

                                notifyDataSetChanged();
                            } else {
                                startUserDetail(item.getSeq());
                            }
                        }
                    }
                }
            });
        }

        private void startUserDetail(int userSeq) {
            // Tapping the logged-in user's own row does nothing.
            if (LoginHelper.getSingleInstance().isMySeq(userSeq)) {
                return;
            }

            Intent intent = new Intent(mContext, UserActivity.class);
            // The seq is sent as a String extra under "USER_SEQ".
            intent.putExtra("USER_SEQ", "" + userSeq);
            mContext.startActivity(intent);
        }
    }

    private void fillContent(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        PartData item = getItem(position);
        if (item == null) {
            return;
        }

        PartListAdapter.ItemViewHolder viewHolder = (PartListAdapter.ItemViewHolder) holder;
        // Holders are reused, so the arrow is hidden first and shown again only for a part with at
        // least one child.
        viewHolder.mExpandIcon.setVisibility(View.GONE);

        if (item.isPart()) {
            viewHolder.iconImageView.setImageResource(R.drawable.folder);
            if (item.hasChildren()) {
                if (item.getChildren().size() > 0) {
                    viewHolder.mExpandIcon.setVisibility(View.VISIBLE);
                    viewHolder.mExpandIcon.setImageResource(item.isExpanded() ? R.drawable.toparrow2 : R.drawable.btarrow2);
                }
            }

            // A child count of zero or less shows no sub text.
            if (item.getChildCount() <= 0) {
                viewHolder.subNameTextView.setText("");
            } else {
                viewHolder.subNameTextView.setText("" + item.getChildCount());
            }
        } else {
            // Users get one of two person icons depending on logged-in state, with their duty as
            // sub text.
            viewHolder.iconImageView.setImageResource(item.isLoggedIn() ? R.drawable.organi_person : R.drawable.organi_person2);
            viewHolder.subNameTextView.setText(item.getDuty());
        }

        showSearchTextMark(viewHolder.nameTextView, item);
        // In SELECT mode the checkbox takes the icon's place and mirrors the item's selected flag.
        if (partListMode == PartListFragment.PARTLIST_MODE.SELECT) {
            viewHolder.checkbox.setVisibility(View.VISIBLE);
            viewHolder.iconImageView.setVisibility(View.GONE);
            viewHolder.checkbox.setChecked(item.isSelected());
        } else {
            viewHolder.checkbox.setVisibility(View.GONE);
            viewHolder.iconImageView.setVisibility(View.VISIBLE);
        }

        int level = item.getLevel();
        // Level 1 gets no indent and deeper levels get 20 dp per level, e.g. level 2 gives 40 dp
        // and level 3 gives 60 dp.
        int leftGap = (level == 1) ? 0 : 20 * level;
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewHolder.gabView.getLayoutParams();
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 40 dp at density 2.0
        // gives 80.5, which becomes 80 px.
        marginLayoutParams.leftMargin = (int) (leftGap * density + 0.5f);
    }

    private void showSearchTextMark(TextView textView, PartData item) {
        String originText = "";
        if (item.isPart()) {
            originText = item.getPartName();
        } else {
            originText = item.getUserName();
        }

        if (partListMode == PartListFragment.PARTLIST_MODE.SEARCH) {
            // Highlighting needs SEARCH mode and a non-empty search text found in the name.
            // Util.getSectionOfTextColor builds the coloured text.
            if (!TextUtils.isEmpty(searchText) && originText.contains(searchText)) {
                textView.setText(Util.getSectionOfTextColor(mContext, originText, searchText));
            } else {
                textView.setText(originText);
            }
        } else {
            textView.setText(originText);
        }
    }

    /**
     * Climbs the ancestors, setting each one's flag. It is only called with false, so unselecting
     * a child unchecks its parents, while selecting every child never checks a parent.
     */
    private void updateParentSelectState(PartData item, boolean isSelected) {
        PartData parent = (PartData) mMultiLevelRecyclerView.getParentOfItem(item);
        // Stops at the first ancestor that already holds the flag.
        if (parent.isSelected() != isSelected) {
            parent.setSelected(isSelected);
            // Level 1 rows are the top, so no parent is looked up above them.
            if (parent.getLevel() > 1) {
                updateParentSelectState(parent, isSelected);
            }
        }
    }

    /**
     * Only children whose flag differs are changed and counted, so users already in the target
     * state are not counted twice. For example, selecting a part with selected user A and
     * unselected user B sets B and adds one. A sub-part that already matches is skipped with its
     * whole subtree.
     */
    private void updateChildSelectState(PartData item, boolean isSelected) {
        List<RecyclerViewItem> list = item.getChildren();
        if (list == null || list.size() == 0) {
            return;
        }
        for (RecyclerViewItem childItem : list) {
            PartData child = (PartData) childItem;
            if (child.isSelected() != isSelected) {
                child.setSelected(isSelected);
                if (child.isPart()) {
                    updateChildSelectState(child, isSelected);
                } else {
                    if (isSelected) {
                        selectedUserCount++;
                    } else {
                        selectedUserCount--;
                    }
                }
            }
        }
    }

    /**
     * Toggles one row. A user changes the count by one, while a part leaves the counting to the
     * subtree walk. Only unselecting climbs to the parents, and only from rows below level 1.
     */
    private void changeItemSelected(PartData item) {
        if (item.isSelected()) {
            item.setSelected(false);
            if (item.isPart()) {
                updateChildSelectState(item, false);
            } else {
                selectedUserCount--;
            }
            if (item.getLevel() > 1) {
                updateParentSelectState(item, false);
            }
        } else {
            item.setSelected(true);
            if (item.isPart()) {
                updateChildSelectState(item, true);
            } else {
                selectedUserCount++;
            }
        }
    }

    /**
     * Stores the text for highlighting and returns, in order, the positions of shown rows whose
     * part or user name contains it. It does not notify the adapter, so the caller must trigger a
     * redraw.
     */
    public ArrayList<Integer> startSearch(String searchTxt) {
        this.searchText = searchTxt;

        ArrayList<Integer> selectedIndexList = new ArrayList<>();
        for (int i = 0; i < mItemList.size(); ++i) {
            PartData item = mItemList.get(i);
            String originText;
            if (item.isPart()) {
                originText = item.getPartName();
            } else {
                originText = item.getUserName();
            }

            if (originText.contains(searchText)) {
                selectedIndexList.add(i);
            }
        }
        return selectedIndexList;
    }

    public void setListener(OnItemCheckEventListener listener) {
        this.listener = listener;
    }

    /**
     * Receives selectedUserCount after each mode change or selection change.
     */
    public interface OnItemCheckEventListener {
        void onItemCheckStateChanged(int selectedCount);
    }
}
