/*
 * Runnable that MapLoaderThread posts to the UI handler just before it loads the navigation
 * database; it switches the splash screen's text to the database-loading message.
 */
package de.dalremex.unipin.Main;

import android.widget.TextView;

import de.dalremex.unipin.R;

/**
 * Zeigt die Lademeldung für die Datenbank an
 */
final class LoadingMessageUpdater implements Runnable
{
	/**
	 * Zugehöriger Ladethread
	 */
	final MapLoaderThread loader;

	/**
	 * Standardkonstruktor
	 * @param loader Zuständiger Ladethread
	 */
	LoadingMessageUpdater (MapLoaderThread loader)
	{
		super();
		
		this.loader = loader;
	}

	/**
	 * Setzt die Ladeanzeige auf die Meldung zum Laden der Datenbank
	 */
	@Override public final void run()
	{
		TextView loadingMessage =
			(TextView)loader.map.findViewById(R.id.loadingmessage_textview);
		// The view can be missing from the current layout; the update is then skipped and nothing
		// else changes.
		if(loadingMessage != null)
		{
			loadingMessage.setText(loader.map.
				getString(R.string.splashscreen_loaddatabase));
		}
	}

}
