/*
 * Exercises learning groups on the main map screen with native graphics. startMap resets the
 * static map state and copies the compressed map into private storage. It accepts the EULA, defers
 * the download, and waits until localization is loaded before attaching a Display the size of the
 * view. bobby01's Physics group is posted before alice01 logs in, so the map knows it. Tests
 * either long-press the map, go through the groups menu and hand a search result back to the
 * paused map, or check the drawn bitmap.
 */
package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.dalremex.unipin.Friends.StandInUsers;
import de.dalremex.unipin.GUI.Display;
import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.DoublePoint;
import de.dalremex.unipin.Util.IntPair;
import de.dalremex.unipin.Util.XmlRequestBuilder;
import de.dalremex.unipin.standin.StandInServer.Group;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Learning groups on the main screen: created by long press, searched groups handed back to the
 * map, groups drawn. The map is started as after the map download (EULA accepted, "later").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LearningGroupsMapTest {

	private StandInUsers users;
	private ActivityController<IndoorNavMap> controller;
	private IndoorNavMap map;
	/** Bob's group, a little right of and below the view's centre */
	private DoublePoint physics;
	private Display surface;

	@Before
	public void startMap() throws Exception {
		users = new StandInUsers("alice01", "bobby01");
		// These statics outlive each activity; clearing them makes the map load its data again
		// instead of reusing an earlier test's.
		MapScrollApplication.localization = null;
		MapScrollApplication.currentLevel = null;
		MapScrollApplication.tileCache = null;
		IndoorNavMap.dataLoaded = false;
		// With the map file already in private storage the screen can start without a download,
		// which is why "later" is enough below.
		Files.copy(new File("src/main/mapdata/ntnavmap.cmf").toPath(),
				new File(users.app.getDir("UniPIN", Context.MODE_PRIVATE), "ntnavmap.cmf").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		controller = Robolectric.buildActivity(IndoorNavMap.class).setup();
		map = controller.get();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE); // EULA: accept
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE); // map download: later
		// Localization loads in the background, and everything below needs it.
		waitFor(() -> MapScrollApplication.localization != null);
		// The Display takes the drawn frames in place of a real surface, sized to the view so
		// pixel positions match.
		surface = new Display(map.mapView.getWidth(), map.mapView.getHeight());
		map.mapView.surfaceCreated(surface);
		// cellOffsetX and cellOffsetY give the view centre, as the later asserts show, so this
		// point is 40 px right of it and 20 px down.
		physics = map.pixelToGeo(new IntPair(MapScrollApplication.cellOffsetX + 40, MapScrollApplication.cellOffsetY + 20));
		users.post(XmlRequestBuilder.buildGenerateLearningGroupRequest(StandInUsers.id("bobby01"),
				IndoorNavMap.sha256(StandInUsers.PASSWORD), physics.xCoord, physics.yCoord,
				MapScrollApplication.currentLevel.offset, "P7.3.01", 30, "Physics"));
		// The group is on the server before login, so the login brings it into the map's groups.
		users.login("alice01");
	}

	@After
	public void stop() {
		// Detached in reverse of startMap: the surface first, then the activity's lifecycle.
		map.mapView.surfaceDestroyed(surface);
		controller.pause().stop().destroy();
		users.stop();
	}

	private static void run(int millis) throws InterruptedException {
		// Each round moves the main looper's clock by 50 ms and sleeps 10 ms of real time for
		// background threads; run(1000) makes 20 rounds, one simulated second.
		for (int i = 0; i < millis / 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 100 rounds of run(100), about 10 simulated seconds, after which the condition must
		// hold.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			run(100);
		assertTrue(condition.getAsBoolean());
	}

	private static void press(AlertDialog dialog, int button) throws InterruptedException {
		dialog.getButton(button).performClick();
		run(100);
	}

	/** The map goes to the background, the groups menu searches "Physics" and taps the result. */
	private AlertDialog searchResultActions() throws InterruptedException {
		// Pausing and stopping the map puts it in the background, as when another screen opens
		// over it.
		controller.pause().stop();
		Intent intent = new Intent(users.app, LearningGroupsActivity.class).putExtra("de.dalremex.unipin.Username", "alice01");
		LearningGroupsActivity menu = Robolectric.buildActivity(LearningGroupsActivity.class, intent).setup().get();
		// Row 2 of the groups menu opens the search dialog.
		shadowOf((ListView) menu.findViewById(R.id.learninggroups_listview)).performItemClick(2);
		run(100);
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) search.findViewById(R.id.etSearchLearningGroupDialog_Name)).setText("Physics");
		press(search, AlertDialog.BUTTON_POSITIVE);
		LearningGroupsListActivity results = Robolectric.buildActivity(LearningGroupsListActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		// The first result is Bob's Physics group; tapping it opens the dialog of actions that is
		// returned.
		shadowOf((ListView) results.findViewById(R.id.learninggroupslist_listview)).performItemClick(0);
		run(100);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void longPressCreatesGroupInClosestRoom() throws Exception {
		int w = map.mapView.getWidth(), h = map.mapView.getHeight();
		long t = SystemClock.uptimeMillis();
		// A down event with no up, held for a second of looper time, counts as a long press at the
		// view centre.
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 2f, h / 2f, 0));
		run(1000);
		// The first item of the long-press menu opens the create dialog, with the room nearest the
		// press filled in.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		run(100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String room = ((EditText) dialog.findViewById(R.id.etNewLearningGroupDialog_Room)).getText().toString();
		assertFalse(room.isEmpty());
		((EditText) dialog.findViewById(R.id.etNewLearningGroupDialog_Name)).setText("Maths");
		((EditText) dialog.findViewById(R.id.etNewLearningGroupDialog_TTL)).setText("90");
		// the server is out of reach: the dialog stays open and says so
		map.serverClient.setBaseUrl("https://localhost:1");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(dialog.isShowing());
		assertEquals("\nServer not available!\n",
				((TextView) dialog.findViewById(R.id.tvNewLearningGroupDialog_Info)).getText().toString());
		map.serverClient.setBaseUrl(users.server.url());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		Group maths = null;
		synchronized (users.server) {
			// The last group named "Maths" wins; if there is none, maths stays null and the
			// asserts below fail.
			for (Group g : users.server.groups)
				if (g.name.equals("Maths"))
					maths = g;
		}
		assertEquals(room, maths.room);
		assertEquals(90, maths.ttl);
		assertEquals(MapScrollApplication.currentLevel.offset, maths.floor);
		DoublePoint centre = map.pixelToGeo(new IntPair(MapScrollApplication.cellOffsetX, MapScrollApplication.cellOffsetY));
		// The press was at the view centre, so the group must sit exactly there.
		assertEquals(centre.xCoord, maths.x, 1e-9);
		assertEquals(centre.yCoord, maths.y, 1e-9);
		// The new group is appended at the end of the app's group list.
		LearningGroupEntry last = (LearningGroupEntry) MapScrollApplication.learningGroups.get(MapScrollApplication.learningGroups.size() - 1);
		assertEquals("Maths", last.name);
	}

	@Test
	public void showOnMapCentresTheMainScreenOnTheGroup() throws Exception {
		// Item 0 of the actions shows the group on the map; the map acts on it only when it comes
		// back to the front.
		shadowOf(searchResultActions()).clickOnItem(0);
		run(100);
		controller.restart().resume();
		run(200);
		DoublePoint centre = map.pixelToGeo(new IntPair(MapScrollApplication.cellOffsetX, MapScrollApplication.cellOffsetY));
		// the main screen adds half the status bar's height in y
		assertEquals(physics.xCoord, centre.xCoord, 1e-6);
		assertEquals(physics.yCoord, centre.yCoord, 1e-5);
	}

	@Test
	public void routeToGroupIsPlannedByTheMainScreen() throws Exception {
		shadowOf(searchResultActions()).clickOnItem(1);
		run(100);
		controller.restart().resume();
		run(200);
		// A valid route and a cleared request flag show that the main screen planned the route and
		// used up the request.
		assertTrue(MapScrollApplication.localization.roomMap.routeValid);
		assertFalse(MapScrollApplication.routeRequested);
	}

	@Test
	public void groupIsDrawnOnTheMap() throws Exception {
		// Cleared so that only a frame drawn after this redraw request passes the wait.
		surface.drawn = null;
		map.mapView.requestRedraw();
		waitFor(() -> surface.drawn != null);
		int w = map.mapView.getWidth(), h = map.mapView.getHeight();
		// The centre pixel of the group icon must appear where Bob's group lies, 40 px right of
		// the view centre and 20 px below it.
		int icon = MapScrollApplication.learningGroupBitmap.getPixel(MapScrollApplication.learningGroupBitmap.getWidth() / 2,
				MapScrollApplication.learningGroupBitmap.getHeight() / 2);
		assertEquals(icon, surface.bitmap.getPixel(w / 2 + 40, h / 2 + 20));
	}
}
