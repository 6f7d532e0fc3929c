/*
 * Runs when the add-friend dialog becomes visible and wires its Back key, OK and Cancel handlers,
 * each given this listener so it can reach the activity through outer.outer.owner.activity.
 */
package de.dalremex.unipin.Friends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

final class AddFriendDialogShowListener implements DialogInterface.OnShowListener
{
	final AddFriendDialogRunnable outer;
    private final AlertDialog dialog;
    
    AddFriendDialogShowListener(AddFriendDialogRunnable runnable, AlertDialog dialog)
    {
    	this.outer = runnable;
    	this.dialog = dialog;
    }

    public void onShow(DialogInterface dialogInterface)
    {
    	dialog.setOnKeyListener(new AddFriendKeyListener(this, dialog));
    	// getButton yields the buttons only once the dialog is shown, which is why this wiring
    	// happens in onShow.
    	Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    	okButton.setOnClickListener(new AddFriendOkListener(this, dialog));
    	Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    	cancelButton.setOnClickListener(new AddFriendCancelListener(this, dialog));
    }
}
