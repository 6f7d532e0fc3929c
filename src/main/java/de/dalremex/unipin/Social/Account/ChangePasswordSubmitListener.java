package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Util.LabeledValue;
import de.dalremex.unipin.Util.ItemHolder;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;
import de.dalremex.unipin.Util.MessageLevel;
import de.dalremex.unipin.crypto.AesDecryptor;

import java.util.ArrayList;

/**
 * This class is called on the change password dialog once the user pressed the submit button.
 * The new password has to match its repetition and have a valid length, otherwise the submit
 * will be declined. Then the change request is sent to the server.
 * 
 */
final class ChangePasswordSubmitListener implements View.OnClickListener {

    private final AlertDialog dialog;
    final ChangePasswordDialogListener parent;

    ChangePasswordSubmitListener(ChangePasswordDialogListener parent, final AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    /**
     * Checks run in this order: match, then at least 4, then at most 16 characters. Each failure
     * shows infoText and returns with the dialog still open. The old password goes to the server,
     * which refuses the change if it is wrong.
     */
    @Override
    public final void onClick(View v) {
        // Compare the typed in string to the repeated string.
        String password = parent.parent.newPasswordField.getText().toString();
        if (!password.equals(parent.parent.repeatPasswordField.getText().toString())) {
            parent.parent.infoText.setText("\nPasswords don't match! Please Retry.\n");
            parent.parent.infoText.setVisibility(TextView.VISIBLE);
            // Resize the dialog to fit the error message
            dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            return;
        } else if (password.length() < 4) {
            parent.parent.infoText.setText("\nPassword needs to be\nat least 4 characters long.\n");
            parent.parent.infoText.setVisibility(TextView.VISIBLE);
            // Resize the dialog to fit the error message
            dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            return;
        } else if (password.length() > 16) {
            parent.parent.infoText.setText("\nPassword can only be 16 characters long.\n");
            parent.parent.infoText.setVisibility(TextView.VISIBLE);
            // Resize the dialog to fit the error message
            dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            return;
        }
        
        // Re-encrypt the private key with the new password.
        AesDecryptor aesDecryptor = new AesDecryptor();
        // Both inputs are SHA-256 hashes: the account's username and the new password.
        aesDecryptor.init(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), 
                          IndoorNavMap.sha256(password));
        String aesKey = Base64.encodeToString(aesDecryptor.encrypt(MapScrollApplication.activeAccount.privateKey.getEncoded()), Base64.URL_SAFE);
        // The request carries the username, the typed old password and the new password only as
        // SHA-256 hashes, plus the Base64 key.
        String xmlRequest = XmlRequestBuilder.buildEditAccountRequest(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), 
                                                                      IndoorNavMap.sha256(parent.parent.oldPasswordField.getText().toString()),
                                                                      IndoorNavMap.sha256(password),
                                                                      aesKey);
        // postRequest returns the response string directly, so the click handler waits for the
        // server before going on.
        String xmlResponse = parent.parent.settingsActivity.accountService.postRequest(xmlRequest, "/usermanager");
        // A null result means no usable metadata and is shown as the server being unavailable.
        ItemHolder result = XmlReader.parseMetaData(xmlResponse);
        boolean accepted = result != null;
        if (result != null) {
            // Each ERROR entry overwrites infoText, so only the last one stays.
            for (LabeledValue info : (ArrayList<LabeledValue>) result.getItems()) {
                if (info.kind == MessageLevel.ERROR) {
                    accepted = false;
                    String errorText = info.label;
                    parent.parent.infoText.setText("\n" + errorText + "\n");
                    parent.parent.infoText.setVisibility(TextView.VISIBLE);
                    // Resize the dialog to fit the error message
                    dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
            }
            if (accepted) {
                // The session's requests, auto-login and remember-me go on with the new password,
                // stored as login stores it.
                MapScrollApplication.activeAccount.passwordHash = IndoorNavMap.sha256(password);
                Context context = parent.parent.settingsActivity;
                context.getSharedPreferences("UNIPIN_accounts-" + MapScrollApplication.activeAccount.usernameHash, Context.MODE_PRIVATE).edit()
                        .putString("de.dalremex.unipin.ActiveAccount.PasswordSHA256", MapScrollApplication.activeAccount.passwordHash).commit();
                SharedPreferences prefs = context.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);
                if (prefs.getBoolean("de.dalremex.unipin.Login.RememberMe", false))
                    prefs.edit().putString("de.dalremex.unipin.Login.Password", password).commit();
            }
        } else {
            parent.parent.infoText.setText("\nServer not available!\n");
            parent.parent.infoText.setVisibility(TextView.VISIBLE);
            // Resize the dialog to fit the error message
            dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        // A refused change keeps the dialog open with its message.
        if (!accepted)
            return;
        // Reset the state of the AccountSettingsActivity and dismiss the dialog.
        parent.parent.settingsActivity.resetState();
        parent.parent.settingsActivity.dialogOpen = false;
        dialog.dismiss();
    }
}
