/*
 * Shows the user's chat rooms in a RecyclerView, with a text view shown instead when there are
 * none. The views and adapter are built at once in onCreateView, but loading rooms from the local
 * database and subscribing to ChattingListHelper wait for a short posted delay. After that, the
 * helper's insert, update, change and delete callbacks drive the adapter directly until
 * onDestroyView removes the listener. A long click on a row opens a manage popup whose actions
 * rename the room, toggle its alarm or leave it.
 */
package fragment;

import activity.ChangeChatNameActivity;
import activity.LoginHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chatting.ChattingHelper;
import chatting.ChattingListHelper;

import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import data.ChattingListItem;

import helper.NetworkHelper;
import helper.Util;

import java.util.Collections;
import java.util.List;

import util.DialogHelper;

public class ChattingListFragment extends Fragment {
    private final String tag = "ChattingRoomListFragment";
    private ChattingListAdapter listAdapter;
    private RecyclerView recyclerView;
    private TextView emptyTextView;
    /**
     * Forwards each row event from ChattingListHelper to the adapter. Only insert touches
     * visibility, swapping the empty text for the list when a room arrives while the empty text is
     * showing.
     */
    private ChattingListHelper.IChatListUpdateListener chatListUpdateListener = new ChattingListHelper.IChatListUpdateListener() {
        @Override
        public void onItemInsert(ChattingListItem item) {
            if (emptyTextView.getVisibility() == View.VISIBLE) {
                emptyTextView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            listAdapter.insertItem(item);
        }

        @Override
        public void onItemUpdate(ChattingListItem item) {
            listAdapter.updateItem(item);
        }

        @Override
        public void onItemChange(ChattingListItem item) {
            listAdapter.changeItem(item);
        }

        @Override
        public void onItemDelete(ChattingListItem item) {
            listAdapter.deleteItem(item);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        initView(view);
        // init runs about 100 ms after the view is returned. The getView() check skips it if the
        // view is already gone by then, so no listener is registered for a destroyed layout.
        new Handler().postDelayed(() -> {
            if (getView() != null) init();
        }, 100);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row on each resume, so row data changed while the fragment was hidden
        // shows up.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the same listener instance that init registered, so the helper stops calling
        // into the views of a destroyed layout.
        ChattingListHelper.getSingleInstance().removeChatListUpdateListener(chatListUpdateListener);
    }

    /**
     * Does nothing when called before onCreateView has built the adapter.
     */
    public void notifyViewUpdate() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    public void init() {
        Util.print(tag, "init");
        // Reads the stored rooms through the app database's chat room DAO. The empty case shows
        // the text view instead of the list.
        List<ChattingListItem> chatList = MyApplication.getDatabase().chatRoomDao().get();
        if (chatList.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Orders rooms by ChattingListItem's own compareTo before handing them to the adapter.
            Collections.sort(chatList);
            listAdapter.setItemList(chatList);
        }

        // The listener is added before initChatListListener starts the helper listening, so events
        // fired from then on reach this fragment.
        ChattingListHelper.getSingleInstance().addChatListUpdateListener(chatListUpdateListener);
        ChattingListHelper.getSingleInstance().initChatListListener();
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        emptyTextView = view.findViewById(R.id.empty_textview);
        listAdapter = new ChattingListAdapter(this);
        listAdapter.setChattingRoomLongClick((chattingListItem, position) -> {
            boolean isRoomAlarm = chattingListItem.isAlarmSetting();
            // A room with exactly two members counts as a private chat, which the popup receives
            // as a flag.
            boolean isPrivateChatting = (chattingListItem.getMemberCount() == 2) ? true : false;

            DialogHelper.showChattingRoomManagePopup(getActivity(), isRoomAlarm, isPrivateChatting,
                    (View v) -> { // 채팅방 이름 변경
                        Intent intent = new Intent(getActivity(), ChangeChatNameActivity.class);
                        intent.putExtra("chatId", chattingListItem.getChatId());
                        intent.putExtra("roomName", chattingListItem.getDisplayRoomName());
                        startActivity(intent);
                    },
                    (View v) -> { // 채팅방 알림 설정 변경
                        // Flips the current flag, e.g. true becomes false. It is stored on the
                        // item, sent as the "alarm_setting" field, and the row is then redrawn.
                        boolean alarmSetting = (chattingListItem.isAlarmSetting()) ? false : true;
                        chattingListItem.setAlarmSetting(alarmSetting);
                        ChattingHelper.getSingleInstance().updateMyCustomRoomData(chattingListItem.getChatId(), "alarm_setting", alarmSetting);

                        listAdapter.updateItem(chattingListItem);
                    },
                    (View v) -> { // 채팅방 나가기
                        // Leaving needs a connection. When offline, only the network check dialog
                        // is shown and the room stays.
                        if (!NetworkHelper.isNetworkConnected()) {
                            DialogHelper.showNetWorkCheckDialog(getActivity());
                            return;
                        }

                        DialogHelper.showDialog(getActivity(), getString(R.string.information), getString(R.string.chatting_room_exit_message),
                                getString(R.string.ok), getString(R.string.cancel),
                                (View view1) -> {
                                    // The row is removed before the delete request is sent, so the
                                    // list changes even if that request later fails. It is found
                                    // by its chat id, as the list may have moved since the long
                                    // click.
                                    listAdapter.deleteItem(chattingListItem);
                                    // The logged-in user's seq goes with the chat id in the delete
                                    // request.
                                    String loginUserSeq = LoginHelper.getSingleInstance().getLoginUserSeq();
                                    ChattingHelper.getSingleInstance().deleteChattingRoom(chattingListItem.getChatId(), loginUserSeq);
                                }, null);
                    });
        });
        recyclerView.setAdapter(listAdapter);
    }
}
