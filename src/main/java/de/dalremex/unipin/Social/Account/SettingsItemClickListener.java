/*
 * Opens the dialog for the tapped settings row, but only while a user is logged in and no other
 * settings dialog is open.
 */
package de.dalremex.unipin.Social.Account;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import de.dalremex.unipin.Main.MapScrollApplication;

final class SettingsItemClickListener implements OnItemClickListener {
	private final String				username;
	final AccountSettingsActivity		activity;

	SettingsItemClickListener(final AccountSettingsActivity owner, final String username) {
		this.activity = owner;
		this.username = username;
	}

	// click on list entry
	public final void onItemClick(final AdapterView adapter, final View view, final int position, final long id) {
		// dialogOpen is set before the dialog is built, and the dialogs' cancel, back and success
		// paths clear it, so a second tap while a dialog is open is ignored.
		if (MapScrollApplication.loggedIn && !activity.dialogOpen) {
			activity.dialogOpen = true;
			// Positions follow the order of the list given to the adapter. For example, tapping
			// the second row (position 1) opens the avatar dialog with this listener's username.
			switch (position) {
			case 0: // Change Password
				new ChangePasswordDialog(activity.context, activity.handler, activity.activity).run();
				break;
			case 1: // Change Avatar
				new ChangeAvatarTask(activity.context, activity.handler, activity.activity, username).run();
				break;
			case 2: // Change Email
				new ChangeEmailTask(activity.context, activity.handler, activity.activity).run();
				break;
			case 3: // Delete Account
				new DeleteAccountDialog(activity.context, activity.handler, activity.activity).run();
				break;
			default:
				break;
			}
		}

	}
}
