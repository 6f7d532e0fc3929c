package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Listener for key events on the dialog of the learning groups list.
 * 
 */
final class CancelKeyListener implements DialogInterface.OnKeyListener {
	final LearningGroupsListActivity activity;

	/** The dialog to operate on. */
	private final AlertDialog dialog;

	/**
	 * Listener for key events; dismisses the dialog on the back key.
	 * 
	 * @param activity
	 *            The activity to operate on
	 * @param dialog
	 *            The dialog to operate on
	 */
	CancelKeyListener(final LearningGroupsListActivity activity,
			final AlertDialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnKeyListener#onKey(android.content.DialogInterface, int, android.view.KeyEvent)
	 */
	public final boolean onKey(final DialogInterface dialogInstance,
			final int keyCode, final KeyEvent event) {
		boolean ret = false;
		// Only a back key release that was not cancelled closes the dialog. The key press and
		// aborted gestures are not consumed.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			if ((event.getAction() == android.view.KeyEvent.ACTION_UP)
					&& !event.isCanceled()) {
				this.dialog.dismiss();
				// Clears the activity's busy flag after dismissing. Other keys return false and
				// keep their default handling.
				activity.busy = false;
				ret = true;
			}

		}
		return ret;
	}
}
