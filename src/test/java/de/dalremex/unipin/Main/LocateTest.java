/*
 * Drives IndoorNavMap's locate action against a running LocalizationService and simulated WLAN
 * scans. startMap brings the map to its loaded state with StandInServer as its HTTP server and
 * clears the start and target markers. hear() sets the scan and creates the service on first use,
 * and locate() taps the action view and idles the main looper. Fixes arrive asynchronously, so
 * tests poll with runUntil for the room label, the signal icon or the route. stop() ends the
 * fling, then destroys the service and the activity, then stops the server.
 */
package de.dalremex.unipin.Main;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.dalremex.unipin.Localization.LocalizationService;
import de.dalremex.unipin.R;
import de.dalremex.unipin.routing.RouteNode;
import de.dalremex.unipin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static de.dalremex.unipin.Main.MapTestSupport.click;
import static de.dalremex.unipin.Main.MapTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Locating on the main screen: the locate item, a WLAN fix from the localization service shown
 * on the map, and the route start following the fix. The scans are those of the access points of
 * the shipped NavDataBase.byf.
 */
@RunWith(RobolectricTestRunner.class)
public class LocateTest {

	private StandInServer server;
	private Application app;
	private ActivityController<IndoorNavMap> controller;
	private IndoorNavMap map;
	private ServiceController<LocalizationService> service;

	@Before
	public void startMap() throws Exception {
		// The server is started and its address stored before the activity is created, so the map
		// reads the address when it starts.
		server = StandInServer.start(0, new File("src/main/mapdata"));
		StandInServer.trust();
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE).edit()
				.putString("de.dalremex.unipin.HttpServerAddress", server.url()).commit();
		MapTestSupport.newProcess();
		MapScrollApplication.loaderState = LocalizationMode.SLEEPING;
		// These markers are static, so a start or target left by an earlier test would otherwise
		// carry over into routing.
		MapScrollApplication.startMarker = MapScrollApplication.targetMarker = null;
		controller = Robolectric.buildActivity(IndoorNavMap.class).setup();
		map = controller.get();
		// The EULA dialog is answered first and the map download dialog second, the order in which
		// they appear.
		click(AlertDialog.BUTTON_POSITIVE); // EULA: accept
		click(AlertDialog.BUTTON_NEGATIVE); // map download: later
		// Also waits for the estimator, because locate and routing read
		// MapScrollApplication.localization.
		assertTrue(runUntil(() -> map.loadingView == null && MapScrollApplication.localization != null));
	}

	@After
	public void stop() {
		MapScrollApplication.flinging = false; // ends the scroll to the fix, as a touch does
		if (service != null)
			service.destroy();
		// Takes the activity through its lifecycle in order before it is destroyed.
		controller.pause().stop().destroy();
		server.stop();
	}

	/** The phone hears the six access points at these levels; the service starts (as IndoorNavMap asks). */
	private void hear(int... levels) {
		List<ScanResult> scan = new ArrayList<ScanResult>();
		for (int i = 0; i < levels.length; i++)
			scan.add(ShadowScanResult.newInstance("UPB", "02:00:00:00:00:0" + (i + 1), "", levels[i], 2412));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(scan);
		// The service is created only once. Later calls only swap the scan results, which the
		// running service picks up, as the unknown-scan check relies on.
		if (service == null)
			service = Robolectric.buildService(LocalizationService.class).create();
	}

	private View locate() {
		// The locate item has an action view, so the tap goes to that view rather than through
		// onOptionsItemSelected.
		View v = map.optionsMenu.findItem(R.id.action_locate).getActionView();
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return v;
	}

	private String notificationText() {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		return all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	private int signalIcon() {
		// Identifies the icon by the resource id its drawable was created from.
		return shadowOf(((ImageView) map.findViewById(R.id.signalquality)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void locateTapStartsAndSecondTapStopsAutoLocalization() {
		hear(); // nothing heard: no fix changes the icon
		View icon = locate();
		assertEquals(app.getString(R.string.localization_service_auto), notificationText());
		assertEquals(LocalizationMode.CONTINOUSLOCALIZATION, MapScrollApplication.loaderState);
		// A non-null animation is the blinking, and the second tap must clear it.
		assertNotNull(icon.getAnimation()); // blinks
		locate();
		assertEquals(app.getString(R.string.localization_service_active), notificationText());
		assertEquals(LocalizationMode.SLEEPING, MapScrollApplication.loaderState);
		assertNull(icon.getAnimation());
	}

	@Test
	public void fixShowsMarkerRoomFloorAndSignalQuality() throws Exception {
		// the fingerprint of the door of P7.3.01, one floor up
		hear(-80, -83, -92, -65, -68, -77);
		locate();
		// Polls because the fix arrives asynchronously from the service.
		assertTrue(runUntil(() -> "P7.3.01".equals(text(R.id.roomnumber_textview))));
		assertEquals(1, map.selectedMarker.floor);
		assertEquals(8.767716467803062, map.selectedMarker.longitude, 1e-9);
		// Floor offset 1 is labelled "3", the same label the floor-up button gives in
		// MapControlsTest.
		assertEquals("3", text(R.id.level_textview));
		assertEquals(1, MapScrollApplication.currentLevel.offset);
		// six matched access points: poor
		assertEquals(R.drawable.sat_poor, signalIcon());
		// access points the map data does not know: no fix
		List<ScanResult> unknown = new ArrayList<ScanResult>();
		// The BSSIDs 02:00:00:00:01:00 to …:05 differ from those in hear(), so none of them
		// matches the model.
		for (int i = 0; i < 6; i++)
			unknown.add(ShadowScanResult.newInstance("x", "02:00:00:00:01:0" + i, "", -60, 2412));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(unknown);
		assertTrue(runUntil(() -> signalIcon() == R.drawable.sat_fail));
	}

	@Test
	public void fixElsewhereMovesTheRouteStart() throws Exception {
		// a route from the current position (P7.2.05) up to P7.3.01
		MenuItem routing = map.optionsMenu.findItem(R.id.action_routing);
		// The target field may appear after the dialog does, so the wait checks for both the
		// dialog and etTarget.
		map.onOptionsItemSelected(routing);
		assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etTarget) != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.etTarget)).setText("P7.3.01");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The routing item is enabled again once the route has been computed.
		assertTrue(runUntil(() -> routing.isEnabled()));
		assertEquals("14[m]", text(R.id.route_textview));
		// the phone is now at the door of P7.2.07, 10 m further east
		hear(-77, -68, -65, -92, -83, -80);
		locate();
		assertTrue(runUntil(() -> "P7.2.07".equals(text(R.id.roomnumber_textview))));
		ArrayList<RouteNode> route = MapScrollApplication.localization.roomMap.routeSteps;
		// After the new fix, the first route node is at P7.2.07's longitude and the last is still
		// P7.3.01 on floor 1. Only the start moved, and the length grows from 14 to 24 m.
		assertEquals(8.768006732196937, route.get(0).marker.longitude, 1e-9);
		assertEquals(8.767716467803062, route.get(route.size() - 1).marker.longitude, 1e-9);
		assertEquals(1, route.get(route.size() - 1).marker.floor);
		assertEquals("24[m]", text(R.id.route_textview));
	}
}
