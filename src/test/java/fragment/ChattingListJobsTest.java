/*
 * Tests the chat-list fragment on user 101's chat tab while ChatSetup helpers create rooms and
 * send messages in Firestore as user 102. A single HubServer serves every test in the class.
 * Before each test, an AppHost is placed on the chat tab and ChattingListFragment's RecyclerView
 * is found. rowCount, row and titles read that RecyclerView. Rows are matched by the text of their
 * room-name view, and titles lists visible children top to bottom, so order checks follow what is
 * on screen.
 */
package fragment;

import static chatting.ChatSetup.chatList;
import static chatting.ChatSetup.leeOpensRoom;
import static chatting.ChatSetup.leeSends;
import static chatting.ChatSetup.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import activity.ChangeChatNameActivity;

import chatting.ChatActivity;
import chatting.ChatSetup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.firestore.FirebaseFirestore;
import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import data.ChattingListItem;

import host.AppHost;

import java.io.File;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.HubServer;

/**
 * Kim's chat list (tab 0) with the rooms Lee (102) opens with him on her device.
 */
@RunWith(RobolectricTestRunner.class)
public class ChattingListJobsTest {
    private static HubServer server;
    private AppHost host;
    private RecyclerView list;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HubServer.start(7070, new File("stubs/server/data.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openChatTab() throws Exception {
        host = ChatSetup.kimOnChatTab();
        for (Fragment f : host.top(FragmentActivity.class).getSupportFragmentManager().getFragments()) {
            if (f instanceof ChattingListFragment) list = f.getView().findViewById(R.id.list);
        }
    }

    @Test
    public void roomsArriveLiveWithBadgeAndLastMessageAndTapOpensTheRoom() throws Exception {
        // The room ids are taken from leeOpensRoom, so later messages and Firestore reads target
        // the same rooms.
        String chatId = leeOpensRoom("102,101");
        leeSends(chatId, "1", "hello", null, "101");
        leeSends(chatId, "1", "are you there?", null, "101");
        String groupId = leeOpensRoom("102,101,103");
        leeSends(groupId, "1", "lunch?", null, "101", "103");

        // The single room's badge is 2 for its two messages. The header badge is 2 + 1 = 3 with
        // the group's one message. The group sent last, so it is listed first.
        host.until(() -> rowCount() == 2 && "2".equals(text(row("이서연"), R.id.textview_badge)));
        assertEquals(Arrays.asList("이서연,박지훈", "이서연"), titles());
        View row = row("이서연");
        assertEquals("are you there?", text(row, R.id.message));
        assertFalse(text(row, R.id.textview_time).isEmpty());
        // The count shows the group's three members.
        assertEquals("(3)", text(row("이서연,박지훈"), R.id.textview_count));
        assertEquals("3", ((TextView) host.find(R.id.badge_chat)).getText().toString());

        // A third message in the single room raises its badge to 3 and moves it above the group.
        leeSends(chatId, "1", "ping", null, "101");
        host.until(() -> "3".equals(text(row("이서연"), R.id.textview_badge)));
        assertEquals(Arrays.asList("이서연", "이서연,박지훈"), titles());

        row("이서연").performClick();
        host.until(() -> host.top() instanceof ChatActivity && host.screen().contains("ping"));
        assertEquals(chatId, host.top().getIntent().getStringExtra("CHAT_ID"));
        // Opening the room must reset user 101's badge_cnt to 0 in Firestore.
        host.until(() -> Long.valueOf(0).equals(chatList("101", chatId).get().getResult().get("badge_cnt")));
    }

    @Test
    public void longPressRenamesTurnsTheAlarmOffAndLeaves() throws Exception {
        String chatId = leeOpensRoom("102,101,103");
        host.until(() -> rowCount() == 1);

        // Turning the alarm off writes alarm_setting false to user 101's chat_list entry and shows
        // the alarm-off icon on the row.
        menu().findViewById(R.id.layout_alarm_setting).performClick();
        host.until(() -> Boolean.FALSE.equals(chatList("101", chatId).get().getResult().get("alarm_setting")));
        assertEquals(View.VISIBLE, row("이서연,박지훈").findViewById(R.id.imageview_alarm_off).getVisibility());

        menu().findViewById(R.id.layout_change_name).performClick();
        // until returns the host, so top can cast the rename screen straight away.
        ChangeChatNameActivity rename = host.until(() -> host.top() instanceof ChangeChatNameActivity).top(ChangeChatNameActivity.class);
        ((EditText) rename.findViewById(R.id.edittext_message)).setText("Lunch");
        host.click(R.id.imageview_ok);
        host.until(() -> row("Lunch") != null);

        menu().findViewById(R.id.layout_exit).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Leaving removes the row, the local room and user 101's chat_list entry, whose getData is
        // then null.
        host.until(() -> rowCount() == 0 && MyApplication.getDatabase().chatRoomDao().get(chatId) == null);
        assertNull(chatList("101", chatId).get().getResult().getData());
    }

    @Test
    public void leavingARoomAfterTheListMovedLeavesThatRoomOnly() throws Exception {
        String single = leeOpensRoom("102,101");
        leeSends(single, "1", "hello", null, "101");
        String group = leeOpensRoom("102,101,103");
        leeSends(group, "1", "lunch?", null, "101", "103");
        host.until(() -> titles().equals(Arrays.asList("이서연,박지훈", "이서연")));

        // The exit question is opened on the single room while it is second. The new message then
        // moves it first before OK is pressed, and only that room must be removed.
        row("이서연").performLongClick();
        host.pump();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.layout_exit).performClick();
        host.pump();
        // A new message moves the room up while the question is open
        leeSends(single, "1", "still there?", null, "101");
        host.until(() -> titles().equals(Arrays.asList("이서연", "이서연,박지훈")));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        host.until(() -> MyApplication.getDatabase().chatRoomDao().get(single) == null);
        assertEquals(Arrays.asList("이서연,박지훈"), titles());
    }

