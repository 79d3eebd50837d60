package chatting;

import activity.LoginHelper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvemex.hubtalk.MyApplication;

import data.ChatItem;
import data.ChattingItem;
import data.ChattingListItem;
import data.ChattingMember;

import fragment.UserStatusHelper;

import helper.FireBaseHelper;
import helper.TimeHelper;
import helper.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.model.BaseResponse;
import network.model.ChatCreate;
import network.model.HubTalkUser;
import network.retrofit.RetroCallback;
import network.retrofit.RetroClient;

import upgrade.dao.MessageQueueDao;
import upgrade.data.ChatMember;
import upgrade.data.MessageQueue;

/**
 * Chat room logic on top of Firestore and the chat server. Firestore holds the messages of a room
 * in message/{chatId}/a, the room in chat_info/{chatId} with one room_member/{userSeq} document per
 * member, and each member's entry for the room in chat_list/{userSeq}/a/{chatId}, which
 * ChattingListHelper mirrors into the local room table. Messages not confirmed yet are kept in
 * the MessageQueue table.
 */
public class ChattingHelper {
    private static final String TAG = "ChattingHelper";
    private static final String FIELD_KEY = "key";
    private static final String FIELD_NOT_READ = "not_read";
    private static final String FIELD_IS_DELETE = "is_delete";
    private static final String FIELD_LAST_MESSAGE_DELETE = "last_message_delete";
    /** Messages per page of older messages. */
    private static final int PAGE_SIZE = 30;

    /**
     * Volatile so that the double-checked lock in getSingleInstance never hands another thread a
     * half-built instance.
     */
    private static volatile ChattingHelper instance;

    /**
     * Guarded by its own monitor, because listeners are added and removed from outside while
     * events are posted.
     */
    private final ArrayList<IChattingRoomEventListener> chattingRoomEventListeners = new ArrayList<>();
    /**
     * Set when a room opens and cleared by removeChattingEventListener. getPrevMessage and
     * getSendFailMessageList work on this room.
     */
    private String currentChattingId;
    private IChattingItemEventListener chattingItemEventListener;
    private ListenerRegistration chattingItemListener;

    public interface IChattingRoomEventListener {
        void onChattingRoomLoadCompleted();
        void onChattingRoomDetailInfoChange(String chatId, ChattingListItem chattingListItem);
        void onChattingRoomAdded(String chatId, ChattingListItem chattingListItem);
        void onChattingRoomInfoChanged(String chatId);
        void onChattingRoomRemoved(String chatId);
        void onMemberUpdate(String chatId);
    }

    public interface IChattingItemEventListener {
        void onItemAdded(ChattingItem item);
        void onItemChanged(ChattingItem item);
        void onItemRemoved(ChattingItem item);
    }

    public interface IGetMessageListListener {
        void onMessageListLoaded(ArrayList<ChattingItem> messageList);
    }

