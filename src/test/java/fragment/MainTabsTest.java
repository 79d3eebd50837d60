/*
 * Tests the main screen's members, organization and notices tabs for user 101 after a full login
 * against HubServer. Before each test, Firestore's cache and the local database are cleared,
 * logged-out presence is written for users 102 and 103, the user logs in, MainActivity is launched
 * and the migration is confirmed. The helpers find fragments among MainActivity's attached
 * fragments and read their adapters directly. names and headers read BuddyListFragment's sticky
 * lists, parts reads PartListFragment's tree, and notices reads AlarmListFragment's list. The row
 * helpers scroll first so the row's view exists before it is touched.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import activity.LoginHelper;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import chatting.ChatActivity;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.velvemex.hubtalk.MainActivity;
import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import host.AppHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.model.HubTalkUser;
import network.model.PartData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import stubserver.HubServer;

import upgrade.MigrationActivity;

import util.SharedPreferenceHelper;

/**
 * Kim (101, Velvemex) logs in and opens the main screen; the members, organization and notices
 * tabs then run against the server stand-in and the Firestore stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private HubServer server;
    private AppHost host;

    @Before
    public void openMainScreen() throws Exception {
        server = HubServer.start(7070, new File("stubs/server/data.json"));
        FirebaseFirestore.getInstance().clearPersistence();
        MyApplication.deleteDatabase();
        // isLogin 0 keeps both users' presence icon hidden until a test changes it.
        for (String seq : new String[]{"102", "103"}) status(seq, 0L, "2");

        host = new AppHost(false);
        LoginHelper.getSingleInstance().requestLogin("kim@velvemex.example", HubServer.encrypt("kim1234"),
                "http://hub.example:7070/", "1", null);
        // companyseq is saved by the login, so the launch waits for the login to finish.
        host.until(() -> !SharedPreferenceHelper.getInstance().getStringPreference("companyseq").isEmpty());
        host.launch(new Intent(app, MainActivity.class));
        // The first run with an empty user table goes through the migration, which waits for its OK
        host.until(() -> host.top() instanceof MigrationActivity && host.find(R.id.button).isShown()).click(R.id.button);
        host.top(MainActivity.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void memberListShowsTheCompanyWithHeadersCountAndLivePresence() {
        host.click(R.id.tab2);
        host.until(() -> names(R.id.list).size() == 4);

        // The server leaves out the user who asks
        assertEquals(Arrays.asList("박지훈", "이서연", "Choi Yuna", "John Smith"), names(R.id.list));
        // One header per run of equal header ids: the initial consonant for Hangul names, the
        // first letter for Latin ones.
        assertEquals(Arrays.asList("ㅂ", "ㅇ", "C", "J"), headers(R.id.list));
        assertEquals(" (4)", text(R.id.title_count));
        assertEquals(4, MyApplication.getDatabase().userDao().get().size());
        assertEquals(View.GONE, memberRow(R.id.list, "이서연").findViewById(R.id.icon).getVisibility());

        // Lee logs in on a PC
        status("102", 1L, "1");
        host.pump();

        assertEquals(View.VISIBLE, memberRow(R.id.list, "이서연").findViewById(R.id.icon).getVisibility());
    }

    @Test
    public void membersAreFoundAmongOwnMembersAndAmongAllUsers() {
        host.click(R.id.tab2);
        host.until(() -> names(R.id.list).size() == 4);
        assertTrue(host.find(R.id.find).isShown() && host.find(R.id.find_all).isShown());

        host.click(R.id.find);
        assertEquals(app.getString(R.string.find_buddy), text(R.id.left_title));
        type("Yuna");
        host.until(() -> names(R.id.list_local).equals(Arrays.asList("Choi Yuna")));

        // click returns the host, so the back and find_all clicks chain.
        host.click(R.id.image_back).click(R.id.find_all);
        assertEquals(app.getString(R.string.find_all_buddy), text(R.id.left_title));
        type("정");
        host.until(() -> names(R.id.list_total).equals(Arrays.asList("정하늘")));
        assertEquals("Velvemex-Labs", ((TextView) memberRow(R.id.list_total, "정하늘").findViewById(R.id.company)).getText().toString());
    }

    @Test
    public void searchMissesSayNotFoundAndBackLeavesTheFindMode() {
        host.click(R.id.tab2);
        host.until(() -> names(R.id.list).size() == 4);
        host.click(R.id.find);
        type("Park");
        host.until(() -> app.getString(R.string.msg_not_found).equals(memberText(R.id.total_search_hint_textview)));

        host.click(R.id.image_back).click(R.id.find_all);
        type("박지훈"); // Park does not allow the search of all users
        host.until(() -> app.getString(R.string.msg_not_found).equals(memberText(R.id.total_search_hint_textview)));

        // Back must leave the find mode: the full list of four and the tab bar show again.
        host.top().onBackPressed();
        host.pump();
        assertEquals(4, names(R.id.list).size());
        assertTrue(host.find(R.id.tab_layout).isShown() && host.find(R.id.find_all).isShown());
    }

    @Test
    public void organizationTreeOpensSearchesAndStartsAGroupChat() {
        host.click(R.id.tab3);
        // 8 rows: the four parts saved in partDao, each followed by its member.
        host.until(() -> parts().size() == 8);
        assertEquals(Arrays.asList("Velvemex", "Choi Yuna", "Development", "이서연", "Mobile Team", "김민수", "Sales", "박지훈"), parts());
        assertEquals(4, MyApplication.getDatabase().partDao().get().size());

        // The first tap collapses Development and drops its three rows. The second tap reopens
        // only its direct rows, so Mobile Team stays closed and its member is missing.
        tapPart("Development");
        assertEquals(Arrays.asList("Velvemex", "Choi Yuna", "Development", "Sales", "박지훈"), parts());
        tapPart("Development"); // opens again with its own rows only
        assertEquals(Arrays.asList("Velvemex", "Choi Yuna", "Development", "이서연", "Mobile Team", "Sales", "박지훈"), parts());

        EditText search = fragment(PartListFragment.class).getView().findViewById(R.id.edit_search);
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        search.setText("e");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.pump();
        assertEquals(app.getString(R.string.search_title), text(R.id.left_title));
        // "e" matches four rows; the result counter starts at 1, and the down arrow moves it to 2.
        assertEquals("1/4", partText(R.id.textview_search_resultcount));
        host.click(R.id.imageview_down);
        assertEquals("2/4", partText(R.id.textview_search_resultcount));
        host.click(R.id.image_back);

        host.click(R.id.make_chat);
        assertEquals(app.getString(R.string.select_buddy), text(R.id.left_title));
        // Two members are picked, and the new room's room_name joins their names with a comma.
        tapPart("이서연");
        tapPart("박지훈");
        assertEquals("2", text(R.id.text_select_count));
        host.click(R.id.image_check);

        ChatActivity chat = host.until(() -> host.top() instanceof ChatActivity).top(ChatActivity.class);
        DocumentSnapshot room = FirebaseFirestore.getInstance().collection("chat_info")
                .document(chat.getIntent().getStringExtra("CHAT_ID")).get().getResult();
        assertEquals("이서연,박지훈", room.get("room_name"));
        chat.finish();
        host.pump();
        // Finishing the chat returns to the chat tab, not to the organization tab.
        assertEquals(app.getString(R.string.title_chat), text(R.id.title));
        assertTrue(host.find(R.id.add_chat).isShown());
    }

    @Test
    public void partSelectionCountsMembersBelowAndAChatNeedsSomeoneElse() {
        host.click(R.id.tab3);
        host.until(() -> parts().size() == 8);
        host.click(R.id.make_chat);

        // Checking a part selects the members below it (count 2). Unchecking one member clears the
        // part's box too, leaving count 1.
        partRow("Development").findViewById(R.id.checkbox).performClick();
        host.pump();
        assertEquals("2", text(R.id.text_select_count));
        tapPart("이서연");
        assertEquals("1", text(R.id.text_select_count));
        assertFalse(((CheckBox) partRow("Development").findViewById(R.id.checkbox)).isChecked());

        // Only Kim himself is left selected: no room is made
        host.click(R.id.image_check);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("1", text(R.id.text_select_count));
        host.click(R.id.image_back);
        assertTrue(host.find(R.id.make_chat).isShown());
    }

    /**
     * The server is stopped before a notice fetch and a member refresh are triggered. Both fail,
     * and the rows already shown must remain.
     */
    @Test
    public void shownMembersAndNoticesStayWhenTheServerCannotBeReached() throws Exception {
        host.click(R.id.tab2);
        host.until(() -> names(R.id.list).size() == 4);
        host.click(R.id.tab4);
        host.until(() -> notices().size() == 3);

        // A notice push and the member list's refresh on return from the settings both fail
        server.stop();
        fragment(AlarmListFragment.class).requestNoticeList();
        // The flag makes the member list refresh when the settings screen closes; finish returns
        // to the main screen.
        SharedPreferenceHelper.getInstance().setSharedPreference("needBuddyListRefresh", true);
        host.click(R.id.setting).top().finish();
        host.pump(1500);

        assertEquals(3, notices().size());
        host.click(R.id.tab2);
        assertEquals(4, names(R.id.list).size());
        // Restarted so that @After's stop has a running server.
        server = HubServer.start(7070, new File("stubs/server/data.json"));
    }

    @Test
    public void noticesShowABadgeOpenAndStayDeleted() {
        host.click(R.id.tab4);
        host.until(() -> notices().size() == 3);
        assertEquals(Arrays.asList("Holiday", "Office move", "Welcome"), notices());
        assertEquals("3", text(R.id.badge_alarm));

        // Opening a notice sends a browser intent, marks it read in noticeDao (id 2), hides its
        // "new" label and lowers the badge from 3 to 2.
        noticeRow("Office move").findViewById(R.id.layout_notice_info).performClick();
        host.pump();
        assertEquals(Intent.ACTION_VIEW, host.outside.get(0).getAction());
        assertTrue(host.outside.get(0).getData().toString().startsWith("http://hub.example:7070/hubAPI/login.php?id="));
        assertEquals("2", text(R.id.badge_alarm));
        assertEquals(View.GONE, noticeRow("Office move").findViewById(R.id.textview_new).getVisibility());
        assertTrue(MyApplication.getDatabase().noticeDao().get(2).isRead());

        // Deleting the unread "Holiday" notice lowers the badge to 1. The refetch confirms it
        // stays deleted.
        noticeRow("Holiday").findViewById(R.id.imageview_delete).performClick();
        host.pump();
        assertEquals("1", text(R.id.badge_alarm));
        fetchNotices();
        assertEquals(Arrays.asList("Office move", "Welcome"), notices());

        // Deleting all hides the badge. After the refetch the list is empty and the empty-text
        // panel shows.
        host.click(R.id.alarm_delete).click(com.afollestad.materialdialogs.R.id.md_buttonDefaultPositive);
        assertFalse(host.find(R.id.badge_alarm).isShown());
        fetchNotices();
        assertEquals(0, notices().size());
        assertTrue(noticeView(R.id.textPannel).isShown());
        assertFalse(host.find(R.id.badge_alarm).isShown());
    }

    /**
     * The presence document for a user seq. status is always 1 here; only isLogin and device vary.
     */
    private void status(String seq, long isLogin, String device) {
        Map<String, Object> status = new HashMap<>();
        status.put("isLogin", isLogin);
        status.put("device", device);
        status.put("intro", "");
        status.put("photo", "");
        status.put("status", 1L);
        FirebaseFirestore.getInstance().collection("user_status").document(seq).set(status);
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : host.top(MainActivity.class).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        // Fails the test when no attached fragment has the type, instead of returning null.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private StickyListHeadersListView memberList(int id) {
        return fragment(BuddyListFragment.class).getView().findViewById(id);
    }

    /** The names a member list shows, in order; empty while it is hidden. */
    private List<String> names(int id) {
        List<String> names = new ArrayList<>();
        StickyListHeadersListView list = memberList(id);
        // Stops at once while the list is hidden or has no adapter, giving an empty list that
        // until conditions can wait on.
        for (int i = 0; list.isShown() && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            names.add(((HubTalkUser) list.getAdapter().getItem(i)).getUserName());
        return names;
    }

    /** The sticky header above each run of names. */
    private List<String> headers(int id) {
        List<String> headers = new ArrayList<>();
        StickyListHeadersListView list = memberList(id);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row whose header id equals the previous row's shares its header and is skipped.
            if (i > 0 && list.getAdapter().getHeaderId(i) == list.getAdapter().getHeaderId(i - 1)) continue;
            View header = list.getAdapter().getHeaderView(i, null, list);
            headers.add(((TextView) header.findViewById(R.id.header_title)).getText().toString());
        }
        return headers;
    }

    private View memberRow(int id, String name) {
        StickyListHeadersListView list = memberList(id);
        // Selecting the row's position scrolls it into the wrapped list's children. If the name is
        // absent the index is -1, and the search below ends in the AssertionError.
        list.setSelection(names(id).indexOf(name));
        host.pump();
        for (int i = 0; i < list.getWrappedList().getChildCount(); i++) {
            TextView nameView = list.getWrappedList().getChildAt(i).findViewById(R.id.name);
            // contentEquals because getText returns a CharSequence, not always a String.
            if (nameView != null && name.contentEquals(nameView.getText())) return list.getWrappedList().getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private void type(String text) {
        ((EditText) fragment(BuddyListFragment.class).getView().findViewById(R.id.edit_search)).setText(text);
        host.pump();
    }

    private String memberText(int id) {
        return ((TextView) fragment(BuddyListFragment.class).getView().findViewById(id)).getText().toString();
    }

    private RecyclerView partList() {
        return fragment(PartListFragment.class).getView().findViewById(R.id.rv_list);
    }

    /** The rows of the organization tree as shown: part names and member names. */
    private List<String> parts() {
        List<String> names = new ArrayList<>();
        PartListAdapter adapter = (PartListAdapter) partList().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            PartData p = adapter.getItem(i);
            names.add(p.isPart() ? p.getPartName() : p.getUserName());
        }
        return names;
    }

    private View partRow(String name) {
        return holderView(partList(), parts().indexOf(name));
    }

    private void tapPart(String name) {
        partRow(name).findViewById(R.id.layout_info).performClick();
        host.pump();
    }

    private String partText(int id) {
        return ((TextView) fragment(PartListFragment.class).getView().findViewById(id)).getText().toString();
    }

    /** The next fetch, as a notice push starts it. */
    private void fetchNotices() {
        // The request count taken first lets the wait end once the fetch has reached the server.
        int before = server.getRequestCount();
        fragment(AlarmListFragment.class).requestNoticeList();
        host.until(() -> server.getRequestCount() > before);
    }

    private View noticeView(int id) {
        return fragment(AlarmListFragment.class).getView().findViewById(id);
    }

    private List<String> notices() {
        List<String> names = new ArrayList<>();
        RecyclerView list = (RecyclerView) noticeView(R.id.list);
        AlarmListAdapter adapter = (AlarmListAdapter) list.getAdapter();
        // Reads nothing while the list is hidden, so an emptied list gives zero rows.
        for (int i = 0; list.isShown() && i < adapter.getItemCount(); i++) names.add(adapter.getItem(i).getName());
        return names;
    }

    private View noticeRow(String name) {
        return holderView((RecyclerView) noticeView(R.id.list), notices().indexOf(name));
    }

    private View holderView(RecyclerView list, int position) {
        list.scrollToPosition(position);
        host.pump();
        // The scroll and pump let RecyclerView lay the position out; without them the view holder
        // can be null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int id) {
        return ((TextView) host.find(id)).getText().toString();
    }
}
