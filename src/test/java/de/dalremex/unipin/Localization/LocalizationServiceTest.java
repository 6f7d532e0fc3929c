/*
 * Exercises LocalizationService through the broadcasts and system services it reacts to: WLAN
 * scans matched against NavDataBase.byf, GPS fixes, BLE beacon records resolved by StandInServer,
 * steps detected from simulated sensors, and fixes published to the server account. The
 * MapScrollApplication statics outlive each test, so setUp resets them before each service is
 * built. Tests send commands with command() and then poll: awaitFix watches
 * MapScrollApplication.unknownMarker, and awaitPosition watches the server's account table.
 * tearDown drains the main looper first, then destroys the service, then stops the server.
 */
package de.dalremex.unipin.Localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import de.dalremex.unipin.Friends.StandInUsers;
import de.dalremex.unipin.Main.LocalizationMode;
import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Network.HttpMapClient;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.XmlRequestBuilder;
import de.dalremex.unipin.standin.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class LocalizationServiceTest {

    private Application app;
    private ServiceController<LocalizationService> service;
    private StandInServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These are static fields that keep their values from one test to the next in the same
        // process, so each one is set back to its off state before a service reads it.
        MapScrollApplication.localization = null;
        MapScrollApplication.autoLocalizationActive = false;
        MapScrollApplication.modeSwitch = false;
        MapScrollApplication.loggedIn = false;
        MapScrollApplication.friendPositionNeeded = false;
        MapScrollApplication.loaderState = LocalizationMode.SLEEPING;
    }

    @After
    public void tearDown() {
        // Handles messages already posted to the main looper while the service is still alive,
        // before it is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        if (service != null)
            service.destroy();
        if (server != null)
            server.stop();
    }

    private void startService() {
        // create() runs only onCreate and sends no start command, so the service acts only on the
        // command and marker broadcasts the tests send.
        service = Robolectric.buildService(LocalizationService.class).create();
    }

    private void startServer() throws Exception {
        // The port is 0 and the address is read back through url() into the HTTP server
        // preference, so the code under test reaches this server instance.
        server = StandInServer.start(0, new File("src/main/mapdata"));
        StandInServer.trust();
        app.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE).edit()
                .putString("de.dalremex.unipin.HttpServerAddress", server.url()).commit();
    }

    private void command(String type) {
        Intent cmd = new Intent("de.dalremex.unipin.LocalizationServiceCommand");
        cmd.putExtra("de.dalremex.unipin.LocalizationCommand.Type", type);
        // The receiver runs on the main looper, so idle() makes it handle the command before the
        // caller checks the notification or the flags.
        app.sendBroadcast(cmd);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String notificationText() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Takes the most recently posted notification, so the assertions see the text set by the
        // last command. It throws if no notification has been posted.
        return all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Runs the main looper until the service stored a fix whose name starts with the prefix. */
    private Marker awaitFix(String prefix) throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 s. Each round idles the main looper so that results
        // posted from worker threads reach unknownMarker.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Marker m = MapScrollApplication.unknownMarker;
            if (m != null && m.name != null && m.name.startsWith(prefix))
                return m;
            Thread.sleep(50);
        }
        throw new AssertionError("no fix " + prefix + ", last: " + MapScrollApplication.unknownMarker.name);
    }

    private Location gpsFix(double lon, double lat, float accuracy) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLongitude(lon);
        loc.setLatitude(lat);
        loc.setAccuracy(accuracy);
        loc.setTime(System.currentTimeMillis());
        return loc;
    }

    /**
     * Resolved against the working directory once and shared by every test that loads the model.
     */
    private static final String NAV_DATA = new File("src/main/mapdata/NavDataBase.byf").getAbsolutePath();

    /** A scan hearing the six access points of NavDataBase.byf at the given levels. */
    static List<ScanResult> scan(int... levels) {
        // Access point i gets the BSSID 02:00:00:00:00:0(i+1) and the level levels[i] at 2412 MHz.
        // For example, scan(-73, -63, …) has 02:00:00:00:00:01 heard at -73 dBm and …:02 at -63
        // dBm.
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (int i = 0; i < levels.length; i++)
            results.add(ShadowScanResult.newInstance("UPB", "02:00:00:00:00:0" + (i + 1), "", levels[i], 2412));
        return results;
    }

    @Test
    public void wlanScansLocateTheRoomWhileAutoLocalizationIsOn() throws Exception {
        // setUp cleared the estimator, so this test installs and loads one before the service
        // starts.
        MapScrollApplication.localization = new LocationEstimator();
        assertTrue(MapScrollApplication.localization.loadModel(NAV_DATA));
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // the fingerprint of the door node of P7.2.05
        shadowOf(wm).setScanResults(scan(-73, -63, -73, -88, -78, -88));
        startService();
        // Straight after create, the notification shows the plain active text. The auto text below
        // appears only after StartAutoLocalization.
        assertEquals(app.getString(R.string.localization_service_active), notificationText());
        command("StartAutoLocalization");
        assertEquals(app.getString(R.string.localization_service_auto), notificationText());
        assertTrue(MapScrollApplication.autoLocalizationActive);
        // Waits until the estimator has matched the fingerprint to P7.2.05. The coordinates
        // asserted next are those of that door node.
        Marker m = awaitFix("P7.2.05");
        assertEquals(8.7678616, m.longitude, 1e-9);
        assertEquals(51.708889, m.latitude, 1e-9);
        assertEquals(0, m.floor);
        command("StopAutoLocalization");
        assertEquals(app.getString(R.string.localization_service_active), notificationText());
        assertFalse(MapScrollApplication.autoLocalizationActive);
    }

    @Test
    public void modelFindsTheFirstNodeAndRejectsAMissingFile() {
        LocationEstimator model = new LocationEstimator();
        // A missing file makes loadModel return false instead of throwing, and the same estimator
        // can still load a valid file afterwards.
        assertFalse(model.loadModel(new File("src/main/mapdata/none.byf").getAbsolutePath()));
        assertTrue(model.loadModel(NAV_DATA));
        // the fingerprint of node 0, the west end of the ground floor corridor
        PositionInfo fix = model.estimateLocation(new SensorInformation(scan(-57, -73, -80, -72, -88, -95)));
        assertEquals(8.767571335606124, fix.latitude, 1e-12);
        // A count of 6 means every access point in the scan was found in the model.
        assertEquals(6, model.matchedCount);
    }

    @Test
    public void gpsModeTurnsAccurateGpsFixesIntoMarkers() throws Exception {
        // GPS is switched on by command and WLAN switched off, so a marker whose name starts with
        // "GPS (" can only come from the simulated location.
        startService();
        command("StartAutoLocalization");
        // the indoor/outdoor switch sends these two (LocationModeListener)
        command("StartGPS");
        command("StopWLAN");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation delivers the fix only to listeners already registered, so the StartGPS
        // command must have been handled before this line.
        shadowOf(lm).simulateLocation(gpsFix(8.7702, 51.7085, 5f));
        Marker m = awaitFix("GPS (");
        assertEquals(8.7702, m.longitude, 1e-9);
        assertEquals(51.7085, m.latitude, 1e-9);
        assertEquals(0, m.floor);
    }

    @Test
    public void bleBeaconsArePositionedByTheServer() throws Exception {
        startServer();
        startService();
        command("StartAutoLocalization");
        command("StartBLE");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothAdapter.LeScanCallback callback = null;
        // LE scan registration is not assumed to be done when command() returns. The loop polls
        // the shadow adapter up to 100 times at 20 ms, about 2 s. If no callback appears, callback
        // stays null and the onLeScan call fails.
        for (int i = 0; i < 100 && callback == null; i++) {
            if (!shadowOf(adapter).getLeScanCallbacks().isEmpty())
                callback = shadowOf(adapter).getLeScanCallbacks().iterator().next();
            else
                Thread.sleep(20);
        }
        // iBeacon frame of the stand-in's beacon at P7.2.05 (stubs/beacons.txt)
        byte[] record = new byte[31];
        byte[] head = {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String uuid = "e2c56db5dffb48d2b060d0f5a71096e0";
        // Each pair of hex digits in uuid becomes one byte, written at offsets 9 to 24 just after
        // the header. The first pair goes to record[9].
        for (int k = 0; k < 16; k++)
            record[9 + k] = (byte) Integer.parseInt(uuid.substring(2 * k, 2 * k + 2), 16);
        record[29] = (byte) -59;
        // -60 is the rssi argument of onLeScan.
        callback.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, record);
        // The marker resolved by the server is the one whose name starts with "+". The assertion
        // below fixes that name as +P7.2.05.
        Marker m = awaitFix("+");
        assertEquals("+P7.2.05", m.name);
        assertEquals(8.7678616, m.longitude, 1e-9);
        assertEquals(51.708889, m.latitude, 1e-9);
        assertEquals(0, m.floor);
    }

    @Test
    public void stepsMoveTheLastFixAlongTheHeading() throws Exception {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        // All four sensor types are registered before the service is created, so its sensor
        // lookups find them.
        for (Sensor s : new Sensor[] {accel, magnetic, gyro, gravity})
            shadowOf(sm).addSensor(s);
        MapScrollApplication.stepLength = 0.75;
        startService();
        command("StartAutoLocalization");
        command("StartGPS");
        command("StopWLAN");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(gpsFix(8.7702, 51.7085, 5f));
        // The GPS fix supplies the starting point that the steps then move.
        awaitFix("GPS (");
        command("StartGYRO");
        // A real-time pause so the listeners registered in response to StartGYRO are in place
        // before any events arrive.
        Thread.sleep(300);
        // phone lying flat, top edge pointing east; gentle walking (sway below 1 m/s²), two steps a second
        long t = 1000000000L;
        for (int frame = 0; frame < 8; frame++) {
            // Each frame is 64 samples 20 ms apart, 50 Hz over 1.28 s. Eight frames give 10.24 s
            // of sensor time, and the looper is idled after each frame.
            for (int i = 0; i < 64; i++, t += 20000000L) {
                event(sm, gravity, t, 0f, 0f, 9.81f);
                event(sm, magnetic, t, -30f, 0f, -40f);
                event(sm, gyro, t, 0f, 0f, 0f);
                double phase = 2.0 * Math.PI * 2.0 * (t / 1e9);
                // Vertical acceleration swings ±0.9 m/s² around 9.9 at 2 Hz, giving about 20 peaks
                // in 10.24 s. At 0.75 m per step that is up to about 15 m, inside the 0.7–20 m
                // window asserted below.
                event(sm, accel, t, 0f, 0f, (float) (9.9 + 0.9 * Math.sin(phase)));
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Stops waiting once the longitude has passed the start by more than 1e-6°, the first
        // eastward move, or after about 15 s.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (MapScrollApplication.unknownMarker.longitude > 8.7702 + 1e-6)
                break;
            Thread.sleep(50);
        }
        Marker m = MapScrollApplication.unknownMarker;
        // Converts degree offsets to metres on a sphere of radius 6371000 m. One degree of
        // latitude is about 111195 m, and east distances are also scaled by cos 51.7085° ≈ 0.62.
        double north = (m.latitude - 51.7085) * 6371000.0 * Math.PI / 180.0;
        double east = (m.longitude - 8.7702) * 6371000.0 * Math.PI / 180.0 * Math.cos(Math.toRadians(51.7085));
        assertTrue("moved " + east + " m east", east > 0.7 && east < 20.0);
        // atan2(east, north) measures the angle clockwise from north, so 90° is due east. The
        // 70–100° range allows for drift.
        double heading = Math.toDegrees(Math.atan2(east, north));
        assertTrue("heading " + heading, heading > 70.0 && heading < 100.0);
        // The moved marker keeps its GPS name, so the steps moved the last fix rather than
        // producing a marker of another kind.
        assertTrue(m.name.startsWith("GPS ("));
    }

    /**
     * Sends one three-axis sample with a nanosecond timestamp straight to the registered
     * listeners.
     */
    private static void event(SensorManager sm, Sensor sensor, long t, float x, float y, float z) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setTimestamp(t).setValues(new float[] {x, y, z}).build());
    }

    @Test
    public void fixesArePublishedToFriendsWhenLoggedInAndSharing() throws Exception {
        startServer();
        String user = "alice";
        String id = IndoorNavMap.sha256(user);
        String credential = IndoorNavMap.sha256("secret");
        // Registers alice on the server first, so the service's position posts have an account to
        // update.
        new HttpMapClient(server.url()).postRequest(
                XmlRequestBuilder.buildRegisterUserRequest(id, credential, "mail", "pub", "priv"), "/usermanager");
        MapScrollApplication.activeAccount.username = user;
        MapScrollApplication.activeAccount.usernameHash = id;
        MapScrollApplication.activeAccount.passwordHash = credential;
        // Logged in, sharing and continuous mode are all set before startService, so the service
        // starts in that state.
        MapScrollApplication.loggedIn = true;
        MapScrollApplication.friendPositionNeeded = true;
        MapScrollApplication.loaderState = LocalizationMode.CONTINOUSLOCALIZATION;
        startService();

        publish(new Marker(8.7678, 51.7089, 2, "P7.2.05"));
        StandInServer.Account account = awaitPosition(id, "P7.2.05");
        assertEquals(8.7678, account.x, 1e-9);
        assertEquals(51.7089, account.y, 1e-9);
        assertEquals(2, account.floor);
        // a move east and south by the same amount is still a move
        publish(new Marker(8.7679, 51.7088, 2, "P7.2.06"));
        // awaitPosition matches the new room name, so the first published position cannot satisfy
        // this wait.
        account = awaitPosition(id, "P7.2.06");
        assertEquals(8.7679, account.x, 1e-9);
    }

    @Test
    public void afterLoginFixesArePublishedForAFriendWhoMaySeeUsThoughWeShowNoFriend() throws Exception {
        StandInUsers users = new StandInUsers("alice", "bob");
        server = users.server;
        users.requestFriendship("alice", "bob");
        users.accept("bob", "alice");
        // alice lets bob see her (2) and shows no friend on her map, so the login's poll brings no position
        users.setVisibility("alice", "bob", 2);
        users.login("alice");
        MapScrollApplication.loaderState = LocalizationMode.CONTINOUSLOCALIZATION;
        startService();

        publish(new Marker(8.7678616, 51.708889, 0, "P7.2.05"));
        // Only the latitude is compared here, because awaitPosition has already matched the room.
        assertEquals(51.708889, awaitPosition(StandInUsers.id("alice"), "P7.2.05").y, 1e-9);
    }

    /**
     * Broadcasts the marker as a localization update and idles, so the receiver has run before the
     * caller starts polling the server.
     */
    private void publish(Marker m) {
        Intent update = new Intent("de.dalremex.unipin.LocalizationManagerUpdate");
        update.putExtra("de.dalremex.unipin.Marker", m);
        app.sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the account table while holding the server's monitor and polls 200 times at 50 ms,
     * about 10 s. It matches on the room name, so an older position does not end a wait for a
     * newer one.
     */
    private StandInServer.Account awaitPosition(String id, String room) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            synchronized (server) {
                StandInServer.Account a = server.accounts.get(id);
                if (a != null && room.equals(a.room))
                    return a;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("position " + room + " not published");
    }
}
