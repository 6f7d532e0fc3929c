/*
 * Rebuilds LearningGroupsListItem objects from a Parcel by handing it to the item's Parcel
 * constructor, and makes arrays of that class when the framework calls newArray.
 */
package de.dalremex.unipin.Social.LearningGroups;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for LearningGroupsListItem.
 * 
 */
final class LearningGroupsListItemCreator implements Parcelable.Creator {
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	 */
	public final Object createFromParcel(final Parcel in) {
		return new LearningGroupsListItem(in);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable.Creator#newArray(int)
	 */
	public final Object[] newArray(final int size) {
		return new LearningGroupsListItem[size];
	}
}
