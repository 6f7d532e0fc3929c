/*
 * Handles the cancel button of the delete-account confirmation. It dismisses the dialog, then
 * holds IndoorNavMap.routeLock while it clears the settings screen's dialogOpen flag, the same
 * lock the confirm listener holds.
 */
package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.dalremex.unipin.Main.IndoorNavMap;

final class CancelDeleteListener implements
		android.content.DialogInterface.OnClickListener {
	CancelDeleteListener(DeleteAccountDialog owner,
			AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.dismiss();
		synchronized (IndoorNavMap.routeLock) {
			AccountSettingsActivity.resetState();
			owner.settingsActivity.dialogOpen = false;
		}
	}

	final DeleteAccountDialog owner;
	private final AlertDialog dialog;

}
