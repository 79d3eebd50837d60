/*
 * Robolectric tests of ChattingHelper and the chat list between users 101, 102 and 103, against a
 * server started once for the whole class. Before each test, Firestore persistence is cleared, the
 * singleton helper's chat listeners are removed and becomeUser signs in user 101. becomeUser
 * rebuilds the local database, inserts all three users, marks one of them logged in and hosts a
 * ChattingListFragment in a bare FragmentActivity. Calling it again in the middle of a test
 * switches to another user's device, and that user's list then fills from Firestore. Rooms open
 * through startChat, messages go out through the send button, and host.until polls adapters and
 * local tables for the asynchronous results.
 */
package chatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import activity.LoginHelper;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.CollectionReference;
import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import data.ChattingItem;
import data.ChattingListItem;

import fragment.ChattingListFragment;

import helper.BadgeManager;
import helper.FireBaseHelper;

import host.AppHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import network.model.HubTalkUser;
import network.retrofit.RetroClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.HubServer;

/**
 * Rooms, messages and chat lists between two users of the stand-in server (101 and 102), each
 * with the local tables of their own device.
 */
@RunWith(RobolectricTestRunner.class)
public class ChattingHelperTest {
    /**
     * One server serves every test in the class, so data left on it by one test can still be there
     * for later tests.
     */
    private static HubServer server;

