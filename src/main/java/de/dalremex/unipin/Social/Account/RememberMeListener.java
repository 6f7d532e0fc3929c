/*
 * Enables the login dialog's auto-login checkbox only while remember-me is ticked. Its checked
 * state is left as it is, and LoginDialogOkListener stores auto-login as off whenever remember-me
 * is off.
 */
package de.dalremex.unipin.Social.Account;

import android.widget.CompoundButton;

final class RememberMeListener implements
		CompoundButton.OnCheckedChangeListener {

	RememberMeListener(LoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		owner.autoLoginBox.setEnabled(owner.rememberMeBox.isChecked());
	}

	final LoginDialog owner;

}
