/*
 * Builds and shows the add-friend dialog with OK and Cancel buttons and the inflated input layout,
 * then stores the name and alias fields on the activity for the OK listener to read. The button
 * and key handlers are attached later by AddFriendDialogShowListener, once the dialog is showing.
 */
package de.dalremex.unipin.Friends;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import de.dalremex.unipin.R;

final class AddFriendDialogRunnable implements Runnable
{
    final AddFriendClickListener owner;

    AddFriendDialogRunnable(AddFriendClickListener clickListener)
    {
    	owner = clickListener;
    }

    public void run()
    {
    	AlertDialog.Builder settingsBuilder = new AlertDialog.Builder(owner.activity.context);
    	// Null listeners here; the real handlers are set after show so OK can keep the dialog open
    	// on bad input, which a button listener given here would not allow because such clicks
    	// also dismiss.
    	settingsBuilder.setPositiveButton(owner.activity.getString(R.string.general_ok), null);
    	settingsBuilder.setNegativeButton(owner.activity.getString(R.string.general_cancel), null);
    	AlertDialog settingsDialog = settingsBuilder.create();
    	settingsDialog.setTitle(R.string.friends_addfriend);
    	// With outside touches ignored, the dialog closes only through the OK, Cancel or Back
    	// handlers.
    	settingsDialog.setCanceledOnTouchOutside(false);
    	LayoutInflater inflater = (LayoutInflater)owner.activity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View dialogView = inflater.inflate(R.layout.addfriend_dialog, null);
    	settingsDialog.setView(dialogView);
    	settingsDialog.setOnShowListener(new AddFriendDialogShowListener(this, settingsDialog));
    	settingsDialog.show();
    	
    	// These lookups only find the views after show() has built the dialog's content, so they
    	// must stay below it.
    	owner.activity.nameInput = (EditText)settingsDialog.findViewById(R.id.etAddFriendDialog_Name);
    	owner.activity.aliasInput = (EditText)settingsDialog.findViewById(R.id.etAddFriendDialog_Alias);
        
    }
}
