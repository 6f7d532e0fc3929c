/*
 * Leaves remove mode without deleting anything: rebuilds the list from the active account's
 * friends as FriendColorItems with a transparent color, sets a new FriendsListAdapter, shows the
 * add and remove buttons and hides cancel and delete. The checkbox selections stay in
 * pendingFriends and are not applied.
 */
package de.dalremex.unipin.Friends;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

import java.util.ArrayList;

final class ShowFriendsListListener implements View.OnClickListener
{
	final ShowRemoveFriendsListener outer;
    
    ShowFriendsListListener(ShowRemoveFriendsListener removeListener)
    {
    	outer = removeListener;
    }

    public void onClick(View v)
    {
		// The list view is looked up again before the new adapter replaces the
		// RemoveFriendAdapter.
		outer.activity.listView = (ListView)outer.activity.findViewById(R.id.friendslist_listview);
		outer.activity.friendItems = new ArrayList<FriendColorItem>();
		for(Friend f: (ArrayList<Friend>)MapScrollApplication.activeAccount.friends)
		{
			outer.activity.friendItems.add(new FriendColorItem(f, Color.argb(0, 0, 0, 0)));
		}
		outer.activity.adapter = new FriendsListAdapter(outer.activity.context, outer.activity.friendItems, outer.activity.activity);
		outer.activity.listView.setAdapter(outer.activity.adapter);
		
		outer.activity.addButton.setVisibility(View.VISIBLE);
		outer.activity.removeButton.setVisibility(View.VISIBLE);
		outer.activity.cancelButton.setVisibility(View.GONE);
		outer.activity.deleteButton.setVisibility(View.GONE);
    }
}
