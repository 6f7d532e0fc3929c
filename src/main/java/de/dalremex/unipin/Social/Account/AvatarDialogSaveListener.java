/*
 * Save button handler for the avatar dialog: it stores the typed email address in the per-user
 * preferences and then closes the dialog the same way cancel does.
 */
package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;

final class AvatarDialogSaveListener implements OnClickListener {
	private final AlertDialog			dialog;
	final ChangeAvatarDialogShowListener	showListener;

	AvatarDialogSaveListener(final ChangeAvatarDialogShowListener owner, final AlertDialog dlg) {
		this.showListener = owner;
		this.dialog = dlg;
	}

	public final void onClick(final View v) {
		// The file is "UNIPIN_accounts-" plus the username, the same file
		// ChangeAvatarDialogShowListener reads, so the saved address reappears the next time the
		// dialog opens. commit() writes synchronously.
		final SharedPreferences prefs = showListener.task.context.getSharedPreferences("UNIPIN_accounts-" + showListener.task.username, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString("de.dalremex.unipin.GravatarEmailAddress", showListener.task.emailField.getText().toString());
		editor.commit();

		AccountSettingsActivity.resetState();
		showListener.task.activity.dialogOpen = false;

		dialog.dismiss();
	}
}
