/*
 * Rebuilds Markers from a Parcel for Android's Parcelable mechanism; newArray returns a
 * null-filled Marker array.
 */
package de.dalremex.unipin.Localization;

import android.os.Parcel;
import android.os.Parcelable;

final class MarkerCreator implements Parcelable.Creator {
	
	
	@Override
	public final Object createFromParcel(Parcel in) {
		return new Marker(in);
	}

	
	@Override
	public final Object[] newArray(int size) {
		return new Marker[size];
	}

    
    
}
