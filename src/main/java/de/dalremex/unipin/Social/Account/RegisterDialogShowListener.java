/*
 * When the registration dialog is shown, clears loginFailed and installs its back-key listener and
 * its OK and Cancel click listeners.
 */
package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.dalremex.unipin.Main.MapScrollApplication;

final class RegisterDialogShowListener implements
		DialogInterface.OnShowListener {

	RegisterDialogShowListener(RegisterDialog owner, AlertDialog dialog) {
		this.registerDialog = owner;
		this.dialog = dialog;
	}

	//assign listeners for the buttons
	@Override
	public final void onShow(DialogInterface arg0) {
		MapScrollApplication.loginFailed = false;
		dialog.setOnKeyListener(new RegisterDialogKeyListener(this, dialog));
		// The ids -1 and -2 are the positive and negative buttons, which exist only once the
		// dialog is shown. Replacing their listeners stops the default dismiss, so only the
		// installed listeners decide when the dialog closes.
		dialog.getButton(-1).setOnClickListener(
				new RegisterClickListener(this, dialog)
		);
		dialog.getButton(-2).setOnClickListener(
				new RegisterCancelListener(this, dialog)
		);
	}
	private final AlertDialog dialog;
	final RegisterDialog registerDialog;

}
