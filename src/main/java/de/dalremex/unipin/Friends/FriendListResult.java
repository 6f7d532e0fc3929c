/*
 * Server result adding a raw friends list to the ItemHolder message items; the no-argument form
 * leaves friends null, so callers must check for it.
 */
package de.dalremex.unipin.Friends;

import de.dalremex.unipin.Util.ItemHolder;

import java.util.ArrayList;

public final class FriendListResult extends ItemHolder
{
	private ArrayList friends;
	
	public FriendListResult()
	{
		super();
		friends = null;
	}
	
	public FriendListResult(ArrayList friends, ArrayList items)
	{
		super(items);
		this.friends = friends;
	}
	
	public ArrayList getFriends()
	{
		return friends;
	}
}
