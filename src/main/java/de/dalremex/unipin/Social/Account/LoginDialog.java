/*
 * Builds and shows the login dialog when run. OK and Cancel are created with null listeners, and
 * LoginDialogShowListener attaches the real ones once the dialog is shown, so a failed login does
 * not close the dialog. After showing, the views are looked up and filled from UNIPINprefs. Other
 * listeners in this package reach those views through this object's package-visible fields, while
 * payload and handler are only stored.
 */
package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.EditText;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.R;

public final class LoginDialog implements Runnable {

	public LoginDialog(Context context, Object param, Handler handler, IndoorNavMap map) {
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
		dialog.setTitle(R.string.login_title);
		dialog.setCanceledOnTouchOutside(false);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		android.view.View dialogView = inflater
				.inflate(R.layout.login_dialog, null);
		dialog.setView(dialogView);
		dialog.setOnShowListener(new LoginDialogShowListener(this, dialog));
		// The views are looked up after show() because the dialog builds its content while
		// showing; before that findViewById finds nothing.
		dialog.show();
		loginField = (EditText) dialog.findViewById(R.id.etLoginDialog_Login);
		passwordField = (EditText) dialog.findViewById(R.id.etLoginDialog_Password);
		rememberMeBox = (CheckBox) dialog.findViewById(R.id.cbLoginDialogRememberMe);
		autoLoginBox = (CheckBox) dialog.findViewById(R.id.cbLoginDialogAutoLogin);
		showPasswordBox = (CheckBox) dialog.findViewById(R.id.cbLoginDialogShowPassword);
		showPasswordBox.setOnCheckedChangeListener(new ShowPasswordListener(this));
		SharedPreferences prefs = context.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);
		rememberMeBox.setChecked(prefs.getBoolean(
				"de.dalremex.unipin.Login.RememberMe", false));
		// With remember-me off, auto-login is forced off and disabled because it relies on saved
		// credentials; RememberMeListener re-enables it when the box is ticked.
		if (rememberMeBox.isChecked()) {
			loginField.setText(prefs.getString(
					"de.dalremex.unipin.Login.Username", ""));
			passwordField.setText(prefs.getString(
					"de.dalremex.unipin.Login.Password", ""));
			autoLoginBox.setChecked(prefs.getBoolean(
					"de.dalremex.unipin.AutoLogin", false));
			autoLoginBox.setEnabled(true);
		} else {
			autoLoginBox.setChecked(false);
			autoLoginBox.setEnabled(false);
		}
		// Attached after the saved state is restored, so the setChecked call above does not
		// trigger the listener.
		rememberMeBox.setOnCheckedChangeListener(new RememberMeListener(this));
	}

	EditText loginField;
	EditText passwordField;
	CheckBox rememberMeBox, autoLoginBox;
	CheckBox showPasswordBox;
	Object payload;
	Context context;
	Handler handler;
	IndoorNavMap map;
}
