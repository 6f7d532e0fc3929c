/*
 * Holds one friend's reported position (name, longitude, latitude, floor, room, date) and lets it
 * travel through an Android Parcel via the Parcel constructor, writeToParcel and CREATOR.
 */
package de.dalremex.unipin.Friends;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendPosition implements Parcelable {

    // Properties
    public String friendName;
    public double longitude;
    public double latitude;
    public int floor;
    public String room;
    public String date;


    // Default constructor
    public FriendPosition() {
        friendName = "";
        // The default coordinates are -1, and FriendsActivity shows a friend in red when a
        // coordinate is -1.
        longitude = -1;
        latitude = -1;
        floor = -1;
        room = "";
        date = "";
    }


    // Parcel constructor
    public FriendPosition(Parcel otherItem) {
        // Reads fields in exactly the order writeToParcel writes them; changing one order without
        // the other mixes up the values.
        friendName = otherItem.readString();
        longitude = otherItem.readDouble();
        latitude = otherItem.readDouble();
        floor = otherItem.readInt();
        room = otherItem.readString();
        date = otherItem.readString();
    }


    // Explicit constructor
    public FriendPosition(String inFriendName, double inLongitude, double inLatitude, int inFloor, String inRoom, String inDate) {
        friendName = inFriendName;
        longitude = inLongitude;
        latitude = inLatitude;
        floor = inFloor;
        room = inRoom;
        date = inDate;
    }


    // Parcelable stuff

    public static final Parcelable.Creator CREATOR = new FriendPositionCreator();

    @Override
    public int describeContents() {
        // 0 means no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(friendName);
        out.writeDouble(longitude);
        out.writeDouble(latitude);
        out.writeInt(floor);
        out.writeString(room);
        out.writeString(date);
    }

}
