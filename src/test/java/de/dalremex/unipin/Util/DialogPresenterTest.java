/*
 * Checks the two kinds of dialog the shared messenger shows. showDialog's OK also finishes the
 * screen it was given. showMessage's OK only closes the dialog. Building a SettingsActivity in
 * setUp is what creates the messenger.
 */
package de.dalremex.unipin.Util;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app-wide message dialogs of MapScrollApplication.messenger. */
@RunWith(RobolectricTestRunner.class)
public class DialogPresenterTest {

	private SettingsActivity activity;

	@Before
	public void setUp() {
		MapScrollApplication.messenger = null; // the first screen to start makes it
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@Test
	public void showDialogWaitsForOkAndThenClosesItsScreen() {
		// With true as the last argument, pressing OK must also finish the activity passed in.
		MapScrollApplication.messenger.showDialog(activity, "Error", "No map data.", true);
		// The dialog is shown through the main looper, so it exists only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Error", shadowOf(dialog).getTitle().toString());
		assertEquals("No map data.", shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void showMessageIsDismissedWithOk() {
		MapScrollApplication.messenger.showMessage("Warning", "Couldn't store the file.");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Couldn't store the file.", shadowOf(dialog).getMessage().toString());
		assertEquals(activity.getString(R.string.general_ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.isShowing());
		// No screen was passed, so the settings screen stays open.
		assertFalse(activity.isFinishing());
	}
}
