package de.dalremex.unipin.Friends;

import de.dalremex.unipin.Util.ItemHolder;

import java.util.ArrayList;

/**
 * Server result with public fields. The defaults are hasFriendshipRequests false and entries null.
 */
public final class FriendQueryResult extends ItemHolder
{
	public boolean hasFriendshipRequests;
	public ArrayList<FriendPosition> entries;
	
	public FriendQueryResult()
	{
		super();
		this.hasFriendshipRequests = false;
		this.entries = null;
	}
	
	public FriendQueryResult(ArrayList items, boolean hasFriendshipRequests, ArrayList entries)
	{
		super(items);
		this.hasFriendshipRequests = hasFriendshipRequests;
		this.entries = entries;
	}
}
