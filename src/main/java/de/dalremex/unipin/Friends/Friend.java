package de.dalremex.unipin.Friends;

import android.graphics.Bitmap;

import de.dalremex.unipin.Util.Constants;
import de.dalremex.unipin.Util.DoublePoint;
import de.dalremex.unipin.Util.IntPair;

import java.security.Key;

/**
 * Holds a friends information.
 */
public final class Friend
{
	public String name;
	public String alias;
	/** Holds the state of friendship with this item.*/
	public FriendshipStatus status;
	public boolean visible;
	public boolean tracked;
	public String publicKeyName;
	public Key key;
	
	public Bitmap avatar;
	public DoublePoint location;
	public IntPair chat;
	public int unreadCount;
	public int colorValue;
	/**
	 * state holds the colour slider's raw progress, and colorValue holds the colour derived from
	 * it (see ColorSeekBarListener).
	 */
	public int state;
	public String lastMessage;
	public String notes;
	
	public Friend(String name0, String alias0, FriendshipStatus status0, boolean visible0, boolean tracked0, String publicKeyName0, Key key0)
	{
		name = name0;
		alias = alias0;
		visible = visible0;
		tracked = tracked0;
		status = status0;
		publicKeyName = publicKeyName0;
		key = key0;
		
		// Location starts at (-1, -1).
		location = new DoublePoint(-1, -1);
		unreadCount = -100;
		// New friends start with Constants.RED and slider progress 0.
		colorValue = Constants.RED;
		state = 0;
		lastMessage = "";
		notes = "";
	}
}
