/*
 * Keeps the local chat room table in step with the logged-in user's chat list in Firestore and
 * forwards changes to registered UI listeners. initChatListListener fetches the chat list once
 * and, on success, attaches a snapshot listener. Each change upserts the local room; an added room
 * gets two more listeners, one on its chat info document and one on its room_member subcollection,
 * stored in maps keyed by chat id. A modified room updates badges, and a removed one tears down
 * its listeners and local data. Events reach the UI listeners on the UI handler, and
 * resetListeners detaches every Firestore listener.
 */
package chatting;

import activity.LoginHelper;

import com.velvemex.hubtalk.MyApplication;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import data.ChattingListItem;

import helper.BadgeManager;
import helper.FireBaseHelper;
import helper.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import upgrade.dao.ChatMemberDao;
import upgrade.dao.ChatRoomDao;
import upgrade.data.ChatMember;

public class ChattingListHelper {
    private static final String TAG = "ChattingListHelper";
    public static final String TB_CHAT_MESSAGE = "message";
    public static final String TB_CHAT_MEMBER = "room_member";
    public static final String TB_CHAT_LIST = "chat_list";
    public static final String TB_CHAT_INFO = "chat_info";

    /**
     * Name of the subcollection under the user's document in chat_list that holds one document per
     * chat room.
     */
    public static final String FIREBASE_COLLECTION_NAME = "a";
    // chat list
    public static final String FIELD_USER_ID = "user_id";
    public static final String FIELD_BADGE_CNT = "badge_cnt";
    public static final String FIELD_CUSTOM_ROOM_NAME = "custom_room_name";
    public static final String FIELD_ALARM_SETTING = "alarm_setting";
    public static final String FIELD_JOIN_TIME = "join_time";

    // chat info
    public static final String FIELD_USER_PHOTO = "user_photo";
    public static final String FIELD_USER_DEPART = "depart";
    public static final String FIELD_USER_NAME = "user_name";

    private final ArrayList<IChatListUpdateListener> chatListUpdateListeners = new ArrayList<>();
    /**
     * Volatile so a thread that skips the lock in getSingleInstance sees a fully built instance.
     */
    private static volatile ChattingListHelper instance;
    private static final Object lockObject = new Object();
    /**
     * Set once, inside the lock, before the instance is published, so every instance method can
     * rely on it.
     */
    private static ChatRoomDao chatRoomDao;

    private ListenerRegistration chatListListener;
    /**
     * Per-room Firestore registrations keyed by chat id; the removal paths lock on each map
     * itself.
     */
    private final HashMap<String, ListenerRegistration> chatInfoListeners = new HashMap<>();
    private final HashMap<String, ListenerRegistration> chatMemberListeners = new HashMap<>();

    public interface IChatListUpdateListener {
        void onItemInsert(ChattingListItem item);
        void onItemUpdate(ChattingListItem item);
        void onItemChange(ChattingListItem item);
        void onItemDelete(ChattingListItem item);
    }
    public enum EventType {insert, update, change, delete}

    /**
     * Double-checked locking: the outer check avoids locking once created, and the inner one stops
     * two racing threads from building two instances.
     */
    public static ChattingListHelper getSingleInstance(){
        if (instance == null){
            synchronized (lockObject){
                if (instance == null){
                    chatRoomDao = MyApplication.getDatabase().chatRoomDao();
                    instance = new ChattingListHelper();
                }

            }
        }

        return instance;
    }

    /**
     * Resolves chat_list/{login user seq}/FIREBASE_COLLECTION_NAME at call time, so the reference
     * follows whoever is logged in then.
     */
    public CollectionReference getChatListCollectionRef() {
        return FireBaseHelper.getSingleInstance().getDatabase()
                .collection(TB_CHAT_LIST).document(LoginHelper.getSingleInstance().getLoginUserSeq())
                .collection(FIREBASE_COLLECTION_NAME);
    }

    public CollectionReference getChatInfoCollectionRef() {
        return FireBaseHelper.getSingleInstance().getDatabase().collection(TB_CHAT_INFO);
    }

