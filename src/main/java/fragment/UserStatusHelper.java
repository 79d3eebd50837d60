/*
 * Keeps the local user-status table in step with the Firestore user_status collection and tells
 * registered listeners when a stored status changes. loadUserStatus attaches a snapshot listener,
 * replacing any earlier one; each modified document becomes a UserStatus, is dropped unless the
 * user is in the local user table or is the logged-in user, is inserted or updated, and then
 * triggers a notification posted to the UI thread. Listeners join and leave through add and remove
 * calls that lock the shared list. getUserStatus reads one stored status with a placeholder
 * fallback, and updateFireStoreInfo writes one field back.
 */
package fragment;

import activity.LoginHelper;

import com.velvemex.hubtalk.MyApplication;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import data.UserStatus;

import helper.FireBaseHelper;
import helper.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import upgrade.dao.HubTalkUserDao;
import upgrade.dao.UserStatusDao;

public class UserStatusHelper {
    private static final String tag = "UserStatusHelper";

    private static UserStatusHelper instance;
    /**
     * Held statically so each loadUserStatus call can remove the previous registration, leaving
     * one active snapshot listener.
     */
    private static ListenerRegistration userStatusEventListener;
    private final ArrayList<IUserStatusChangeListener> userStateChangeListeners =
            new ArrayList<IUserStatusChangeListener>();

    /**
     * Creates the single instance lazily, checking again inside the class lock so that two threads
     * do not both create it.
     */
    public static UserStatusHelper getSingleInstance() {
        if (instance == null) {
            synchronized (UserStatusHelper.class) {
                if (instance == null) {
                    instance = new UserStatusHelper();
                }
            }
        }

        return instance;
    }

    public interface IUserStatusChangeListener {
        void onStateChanged(String documentName);
    }

    /**
     * A listener already in the list is ignored, so repeated registration never produces double
     * callbacks.
     */
    public void addEventListener(IUserStatusChangeListener listener) {
        synchronized (userStateChangeListeners) {
            if (userStateChangeListeners.contains(listener)) {
                return;
            }

            userStateChangeListeners.add(listener);
        }
    }

    public void removeEventListener(IUserStatusChangeListener listener) {
        synchronized (userStateChangeListeners) {
            int size = userStateChangeListeners.size();
            if (size == 0) {
                return;
            }

            userStateChangeListeners.remove(listener);
        }
    }

    /**
     * Returns at once when nobody is registered; otherwise the listeners are called later on the
     * UI thread. An exception thrown by a listener is caught and ends that notification pass.
     */
    private void sendUserStateChangeEvent(final String documentName) {
        synchronized (userStateChangeListeners) {
            try {
                int size = userStateChangeListeners.size();

                if (size == 0) {
                    return;
                }

                MyApplication.getUiHandler().post(() -> {
                    try {
                        // This loop runs later on the UI thread, over a copy of the listeners
                        // present then.
                        for (IUserStatusChangeListener listener : new ArrayList<>(userStateChangeListeners)) {
                            if (listener != null) {
                                listener.onStateChanged(documentName);
                            }
                        }
                    } catch (Exception e) {
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    public static final String DEVICE_PC = "1";
    public static final String DEVICE_MOBILE = "2";
    public static final int STATUS_LOGIN = 1;
    public static final int STATUS_LOGOUT = 0;
    public static final String TB_USER_STATUS = "user_status";
    public static final String FIELDNAME_ISLOGIN = "isLogin";
    public static final String FIELDNAME_DEVICE = "device";
    public static final String FIELDNAME_INTRO = "intro";
    public static final String FIELDNAME_PHOTO = "photo";
    public static final String FIELDNAME_STATUS = "status";

    public void loadUserStatus() {
        if (userStatusEventListener != null) {
            userStatusEventListener.remove();
        }

        Util.print(tag, "addSnapshotListener", TB_USER_STATUS);

        // A snapshot with a null value, as when the listener reports an error, is ignored.
        userStatusEventListener = FireBaseHelper.getSingleInstance().getDatabase()
                .collection(TB_USER_STATUS)
                .addSnapshotListener((value, e) -> {
                    if (value == null) {
                        return;
                    }
                    HubTalkUserDao userDao = MyApplication.getDatabase().userDao();
                    UserStatusDao userStatusDao = MyApplication.getDatabase().userStatusDao();

                    List<DocumentChange> documentChanges = value.getDocumentChanges();
                    for (DocumentChange change : documentChanges) {
                        // Only MODIFIED changes are handled; Firestore reports documents in the
                        // first snapshot as ADDED, so rows are stored only for documents that
                        // change after listening starts.
                        if (change.getType() != DocumentChange.Type.MODIFIED) {
                            continue;
                        }

                        QueryDocumentSnapshot document = change.getDocument();

                        UserStatus changedStatus = new UserStatus();
                        // The document id is the user seq in text form.
                        changedStatus.setSeq(Util.getInt(document.getId()));
                        changedStatus.setDevice((String) document.get(FIELDNAME_DEVICE));
                        changedStatus.setIntro((String) document.get(FIELDNAME_INTRO));
                        // The cast to Long matches Firestore, which returns whole numbers as Long.
                        changedStatus.setIsLogin((Long) document.get(FIELDNAME_ISLOGIN));
                        changedStatus.setPhoto((String) document.get(FIELDNAME_PHOTO));
                        // Status is set only when the field exists, leaving the new object's
                        // default otherwise.
                        if (document.get(FIELDNAME_STATUS) != null) {
                            changedStatus.setStatus((Long) document.get(FIELDNAME_STATUS));
                        }

                        Util.print(tag, "addSnapshotListener", change.getType().toString(), Util.toJson(changedStatus));

                        // Only keep status for known users or the logged-in user
                        if (userDao.get(changedStatus.getSeq()) == null && !LoginHelper.getSingleInstance().isMySeq(changedStatus.getSeq())) {
                            continue;
                        }

                        // Inserts the first status seen for a user and updates it afterwards.
                        UserStatus storedStatus = userStatusDao.get(changedStatus.getSeq());
                        if (storedStatus == null) {
                            userStatusDao.insert(changedStatus);
                        } else {
                            userStatusDao.update(changedStatus);
                        }

                        sendUserStateChangeEvent(document.getId());
                    }
                });
    }

    /**
     * An unknown user gets an unsaved placeholder with the seq parsed from the argument and intro
     * "N/A", so callers never receive null.
     */
    public UserStatus getUserStatus(String userSeq) {
        UserStatusDao userStatusDao = MyApplication.getDatabase().userStatusDao();
        UserStatus userStatus = userStatusDao.get(userSeq);
        if (userStatus == null) {
            userStatus = new UserStatus();
            userStatus.setSeq(Util.getInt(userSeq));
            userStatus.setIntro("N/A");
        }

        return userStatus;
    }

    /**
     * Firestore's update changes only the named field and fails if the document does not exist;
     * the result is not observed here.
     */
    public void updateFireStoreInfo(String id, String field, Object value) {
        HashMap<String, Object> updates = new HashMap<>();
        updates.put(field, value);

        FireBaseHelper.getSingleInstance().getDatabase().collection(TB_USER_STATUS).document(id).update(updates);
    }
}
