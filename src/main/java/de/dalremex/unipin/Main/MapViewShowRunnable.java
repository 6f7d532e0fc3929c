/*
 * UI-thread step that ends the loading phase, posted by MapLoaderThread after the database load.
 * It removes the loading view, shows the floor buttons, room number, mode toggle and optional
 * status icon, adds the tutorial box when required, and finally changes the drawer's lock mode.
 */
package de.dalremex.unipin.Main;

import android.view.View;

/**
 * Blendet die Ladeansicht aus und zeigt die Bedienelemente der Kartenansicht
 */
final class MapViewShowRunnable implements Runnable
{
	/**
	 * Zugehöriger Ladethread
	 */
	final MapLoaderThread loader;

	/**
	 * Standardkonstruktor
	 * @param loader zugehöriger Ladethread
	 */
	MapViewShowRunnable (MapLoaderThread loader)
	{
		super();
		
		this.loader = loader;
	}

	/**
	 * Entfernt die Ladeansicht und macht die Bedienelemente sichtbar
	 */
	@Override public final void run ()
	{
		loader.map.mapLayout.removeView(loader.map.loadingView);
		// Cleared after removal so the map no longer holds the loading view.
		loader.map.loadingView = null;
		
		// The action bar is shown only while the tutorial has not been shown; otherwise its
		// visibility is left as it is.
		if (!MapScrollApplication.tutorialShown)
		{
			loader.map.getActionBar().show();
		}
		
		loader.map.floorButtonsView.setVisibility(View.VISIBLE);
		loader.map.roomNumberView.setVisibility(View.VISIBLE);
		loader.map.modeToggle.setVisibility(View.VISIBLE);
		
		// The icon is shown only when the flag is set and the view exists.
		if (MapScrollApplication.statusVisible
			&& loader.map.statusIcon != null)
		{
			loader.map.statusIcon.setVisibility(View.VISIBLE);
		}
		
		if (MapScrollApplication.tutorialNeeded)
		{
			loader.map.addTutorialBox(loader.map.mapLayout);
		}
		
		loader.map.drawerLayout.setDrawerLockMode(0);
	}
}
