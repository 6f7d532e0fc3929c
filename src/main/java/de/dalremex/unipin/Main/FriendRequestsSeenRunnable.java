/*
 * Runnable that records, in the shared static MapScrollApplication.friendRequestsSeen flag, that
 * the friendship requests have been seen, then tells the user with a short toast whose text is
 * looked up through the receiver's map.
 */
package de.dalremex.unipin.Main;

import android.content.Context;
import android.widget.Toast;

import de.dalremex.unipin.R;

/**
 * Markiert die Freundschaftsanfragen als gesehen
 */
final class FriendRequestsSeenRunnable implements Runnable
{
	/**
	 * Zugehöriger Empfänger
	 */
	final IndoorNavReceiver activity;
	
	/**
	 * Kontakt zum Betriebssystemkontext
	 */
	private final Context context;

	/**
	 * Standardkonstruktor
	 * @param activity Zugehöriger Empfänger
	 * @param context Betriebssystemkontext
	 */
	FriendRequestsSeenRunnable (IndoorNavReceiver activity, Context context)
	{
		super();
		
		this.activity = activity;
		this.context = context;
	}

	/**
	 * Setzt das Gesehen-Flag und zeigt eine Meldung an.
	 */
	@Override
	public final void run()
	{
		// The flag is set before the toast is built, so it stays set even if showing the toast
		// throws; nothing here ever resets it.
		MapScrollApplication.friendRequestsSeen = true;
		// Duration 0 is Toast.LENGTH_SHORT; the text comes from activity.map, while context only
		// hosts the toast.
		Toast
			.makeText(context, activity.map
				.getString(R.string.friends_friendshiprequestsseen), 0).show();
	}
}
