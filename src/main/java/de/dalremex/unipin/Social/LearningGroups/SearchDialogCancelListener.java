package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.view.View;

/**
 * Listener for clicks on the "Cancel" button of the learning group dialog.
 * 
 */
final class SearchDialogCancelListener implements View.OnClickListener {
	final SearchDialogShowListener outer;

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
	SearchDialogCancelListener(final SearchDialogShowListener outer,
			final AlertDialog dialog) {
		super();
		this.outer = outer;
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(final View v) {
		// Same cleanup as the back key and OK: notify the activity that the dialog closed, clear
		// the busy flag, then dismiss.
		LearningGroupsActivity.resetAction();
		outer.outer.activity.busy = false;
		dialog.dismiss();
	}
}
