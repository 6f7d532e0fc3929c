/*
 * Drives the map screen end to end to file a map error report. Setup starts a StandInServer on the
 * shipped map data, writes its url into the app's server address preference and resets the app's
 * statics. It also copies the map file into the app's private UniPIN directory, all before the
 * activity is built, so the activity finds everything in place. The test long-presses the map,
 * picks the report entry, fills and sends the dialog, then checks the report the server received.
 * It then stops the server and checks that a second report keeps the dialog open with a
 * no-connection notice.
 */
package de.dalremex.unipin.Util;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;
import de.dalremex.unipin.standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Report a map error from the map's long-press menu to the server. */
@RunWith(RobolectricTestRunner.class)
public class ReportMapErrorTest {

	private StandInServer server;
	private Application app;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(0, new File("src/main/mapdata"));
		StandInServer.trust();
		app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the activity built later in the test already reads
		// this server address.
		app.getSharedPreferences("UNIPINprefs", 0).edit()
				.putString("de.dalremex.unipin.HttpServerAddress", server.url()).commit();
		// a new process: the app's statics outlive a test in this JVM
		MapScrollApplication.localization = null;
		MapScrollApplication.currentLevel = null;
		MapScrollApplication.loggedIn = false;
		MapScrollApplication.messenger = null;
		// Clearing dataLoaded makes IndoorNavMap load its data again instead of trusting what an
		// earlier test left behind.
		IndoorNavMap.dataLoaded = false;
		// the map file is in place, as after the map download
		Files.copy(new File("src/main/mapdata/ntnavmap.cmf").toPath(),
				new File(app.getDir("UniPIN", 0), "ntnavmap.cmf").toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Each round moves the main looper's clock 50 ms and also sleeps 50 ms of real time, so both
	 * posted UI work and background threads make progress. The count is millis / 50 rounded down:
	 * run(120) gives two rounds (100 ms), and anything under 50 does nothing.
	 */
	private static void run(int millis) throws InterruptedException {
		for (int i = 0; i < millis / 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** Long-presses the map and picks "report" in the menu; returns the report dialog. */
	private static AlertDialog openReportDialog(View mapView) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		// Down and up share the same downTime, and a second of run passes between them, long
		// enough for the map view to treat it as a long press at (100, 120).
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 120, 0));
		run(1000);
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 120, 0));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Index 2 is the third menu entry, the one that opens the report dialog. idle() runs the
		// work that shows it, so the next getLatestAlertDialog returns the report dialog rather
		// than the menu.
		shadowOf(menu).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void reportIsSentWithPlaceAndDescriptionAndAnswerShown() throws Exception {
		IndoorNavMap map = Robolectric.buildActivity(IndoorNavMap.class).setup().get();
		// The EULA must be accepted first; only then does the download prompt appear, which is
		// answered with "later".
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // EULA
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // later
		// Polls up to 100 times at about 100 ms each, roughly ten seconds, for the background load
		// to set localization.
		for (int i = 0; i < 100 && MapScrollApplication.localization == null; i++)
			run(100);
		assertTrue(MapScrollApplication.localization != null);

		AlertDialog report = openReportDialog(map.mapView);
		// Longitude and latitude are read back from the fields the dialog filled from the pressed
		// point. The server check therefore compares against what the dialog shows, without
		// converting the pixel in the test.
		String lon = ((EditText) report.findViewById(R.id.etReportMapErrorDialog_Lon)).getText().toString();
		String lat = ((EditText) report.findViewById(R.id.etReportMapErrorDialog_Lat)).getText().toString();
		((EditText) report.findViewById(R.id.etReportMapErrorDialog_DescriptionValue)).setText("No door here");
		report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(app.getString(R.string.reportmaperror_success), ShadowToast.getTextOfLatestToast());
		assertFalse(report.isShowing());
		// The list is read while holding the server object's monitor.
		synchronized (server) {
			assertEquals(1, server.reports.size());
			String got = server.reports.get(0);
			// The report text must begin with the layer name, carry " lon lat " exactly as shown
			// in the dialog, and end with ": " plus the description.
			assertTrue(got, got.startsWith("Student layer"));
			assertTrue(got, got.contains(" " + lon + " " + lat + " "));
			assertTrue(got, got.endsWith(": No door here"));
		}

		// without the server the dialog stays open and says so
		server.stop();
		// A fresh dialog is opened for the second attempt; its description stays empty and only
		// the connection failure is checked.
		report = openReportDialog(map.mapView);
		report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView info = report.findViewById(R.id.tvReportMapErrorDialog_Info);
		assertTrue(report.isShowing());
		assertEquals(View.VISIBLE, info.getVisibility());
		// The no-connection text is expected wrapped in one newline on each side.
		assertEquals("\n" + app.getString(R.string.reportmaperror_noconnection) + "\n", info.getText().toString());
	}
}
