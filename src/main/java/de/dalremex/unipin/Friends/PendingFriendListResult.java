/*
 * Server result carrying pending friends beside the ItemHolder items; the list is stored raw,
 * handed out as a FriendRecord list, and is null by default.
 */
package de.dalremex.unipin.Friends;

import de.dalremex.unipin.Util.ItemHolder;

import java.util.ArrayList;

public final class PendingFriendListResult extends ItemHolder
{
	private ArrayList pendingFriends;
	
	public PendingFriendListResult()
	{
		super();
		pendingFriends = null;
	}
	
	public PendingFriendListResult(ArrayList pendingFriends, ArrayList items)
	{
		super(items);
		this.pendingFriends = pendingFriends;
	}
	
	public ArrayList<FriendRecord> getPendingFriends()
	{
		return pendingFriends;
	}
}