    public static ChattingHelper getSingleInstance() {
        if (instance == null) {
            synchronized (ChattingHelper.class) {
                if (instance == null) {
                    instance = new ChattingHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The room on screen: pushes for it are dropped and its badge stays at zero.
     */
    public void setCurrentChattingId(String chatId) {
        currentChattingId = chatId;
    }

    public String getCurrentChattingId() {
        return currentChattingId;
    }

    public void addChattingRoomListListener(IChattingRoomEventListener listener) {
        synchronized (chattingRoomEventListeners) {
            if (!chattingRoomEventListeners.contains(listener)) {
                chattingRoomEventListeners.add(listener);
            }
        }
    }

    public void removeChattingRoomListListener(IChattingRoomEventListener listener) {
        synchronized (chattingRoomEventListeners) {
            chattingRoomEventListeners.remove(listener);
        }
    }

    /**
     * Tells the room listeners, on the main thread, that the members of the room changed.
     */
    void sendMemberUpdateEvent(String chatId) {
        // Posted so that listeners always run on the main thread, whatever thread calls this.
        MyApplication.getUiHandler().post(() -> {
            synchronized (chattingRoomEventListeners) {
                // Iterates over a copy, so a listener can add or remove listeners during its
                // callback without a ConcurrentModificationException.
                for (IChattingRoomEventListener listener : new ArrayList<>(chattingRoomEventListeners)) {
                    listener.onMemberUpdate(chatId);
                }
            }
        });
    }

    public CollectionReference getMessageCollectionReference(String chatId) {
        return FireBaseHelper.getSingleInstance().getDatabase().collection(ChattingListHelper.TB_CHAT_MESSAGE)
                .document(chatId).collection(ChattingListHelper.FIREBASE_COLLECTION_NAME);
    }

    private DocumentReference getChatInfoRef(String chatId) {
        return ChattingListHelper.getSingleInstance().getChatInfoCollectionRef().document(chatId);
    }

    private CollectionReference getChatListRef(String userSeq) {
        return FireBaseHelper.getSingleInstance().getDatabase().collection(ChattingListHelper.TB_CHAT_LIST)
                .document(userSeq).collection(ChattingListHelper.FIREBASE_COLLECTION_NAME);
    }

    /**
     * Listens to all of the current room's messages: those newer than last (all of them when last
     * is null) arrive as added, in order; changes and removals of any message, the ones already
     * shown included, are handed on. The user's own messages come back too, as the echo of their
     * local copies.
     */
    public void addChattingEventListener(ChattingItem last, IChattingItemEventListener listener) {
        // Only one live message listener exists at a time; registering again stops the previous
        // one.
        if (chattingItemListener != null) {
            chattingItemListener.remove();
        }
        chattingItemEventListener = listener;

        // The room is captured now, so late snapshots stay tied to this room even after
        // currentChattingId changes.
        String chatId = currentChattingId;
        // The first snapshot reports every existing message as ADDED. Keys are compared as
        // strings: with lastKey "1700000000500", "1700000000499" is skipped and "1700000000501"
        // passes.
        String lastKey = last == null ? null : last.getTimestampKey();
        Query query = getMessageCollectionReference(chatId).orderBy(FIELD_KEY);
        chattingItemListener = query.addSnapshotListener((snapshot, e) -> {
            // On an error the snapshot is null and nothing is reported.
            if (snapshot == null) {
                return;
            }
            for (DocumentChange dc : snapshot.getDocumentChanges()) {
                ChattingItem item = toChattingItem(chatId, dc.getDocument());
                switch (dc.getType()) {
                    case ADDED:
                        if (!item.getChatItem().isDeletedMessage()
                                && (lastKey == null || item.getTimestampKey().compareTo(lastKey) > 0)) {
                            listener.onItemAdded(item);
                        }
                        break;
                    // Changes and removals are not filtered, whether the message is deleted or
                    // not.
                    case MODIFIED:
                        listener.onItemChanged(item);
                        break;
                    case REMOVED:
                        listener.onItemRemoved(item);
                        break;
                }
            }
        });
    }

    /**
     * Stops the live messages and clears the current room, so that its pushes and badges count
     * again.
     */
    public void removeChattingEventListener() {
        if (chattingItemListener != null) {
            chattingItemListener.remove();
            chattingItemListener = null;
        }
        chattingItemEventListener = null;
        currentChattingId = null;
    }

    /**
     * Loads the current room's messages older than key ("" for the newest), oldest first: one page,
     * or all of them when onePage is false.
     */
    public void getPrevMessage(String key, boolean onePage, IGetMessageListListener listener) {
        // Newest first with a limit takes the PAGE_SIZE messages right below key. With keys 1..100
        // and key 61 this fetches 60..31, and loadMessages returns them as 31..60.
        Query query = getMessageCollectionReference(currentChattingId).orderBy(FIELD_KEY, Query.Direction.DESCENDING);
        // A null or empty key sets no upper bound, so the page starts at the newest message.
        if (!TextUtils.isEmpty(key)) {
            query = query.whereLessThan(FIELD_KEY, key);
        }
        if (onePage) {
            query = query.limit(PAGE_SIZE);
        }
        loadMessages(currentChattingId, query, listener);
    }

    /**
     * The room's image messages, oldest first.
     */
    public void getImageMessageList(String chatId, IGetMessageListListener listener) {
        // msg_type is matched as the string "2". An equality filter plus orderBy on another field
        // needs a Firestore composite index.
        loadMessages(chatId, getMessageCollectionReference(chatId).whereEqualTo("msg_type", "2")
                .orderBy(FIELD_KEY, Query.Direction.DESCENDING), listener);
    }

    /**
     * Hands on the messages of a newest-first query in the opposite order, without those the user
     * deleted.
     */
    private void loadMessages(String chatId, Query newestFirst, IGetMessageListListener listener) {
        newestFirst.get().addOnCompleteListener(task -> {
            ArrayList<ChattingItem> messageList = new ArrayList<>();
            // A failed read still reaches the listener, as an empty list, the same as a room with
            // no messages.
            if (task.isSuccessful()) {
                for (DocumentSnapshot document : task.getResult().getDocuments()) {
                    ChattingItem item = toChattingItem(chatId, document);
                    // Deleted messages are dropped after the limit has been applied, so a page of
                    // 30 with 2 deleted messages yields 28.
                    if (!item.getChatItem().isDeletedMessage()) {
                        // Inserting at the front turns the newest-first result into oldest first.
                        messageList.add(0, item);
                    }
                }
            }
            listener.onMessageListLoaded(messageList);
        });
    }

    private ChattingItem toChattingItem(String chatId, DocumentSnapshot document) {
        // ChatItem has no no-argument constructor, so Gson builds it without running field
        // initializers. A document without is_delete leaves that field null.
        Gson gson = new Gson();
        ChatItem chatItem = gson.fromJson(gson.toJsonTree(document.getData()), ChatItem.class);
        // Anything read from Firestore has already been sent, so it is marked SUCCESS.
        ChattingItem item = new ChattingItem(chatItem, chatId, ChattingItem.SENDSTATE.SUCCESS);
        // The Firestore document id, which writeMessage's add() generated. The read and delete
        // updates address messages by this id, not by the key field.
        item.setMsgKey(document.getId());
        return item;
    }

    /**
     * Takes the user off the unread list of each message that still has them.
     */
    public void updateMessageRead(ArrayList<ChattingItem> itemList) {
        String mySeq = LoginHelper.getSingleInstance().getLoginUserSeq();
        for (ChattingItem item : itemList) {
            ArrayList<String> notRead = item.getChatItem().not_read;
            // Writes only when the user is still listed. arrayRemove would leave the list
            // unchanged anyway.
            if (notRead != null && notRead.contains(mySeq)) {
                getMessageCollectionReference(item.getChatId()).document(item.getMsgKey())
                        .update(FIELD_NOT_READ, FieldValue.arrayRemove(mySeq));
            }
        }
    }

    public void updateChatListInfo(String chatId, String field, long value) {
        updateMyCustomRoomData(chatId, field, value);
    }

    /**
     * Changes one field of the user's own entry for the room in chat_list; the chat list listener
     * brings it into the local room table.
     */
    public void updateMyCustomRoomData(String chatId, String field, Object value) {
        // A Firestore update fails when the document is missing, so the entry must already exist.
        ChattingListHelper.getSingleInstance().getChatListCollectionRef().document(chatId).update(field, value);
    }

    /**
     * Keeps a message that is not confirmed yet (sending, uploading or failed), replacing the copy
     * with the same timestamp key.
     */
    public void saveChattingMessageToDataBase(ChattingItem item) {
        MessageQueueDao dao = MyApplication.getDatabase().messageQueueDao();
        // Rows are matched by room and timestamp key, so each message has at most one queued row.
        MessageQueue stored = findStoredMessage(item);
        if (stored == null) {
            stored = new MessageQueue();
            stored.setMessage(new Gson().toJson(item));
            dao.insert(stored);
        } else {
            stored.setMessage(new Gson().toJson(item));
            dao.update(stored);
        }
    }

    public void deleteChattingItem(ChattingItem item) {
        MessageQueue stored = findStoredMessage(item);
        if (stored != null) {
            MyApplication.getDatabase().messageQueueDao().delete(stored);
        }
    }

    /**
     * The kept messages of the current room. None of them is in flight when the room opens, so
     * each is shown as failed, ready to be resent.
     */
    public ArrayList<ChattingItem> getSendFailMessageList() {
        ArrayList<ChattingItem> failList = new ArrayList<>();
        for (MessageQueue stored : MyApplication.getDatabase().messageQueueDao().get()) {
            ChattingItem item = new Gson().fromJson(stored.getMessage(), ChattingItem.class);
            // With no current room, equals(null) is false and the list is empty.
            if (item.getChatId().equals(currentChattingId)) {
                item.setSendState(ChattingItem.SENDSTATE.FAIL);
                failList.add(item);
            }
        }
        return failList;
    }

    private MessageQueue findStoredMessage(ChattingItem item) {
        // Scans every queued row and returns the first match.
        for (MessageQueue stored : MyApplication.getDatabase().messageQueueDao().get()) {
            ChattingItem storedItem = new Gson().fromJson(stored.getMessage(), ChattingItem.class);
            if (storedItem.getChatId().equals(item.getChatId()) && storedItem.getTimestampKey().equals(item.getTimestampKey())) {
                return stored;
            }
        }
        return null;
    }

    /**
     * Sends a message to the chat server; once the server takes it, it is written to the room.
     */
    public void sendChattingMessageToServer(String chatId, ChattingItem item, RetroCallback<BaseResponse> callback) {
        ChatItem chatItem = item.getChatItem();
        // Stamped before the server call. The same cdate becomes the room's mdate in writeMessage.
        chatItem.cdate = TimeHelper.getChattingMesageTime();

        HashMap<String, String> params = new HashMap<>();
        params.put("chatId", chatId);
        params.put("seq", LoginHelper.getSingleInstance().getLoginUserSeq());
        // Only the text and type go to the chat server; the full item is written to Firestore
        // after success.
        params.put("msg", chatItem.msg);
        params.put("msgType", chatItem.msg_type);
        RetroClient.getApiInterface().sendChattingMessage(params).enqueue(new RetroCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // The Firestore writes are started, not awaited, before the callback runs. The
                // callback must not be null.
                writeMessage(chatId, chatItem);
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(BaseResponse response) {
                callback.onFailure(response);
            }
        });
    }

    /**
     * A line about members joining, written to the room as a message of the given type.
     */
    public void sendMemberChangeMessage(String chatId, String msg, String type) {
        HubTalkUser me = LoginHelper.getSingleInstance().getLoginUser();
        // The key comes from the clock. The empty unread list means no member's badge is raised.
        ChatItem chatItem = new ChatItem("" + System.currentTimeMillis(), msg, type, new ArrayList<>(),
                "" + me.getSeq(), me.getUserName(), me.getImagePath(), "", "", "", "");
        chatItem.cdate = TimeHelper.getChattingMesageTime();
        writeMessage(chatId, chatItem);
    }

    /**
     * Adds the message to the room, makes it the room's last message and counts it on the badge
     * of each member who has not read it.
     */
    private void writeMessage(String chatId, ChatItem chatItem) {
        Gson gson = new Gson();
        // Gson leaves null fields out by default, so unset fields are absent from the stored
        // document.
        Map<String, Object> message = gson.fromJson(gson.toJson(chatItem), new TypeToken<HashMap<String, Object>>() {
        }.getType());
        // These two fields describe the local file for resending and are never stored in the room.
        message.remove("uploadType");
        message.remove("filePath");
        getMessageCollectionReference(chatId).add(message);

        HashMap<String, Object> info = new HashMap<>();
        info.put("mdate", chatItem.cdate);
        info.put("last_message", chatItem.msg);
        info.put("last_message_key", chatItem.key);
        // Emptied on every new message, so users who deleted the previous last message see the new
        // one.
        info.put(FIELD_LAST_MESSAGE_DELETE, new ArrayList<String>());
        // An update, so chat_info/{chatId} must already exist.
        getChatInfoRef(chatId).update(info);

        for (String userSeq : chatItem.not_read) {
            // FieldValue.increment is applied atomically, so concurrent senders do not lose
            // counts.
            getChatListRef(userSeq).document(chatId).update(ChattingListHelper.FIELD_BADGE_CNT, FieldValue.increment(1));
        }
    }

    /**
     * Deletes the message for this user only, and the room's last message with it when it is that
     * one.
     */
    public void deleteChattingMessage(String chatId, ChattingItem item) {
        String mySeq = LoginHelper.getSingleInstance().getLoginUserSeq();
        // The message stays for the other members. arrayUnion adds the user only once, however
        // often this is called.
        getMessageCollectionReference(chatId).document(item.getMsgKey()).update(FIELD_IS_DELETE, FieldValue.arrayUnion(mySeq));

        // The local room table decides which message is the last one. Without a local room, the
        // room's last message is left alone.
        ChattingListItem room = MyApplication.getDatabase().chatRoomDao().get(chatId);
        if (room != null && item.getTimestampKey().equals(room.getLastMessageKey())) {
            getChatInfoRef(chatId).update(FIELD_LAST_MESSAGE_DELETE, FieldValue.arrayUnion(mySeq));
        }
    }

    public void deleteAllChattingMessage(String chatId) {
        String mySeq = LoginHelper.getSingleInstance().getLoginUserSeq();
        CollectionReference messages = getMessageCollectionReference(chatId);
        // Marks only the messages present at the time of this read, with one update per message.
        messages.get().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }
            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                messages.document(document.getId()).update(FIELD_IS_DELETE, FieldValue.arrayUnion(mySeq));
            }
        });
        // Runs at once, without waiting for the message updates above.
        getChatInfoRef(chatId).update(FIELD_LAST_MESSAGE_DELETE, FieldValue.arrayUnion(mySeq));
    }

    /**
     * Tells the open room that a message is gone.
     */
    public void sendChattingMessageDeletedEvent(ChattingItem item) {
        // Reaches only the listener of the open room; with none registered, nothing happens.
        if (chattingItemEventListener != null) {
            chattingItemEventListener.onItemRemoved(item);
        }
    }

    /**
     * Takes the user out of the room: the chat server drops the member, then their membership and
     * their entry for the room leave Firestore, which takes the room off their chat list.
     */
    public void deleteChattingRoom(String chatId, String userSeq) {
        HashMap<String, String> params = new HashMap<>();
        params.put("chatId", chatId);
        params.put("seq", userSeq);
        RetroClient.getApiInterface().deleteChattingRoom(params).enqueue(new RetroCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Firestore changes only after the server agrees. On failure the user stays a
                // member and the failure is only logged.
                getChatInfoRef(chatId).collection(ChattingListHelper.TB_CHAT_MEMBER).document(userSeq).delete();
                getChatListRef(userSeq).document(chatId).delete();
            }

            @Override
            public void onFailure(BaseResponse response) {
                Util.print(TAG, "deleteChattingRoom", chatId, response.getMessage());
            }
        });
    }

    public void startChatActivity(Activity activity, String chatId) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("CHAT_ID", chatId);
        activity.startActivity(intent);
    }

    public void startChat(Activity activity, HubTalkUser user) {
        // A two-member room: the logged-in user's seq, then the other user's.
        startChat(activity, LoginHelper.getSingleInstance().getLoginUserSeq() + "," + user.getSeq(), user.getUserName(), null);
    }

    public void startChat(Activity activity, ArrayList<HubTalkUser> userList, String name, RetroCallback<ChatCreate> callback) {
        StringBuilder userSeqList = new StringBuilder(LoginHelper.getSingleInstance().getLoginUserSeq());
        for (HubTalkUser user : userList) {
            userSeqList.append(",").append(user.getSeq());
        }
        startChat(activity, userSeqList.toString(), name, callback);
    }

    /**
     * Asks the chat server for a room of the members in userSeqList ("me,a,b"), sets it up in
     * Firestore unless it is there already (the server hands back the open room of two members),
     * and opens it.
     */
    public void startChat(Activity activity, String userSeqList, String title, RetroCallback<ChatCreate> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("seq", LoginHelper.getSingleInstance().getLoginUserSeq());
        params.put("userSeqList", userSeqList);
        // Uri.encode percent-encodes the name for the server, so a space becomes %20. Firestore
        // gets the title unencoded.
        params.put("roomName", Uri.encode(title));
        RetroClient.getApiInterface().createChattingRoom(params).enqueue(new RetroCallback<ChatCreate>() {
            @Override
            public void onSuccess(BaseResponse response) {
                String chatId = ((ChatCreate) response).getChattingRoomId();
                getChatInfoRef(chatId).get().addOnCompleteListener(task -> {
                    // Set up only when the read succeeded and the room is absent. A failed read
                    // still opens the room without creating it.
                    if (task.isSuccessful() && !task.getResult().exists()) {
                        createChattingRoom(chatId, Arrays.asList(userSeqList.split(",")), title);
                    }
                    // The room opens without waiting for the Firestore writes above.
                    startChatActivity(activity, chatId);
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(BaseResponse response) {
                if (callback != null) {
                    callback.onFailure(response);
                }
            }
        });
    }

    private void createChattingRoom(String chatId, List<String> userSeqs, String title) {
        HashMap<String, Object> info = new HashMap<>();
        // The logged-in user is counted, so "7,12" makes a single room and "7,12,30" a group.
        info.put("chat_type", userSeqs.size() > 2 ? "group" : "single");
        info.put("room_name", title);
        info.put("mdate", TimeHelper.getChattingMesageTime());
        // set replaces any existing chat_info document whole.
        getChatInfoRef(chatId).set(info);
        addMembers(chatId, userSeqs);
    }

    /**
     * Invites users through the chat server, then makes them members of the room in Firestore.
     */
    public void inviteMember(String chatId, ArrayList<HubTalkUser> userList, RetroCallback callback) {
        ArrayList<String> userSeqs = new ArrayList<>();
        for (HubTalkUser user : userList) {
            userSeqs.add("" + user.getSeq());
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("chatId", chatId);
        params.put("seq", LoginHelper.getSingleInstance().getLoginUserSeq());
        params.put("userSeqList", TextUtils.join(",", userSeqs));
        RetroClient.getApiInterface().addMemberToChat(params).enqueue(new RetroCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Any invitation turns the room into a group, even a room of two.
                getChatInfoRef(chatId).update("chat_type", "group");
                addMembers(chatId, userSeqs);
                // The callback must not be null.
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(BaseResponse response) {
                callback.onFailure(response);
            }
        });
    }

    /**
     * Makes each user a member of the room, then gives them an entry for it in their chat list.
     */
    private void addMembers(String chatId, List<String> userSeqs) {
        // Members are written first, then chat list entries. set overwrites, so adding an existing
        // member resets their badge to 0 and alarm to true.
        for (String userSeq : userSeqs) {
            HashMap<String, Object> member = new HashMap<>();
            member.put(ChattingListHelper.FIELD_USER_ID, userSeq);
            getChatInfoRef(chatId).collection(ChattingListHelper.TB_CHAT_MEMBER).document(userSeq).set(member);
        }
        // All users added in one call share the same join time.
        long joinTime = System.currentTimeMillis();
        for (String userSeq : userSeqs) {
            HashMap<String, Object> entry = new HashMap<>();
            entry.put(ChattingListHelper.FIELD_ALARM_SETTING, true);
            entry.put(ChattingListHelper.FIELD_JOIN_TIME, joinTime);
            entry.put(ChattingListHelper.FIELD_BADGE_CNT, 0L);
            getChatListRef(userSeq).document(chatId).set(entry);
        }
    }

    /**
     * The room's members other than the user: the local member table, with names and departments
     * from the local user table and photos from the live status.
     */
    public ArrayList<ChattingMember> getChattingRoomMember(String chatId) {
        ArrayList<ChattingMember> memberList = new ArrayList<>();
        for (ChatMember member : MyApplication.getDatabase().chatMemberDao().get(chatId)) {
            // The stored id is narrowed to int for the user lookups.
            int userSeq = (int) member.getUserId();
            if (LoginHelper.getSingleInstance().isMySeq(userSeq)) {
                continue;
            }
            HubTalkUser user = MyApplication.getDatabase().userDao().get(userSeq);
            // A member missing from the local user table gets an empty name and department. The
            // photo still comes from the live status.
            memberList.add(new ChattingMember("" + userSeq, user == null ? "" : user.getUserName(),
                    user == null ? "" : user.getDepart(), UserStatusHelper.getSingleInstance().getUserStatus("" + userSeq).getPhoto()));
        }
        return memberList;
    }
}
