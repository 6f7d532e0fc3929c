/*
 * Deletes the friends checked in the remove list: for each one it posts a delete-friendship
 * request to "/usermanager", keeps those whose response has no ERROR item, removes the matching
 * names from the active account's friend list, then rebuilds the normal friends list and restores
 * the buttons. The requests are sent one after another inside the click handler.
 */
package de.dalremex.unipin.Friends;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.LabeledValue;
import de.dalremex.unipin.Util.ItemHolder;
import de.dalremex.unipin.Util.MessageLevel;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;

import java.util.ArrayList;

final class RemoveSelectedFriendsListener implements View.OnClickListener
{
	final ShowRemoveFriendsListener outer;

    RemoveSelectedFriendsListener(ShowRemoveFriendsListener removeListener)
    {
    	outer = removeListener;
    }

    public void onClick(View v)
    {
    	// The selection comes from activity.pendingFriends, the list ShowRemoveFriendsListener
    	// built and the RemoveFriendAdapter checkboxes update.
    	ArrayList selectedFriends = new ArrayList<SelectableFriendItem>();
    	for(SelectableFriendItem sfi: (ArrayList<SelectableFriendItem>)outer.activity.pendingFriends)
    	{
    		if(sfi.isChecked())
    			selectedFriends.add(sfi);
    	}

    	ArrayList deleteQueueSuccessful = new ArrayList<SelectableFriendItem>();
    	ArrayList deleteQueueFailed = new ArrayList<SelectableFriendItem>();
    	
    	for(SelectableFriendItem sfi: (ArrayList<SelectableFriendItem>)selectedFriends)
		{
    		// create xml request
        	String requestString = XmlRequestBuilder.buildDeleteFriendshipRequest(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), MapScrollApplication.activeAccount.passwordHash, IndoorNavMap.sha256(sfi.getFriend().name));
    		
        	String xmlResp = outer.activity.networkClient.postRequest(requestString, "/usermanager");
        	ItemHolder response = XmlReader.parseMetaData(xmlResp);
		    // A null parse result puts the friend in neither queue, so that friend stays in the
		    // account.
		    if(response != null)
			{
				boolean error = false;
				// Only ERROR marks a failure; WARNING and INFO items are ignored, and a response
				// with no items counts as success.
				for(LabeledValue lv: (ArrayList<LabeledValue>)response.getItems())
				{
					if(lv.kind == MessageLevel.ERROR)
					{
						error = true;
						continue;
					}
					else if(lv.kind == MessageLevel.WARNING)
					{
					}
					else if(lv.kind == MessageLevel.INFO)
					{
					}
				}
				
				if(!error)
					deleteQueueSuccessful.add(sfi);
				else if(error)
					deleteQueueFailed.add(sfi);
			}
		}

		// remove the friend with the same name from the account's friend list
		for(SelectableFriendItem sfi: (ArrayList<SelectableFriendItem>)deleteQueueSuccessful)
		{
			// Matching is by exact name and removes only the first match; the break right after
			// remove leaves the loop before the modified list would be iterated again, which would
			// otherwise throw a ConcurrentModificationException.
			for(Friend f: (ArrayList<Friend>)MapScrollApplication.activeAccount.friends)
			{
				if(f.name.equals(sfi.getFriend().name))
				{
					MapScrollApplication.activeAccount.friends.remove(f);
					break;
				}
			}
		}

	    // Rebuilds the list just as ShowFriendsListListener does, so it shows the account after
	    // the removals.
	    outer.activity.listView = (ListView)outer.activity.findViewById(R.id.friendslist_listview);
		outer.activity.friendItems = new ArrayList<FriendColorItem>();
		for(Friend f: (ArrayList<Friend>)MapScrollApplication.activeAccount.friends)
		{
			outer.activity.friendItems.add(new FriendColorItem(f, Color.argb(0, 0, 0, 0)));
		}
		outer.activity.adapter = new FriendsListAdapter(outer.activity.context, outer.activity.friendItems, outer.activity.activity);
		outer.activity.listView.setAdapter(outer.activity.adapter);
		
		// Returns the buttons to normal mode: add and remove shown, cancel and delete hidden.
		outer.activity.addButton.setVisibility(View.VISIBLE);
		outer.activity.removeButton.setVisibility(View.VISIBLE);
		outer.activity.cancelButton.setVisibility(View.GONE);
		outer.activity.deleteButton.setVisibility(View.GONE);
    }
}