    /** Info written after the room reached the list, and without a message date yet. */
    @Test
    public void aRoomWhoseInfoComesLaterWithoutADateIsListed() throws Exception {
        // The chat_list entry is written before any chat_info exists. The info arrives later with
        // a name but no mdate, and the row must still show.
        chatList("101", "later").set(map("alarm_setting", true, "join_time", 0L, "badge_cnt", 0L));
        host.until(() -> rowCount() == 1);
        FirebaseFirestore.getInstance().collection("chat_info").document("later").set(map("chat_type", "single", "room_name", "Later"));

        host.until(() -> "Later".equals(MyApplication.getDatabase().chatRoomDao().get("later").getRoomName()));
        assertEquals(MyApplication.getContext().getString(R.string.text_no_message), text(list.getChildAt(0), R.id.message));
    }

    /** A room with no message yet shows the no-message text, even in a row another room used. */
    @Test
    public void aRoomWithoutMessagesShowsNoMessageInARecycledRow() throws Exception {
        leeSends(leeOpensRoom("102,101"), "1", "hello", null, "101");
        host.until(() -> rowCount() == 1);
        // The empty room is inserted by hand. The assertions show it sits at position 0.
        ChattingListAdapter adapter = (ChattingListAdapter) list.getAdapter();
        ChattingListItem empty = new ChattingListItem();
        empty.setChatId("none");
        adapter.insertItem(empty);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        // Binding position 1 (the room with "hello") first fills the message and time, so binding
        // the empty room next must reset both, not keep them.
        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, 0);
        assertEquals(MyApplication.getContext().getString(R.string.text_no_message), text(holder.itemView, R.id.message));
        assertEquals("", text(holder.itemView, R.id.textview_time));
    }

    /** Opens the long-press menu of the only room. */
    private View menu() {
        // Position 0 is used because the tests that call this have one room.
        list.getChildAt(0).performLongClick();
        host.pump();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private int rowCount() {
        return list.getAdapter().getItemCount();
    }

    /**
     * Returns null when no visible row has that title, which the until conditions rely on.
     */
    private View row(String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.textview_room_name))) return list.getChildAt(i);
        }
        return null;
    }

    private java.util.List<String> titles() {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) titles.add(text(list.getChildAt(i), R.id.textview_room_name));
        return titles;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
