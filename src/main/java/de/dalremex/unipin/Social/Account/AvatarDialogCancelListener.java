/*
 * Cancel button handler for the avatar dialog: it resets the settings activity's state, clears its
 * dialogOpen flag so another settings entry can open a dialog, and dismisses without saving
 * anything.
 */
package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

final class AvatarDialogCancelListener implements OnClickListener {
	private final AlertDialog			dialog;
	final ChangeAvatarDialogShowListener	showListener;

	AvatarDialogCancelListener(final ChangeAvatarDialogShowListener owner, final AlertDialog dlg) {
		this.showListener = owner;
		this.dialog = dlg;
	}

	public final void onClick(final View v) {
		AccountSettingsActivity.resetState();
		showListener.task.activity.dialogOpen = false;

		dialog.dismiss();
	}
}
