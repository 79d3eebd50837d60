/*
 * Turns incoming Firebase Cloud Messaging pushes into local notifications, and saves each new push
 * token in shared preferences under "pushid". onMessageReceived drops pushes while no user is
 * logged in and tells the static listener about notice pushes before any mute setting is checked.
 * It then applies the user's preference flags for pushes, message text, sound and vibration, and
 * drops chat pushes for the room that is open. Remaining pushes record their key under
 * "pref.lastpushid" and go through getNotificationBuilder, which sets up the channel, plays the
 * sound and vibrates, and makes a tap open the splash screen with the push key and type.
 */
package service;

import activity.LoginHelper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import chatting.ChattingHelper;

import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.SplashScreen;
import com.velvemex.hubtalk.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import helper.Util;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import util.SharedPreferenceHelper;

public class MessagingService extends FirebaseMessagingService {

    private static final String tag = "MessagingService";

    /**
     * Assigned again on every push on Android O and later; only the channel from the most recent
     * push is kept here.
     */
    NotificationChannel channel;
    private static final String NOTIFICATION_ID = "HubTalk";
    private static final String NOTICIFATION_NAME = "HUBTALK";
    // Seconds since the epoch, folded into int range, start the count that numbers the pushes
    private static final AtomicInteger lastNotificationNo = new AtomicInteger((int) (new Date().getTime() / 1000L % Integer.MAX_VALUE));

    public interface IMessagingServiceListener {
        void onNoticeReceived();
    }

    /**
     * Values compared against the "type" field of the data payload: "1" is a chat text, "2" a chat
     * file and "3" a notice.
     */
    public static final String PUSHTYPE_CHAT_TEXT = "1";
    public static final String PUSHTYPE_CHAT_FILE = "2";
    public static final String PUSHTYPE_NOTICE = "3";

    /**
     * One listener for the whole process; setListener replaces any earlier one, and null means no
     * one is told about notices.
     */
    private static IMessagingServiceListener listener;
    public static void setListener(IMessagingServiceListener listener) {
        MessagingService.listener = listener;
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Util.print(tag, "onNewToken", token);
        // FCM calls this when a token is first issued or rotated, so the stored "pushid" always
        // holds the latest token.
        SharedPreferenceHelper.getInstance().setSharedPreference("pushid", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Util.print(tag, ">>> onMessageReceived messageData");

        // While no user is logged in, a push neither notifies nor reaches the listener.
        if(message == null || LoginHelper.getSingleInstance().getLoginUser() == null)
            return;

        Map<String, String> messageData = message.getData();

        Util.print(tag, "onMessageReceived messageData : " + messageData);

        String type = messageData.get("type");

        // The notice listener runs even when pushes are switched off, because this call comes
        // before the "is_push_off" check.
        if (type.equals(PUSHTYPE_NOTICE) && listener != null)
            listener.onNoticeReceived();

        if(SharedPreferenceHelper.getInstance().getBooleanPreference("is_push_off"))
            return;

        String key = messageData.get("key");
        String message_text = messageData.get("value");

        String title = messageData.get("title");

        if(TextUtils.isEmpty(title))
            title = getApplicationContext().getString(R.string.app_name);

        // "is_message_off" hides chat content: chat text and file pushes show a generic string
        // instead of the payload's "value", while notices keep their text.
        if(SharedPreferenceHelper.getInstance().getBooleanPreference("is_message_off")) {

            if(type.equals(PUSHTYPE_CHAT_TEXT) || type.equals(PUSHTYPE_CHAT_FILE))
                message_text = getString(com.velvemex.hubtalk.R.string.msg_new_message);
        }

        // For chat pushes the key is compared with the open room's id, so the key identifies a
        // chat room.
        if (type.equals(PUSHTYPE_CHAT_TEXT) || type.equals(PUSHTYPE_CHAT_FILE)) {

            String chatId = ChattingHelper.getSingleInstance().getCurrentChattingId();
            if (!TextUtils.isEmpty(chatId) && chatId.equals(key)) {
                // 이미 해당 방안에 있는 상태면 푸시수신 무시
                return;
            }
            SharedPreferenceHelper.getInstance().setSharedPreference("pref.lastpushid", key);

        } else {
            // Non-chat pushes store an empty string, so a room key from an earlier chat push is
            // not left behind.
            SharedPreferenceHelper.getInstance().setSharedPreference("pref.lastpushid", "");
        }

        Context context = MyApplication.getContext();

        // Each push takes its own number as notification id and request code, so none replaces
        // another or opens another's room.
        int notificationNo = lastNotificationNo.incrementAndGet();
        NotificationCompat.Builder builder = getNotificationBuilder(context, type, key, notificationNo);

        builder.setSmallIcon(com.velvemex.hubtalk.R.drawable.icon_small);
        builder.setContentTitle(title);
        builder.setContentText(message_text);

        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message_text));
        // The notification itself makes no sound; sound and vibration were already produced in
        // getNotificationBuilder according to the user's settings.
        builder.setNotificationSilent();

