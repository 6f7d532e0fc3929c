/*
 * Exercises SettingsActivity against the "UNIPINprefs" preference file. Values stored before the
 * activity is built must appear in its widgets. Widget changes must reach both the preferences and
 * MapScrollApplication statics once Back has run the saving. The cache and tile-resolution
 * controls must act at once. setUp resets the statics one test could leave set for the next, and
 * pressBack waits for the activity to finish because saving runs off the main thread.
 */
package de.dalremex.unipin.Util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen: stored settings shown, saved on Back (SettingsSaver), cache, tiles, language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the app's statics outlive a test in this JVM
		MapScrollApplication.restartRequired = false;
		// Resolution 0 is the state the resolution test expects to show as the low radio button.
		MapScrollApplication.selectedTileResolution = 0;
		MapScrollApplication.tileResolutionChanged = false;
	}

	/**
	 * Same file name and private mode the app uses, read fresh from the application so tests can
	 * check stored values after the activity is gone.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);
	}

	/** Back starts SettingsSaver on its own thread; it closes the screen when the settings are stored. */
	static void pressBack(SettingsActivity activity) throws InterruptedException {
		activity.onBackPressed();
		// Polls up to 500 times at 10 ms, about five seconds, for the saving thread to finish the
		// activity. idle() then runs whatever it posted to the main looper, and the assertion
		// fails the test if finishing never happened.
		for (int i = 0; i < 500 && !activity.isFinishing(); i++)
			Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void showsStoredSettingsAndSavesThemOnBack() throws Exception {
		// Written before the activity is built so its creation reads them; the step length is
		// stored as index 2.
		prefs().edit().putBoolean("de.dalremex.unipin.PlaySound", false)
				.putBoolean("de.dalremex.unipin.AlwaysRotate", true)
				.putInt("de.dalremex.unipin.SelectedStepLength", 2).commit();
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		assertFalse(((CheckBox) activity.findViewById(R.id.cbPlaySound)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.cbRotate)).isChecked());
		// the map screen's default: tiles over WLAN only
		assertTrue(((CheckBox) activity.findViewById(R.id.cbTilesDownload)).isChecked());
		// showing the stored step length is no change that needs a restart
		assertFalse(MapScrollApplication.restartRequired);

		// Both clicks flip the boxes: Vibrate starts checked and ends unchecked, DrawFingerprints
		// ends checked.
		activity.findViewById(R.id.cbVibrate).performClick();
		activity.findViewById(R.id.cbDrawFingerprints).performClick();
		pressBack(activity);

		// Each getBoolean default is the opposite of the expected value, so a key that was never
		// written fails the assertion.
		assertFalse(prefs().getBoolean("de.dalremex.unipin.Vibrate", true));
		assertFalse(MapScrollApplication.vibrate);
		assertTrue(prefs().getBoolean("de.dalremex.unipin.DrawFingerprints", false));
		// The DrawFingerprints box drives MapScrollApplication.showMeasurements.
		assertTrue(MapScrollApplication.showMeasurements);
		assertFalse(prefs().getBoolean("de.dalremex.unipin.PlaySound", true));
		assertTrue(prefs().getBoolean("de.dalremex.unipin.TileDownloadOnlyWLAN", false));
		// the step length stays stored as its index
		assertEquals(2, prefs().getInt("de.dalremex.unipin.SelectedStepLength", -1));
	}

	@Test
	public void chosenLanguageIsAppliedAtNextStart() throws Exception {
		// The test starts from a German configuration, which is why the spinner first shows
		// "Deutsch".
		assertEquals("de", app.getResources().getConfiguration().locale.getLanguage());
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Spinner languages = activity.findViewById(R.id.spLanguageSelection);
		assertEquals("Deutsch", languages.getSelectedItem());

		// Index 1 is the second spinner entry, stored as "en". idle() delivers the selection
		// callback that sets restartRequired.
		languages.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MapScrollApplication.restartRequired);
		pressBack(activity);

		assertEquals("en", prefs().getString("de.dalremex.unipin.Language", null));
		// Calling the application's onCreate again stands for the next start, which reads the
		// stored Language and applies it to the resources' configuration.
		app.onCreate();
		assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void clearCacheDeletesCachedTilesAndShowsNewSize() throws Exception {
		File tile = new File(app.getCacheDir(), "tile_0_0");
		FileOutputStream out = new FileOutputStream(tile);
		// 3 * 1024 bytes is shown as "3 KB", so the usage is counted in kilobytes of 1024 bytes.
		out.write(new byte[3 * 1024]);
		out.close();
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		TextView usage = activity.findViewById(R.id.tvCacheUsageValue);
		assertEquals("3 KB", usage.getText().toString());

		// The clearing happens within the click itself: the file is gone and the label reads "0
		// KB" without idling the looper.
		activity.findViewById(R.id.btnClearCache).performClick();

		assertFalse(tile.exists());
		assertEquals("0 KB", usage.getText().toString());
	}

	@Test
	public void highTileResolutionIsSavedAndMarksTilesForReload() throws Exception {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// With no stored resolution the low option is selected.
		assertTrue(((RadioButton) activity.findViewById(R.id.radioTileResolutionLow)).isChecked());

		// The click alone must show the restart toast, set both flags and change maxTexSize to
		// 256. The index 1 is stored only after Back.
		activity.findViewById(R.id.radioTileResolutionHigh).performClick();

		assertEquals(activity.getString(R.string.general_restartrequired), ShadowToast.getTextOfLatestToast());
		assertTrue(MapScrollApplication.restartRequired);
		assertTrue(MapScrollApplication.tileResolutionChanged);
		assertEquals(256, MapScrollApplication.maxTexSize);
		pressBack(activity);
		assertEquals(1, prefs().getInt("de.dalremex.unipin.SelectedTileResolution", -1));
	}
}
