package de.dalremex.unipin.Main;

import android.content.Context;

/**
 * Puts the app's process-wide state back to that of a new process, since Robolectric runs all
 * tests in one process.
 */
final class MapTestSupport {

	static void newProcess(Context app) {
		MapScrollApplication.localization = null;
		MapScrollApplication.currentLevel = null;
		MapScrollApplication.loggedIn = false;
		MapScrollApplication.messenger = null;
		IndoorNavMap.dataLoaded = false;
	}
}
