/*
 * Handles OK in the login dialog. It reads the entered username and password and saves the
 * remember-me choice to UNIPINprefs. When remember-me is ticked it also saves the username, the
 * password and the auto-login choice; otherwise it stores auto-login as off. It then passes the
 * username and the SHA-256 of the password to MapScrollApplication.login, together with the
 * dialog.
 */
package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;

final class LoginDialogOkListener implements android.view.View.OnClickListener {

	LoginDialogOkListener(LoginDialogShowListener owner, AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View arg0) {
		String username = owner.owner.loginField.getText().toString();
		String password = owner.owner.passwordField.getText()
				.toString();
		String hashedPassword = IndoorNavMap.sha256(owner.owner.passwordField
				.getText().toString());
		SharedPreferences.Editor prefsEdit = owner.owner.context.getSharedPreferences(
				"UNIPINprefs", Context.MODE_PRIVATE).edit();
		prefsEdit.putBoolean("de.dalremex.unipin.Login.RememberMe",
				owner.owner.rememberMeBox.isChecked());
		if (owner.owner.rememberMeBox.isChecked()) {
			prefsEdit.putString("de.dalremex.unipin.Login.Username",
					username);
			prefsEdit.putString("de.dalremex.unipin.Login.Password",
					password);
			prefsEdit.putBoolean("de.dalremex.unipin.AutoLogin",
					owner.owner.autoLoginBox
							.isChecked());
		} else {
			prefsEdit.putBoolean("de.dalremex.unipin.AutoLogin", false);
		}
		// commit writes synchronously, so the choices are stored before the login call below runs.
		prefsEdit.commit();
		// The dialog closes only when login returns true; when it returns false, the dialog stays
		// open with its input for another try.
		if (((MapScrollApplication) owner.owner.map.getApplication()).login(
				username, hashedPassword, dialog)
				) {
			dialog.dismiss();
			MapScrollApplication.loginFailed = false;
		}
	}

	final LoginDialogShowListener owner;
	private final AlertDialog dialog;

}
