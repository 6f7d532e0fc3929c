package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.view.View;

/**
 * Listener for clicks on the "Cancel" button of the learning group dialog.
 * 
 */
final class NewGroupDialogCancelListener implements View.OnClickListener {
	final NewGroupDialogShowListener outer;

	/** The dialog to operate on. */
	private final AlertDialog dialog;

	/**
	 * Listener for clicks on the "Cancel" button of the learning group dialog.
	 * 
	 * @param outer
	 *            Enclosing class context
	 * @param dialog
	 *            The dialog to operate on
	 */
	NewGroupDialogCancelListener(final NewGroupDialogShowListener outer,
			final AlertDialog dialog) {
		super();
		this.outer = outer;
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(final View v) {
		// Same steps as the back key, so the dialog ends the same way through Cancel, back or a
		// completed OK.
		LearningGroupsActivity.resetAction();
		outer.outer.activity.busy = false;
		dialog.dismiss();
	}
}
