package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * Listener to associate custom listeners with the dialog buttons.
 * 
 */
final class NewGroupDialogShowListener implements DialogInterface.OnShowListener {
	final NewLearningGroupDialog outer;

	/** The dialog to operate on. */
	private final AlertDialog dialog;

	/**
	 * Listener to associate custom listeners with the dialog buttons.
	 * 
	 * @param outer
	 *            Enclosing class context
	 * @param dialog
	 *            The dialog to operate on
	 */
	NewGroupDialogShowListener(final NewLearningGroupDialog outer,
			final AlertDialog dialog) {
		super();
		this.outer = outer;
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnShowListener#onShow(android.content.DialogInterface)
	 */
	public final void onShow(final DialogInterface dialogInstance) {
		// Handlers are wired on show, when getButton can return the buttons. Replacing their click
		// listeners keeps the dialog open after OK, so errors can be shown in it.
		dialog.setOnKeyListener(new NewGroupDialogKeyListener(this, dialog));

		final Button positiveButton = dialog
				.getButton(DialogInterface.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(new NewGroupDialogOkListener(this,
				dialog));

		final Button negativeButton = dialog
				.getButton(DialogInterface.BUTTON_NEGATIVE);
		negativeButton.setOnClickListener(new NewGroupDialogCancelListener(
				this, dialog));
	}
}
