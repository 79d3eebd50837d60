/*
 * Runs as a foreground service that watches a beacon region, works out which known location a
 * nearby beacon belongs to, and reports arrival and departure to the login user's server. Region
 * monitoring callbacks switch short ranging bursts on and off, and each ranged beacon passes
 * through onBeacon, which looks up its Bluetooth address in regionByBeacon and may call
 * attendance. The token and the location list come from a chain of HTTP calls that init starts:
 * getAccessToken, then getLocationInfo, then a first short search. Every callback shares the
 * status field and one foreground notification, which setTitle and setText rewrite. An open
 * request can follow over MQTT, either from attendance or from the notification button.
 */
package upgrade.location;

import activity.LoginHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.velvemex.hubtalk.MainActivity;
import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import helper.Util;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

import upgrade.Const;
import upgrade.NetworkUtil;
import upgrade.NotificationHelper;
import upgrade.TimeHelper2;

import util.SharedPreferenceHelper;

public class MainService extends Service implements BootstrapNotifier, BeaconConsumer, RangeNotifier {
    private static final String tag = "MainService";
    /**
     * Set in onCreate and cleared by stop or onDestroy; every static entry point uses it to tell
     * whether the service is running.
     */
    private static MainService mainService;
    private static BeaconManager beaconManager;
    private static RegionBootstrap regionBootstrap;
    private static BackgroundPowerSaver backgroundPowerSaver;
    /**
     * True only after stop; start sets it back to false.
     */
    private static boolean stopped;
    /**
     * Distance threshold compared with beacon.getDistance() in onBeacon, which the beacon library
     * reports in meters; getDistance refreshes it from preferences.
     */
    private static int distance;

    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews remoteViews;
    private Beacon beacon;
    /**
     * Stays -1 until init's first search ends or onBeacon finds a known beacon. It then holds 0
     * (outside, or nothing known found) or 1 (inside); later region state reports overwrite it.
     * attendance chooses "out" or "in" from it, and setText hides the button while it is 0.
     */
    private int status = -1;
    private String token;
    /**
     * Maps a beacon's Bluetooth address to the location name from the list API; getLocationInfo
     * fills it and uninit empties it.
     */
    private HashMap<String, String> regionByBeacon = new HashMap<>();
    /**
     * Set on region entry and cleared on exit, so the delayed check in didExitRegion can tell
     * whether the region was entered again within five seconds.
     */
    private boolean approximate = false;

    private static final String CHANNEL_ID = "HUBTALK";

