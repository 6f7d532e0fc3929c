package de.dalremex.unipin.Friends;

/**
 * Wraps a friend with a checked flag that starts false in both constructors; the no-argument form
 * leaves the friend null and the color -1.
 */
public final class SelectableFriendItem
{
	private Friend friend;
	private boolean checked;
	private int color;
	
	public SelectableFriendItem()
	{
		this.friend = null;
		this.checked = false;
		this.color = -1;
	}
		
	public SelectableFriendItem(Friend friend, int color)
	{
		this.friend = friend;
		this.checked = false;
		this.color = color;
	}
	
	public Friend getFriend()
	{
		return friend;
	}
	
	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}
	
	public boolean isChecked()
	{
		return checked;
	}
}
