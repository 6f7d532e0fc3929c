/*
 * Builds and shows the change-avatar dialog and acts as the shared state holder.
 * ChangeAvatarDialogShowListener fills its package-private fields later, and the loader thread and
 * the button listeners read them. run() creates and shows a dialog, so it belongs on the UI
 * thread.
 */
package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;

import de.dalremex.unipin.Network.HttpMapClient;
import de.dalremex.unipin.R;

public final class ChangeAvatarTask implements Runnable {
	Context context;
	Handler handler;

	AccountSettingsActivity activity;
	/**
	 * These fields are set in onShow and stay null until the dialog is shown.
	 */
	ImageView avatarView;
	EditText emailField;

	HttpMapClient serverConnection;
	String gravatarEmail;
	String username;

	public ChangeAvatarTask(
			final Context context, final Handler handler, final AccountSettingsActivity activity, final String username) {
		this.context = context;
		this.handler = handler;
		this.activity = activity;
		this.username = username;
	}

	public final void run() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// building dialog
		builder.setPositiveButton(context.getString(R.string.general_ok), null);
		// Null listeners still create the buttons. Their real handlers are attached in onShow, so
		// a click does not dismiss the dialog on its own.
		builder.setNegativeButton(context.getString(R.string.general_cancel), null);

		final AlertDialog dlg = builder.create();
		dlg.setTitle(R.string.changeavatar_dialog_title);
		// Outside touches do not close the dialog, which leaves closing to the listeners that also
		// clear dialogOpen.
		dlg.setCanceledOnTouchOutside(false);
		dlg.setView(li.inflate(R.layout.accountsettingschangeavatar, null));
		dlg.setOnShowListener(new ChangeAvatarDialogShowListener(this, dlg));

		dlg.show();
	}
}
