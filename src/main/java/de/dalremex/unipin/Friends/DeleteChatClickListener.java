/*
 * Shows a confirmation before deleting the chat with the given friend; OK hands the same friend
 * item to DeleteChatConfirmListener and Cancel goes to CancelDeleteListener. The context and
 * activity are reached through the settings dialog's click listener and its adapter.
 */
package de.dalremex.unipin.Friends;

import android.app.AlertDialog;
import android.view.View;

import de.dalremex.unipin.R;

final class DeleteChatClickListener implements View.OnClickListener
{
	final FriendSettingsDialog outer;
    private final FriendColorItem friendItem;

    DeleteChatClickListener(FriendSettingsDialog settingsDialog, FriendColorItem item)
    {
    	this.outer = settingsDialog;
        this.friendItem = item;
    }

    public void onClick(View v)
    {
    	AlertDialog.Builder alert = new AlertDialog.Builder(outer.clickListener.adapter.context);
        alert.setMessage(R.string.chat_delete_message);
        // Non-cancelable, so Back does not close it and only the two buttons do.
        alert.setCancelable(false);
        alert.setPositiveButton(outer.clickListener.adapter.activity.getString(R.string.general_ok), new DeleteChatConfirmListener(this, friendItem));
        alert.setNegativeButton(outer.clickListener.adapter.activity.getString(R.string.general_cancel), new CancelDeleteListener(this));
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
}
