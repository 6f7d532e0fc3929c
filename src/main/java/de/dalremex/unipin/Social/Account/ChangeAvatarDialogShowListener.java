/*
 * Finishes setting up the avatar dialog once it is on screen. It stores the dialog's views in the
 * shared ChangeAvatarTask, loads the saved email, opens a server client and starts the background
 * avatar fetch. It then wires the back key and both buttons; replacing the button listeners after
 * show stops AlertDialog from dismissing on every click.
 */
package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;

import de.dalremex.unipin.Network.HttpMapClient;
import de.dalremex.unipin.R;

final class ChangeAvatarDialogShowListener implements DialogInterface.OnShowListener {
	private final AlertDialog	dialog;
	final ChangeAvatarTask	task;

	ChangeAvatarDialogShowListener(final ChangeAvatarTask owner, final AlertDialog dlg) {
		this.task = owner;
		this.dialog = dlg;
	}

	public final void onShow(final DialogInterface di) {
		// The views are looked up here, after show, once the dialog's content has been created.
		task.avatarView = (ImageView) dialog.findViewById(R.id.ivChangeAvatarGravatar);
		task.emailField = (EditText) dialog.findViewById(R.id.etChangeAvatarGravatarEmail);

		final SharedPreferences prefs = task.context.getSharedPreferences("UNIPIN_accounts-" + task.username, Context.MODE_PRIVATE);
		// When no address is saved, the field starts empty.
		task.gravatarEmail = prefs.getString("de.dalremex.unipin.GravatarEmailAddress", "");
		task.emailField.setText(task.gravatarEmail);

		final SharedPreferences prefsMain = task.context.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);
		final String HttpServerAddress = prefsMain.getString("de.dalremex.unipin.HttpServerAddress", "https://server.example");
		// The server address comes from the shared app preferences, with a built-in default used
		// when none is stored.
		task.serverConnection = new HttpMapClient(HttpServerAddress);

		// The fetch runs on its own thread so the network call stays off the UI thread.
		// gravatarEmail and serverConnection must be set before start(), because the thread reads
		// them.
		if (task.avatarView != null) {
			final Thread imageLoader = new GravatarLoadThread(this);
			imageLoader.start();
		}

		// set keylistener for back-key
		dialog.setOnKeyListener(new AvatarDialogKeyListener(this, dialog));
		// set on click listener to save button
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new AvatarDialogSaveListener(this, dialog));
		// set on click listener to cancel button
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new AvatarDialogCancelListener(this, dialog));
	}
}
