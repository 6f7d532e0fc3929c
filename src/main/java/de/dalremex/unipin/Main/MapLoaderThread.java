/*
 * Background thread that loads the navigation database once the update check has set
 * IndoorNavMap.dataLoaded. It blocks on IndoorNavMap.routeLock until that happens, posts
 * LoadingMessageUpdater to the UI handler, and stores the loader's result in
 * MapScrollApplication.localization, setting localizationFailed on null. Finally it posts
 * MapViewShowRunnable to take down the loading view. The loading field is true only while run()
 * executes.
 */
package de.dalremex.unipin.Main;

import android.util.Log;

/**
 * {@link Thread}, der die Navigationsdatenbank lädt
 */
final class MapLoaderThread extends Thread
{
	/**
	 * Bezugskartenfenster
	 */
	final IndoorNavMap map;
	
	/**
	 * Gesetzt, solange der Ladevorgang läuft
	 */
	boolean loading;

	/**
	 * Standardkonstruktor
	 * @param map Zugehörige Kartenansicht mit Lade-UI
	 */
	MapLoaderThread (IndoorNavMap map)
	{
		super();
		
		loading = false;
		this.map = map;
	}

	/**
	 * Konstruktor mit zusätzlichem Parameter
	 * @param map Zugehörige Kartenansicht mit Lade-UI
	 * @param markLoading wird nicht verwendet
	 */
	MapLoaderThread (IndoorNavMap map, byte markLoading)
	{
		this (map);
	}

	/**
	 * Wartet auf die Updateprüfung und lädt dann die Navigationsdatenbank
	 */
	@Override public final void run ()
	{
		loading = true;
		
		//check for update finish
		if (!IndoorNavMap.dataLoaded)
		{
			Log.v(IndoorNavMap.logTag, "Update check not finished, waiting");
			
			// Relies on whoever sets dataLoaded to notify on routeLock; an interrupt ends the wait
			// and loading starts anyway.
			synchronized (IndoorNavMap.routeLock)
			{
				try
				{
					// routeLock also wakes routing waiters: wait until the update check is done
					while (!IndoorNavMap.dataLoaded)
						IndoorNavMap.routeLock.wait();
				}
				catch (InterruptedException e)
				{
					//stay passive
				}
			}
		}
		
		//Then start loading map
		Log.v(IndoorNavMap.logTag, "Starting loader");
		
		map.uiHandler.post(new LoadingMessageUpdater(this));
		
		//loading entire navdatabase
		MapScrollApplication.localization = map.loadNavDatabase();
		if(MapScrollApplication.localization == null)
		{
			MapScrollApplication.localizationFailed = true;
		}
		
		// Posted even after a failed load, so the loading view is always removed.
		map.uiHandler.post(new MapViewShowRunnable(this));
		
		loading = false;
	}
}
