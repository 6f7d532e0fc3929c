/*
 * Builds and shows the change-email dialog and holds its views and the activity for the listeners.
 * ChangeEmailDialogShowListener wires the buttons during show(). ChangeEmailConfirmListener reads
 * the three text fields and writes to infoView, and the visibility listener toggles the password
 * field. run() creates a dialog, so it belongs on the UI thread.
 */
package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import de.dalremex.unipin.R;

public final class ChangeEmailTask implements Runnable {
	EditText emailField;
	EditText repeatEmailField;
	EditText passwordField;
	TextView infoView;
	CheckBox showPasswordBox;
	Context context;
    Handler handler; 
    AccountSettingsActivity activity;

	public ChangeEmailTask(final Context context, final Handler handler, final AccountSettingsActivity activity) {
		this.context = context;
		this.handler = handler;
		this.activity = activity;
	}

	public final void run() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Null listeners still create the buttons; the show listener replaces their handlers.
		builder.setPositiveButton(context.getString(R.string.general_ok), null);
		builder.setNegativeButton(context.getString(R.string.general_cancel), null);

		final AlertDialog dlg = builder.create();
		dlg.setTitle(R.string.changeemail_dialog_title);
		dlg.setCanceledOnTouchOutside(false);
		dlg.setView(inflater.inflate(R.layout.changeemail_dialog, null));
		dlg.setOnShowListener(new ChangeEmailDialogShowListener(this, dlg));
		dlg.show();

		// The fields are looked up after show(), once the dialog's content has been created. The
		// click handlers read them only when a button is pressed, which happens later.
		this.passwordField = (EditText) dlg.findViewById(R.id.etChangeEmailDialog_Password);
		this.emailField = (EditText) dlg.findViewById(R.id.etChangeEmailDialog_Email);
		this.repeatEmailField = (EditText) dlg.findViewById(R.id.etChangeEmailDialog_RepeatEmail);
		this.infoView = (TextView) dlg.findViewById(R.id.tvChangeEmailDialog_Info);
		this.showPasswordBox = (CheckBox) dlg.findViewById(R.id.cbChangeEmailDialog_ShowPassword);
		this.showPasswordBox.setOnCheckedChangeListener(new ChangeEmailPasswordVisibilityListener(this));
	}
}
