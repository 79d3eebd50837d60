/*
 * Copies the logged-in user's chat data from Firestore into the local database, one step after
 * another, and writes each step's count to the screen. Callbacks chain the steps: rooms first,
 * then the members of each room, then each room's messages, then user statuses. Each step moves on
 * only when its number of completed callbacks reaches `rooms`, the number of room documents. The
 * `members` and `messages` lists hold one document count per finished room, so they serve both as
 * completion counters and as totals. After the last step a button appears that returns RESULT_OK,
 * and back is disabled until then.
 */
package upgrade;

import activity.LoginHelper;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import chatting.ChattingHelper;
import chatting.ChattingListHelper;

import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import data.ChattingListItem;
import data.UserStatus;

import helper.FireBaseHelper;
import helper.Util;

import java.util.ArrayList;
import java.util.List;

import network.model.HubTalkUser;

import upgrade.dao.ChatMemberDao;
import upgrade.dao.ChatMessageDao;
import upgrade.dao.ChatRoomDao;
import upgrade.dao.HubTalkUserDao;
import upgrade.dao.UserStatusDao;
import upgrade.data.ChatMember;
import upgrade.data.ChatMessage;

public class MigrationActivity extends AppCompatActivity {

    TextView userView;
    TextView textView;
    Button button;

    /**
     * Registration for the user_status listener; it removes itself on its first event.
     */
    ListenerRegistration listener;

    /**
     * One snapshot listener per room; all are removed together once every room has been stored.
     */
    List<ListenerRegistration> listeners = new ArrayList<>();

