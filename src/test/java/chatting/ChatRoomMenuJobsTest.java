/*
 * Robolectric tests that drive the chat room screen as user 101, while ChatSetup writes the room
 * and its messages straight into Firestore as user 102 would. Each test starts the server, logs in
 * to the chat tab and creates a three-member room. openRoom waits for that room to reach the local
 * chatRoomDao before starting ChatActivity. Views are read through AppHost, and dialogs are
 * answered through their MaterialDialog buttons. confirm pumps after the positive button so the
 * dialog's callback has run before the next assertion. Firestore results are checked afterwards on
 * user 101's chat_list document and on each message's is_delete list.
 */
package chatting;

import static chatting.ChatSetup.chatList;
import static chatting.ChatSetup.leeOpensRoom;
import static chatting.ChatSetup.leeSends;
import static chatting.ChatSetup.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.ChangeChatNameActivity;
import activity.UserActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.firestore.DocumentReference;
import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import host.AppHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.HubServer;

/**
 * Kim (101) in a room Lee (102) opened with him and Park (103): search, the side menu, renaming
 * and the room's images.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomMenuJobsTest {
    private HubServer server;
    private AppHost host;
    private String chatId;

    @Before
    public void setUp() throws Exception {
        // setUp starts a new server and tearDown stops it, so each test gets its own server
        // instance.
        server = HubServer.start(7070, new File("stubs/server/data.json"));
        host = ChatSetup.kimOnChatTab();
        // Three members make ChatSetup mark the room as "group" (more than two seqs), and user 102
        // is listed first as the one opening it.
        chatId = leeOpensRoom("102,101,103");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchFindsMatchesInHistoryNotLoadedYetAndStepsThroughThem() {
        leeSends(chatId, "1", "lunch at noon?", null);
        // The room holds 1 + 31 + 1 = 33 messages, and only the newest 30 are loaded: "lunch is on
        // me" plus m2 to m30. That leaves "lunch at noon?", m0 and m1 unloaded, so the search for
        // "lunch" has to fetch older history.
        for (int i = 0; i < 31; i++) leeSends(chatId, "1", "m" + i, null);
        leeSends(chatId, "1", "lunch is on me", null);
        ChatActivity room = openRoom();
        host.until(() -> room.chattingAdapter.getItemCount() == 30);

        host.click(R.id.find);
        // A keyword with no match only raises the msg_not_found toast.
        search(room, "dinner");
        assertEquals(room.getString(R.string.msg_not_found), ShadowToast.getTextOfLatestToast());
        search(room, "lunch");
        // Finding the older match loads the whole history: 30 + 3 = 33 items.
        assertEquals(33, room.chattingAdapter.getItemCount());
        // The position starts on the newest match, so Down is disabled and Up is enabled.
        assertEquals("2/2", text(R.id.textview_search_position));
        assertTrue(host.find(R.id.imageview_up).isEnabled());
        assertFalse(host.find(R.id.imageview_down).isEnabled());

        // Up steps to the older match and is disabled at 1/2; Down steps back to 2/2.
        host.click(R.id.imageview_up);
        assertEquals("1/2", text(R.id.textview_search_position));
        assertFalse(host.find(R.id.imageview_up).isEnabled());
        host.click(R.id.imageview_down);
        assertEquals("2/2", text(R.id.textview_search_position));

        // Closing the search brings back the send bar.
        host.click(R.id.search_close);
        assertEquals(View.VISIBLE, host.find(R.id.send_layout).getVisibility());
    }

    @Test
    public void sideMenuOpensProfilesSetsTheAlarmDeletesAllAndLeaves() throws Exception {
        // The trailing seqs make the message unread for users 101 and 103, which gives each of
        // them a badge.
        DocumentReference hello = leeSends(chatId, "1", "hello", null, "101", "103");
        ChatActivity room = openRoom();
        host.until(() -> room.chattingAdapter.getItemCount() == 1);
        host.click(R.id.ham);
        // memberNames starts at row 1, so it lists user 102's and user 103's names but not user
        // 101's own.
        assertEquals(Arrays.asList("이서연", "박지훈"), memberNames());

        // Row 1 is the first listed member, user 102, whose profile opens in UserActivity.
        memberRow(1).performClick();
        host.until(() -> host.top() instanceof UserActivity);
        assertEquals("이서연", text(R.id.text_nickname));
        host.click(R.id.btn_back);

        host.click(R.id.imageview_alarm_setting);
        // The toggle writes alarm_setting false to user 101's own chat_list document. The write is
        // asynchronous, so it is polled rather than asserted.
        host.until(() -> Boolean.FALSE.equals(chatList("101", chatId).get().getResult().get("alarm_setting")));

        // Deleting all messages empties the adapter at once, and "101" reaches the message's
        // is_delete list later.
        host.click(R.id.layout_delete_all_chat);
        confirm();
        assertEquals(0, room.chattingAdapter.getItemCount());
        host.until(() -> isDeleted(hello));

        host.click(R.id.imageview_exit_chat);
        confirm();
        // Leaving closes the room and removes both the local row and user 101's chat_list
        // document; getData is null for a document that does not exist.
        host.until(() -> !(host.top() instanceof ChatActivity) && MyApplication.getDatabase().chatRoomDao().get(chatId) == null);
        assertNull(chatList("101", chatId).get().getResult().getData());
    }

    @Test
    public void aRoomLeftOnAnotherDeviceInvitesNoOneAndStillCloses() {
        ChatActivity room = openRoom();
        host.click(R.id.ham);
        // Kim leaves the room on his PC
        chatList("101", chatId).delete();
        // Deleting the chat_list document makes the app drop the local room row. The menu is
        // already open, so the next clicks act on a room the app no longer holds.
        host.until(() -> MyApplication.getDatabase().chatRoomDao().get(chatId) == null);

        // Row 0 is not a member row; with the room gone, tapping it only shows the msg_no_chat
        // toast.
        memberRow(0).performClick();
        host.pump();
        assertEquals(room.getString(R.string.msg_no_chat), ShadowToast.getTextOfLatestToast());
        host.click(R.id.imageview_exit_chat);
        confirm();
        assertTrue(room.isFinishing());
    }

    @Test
    public void renameFromTheSideMenuKeepsUnchangedWaitsForTheNetworkSavesAndClears() {
        ChatActivity room = openRoom();
        // With an empty room_name, the title is the other members' names joined by a comma.
        host.until(() -> "이서연,박지훈".equals(text(R.id.textview_room_name)));
        ChangeChatNameActivity rename = openRename();
        // The field starts with that title: 3 + 1 + 3 = 7 characters out of a 30-character limit.
        assertEquals("7/30", text(R.id.textview_input_length));
        // Saving the unchanged name finishes the screen with RESULT_CANCELED and saves nothing.
        host.click(R.id.imageview_ok);
        assertTrue(rename.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rename).getResultCode());

        rename = openRename();
        ((EditText) host.find(R.id.edittext_message)).setText("  ");
        host.click(R.id.imageview_ok);
        assertTrue(host.screen().contains(rename.getString(R.string.not_empty_message)));
        dialogButton(DialogAction.POSITIVE).performClick();
        ((EditText) host.find(R.id.edittext_message)).setText("Team");
        // The counter follows the text: "Team" is 4 characters.
        assertEquals("4/30", text(R.id.textview_input_length));
        ConnectivityManager connectivity = rename.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is kept so it can be restored. Setting it to null makes the screen
        // report no connection and stay open.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.click(R.id.imageview_ok);
        assertTrue(host.screen().contains(rename.getString(R.string.network_not_connected)));
        assertFalse(rename.isFinishing());
        dialogButton(DialogAction.POSITIVE).performClick();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        host.click(R.id.imageview_ok);
        // Once the network is back, the save returns to the room and the title changes.
        host.until(() -> host.top() == room && "Team".equals(text(R.id.textview_room_name)));
        // The name is stored on user 101's own chat_list document as custom_room_name, not on the
        // shared chat_info.
        assertEquals("Team", chatList("101", chatId).get().getResult().get("custom_room_name"));

        // An empty name drops the custom one, and the members' names show again
        openRename();
        // The delete button clears the field, which brings the counter to 0/30.
        host.click(R.id.imageview_delete);
        assertEquals("0/30", text(R.id.textview_input_length));
        host.click(R.id.imageview_ok);
        host.until(() -> host.top() == room && "이서연,박지훈".equals(text(R.id.textview_room_name)));
    }

    @Test
    public void imageListPagesThroughTheRoomsImagesDownloadsAndDeletes() throws Exception {
        // The files are placed in the server's file directory under the path that each message's
        // filename field names.
        Path dir = server.getFileDir().resolve("upload/102");
        Files.createDirectories(dir);
        byte[] png = Files.readAllBytes(new File("stubs/server/files/popup.png").toPath());
        Files.write(dir.resolve("a.png"), png);
        // Both files hold the same PNG bytes, so the downloaded file can be compared against png.
        Files.write(dir.resolve("b.png"), png);
        DocumentReference first = leeSends(chatId, "2", "a.png", map("filename", "upload/102/a.png"));
        // A text message sits between the two images, and the image list counts only the two
        // images.
        leeSends(chatId, "1", "two pictures", null);
        DocumentReference second = leeSends(chatId, "2", "b.png", map("filename", "upload/102/b.png"));
        ChatActivity room = openRoom();
        host.until(() -> room.chattingAdapter.getItemCount() == 3);

        // Adapter position 2 is the newest message, b.png, so the list opens on image 2/2.
        room.chattingListView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.textview_receive_message).performClick();
        ChattingImageListActivity images = host.until(() -> host.top() instanceof ChattingImageListActivity)
                .top(ChattingImageListActivity.class);
        assertEquals("2/2", text(R.id.text_title));
        images.imageViewPager.setCurrentItem(0);
        // The pump lets the page change reach the title, which then reads 1/2 for a.png.
        host.pump();
        assertEquals("1/2", text(R.id.text_title));

        host.click(R.id.imageview_download);
        // The storage permission's notice comes first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.until(() -> images.getString(R.string.download_complete).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(png, Files.readAllBytes(new File(images.getExternalFilesDir(""), "a.png").toPath()));

        host.click(R.id.imageview_delete);
        confirm();
        // Deleting a.png returns to the room with 3 - 1 = 2 messages.
        host.until(() -> host.top() == room && room.chattingAdapter.getItemCount() == 2);
        assertEquals(images.getString(R.string.msg_picture_deleted), ShadowToast.getTextOfLatestToast());
        // Only the first image's message gets "101" in is_delete; b.png stays.
        assertTrue(isDeleted(first));
        assertFalse(isDeleted(second));
    }

    /** Opens the room once it is on the chat list, as a tap on its row does. */
    private ChatActivity openRoom() {
        host.until(() -> MyApplication.getDatabase().chatRoomDao().get(chatId) != null);
        ChattingHelper.getSingleInstance().startChatActivity(host.top(), chatId);
        return host.until(() -> host.top() instanceof ChatActivity).top(ChatActivity.class);
    }

    private void search(ChatActivity room, String keyword) {
        ((EditText) host.find(R.id.edittext_search)).setText(keyword);
        // The IME search action is fired straight on the field, as the keyboard's search key
        // would, and pump lets the search run.
        room.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.pump();
    }

    private ChangeChatNameActivity openRename() {
        host.click(R.id.ham);
        // The rename row must be visible in the side menu before it is tapped.
        assertEquals(View.VISIBLE, host.find(R.id.layout_change_chatroom_name).getVisibility());
        host.click(R.id.layout_change_chatroom_name);
        return host.until(() -> host.top() instanceof ChangeChatNameActivity).top(ChangeChatNameActivity.class);
    }

    private RecyclerView memberList() {
        return (RecyclerView) host.find(R.id.user_listview);
    }

    private View memberRow(int position) {
        // The row must already be laid out by the RecyclerView, or
        // findViewHolderForAdapterPosition returns null.
        return memberList().findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> memberNames() {
        List<String> names = new ArrayList<>();
        for (int i = 1; i < memberList().getAdapter().getItemCount(); i++) {
            names.add(((TextView) memberRow(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static boolean isDeleted(DocumentReference message) {
        Object deletedFor = message.get().getResult().get("is_delete");
        // A message counts as deleted only for user 101; a missing or non-list is_delete field
        // gives false.
        return deletedFor instanceof List && ((List<?>) deletedFor).contains("101");
    }

    private View dialogButton(DialogAction which) {
        // The cast fails if the latest dialog is not a MaterialDialog, such as the AlertDialog of
        // the storage notice.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(which);
    }

    private void confirm() {
        dialogButton(DialogAction.POSITIVE).performClick();
        host.pump();
    }

    private String text(int id) {
        return ((TextView) host.find(id)).getText().toString();
    }
}
