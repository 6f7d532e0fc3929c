/*
 * Switches the change-email dialog's password field between masked and plain text as the
 * show-password box is checked.
 */
package de.dalremex.unipin.Social.Account;

import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class ChangeEmailPasswordVisibilityListener implements OnCheckedChangeListener {
	final ChangeEmailTask	task;

	ChangeEmailPasswordVisibilityListener(final ChangeEmailTask owner) {
		this.task = owner;
	}

	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		if (isChecked) {
			// Checked adds the visible-password variation. Unchecked goes back to the plain
			// password variation, which masks the input again.
			task.passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		} else {
			task.passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}
	}
}
