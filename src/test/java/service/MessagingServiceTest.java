/*
 * Runs the app's FCM messaging service under Robolectric against a stub hub server. Each test logs
 * in, builds the service and hands it data or token intents through handleIntent. It then checks
 * what the shadow NotificationManager holds, what shared preferences record, and which activities
 * a tapped notification starts. reset runs before login and again after the server stops, because
 * the preference singleton, the service's static listener and the chatting helper's open room all
 * outlive a single test in the JVM.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.LoginHelper;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import chatting.ChatActivity;
import chatting.ChattingHelper;

import com.google.firebase.messaging.RemoteMessage;
import com.velvemex.hubtalk.MainActivity;
import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;
import com.velvemex.hubtalk.SplashScreen;

import fragment.AlarmListFragment;

import host.AppHost;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.HubServer;

import upgrade.MigrationActivity;
import upgrade.PermissionActivity;

import util.SharedPreferenceHelper;

/**
 * Kim (101, Velvemex) has logged in on this device before; pushes reach the app's messaging
 * service as FCM hands them over.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * A process-wide singleton, so values written by one test stay for the next unless reset
     * clears them.
     */
    private final SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance();
    private final AppHost host = new AppHost(false);
    private HubServer server;
    private MessagingService service;

    @Before
    public void setUp() throws Exception {
        // The stub server is started before login so that requestLogin has something to answer it.
        server = HubServer.start(7070, new File("stubs/server/data.json"));
        reset();
        // Cleared so that the wait below passes only once this login has stored "1", not on a
        // value left by an earlier test.
        prefs.setSharedPreference("companyseq", "");
        LoginHelper.getSingleInstance().requestLogin("kim@velvemex.example", HubServer.encrypt("kim1234"),
                "http://hub.example:7070/", "1", null);
        host.until(() -> prefs.getStringPreference("companyseq").equals("1"));
        // The service is created but never started; the tests call handleIntent directly, as FCM
        // would.
        service = Robolectric.buildService(MessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
        reset();
    }

    /** Push settings, the last push, the notice listener and the open room, which outlive a test. */
    private void reset() {
        // All four switches start off, so every push is shown unless a test turns one on.
        for (String key : new String[]{"is_push_off", "is_message_off", "is_sound_off", "is_vibrate_off"})
            prefs.setSharedPreference(key, false);
        // Tests assert on both values, so they must start empty rather than carry over.
        prefs.setSharedPreference("pushid", "");
        prefs.setSharedPreference("pref.lastpushid", "");
        // Otherwise the static listener could still hold the fragment from the notice-list test.
        MessagingService.setListener(null);
        ChattingHelper.getSingleInstance().removeChattingEventListener();
    }

    @Test
    public void twoChatPushesInOneSecondShowTwoNotificationsEachOpeningItsRoom() {
        Notification n = push("1", "room7", "이서연", "Lunch at noon?");
        assertEquals("이서연", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lunch at noon?", n.extras.getString(Notification.EXTRA_TEXT));
        // deliver does not cancel the first notification, so two can be counted.
        deliver("1", "room8", "박지훈", "Meeting moved");
        List<Notification> shown = notifications();
        assertEquals(2, shown.size());
        // The order of getAllNotifications is not relied on; the second notification is picked out
        // by its title.
        Notification other = shown.get(shown.get(0).extras.getString(Notification.EXTRA_TITLE).equals("박지훈") ? 0 : 1);

        tap(n);

        ChatActivity room = host.top(ChatActivity.class);
        assertEquals("room7", room.getIntent().getStringExtra("CHAT_ID"));
        // The tap must mark the room as opened from a notification, not only name the room.
        assertTrue(room.getIntent().getBooleanExtra("FROM_NOTI", false));
        // The room of the latest push clears the notifications
        tap(other);
        assertEquals("room8", host.top(ChatActivity.class).getIntent().getStringExtra("CHAT_ID"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aNewTokenIsSentWithTheNextLogin() {
        // The NEW_TOKEN action is routed to the service's token callback, which stores the token
        // under "pushid".
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-42"));
        assertEquals("tok-42", prefs.getStringPreference("pushid"));

        LoginHelper.getSingleInstance().requestLogin("kim@velvemex.example", HubServer.encrypt("kim1234"),
                "http://hub.example:7070/", "1", null);
        // Passes only when the stub server has recorded the stored token for this user, which
        // shows that login sends "pushid".
        host.until(() -> "tok-42".equals(server.getPushId("kim@velvemex.example")));
    }

    @Test
    public void eachTypeShowsItsTitleAndTextAndKeepsTheLastChatRoom() {
        // Type "2" with an empty title gets the app's name as its title and the value as its text,
        // and records its key as the last chat room.
        Notification file = push("2", "room8", "", "photo.png");
        assertEquals("HubTalk", file.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("photo.png", file.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("room8", prefs.getStringPreference("pref.lastpushid"));

        // With message text off, a chat push still records its room but shows a generic string
        // instead of the body.
        prefs.setSharedPreference("is_message_off", true);
        Notification chat = push("1", "room7", "이서연", "secret");
        assertEquals(app.getString(R.string.msg_new_message), chat.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("room7", prefs.getStringPreference("pref.lastpushid"));
        Notification notice = push("3", "5", "Notice", "Office closed");
        assertEquals("Notice", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Office closed", notice.extras.getString(Notification.EXTRA_TEXT));
        // Type "3" is a notice, and it clears the last room to "" instead of setting it to its
        // key.
        assertEquals("", prefs.getStringPreference("pref.lastpushid"));
    }

    @Test
    public void pushesAreDroppedWhenSwitchedOffOrForTheOpenRoom() {
        ChattingHelper.getSingleInstance().setCurrentChattingId("room7");
        // A push for the room that is open is dropped and does not record the room; a push for
        // another room still shows.
        assertNull(push("1", "room7", "이서연", "here"));
        assertEquals("", prefs.getStringPreference("pref.lastpushid"));
        assertEquals("elsewhere", push("1", "room8", "이서연", "elsewhere").extras.getString(Notification.EXTRA_TEXT));

        prefs.setSharedPreference("is_push_off", true);
        // The master switch drops both chat and notice pushes.
        assertNull(push("1", "room8", "이서연", "muted"));
        assertNull(push("3", "5", "Notice", "muted"));
    }

    @Test
    public void soundIsTheNumberedRawResourceAndVibrationFollowsItsSetting() {
        Uri sound = Uri.parse("android.resource://com.velvemex.hubtalk/2131689472");
        assertEquals("com.velvemex.hubtalk:raw/notification_sound",
                app.getResources().getResourceName(Integer.parseInt(sound.getLastPathSegment())));
        // ShadowMediaPlayer needs media info registered for a data source before it will play it;
        // here that is 500 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        // A one-slot array, so the create listener lambda can hand back the shadow of whichever
        // player the service builds.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        Vibrator vibrator = (Vibrator) app.getSystemService(Application.VIBRATOR_SERVICE);

        push("1", "room7", "이서연", "hi");
        assertEquals(DataSource.toDataSource(app, sound), player[0].getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());

        prefs.setSharedPreference("is_vibrate_off", true);
        prefs.setSharedPreference("is_sound_off", true);
        // The captured player and the vibrator are reset, so the assertions below reflect only the
        // second push.
        player[0] = null;
        vibrator.cancel();
        push("1", "room7", "이서연", "hi");
        assertNull(player[0]);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void aNoticePushReloadsTheOpenNoticeListEvenWithPushesOff() throws Exception {
        // With the server stopped and the notices table emptied, the fragment's first load finds
        // nothing and keeps the list hidden.
        server.stop();
        MyApplication.getDatabase().noticeDao().delete();
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlarmListFragment fragment = new AlarmListFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        host.pump(1500);
        assertEquals(View.GONE, list.getVisibility());

        // The server is back and pushes are off, so only the notice listener, not a notification,
        // can make the list reload its three stub notices.
        server = HubServer.start(7070, new File("stubs/server/data.json"));
        prefs.setSharedPreference("is_push_off", true);
        push("3", "9", "Notice", "New notice");
        host.until(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void noticeTapOpensTheNoticesTabAndTheMainScreenClearsNotifications() {
        tap(push("3", "9", "Notice", "New notice"));

        // A migration screen may come up first; the test waits for its button and presses it.
        if (host.top() instanceof MigrationActivity) host.until(() -> host.find(R.id.button).isShown()).click(R.id.button);
        assertTrue(host.top(MainActivity.class).findViewById(R.id.tab4).isSelected());
        // Reaching the main screen clears the posted notifications.
        assertTrue(notifications().isEmpty());
    }

    /** Delivers an FCM data message and returns the notification it posted, or null. */
    private Notification push(String type, String key, String title, String value) {
        // Cancelling first leaves the posted list holding only what this message produced, so null
        // means the service dropped it.
        notificationManager().cancelAll();
        deliver(type, key, title, value);
        List<Notification> posted = notifications();
        return posted.isEmpty() ? null : posted.get(0);
    }

    private void deliver(String type, String key, String title, String value) {
        // The four data keys are what the service reads: type picks the kind, key the room or
        // notice, then title and value.
        RemoteMessage message = new RemoteMessage.Builder("hubtalk@fcm.googleapis.com")
                .addData("type", type).addData("key", key).addData("title", title).addData("value", value).build();
        // The RECEIVE action with the message's extras makes handleIntent dispatch to the message
        // callback.
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(message.toIntent()));
    }

    /** Taps the notification: its intent starts the app, which asks for the permission and logs in again. */
    private void tap(Notification n) {
        // The saved intent is what the notification's PendingIntent would launch; every tap must
        // go through SplashScreen.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), intent.getComponent().getClassName());
        host.launch(intent);
        if (host.top() instanceof PermissionActivity) host.click(R.id.button);
        // Stops when the app has left the splash screen or the splash screen shows its notice
        // layout, which is then dismissed.
        host.until(() -> !(host.top() instanceof SplashScreen) || host.find(R.id.layout_notice).isShown());
        if (host.top() instanceof SplashScreen) host.click(R.id.notice_ok);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    }

    private List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }
}
