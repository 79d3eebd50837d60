/*
 * Supplies the member list for the chat side menu, with position 0 holding an invite row followed
 * by one row per room member. setListData puts an extra ChattingMember at index 0 so adapter
 * positions line up with getItem, and getItemViewType returns type 0 for that row to inflate the
 * invite layout. Tapping a member opens UserActivity through the activity given to setActivity,
 * while tapping the invite row forwards to the side-menu listener's onAddFriend.
 */
package chatting;

import activity.UserActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import data.ChattingMember;

import helper.CircleImageView;
import helper.ImageHelper;

import java.util.ArrayList;

public class RoomMemberListAdapter extends RecyclerView.Adapter {
    /**
     * When filled, index 0 holds a ChattingMember built with the no-argument constructor for the
     * invite row, which onBindViewHolder never binds.
     */
    private final ArrayList<ChattingMember> itemList = new ArrayList<>();
    /**
     * Used by member-row clicks to start UserActivity, so setActivity must be called before a
     * member is tapped.
     */
    private Activity mActivity;
    private SideMenuLayout.ISideMenuEventListener sideMenuEventListener;

    public void setSideMenuEventListener(SideMenuLayout.ISideMenuEventListener sideMenuEventListener) {
        this.sideMenuEventListener = sideMenuEventListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.item_invite_member, parent, false);
            return new InviteViewHolder(view);
        }

        View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.item_chat_member_list, parent, false);
        return new ItemViewHolder(view);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView photoImageView;
        TextView nameTextView;
        TextView partTextView;

        public ItemViewHolder(View v) {
            super(v);
            photoImageView = v.findViewById(R.id.photo);
            nameTextView = v.findViewById(R.id.name);
            partTextView = v.findViewById(R.id.part);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION during layout changes; such a tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // The adapter position indexes itemList directly, which already includes the invite
            // entry at index 0.
            ChattingMember member = getItem(position);

            Intent intent = new Intent(mActivity, UserActivity.class);
            // The member's user id is passed under the USER_SEQ extra.
            intent.putExtra("USER_SEQ", member.getUserId());
            mActivity.startActivity(intent);
        }
    }

    private class InviteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public InviteViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (sideMenuEventListener != null)
                sideMenuEventListener.onAddFriend();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only member rows are bound; the invite row has no per-item data.
        if (holder.getClass() == ItemViewHolder.class) {
            ChattingMember member = getItem(position);
            ItemViewHolder memHolder = (ItemViewHolder)holder;
            ImageHelper.displayCircle(MyApplication.getContext(), member.getUserPhoto(), R.drawable.single_people, memHolder.photoImageView);
            memHolder.nameTextView.setText(member.getUserNickName());
            memHolder.partTextView.setText(member.getUserDepart());
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public ChattingMember getItem(int position) {
        return itemList.get(position);
    }

    /**
     * Clears the list, then for a non-empty input adds the invite entry followed by all members,
     * so three members give four items with list.get(1) at position 2. A null or empty input
     * leaves the adapter empty without notifying, so callers refresh it themselves, as
     * SideMenuLayout does.
     */
    public void setListData(ArrayList<ChattingMember> list) {
        itemList.clear();
        if (list != null && list.size() > 0) {
            itemList.add(new ChattingMember());
            itemList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to the invite layout and every other position to a member row.
        if (position == 0)
            return 0;

        return 1;
    }
}
