/*
 * Cancel button handler for the change-email dialog: it resets the settings activity's state,
 * clears dialogOpen so another entry can be opened, and dismisses the dialog without contacting
 * the server.
 */
package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

final class ChangeEmailCancelListener implements OnClickListener {
	private final AlertDialog	dialog;
	final ChangeEmailDialogShowListener	showListener;

	ChangeEmailCancelListener(final ChangeEmailDialogShowListener changeEmailDialogShowListener, final AlertDialog adDialog) {
		this.showListener = changeEmailDialogShowListener;
		this.dialog = adDialog;
	}

	public final void onClick(final View v) {
		AccountSettingsActivity.resetState();
		showListener.task.activity.dialogOpen = false;

		dialog.dismiss();
	}
}