    /**
     * The helper is a singleton that keeps listeners across tests, which is why setUp removes them
     * first.
     */
    private final ChattingHelper helper = ChattingHelper.getSingleInstance();
    private final AppHost host = new AppHost(false);
    /**
     * main is the activity that hosts the chat list, and it is the context for starting rooms.
     */
    private FragmentActivity main;
    private RecyclerView chatList;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HubServer.start(7070, new File("stubs/server/data.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        FireBaseHelper.getSingleInstance().getDatabase().clearPersistence();
        helper.removeChattingEventListener();
        becomeUser(101);
    }

    @Test
    public void messagesReachTheRoomInOrderAndTheOtherMembersListWithABadge() {
        ChatActivity room = openNewRoom("101,102");
        send(room, "first");
        send(room, "second");
        // Both messages appear in send order and both reach SUCCESS.
        host.until(() -> texts(room).equals(Arrays.asList("first", "second")) && sentStates(room).equals(Arrays.asList(true, true)));
        // Once the messages are delivered, the local send queue is empty.
        assertTrue(MyApplication.getDatabase().messageQueueDao().get().isEmpty());
        String chatId = room.chattingId;
        room.finish();
        host.pump();

        // As user 102 on a fresh device, the room arrives through Firestore alone.
        becomeUser(102);
        host.until(() -> chatList.getAdapter().getItemCount() == 1);
        ChattingListItem item = MyApplication.getDatabase().chatRoomDao().get(chatId);
        // The two unread messages give a badge of 2 on the room, and the total across all rooms is
        // also 2 because there is one room.
        assertEquals(2, item.getBadgeCount());
        assertEquals(2, BadgeManager.getSingleInstance().getChattingBadgeCount());
        assertEquals("second", item.getLastMessage());
        // The two-member room shows the other member's name, which comes from the "user" + seq
        // names inserted by becomeUser.
        assertEquals("user101", item.getDisplayRoomName());
    }

    @Test
    public void pagingReturnsTheOlderPage() {
        CollectionReference messages = helper.getMessageCollectionReference("room1");
        // 35 messages get keys 1001 to 1035.
        for (int i = 1; i <= 35; i++) {
            HashMap<String, Object> message = new HashMap<>();
            message.put("key", "" + (1000 + i));
            message.put("msg", "m" + i);
            message.put("msg_type", "1");
            message.put("user_id", "102");
            message.put("cdate", "20240101090000000");
            message.put("not_read", new ArrayList<String>());
            messages.add(message);
        }
        // getPrevMessage reads from the room set as current.
        helper.setCurrentChattingId("room1");

        // An empty key loads the newest 30, oldest first: 1006 through 1035.
        List<String> newest = keys(load(""));
        assertEquals(30, newest.size());
        assertEquals("1006", newest.get(0));
        assertEquals("1035", newest.get(29));
        // Passing the oldest loaded key, 1006, gives the 5 messages before it.
        assertEquals(Arrays.asList("1001", "1002", "1003", "1004", "1005"), keys(load("1006")));
    }

    @Test
    public void aFailedSendIsKeptAndCanBeResent() throws Exception {
        ChatActivity room = openNewRoom("101,102");
        String chatId = room.chattingId;
        // The server no longer counts this user in the room, so it refuses the message
        HashMap<String, String> member = new HashMap<>();
        member.put("chatId", chatId);
        member.put("seq", "101");
        // The server then refuses user 101's message, so the item ends in FAIL.
        RetroClient.getApiInterface().deleteChattingRoom(member).execute();
        send(room, "lost");
        host.until(() -> room.chattingAdapter.getItem(0).getSendState() == ChattingItem.SENDSTATE.FAIL);
        room.finish();
        host.pump();

        // Reopening the room still shows the failed message in FAIL state.
        helper.startChatActivity(main, chatId);
        ChatActivity reopened = host.until(() -> host.top() instanceof ChatActivity).top(ChatActivity.class);
        ChattingItem failed = reopened.chattingAdapter.getItem(0);
        assertEquals("lost", failed.getChatItem().msg);
        assertEquals(ChattingItem.SENDSTATE.FAIL, failed.getSendState());

        member.put("seq", "102");
        member.put("userSeqList", "101");
        // User 102 adds user 101 back to the room so that the resend is accepted.
        RetroClient.getApiInterface().addMemberToChat(member).execute();
        reopened.resendChatItem(failed);
        host.until(() -> sentStates(reopened).equals(Arrays.asList(true)));
        assertEquals(Arrays.asList("lost"), texts(reopened));
        // A successful resend leaves nothing in the helper's fail list.
        assertTrue(helper.getSendFailMessageList().isEmpty());
    }

    @Test
    public void leavingARoomTakesItOffTheList() {
        String chatId = openNewRoom("101,102").chattingId;
        host.until(() -> chatList.getAdapter().getItemCount() == 1);

        // Leaving as user 101 empties the list and removes the local row.
        helper.deleteChattingRoom(chatId, "101");
        host.until(() -> chatList.getAdapter().getItemCount() == 0);
        assertEquals(null, MyApplication.getDatabase().chatRoomDao().get(chatId));
    }

    @Test
    public void customNameAndAlarmRoundTripThroughTheChatList() {
        String chatId = openNewRoom("101,102,103").chattingId;

        // Both fields go to user 101's own room data; only the name is polled, and the alarm is
        // read from the same refreshed row.
        helper.updateMyCustomRoomData(chatId, "custom_room_name", "Lunch");
        helper.updateMyCustomRoomData(chatId, "alarm_setting", false);
        host.until(() -> "Lunch".equals(MyApplication.getDatabase().chatRoomDao().get(chatId).getCustomRoomName()));
        ChattingListItem item = MyApplication.getDatabase().chatRoomDao().get(chatId);
        assertFalse(item.isAlarmSetting());
        assertEquals("Lunch", item.getDisplayRoomName());
    }

    /** Logs in as the user on a device of their own, showing their chat list. */
    private void becomeUser(int seq) {
        // The previous user's list listeners are reset before the database is deleted, so the list
        // starts over for the new user.
        ChattingListHelper.getSingleInstance().resetListeners();
        MyApplication.deleteDatabase();
        for (int userSeq : new int[]{101, 102, 103}) {
            HubTalkUser user = new HubTalkUser();
            user.setSeq(userSeq);
            user.setUserName("user" + userSeq);
            // All three users are stored so their names resolve, but only seq is set as the
            // logged-in user.
            if (userSeq == seq) {
                LoginHelper.getSingleInstance().setLoggedInUserInfo(user);
            }
            MyApplication.getDatabase().userDao().insert(user);
        }
        main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChattingListFragment fragment = new ChattingListFragment();
        // commitNow attaches the fragment at once, so its view and list can be looked up on the
        // next line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        chatList = fragment.getView().findViewById(R.id.list);
        host.pump();
    }

    private ChatActivity openNewRoom(String userSeqList) {
        helper.startChat(main, userSeqList, "Team", null);
        return host.until(() -> host.top() instanceof ChatActivity).top(ChatActivity.class);
    }

    private void send(ChatActivity room, String text) {
        ((EditText) room.findViewById(R.id.chatting_edittext)).setText(text);
        room.findViewById(R.id.button_send).performClick();
        host.pump();
    }

    private static List<String> texts(ChatActivity room) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < room.chattingAdapter.getItemCount(); i++) {
            texts.add(room.chattingAdapter.getItem(i).getChatItem().msg);
        }
        return texts;
    }

    /**
     * Each entry is true only for SUCCESS; pending and failed items both give false.
     */
    private static List<Boolean> sentStates(ChatActivity room) {
        List<Boolean> states = new ArrayList<>();
        for (int i = 0; i < room.chattingAdapter.getItemCount(); i++) {
            states.add(room.chattingAdapter.getItem(i).getSendState() == ChattingItem.SENDSTATE.SUCCESS);
        }
        return states;
    }

    private ArrayList<ChattingItem> load(String key) {
        AtomicReference<ArrayList<ChattingItem>> loaded = new AtomicReference<>();
        // The result arrives through a callback, so the AtomicReference holds it until polling
        // sees a non-null list.
        helper.getPrevMessage(key, true, loaded::set);
        host.until(() -> loaded.get() != null);
        return loaded.get();
    }

    private static List<String> keys(List<ChattingItem> items) {
        List<String> keys = new ArrayList<>();
        for (ChattingItem item : items) {
            keys.add(item.getTimestampKey());
        }
        return keys;
    }
}
