package chatting;

import activity.LoginHelper;

import android.content.Intent;

import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.velvemex.hubtalk.MainActivity;
import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import helper.TimeHelper;

import host.AppHost;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import network.model.BaseResponse;
import network.model.HubTalkUser;
import network.retrofit.RetroClient;

import stubserver.HubServer;

import upgrade.MigrationActivity;

/**
 * Kim (101) logs in and sees the chat tab; Lee (102), on her own device, opens rooms and writes
 * to them as ChattingHelper does there: the chat server's room, then its Firestore documents.
 */
public class ChatSetup {
    /**
     * One Firestore instance serves both users, so everything Lee writes lands where Kim's app
     * reads.
     */
    private static final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Last message key handed out. It persists across tests so keys keep rising within the run.
     */
    private static long lastKey;

    /** Kim logs in (the server must run) and MainActivity shows the chat tab on an empty Firestore. */
    public static AppHost kimOnChatTab() throws Exception {
        // Empties the local Firestore, so user 101's device starts with no rooms or messages.
        db.clearPersistence();
        // FileProvider keeps the folders of the first test's device
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The helper is a singleton, so a listener left by an earlier test would still receive
        // events.
        ChattingHelper.getSingleInstance().removeChattingEventListener();
        MyApplication.deleteDatabase();
        AppHost host = new AppHost(false);
        AtomicBoolean in = new AtomicBoolean();
        // Login is asynchronous. Only loginSuccess sets the flag, so a failed login never ends the
        // wait below.
        LoginHelper.getSingleInstance().requestLogin("kim@velvemex.example", HubServer.encrypt("kim1234"),
                "http://hub.example:7070/", "1", new LoginHelper.ILoginListener() {
                    @Override
                    public void loginSuccess(HubTalkUser user) {
                        in.set(true);
                    }

                    @Override
                    public void loginFail(BaseResponse response) {
                    }
                });
        host.until(in::get);
        host.launch(new Intent(ApplicationProvider.getApplicationContext(), MainActivity.class));
        // The wiped user table brings the first-run migration up, which waits for its OK
        host.until(() -> host.top() instanceof MigrationActivity && host.find(R.id.button).isShown()).click(R.id.button);
        return host.until(() -> host.top() instanceof MainActivity);
    }

    /** Lee opens a room of these members ("102,101,..."); returns its id. */
    public static String leeOpensRoom(String members) throws IOException {
        HashMap<String, String> params = new HashMap<>();
        params.put("seq", "102");
        params.put("userSeqList", members);
        params.put("roomName", "");
        String chatId = RetroClient.getApiInterface().createChattingRoom(params).execute().body().getChattingRoomId();
        String[] seqs = members.split(",");
        DocumentReference info = db.collection("chat_info").document(chatId);
        // More than two members makes a group. "102,101" is single and "102,101,103" is a group.
        info.set(map("chat_type", seqs.length > 2 ? "group" : "single", "room_name", "", "mdate", TimeHelper.getChattingMesageTime()));
        for (String seq : seqs) {
            info.collection("room_member").document(seq).set(map("user_id", seq));
            // join_time is set a minute before now, earlier than any message Lee sends afterwards.
            // badge_cnt starts as a long so FieldValue.increment adds to it.
            chatList(seq, chatId).set(map("alarm_setting", true, "join_time", System.currentTimeMillis() - 60000, "badge_cnt", 0L));
        }
        return chatId;
    }

    /** Lee writes a message of this type to the room, unread by the others; returns its document. */
    public static DocumentReference leeSends(String chatId, String type, String msg, Map<String, Object> more, String... notRead) {
        // Keys strictly rise even within one millisecond. Two sends at time 1000 get keys 1000 and
        // 1001.
        String key = "" + (lastKey = Math.max(lastKey + 1, System.currentTimeMillis()));
        String cdate = TimeHelper.getChattingMesageTime();
        Map<String, Object> message = map("key", key, "msg", msg, "msg_type", type, "user_id", "102", "user_name", "이서연",
                "user_photo", "", "cdate", cdate, "not_read", new ArrayList<>(Arrays.asList(notRead)));
        if (more != null) message.putAll(more);
        // getResult throws unless the add task has already completed.
        DocumentReference doc = db.collection("message").document(chatId).collection("a").add(message).getResult();
        // The room info carries the last message, so chat lists show it without reading the
        // messages.
        db.collection("chat_info").document(chatId).update(map("mdate", cdate, "last_message", msg, "last_message_key", key));
        // Only the listed readers get a badge. The sender is counted only if listed.
        for (String seq : notRead) chatList(seq, chatId).update("badge_cnt", FieldValue.increment(1));
        return doc;
    }

    /**
     * Path chat_list/{userSeq}/a/{chatId}, one entry per member per room.
     */
    public static DocumentReference chatList(String userSeq, String chatId) {
        return db.collection("chat_list").document(userSeq).collection("a").document(chatId);
    }

    /**
     * Arguments alternate key, value. Keys must be Strings, an odd count throws on the missing
     * value, and a repeated key keeps its last value.
     */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