    /**
     * Detaches the chat list listener and every per-room listener, then clears both maps. Each map
     * has its own try block, so a failure in one still lets the other be processed.
     */
    public void resetListeners() {
        Util.print(TAG, "resetChatListListeners " + chatInfoListeners.size() + " " + chatMemberListeners.size());

        if (chatListListener != null) {
            chatListListener.remove();
        }

        synchronized (chatInfoListeners) {
            try {
                for (String chatId : chatInfoListeners.keySet()) {
                    ListenerRegistration listener = chatInfoListeners.get(chatId);
                    listener.remove();
                }

                chatInfoListeners.clear();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        synchronized (chatMemberListeners){
            try{
                for (String chatId : chatMemberListeners.keySet()) {
                    ListenerRegistration listener = chatMemberListeners.get(chatId);
                    listener.remove();
                }

                chatMemberListeners.clear();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * A listener already registered is not added twice.
     */
    public void addChatListUpdateListener(IChatListUpdateListener listener) {
        synchronized (chatListUpdateListeners) {
            if (chatListUpdateListeners.contains(listener)) {
                return;
            }

            chatListUpdateListeners.add(listener);

            Util.print(TAG, "addChatListUpdateListener " + chatListUpdateListeners.size());
        }
    }

    public void removeChatListUpdateListener(IChatListUpdateListener listener) {
        synchronized (chatListUpdateListeners) {
            if (chatListUpdateListeners.size() == 0) {
                return;
            }

            // Removing a listener that is not registered changes nothing.
            chatListUpdateListeners.remove(listener);

            Util.print(TAG, "removeChatListUpdateListener " + chatListUpdateListeners.size());
        }
    }

    /**
     * Starts the whole sync: badge info is reset first, and any earlier chat list listener is
     * removed so a second call does not produce duplicate events.
     */
    public void initChatListListener(){
        Util.print(TAG, "initChatListListener");

        BadgeManager.getSingleInstance().initBadgeInfo();

        if (chatListListener != null){
            chatListListener.remove();
        }

        // get init data
        getChatListCollectionRef().get().addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    // Firebase chat_list 문서에 대하여 실시간 청취자 설정
                    Util.print(TAG, "addSnapshotListener");
                    chatListListener = getChatListCollectionRef()
                            .addSnapshotListener((snapshot, e) -> {
                                // Firestore passes a null snapshot when the listener reports an
                                // error.
                                if (snapshot == null){
                                    return;
                                }

                                for (DocumentChange dc : snapshot.getDocumentChanges()) {
                                    QueryDocumentSnapshot doc = dc.getDocument();

                                    String chatId = doc.getId();
                                    Map<String, Object> dic = doc.getData();

                                    // A room missing locally is inserted with only its id and
                                    // announced as an insert right away; its fields are filled in
                                    // just below.
                                    ChattingListItem item = chatRoomDao.get(chatId);
                                    if (item == null){
                                        item = new ChattingListItem();
                                        item.setChatId(chatId);
                                        chatRoomDao.insert(item);
                                        sendChatListUpdateEvent(item, EventType.insert);
                                    }

                                    // Fields are copied only when present, so an absent field
                                    // keeps the local value; Firestore returns integers as Long,
                                    // which the casts rely on.
                                    if (dic.get(FIELD_ALARM_SETTING) != null) {
                                        item.setAlarmSetting((Boolean) dic.get(FIELD_ALARM_SETTING));
                                    }

                                    if (dic.get(FIELD_CUSTOM_ROOM_NAME) != null) {
                                        item.setCustomRoomName((String) dic.get(FIELD_CUSTOM_ROOM_NAME));
                                    }

                                    if (dic.get(FIELD_JOIN_TIME) != null) {
                                        item.setJoinTime((Long) dic.get(FIELD_JOIN_TIME));
                                    }

                                    if (dic.get(FIELD_BADGE_CNT) != null) {
                                        item.setBadgeCount((Long) dic.get(FIELD_BADGE_CNT));
                                    }

                                    // Written back for every change type, including REMOVED,
                                    // before the switch acts on the type.
                                    chatRoomDao.update(item);

                                    switch (dc.getType()) {
                                        // The first snapshot reports every existing document as
                                        // ADDED, so each room the user already has gets its
                                        // listeners and badge here.
                                        case ADDED: //data insert
                                            addChatInfoListener(chatId);
                                            addChatMemberListener(chatId);
                                            BadgeManager.getSingleInstance().setBadgeInfo(chatId, item.getBadgeCount());
                                            break;

                                        case MODIFIED: //data update
                                            sendChatListUpdateEvent(item, EventType.update);

                                            String currentChatId = ChattingHelper.getSingleInstance().getCurrentChattingId();
                                            // If the user is viewing this room, the badge is reset
                                            // remotely and locally; an incoming badge_cnt of 3 for
                                            // the open room is written back as 0.
                                            if (chatId.equals(currentChatId)) {
                                                ChattingHelper.getSingleInstance().updateChatListInfo(chatId, FIELD_BADGE_CNT, 0);
                                                BadgeManager.getSingleInstance().updateBadgeInfo(chatId, 0L);
                                            } else {
                                                BadgeManager.getSingleInstance().updateBadgeInfo(chatId, item.getBadgeCount());
                                            }
                                            break;
                                        case REMOVED: //data delete
                                            // Badge, listeners and local rows are removed before
                                            // the delete event, which carries the item loaded at
                                            // the top of the loop.
                                            BadgeManager.getSingleInstance().deleteBadgeInfo(chatId);

                                            removeChatEventListener(chatId);

                                            deleteChatData(chatId);

                                            sendChatListUpdateEvent(item, EventType.delete);
                                            break;
                                    }
                                }
                            });
                }
        );
    }

    /**
     * If no listener is registered for the chat id, get returns null and the exception is caught
     * and printed, so the member map is still processed.
     */
    private void removeChatEventListener(String chatId) {
        Util.print(TAG, "removeChatEventListener chatInfoListeners" + chatInfoListeners.size(), chatId);
        synchronized (chatInfoListeners){
            try {
                chatInfoListeners.get(chatId).remove();
                chatInfoListeners.remove(chatId);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        Util.print(TAG, "removeChatEventListener chatMemberListeners" + chatMemberListeners.size(), chatId);
        synchronized (chatMemberListeners){
            try {
                chatMemberListeners.get(chatId).remove();
                chatMemberListeners.remove(chatId);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the room, its members and its messages from the local database.
     */
    private void deleteChatData(String chatId) {
        MyApplication.getDatabase().chatRoomDao().delete(chatId);

        //delete chat member
        MyApplication.getDatabase().chatMemberDao().delete(chatId);

        //delete chat message
        MyApplication.getDatabase().chatMessageDao().delete(chatId);
    }

    private void addChatInfoListener(final String chatId){
        ListenerRegistration listener = getChatInfoCollectionRef()
                .document(chatId)
                .addSnapshotListener((snapshot, e) -> {
                    if (snapshot == null || !snapshot.exists()){
                        return;
                    }

                    // The room row is inserted by the chat list listener before this listener is
                    // attached.
                    ChattingListItem item = chatRoomDao.get(chatId);
                    item.setChatType((String)snapshot.get("chat_type"));
                    item.setRoomName((String) snapshot.get("room_name"));
                    item.setMessageDate((String) snapshot.get("mdate"));
                    item.setLastMessage((String) snapshot.get("last_message"));
                    item.setLastMessageKey((String) snapshot.get("last_message_key"));
                    item.setDeleteInfoList((ArrayList) snapshot.get("last_message_delete"));

                    // A changed message date is sent as "change" and an unchanged one as "update";
                    // for example, a stored mdate A with an incoming B gives change.
                    if (Objects.equals(item.getMessageDate(), chatRoomDao.get(chatId).getMessageDate())){
                        chatRoomDao.update(item);
                        sendChatListUpdateEvent(item, EventType.update);
                    } else {
                        chatRoomDao.update(item);
                        sendChatListUpdateEvent(item, EventType.change);
                    }

                });

        chatInfoListeners.put(chatId, listener);
    }

    /**
     * Mirrors room_member into the local member table: ADDED inserts the user only if absent, so
     * repeated snapshots do not duplicate rows, REMOVED deletes, and MODIFIED is ignored.
     */
    private void addChatMemberListener(final String chatId){
        ListenerRegistration listener = getChatInfoCollectionRef()
                .document(chatId)
                .collection(TB_CHAT_MEMBER)
                .addSnapshotListener((snapshot, e) -> {
                    if (snapshot == null){
                        return;
                    }

                    ChatMemberDao chatMemberDao = MyApplication.getDatabase().chatMemberDao();

                    for (DocumentChange dc : snapshot.getDocumentChanges()) {
                        ChatMember chatMember = new ChatMember();
                        chatMember.setChatId(chatId);
                        // The user_id field is read as a String and converted with Util.getInt.
                        chatMember.setUserId(Util.getInt((String) dc.getDocument().get("user_id")));

                        if (dc.getType() == DocumentChange.Type.ADDED) {
                            ChatMember existChatMember = chatMemberDao.get(chatId, chatMember.getUserId());
                            if (existChatMember == null){
                                chatMemberDao.insert(chatMember);
                            }
                        } else if (dc.getType() == DocumentChange.Type.REMOVED) {
                            chatMemberDao.delete(chatId, chatMember.getUserId());
                        }
                    }
                    // Sent once per snapshot after the whole batch, not once per member.
                    ChattingHelper.getSingleInstance().sendMemberUpdateEvent(chatId);

                });

        chatMemberListeners.put(chatId, listener);
    }

    /**
     * Returns early under the lock when nobody is listening, otherwise posts the dispatch to the
     * UI handler. The copy of the list lets listeners add or remove themselves inside a callback
     * without breaking the loop, and the separate ifs call only the callback that matches
     * eventType.
     */
    private void sendChatListUpdateEvent(final ChattingListItem item, final EventType eventType){
        Util.debug(">>> sendChatListUpdateEvent " + eventType, item.getChatId());

        synchronized (chatListUpdateListeners){
            try {
                if (chatListUpdateListeners.size() == 0) {
                    return;
                }

                MyApplication.getUiHandler().post(() -> {
                    try {
                        for (IChatListUpdateListener chatListener : new ArrayList<>(chatListUpdateListeners)) {
                            if (chatListener == null) {
                                continue;
                            }

                            if (eventType == EventType.insert) {
                                chatListener.onItemInsert(item);
                            }
                            if (eventType == EventType.update) {
                                chatListener.onItemUpdate(item);
                            }
                            if (eventType == EventType.change) {
                                chatListener.onItemChange(item);
                            }
                            if (eventType == EventType.delete) {
                                chatListener.onItemDelete(item);
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
