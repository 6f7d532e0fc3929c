/*
 * Drives the main map screen the way a user does. startMap resets the static map state, copies the
 * tile archive into the app's directory, builds IndoorNavMap, answers its two dialogs, waits for
 * the localization data and hands the map view a Display surface. Tests then send touch events,
 * menu clicks, settings changes and sensor readings, and read the results from
 * MapScrollApplication's static fields, from the canvas the view posts, or from the server's
 * received log. nextFrame clears the posted canvas and waits for a new one; waitFor idles the main
 * looper while other threads work. stop tears down surface, activity and server in that order.
 */
package de.dalremex.unipin.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import de.dalremex.unipin.R;
import de.dalremex.unipin.Localization.Marker;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Util.SettingsActivity;
import de.dalremex.unipin.standin.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main screen's map as a user sees it: IndoorNavMap started against the stand-in server with
 * the tile archive in place (as after the map download), EULA accepted and the download prompt
 * answered "later", then the map view is given a surface and touched.
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
	private StandInServer server;
	private ActivityController<IndoorNavMap> controller;
	private IndoorNavMap map;
	/**
	 * Replaced by the rotation test, so stop always destroys whichever surface is current.
	 */
	private Display surface;

	@Before
	public void startMap() throws Exception {
		server = StandInServer.start(0, new File("src/main/mapdata"));
		StandInServer.trust();
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE).edit()
				.putString("de.dalremex.unipin.HttpServerAddress", server.url()).commit();
		MapScrollApplication.localization = null; // a new process: nothing loaded yet
		MapScrollApplication.currentLevel = null;
		MapScrollApplication.tileCache = null;
		IndoorNavMap.dataLoaded = false;
		// Copied before the activity is built so startup finds the tiles locally; REPLACE_EXISTING
		// keeps a copy left by an earlier test from failing.
		Files.copy(new File("src/main/mapdata/ntnavmap.cmf").toPath(),
				new File(app.getDir("UniPIN", Context.MODE_PRIVATE), "ntnavmap.cmf").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// setup runs create, start and resume, so both dialogs are already shown when the clicks
		// below run.
		controller = Robolectric.buildActivity(IndoorNavMap.class).setup();
		map = controller.get();
		// click answers the newest dialog, so the EULA must be answered before the download prompt
		// is.
		click(AlertDialog.BUTTON_POSITIVE); // EULA: accept
		click(AlertDialog.BUTTON_NEGATIVE); // map download: later
		// The localization data arrives later, so tests would otherwise find it null.
		waitFor(() -> MapScrollApplication.localization != null);
		surface = new Display();
		// This surface has no bitmap, so frames go to a bare canvas and only Robolectric's record
		// of drawing calls can be checked.
		map.mapView.surfaceCreated(surface);
	}

	@After
	public void stop() {
		// The surface goes first so the view stops drawing before the activity is torn down.
		map.mapView.surfaceDestroyed(surface);
		controller.pause().stop().destroy();
		server.stop();
	}

	@Test
	public void tileFromArchiveIsDrawn() throws Exception {
		// the tile under the view's top-left corner, named as onDraw names it
		waitFor(() -> tile(topLeftKey()) != null && tile(topLeftKey()).state == CellStatus.AVAILABLE);
		// The shadow canvas describes each draw call; a bitmap of the current tile width and
		// height must appear.
		String drawn = shadowOf(nextFrame()).getDescription();
		assertTrue(drawn, drawn.contains("with height=" + MapScrollApplication.maxTexHeight
				+ " and width=" + MapScrollApplication.maxTexWidth));
		// read from the archive, so neither downloaded nor cached
		assertFalse(new File(map.getCacheDir(), topLeftKey() + ".png").exists());
	}

	@Test
	public void eachDragPansTheMap() throws Exception {
		// Two drags, each checked against the offsets before it, so a pan that works only once
		// fails.
		for (int drag = 0; drag < 2; drag++) {
			int x = MapScrollApplication.cellOffsetX, y = MapScrollApplication.cellOffsetY;
			long t = SystemClock.uptimeMillis();
			// The finger goes from (200, 200) to (150, 170), 50 left and 30 up, so cellOffsetX
			// grows by 50 and cellOffsetY by 30.
			touch(t, MotionEvent.ACTION_DOWN, t, 200, 200);
			touch(t, MotionEvent.ACTION_MOVE, t + 300, 200, 200);
			touch(t, MotionEvent.ACTION_MOVE, t + 600, 150, 170);
			touch(t, MotionEvent.ACTION_UP, t + 2000, 150, 170);
			assertEquals(x + 50, MapScrollApplication.cellOffsetX);
			assertEquals(y + 30, MapScrollApplication.cellOffsetY);
		}
	}

	@Test
	public void doubleTapZoomsInWithTilesOfTheBaseSize() throws Exception {
		// a pinch first leaves the tiles at 1.2 times their size
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, t, 110, 235);
		// Pointer index 1 shifted into the action marks the second finger going down; the spread
		// then goes from 100 to 120, a ratio of 120 / 100 = 1.2, which is where the 1.2 times tile
		// size comes from.
		pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t + 10, 100);
		pinch(t, MotionEvent.ACTION_MOVE, t + 300, 120);
		pinch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t + 600, 120);
		touch(t, MotionEvent.ACTION_UP, t + 2000, 110, 235);
		assertEquals((int) (MapScrollApplication.maxTexSize * 1.2f), MapScrollApplication.maxTexWidth);
		int level = MapScrollApplication.currentLevel.level;

		// Two taps 150 ms apart at one point, inside the platform's double-tap timeout.
		t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, t, 160, 235);
		touch(t, MotionEvent.ACTION_UP, t + 50, 160, 235);
		touch(t + 150, MotionEvent.ACTION_DOWN, t + 150, 160, 235);
		touch(t + 150, MotionEvent.ACTION_UP, t + 200, 160, 235);
		// The zoom moves one level in and puts the tiles back to their base width maxTexSize and
		// height maxTexDepth.
		assertEquals(level + 1, MapScrollApplication.currentLevel.level);
		assertEquals(MapScrollApplication.maxTexSize, MapScrollApplication.maxTexWidth);
		assertEquals(MapScrollApplication.maxTexDepth, MapScrollApplication.maxTexHeight);
	}

	@Test
	public void longPressShowsTheMenu() throws Exception {
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, t, 160, 235);
		// The looper clock passes the long-press timeout, plus a 100 ms margin, with no UP, so the
		// view sees a held finger.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		assertEquals(4, items.getCount());
		assertEquals(map.getString(R.string.longpress_dialog_learninggroups), items.getItem(0).toString());
		assertEquals(map.getString(R.string.longpress_dialog_routing), items.getItem(1).toString());
		assertEquals(map.getString(R.string.longpress_dialog_report), items.getItem(2).toString());
		assertEquals(map.getString(R.string.general_cancel), items.getItem(3).toString());
	}

	@Test
	public void routeVideoPlaysTheUrlTheServerGives() throws Exception {
		map.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE).edit()
				.putString("de.dalremex.unipin.VideoServerAddress", server.url() + "/video.php").commit();
		// A route is planned first, so the video action has a route to ask about.
		MapScrollApplication.localization.roomMap.planRoute(new Marker(-1, -1, -100, "P7.2.03"),
				new Marker(-1, -1, -100, "P7.3.03"));
		shadowOf(map).clickMenuItem(R.id.action_video);
		Intent video = shadowOf(map).getNextStartedActivity();
		assertEquals(StreamActivity.class.getName(), video.getComponent().getClassName());

		StreamActivity stream = Robolectric.buildActivity(StreamActivity.class, video).setup().get();
		// The stream activity sets its uri and view only later, so both are awaited.
		waitFor(() -> stream.videoUri != null && stream.videoView != null);
		assertTrue(stream.videoUri.toString(), stream.videoUri.toString().startsWith(server.url()));
		assertEquals(stream.videoUri.toString(), shadowOf(stream.videoView).getVideoURIString());
		// received is read under the server's lock, since it is filled while requests are handled.
		synchronized (server) {
			assertTrue(server.received.toString(), server.received.contains("RoutingResponse"));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void alwaysRotateTurnsTheMapWithTheHeading() throws Exception {
		// The orientation sensor is registered with the shadow manager, so the map can listen to
		// it.
		SensorManager sensors = (SensorManager) map.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		// A surface with a bitmap the size of the view replaces the bare one, so real pixels can
		// be compared; the NATIVE graphics mode is what draws them.
		map.mapView.surfaceDestroyed(surface);
		surface = new Display(map.mapView.getWidth(), map.mapView.getHeight());
		map.mapView.surfaceCreated(surface);
		tickInSettings(R.id.cbRotate);
		// A registered listener shows that the setting has taken effect.
		waitFor(() -> !shadowOf(sensors).getListeners().isEmpty());
		// the tiles are one colour; the route lies west of the view
		MapScrollApplication.localization.roomMap.planRoute(new Marker(-1, -1, -100, "P7.2.03"),
				new Marker(-1, -1, -100, "P7.3.03"));

		Bitmap north = frameAtHeading(sensors, orientation, 0f);
		Bitmap east = frameAtHeading(sensors, orientation, 90f);
		// below the position marker in the middle: the turned map brings the route into view
		int top = north.getHeight() / 2 + 50;
		// sameAs false means the two strips differ in at least one pixel.
		assertFalse(Bitmap.createBitmap(north, 0, top, north.getWidth(), north.getHeight() - top)
				.sameAs(Bitmap.createBitmap(east, 0, top, east.getWidth(), east.getHeight() - top)));
	}

	@Test
	public void drawFingerprintsShowsTheMeasuredPoints() throws Exception {
		// With the option off, no circle of radius 8 is drawn.
		assertEquals(0, fingerprintPointsDrawn());
		tickInSettings(R.id.cbDrawFingerprints);
		// the three points of Measurements.xml on this floor
		assertEquals(3, fingerprintPointsDrawn());
	}

	/** Opens the settings from the menu, ticks the box and goes back to the map (Back saves). */
	private void tickInSettings(int box) throws Exception {
		shadowOf(map).clickMenuItem(R.id.settings);
		// Paused like a map that goes to the background, so resume below rereads the settings.
		controller.pause();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(map).getNextStartedActivity()).setup().get();
		settings.findViewById(box).performClick();
		settings.onBackPressed();
		// Back saves and finishes, so waiting for isFinishing ensures the setting is stored before
		// the map resumes.
		waitFor(settings::isFinishing);
		controller.resume();
	}

	private Canvas nextFrame() throws InterruptedException {
		// Cleared first so a canvas from an earlier frame cannot satisfy the wait.
		surface.drawn = null;
		map.mapView.requestRedraw();
		waitFor(() -> surface.drawn != null);
		return surface.drawn;
	}

	private Bitmap frameAtHeading(SensorManager sensors, Sensor orientation, float heading) throws Exception {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientation).setValues(new float[] { heading, 0f, 0f }).build());
		nextFrame();
		// Copied because the view keeps drawing into the same bitmap.
		return surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** The fingerprint points are the circles of radius 8 in the next frame. */
	private int fingerprintPointsDrawn() throws Exception {
		Canvas frame = nextFrame();
		int points = 0;
		// Every drawn circle is looked at; only those of radius 8 count.
		for (int i = 0; i < shadowOf(frame).getCirclePaintHistoryCount(); i++)
			if (shadowOf(frame).getDrawnCircle(i).radius == 8)
				points++;
		return points;
	}

	private static String topLeftKey() {
		// Parts joined by underscores, e.g. cell 3, 5 at level 2 with offset 0 gives "3_5_2_0".
		return MapScrollApplication.cellIndexX + "_" + MapScrollApplication.cellIndexY + "_"
				+ MapScrollApplication.currentLevel.level + "_" + MapScrollApplication.currentLevel.offset;
	}

	private void touch(long downTime, int action, long eventTime, float x, float y) {
		// One pointer, meta state 0; the event is recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
		map.mapView.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Two fingers, spread apart by the given distance around (160, 235). */
	private void pinch(long downTime, int action, long eventTime, float spread) {
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			fingers[i].id = i;
			fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			// The fingers sit half the spread each side of x = 160, e.g. 110 and 210 for a spread
			// of 100, 100 and 220 for 120, so the first finger matches the touch at 110.
			at[i].x = 160 + (i == 0 ? -spread : spread) / 2;
			at[i].y = 235;
		}
		// Two pointers, no meta or button state, precision 1 on both axes, device, edge flags,
		// source and flags 0.
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
		map.mapView.dispatchTouchEvent(event);
		event.recycle();
	}

	private static MapTile tile(String key) {
		// Null slots are skipped; the first tile with the key is returned.
		for (MapTile tile : MapScrollApplication.tileCache)
			if (tile != null && tile.tag.equals(key))
				return tile;
		return null;
	}

	private static void click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails at once if no dialog has been shown.
		assertNotNull(dialog);
		dialog.getButton(button).performClick();
		// Idles so the work the click handler posts has run before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			// idleFor moves the looper clock 100 ms so delayed messages run, and the sleep gives
			// real threads time; 200 rounds make about 10 s of real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
