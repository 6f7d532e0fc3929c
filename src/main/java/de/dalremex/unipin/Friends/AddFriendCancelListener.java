/*
 * Handles the Cancel button of the add-friend dialog by calling the activity's releaseStatics,
 * reached through the show listener chain, and then dismissing the dialog.
 */
package de.dalremex.unipin.Friends;

import android.app.AlertDialog;
import android.view.View;

final class AddFriendCancelListener implements View.OnClickListener
{
    final AddFriendDialogShowListener outer;
    private final AlertDialog dialog;
    
    AddFriendCancelListener(AddFriendDialogShowListener showListener, AlertDialog dialog)
    {
    	this.outer = showListener;
    	this.dialog = dialog;
    }

    public void onClick(View v)
    {
    	outer.outer.owner.activity.releaseStatics();
    	dialog.dismiss();
    }
}
