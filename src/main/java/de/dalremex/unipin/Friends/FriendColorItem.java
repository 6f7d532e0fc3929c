/*
 * Pairs a friend with a color int for list rows; the no-argument form leaves the friend null and
 * the color -1.
 */
package de.dalremex.unipin.Friends;

public final class FriendColorItem
{
	private Friend friend;
	private int color;
	
	public FriendColorItem()
	{
		this.friend = null;
		this.color = -1;
	}
		
	public FriendColorItem(Friend friend, int color)
	{
		this.friend = friend;
		this.color = color;
	}
	
	public Friend getFriend()
	{
		return friend;
	}
	
	public int getColor()
	{
		return color;
	}
}
