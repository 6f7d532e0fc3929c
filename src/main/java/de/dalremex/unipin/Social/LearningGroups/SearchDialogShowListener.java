package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * Listener to associate custom listeners with the dialog buttons.
 * 
 */
final class SearchDialogShowListener implements DialogInterface.OnShowListener {
	final SearchDialogRunnable outer;

	private final AlertDialog dialog;

	/**
	 * Listener to associate custom listeners with the dialog buttons.
	 * 
	 * @param outer
	 *            Enclosing class context
	 * @param dialog
	 *            The dialog to operate on
	 */
	SearchDialogShowListener(final SearchDialogRunnable outer,
			final AlertDialog dialog) {
		super();
		this.outer = outer;
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnShowListener#onShow(android.content.DialogInterface)
	 */
	public final void onShow(final DialogInterface dialogInstance) {
		// The key, OK and Cancel handlers all receive this listener. They reach the runnable's
		// context, handler and activity through its outer field.
		dialog.setOnKeyListener(new SearchDialogKeyListener(this, dialog));

		final Button positiveButton = dialog
				.getButton(DialogInterface.BUTTON_POSITIVE);
		// Setting the button's own click listener replaces the dialog's default handling. The
		// dialog stays open until a handler dismisses it.
		positiveButton.setOnClickListener(new SearchDialogOkListener(this,
				dialog));

		final Button negativeButton = dialog
				.getButton(DialogInterface.BUTTON_NEGATIVE);
		negativeButton.setOnClickListener(new SearchDialogCancelListener(this,
				dialog));
	}
}
