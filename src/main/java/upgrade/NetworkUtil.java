/*
 * Classifies the active network as offline, Wi-Fi or mobile and returns the matching int constant;
 * getConnectivityStatusString returns the same int, not text.
 */
package upgrade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    private static final int TYPE_NOT_CONNECTED = 0;
    private static final int TYPE_WIFI = 1;
    private static final int TYPE_MOBILE = 2;

    // 0: offline, 1: wifi, 2: mobile
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;
            if (info.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        // A connected network of any other type, such as Ethernet, also falls through to 0.
        return TYPE_NOT_CONNECTED;
    }

    // Same codes as getConnectivityStatus, for the network change receiver
    public static int getConnectivityStatusString(Context context) {
        return getConnectivityStatus(context);
    }
}
