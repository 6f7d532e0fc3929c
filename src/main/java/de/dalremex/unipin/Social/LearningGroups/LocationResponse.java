/*
 * Adds a room position and floor to the server messages held by ItemHolder.
 */
package de.dalremex.unipin.Social.LearningGroups;

import de.dalremex.unipin.Util.ItemHolder;

import java.util.ArrayList;

/**
 * Answer of the room position lookup: the room's position and floor, with the server's messages
 * as items. As in LearningGroupEntry, latitude holds x and longitude holds y.
 */
public final class LocationResponse extends ItemHolder {
	public double latitude;
	public double longitude;
	public int floor;

	/**
	 * parsePosition passes -1, -1 and floor -100 when the answer holds no RoomPosition element.
	 */
	public LocationResponse(double latitude, double longitude, int floor,
			final ArrayList items) {
		super(items);
		this.latitude = latitude;
		this.longitude = longitude;
		this.floor = floor;
	}
}
