package de.dalremex.unipin.Friends;

import de.dalremex.unipin.Util.ItemHolder;

import java.util.ArrayList;

/**
 * Server result with public fields. The defaults are flag false and entries null.
 */
public final class FriendQueryResult extends ItemHolder
{
	public boolean flag;
	public ArrayList<FriendPosition> entries;
	
	public FriendQueryResult()
	{
		super();
		this.flag = false;
		this.entries = null;
	}
	
	public FriendQueryResult(ArrayList items, boolean flag, ArrayList entries)
	{
		super(items);
		this.flag = flag;
		this.entries = entries;
	}
}
