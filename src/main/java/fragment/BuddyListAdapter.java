/*
 * Feeds a sticky-header list of users, grouping rows under a header for each distinct header text.
 * The caller replaces the content with setData, may mark some user seqs as unavailable, and
 * switches check mode on or off. getView combines these settings to choose, for each row, between
 * a status message and a checkbox, whether to dim the text, and which device icon to show.
 * updateCheckState and delete find users by seq and notify the list themselves, while setData,
 * clear and setCheckMode leave notification to the caller.
 */
package fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import helper.CircleImageView;
import helper.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import network.model.HubTalkUser;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class BuddyListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private List<HubTalkUser> list = new ArrayList<>();
    /**
     * In check mode, rows show a checkbox in place of the status message.
     */
    private boolean isCheckMode = false;
    private LayoutInflater inflater;
    private Context context;

    /**
     * The company name is shown only in FIND_ALL mode.
     */
    private BuddyListFragment.FIND_MODE findMode;

    public BuddyListAdapter(Context context, BuddyListFragment.FIND_MODE findMode) {
        super();

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.findMode = findMode;
    }

    public void setCheckMode(boolean mode) {
        this.isCheckMode = mode;
    }

    /**
     * User seqs held as strings; null means every user is available.
     */
    private String[] notAvailableUserIds;

    public void setNotAvailableUserList(String[] notAvailableUserIds) {
        this.notAvailableUserIds = notAvailableUserIds;
    }

    /**
     * Compares each id with the user's seq turned into text, so seq 42 matches "42". getView runs
     * this scan twice per row.
     */
    public boolean isAvailableUser(HubTalkUser user) {
        if (notAvailableUserIds == null) return true;
        for (String id : notAvailableUserIds) if (id.equals("" + user.getSeq())) return false;
        return true;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list object
     * do not affect it. Null or empty input leaves the adapter empty.
     */
    public void setData(List<HubTalkUser> list) {
        this.list.clear();
        if (list == null || list.size() <= 0) return;
        this.list.addAll(list);
    }

    /**
     * Copies the selected flag from a possibly different object onto the first entry with the same
     * seq. It notifies only when a match is found.
     */
    public void updateCheckState(HubTalkUser updatedUser) {
        for (int i = 0; i < list.size(); i++) {
            HubTalkUser talkUser = list.get(i);
            if (talkUser.getSeq() == updatedUser.getSeq()) {
                talkUser.setSelected(updatedUser.isSelected());
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Returns the backing list itself, so changing it changes what the adapter shows.
     */
    public List<HubTalkUser> getList() {
        return list;
    }

    private class HeaderViewHolder {
        TextView headerText;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.header_buddy_list, parent, false);
            holder.headerText = convertView.findViewById(R.id.header_title);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The string concatenation turns whatever getHeaderText returns into displayable text.
        holder.headerText.setText("" + getItem(position).getHeaderText());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the hash of the header text, so adjacent rows with equal text share one
        // sticky header.
        return getItem(position).getHeaderText().hashCode();
    }

    @Override
    public int getCount() {
        if (list == null) return 0;
        return list.size();
    }

    public void clear() {
        if (list != null) list.clear();
    }

    @Override
    public HubTalkUser getItem(int position) {
        if (list == null) return null;
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ItemViewHolder {
        ImageView iconImageView;
        TextView nameTextView;
        TextView companyTextView;
        TextView partTextView;
        TextView messageTextView;
        CheckBox checkBox;
        CircleImageView photoImageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated without a parent, and setItemViewHolder stores the holder in the view's tag
            // so that recycled views skip the findViewById lookups.
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.item_buddy_list, null);
            setItemViewHolder(view);
        }

        ItemViewHolder holder = (ItemViewHolder) view.getTag();

        HubTalkUser info = list.get(position);
        // single_people is passed as the default image for the photo.
        ImageHelper.displayCircle(context, info.getImagePath(), R.drawable.single_people, holder.photoImageView);

        // Unavailable users have only their name and department drawn at half opacity; the photo
        // stays fully opaque.
        if (isAvailableUser(info)) {
            holder.nameTextView.setAlpha(1.0f);
            holder.partTextView.setAlpha(1.0f);
        } else {
            holder.nameTextView.setAlpha(0.5f);
            holder.partTextView.setAlpha(0.5f);
        }
        String loginDevice = info.getLoginDeviceText();
        if (TextUtils.isEmpty(loginDevice)) {
            holder.iconImageView.setVisibility(View.GONE);
        } else {
            holder.iconImageView.setVisibility(View.VISIBLE);
            // Any non-empty device text other than exactly "PC" gets the mobile state icon.
            if (loginDevice.equals("PC")) {
                holder.iconImageView.setImageResource(R.drawable.state_pc);
            } else {
                holder.iconImageView.setImageResource(R.drawable.state_m);
            }
        }

        holder.nameTextView.setText(info.getUserName());
        holder.partTextView.setText(info.getDepart());

        if (findMode == BuddyListFragment.FIND_MODE.FIND_ALL && !TextUtils.isEmpty(info.getCompanyName())) {
            holder.companyTextView.setText(info.getCompanyName());
            holder.companyTextView.setVisibility(View.VISIBLE);
        } else {
            holder.companyTextView.setVisibility(View.GONE);
        }

        if (isCheckMode) {
            holder.messageTextView.setVisibility(View.GONE);
            // Unavailable users get no checkbox in check mode, so their rows offer no selection
            // control.
            if (isAvailableUser(info)) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(info.isSelected());
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        } else {
            holder.messageTextView.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            String status = info.getActivityStatus();

            // Outside check mode, the status is shown when the user is logged in, or when it
            // equals the localized vacation text even while logged out; otherwise it is hidden.
            // status must be non-null here for equals to be called.
            if (info.isLoggedIn() || status.equals(MyApplication.getContext().getString(R.string.activity_state_vacation))) {
                holder.messageTextView.setVisibility(View.VISIBLE);
                holder.messageTextView.setText(status);
            } else {
                holder.messageTextView.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Removes every entry with a matching seq, not just the first, then notifies.
     */
    public void delete(HubTalkUser user) {
        list.removeIf(member -> member.getSeq() == user.getSeq());
        notifyDataSetChanged();
    }

    private void setItemViewHolder(View view) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.photoImageView = view.findViewById(R.id.photo);
        holder.iconImageView = view.findViewById(R.id.icon);
        holder.nameTextView = view.findViewById(R.id.name);
        holder.companyTextView = view.findViewById(R.id.company);
        holder.partTextView = view.findViewById(R.id.part);
        holder.messageTextView = view.findViewById(R.id.message);
        holder.checkBox = view.findViewById(R.id.select_checkbox);
        view.setTag(holder);
    }
}
