package upgrade.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import activity.BeaconSettingActivity;
import activity.LoginHelper;

import com.velvemex.hubtalk.R;

import host.AppHost;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.DoorController;
import stubserver.HubServer;

import upgrade.Const;

import util.SharedPreferenceHelper;

/**
 * Kim (Velvemex) is logged in on a phone with Bluetooth LE. Her company's beacons (stubs/server/data.json):
 * 00:11:22:33:44:55 at HQ-Lobby, whose door is IoT device 7, and 00:11:22:33:44:66 at HQ-Lab, with no door.
 * The beacons are played by the test, which hands the service what the library would report.
 */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private static final String LOBBY = "00:11:22:33:44:55", LAB = "00:11:22:33:44:66";
    private static final int NEAR = -65, FAR = -90;   // rssi at tx power -59: about 1.4 m and 8 m
    /**
     * The callbacks below are handed this region, the one MyBeacon gives the service to monitor.
     */
    private static final Region REGION = MyBeacon.getRegion();

    private final Application app = ApplicationProvider.getApplicationContext();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final AppHost host = new AppHost(false);
    private HubServer server;
    private DoorController door;
    private ServiceController<MainService> controller;
    private View statusView;

    @BeforeClass
    public static void bindServicesAsAndroidDoes() {
        // Robolectric then creates and binds the app's own services (AltBeacon's BeaconService, Paho's MqttService);
        // by default it hands bindService a null binder, which BeaconManager's first Messenger.send fails on
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void bindServicesAsRobolectricDoes() {
        // Other test classes in the same JVM get Robolectric's default of a null binder again.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Before
    public void login() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The toggle and distance tests change these two settings, so each test starts from the
        // defaults.
        SharedPreferenceHelper.getInstance().removeSharedPreference("checked");
        SharedPreferenceHelper.getInstance().removeSharedPreference("distance");
        // This port must match the one in the login address below.
        server = HubServer.start(7070, new File("stubs/server/data.json"));
        logIn();
    }

    private void logIn() {
        LoginHelper.getSingleInstance().requestLogin("kim@velvemex.example", HubServer.encrypt("kim1234"),
                "http://hub.example:7070/", "1", null);
        // Login is complete once the company seq has been stored.
        host.until(() -> !SharedPreferenceHelper.getInstance().getStringPreference("companyseq").isEmpty());
    }

    @After
    public void stop() throws Exception {
        if (MainService.getInstance() != null) MainService.stopService();
        destroyIfStopped();
        // BeaconManager is one instance per application. Notifiers from this test's service would
        // otherwise still receive callbacks in the next test.
        BeaconManager.getInstanceForApplication(app).removeAllMonitorNotifiers();
        BeaconManager.getInstanceForApplication(app).removeAllRangeNotifiers();
        if (door != null) door.stop();
        server.stop();
        newProcess();
    }

    @Test
    public void enteringNearAKnownBeaconChecksInAndLeavingChecksOut() {
        MainService service = start();

        enter(service, beacon(LAB, NEAR));
        host.until(() -> text().equals("At HQ-Lab"));
        // Notification 0 holds alerts and notification 1 holds the ongoing status line.
        assertEquals("Arrived at HQ-Lab", alert());

        leave(service);
        host.until(() -> alert().equals("Left HQ-Lab"));
        host.until(() -> text().equals("Velvemex"));
    }

    @Test
    public void checkInAtADoorAndTheDoorButtonOpenIt() throws Exception {
        door = DoorController.start("tcp://mqtt.broker.example:1883");
        MainService service = start();

        enter(service, beacon(LOBBY, NEAR));
        // Checking in at a location with a door opens it at once, and the status then returns to
        // the location.
        host.until(() -> text().equals("Door at HQ-Lobby opened"));
        host.until(() -> text().equals("At HQ-Lobby"));

        pressDoorButton();
        host.until(() -> text().equals("Door at HQ-Lobby opened"));
    }

    @Test
    public void lostConnectionIsShownAndRestored() {
        start();
        network(NetworkInfo.State.DISCONNECTED);
        host.until(() -> text().equals("No network connection"));
        network(NetworkInfo.State.CONNECTED);
        host.until(() -> text().equals("Connected over Wi-Fi"));
        host.until(() -> text().equals("Velvemex"));
    }

    @Test
    public void toggleOffEndsBeaconMonitoring() {
        SharedPreferenceHelper.getInstance().setSharedPreference("checked", true);
        MainService service = start();
        BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
        assertTrue(beacons.getMonitoredRegions().contains(REGION));

        // Turned off while a check-in the server did not take waits to be retried
        server.stop();
        // With the server down, this check-in fails and waits for a retry that the toggle must
        // also end.
        enter(service, beacon(LAB, NEAR));
        host.launch(new Intent(app, BeaconSettingActivity.class)).click(R.id.image_use);
        // Clicking the toggle makes the service stop itself; it does not stop only the monitoring.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        destroyIfStopped();
        host.pump(2000);
        assertTrue(beacons.getMonitoredRegions().isEmpty());
    }

    // Unknown and far beacons are passed over; a far one checks in once the set distance reaches it
    @Test
    public void onlyKnownBeaconsWithinTheSetDistanceCheckIn() {
        MainService service = start();

        // Notice the unknown address even though it is near. The lab is known but too far, so only
        // its distance is shown and no alert is posted.
        enter(service, beacon("00:11:22:33:44:99", NEAR), beacon(LAB, FAR));
        host.until(() -> text().startsWith("HQ-Lab: "));
        assertNull(shadowOf(notifications).getNotification(0));

        SeekBar distance = host.launch(new Intent(app, BeaconSettingActivity.class)).top().findViewById(R.id.seekBar);
        // Set the distance so far that the lab beacon at FAR now counts.
        distance.setProgress(9);
        // The region is already entered, so a new ranging result alone must trigger the check-in.
        service.didRangeBeaconsInRegion(Arrays.asList(beacon(LAB, FAR)), REGION);
        host.until(() -> text().equals("At HQ-Lab"));
    }

    // A location with no door may not open one; a door that does not answer is reported
    @Test
    public void doorWithoutPermissionOrAnswerIsReported() throws Exception {
        MainService service = start();
        enter(service, beacon(LAB, NEAR));
        host.until(() -> text().equals("At HQ-Lab"));
        pressDoorButton();
        host.until(() -> text().equals("You may not open the door at HQ-Lab"));

        leave(service);
        host.until(() -> text().equals("Velvemex"));
        enter(service, beacon(LOBBY, NEAR));
        host.until(() -> text().equals("Opening the door at HQ-Lobby…"));
        // MQTT connects and subscribes in real time; then no door answers within MqttRequest's ten seconds
        host.pump(2000).until(() -> text().equals("The door at HQ-Lobby does not respond"));

        // An answer after that is no longer listened for
        MqttClient late = new MqttClient("tcp://mqtt.broker.example:1883", MqttClient.generateClientId(), new MemoryPersistence());
        late.connect();
        // Topic of device 7, the lobby door, with the answer a door gives.
        late.publish(Const.clientTopic("7"), "open".getBytes(), 1, false);
        late.disconnect();
        host.pump(1000);
        assertEquals("The door at HQ-Lobby does not respond", text());
    }

    // Logged out, it asks the server nothing and checks no one in; a login starts attendance
    @Test
    public void aLoggedOutServiceWaitsForALogin() {
        LoginHelper.getSingleInstance().requestLogout(null);
        MainService service = create();
        // Logged out, the status shows N/A instead of a company.
        host.until(() -> text().equals("N/A"));
        logIn();
        host.until(() -> text().equals("Searching for beacons…")).until(() -> text().equals("Velvemex"));

        LoginHelper.getSingleInstance().requestLogout(null);
        enter(service, beacon(LAB, NEAR));
        host.pump();
        // No alert notification was ever posted, so no check-in took place.
        assertEquals("", alert());
    }

    // Pressed again while the first request still waits, the door's answer ends both
    @Test
    public void aDoorAnsweringTheSecondPressIsNotReportedSilentLater() throws Exception {
        MainService service = start();
        enter(service, beacon(LOBBY, NEAR));
        // The first request is sent (in real time) while no door listens
        host.until(() -> text().equals("Opening the door at HQ-Lobby…")).pump(1000);
        door = DoorController.start("tcp://mqtt.broker.example:1883");
        pressDoorButton();
        host.until(() -> text().equals("Door at HQ-Lobby opened"));

        List<String> shown = new ArrayList<>();
        // add always returns true, so this records every status text until the status is back at
        // the lobby.
        host.until(() -> shown.add(text()) && text().equals("At HQ-Lobby"));
        assertFalse(shown.contains("The door at HQ-Lobby does not respond"));
    }

    /** Starts the service as the app does with attendance on, and lets Android create it. */
    private MainService start() {
        MainService service = create();
        // The library reports the region's first state; the service searches, finds no beacon, shows the company
        host.until(() -> text().equals("Searching for beacons…")).until(() -> text().equals("Velvemex"));
        return service;
    }

    private MainService create() {
        MainService.startService();
        Intent intent;
        // Other services, such as the ones bound for AltBeacon and Paho, also queue start intents;
        // skip them. If the queue runs dry, getNextStartedService returns null and this fails with
        // a NullPointerException.
        do intent = shadowOf(app).getNextStartedService();
        while (!intent.getComponent().getClassName().equals(MainService.class.getName()));
        // Flags 0, start id 1: the first start, as Android would deliver it.
        controller = Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    /** Android destroys a service that has stopped itself. */
    private void destroyIfStopped() {
        // The controller is dropped either way so that stop() does not destroy it twice.
        if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) controller.destroy();
        controller = null;
    }

    /** What AltBeacon reports when the phone comes into the region and ranges these beacons. */
    private void enter(MainService service, Beacon... beacons) {
        fromLibrary(() -> {
            service.didEnterRegion(REGION);
            service.didDetermineStateForRegion(MonitorNotifier.INSIDE, REGION);
            service.didRangeBeaconsInRegion(Arrays.asList(beacons), REGION);
        });
    }

    private void leave(MainService service) {
        fromLibrary(() -> {
            service.didExitRegion(REGION);
            service.didDetermineStateForRegion(MonitorNotifier.OUTSIDE, REGION);
        });
    }

    /** AltBeacon calls back on its own worker thread, which has no Looper. */
    private static void fromLibrary(Runnable callbacks) {
        FutureTask<Void> call = new FutureTask<>(callbacks, null);
        new Thread(call).start();
        try {
            // Waits for the callbacks to finish. Any exception they throw is wrapped, so it fails
            // the test instead of dying unseen on the worker thread.
            call.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Beacon beacon(String address, int rssi) {
        // Every test beacon shares these identifiers; only the address and rssi differ, and the
        // address is what data.json assigns to a location.
        return new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1").setId3("1")
                .setTxPower(-59).setRssi(rssi).setBluetoothAddress(address).build();
    }

    /** The status line of the service's notification, as its RemoteViews show it. */
    private String text() {
        Notification shown = shadowOf(notifications).getNotification(1);
        if (shown == null) return "";
        // The layout is inflated once. Later polls reapply the newest RemoteViews onto that same
        // view tree.
        if (statusView == null) statusView = shown.contentView.apply(app, null);
        else shown.contentView.reapply(app, statusView);
        return ((TextView) statusView.findViewById(R.id.text)).getText().toString();
    }

    /** The text of the latest alert notification (check-in and check-out). */
    private String alert() {
        Notification shown = shadowOf(notifications).getNotification(0);
        // A notification without text gives the string "null" rather than "".
        return shown == null ? "" : String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private void pressDoorButton() {
        // Clicks the button on a fresh inflation of the current layout, so it fires the action the
        // service set last.
        shadowOf(notifications).getNotification(1).contentView.apply(app, null).findViewById(R.id.button).performClick();
    }

    private void network(NetworkInfo.State state) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true, state));
        // The service learns of the change only from this broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Leaves MainService's static flag as a new run of the app has it, for the tests that follow in this JVM. */
    private static void newProcess() throws Exception {
        // The field is private and static. Reflection resets it to false so that no stopped state
        // carries into the next test.
        Field stopped = MainService.class.getDeclaredField("stopped");
        stopped.setAccessible(true);
        stopped.set(null, false);
    }
}
