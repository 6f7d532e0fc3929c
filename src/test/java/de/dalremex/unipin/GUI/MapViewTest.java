package de.dalremex.unipin.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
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
		Files.copy(new File("src/main/mapdata/ntnavmap.cmf").toPath(),
				new File(app.getDir("UniPIN", Context.MODE_PRIVATE), "ntnavmap.cmf").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		controller = Robolectric.buildActivity(IndoorNavMap.class).setup();
		map = controller.get();
		click(AlertDialog.BUTTON_POSITIVE); // EULA: accept
		click(AlertDialog.BUTTON_NEGATIVE); // map download: later
		waitFor(() -> MapScrollApplication.localization != null);
		surface = new Display();
		map.mapView.surfaceCreated(surface);
	}

	@After
	public void stop() {
		map.mapView.surfaceDestroyed(surface);
		controller.pause().stop().destroy();
		server.stop();
	}

	@Test
	public void tileFromArchiveIsDrawn() throws Exception {
		// the tile under the view's top-left corner, as onDraw names it
		String key = MapScrollApplication.cellIndexX + "_" + MapScrollApplication.cellIndexY + "_"
				+ MapScrollApplication.currentLevel.level + "_" + MapScrollApplication.currentLevel.offset;
		org.robolectric.shadows.ShadowLog.stream = System.out;
		Thread.sleep(3000);
		System.out.println("KEY " + key + " level " + MapScrollApplication.currentLevel.getWidth() + " off " + MapScrollApplication.cellOffsetX + "," + MapScrollApplication.cellOffsetY + " view " + map.mapView.getWidth() + "x" + map.mapView.getHeight() + " q " + MapScrollApplication.taskQueue.size() + " ready " + MapScrollApplication.surfaceReady);
		for (MapTile t : MapScrollApplication.tileCache) System.out.println("TILE " + t.tag + " " + t.state + " " + t.useCount);
		waitFor(() -> tile(key) != null && tile(key).state == CellStatus.AVAILABLE);
		surface.drawn = null;
		map.mapView.requestRedraw();
		waitFor(() -> surface.drawn != null);
		String drawn = shadowOf(surface.drawn).getDescription();
		assertTrue(drawn, drawn.contains("with height=" + MapScrollApplication.maxTexHeight
				+ " and width=" + MapScrollApplication.maxTexWidth));
	}

	private static MapTile tile(String key) {
		for (MapTile tile : MapScrollApplication.tileCache)
			if (tile != null && tile.tag.equals(key))
				return tile;
		return null;
	}

	private static void click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The display's side of the surface: a canvas that records what the view draws. */
	static final class Display implements SurfaceHolder {
		volatile Canvas drawn;

		@Override public Canvas lockCanvas() { return lockCanvas(null); }
		@Override public Canvas lockCanvas(Rect dirty) { return new Canvas(); }
		@Override public void unlockCanvasAndPost(Canvas canvas) { drawn = canvas; }
		@Override public void addCallback(Callback callback) {}
		@Override public void removeCallback(Callback callback) {}
		@Override public boolean isCreating() { return false; }
		@Override public void setType(int type) {}
		@Override public void setFixedSize(int width, int height) {}
		@Override public void setSizeFromLayout() {}
		@Override public void setFormat(int format) {}
		@Override public void setKeepScreenOn(boolean screenOn) {}
		@Override public Rect getSurfaceFrame() { return null; }
		@Override public Surface getSurface() { return null; }
	}
}
