/*
 * Opens the add-friend dialog on click by running AddFriendDialogRunnable directly on the calling
 * thread, then calls the activity's prepareStatics after the dialog is already showing.
 */
package de.dalremex.unipin.Friends;

import android.view.View;

final class AddFriendClickListener implements View.OnClickListener
{
	final FriendsActivity activity;

    AddFriendClickListener(FriendsActivity activity)
    {
    	this.activity = activity;
    }
    
    public void onClick(View v)
    {
    	AddFriendDialogRunnable addFriendDialog = new AddFriendDialogRunnable(this);
    	addFriendDialog.run();
    	activity.prepareStatics();
    }
}
