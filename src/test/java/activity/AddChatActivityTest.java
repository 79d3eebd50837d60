/*
 * Drives the chat picker against a stub server on port 7070 that is seeded from a JSON file. The
 * tests cover two paths: a new group chat built from the chat tab, and an invitation into a room
 * that already exists. The server is started before ChatSetup places the host on the chat tab, and
 * it is stopped after each test. The pick list is read and tapped through the names, row and
 * clickRow helpers, which all unwrap the StickyListHeadersListView. Each outcome is checked both
 * on screen and in the Firestore documents of the room.
 */
package activity;

import static chatting.ChatSetup.chatList;
import static chatting.ChatSetup.leeOpensRoom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import chatting.ChatActivity;
import chatting.ChatSetup;
import chatting.ChattingHelper;

import com.google.firebase.firestore.FirebaseFirestore;
import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import host.AppHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import network.model.HubTalkUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import stubserver.HubServer;

/**
 * Kim (101) picks colleagues for a new group chat from the chat tab, and invites Park (103) into
 * the room Lee (102) opened with him.
 */
@RunWith(RobolectricTestRunner.class)
public class AddChatActivityTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so no test reuses another test's server.
     */
    private HubServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        server = HubServer.start(7070, new File("stubs/server/data.json"));
        host = ChatSetup.kimOnChatTab();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newGroupChatWithPickedAndSearchedMembersOpensTheRoom() {
        host.click(R.id.add_chat);
        host.top(AddChatActivity.class);
        // The picker offers the other users but leaves out the logged-in user's own name.
        assertTrue(names().containsAll(Arrays.asList("이서연", "박지훈", "Choi Yuna")) && !names().contains("김민수"));
        ((EditText) host.find(R.id.edit_search)).setText("서연");
        // Filtering follows the typed text asynchronously, so the test waits for the list to
        // narrow to the single match instead of asserting at once.
        host.until(() -> names().equals(Arrays.asList("이서연")));
        clickRow("이서연");
        // Closing the search brings back the full list, and the pick made while filtered is kept;
        // the count of 2 below depends on both picks surviving.
        host.click(R.id.search_close);
        clickRow("박지훈");
        assertEquals("2", text(R.id.text_select_count));

        host.click(R.id.image_check);
        // The room title is the picked names joined by a comma, in the order they were picked.
        ChatActivity room = host.until(() -> host.top() instanceof ChatActivity
                && "이서연,박지훈".equals(text(R.id.textview_room_name))).top(ChatActivity.class);
        // Three members: the two picked plus the user who created the room.
        assertEquals("(3)", text(R.id.textview_count));
        // The room's id travels in the CHAT_ID extra, and it keys both the chat_info document and
        // each member's chat list entry.
        String chatId = room.getIntent().getStringExtra("CHAT_ID");
        assertEquals("이서연,박지훈", FirebaseFirestore.getInstance().collection("chat_info").document(chatId)
                .get().getResult().get("room_name"));
        // User 103, one of the picked members, must get a chat list entry for the new room.
        assertTrue(chatList("103", chatId).get().getResult().exists());
    }

    @Test
    public void inviteFromTheSideMenuGreysMembersAddsTheNewOneAndTellsTheRoom() throws Exception {
        String chatId = leeOpensRoom("102,101");
        // The room has to reach the local database before it is opened, so the test waits for the
        // DAO to return it.
        host.until(() -> MyApplication.getDatabase().chatRoomDao().get(chatId) != null);
        ChattingHelper.getSingleInstance().startChatActivity(host.top(), chatId);
        ChatActivity room = host.until(() -> host.top() instanceof ChatActivity
                && "이서연".equals(text(R.id.textview_room_name))).top(ChatActivity.class);
        host.click(R.id.ham);
        // Row 0 of the side menu's member list opens the invite screen; the real members start at
        // position 1, as the loop below assumes.
        memberRow(0).performClick();

        AddChatActivity invite = host.until(() -> host.top() instanceof AddChatActivity).top(AddChatActivity.class);
        // Opened from a room, the picker shows the invite title instead of the new-chat one.
        assertEquals(invite.getString(R.string.invite_chat_members), text(R.id.text_title));
        assertFalse(names().contains("김민수"));
        View lee = row("이서연");
        // A user who is already a member is dimmed to half opacity and has no checkbox.
        assertEquals(0.5f, lee.findViewById(R.id.name).getAlpha(), 0);
        assertEquals(View.GONE, lee.findViewById(R.id.select_checkbox).getVisibility());
        clickRow("이서연");
        // Tapping an existing member selects nothing, so the selection counter stays hidden.
        assertEquals(View.GONE, host.find(R.id.text_select_count).getVisibility());
        clickRow("박지훈");
        host.click(R.id.image_check);

        // The host must return to the same room instance, and the room must show the invitation
        // notice as a message.
        host.until(() -> host.top() == room && host.screen().contains("김민수 invited 박지훈."));
        host.until(() -> "(3)".equals(text(R.id.textview_count)));
        List<String> members = new ArrayList<>();
        // Starts at 1 to skip the invite row at position 0.
        for (int i = 1; i < ((RecyclerView) host.find(R.id.user_listview)).getAdapter().getItemCount(); i++) {
            members.add(((TextView) memberRow(i).findViewById(R.id.name)).getText().toString());
        }
        assertEquals(Arrays.asList("이서연", "박지훈"), members);
        assertTrue(chatList("103", chatId).get().getResult().exists());
    }

    private View memberRow(int position) {
        // findViewHolderForAdapterPosition only finds bound rows, so the position must already be
        // laid out on screen.
        return ((RecyclerView) host.find(R.id.user_listview)).findViewHolderForAdapterPosition(position).itemView;
    }

    private ListView list() {
        // The sticky-header view wraps a plain ListView, and that inner list is where the adapter
        // and the rows live.
        return ((StickyListHeadersListView) host.find(R.id.list)).getWrappedList();
    }

    /** The names the pick list shows, in order. */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Each adapter item is a HubTalkUser, and list() is looked up again on every pass.
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            names.add(((HubTalkUser) list().getAdapter().getItem(i)).getUserName());
        }
        return names;
    }

    private View row(String name) {
        int position = names().indexOf(name);
        // Scrolls the row into view and lets layout run, because only visible rows exist as
        // children.
        list().setSelection(position);
        host.pump();
        // A child index counts from the first visible row: position 7 with the first visible at 5
        // gives child 2.
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    private void clickRow(String name) {
        View row = row(name);
        // Clicks through the list so its item listener runs, then pumps so the effects of the
        // click settle before the next step.
        list().performItemClick(row, list().getPositionForView(row), 0);
        host.pump();
    }

    private String text(int id) {
        // The id must belong to a TextView.
        return ((TextView) host.find(id)).getText().toString();
    }
}
