/*
 * Switches the friends screen into remove mode: it wraps each friend of the active account in a
 * SelectableFriendItem, stores them in activity.pendingFriends, shows them through a
 * RemoveFriendAdapter, and swaps add and remove for cancel and delete. The cancel and delete
 * buttons get their listeners here, each holding this listener to reach the activity.
 */
package de.dalremex.unipin.Friends;

import android.graphics.Color;
import android.view.View;

import de.dalremex.unipin.Main.MapScrollApplication;

import java.util.ArrayList;

final class ShowRemoveFriendsListener implements View.OnClickListener
{
	final FriendsActivity activity;
    
    ShowRemoveFriendsListener(FriendsActivity activity)
    {
    	this.activity = activity;
    }

    public void onClick(View v)
    {
    	// Rebuilt on every entry, so every friend starts unchecked.
    	activity.pendingFriends = new ArrayList<SelectableFriendItem>();
		for(Friend f: (ArrayList<Friend>)MapScrollApplication.activeAccount.friends)
		{
			activity.pendingFriends.add(new SelectableFriendItem(f, Color.argb(0, 0, 0, 0)));
		}
		activity.friendSettings = new RemoveFriendAdapter(activity.context, activity.pendingFriends, activity.activity);
		activity.listView.setAdapter(activity.friendSettings);
		
		activity.addButton.setVisibility(View.GONE);
		activity.removeButton.setVisibility(View.GONE);
		activity.cancelButton.setVisibility(View.VISIBLE);
		activity.deleteButton.setVisibility(View.VISIBLE);
		
		activity.cancelButton.setOnClickListener(new ShowFriendsListListener(this));
		activity.deleteButton.setOnClickListener(new RemoveSelectedFriendsListener(this));
    }
}
