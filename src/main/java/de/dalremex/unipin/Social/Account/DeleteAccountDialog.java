/*
 * Builds and shows a confirmation dialog for deleting the account each time it is run. OK and
 * Cancel are wired to separate listener classes, and the back key is handled separately. Each
 * listener gets this object, so it can reach the settings activity.
 */
package de.dalremex.unipin.Social.Account;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

import de.dalremex.unipin.R;

/**
 * Runnable that builds and shows a dialog where users can delete their account.
 */
public final class DeleteAccountDialog implements Runnable {

    Context                 context;
    Handler                 handler;
 // Needed to reset deleting progress after it is aborted.
    AccountSettingsActivity settingsActivity;

    public DeleteAccountDialog(Context context, Handler handler, AccountSettingsActivity settingsActivity) {
        this.context = context;
        this.handler = handler;
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The builder is used only to create the dialog, and buttons and message are set on the
        // dialog itself.
        final AlertDialog dialog = builder.create();
        dialog.setTitle(R.string.deleteaccount_dialog_title);
        String sureYouWantToDeleteTheAccount = context.getString(R.string.deleteaccount_dialog_info);
        dialog.setMessage(sureYouWantToDeleteTheAccount);

        // Back presses are caught so the settings activity is reset and its dialogOpen flag is
        // cleared, as Cancel does.
        dialog.setOnKeyListener(new DeleteAccountKeyListener(this, dialog));
        // These buttons use standard dialog click listeners, so the dialog closes after either
        // click.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.general_ok), 
                         new DeleteAccountConfirmListener(this, dialog));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.general_cancel), 
                         new CancelDeleteListener(this, dialog));
        dialog.show();
    }
}
