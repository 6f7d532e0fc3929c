package de.dalremex.unipin.Friends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back closes the dialog only on key release and not for canceled events. Returning true consumes
 * the event; other keys return false and get default handling.
 */
final class SettingsDialogKeyListener implements DialogInterface.OnKeyListener {

    // Private members
    private final AlertDialog dialog;

    // Parent show listener
    final FriendSettingsDialogShowListener showListener;


    // Default constructor
    SettingsDialogKeyListener(FriendSettingsDialogShowListener inParentShowListener, AlertDialog inDialog) {

        // Set parent listener
        showListener = inParentShowListener;

        // Save dialog
        dialog = inDialog;

    }


    // On key handler
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

        // Declarations
        boolean eventHandled = false;

        // Check if back button was released
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (!event.isCanceled())) {

            // Dismiss dialog
            dialog.dismiss();

            // Set flag
            eventHandled = true;

        }

        // Return flag
        return eventHandled;

    }

}
