/*
 * Holds a map point that is Parcelable. writeToParcel and the Parcel constructor write and read
 * the same four fields in the same order.
 */
package de.dalremex.unipin.Localization;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point on the map: longitude/latitude, floor and a name (room, node or friend). Passed in
 * broadcast extras, so it is Parcelable; MarkerCreator rebuilds it.
 */
public class Marker implements Parcelable {

	public static final Parcelable.Creator CREATOR = new MarkerCreator();
	/**
	 * The defaults -1.0 and -100 mark a point with no position; parsePosition in XmlReader uses
	 * the same -100 for a room it cannot find.
	 */
	public double longitude = -1.0;
	public double latitude = -1.0;
	public int floor = -100;
	public String name = "";

	public Marker() {
	}

	public Marker(double x, double y, int floor, String name) {
		this.longitude = x;
		this.latitude = y;
		this.floor = floor;
		this.name = name;
	}

	/**
	 * The reads must follow the write order in writeToParcel exactly: two doubles, an int, then a
	 * string.
	 */
	Marker(Parcel in) {
		longitude = in.readDouble();
		latitude = in.readDouble();
		floor = in.readInt();
		name = in.readString();
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(longitude);
		out.writeDouble(latitude);
		out.writeInt(floor);
		out.writeString(name);
	}
}
