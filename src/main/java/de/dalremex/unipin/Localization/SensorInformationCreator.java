/*
 * Rebuilds SensorInformation from a Parcel so it can travel in broadcast intents; newArray gives a
 * null-filled array.
 */
package de.dalremex.unipin.Localization;

import android.os.Parcel;
import android.os.Parcelable;

final class SensorInformationCreator implements Parcelable.Creator {
	
	
	@Override
	public final Object createFromParcel(Parcel in) {
		return new SensorInformation(in);
	}

	
	@Override
	public final Object[] newArray(int size) {
		return new SensorInformation[size];
	}

    
    
}
