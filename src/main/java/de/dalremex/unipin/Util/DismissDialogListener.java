package de.dalremex.unipin.Util;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Listener that dismisses a dialog on click.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener
{
	/** The parent AlertDialogRunnable instance */
	final AlertDialogRunnable host;
	/** The dialog to dismiss */
	private final AlertDialog dialog;

	/**
	 * Creates a new dismisser.
	 * 
	 * @param host
	 *            The AlertDialogRunnable that calls this dialog
	 * @param dialog
	 *            The dialog to dismiss
	 */
	DismissDialogListener(AlertDialogRunnable host, AlertDialog dialog)
	{
		this.host = host;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i)
	{
		// Dismisses the dialog passed to the constructor, whichever button was clicked and
		// whichever interface reports the click.
		dialog.dismiss();
	}
}