    /**
     * Number of room documents from the first query; the target count that each later step waits
     * for.
     */
    private int rooms;
    /**
     * One entry per room whose member query succeeded; the size is compared with `rooms`, and the
     * values are summed for the displayed total.
     */
    private List<Integer> members = new ArrayList<>();
    private List<Integer> messages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_migration);

        userView = findViewById(R.id.user);
        textView = findViewById(R.id.text);
        button = findViewById(R.id.button);

        String companyName = LoginHelper.getSingleInstance().getLoginUser().getCompanyName();
        String userName = LoginHelper.getSingleInstance().getLoginUser().getUserName();

        userView.setText(companyName + " " +userName);

        textView.setText("");
        // The button stays hidden until getUserStatus finishes, so RESULT_OK can only be returned
        // after the whole migration.
        button.setVisibility(View.GONE);

        button.setOnClickListener(view -> {
            setResult(RESULT_OK);
            finish();
        });

        getChatRoomList();
    }

    /**
     * Appends to the log through runOnUiThread, so the Firestore callbacks can call it from any
     * thread.
     */
    private void addText(String text) {

        runOnUiThread(() -> textView.setText(textView.getText().toString() + text));
    }

    private void showButton() {

        runOnUiThread(() -> {

            findViewById(R.id.message).setVisibility(View.GONE);
            findViewById(R.id.progress).setVisibility(View.GONE);

            button.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Back is swallowed so the user cannot leave partway through the migration.
     */
    @Override
    public void onBackPressed() {
        // nop
    }

    private void getChatRoomList() {

        addText(getString(R.string.data_migration1));

        ChattingListHelper.getSingleInstance().getChatListCollectionRef().get().addOnCompleteListener(task -> {

            // If the room list cannot be read, the activity finishes without RESULT_OK.
            if(!task.isSuccessful()) {
                task.getException().printStackTrace();
                finish();
                return;
            }

            // For example, 3 room documents give rooms = 3, and each later step then waits for
            // three completions.
            rooms = task.getResult().getDocuments().size();

            // With no rooms, no per-room callback would ever reach a completion check, so zero
            // counts for steps 2 and 3 are printed here and the flow jumps straight to user
            // status.
            if(rooms == 0) {

                addText(" : 0\n\n");

                addText("2. Chat members");
                addText(" : 0\n\n");

                addText("3. Chat messages");
                addText(" : 0\n\n");

                getUserStatus();

            } else {

                for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {

                    ListenerRegistration listenerRegistration = getChatRoomInfo(snapshot);
                    listeners.add(listenerRegistration);
                }
            }
        });
    }

    private void getChatMembers() {

        addText(getString(R.string.data_migration2));

        // Reads the rooms back from the local table that step 1 filled, not from Firestore.
        for (ChattingListItem chatRoomItem : MyApplication.getDatabase().chatRoomDao().get()) {

            String chatId = chatRoomItem.getChatId();
            String chatType = chatRoomItem.getChatType();

            getChatMembers(chatId, chatType);
        }
    }

    private void getChatMessages() {

        addText(getString(R.string.data_migration3));

        for (ChattingListItem chatRoomItem : MyApplication.getDatabase().chatRoomDao().get()) {

            String chatId = chatRoomItem.getChatId();

            getChatMessages(chatId);
        }
    }

    private DocumentReference getChatInfo(String chatId) {

        return ChattingListHelper.getSingleInstance().getChatInfoCollectionRef().document(chatId);
    }

    private ListenerRegistration getChatRoomInfo(DocumentSnapshot snapshot) {

        // The room document comes from the list query, while chatInfoSnapshot holds the shared chat info.
        // Every later snapshot event writes the row again.
        ListenerRegistration listenerRegistration = getChatInfo(snapshot.getId()).addSnapshotListener((chatInfoSnapshot, e) -> {

            ChattingListItem chatroomData = new ChattingListItem();
            chatroomData.setChatId(snapshot.getId());

            // Per-user room fields come from the list document and are copied only when present;
            // missing ones keep ChattingListItem's defaults.
            if (snapshot.get("alarm_setting") != null) {
                chatroomData.setAlarmSetting((Boolean) snapshot.get("alarm_setting"));
            }

            if (snapshot.get("custom_room_name") != null) {
                chatroomData.setCustomRoomName((String) snapshot.get("custom_room_name"));
            }

            if (snapshot.get("join_time") != null) {
                chatroomData.setJoinTime((Long) snapshot.get("join_time"));
            }

            if (snapshot.get("badge_cnt") != null) {
                chatroomData.setBadgeCount((Long) snapshot.get("badge_cnt"));
            }

            chatroomData.setChatType((String) chatInfoSnapshot.get("chat_type"));
            chatroomData.setRoomName((String) chatInfoSnapshot.get("room_name"));
            chatroomData.setMessageDate((String) chatInfoSnapshot.get("mdate"));
            chatroomData.setLastMessageKey((String) chatInfoSnapshot.get("last_message"));
            chatroomData.setLastMessageKey((String) chatInfoSnapshot.get("last_message_key"));
            chatroomData.setDeleteInfoList((ArrayList)chatInfoSnapshot.get("last_message_delete"));

            ChatRoomDao roomDao = MyApplication.getDatabase().chatRoomDao();

            // Upsert keyed by chat id: insert if the row is absent, otherwise update it.
            if (roomDao.get(chatroomData.getChatId()) == null)
                roomDao.insert(chatroomData);
            else
                roomDao.update(chatroomData);

            // Completion is judged by the number of rows in the local room table, not by the
            // number of events; with rooms = 3, repeated events for one room do not add rows, and
            // the step ends once the third room is stored.
            int chats = roomDao.get().size();

            if(chats == rooms) {

                // Removing every room listener stops later events from passing this check again
                // and starting step 2 a second time.
                for (ListenerRegistration r : listeners) {
                    r.remove();
                }

                addText(" : " + chats + "\n\n");

                getChatMembers();
            }
        });

        return listenerRegistration;
    }

    private void getChatMembers(String chatId, String chatType) {

        // Members are read from the room_member subcollection of the room's chat info document.
        CollectionReference memberCollectionRef = getChatInfo(chatId).collection("room_member");

        memberCollectionRef.get().addOnCompleteListener(task -> {

            if(!task.isSuccessful()) {
                task.getException().printStackTrace();
                return;
            }

            members.add(task.getResult().getDocuments().size());

            ChatMemberDao dao = MyApplication.getDatabase().chatMemberDao();

            for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {

                ChatMember member = new ChatMember();

                member.setChatId(chatId);
                member.setChatType(chatType);
                member.setUserId(Util.getLong((String)snapshot.get("user_id")));

                // Upsert keyed by the pair of chat id and user id, so running the migration again
                // does not duplicate members.
                if (dao.get(member.getChatId(), member.getUserId()) == null)
                    dao.insert(member);
                else
                    dao.update(member);
            }

            // For example, with rooms = 2 and rooms of 4 and 3 members, the second completion
            // makes the size 2 and prints " : 7".
            if(members.size() == rooms) {

                int count = 0;
                for (Integer n : members)
                    count += n;

                addText(" : " + count + "\n\n");

                getChatMessages();
            }
        });
    }

    private void getChatMessages(String chatId) {

        ChattingHelper.getSingleInstance().getMessageCollectionReference(chatId).get().addOnCompleteListener(task -> {

            if(!task.isSuccessful()) {

                task.getException().printStackTrace();
                return;
            }

            // The count includes documents without a "key" field, even though those are skipped
            // below.
            messages.add(task.getResult().getDocuments().size());

            ChatMessageDao dao = MyApplication.getDatabase().chatMessageDao();

            for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {

                ChatMessage message = new ChatMessage();
                message.setChatId(chatId);

                // Only documents with a "key" are stored; the key becomes the message id used for
                // the upsert.
                if (snapshot.get("key") != null) {

                    message.setMsgId(Util.getLong((String)snapshot.get("key")));
                    message.setType(Util.getInt((String)snapshot.get("msg_type")));
                    message.setUserId(Util.getLong((String)snapshot.get("user_id")));
                    message.setCdate((String)snapshot.get("cdate"));
                    message.setMsgText((String)snapshot.get("msg"));

                    // The not_read and is_delete fields are stored as JSON text made by
                    // Util.toJson.
                    message.setUnreadList(Util.toJson(snapshot.get("not_read")));
                    message.setDeletedList(Util.toJson(snapshot.get("is_delete")));

                    message.setExpireDate((String)snapshot.get("expireDate"));
                    message.setFileName((String)snapshot.get("filename"));
                    message.setFileSize(Util.getLong((String)snapshot.get("fileSize")));
                    message.setWidth(Util.getInt((String)snapshot.get("width")));
                    message.setHeight(Util.getInt((String)snapshot.get("height")));

                    if (dao.get(message.getMsgId()) == null)
                        dao.insert(message);
                    else
                        dao.update(message);
                }
            }

            // Same completion rule as the member step; once every room's messages are in, user
            // statuses follow.
            if(messages.size() == rooms) {

                int count = 0;
                for (Integer n : messages)
                    count += n;

                addText(" : " + count + "\n\n");

                getUserStatus();
            }
        });
    }

    private void getUserStatus() {

        addText(getString(R.string.data_migration4));

        // A snapshot listener used as a single read: on the first event every existing document
        // shows up as an added change, so looping over the changes covers the whole collection.
        listener = FireBaseHelper.getSingleInstance().getDatabase().collection("user_status")
                .addSnapshotListener((snapShot, e) -> {

                    // Removing the listener at once keeps later status changes from running this
                    // block and the final step again.
                    listener.remove();

                    HubTalkUserDao userDao = MyApplication.getDatabase().userDao();
                    UserStatusDao statusDao = MyApplication.getDatabase().userStatusDao();

                    for (DocumentChange doc : snapShot.getDocumentChanges()) {

                        QueryDocumentSnapshot user = doc.getDocument();

                        UserStatus userStatus = new UserStatus();
                        // The document id is the user's sequence number.
                        userStatus.setSeq(Util.getInt(user.getId()));
                        userStatus.setDevice((String) user.get("device"));
                        userStatus.setIntro((String) user.get("intro"));

                        if (user.get("isLogin") != null) {
                            userStatus.setIsLogin((Long) user.get("isLogin"));
                        }

                        userStatus.setPhoto((String) user.get("photo"));

                        if (user.get("status") != null) {
                            userStatus.setStatus((Long) user.get("status"));
                        }

                        HubTalkUser localUser = userDao.get(userStatus.getSeq());

                        // A status is kept only for users already in the local user table or for
                        // the logged-in user.
                        if (localUser != null || LoginHelper.getSingleInstance().isMySeq(userStatus.getSeq())) {

                            if (statusDao.get(userStatus.getSeq()) == null)
                                statusDao.insert(userStatus);
                            else
                                statusDao.update(userStatus);
                        }
                    }

                    // Every local user without a status row gets an empty one, so after this step
                    // each local user has a row.
                    List<HubTalkUser> users = userDao.get();
                    for (HubTalkUser u : users) {

                        if (statusDao.get(u.getSeq()) == null) {

                            UserStatus userStatus = new UserStatus();
                            userStatus.setSeq(u.getSeq());

                            statusDao.insert(userStatus);
                        }
                    }

                    // The displayed count is the total number of rows in the status table,
                    // including the empty rows just added.
                    int statusCount = statusDao.get().size();

                    addText(" : " + statusCount + "\n\n");

                    showButton();
                });
    }
}
