package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Listener for key events on the learning group dialog.
 * 
 */
final class NewGroupDialogKeyListener implements DialogInterface.OnKeyListener {
	final NewGroupDialogShowListener outer;

	/** The dialog to operate on. */
	private final AlertDialog dialog;

	/**
	 * Listener for key events for the new learning group dialog.
	 * 
	 * @param outer
	 *            Enclosing class context
	 * @param dialog
	 *            The dialog to operate on
	 */
	NewGroupDialogKeyListener(final NewGroupDialogShowListener outer,
			final AlertDialog dialog) {
		super();
		this.outer = outer;
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnKeyListener#onKey(android.content.DialogInterface, int, android.view.KeyEvent)
	 */
	public final boolean onKey(final DialogInterface dialogInstance,
			final int keyCode, final KeyEvent event) {
		boolean ret = false;
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			// Acts only on a back key release that was not cancelled. It runs the same cleanup as
			// Cancel and consumes the event.
			if ((event.getAction() == android.view.KeyEvent.ACTION_UP)
					&& !event.isCanceled()) {
				LearningGroupsActivity.resetAction();
				outer.outer.activity.busy = false;
				this.dialog.dismiss();
				ret = true;
			}

		}
		return ret;
	}
}
