/*
 * Carries out account deletion once the user confirms. Holding IndoorNavMap.routeLock, it builds a
 * delete request from the SHA-256 of the session username and the stored password hash. It posts
 * the request to the server's user manager path through the settings activity's HttpMapClient and
 * parses the reply's metadata. The deletion counts as done only when metadata came back with no
 * ERROR message. In that case a logout is flagged, the session is cleared and the settings screen
 * finishes.
 */
package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Util.ItemHolder;
import de.dalremex.unipin.Util.LabeledValue;
import de.dalremex.unipin.Util.MessageLevel;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;

import java.util.ArrayList;

final class DeleteAccountConfirmListener implements DialogInterface.OnClickListener {
	DeleteAccountConfirmListener(DeleteAccountDialog owner,
			AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		dialog.dismiss();
		synchronized (IndoorNavMap.routeLock) {
			String content = XmlRequestBuilder.buildDeleteUserRequest(
					IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), MapScrollApplication.activeAccount.passwordHash);
			String response = owner.settingsActivity.accountService.postRequest(content, "/usermanager");
			ItemHolder meta = XmlReader.parseMetaData(response);
			// No answer counts as an error: the account stays.
			boolean errorsFound = meta == null;
			ArrayList<LabeledValue> messages = meta == null ? new ArrayList<LabeledValue>() : meta.getItems();
			for (LabeledValue m : messages) {
				if (m.kind == MessageLevel.ERROR) {
					errorsFound = true;
				}
			}
			if (!errorsFound) {
				MapScrollApplication.logoutRequested = true;
				MapScrollApplication.activeAccount.clear();
				owner.settingsActivity.finish();
			} 
			// Runs whether or not deletion succeeded, so the settings screen can open a dialog
			// again either way.
			AccountSettingsActivity.resetState();
			owner.settingsActivity.dialogOpen = false;
		}

	}

	private final AlertDialog dialog;
	final DeleteAccountDialog owner;

}
