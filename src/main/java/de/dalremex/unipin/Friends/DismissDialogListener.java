/*
 * Closes the given dialog on click with dismiss and does nothing else; the
 * FriendSettingsDialogShowListener passed in is kept as outer.
 */
package de.dalremex.unipin.Friends;

import android.app.AlertDialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener
{
    private final AlertDialog dialog;
	final FriendSettingsDialogShowListener outer;

    DismissDialogListener(FriendSettingsDialogShowListener dialogShowListener, AlertDialog dialog)
    {
    	this.outer = dialogShowListener;
    	this.dialog = dialog;
    }

    public void onClick(View v)
    {
    	dialog.dismiss();
    }
}
