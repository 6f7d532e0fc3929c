package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.view.View;

/**
 * Listener running on the cancel button of the change password dialog. Resets
 * the AccountSettingsActivity and closes the dialog.
 * 
 */
final class ChangePasswordCancelListener implements View.OnClickListener {

    private final AlertDialog dialog;
    final ChangePasswordDialogListener parent;

    ChangePasswordCancelListener(ChangePasswordDialogListener parent, final AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // This is the same reset as the back key and submit, so every exit leaves deleting false.
        parent.parent.settingsActivity.resetState();
        parent.parent.settingsActivity.dialogOpen = false;
        dialog.dismiss();
    }
}
