/*
 * Closes the add-friend dialog on the Back key, calling the activity's releaseStatics first, the
 * same exit path the Cancel button takes.
 */
package de.dalremex.unipin.Friends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class AddFriendKeyListener implements DialogInterface.OnKeyListener
{
	final AddFriendDialogShowListener outer;
    private final AlertDialog dialog;

    AddFriendKeyListener(AddFriendDialogShowListener showListener, AlertDialog dialog)
    {
    	outer = showListener;
    	this.dialog = dialog;
    }

    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
    {
    	// Only a completed, non-canceled Back release is handled and consumed with true; every
    	// other key returns false for default handling.
    	if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !(event.isCanceled()))
		{
			outer.outer.owner.activity.releaseStatics();
			dialog.dismiss();
			return true;
		}
    	return false;
    }
}
