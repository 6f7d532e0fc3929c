/*
 * Rebuilds ChatMessage objects from a Parcel and creates ChatMessage arrays of a given size, for
 * messages passed in intent extras.
 */
package de.dalremex.unipin.Social.Chat;

import android.os.Parcel;
import android.os.Parcelable;

final class ChatMessageCreator implements Parcelable.Creator {

	ChatMessageCreator() {
	}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new ChatMessage(parcel);
	}

	@Override
	public final Object[] newArray(int k) {
		return new ChatMessage[k];
	}
}
