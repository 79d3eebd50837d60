/*
 * Builds a chat room's side menu with rename, delete-all, alarm toggle, exit and the member list.
 * Actions are reported through ISideMenuEventListener; delete-all and exit first show a
 * confirmation dialog and notify the listener only on OK. setSideMenuEventListener passes the same
 * listener into the member adapter so the invite row reaches onAddFriend. setChattingRoomInfo must
 * be called before the alarm icon is tapped, since the toggle reads and writes the stored room
 * info.
 */
package chatting;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvemex.hubtalk.R;

import data.ChattingListItem;
import data.ChattingMember;

import java.util.ArrayList;

import util.DialogHelper;

public class SideMenuLayout extends LinearLayout {

    /**
     * Callbacks the host implements; each click handler checks for a null listener before calling
     * it, so with no listener set these actions do nothing.
     */
    public interface ISideMenuEventListener {
        void onChangeRoomName();
        void onDeleteAllMessage();
        void onAddFriend();
        void onExitChatRoom();
    }
    private ISideMenuEventListener sideMenuEventListener;
    public void setSideMenuEventListener(ISideMenuEventListener sideMenuEventListener) {
        this.sideMenuEventListener = sideMenuEventListener;
        // Forwarded so taps on the adapter's invite row reach onAddFriend; the adapter is created
        // in the constructor, so this can be called any time after construction.
        listAdapter.setSideMenuEventListener(sideMenuEventListener);
    }

    private Context mContext;
    private LinearLayout changeRoomName;
    private RecyclerView recyclerView;
    private RoomMemberListAdapter listAdapter;
    private ImageView alarmSetting;
    /**
     * Room shown by the menu, assigned in setChattingRoomInfo and changed in place by the alarm
     * toggle.
     */
    ChattingListItem chattingRoomInfo;

    public SideMenuLayout(Context context) {
        this(context, null);
    }

    public SideMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_chatting_side, this, true);
        mContext = context;

        //방 이름 수정 부분
        changeRoomName = findViewById(R.id.layout_change_chatroom_name);
        changeRoomName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sideMenuEventListener != null)
                    sideMenuEventListener.onChangeRoomName();
            }
        });

        //전체 대화 삭제 부분
        LinearLayout deleteAllChattingMessage = findViewById(R.id.layout_delete_all_chat);
        deleteAllChattingMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation; the cancel button has no handler, and onDeleteAllMessage
                // runs only after OK.
                DialogHelper.showDialog(mContext,
                        mContext.getString(R.string.information),
                        mContext.getString(R.string.delete_all_chatting_message),
                        mContext.getString(R.string.ok),
                        mContext.getString(R.string.cancel), new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (sideMenuEventListener != null)
                                    sideMenuEventListener.onDeleteAllMessage();
                            }
                        }, null);
            }
        });

        recyclerView = findViewById(R.id.user_listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        listAdapter = new RoomMemberListAdapter();
        recyclerView.setAdapter(listAdapter);

        //알림 설정 부분
        alarmSetting = findViewById(R.id.imageview_alarm_setting);
        alarmSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the room's alarm flag, sets the icon to match (alarm when on, alarm2 when
                // off) and saves the new value under the alarm_setting key through ChattingHelper.
                boolean bSaveValue = !chattingRoomInfo.isAlarmSetting();
                chattingRoomInfo.setAlarmSetting(bSaveValue);

                if (bSaveValue)
                    alarmSetting.setImageResource(R.drawable.alarm);
                else alarmSetting.setImageResource(R.drawable.alarm2);
                ChattingHelper.getSingleInstance().updateMyCustomRoomData(chattingRoomInfo.getChatId(), "alarm_setting", bSaveValue);
            }
        });

        //채팅방 나가기
        ImageView exitChatImage = findViewById(R.id.imageview_exit_chat);
        exitChatImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same confirmation flow as delete-all; onExitChatRoom runs only after OK.
                DialogHelper.showDialog(mContext,
                        mContext.getString(R.string.information),
                        mContext.getString(R.string.exit_chat),
                        mContext.getString(R.string.ok),
                        mContext.getString(R.string.cancel), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (sideMenuEventListener != null)
                                    sideMenuEventListener.onExitChatRoom();
                            }
                        }, null);
            }
        });
    }

    public void setChattingRoomInfo(Activity activity, ChattingListItem chatInfo) {
        chattingRoomInfo = chatInfo;
        // The initial icon uses the same mapping as the toggle.
        if (chattingRoomInfo.isAlarmSetting())
            alarmSetting.setImageResource(R.drawable.alarm);
        else alarmSetting.setImageResource(R.drawable.alarm2);

        ArrayList<ChattingMember> memberList = chatInfo.getMemberList();

        // A one-to-one room (one member besides the user) hides the rename option; any other
        // count, or a null list, shows it.
        if (memberList != null && memberList.size() == 1)
            changeRoomName.setVisibility(View.GONE);
        else changeRoomName.setVisibility(View.VISIBLE);

        listAdapter.setActivity(activity);
        listAdapter.setListData(memberList);
        // Needed because setListData notifies only for a non-empty list; for a null or empty
        // member list this redraws the now-cleared adapter.
        listAdapter.notifyDataSetChanged();
    }
}
