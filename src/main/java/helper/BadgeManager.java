/*
 * Keeps a process-wide count of unread messages per chat room and of new notices, and announces
 * each change to registered listeners. Every setter updates its count, under a lock for the room
 * map, then posts one event naming the badge type to the UI handler. Listeners therefore run on
 * the main thread after the change and can read fresh totals from the getters. setBadgeView turns
 * a count into badge text.
 */
package helper;

import android.view.View;
import android.widget.TextView;

import com.velvemex.hubtalk.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Unread counts for the tab badges: one per chat room (their sum is the chat tab's count) and the
 * count of new notices. Listeners hear of every change on the UI thread.
 */
public class BadgeManager {
    public enum BadgeType {CHATTING, ALARM}

    public interface IBadgeCountChangeEventListener {
        void onBadgeCountChanged(BadgeType type);
    }

    /**
     * Volatile so the double-checked creation in getSingleInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile BadgeManager instance;

    private final HashMap<String, Long> chattingRoomBadges = new HashMap<>();
    private final ArrayList<IBadgeCountChangeEventListener> listeners = new ArrayList<>();
    private int newAlarmBadgeCount;

    public static BadgeManager getSingleInstance() {
        if (instance == null) {
            synchronized (BadgeManager.class) {
                if (instance == null) {
                    instance = new BadgeManager();
                }
            }
        }
        return instance;
    }

    public void addBadgeCountChangeEventListener(IBadgeCountChangeEventListener listener) {
        synchronized (listeners) {
            // Registering the same listener twice keeps one entry, so it is not called twice per
            // change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeBadgeCountChangeEventListener(IBadgeCountChangeEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Forgets every room count; the notice count stays.
     */
    public void initBadgeInfo() {
        synchronized (chattingRoomBadges) {
            chattingRoomBadges.clear();
        }
        sendBadgeCountChangeEvent(BadgeType.CHATTING);
    }

    public void setBadgeInfo(String chatId, long count) {
        synchronized (chattingRoomBadges) {
            chattingRoomBadges.put(chatId, count);
        }
        sendBadgeCountChangeEvent(BadgeType.CHATTING);
    }

    /**
     * Same as setBadgeInfo: the count replaces the stored one and is not added to it.
     */
    public void updateBadgeInfo(String chatId, long count) {
        setBadgeInfo(chatId, count);
    }

    public void deleteBadgeInfo(String chatId) {
        synchronized (chattingRoomBadges) {
            chattingRoomBadges.remove(chatId);
        }
        sendBadgeCountChangeEvent(BadgeType.CHATTING);
    }

    public long getChattingRoomBadge(String chatId) {
        synchronized (chattingRoomBadges) {
            Long count = chattingRoomBadges.get(chatId);
            // A room with no entry counts as 0.
            return count == null ? 0 : count;
        }
    }

    public long getChattingBadgeCount() {
        long total = 0;
        synchronized (chattingRoomBadges) {
            for (Long count : chattingRoomBadges.values()) {
                // Sums every room's count; with no rooms the total is 0.
                total += count;
            }
        }
        return total;
    }

    public int getNewAlarmBadgeCount() {
        return newAlarmBadgeCount;
    }

    public void setNewAlarmBadgeCount(int count) {
        newAlarmBadgeCount = count;
        sendBadgeCountChangeEvent(BadgeType.ALARM);
    }

    public void minusNewAlarmBadgeCount() {
        // Stops at 0: at 0 nothing changes and no event is sent.
        if (newAlarmBadgeCount > 0) {
            setNewAlarmBadgeCount(newAlarmBadgeCount - 1);
        }
    }

    /**
     * Hides the view for no count and shows at most "999+".
     */
    public void setBadgeView(TextView badgeView, int count) {
        if (count <= 0) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            // 1000 or more shows as "999+"; 5 shows as "5".
            badgeView.setText(count > 999 ? "999+" : "" + count);
        }
    }

    private void sendBadgeCountChangeEvent(BadgeType type) {
        MyApplication.getUiHandler().post(() -> {
            synchronized (listeners) {
                // Iterates a copy, so a listener that removes itself during the callback does not
                // disturb the loop.
                for (IBadgeCountChangeEventListener listener : new ArrayList<>(listeners)) {
                    listener.onBadgeCountChanged(type);
                }
            }
        });
    }
}
