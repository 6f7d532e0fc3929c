package de.dalremex.unipin.Util;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;
import de.dalremex.unipin.standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map file on the settings screen: download, delete, update, move to a chosen folder and back. */
@RunWith(RobolectricTestRunner.class)
public class MapFileTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// These statics survive between tests; each test expects them false at the start.
		MapScrollApplication.compressedMapChanged = false;
		MapScrollApplication.mapDownloadRunning = false;
	}

	/**
	 * Fills the file with length zero bytes, replacing any content, and returns it for chaining.
	 */
	static File write(File file, int length) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[length]);
		out.close();
		return file;
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 1000 rounds of 10 ms, roughly ten seconds of real time; each round idles the main
		// looper so results posted from background threads reach the views.
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	@Test
	public void downloadFetchesMapIntoChosenFolderAndShowsItsSize() throws Exception {
		StandInServer server = StandInServer.start(0, new File("src/main/mapdata"));
		try {
			StandInServer.trust();
			File folder = new File(Environment.getExternalStorageDirectory(), "maps");
			folder.mkdirs();
			app.getSharedPreferences("UNIPINprefs", 0).edit()
					.putString("de.dalremex.unipin.HttpServerAddress", server.url())
					.putBoolean("de.dalremex.unipin.CompressedMapFileInPrivateFolder", false)
					.putString("de.dalremex.unipin.MapFilePath", folder.getAbsolutePath()).commit();
			// Called again so the application picks up the preferences just committed.
			app.onCreate();
			final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			final TextView status = activity.findViewById(R.id.tvMapDownloadStatusValue);
			Button download = activity.findViewById(R.id.btnMapDownload);
			// No map file exists yet, so the status reads missing.
			assertEquals(activity.getString(R.string.general_missing), status.getText().toString());

			download.performClick();
			// The click only records the service start; the test builds and starts the service
			// itself.
			Intent started = shadowOf(app).getNextStartedService();
			ServiceController<MapDownloadService> service =
					Robolectric.buildService(MapDownloadService.class, started).create().startCommand(0, 1);

			waitFor(() -> activity.getString(R.string.general_ok).equals(status.getText().toString()));
			long length = new File("src/main/mapdata/ntnavmap.cmf").length();
			// The downloaded file must have the same byte count as the source map.
			assertEquals(length, new File(folder, "ntnavmap.cmf").length());
			// Integer division drops the remainder; for example 5,500,000 bytes gives 5371 KB and
			// then 5 MB.
			assertEquals(length / 1024 / 1024 + " MB",
					((TextView) activity.findViewById(R.id.tvMapDownloadSizeValue)).getText().toString());
			// Once a map exists, the download button offers an update.
			assertEquals(activity.getString(R.string.general_update), download.getText().toString());

			// the service stops itself and the system ends it; then the update check stores another
			// size: the finished map is out of date
			waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
			service.destroy();
			// A stored server size one byte off the local file's marks the map out of date on the
			// next settings screen.
			app.getSharedPreferences("UNIPINprefs", 0).edit()
					.putLong("de.dalremex.unipin.CompressedMapFileSize", length + 1).commit();
			SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			assertEquals(again.getString(R.string.general_outofdate),
					((TextView) again.findViewById(R.id.tvMapDownloadStatusValue)).getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void finishedDownloadShowsSizeOfMapInChosenFolder() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "maps");
		folder.mkdirs();
		app.getSharedPreferences("UNIPINprefs", 0).edit()
				.putBoolean("de.dalremex.unipin.CompressedMapFileInPrivateFolder", false)
				.putString("de.dalremex.unipin.MapFilePath", folder.getAbsolutePath()).commit();
		app.onCreate();
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		TextView size = activity.findViewById(R.id.tvMapDownloadSizeValue);
		// The folder has no map yet, so the size reads 0 KB.
		assertEquals("0 KB", size.getText().toString());

		write(new File(folder, "ntnavmap.cmf"), 5 * 1024);
		// The finished broadcast makes the open screen measure the file in the chosen folder
		// again: 5 × 1024 bytes reads "5 KB".
		app.sendBroadcast(new Intent("de.dalremex.unipin.MapDownloadServiceFinished"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("5 KB", size.getText().toString());
	}

	@Test
	public void deleteRemovesMapFileAndTellsTheMap() throws Exception {
		// No preferences are set here, so the map is looked up in private storage.
		File map = write(MapScrollApplication.fileStore.getFileFromPrivateStorage("UniPIN", "ntnavmap.cmf"), 2048);
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Button delete = activity.findViewById(R.id.btnMapDownloadDelete);
		assertEquals("2 KB", ((TextView) activity.findViewById(R.id.tvMapDownloadSizeValue)).getText().toString());

		delete.performClick();

		assertFalse(map.exists());
		assertEquals(activity.getString(R.string.general_missing),
				((TextView) activity.findViewById(R.id.tvMapDownloadStatusValue)).getText().toString());
		assertFalse(delete.isEnabled());
		// The flag tells the map screen that its map file has changed.
		assertTrue(MapScrollApplication.compressedMapChanged);
	}

	@Test
	public void updateDeletesOutdatedMapInChosenFolderAndDownloadsAgain() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "maps");
		folder.mkdirs();
		File map = write(new File(folder, "ntnavmap.cmf"), 100);
		// A local file of 100 bytes against a stored size of 200, with a finished download, marks
		// the map out of date.
		app.getSharedPreferences("UNIPINprefs", 0).edit()
				.putBoolean("de.dalremex.unipin.CompressedMapFileInPrivateFolder", false)
				.putString("de.dalremex.unipin.MapFilePath", folder.getAbsolutePath())
				.putLong("de.dalremex.unipin.CompressedMapFileSize", 200)
				.putBoolean("de.dalremex.unipin.MapDownload.Finished", true).commit();
		app.onCreate();
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Button download = activity.findViewById(R.id.btnMapDownload);
		assertEquals(activity.getString(R.string.general_update), download.getText().toString());

		download.performClick();

		// The update removes the old file before starting the download service.
		assertFalse(map.exists());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MapDownloadService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void mapFileMovesToChosenFolderAndBackToPrivateStorage() throws Exception {
		// Two MiB plus 7 bytes, so a copy that lost a partial last block would fail the length
		// check.
		int length = 2 * 1024 * 1024 + 7;
		File privateMap = write(MapScrollApplication.fileStore.getFileFromPrivateStorage("UniPIN", "ntnavmap.cmf"), length);
		File folder = new File(Environment.getExternalStorageDirectory(), "maps");
		folder.mkdirs();
		final File folderMap = new File(folder, "ntnavmap.cmf");
		final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		final EditText folderField = activity.findViewById(R.id.etMapFileFolder);

		// the user first closes the file dialog with Back: nothing moves, the button works again
		activity.findViewById(R.id.btnSelectFolder).performClick();
		AlertDialog closed = ShadowAlertDialog.getLatestAlertDialog();
		// Back is sent as a down and an up event, as a real key press arrives.
		closed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		closed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.findViewById(R.id.btnSelectFolder).isClickable());

		// choose the folder "maps" in the file dialog and select it
		activity.findViewById(R.id.btnSelectFolder).performClick();
		Thread.sleep(100); // the user takes a moment to choose
		AlertDialog browser = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog lists folder names as items; the index of "maps" is looked up rather than
		// assumed.
		int index = Arrays.asList(shadowOf(browser).getItems()).indexOf("maps");
		shadowOf(browser).clickOnItem(index);
		browser = ShadowAlertDialog.getLatestAlertDialog();
		// Entering a folder reopens the dialog titled with its path, and its positive button
		// selects that folder.
		assertEquals(folder.getPath(), shadowOf(browser).getTitle().toString());
		browser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The move runs in the background; it is done when the private copy is gone, the progress
		// dialog is cleared and the folder field shows the new path.
		waitFor(() -> !privateMap.exists() && activity.progressDialog == null
				&& folder.getAbsolutePath().equals(folderField.getText().toString()));
		assertEquals(length, folderMap.length());
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(shown.isShowing()); // one progress dialog, closed
		// The chosen folder is stored as the map path.
		assertEquals(folder.getAbsolutePath(),
				app.getSharedPreferences("UNIPINprefs", 0).getString("de.dalremex.unipin.MapFilePath", null));
		assertTrue(MapScrollApplication.compressedMapChanged);

		// and back to the app's private storage
		MapScrollApplication.compressedMapChanged = false;
		// The button works again only after the move ends, so the test waits before clicking.
		waitFor(() -> activity.findViewById(R.id.btnSelectFolder).isClickable());
		activity.findViewById(R.id.btnSelectFolder).performClick();
		Thread.sleep(100);
		// The negative button of the folder dialog moves the map back to private storage.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		final String privateDir = activity.getDir("UniPIN", 0).getAbsolutePath();
		waitFor(() -> !folderMap.exists() && activity.progressDialog == null
				&& privateDir.equals(folderField.getText().toString()));
		assertEquals(length, privateMap.length());
		// Back in private storage, no map path is stored.
		assertNull(app.getSharedPreferences("UNIPINprefs", 0).getString("de.dalremex.unipin.MapFilePath", null));
		assertTrue(MapScrollApplication.compressedMapChanged);
	}
}