    /**
     * Returns false and does nothing if an instance already exists; on Android O and later the
     * started service must call startForeground soon after, which onCreate does.
     */
    public static boolean start(Context context) {
        if (mainService != null)
            return false;
        Intent intent = new Intent(context, MainService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        Util.print(tag, "Service started");
        stopped = false;
        return true;
    }

    public static boolean isChecked() {
        return SharedPreferenceHelper.getInstance().getBooleanPreference("checked");
    }

    public static void setChecked(boolean value) {
        SharedPreferenceHelper.getInstance().setSharedPreference("checked", value);
    }

    public static void startService() {
        if (mainService != null) {
            Util.print(tag, "Service is already running.");
            return;
        }
        start(MyApplication.getContext());
    }

    public static void stopService() {
        if (mainService == null) {
            Util.print(tag, "Service is already stopped.");
            return;
        }
        getInstance().stop();
    }

    public static boolean isStopped() {
        return stopped;
    }

    /**
     * Reads the stored threshold on each call; a value read as 0 is replaced by 5 and saved, so 0
     * is never kept as the threshold.
     */
    public static int getDistance() {
        distance = SharedPreferenceHelper.getInstance().getIntPreference("distance");
        if (distance == 0)
            setDistance(5);
        return distance;
    }

    public static void setDistance(int value) {
        distance = value;
        SharedPreferenceHelper.getInstance().setSharedPreference("distance", distance);
    }

    public static MainService getInstance() { return mainService; }

    /**
     * True only after onBeacon has matched a known beacon and status is 1; the notification button
     * acts only then.
     */
    public boolean isAvailable() {
        return status == 1 && beacon != null;
    }

    /**
     * Falls back to "N/A" when no user is logged in or the user has no company name;
     * getLocationInfo also sends this value as the region filter.
     */
    public String getCompany() {
        if (LoginHelper.getSingleInstance().getLoginUser()!=null && LoginHelper.getSingleInstance().getLoginUser().getCompanyName() != null) {
            return LoginHelper.getSingleInstance().getLoginUser().getCompanyName();
        }
        return "N/A";
    }

    /**
     * Needs a logged-in user, as does getLoginUserId; every API URL is this value with
     * "hubAPI/..." appended directly.
     */
    public String getServer() {
        return LoginHelper.getSingleInstance().getLoginUser().getHost();
    }

    public String getLoginUserId() {
        return LoginHelper.getSingleInstance().getLoginUser().getId();
    }

    public String getUserName() {
        if (LoginHelper.getSingleInstance().getLoginUser()!=null && LoginHelper.getSingleInstance().getLoginUser().getUserName() != null) {
            return LoginHelper.getSingleInstance().getLoginUser().getUserName();
        }
        return getString(R.string.msg_run_app);
    }

    /**
     * The current time in milliseconds, sent as the code parameter of the token request.
     */
    public long getLoginCode() {
        return System.currentTimeMillis();
    }

    public String getToken() { return token; }

    public String getBeacon() {
        return beacon == null ? null: beacon.getBluetoothAddress();
    }

    /**
     * Returns null when no beacon is held or its address is not in the list; the null-map branch
     * rebuilds the map and starts a new token request instead of answering.
     */
    public String getLocation() {
        if (beacon == null)
            return null;
        if (regionByBeacon == null) {
            regionByBeacon = new HashMap<>();
            getAccessToken();
            return null;
        }
        return regionByBeacon.get(beacon.getBluetoothAddress());
    }

    /**
     * Example: getApi("in") gives server + "hubAPI/appIOT.php?ac=in&userid=" + id + "&token=" +
     * token; these values go in unencoded, while callers encode the region they append.
     */
    private String getApi(String ac) {
        return getServer() + String.format("hubAPI/appIOT.php?ac=%s&userid=%s&token=%s", ac, getLoginUserId(), getToken());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Published first so static helpers and receivers can see the instance during the rest of
        // setup.
        mainService = this;
        // Builds the notification that startForeground and the beacon library both use under id 1,
        // so it must come before either call.
        createRemoteView();
        startForeground(1, notification);

        beaconManager = BeaconManager.getInstanceForApplication(this);
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(MyBeacon.getLayout()));
        // Scans from this foreground service under the same notification id, so no second
        // notification is added.
        beaconManager.enableForegroundServiceScanning(notification, 1);
        beaconManager.setEnableScheduledScanJobs(false);
        // A zero pause between 1100 ms scan periods keeps background scanning continuous.
        beaconManager.setBackgroundBetweenScanPeriod(0L);
        beaconManager.setBackgroundScanPeriod(1100L);
        // Binding leads to onBeaconServiceConnect, which registers this service as the range
        // notifier.
        beaconManager.bind(this);

        // Starts monitoring the region; its enter, exit and state callbacks come back to this
        // service.
        regionBootstrap = new RegionBootstrap(this, MyBeacon.getRegion());
        backgroundPowerSaver = new BackgroundPowerSaver(this);

        distance = getDistance();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Unregistered in onDestroy; the receiver shows network changes in the notification text.
        registerReceiver(networkChangeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Util.print(tag, "onDestroy");
        beaconManager.unbind(this);
        regionBootstrap.disable();
        unregisterReceiver(networkChangeReceiver);
        // Checked first so that a newer instance, if one was already published, is not cleared.
        if (mainService == this) mainService = null;
    }

    public void stop() {
        // Passing false leaves the notification in place instead of removing it along with the
        // foreground state.
        stopForeground(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel(CHANNEL_ID);
        }
        stopSelf();
        // Cleared at once rather than in onDestroy, so start can launch a new instance right away.
        mainService = null;
        Util.print(tag, "Service stopped");

        stopped = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onBeaconServiceConnect() {
        // Removing every notifier first keeps a repeated bind from registering this service twice.
        beaconManager.removeAllRangeNotifiers();
        beaconManager.addRangeNotifier(this);
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        // Each ranged beacon goes through onBeacon in turn; an empty batch does nothing.
        if (beacons.size() > 0) {
            for (Beacon beacon : beacons) {
                onBeacon(beacon);
            }
        }
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
        Util.print(tag, "didDetermineStateForRegion", "status=" + state, region.getUniqueId());
        // The first state report only triggers init, and the search that init starts then sets
        // status. Later reports store the library's region state directly, where 1 means inside
        // and 0 outside.
        if (status < 0) {
            init();
        }
        else {
            status = state;
        }
    }

    @Override
    public void didEnterRegion(Region region) {
        Util.print(tag, "didEnterRegion", region.toString());
        approximate = true;

        // Ranging runs for at most 30 seconds after entry; onBeacon stops it sooner when a beacon
        // comes within the threshold.
        startRanging();
        setText(getString(R.string.beacon_searching), 30000);
        new Handler(Looper.getMainLooper()).postDelayed(() -> stopRanging(), 30000);
    }

    @Override
    public void didExitRegion(Region region) {
        Util.print(tag, "didExitRegion", region.toString());
        approximate = false;

        // Acts only if no new entry has set approximate again within five seconds, so a short
        // drop-out does not report a departure.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!approximate) {
                stopRanging();
                if (getLocation() != null) {
                    new NotificationHelper(this).notification(getString(R.string.beacon_out, getLocation()));
                    // attendance sends "out" only if status is 0 at this point; the region state
                    // callback is what sets it.
                    attendance();
                }
            }
        }, 5000);
    }

    public void onBeacon(Beacon beacon) {
        // The beacon is kept only if its address maps to a known location; otherwise it is dropped
        // again, so getBeacon returns null and isAvailable returns false.
        this.beacon = beacon;
        Util.print(tag, "Ranging " + beacon.getBluetoothAddress() + " " + beacon.getBluetoothName());

        if (getLocation() == null) {
            this.beacon = null;
            return;
        }

        // During the first search (status -1), the first known beacon marks the service inside and
        // ends the search without sending attendance.
        if (status < 0) {
            status = 1;
            stopRanging();
            setText(getString(R.string.beacon_in, getLocation()));
        } else {
            setText(getString(R.string.beacon_distance, getLocation(), beacon.getDistance()));
            // Example: with the default threshold 5, a reading of 4.2 stops ranging, posts a
            // notification and sends attendance, while 6.0 only updates the distance shown.
            if (beacon.getDistance() <= distance) {
                stopRanging();
                new NotificationHelper(this).notification(getString(R.string.beacon_approximate, getLocation()));
                attendance();
            }
        }
    }

    private void startRanging() {
        // Checked first so a call made while already ranging does nothing; the check after the
        // call only logs whether the library accepted the region.
        if (beaconManager.getRangedRegions().contains(MyBeacon.getRegion()))
            return;
        try {
            beaconManager.startRangingBeaconsInRegion(MyBeacon.getRegion());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (beaconManager.getRangedRegions().contains(MyBeacon.getRegion()))
            Util.print(tag, "startRanging OK");
        else
            Util.print(tag, "startRanging Fail");
    }

    private void stopRanging() {
        if (!beaconManager.getRangedRegions().contains(MyBeacon.getRegion()))
            return;
        try {
            beaconManager.stopRangingBeaconsInRegion(MyBeacon.getRegion());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (beaconManager.getRangedRegions().contains(MyBeacon.getRegion()))
            Util.print(tag, "stopRanging Fail");
        else
            Util.print(tag, "stopRanging OK");

        // If stopping ends the first search with no known beacon found, the service settles on
        // outside (0) and shows the company.
        if (status < 0) {
            status = 0;
            setText(getCompany());
        }
    }

    /**
     * Receives taps on the notification button and acts only while a known beacon is held and the
     * service is inside.
     */
    public static class ButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getInstance() != null && getInstance().isAvailable())
                getInstance().openRequest();
        }
    }

    private void createRemoteView() {
        Intent intent = new Intent(MainService.this, MainActivity.class);
        // Tapping the notification body opens MainActivity; the button is wired separately to
        // ButtonReceiver below.
        PendingIntent pendingIntent = PendingIntent.getActivity(MainService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_service);
        remoteViews.setTextViewText(R.id.title, "");
        remoteViews.setTextViewText(R.id.text, "");
        remoteViews.setTextViewText(R.id.time, "");
        remoteViews.setOnClickPendingIntent(R.id.button,
                PendingIntent.getBroadcast(this, 0, new Intent(this, ButtonReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only on O and later; low importance shows the ongoing notification
            // without sound.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        // The same remoteViews object stays attached, so setTitle and setText change it and post
        // again under id 1 to update the notification in place.
        notification = builder
                .setSmallIcon(R.drawable.icon_small)
                .setContent(remoteViews)
                .setContentIntent(pendingIntent)
                .build();
    }

    /**
     * Also stamps the current time; any exception is printed and swallowed, so a failed update
     * does not reach the caller.
     */
    public void setTitle(String text) {
        try {
            remoteViews.setTextViewText(R.id.title, text);
            remoteViews.setTextViewText(R.id.time, TimeHelper2.time(new Date()));
            notificationManager.notify(1, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setText(String text) {
        try {
            remoteViews.setTextViewText(R.id.text, text);
            remoteViews.setTextViewText(R.id.time, TimeHelper2.time(new Date()));
            // Resource 0 clears the button image, hiding the open action while outside or without
            // a beacon.
            if (status == 0 || beacon == null)
                remoteViews.setImageViewResource(R.id.button, 0);
            else
                remoteViews.setImageViewResource(R.id.button, R.drawable.ic_lock_open);
            notificationManager.notify(1, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows a message for a while, then falls back to the current location or company
    private void setText(String msg, long millisVisible) {
        setText(msg);
        // The fallback text is chosen when the delay ends, so it reflects the location and status
        // at that moment.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (getLocation() == null || status == 0)
                setText(getCompany());
            else
                setText(getString(R.string.beacon_in, getLocation()));
        }, millisVisible);
    }

    /**
     * Called on the first region state report; getAccessToken continues into getLocationInfo and
     * the first search.
     */
    public void init() {
        setTitle(getUserName());
        setText(getCompany());
        getAccessToken();
    }

    // Logged out, the service knows no locations and holds no token until the next login's init
    public void uninit() {
        beacon = null;
        token = null;
        // Clearing the map rather than nulling it keeps getLocation and getLocationInfo on their
        // normal path once a new token arrives.
        regionByBeacon.clear();
        setTitle("");
        setText("");
    }

    // Retries the failed task (1: location list, 2: attendance, 3: open request) unless offline or stopped
    private void onError(String error, int task) {
        // Runs five seconds later, and an instance stopped or replaced in the meantime drops the
        // retry. A repeated failure while online goes through here again, so the retry recurs
        // every five seconds.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (mainService != this)
                return;
            // NetworkUtil status 0 means no connection, so the error is shown for ten seconds
            // instead of retrying.
            if (NetworkUtil.getConnectivityStatus(mainService) == 0)
                setText(error, 10000);
            else if (task == 1)
                getLocationInfo();
            else if (task == 2)
                attendance();
            else if (task == 3)
                openRequest();
        }, 5000);
    }

    /**
     * Skipped when no user is logged in. Example: user id 42 requests server +
     * "hubAPI/tokenRequest.php?id=42&code=" + the current milliseconds.
     */
    private void getAccessToken() {
        if (LoginHelper.getSingleInstance().getLoginUser() == null)
            return;
        String query = String.format("id=%s&code=%s", getLoginUserId(), getLoginCode());
        String url = getServer() + "hubAPI/tokenRequest.php?" + query;
        new HttpRequest(this, url, (result, error) -> {
            if (error != null) {
                token = null;
                setText(error, 10000);
            }
            else if (Util.jsonString(result, "result").equals("1")) {
                // Only a result of "1" counts as success; every later API URL then carries this
                // token, and the location list is fetched next.
                token = Util.jsonString(result, "token");
                getLocationInfo();
            }
            else {
                // Any other result clears the token, so attendance refuses to run until a new
                // token arrives.
                token = null;
                setText(Util.jsonString(result, "msg"), 10000);
            }
        });
    }

    public void getLocationInfo() {
        if (regionByBeacon == null) {
            regionByBeacon = new HashMap<>();
            getAccessToken();
            return;
        }

        // Asks for the locations of the login user's company, with the company name URL-encoded.
        String url = getApi("list") + "&region=" + Uri.encode(getCompany());
        new HttpRequest(this, url, (result, error) -> {
            if (error != null) {
                onError(error, 1);
                return;
            }

            String list = Util.jsonString(result, "list");
            // The "list" field holds JSON array text that Gson turns into LocationInfo objects; a
            // null result leaves the map empty.
            List<LocationInfo> locations = new Gson().fromJson(list, new TypeToken<List<LocationInfo>>() {}.getType());

            // The map is replaced, not merged; if two entries share a beacon address, the later
            // one wins.
            regionByBeacon.clear();
            if (locations != null) for (LocationInfo item : locations) {
                regionByBeacon.put(item.getBeacon(), item.getRegion());
            }
            Util.print(tag, regionByBeacon.toString());

            // On the first load only, ranging runs for five seconds; stopRanging then sets status
            // to 0 if onBeacon found nothing.
            if (status < 0) {
                startRanging();
                setText(getString(R.string.beacon_searching));
                new Handler(Looper.getMainLooper()).postDelayed(() -> stopRanging(), 5000);
            }

        });
    }

    private void attendance() {
        if (token == null) {
            setText("No access token", 10000);
            return;
        }
        // Sends "out" when status is 0 and "in" otherwise, together with the encoded current
        // location.
        String url = getApi(status == 0 ? "out" : "in") + "&region=" + Uri.encode(getLocation());
        new HttpRequest(this, url, 10000, (result, error) -> {
            if (error != null) {
                onError(error, 2);
            }
            else if (Util.jsonString(result, "result").equals("0"))
                setText(Util.jsonString(result, "msg"), 10000);

            else if (status > 0) {
                // When inside, a non-empty "iot" value leads to an MQTT open request one second
                // after the open_request text is shown.
                String iot = Util.jsonString(result, "iot");
                if (iot.isEmpty())
                    setText(getString(R.string.beacon_in, getLocation()));
                else {
                    setText(getString(R.string.open_request, getLocation()));
                    new Handler(Looper.getMainLooper()).postDelayed(() -> openRequest(iot), 1000);
                }
            }
            else {
                // Outside, a successful reply puts the company text back.
                setText(getCompany());
            }
        });
    }

    /**
     * Asks the server with the beacon's Bluetooth address; an empty "iot" value is shown as not
     * permitted, and any other value continues over MQTT.
     */
    private void openRequest() {
        if (getLocation() == null) {
            setText(getCompany());
            return;
        }
        setText(getString(R.string.open_request, getLocation()));
        String url = getApi("open") + "&beacon=" + getBeacon();
        new HttpRequest(this, url, 10000, (result, error) -> {
            if (error != null) {
                onError(error, 3);
                return;
            }

            String iot = Util.jsonString(result, "iot");
            if (iot.isEmpty()) {
                setText(getString(R.string.open_not_permitted, getLocation()), 10000);
            } else {
                openRequest(iot);
            }
        });
    }

    /**
     * Publishes "open" to the topic built from iot and waits on the reply topic. Only a reply of
     * exactly "open" counts as done, so MqttRequest's timeout and error texts show as not
     * responding.
     */
    private void openRequest(String iot) {
        if (getLocation() == null) {
            setText(getCompany());
            return;
        }
        new MqttRequest(this, Const.serverTopic(iot), Const.clientTopic(iot), "open", result -> {
            if ("open".equals(result)) {
                setText(getString(R.string.open_done, getLocation()), 10000);
            } else {
                setText(getString(R.string.open_not_respond, getLocation()), 10000);
            }
        });
    }

    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Read as a number: 0 offline, 1 Wi-Fi, 2 mobile, which is how the branches below
            // treat it.
            int connectivityStatus = NetworkUtil.getConnectivityStatusString(context);
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // The offline text stays until the next update; the connected texts show for two
                // seconds before falling back.
                if (connectivityStatus == 0) {
                    setText(getString(R.string.msg_disconnected));
                }
                else if (connectivityStatus == 1) {
                    setText(getString(R.string.msg_connected_wifi), 2000);
                }
                else if (connectivityStatus == 2) {
                    setText(getString(R.string.msg_connected_mobile), 2000);
                }
            }
        }
    };
}
