package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Listener running on the changePasswordDialog that is called once
 * the change password dialog was shown. Its a wrapper for the key
 * listener and the onclick listeners of the submit and cancel button.
 * 
 */
final class ChangePasswordDialogListener implements DialogInterface.OnShowListener {

    private final AlertDialog dialog;
    final ChangePasswordDialog parent;

    ChangePasswordDialogListener(ChangePasswordDialog parent, final AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    /**
     * Replacing the buttons' View.OnClickListener bypasses AlertDialog's own handler, which
     * dismisses on every click. This lets a failed check keep the dialog open; each listener
     * dismisses itself when done.
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Implements custom functionality on the 'Submit' and 'Cancel' buttons
        dialog.setOnKeyListener(new ChangePasswordKeyListener(this, dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ChangePasswordSubmitListener(this, dialog));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new ChangePasswordCancelListener(this, dialog));
    }
}
