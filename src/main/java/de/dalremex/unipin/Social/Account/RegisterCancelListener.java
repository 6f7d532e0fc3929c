/*
 * Cancel button handler for the registration dialog: it clears the application-wide
 * registerDialogShown flag and dismisses without registering.
 */
package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

import de.dalremex.unipin.Main.MapScrollApplication;

final class RegisterCancelListener implements OnClickListener {
	private final AlertDialog		dialog;
	final RegisterDialogShowListener	showListener;

	RegisterCancelListener(final RegisterDialogShowListener owner, final AlertDialog dlg)	{
		this.showListener = owner;
		this.dialog = dlg;
	}

	public final void onClick(final View v) {
	    MapScrollApplication.registerDialogShown = false;
		dialog.dismiss();
	}
}