        NotificationManager notificationManager = getNotificationManager(context);
        notificationManager.notify(notificationNo, builder.build());
    }

    private NotificationCompat.Builder getNotificationBuilder(Context context, String type, String key, int iRequestCode) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(NOTIFICATION_ID, NOTICIFATION_NAME, NotificationManager.IMPORTANCE_DEFAULT);

            // Notice pushes get no badge. Chat pushes get a badge and lights, with the channel's
            // own sound and vibration turned off, because playSound and vibrate supply them.
            if(type.equals(PUSHTYPE_NOTICE)) {
                channel.setShowBadge(false);
            } else {
                channel.setShowBadge(true);
                channel.enableLights(true);
                channel.setSound(null, null);
                channel.enableVibration(false);
            }
            getNotificationManager(context).createNotificationChannel(channel);
        }

        // Sound and vibration happen while the builder is made, before notify is called, and each
        // can be switched off on its own.
        if(!SharedPreferenceHelper.getInstance().getBooleanPreference("is_sound_off"))
            playSound();

        if(!SharedPreferenceHelper.getInstance().getBooleanPreference("is_vibrate_off"))
            vibrate(1000);

        // Tapping opens the splash screen, which receives the room key and push type as extras.
        Intent intent = new Intent(context, SplashScreen.class);
        intent.putExtra("PUSH_KEY", key);
        intent.putExtra("PUSH_TYPE", type);

        // Extras are not part of a PendingIntent's identity, so with a shared request code
        // FLAG_UPDATE_CURRENT would rewrite the extras of an earlier notification's intent.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, iRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_ID);

        builder.setColor(ContextCompat.getColor(context, com.velvemex.hubtalk.R.color.colorPrimaryDark));
        builder.setContentIntent(pendingIntent);
        // Local-only keeps the notification off bridged devices, and auto-cancel removes it once
        // tapped.
        builder.setLocalOnly(true);
        builder.setAutoCancel(true);

        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);

        return builder;
    }

    /**
     * Plays a sound bundled in the app on the notification stream, with a new player for each
     * call. Any failure while loading or starting is caught and ignored, so a push never fails
     * because of its sound.
     */
    public static void playSound() {

        try {

            Uri soundUri = Uri.parse("android.resource://com.velvemex.hubtalk/2131689472");
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(MyApplication.getContext(), soundUri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            // prepare() loads the sound synchronously on the calling thread before playback
            // starts.
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (Exception e) {
        }
    }

    /**
     * Vibrates for the given number of milliseconds, for example 1000 for a push; does nothing if
     * the device returns no vibrator service.
     */
    public static void vibrate(int milliSecond) {
        Vibrator vib = (Vibrator) MyApplication.getContext().getSystemService(VIBRATOR_SERVICE);
        if (vib != null) {
            vib.vibrate(milliSecond);
        }
    }

    private static NotificationManager getNotificationManager(Context context) {
        return  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Removes every notification this app has posted, including those from NotificationHelper.
     */
    public static void resetNotification(Context context) {
        getNotificationManager(context).cancelAll();
    }
}
