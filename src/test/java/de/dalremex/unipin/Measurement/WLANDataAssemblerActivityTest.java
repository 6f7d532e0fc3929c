/*
 * Tests WLANDataAssemblerActivity, which records WLAN scans at a map position and exports them as
 * fingerprint XML under UniPIN/Measurement on external storage. Each test fakes Wi-Fi scan results
 * where needed, creates LocalizationService beside the activity, and starts a three-scan recording
 * with the room, position and device extras. It then steps the main looper until the activity
 * finishes or shows a dialog. The tests cover the exported content, the choice offered when the
 * file name already exists, cancelling a recording that gets no scans, and the rotation derived
 * from two gyroscope events.
 */
package de.dalremex.unipin.Measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import de.dalremex.unipin.Localization.LocalizationService;
import de.dalremex.unipin.Localization.SensorInformation;
import de.dalremex.unipin.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class WLANDataAssemblerActivityTest {

    /**
     * Only startScanning creates the service, and tearDown destroys it when it is set so it does
     * not outlive the test.
     */
    private ServiceController<LocalizationService> service;
    private File dir;

    @Before
    public void setUp() {
        // The export needs mounted external storage, and the tests read the files from this
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(Environment.getExternalStorageDirectory(), "UniPIN/Measurement");
    }

    @After
    public void tearDown() {
        // Posted main-thread work runs before the service is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        if (service != null)
            service.destroy();
    }

    private void startScanning() {
        Context app = RuntimeEnvironment.getApplication();
        List<ScanResult> scan = new ArrayList<ScanResult>();
        // There are two access points on one channel. The stronger one, at -63, is the one whose
        // lines the export test counts.
        scan.add(ShadowScanResult.newInstance("UPB", "02:00:00:00:00:01", "", -73, 2412));
        scan.add(ShadowScanResult.newInstance("UPB", "02:00:00:00:00:02", "", -63, 2412));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(scan);
        // the map screen keeps the localization service running behind the (dialog) activity
        service = Robolectric.buildService(LocalizationService.class).create();
    }

    /** Starts the activity as IndoorNavMap.openWda does and records three scans. */
    private WLANDataAssemblerActivity record() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WLANDataAssemblerActivity.class);
        intent.putExtra("de.dalremex.unipin.WDA_Longitude", 8.7678616);
        intent.putExtra("de.dalremex.unipin.WDA_Latitude", 51.708889);
        intent.putExtra("de.dalremex.unipin.WDA_Floor", 0);
        intent.putExtra("de.dalremex.unipin.WDA_Zoom", 3);
        intent.putExtra("de.dalremex.unipin.WDA_HardwareType", "robolectric robolectric");
        intent.putExtra("de.dalremex.unipin.WDA_HardwareID", "Anonymous");
        intent.putExtra("de.dalremex.unipin.WDA_RoomID", "P7.2.05");
        WLANDataAssemblerActivity activity = Robolectric.buildActivity(WLANDataAssemblerActivity.class, intent).setup().get();
        assertEquals("P7.2.05", ((EditText) activity.findViewById(R.id.txtNodeName)).getText().toString());
        ((EditText) activity.findViewById(R.id.txtScans)).setText("3");
        activity.findViewById(R.id.bStart).performClick();
        return activity;
    }

    private void runUntil(WLANDataAssemblerActivity activity, boolean dialog) throws InterruptedException {
        // The loop stops early once the activity finishes, which it does after exporting. With
        // dialog set, it also stops as soon as any alert dialog exists. Otherwise it runs up to
        // 400 rounds with 50 ms sleeps.
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (dialog && ShadowAlertDialog.getLatestAlertDialog() != null)
                return;
            Thread.sleep(50);
        }
        assertTrue("measurement did not finish", activity.isFinishing() || dialog);
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void recordedScansAreExportedAsFingerprintXml() throws Exception {
        startScanning();
        WLANDataAssemblerActivity activity = record();
        runUntil(activity, false);
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // The file name starts with the room, longitude and latitude joined by underscores, and a
        // time part follows.
        assertTrue(files[0].getName(), files[0].getName().startsWith("P7.2.05_8.7678616_51.708889_"));
        String xml = read(files[0]);
        assertTrue(xml, xml.contains("<Smartphone HardwareType=\"robolectric robolectric\" HardwareID=\"Anonymous\""));
        // split returns one more part than there are matches, hence the minus one. Three requests
        // give four parts.
        assertEquals(3, xml.split("<SetFingerprintRequest ").length - 1);
        assertEquals(3, xml.split("<AP MAC=\"02:00:00:00:00:02\" strength=\"-63\"").length - 1);
        assertTrue(xml.contains("<Marker Floor=\"0\" X=\"8.7678616\" Y=\"51.708889\""));
    }

    @Test
    public void anExistingFileIsKeptWhenCreateNewIsChosen() throws Exception {
        // the export names its file by the second it is written: take the names of the next minute
        dir.mkdirs();
        // This follows the naming the export uses, with colons turned into dashes below so the
        // names match the export's exactly.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
        long now = System.currentTimeMillis();
        List<File> existing = new ArrayList<File>();
        // Sixty files, one per second starting now, take every name the export could choose within
        // the next minute. That forces the existing-file dialog.
        for (int s = 0; s < 60; s++) {
            String name = ("P7.2.05_8.7678616_51.708889_" + sdf.format(new Date(now + s * 1000L)) + "_Fingerprint.xml").replace(":", "-");
            File f = new File(dir, name);
            Files.write(f.toPath(), "old".getBytes(StandardCharsets.UTF_8));
            existing.add(f);
        }
        startScanning();
        WLANDataAssemblerActivity activity = record();
        // Waits for the dialog asking what to do about the existing file.
        runUntil(activity, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button chooses a new file. The export then writes a name ending in
        // _Fingerprint(1).xml and leaves all sixty old files unchanged.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(activity, false);
        for (File f : existing)
            assertEquals("old", read(f));
        File[] created = dir.listFiles((d, name) -> name.endsWith("_Fingerprint(1).xml"));
        assertEquals(1, created.length);
        assertTrue(read(created[0]).contains("<SetFingerprintRequests>"));
    }

    @Test
    public void cancelEndsARecordingThatGetsNoScans() throws Exception {
        // startScanning is not called, so there are no scan results and no LocalizationService,
        // and the recording never gets a WLAN sample.
        WLANDataAssemblerActivity activity = record();
        // The recording gets time to start before the broadcast is sent.
        Thread.sleep(200);
        // a step-offset reading of the same broadcast is no WLAN sample
        Intent steps = new Intent("de.dalremex.unipin.SensorInformation");
        steps.putExtra("de.dalremex.unipin.SensorInformation.Data", new SensorInformation(0.5, 0.5));
        activity.sendBroadcast(steps);
        shadowOf(Looper.getMainLooper()).idle();
        Button button = (Button) activity.findViewById(R.id.bStart);
        // While recording, the start button reads cancel, even after the non-WLAN broadcast.
        assertEquals(activity.getString(R.string.general_cancel), button.getText().toString());
        button.performClick();
        // The recording ends asynchronously, so this waits up to 100 × 50 ms for the button to
        // read start again.
        for (int i = 0; i < 100 && !button.getText().toString().equals(activity.getString(R.string.general_start)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.general_start), button.getText().toString());
        assertTrue(button.isEnabled());
        assertFalse(activity.isFinishing());
        // No file may be written, so the directory is either missing or empty.
        assertFalse(dir.exists() && dir.list().length > 0);
    }

    @Test
    public void gyroscopeRotationFollowsTheEventTimesOfALongRunningDevice() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyroscope);
        WLANDataAssemblerActivity activity = record();
        // Waits up to 2 s for a GyroscopeListener to be registered, because events sent earlier
        // would reach no listener.
        for (int i = 0; i < 100 && !shadowOf(sensors).getListeners().stream().anyMatch(l -> l instanceof GyroscopeListener); i++)
            Thread.sleep(20);
        long aDay = 86_400_000_000_000L; // the event clock after a day of uptime, in ns
        // Two events arrive 20 ms apart at a timestamp of one day. The rotation must come from
        // their difference: 1.5 rad/s × 0.02 s = 0.03 rad.
        for (long t : new long[] { aDay, aDay + 20_000_000L })
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                    .setTimestamp(t).setValues(new float[] { 1.5f, 0, 0 }).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.03, activity.positionX, 1e-4); // 1.5 rad/s for 20 ms
    }
}
