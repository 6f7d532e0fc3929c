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
	public boolean showOnMap;
	public boolean canSeeMe;
	public String email;
	public Key key;
	
	public Bitmap avatar;
	public DoublePoint location;
	public IntPair pixel;
	public int floor;
	public int colorValue;
	/**
	 * colorProgress holds the colour slider's raw progress, and colorValue holds the colour
	 * derived from it (see ColorSeekBarListener).
	 */
	public int colorProgress;
	public String positionDate;
	public String room;
	
	public Friend(String name, String alias, FriendshipStatus status, boolean showOnMap, boolean canSeeMe, String email, Key key)
	{
		this.name = name;
		this.alias = alias;
		this.showOnMap = showOnMap;
		this.canSeeMe = canSeeMe;
		this.status = status;
		this.email = email;
		this.key = key;
		
		// Location starts at (-1, -1).
		location = new DoublePoint(-1, -1);
		floor = -100;
		// New friends start with Constants.RED and slider progress 0.
		colorValue = Constants.RED;
		colorProgress = 0;
		positionDate = "";
		room = "";
	}
}
