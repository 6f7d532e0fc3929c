/*
 * Attaches the back-key and button handlers once the change-email dialog is shown. getButton
 * returns the buttons only after show, and replacing their click listeners keeps AlertDialog from
 * dismissing on each click, so the confirm handler can keep the dialog open on bad input.
 */
package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class ChangeEmailDialogShowListener implements DialogInterface.OnShowListener {
	private final AlertDialog	dialog;
	final ChangeEmailTask	task;

	ChangeEmailDialogShowListener(final ChangeEmailTask owner, final AlertDialog dlg) {
		this.task = owner;
		this.dialog = dlg;
	}

	public final void onShow(final DialogInterface di) {
		dialog.setOnKeyListener(new ChangeEmailDialogKeyListener(this, dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ChangeEmailConfirmListener(this, dialog));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new ChangeEmailCancelListener(this, dialog));
	}
}
