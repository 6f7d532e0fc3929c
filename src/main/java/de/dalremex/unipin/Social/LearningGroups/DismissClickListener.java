package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Listener that dismisses the dialog when clicked.
 * 
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
	final ItemActionDialogListener outer;

	/** The dialog to operate on. */
	private final AlertDialog dialog;

	/**
	 * Listener that dismisses the dialog when clicked.
	 * 
	 * @param outer
	 *            Enclosing class context
	 * @param dialog
	 *            The dialog to operate on
	 */
	DismissClickListener(final ItemActionDialogListener outer,
			final AlertDialog dialog) {
		super();
		this.outer = outer;
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	public final void onClick(final DialogInterface dialogInstance,
			final int which) {
		// Dismisses the dialog captured at construction, not the dialogInstance argument. No busy
		// flag or other activity state is reset here.
		dialog.dismiss();
	}
}
