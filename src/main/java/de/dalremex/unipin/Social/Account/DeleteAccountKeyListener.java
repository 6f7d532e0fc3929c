package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Custom implementation of a KeyListener running on the DeleteAccount
 * dialog. This class is only concerned with back button presses and
 * handles them by reseting the accountSettingsActivity once a back 
 * press is detected.
 * 
 */
final class DeleteAccountKeyListener implements DialogInterface.OnKeyListener {
    
    final DeleteAccountDialog parent;
    private final AlertDialog dialog;
    
    DeleteAccountKeyListener(DeleteAccountDialog parent, AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }
    
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the key-up that was not canceled counts, and it is consumed so the default
            // cancel on back does not also run.
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                parent.settingsActivity.resetState();
                parent.settingsActivity.dialogOpen = false;
                this.dialog.dismiss();
                return true;
            }
        }
        return false;
    }
}
