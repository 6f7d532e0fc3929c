/*
 * Parcelable creator that rebuilds a FriendPosition through its Parcel constructor and allocates
 * FriendPosition arrays of the requested size.
 */
package de.dalremex.unipin.Friends;

import android.os.Parcel;
import android.os.Parcelable;

final class FriendPositionCreator implements Parcelable.Creator
{
    public Object createFromParcel(Parcel parcel)
    {
        return new FriendPosition(parcel);
    }
    
    public Object[] newArray(int i)
    {
        return new FriendPosition[i];
    }
}
