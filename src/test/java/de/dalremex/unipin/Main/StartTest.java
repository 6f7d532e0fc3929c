/*
 * Drives IndoorNavMap from a fresh start against a StandInServer whose address is stored in the
 * UNIPINprefs preferences before each activity is built. The tests cover the licence dialog and
 * its stored answer, the map download prompt and the MapDownloadService it starts, and the closing
 * message when no server answers. They also cover the loading phase with its file update check.
 * The order in startServer matters: the address must be in the preferences and the static state
 * must be reset before any activity reads them.
 */
package de.dalremex.unipin.Main;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.MapDownloadService;
import de.dalremex.unipin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static de.dalremex.unipin.Main.MapTestSupport.click;
import static de.dalremex.unipin.Main.MapTestSupport.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start of the app from the launcher: licence dialog, map download prompt and download, loading
 * screen with the data update check.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * These map files are served to the app and also serve as the expected bytes of what it
	 * writes.
	 */
	private static final File MAPDATA = new File("src/main/mapdata");
	private StandInServer server;
	private Application app;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(0, MAPDATA);
		StandInServer.trust();
		app = RuntimeEnvironment.getApplication();
		// commit writes the preference synchronously, so the address is in place before any
		// activity starts.
		prefs().edit().putString("de.dalremex.unipin.HttpServerAddress", server.url()).commit();
		MapTestSupport.newProcess();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);
	}

	private String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void eulaOnFirstStartAcceptLeadsToDownloadPromptAndAboutShowsItAgain() throws Exception {
		IndoorNavMap map = Robolectric.buildActivity(IndoorNavMap.class).setup().get();
		assertEquals(app.getString(R.string.EULA), message());

		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs().getBoolean("EULA_1", false));
		// The prompt shows the archive size in whole MiB by integer division. For example,
		// 5,500,000 bytes gives 5,500,000 / 1024 / 1024 = 5.
		long mb = new File(MAPDATA, "ntnavmap.cmf").length() / 1024 / 1024;
		assertEquals(app.getString(R.string.mapdownload_firststart1) + mb
				+ app.getString(R.string.mapdownload_firststart2), message());
		// The negative button puts the download off. The prompt is then stored as shown and the
		// map stays open.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(prefs().getBoolean("de.dalremex.unipin.LoadMapData.Shown", false));
		assertFalse(map.isFinishing());

		shadowOf(map).clickMenuItem(R.id.about);
		assertEquals(app.getString(R.string.EULA), message());
	}

	@Test
	public void eulaRejectOrBackClosesTheApp() throws Exception {
		IndoorNavMap map = Robolectric.buildActivity(IndoorNavMap.class).setup().get();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(map.isFinishing());
		// A rejection stores EULA_1 as false rather than leaving it unset. The default of true
		// proves that false was actually written.
		assertTrue(prefs().contains("EULA_1"));
		assertFalse(prefs().getBoolean("EULA_1", true));

		// A second build shows the licence again because it was not accepted. Back is sent as
		// key-down followed by key-up, as a real press would send it.
		map = Robolectric.buildActivity(IndoorNavMap.class).setup().get();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		eula.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		eula.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(map.isFinishing());
	}

	@Test
	public void downloadFetchesTheMapArchiveAndTellsTheMap() throws Exception {
		Robolectric.buildActivity(IndoorNavMap.class).setup();
		// The first click accepts the licence and the second accepts the download prompt.
		click(AlertDialog.BUTTON_POSITIVE);
		click(AlertDialog.BUTTON_POSITIVE);
		// Other services may be started first, so started intents are skipped until the one for
		// MapDownloadService.
		Intent started;
		do
			started = shadowOf(app).getNextStartedService();
		while (!started.getComponent().getClassName().equals(MapDownloadService.class.getName()));

		final File archive = new File(app.getDir("UniPIN", Context.MODE_PRIVATE), "ntnavmap.cmf");
		// Deleting any earlier copy means the byte comparison proves that this run wrote the file.
		archive.delete();
		// The service is built from the intent the activity sent, so its extras reach
		// startCommand.
		Robolectric.buildService(MapDownloadService.class, started).create().startCommand(0, 1);
		assertTrue(runUntil(() -> {
			for (Intent sent : shadowOf(app).getBroadcastIntents())
				if ("de.dalremex.unipin.MapDownloadServiceFinished".equals(sent.getAction()))
					return true;
			return false;
		}));
		assertArrayEquals(Files.readAllBytes(new File(MAPDATA, "ntnavmap.cmf").toPath()),
				Files.readAllBytes(archive.toPath()));
	}

	@Test
	public void noServerOnFirstStartExplainsAndCloses() throws Exception {
		// The server address is replaced by one the test expects to fail. shown picks each dialog
		// by its message instead of taking the latest one.
		prefs().edit().putString("de.dalremex.unipin.HttpServerAddress", "https://localhost:1").commit();
		IndoorNavMap map = Robolectric.buildActivity(IndoorNavMap.class).setup().get();
		click(MapTestSupport.shown(app.getString(R.string.EULA)), AlertDialog.BUTTON_POSITIVE);
		AlertDialog noConnection = MapTestSupport.shown(app.getString(R.string.general_noconnectionfirststart));
		click(noConnection, AlertDialog.BUTTON_POSITIVE);
		assertTrue(map.isFinishing());
	}

	@Test
	public void loadingEndsWithTheMapAfterUpdateCheckAndNavigationData() throws Exception {
		// an outdated local copy that the update check has to replace
		File rooms = new File(app.getDir("UniPIN", Context.MODE_PRIVATE), "Rooms.xml");
		Files.write(rooms.toPath(), "<Rooms/>".getBytes());

		final IndoorNavMap map = Robolectric.buildActivity(IndoorNavMap.class).setup().get();
		// loadingView becomes null once loading has ended, and runUntil allows up to 20 s for
		// that.
		assertTrue(runUntil(() -> map.loadingView == null));
		assertNotNull(MapScrollApplication.localization.roomMap);
		// The requests the server received must include a file check, and the check must have
		// replaced the outdated Rooms.xml with the served copy.
		assertTrue(server.received.contains("FileCheckRequest"));
		assertArrayEquals(Files.readAllBytes(new File(MAPDATA, "Rooms.xml").toPath()),
				Files.readAllBytes(rooms.toPath()));
		assertEquals(View.VISIBLE, map.floorButtonsView.getVisibility());
		assertTrue(map.getActionBar().isShowing());
	}
}
