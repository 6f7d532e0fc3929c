/*
 * Shows or masks both password fields of the registration dialog together when the show-password
 * box changes, so the password and its repeat always use the same input type.
 */
package de.dalremex.unipin.Social.Account;

import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class RegisterPasswordVisibilityListener implements OnCheckedChangeListener {
	final RegisterDialog	registerDialog;

	RegisterPasswordVisibilityListener(final RegisterDialog owner) {
		this.registerDialog = owner;
	}

	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		if (isChecked) {
			// Checked adds the visible-password variation to the text class. Unchecked keeps only
			// the password variation, which masks the characters again.
			registerDialog.passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			registerDialog.repeatPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		} else {
			registerDialog.passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			registerDialog.repeatPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}
	}
}
