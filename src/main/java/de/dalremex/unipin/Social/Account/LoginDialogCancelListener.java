/*
 * Handles the login dialog's Cancel button: it closes the dialog and clears the global loginFailed
 * flag, the same as the back key does.
 */
package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.view.View;

import de.dalremex.unipin.Main.MapScrollApplication;

final class LoginDialogCancelListener implements
		View.OnClickListener {

	LoginDialogCancelListener(LoginDialogShowListener owner, AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View arg0) {
		dialog.dismiss();
		MapScrollApplication.loginFailed = false;
	}

	final LoginDialogShowListener owner;
	private final AlertDialog dialog;

}
