/*
 * Switches the login dialog's password field between hidden and visible characters as the
 * show-password checkbox changes.
 */
package de.dalremex.unipin.Social.Account;

import android.text.InputType;
import android.widget.CompoundButton;

final class ShowPasswordListener implements CompoundButton.OnCheckedChangeListener {

	ShowPasswordListener(LoginDialog owner) {
		this.owner = owner;
	}

	// show char in password field
	@Override
	public final void onCheckedChanged(android.widget.CompoundButton arg0,
			boolean arg1) {
		// When checked, the visible-password variation is ORed in. Its bits include those of the
		// password variation, so the combined value is the visible-password variation.
		if (arg1 == true)
			owner.passwordField.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		else
			owner.passwordField.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	final LoginDialog owner;

}
