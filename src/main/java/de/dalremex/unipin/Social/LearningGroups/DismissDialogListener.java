/*
 * Listener for the OK button of the search-result error dialog. Clicking it only dismisses the
 * dialog it was built with.
 */
package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 
 * DismissDialogListener schliesst den Fehlerdialog
 * 
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {
	final ItemActionDialogListener parent;
	private final AlertDialog dialog;
	
	DismissDialogListener(ItemActionDialogListener parent, AlertDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int v) {
		// The dialog given to the constructor is dismissed, and both arguments of onClick are
		// ignored.
		dialog.dismiss();
	}
}
