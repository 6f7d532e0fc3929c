package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Custom implementation of a KeyListener running on the ChangePassword
 * dialog. This class is only concerned with back button presses and
 * handles them by reseting the accountSettingsActivity once a back 
 * press is detected.
 * 
 */
final class ChangePasswordKeyListener implements DialogInterface.OnKeyListener {

    final ChangePasswordDialogListener parent;
    private final AlertDialog          dialog;

    ChangePasswordKeyListener(ChangePasswordDialogListener parent, AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // if back button was pressed, cancel the operation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the key-up that was not canceled counts, so one back press resets state once.
            // Returning true consumes it, which stops the dialog's default cancel on back.
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                parent.parent.settingsActivity.resetState();
                parent.parent.settingsActivity.dialogOpen = false;
                this.dialog.dismiss();
                return true;
            }
        }
        // Other keys, and the back key-down, get the default handling.
        return false;
    }
}
