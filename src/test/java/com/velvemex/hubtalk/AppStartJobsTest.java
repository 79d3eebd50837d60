/*
 * Drives the app's launch path under Robolectric as user 101. Before each test, the saved login
 * preferences, the local database and Firestore's cached data are cleared, and a fresh HubServer
 * is started on port 7070. The helpers run in a fixed order. saveLogin logs in through
 * LoginHelper. start opens the launcher intent and passes the permission screen.
 * startPastTheNotice also confirms the pop-up notice. passMigration waits for the first-run
 * migration and confirms it. Rooms and messages are written to Firestore with room and message
 * before launch, so the migration and the chat list have data to read.
 */
package com.velvemex.hubtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.LoginHelper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import chatting.ChatActivity;

import com.google.firebase.firestore.FirebaseFirestore;

import data.ChattingListItem;

import host.AppHost;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.HubServer;

import upgrade.MigrationActivity;
import upgrade.PermissionActivity;

import util.SharedPreferenceHelper;

/**
 * The app started from its launcher as the README's start command does, against the server
 * stand-in (whose pop-up notice is on) and the Firestore stand-in. Kim (101, Velvemex) is the user.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobsTest {
    /**
     * Account email for every login here; the home-icon test rebuilds the browser URL from it with
     * HubServer.encrypt.
     */
    private static final String KIM = "kim@velvemex.example";
    private final Application app = ApplicationProvider.getApplicationContext();
    private final SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance();
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    private HubServer server;
    /**
     * Replaced with a new AppHost before a second launch in the same test (see the push-routing
     * and account-wipe tests).
     */
    private AppHost host;

    @Before
    public void cleanState() throws Exception {
        server = HubServer.start(7070, new File("stubs/server/data.json"));
        // Covers every key a login writes, including "login" (the last account's email, which the
        // account-wipe test presets) and "pushid".
        for (String key : new String[]{"email", "email_encrypt", "password", "host", "companyseq", "login", "pushid", "pref.userinfo"})
            prefs.removeSharedPreference(key);
        // Runs after the removals, so anything LoginHelper reads back from preferences is already
        // cleared.
        LoginHelper.getSingleInstance().initLoginUserInfo();
        // Deleting the database and Firestore's persistence makes each start a first run, which is
        // why most tests must pass the migration screen.
        MyApplication.deleteDatabase();
        firestore.clearPersistence();
        host = new AppHost(false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void savedLoginShowsTheNoticeWhoseOkOpensTheMainScreen() {
        saveLogin();
        // A non-empty token is planted so the empty value asserted below proves the start
        // overwrote it.
        prefs.setSharedPreference("pushid", "old-token");

        start(new Intent());
        // The splash stays on top until the notice layout shows; top(SplashScreen.class) then
        // confirms no other screen has opened yet.
        host.until(() -> host.find(R.id.layout_notice).isShown());
        host.top(SplashScreen.class);
        // The token request fails here (no Google services): an empty token is stored
        assertEquals("", prefs.getStringPreference("pushid"));

        host.click(R.id.notice_ok);
        // Needed because cleanState deleted the database, so this start is a first run.
        passMigration();
        host.top(MainActivity.class);
        assertEquals(app.getString(R.string.title_chat), text(R.id.title));
    }

    @Test
    public void offlineStartShowsTheNetworkDialogWhoseOkCloses() {
        // With no active network, the app must stop at the dialog; the request count is taken
        // first to prove the start sent nothing to the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int requests = server.getRequestCount();

        start(new Intent());
        assertTrue(host.screen(), host.screen().contains(app.getString(R.string.network_not_connected)));
        host.click(com.afollestad.materialdialogs.R.id.md_buttonDefaultPositive);

        // After the dialog's OK, no activity remains on top, so the app has closed.
        assertNull(host.top());
        assertEquals(requests, server.getRequestCount());
    }

    @Test
    public void pushTypeRoutesToTheNoticeTabOrTheChat() {
        saveLogin();
        // PUSH_TYPE "3" selects the notices tab (tab4); PUSH_TYPE "1" with PUSH_KEY opens that
        // room, passed on as CHAT_ID.
        startPastTheNotice(new Intent().putExtra("PUSH_TYPE", "3"));
        passMigration();
        assertEquals(app.getString(R.string.title_notice), text(R.id.title));
        assertTrue(host.find(R.id.tab4).isSelected());

        // A fresh host for the second launch. passMigration is not called again, and ChatActivity
        // is expected on top right after the notice.
        host = new AppHost(false);
        startPastTheNotice(new Intent().putExtra("PUSH_TYPE", "1").putExtra("PUSH_KEY", "room1"));
        assertEquals("room1", host.top(ChatActivity.class).getIntent().getStringExtra("CHAT_ID"));
    }

    @Test
    public void mainScreenFillsItsTabsWithBadgesHeaderButtonsAndModes() {
        // User 101's badge of 2 in this one room becomes badge_chat "2"; badge_alarm "3" counts
        // the server's three unread notices.
        room("room1", "Project", 2L, "101", "102");
        saveLogin();
        startPastTheNotice(new Intent());
        passMigration();
        MainActivity main = host.top(MainActivity.class);
        // Chats from Firestore, the organization (Choi Yuna, CEO) and the notices from the server
        host.until(() -> host.screen().contains("Office move") && host.screen().contains("CEO"));
        assertTrue(host.screen(), host.screen().contains("Project"));
        assertEquals("2", text(R.id.badge_chat));
        assertEquals("3", text(R.id.badge_alarm));

        // The two arrays are parallel: tab t shows only button t, so tab3 (t = 2) shows make_chat
        // and hides add_chat, find and alarm_delete.
        int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
        int[] buttons = {R.id.add_chat, R.id.find, R.id.make_chat, R.id.alarm_delete};
        for (int t = 0; t < 4; t++) {
            host.click(tabs[t]);
            for (int b = 0; b < 4; b++) assertEquals(t == b, host.find(buttons[b]).isShown());
        }
        host.click(R.id.tab2);
        // The title counts the server's four other users.
        assertEquals(" (4)", text(R.id.title_count));
        // The find mode hides the tab bar and selection mode shows image_check; back leaves each
        // mode without leaving MainActivity.
        host.click(R.id.find);
        assertFalse(host.find(R.id.tab_layout).isShown());
        main.onBackPressed();
        assertTrue(host.find(R.id.tab_layout).isShown());
        host.click(R.id.tab3);
        host.click(R.id.make_chat);
        assertTrue(host.find(R.id.image_check).isShown());
        main.onBackPressed();
        assertTrue(host.find(R.id.make_chat).isShown());
        assertEquals(main, host.top());
    }

    @Test
    public void anotherAccountsDataIsWipedAndTheSameAccountKeepsItsOwn() {
        // The start sees "login" holding another email and must delete that account's local rooms.
        // On the second start the same account is saved, so the reinserted room stays.
        prefs.setSharedPreference("login", "lee@velvemex.example");
        ChattingListItem old = new ChattingListItem();
        old.setChatId("lees-room");
        MyApplication.getDatabase().chatRoomDao().insert(old);
        saveLogin();

        startPastTheNotice(new Intent());
        passMigration();
        assertNull(MyApplication.getDatabase().chatRoomDao().get("lees-room"));
        assertEquals(KIM, prefs.getStringPreference("login"));

        MyApplication.getDatabase().chatRoomDao().insert(old);
        host = new AppHost(false);
        startPastTheNotice(new Intent());
        // Gives any wipe time to run before the room is looked up.
        host.pump(1500);
        host.top(MainActivity.class);
        assertEquals("lees-room", MyApplication.getDatabase().chatRoomDao().get("lees-room").getChatId());
    }

    @Test
    public void homeIconOpensTheCompanyPageInTheBrowser() {
        saveLogin();
        startPastTheNotice(new Intent());
        passMigration();

        host.click(R.id.imageview_home);

        // The last intent sent outside the app is the browser one; its URL carries the encrypted
        // email and password.
        Intent browser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://hub.example:7070/hubAPI/login.php?id=" + HubServer.encrypt(KIM) + "&pass=" + HubServer.encrypt("kim1234"),
                browser.getDataString());
    }

    @Test
    public void firstRunCopiesRoomsMembersMessagesAndStatusesFromFirestore() {
        // Traced counts: 2 rooms, 3 + 2 = 5 member rows, 3 messages, all checked against the
        // migration text and the Room tables.
        room("room1", "Project", 0L, "101", "102", "103");
        room("room2", "Lunch", 1L, "101", "104");
        message("room1", "1709280000001", "102", "Hello");
        message("room1", "1709280000002", "101", "Hi");
        message("room2", "1709280000003", "104", "Noon?");
        Map<String, Object> status = new HashMap<>();
        status.put("isLogin", 1L);
        status.put("status", 4L);
        status.put("intro", "In a meeting");
        firestore.collection("user_status").document("101").set(status);
        saveLogin();

        startPastTheNotice(new Intent());
        host.until(() -> host.top() instanceof MigrationActivity && host.find(R.id.button).isShown());

        String shown = text(R.id.text);
        // Only the prefix is compared, because the user-status count follows it.
        assertTrue(shown, shown.startsWith("1. Chat rooms : 2\n\n2. Chat members : 5\n\n3. Chat messages : 3\n\n4. User status : "));
        assertEquals(3, MyApplication.getDatabase().chatMessageDao().get().size());
        // Messages are looked up by their numeric key, the same string used as the Firestore
        // document id.
        assertEquals("Noon?", MyApplication.getDatabase().chatMessageDao().get(1709280000003L).getMsgText());
        assertEquals(5, MyApplication.getDatabase().chatMemberDao().get().size());
        assertEquals("In a meeting", MyApplication.getDatabase().userStatusDao().get(101).getIntro());

        host.click(R.id.button);
        host.top(MainActivity.class);
        assertTrue(host.screen(), host.screen().contains("Project") && host.screen().contains("Lunch"));
    }

    /** A room in Firestore as ChattingHelper makes it, on each member's chat list; Kim named it. */
    private void room(String chatId, String name, long kimsBadge, String... members) {
        // Three or more members makes a "group" room. room_name stays empty, so the list shows
        // user 101's custom_room_name instead.
        Map<String, Object> info = new HashMap<>();
        info.put("chat_type", members.length > 2 ? "group" : "single");
        info.put("room_name", "");
        info.put("mdate", "20240301120000000");
        info.put("last_message_delete", new ArrayList<String>());
        firestore.collection("chat_info").document(chatId).set(info);
        // Each member gets a room_member document and a chat_list/{seq}/a/{chatId} entry. Only
        // user 101's entry carries the badge count and the custom name.
        for (String seq : members) {
            Map<String, Object> member = new HashMap<>();
            member.put("user_id", seq);
            firestore.collection("chat_info").document(chatId).collection("room_member").document(seq).set(member);
            Map<String, Object> entry = new HashMap<>();
            entry.put("alarm_setting", true);
            entry.put("join_time", 1709200000000L);
            entry.put("badge_cnt", seq.equals("101") ? kimsBadge : 0L);
            if (seq.equals("101")) entry.put("custom_room_name", name);
            firestore.collection("chat_list").document(seq).collection("a").document(chatId).set(entry);
        }
    }

    /**
     * The key serves as the document id and the "key" field. Both the not_read and is_delete lists
     * are empty.
     */
    private void message(String chatId, String key, String from, String text) {
        Map<String, Object> message = new HashMap<>();
        message.put("key", key);
        message.put("msg", text);
        message.put("msg_type", "1");
        message.put("user_id", from);
        message.put("cdate", "20240301120000000");
        message.put("not_read", new ArrayList<String>());
        message.put("is_delete", new ArrayList<String>());
        firestore.collection("message").document(chatId).collection("a").document(key).set(message);
    }

    /** What a login leaves saved: email, encoded password, host and company. */
    private void saveLogin() {
        // The login runs asynchronously, so the wait below holds until email_encrypt is saved. The
        // last argument is passed as null.
        LoginHelper.getSingleInstance().requestLogin(KIM, HubServer.encrypt("kim1234"), "http://hub.example:7070/", "1", null);
        host.until(() -> !prefs.getStringPreference("email_encrypt").isEmpty());
        LoginHelper.getSingleInstance().initLoginUserInfo();
    }

    /** Launches the launcher activity with these extras and allows the location permission. */
    private void start(Intent extras) {
        // Extras are copied into the package's own launcher intent, so the start goes through the
        // same launcher activity every time.
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtras(extras));
        // The permission screen appears only on some starts, so its button is clicked only when it
        // is on top.
        if (host.top() instanceof PermissionActivity) host.click(R.id.button);
    }

    /** The first run's migration, until its OK. */
    private void passMigration() {
        // until returns the host, which lets the OK click chain onto the wait.
        host.until(() -> host.top() instanceof MigrationActivity && host.find(R.id.button).isShown()).click(R.id.button);
    }

    private void startPastTheNotice(Intent extras) {
        start(extras);
        // The notice is shown on every start with a saved login in these tests, so the wait does
        // not time out here.
        host.until(() -> host.find(R.id.layout_notice).isShown()).click(R.id.notice_ok);
    }

    private String text(int id) {
        return ((TextView) host.find(id)).getText().toString();
    }
}
