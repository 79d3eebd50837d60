/*
 * Holds the chat-room rows of a RecyclerView and keeps them in display order. insertItem puts a
 * new room at the top, and changeItem moves an existing room there. updateItem replaces a room in
 * place and deleteItem removes it; these three match rooms by chat id. Each row shows a group or
 * single photo, title, alarm-off icon, last message with time, and an unread badge. Taps open the
 * chat through ChattingHelper, and long presses go to an optional listener.
 */
package fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import chatting.ChattingHelper;

import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import data.ChattingListItem;

import helper.CircleImageView;
import helper.ImageHelper;
import helper.TimeHelper;

import java.util.ArrayList;
import java.util.List;

public class ChattingListAdapter extends RecyclerView.Adapter {
    /**
     * setItemList assigns the caller's list directly, so later clear, insert and remove calls
     * change that same list object.
     */
    private List<ChattingListItem> itemList = new ArrayList<ChattingListItem>();
    private Fragment mFragment;

    public ChattingListAdapter(Fragment fragment) {
        super();
        mFragment = fragment;
    }

    public ChattingListItem getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.item_chat_list, parent, false);
        return (new ItemViewHolder(view));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChattingListItem item = itemList.get(position);
        if(item == null) return;

        ItemViewHolder vh = (ItemViewHolder) holder;

        // Only rooms of two or fewer members read the exit flag; group rooms always show their
        // title enabled.
        boolean exitMember = false;

        // More than two members counts as a group: 3 shows the group icon and "(3)", while 2 shows
        // the other member's photo and hides the count.
        if(item.getMemberCount() > 2) {
            ImageHelper.displayCircle(MyApplication.getContext(), "", R.drawable.group_people, vh.photoImageView);
            vh.memberCountTextView.setVisibility(View.VISIBLE);
            vh.memberCountTextView.setText("(" + item.getMemberCount() + ")");
        } else {
            exitMember = item.isExitMember();
            ImageHelper.displayCircle(MyApplication.getContext(), item.getChattingMemberPhoto(), R.drawable.single_people, vh.photoImageView);
            vh.memberCountTextView.setVisibility(View.GONE);
        }

        vh.roomTitleTextView.setText(item.getDisplayRoomName());
        vh.roomTitleTextView.setEnabled(!exitMember);

        vh.alarmOffImageView.setVisibility(item.isAlarmSetting() ? View.GONE : View.VISIBLE);

        String noMsg = MyApplication.getContext().getString(R.string.text_no_message);

        String messageDate = item.getMessageDate();
        if(TextUtils.isEmpty(messageDate)) {
            vh.messageTimeTextView.setText("");
            vh.messageTextView.setText(noMsg);
        } else {
            // The stored date uses the pattern yyyyMMddHHmmssSSS.
            vh.messageTimeTextView.setText(TimeHelper.getTimeStringValue(messageDate, "yyyyMMddHHmmssSSS"));

            // hide messages sent before the user joined the room
            long joinTime = item.getJoinTime();
            // A join time of zero or less skips the check and always shows the last message.
            if(joinTime > 0) {
                if(TimeHelper.isAfterJoinMessage(joinTime, messageDate)) {
                    vh.messageTextView.setText(item.getLastMessage());
                } else {
                    vh.messageTextView.setText(noMsg);
                }
            } else {
                vh.messageTextView.setText(item.getLastMessage());
            }

        }

        long badgeCount = item.getBadgeCount();
        // INVISIBLE rather than GONE keeps the badge's space in the row. Counts are capped for
        // display: 999 shows "999" and 1000 shows "999+".
        if(badgeCount <= 0) {
            vh.badgeTextView.setVisibility(View.INVISIBLE);
        } else {
            if(badgeCount > 999)
                vh.badgeTextView.setText("999+");
            else
                vh.badgeTextView.setText(""+badgeCount);

            vh.badgeTextView.setVisibility(View.VISIBLE);
        }


    }

    public void setItemList(List<ChattingListItem> list) {
        this.itemList = list;
        notifyDataSetChanged();
    }

    public void clear() {
        this.itemList.clear();
        notifyDataSetChanged();
    }

    /**
     * The index must be in range, or List.remove throws.
     */
    public void removeItem(int index) {
        this.itemList.remove(index);
        notifyItemRemoved(index);
    }

    public void insertItem(ChattingListItem item) {
        this.itemList.add(0, item);
        notifyItemInserted(0);
    }

    public void updateItem(ChattingListItem item) {
        for(int i=0; i<itemList.size(); i++) {
            ChattingListItem listItem = itemList.get(i);

            if(listItem.getChatId().equals(item.getChatId())) {
                itemList.set(i, item);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Moves a room to the top by removing it and adding it at index 0, then redraws everything
     * because positions shift. If no row has this chat id, nothing changes and the item is not
     * added.
     */
    public void changeItem(ChattingListItem item) {
        for(int i=0; i<itemList.size(); i++) {
            ChattingListItem listItem = itemList.get(i);

            if(listItem.getChatId().equals(item.getChatId())) {
                itemList.remove(i);
                itemList.add(0, item);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void deleteItem(ChattingListItem item) {
        for(int i=0; i<itemList.size(); i++) {
            ChattingListItem listItem = itemList.get(i);

            if(listItem.getChatId().equals(item.getChatId())) {
                removeItem(i);
                break;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Reads the outer adapter's current itemList at click time, so clicks see a list swapped in by
     * setItemList.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        CircleImageView photoImageView;
        TextView roomTitleTextView;
        TextView memberCountTextView;
        ImageView alarmOffImageView;
        TextView messageTextView;
        TextView messageTimeTextView;
        TextView badgeTextView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            photoImageView = itemView.findViewById(R.id.photo);
            roomTitleTextView = itemView.findViewById(R.id.textview_room_name);
            memberCountTextView = itemView.findViewById(R.id.textview_count);
            alarmOffImageView = itemView.findViewById(R.id.imageview_alarm_off);
            messageTextView = itemView.findViewById(R.id.message);
            messageTimeTextView = itemView.findViewById(R.id.textview_time);
            badgeTextView = itemView.findViewById(R.id.textview_badge);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) during removal animations; such a tap is
            // ignored.
            int position = getAdapterPosition();
            if(position == RecyclerView.NO_POSITION) return;
            ChattingListItem item = itemList.get(position);
            if(item == null) return;

            ChattingHelper.getSingleInstance().startChatActivity(mFragment.getActivity(), item.getChatId());
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true even when the press is ignored, so no click follows it.
            int position = getAdapterPosition();
            if(position == RecyclerView.NO_POSITION) return true;
            ChattingListItem item = itemList.get(position);
            if(item == null) return true;

            if(chattingRoomLongClick != null)
                chattingRoomLongClick.onLongClick(item, position);

            return true;
        }
    }

    public interface ChattingRoomItemLongClickEvent {
        public void onLongClick(ChattingListItem item, int position);
    }

    /**
     * Null until set; long presses are still consumed but do nothing more.
     */
    ChattingRoomItemLongClickEvent chattingRoomLongClick;
    public void setChattingRoomLongClick(ChattingRoomItemLongClickEvent event) {
        chattingRoomLongClick = event;
    }

}
