/*
 * Each test starts a StandInServer, resets the statics a previous test may have left, and builds
 * IndoorNavMap. It then dismisses the EULA and download prompts, waits until the background load
 * has a room map, and gives the map view a Display as its surface. Tests open the routing dialog
 * from the options item, a dialog button or the long-press menu, submit it and wait for the
 * routing thread. The thread's end is seen as the routing item becoming enabled again. The route
 * is read from the room map's routeSteps. Teardown releases the surface and the activity before
 * stopping the server.
 */
package de.dalremex.unipin.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.dalremex.unipin.GUI.Display;
import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.DoublePoint;
import de.dalremex.unipin.Util.IntPair;
import de.dalremex.unipin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Routing as a user runs it on the main screen, over the shipped map data (src/main/mapdata,
 * served by the stand-in): options item "routing", the routing dialog, the long-press menu.
 * The current position is the app's default marker, room P7.2.05 on floor 0.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

	private StandInServer server;
	/**
	 * Kept so teardown can pause, stop and destroy the same activity the tests used.
	 */
	private ActivityController<IndoorNavMap> controller;
	private IndoorNavMap map;
	/** The routing item that was tapped; the routing thread enables it again when it ends. */
	private MenuItem routingItem;

	@Before
	public void startApp() throws Exception {
		server = StandInServer.start(0, new File("src/main/mapdata"));
		StandInServer.trust();
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("UNIPINprefs", 0).edit()
				.putString("de.dalremex.unipin.HttpServerAddress", server.url()).commit();
		// a new process: nothing loaded, no route, both ways between floors allowed
		MapScrollApplication.localization = null;
		MapScrollApplication.startMarker = MapScrollApplication.targetMarker = null;
		IndoorNavMap.dataLoaded = false;
		// Both ways between floors start allowed, so only the toggle test changes the choice.
		IndoorNavMap.allowStairs = IndoorNavMap.allowElevators = true;
		controller = Robolectric.buildActivity(IndoorNavMap.class).setup();
		map = controller.get();
		// The download prompt only appears once the EULA is accepted, so these two clicks must
		// come in this order.
		click(DialogInterface.BUTTON_POSITIVE); // EULA: accept
		click(DialogInterface.BUTTON_NEGATIVE); // map download: later
		// Both conditions are needed because the route is read through localization.roomMap, which
		// is filled later than localization itself.
		waitFor(() -> MapScrollApplication.localization != null && MapScrollApplication.localization.roomMap != null);
		// The same Display instance is passed to surfaceDestroyed in teardown.
		map.mapView.surfaceCreated(surface);
	}

	@After
	public void stop() {
		MapScrollApplication.flinging = false; // ends the scroll to the route, as a touch does
		map.mapView.surfaceDestroyed(surface);
		controller.pause().stop().destroy();
		server.stop();
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs the work the click posted, so the next dialog is already showing for the
		// next click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private final Display surface = new Display();

	private static void waitFor(BooleanSupplier done) {
		// Up to 200 rounds, each moving the looper clock 50 ms and sleeping 25 ms of real time:
		// about ten seconds of looper time and five of real time. If interrupted it returns
		// without the final assertion.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				return;
			}
		}
		assertTrue(done.getAsBoolean());
	}

	/** Opens the routing dialog from the options item. */
	private AlertDialog openRouting() {
		// The item is kept in routingItem because awaitRoute watches its enabled state.
		routingItem = map.optionsMenu.findItem(R.id.action_routing);
		map.onOptionsItemSelected(routingItem);
		// The latest dialog may still be an earlier one, so this waits for a showing dialog that
		// has the target field.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etTarget) != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits until the routing thread has finished (it enables the menu item again at its end). */
	private void awaitRoute() {
		waitFor(() -> routingItem.isEnabled());
	}

	private void route(String start, String target) {
		AlertDialog dialog = openRouting();
		// null leaves the start field as the dialog filled it, while "" empties it, which routing
		// treats as the current position.
		if (start != null)
			((TextView) dialog.findViewById(R.id.etStart)).setText(start);
		((TextView) dialog.findViewById(R.id.etTarget)).setText(target);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitRoute();
	}

	private static ArrayList<RouteNode> steps() {
		return MapScrollApplication.localization.roomMap.routeSteps;
	}

	private static RouteNode last() {
		return steps().get(steps().size() - 1);
	}

	private static String shownMessage() {
		// Routing errors are shown as the message of the latest dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void routeBetweenRoomsChangesFloorAndShowsDistance() {
		// the target picked from the room list of Rooms.xml
		AlertDialog dialog = openRouting();
		dialog.findViewById(R.id.btnRoutingEnd).performClick();
		// The end button opens the room list as a second dialog, so this waits until the latest
		// dialog's view is a ListView.
		waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView);
		ListView rooms = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Clicking the entry labelled P7.3.01 copies it into the target field of the routing
		// dialog, which stays the one submitted.
		for (int i = 0; i < rooms.getCount(); i++)
			if (rooms.getItemAtPosition(i).toString().equals("P7.3.01"))
				rooms.performItemClick(null, i, i);
		assertEquals("P7.3.01", ((TextView) dialog.findViewById(R.id.etTarget)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitRoute();
		// from the current position (P7.2.05, floor 0) up the stairs to floor 1
		assertEquals(0, steps().get(0).marker.floor);
		assertEquals(1, last().marker.floor);
		boolean stairs = false, floorMark = false;
		for (RouteNode node : steps()) {
			stairs |= node.stairs;
			// Some node whose marker is on floor 0 must be shown on floor 1.
			floorMark |= node.marker.floor == 0 && node.displayFloor == 1;
		}
		assertTrue(stairs);
		assertTrue(floorMark);
		String distance = ((TextView) map.findViewById(R.id.route_textview)).getText().toString();
		// The distance reads as whole digits followed by the literal "[m]", such as "42[m]".
		assertTrue(distance, distance.matches("\\d+\\[m\\]"));
		// an empty start field means the current position too
		route("", "P7.2.07");
		assertEquals(0, last().marker.floor);
		// The route starts at the current position's latitude.
		assertEquals(51.708889, steps().get(0).marker.latitude, 1e-6);
	}

	@Test
	public void unknownRoomAndUnknownStartGiveTheMessage() {
		// "Mensa" is a room alias whose room is not in the map data
		route(null, "Mensa");
		assertNull(steps());
		assertEquals("Unknown target point", shownMessage());
		// The same unknown name as start must give the start error instead of the target error.
		route("Mensa", "P7.2.07");
		assertNull(steps());
		assertEquals("Unknown start point", shownMessage());
	}

	@Test
	public void stairsAndElevatorTogglesChangeTheRoute() {
		AlertDialog dialog = openRouting();
		((ToggleButton) dialog.findViewById(R.id.toggleButtonStairs)).setChecked(false);
		((ToggleButton) dialog.findViewById(R.id.toggleButtonElevator)).setChecked(true);
		((TextView) dialog.findViewById(R.id.etTarget)).setText("P7.3.01");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitRoute();
		assertTrue(uses(true) && !uses(false));

		dialog = openRouting();
		((ToggleButton) dialog.findViewById(R.id.toggleButtonStairs)).setChecked(true);
		((ToggleButton) dialog.findViewById(R.id.toggleButtonElevator)).setChecked(false);
		((TextView) dialog.findViewById(R.id.etTarget)).setText("P7.3.03");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitRoute();
		assertTrue(uses(false) && !uses(true));
		assertEquals(1, last().marker.floor);
	}

	/** Whether the route takes the elevator (true) or the stairs (false). */
	private static boolean uses(boolean elevator) {
		// Scans every step for the chosen flag and stops at the first match.
		for (RouteNode node : steps())
			if (elevator ? node.elevator : node.stairs)
				return true;
		return false;
	}

	@Test
	public void nearestToilets() {
		int[] buttons = { R.id.ibSearchToilettWomen, R.id.ibSearchToilettMen, R.id.ibSearchToilettSpecial };
		// women's and men's toilets are 10 m west and east of P7.2.05, the accessible one upstairs
		double[] east = { -10, 10, 0 };
		int[] floor = { 0, 0, 1 };
		for (int i = 0; i < 3; i++) {
			AlertDialog dialog = openRouting();
			((ImageButton) dialog.findViewById(buttons[i])).performClick();
			awaitRoute();
			assertEquals(floor[i], last().marker.floor);
			// Multiplying the longitude offset by 68980 gives metres east of the current position,
			// within half a metre: a node 10 m east yields 10.
			assertEquals(east[i], (last().marker.longitude - 8.7678616) * 68980, 0.5);
			// All three toilets lie at a smaller latitude than the current position.
			assertTrue(last().marker.latitude < 51.708889);
		}
	}

	@Test
	public void routeToPressedPoint() {
		// long press 7 m east of the current position (P7.2.05); the nearest door there is P7.2.07
		IntPair pixel = map.geoToPixel(new DoublePoint(8.7678616 + 7 / 68980.0, 51.708889));
		// The map pixel is moved by half the view size and the cell offsets into view coordinates;
		// row gives x and col gives y.
		int x = pixel.row + map.mapView.getWidth() / 2 - MapScrollApplication.cellOffsetX;
		int y = pixel.col + map.mapView.getHeight() / 2 - MapScrollApplication.cellOffsetY;
		// The point must fall inside the view, or the touch would not reach the map.
		assertTrue(x > 0 && x < map.mapView.getWidth() && y > 0 && y < map.mapView.getHeight());
		long t = SystemClock.uptimeMillis();
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the looper 100 ms past the long-press timeout before the up event makes the
		// press a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Item 1, the second menu entry, opens the routing dialog with the target field set to the
		// general target text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etTarget) != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(map.getString(R.string.general_target),
				((TextView) dialog.findViewById(R.id.etTarget)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// This path never goes through openRouting, so routingItem is unset. The wait watches for
		// the route and its distance text instead.
		waitFor(() -> steps() != null && ((TextView) map.findViewById(R.id.route_textview)).length() > 0);
		// The route ends at the nearest door, 10 m east, not at the pressed point 7 m east.
		assertEquals(10, (last().marker.longitude - 8.7678616) * 68980, 0.5);
		assertEquals(0, last().marker.floor);
	}

	@Test
	public void clearRoute() {
		route(null, "P7.2.07");
		assertNotNull(steps());
		// The video option is visible only while a route exists.
		assertTrue(map.optionsMenu.findItem(R.id.action_video).isVisible());
		AlertDialog dialog = openRouting();
		// The neutral button clears the route, the target marker and the distance text, and hides
		// the video option.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		awaitRoute();
		assertNull(steps());
		assertNull(MapScrollApplication.targetMarker);
		assertEquals("", ((TextView) map.findViewById(R.id.route_textview)).getText().toString());
		assertFalse(map.optionsMenu.findItem(R.id.action_video).isVisible());
	}
}
