/*
 * Confirm handler for the change-email dialog. It first checks the address locally, then sends it
 * to the server's user-manager endpoint, encrypted with the active account's RSA public key and
 * together with the hashed username and password. Any failure is written into the dialog's info
 * text and the dialog stays open; only a reply with no ERROR entry closes it.
 */
package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Util.LabeledValue;
import de.dalremex.unipin.Util.ItemHolder;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;
import de.dalremex.unipin.Util.MessageLevel;
import de.dalremex.unipin.crypto.RsaCipher;

import java.util.ArrayList;

final class ChangeEmailConfirmListener implements OnClickListener {
	private final AlertDialog	dialog;
	final ChangeEmailDialogShowListener	showListener;

	ChangeEmailConfirmListener(final ChangeEmailDialogShowListener changeEmailDialogShowListener, final AlertDialog adDialog)	{
		this.showListener = changeEmailDialogShowListener;
		this.dialog = adDialog;
	}

	public final void onClick(final View v) {
		// An empty address, or one that fails the platform's email pattern, stops here before
		// anything is sent.
		if (showListener.task.emailField.getText().toString().equals("") || !Patterns.EMAIL_ADDRESS.matcher(showListener.task.emailField.getText().toString()).matches()) {
			showListener.task.infoView.setText("\nPlease enter a valid email address.\n");
			showListener.task.infoView.setVisibility(View.VISIBLE);
			// Resizing to wrap content lets the dialog grow to show the newly visible info line.
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else if (!showListener.task.emailField.getText().toString().equals(showListener.task.repeatEmailField.getText().toString())) {
			showListener.task.infoView.setText("\nEmails don't match! Please Retry.\n");
			showListener.task.infoView.setVisibility(View.VISIBLE);
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else {
            // Send new email to server
			final String sEMailEnc = RsaCipher.encrypt(showListener.task.emailField.getText().toString(), MapScrollApplication.activeAccount.publicKey);

			// The username and the password typed into this dialog are both passed through
			// IndoorNavMap.sha256 before they go into the request.
			final String request = XmlRequestBuilder.buildEditAccountEmailRequest(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), IndoorNavMap.sha256(showListener.task.passwordField.getText().toString()), sEMailEnc);
			boolean bError = false;
		    final ItemHolder ret = XmlReader.parseMetaData(showListener.task.activity.accountService.postRequest(request, "/usermanager"));
		    // A null parse result is treated as the server being unreachable. Each ERROR entry
		    // overwrites the info text, so when several are returned the last one is shown.
		    if (ret != null) {
		    	for (LabeledValue value : (ArrayList<LabeledValue>) ret.getItems()) {
		    		if (value.kind == MessageLevel.ERROR) {
		    			bError = true;
		    			
		    			showListener.task.infoView.setText("\n" + value.label + "\n");
						showListener.task.infoView.setVisibility(View.VISIBLE);
						dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    		} else if (value.kind == MessageLevel.WARNING) {
		    		} else if (value.kind == MessageLevel.INFO) {
		    		}
				}
		    } else {
		    	bError = true;
		    	showListener.task.infoView.setText("\nServer not available!\n");
				showListener.task.infoView.setVisibility(View.VISIBLE);
				dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    }

			// bError stays false only when a reply arrived with no ERROR entries; only then is the
			// state reset and the dialog closed.
			if (!bError) {
				AccountSettingsActivity.resetState();
				showListener.task.activity.dialogOpen = false;

				dialog.dismiss();
			}
		}
	}
}
