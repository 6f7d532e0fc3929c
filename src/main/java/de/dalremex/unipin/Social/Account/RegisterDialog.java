/*
 * Builds and shows the registration dialog when run, following the same pattern as LoginDialog. OK
 * and Cancel start without listeners, and RegisterDialogShowListener installs the click and
 * back-key handlers once the dialog appears, so the dialog closes only when those handlers dismiss
 * it. After show(), the username, email, password, repeat-password, info and show-password views
 * are kept in package-visible fields for those handlers. The show-password checkbox gets a
 * RegisterPasswordVisibilityListener.
 */
package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.R;

public final class RegisterDialog implements Runnable {

	public RegisterDialog(Context context, Object param, Handler handler, IndoorNavMap map) {
		this.context = context;
		this.handler = handler;
		this.payload = param;
		this.map = map;
	}

	@Override
	public final void run() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				context);
		builder.setPositiveButton(
				context.getString(R.string.general_ok), 
	            null);
	    builder.setNegativeButton(
				context.getString(R.string.general_cancel), 
	            null);
		AlertDialog dialog = builder.create();
		dialog.setTitle(context.getString(R.string.account_register_title));
		dialog.setCanceledOnTouchOutside(false);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		android.view.View dialogView = inflater.inflate(R.layout.register_dialog, null);
		dialog.setView(dialogView);
		dialog.setOnShowListener(
				new RegisterDialogShowListener(this, dialog)
		);
		dialog.show();
		// Looked up only after show(), because the dialog's content exists only from then on.
		usernameField = (EditText) dialog.findViewById(R.id.etRegisterDialog_Login);
		emailField = (EditText) dialog.findViewById(R.id.etRegisterDialog_Email);
		passwordField = (EditText) dialog.findViewById(R.id.etRegisterDialog_Password);
		repeatPasswordField = (EditText) dialog.findViewById(R.id.etRegisterDialog_RepeatPassword);
		infoView = (TextView) dialog.findViewById(R.id.tvRegisterDialogInfo);
		showPasswordBox = (CheckBox) dialog.findViewById(R.id.cbRegisterDialogShowPassword);
		showPasswordBox.setOnCheckedChangeListener(new RegisterPasswordVisibilityListener(this));
	}

	EditText usernameField;
	EditText emailField;
	EditText passwordField;
	EditText repeatPasswordField;
	TextView infoView;
	CheckBox showPasswordBox;
	Object payload;
	Context context;
	Handler handler;
	IndoorNavMap map;
}
