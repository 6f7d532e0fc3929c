/*
 * Back-key handler for the change-email dialog, closing it the same way as the cancel button:
 * state reset, dialogOpen cleared, dialog dismissed.
 */
package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class ChangeEmailDialogKeyListener implements DialogInterface.OnKeyListener {
	private final AlertDialog	dialog;
	final ChangeEmailDialogShowListener	showListener;

	ChangeEmailDialogKeyListener(final ChangeEmailDialogShowListener changeEmailDialogShowListener, final AlertDialog adDialog) {
		this.showListener = changeEmailDialogShowListener;
		this.dialog = adDialog;
	}

	public final boolean onKey(final DialogInterface di, final int keyCode, final KeyEvent event) {
		// Reacts only to the key-up of a back press that was not canceled. Returning true consumes
		// it so the default back handling does not also run, and returning false leaves every
		// other key to the dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
			AccountSettingsActivity.resetState();
			showListener.task.activity.dialogOpen = false;
			dialog.dismiss();
			return true;
		}
		return false;
	}

}
