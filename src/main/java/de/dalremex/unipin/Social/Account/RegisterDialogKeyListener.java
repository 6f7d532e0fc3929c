/*
 * Closes the registration dialog when an uncancelled back press is released and clears the global
 * loginFailed flag, as the login dialog's key listener does.
 */
package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import de.dalremex.unipin.Main.MapScrollApplication;

final class RegisterDialogKeyListener implements android.content.DialogInterface.OnKeyListener {
	RegisterDialogKeyListener(RegisterDialogShowListener loginDialogShowListener, AlertDialog dialog) {
		owner = loginDialogShowListener;
		this.dialog = dialog;
	}

	@Override
	// back key closes the dialog
	public final boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
		// Other keys and the key-down event return false and keep their default handling; the
		// handled back press returns true so it goes no further.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& !event.isCanceled()) {
			dialog.dismiss();
			MapScrollApplication.loginFailed = false;
			return true;
		}
		return false;
	}

	final RegisterDialogShowListener owner;
	private final AlertDialog dialog;

}
