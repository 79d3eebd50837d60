/*
 * Posts a single local notification with the alarm sound and a vibration, dated with the current
 * time as sub text. The no-argument form shows a fixed string and opens the splash screen, and the
 * text form opens the main activity. Both use notification id 0 and request code 0, so each call
 * replaces the helper's previous notification and updates the same pending intent.
 */
package upgrade;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.velvemex.hubtalk.MainActivity;
import com.velvemex.hubtalk.R;
import com.velvemex.hubtalk.SplashScreen;

import java.util.Date;

public class NotificationHelper {

    private static final String CHANNEL_ID = "HUBTALK2";
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void notification() {
        notification(context.getString(R.string.msg_run_app), SplashScreen.class);
    }

    public void notification(String text) {
        notification(text, MainActivity.class);
    }

    private void notification(String text, Class<?> activityClass) {

        Intent intent = new Intent(context, activityClass);
        // NEW_TASK is needed when the context is not an activity; CLEAR_TOP with SINGLE_TOP reuses
        // an existing instance of the target activity instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon_small)
                .setContentIntent(pendingIntent)
                .setSubText(TimeHelper2.time(new Date()))
                .setContentText(text)
                .setAutoCancel(true);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        builder.setSound(defaultSoundUri);

        // The pattern waits 1 ms, then vibrates for 1000 ms.
        long[] pattern = {1, 1000};
        builder.setVibrate(pattern);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android O and later a notification needs a channel, so this helper's channel is
        // created, with default importance, and attached to the builder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(CHANNEL_ID);
        }

        // The fixed id 0 means a later call replaces this notification instead of adding one.
        notificationManager.notify(0, builder.build());
    }
}
