package de.dalremex.unipin.Util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import de.dalremex.unipin.Main.MapScrollApplication;

/**
 * Listener that selects the app's private storage as the folder for the map
 * file and moves the file there.
 */
final class PrivateStorageListener implements DialogInterface.OnClickListener
{
	/** The parent FileDialog instance */
	final FileDialog host;

	/** Activity providing preferences and private storage */
	private final Activity activity;

	/**
	 * Creates a new dialog listener.
	 */
	PrivateStorageListener(FileDialog host, Activity activity)
	{
		this.host = host;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		/** Inform the listeners about the private storage folder */
		host.fireFileSelectedEvent(activity.getDir("UniPIN", Context.MODE_PRIVATE));
		/** Log the current status for debug */
		boolean wasCompressedMapFileInPrivateFolder = MapScrollApplication.compressedMapFileInPrivateFolder;
		Log.v("FileDialog", "Previous status: bCompressedMapFileInPrivateFolder=" + MapScrollApplication.compressedMapFileInPrivateFolder);
		/** Update data */
		MapScrollApplication.compressedMapFileInPrivateFolder = true;
		/** Write changes to disk so they are persistent */
		SharedPreferences sharedPreferences = activity.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);
		String szPreviousFolder = sharedPreferences.getString("de.dalremex.unipin.MapFilePath", null);
		Log.v("FileDialog", "Previous folder: szPreviousFolder=" + szPreviousFolder);
		Editor ed = sharedPreferences.edit();
		/** Put the information */
		ed.putBoolean("de.dalremex.unipin.CompressedMapFileInPrivateFolder", true);
		// Putting null for a string key removes it, so no stored path remains after the commit.
		ed.putString("de.dalremex.unipin.MapFilePath", null);
		Log.v("FileDialog", "Path removed");
		/** Write changes to disk */
		ed.commit();
		// Nothing is moved when the map was already in private storage. Otherwise the mover starts
		// from the old folder read above.
		if (wasCompressedMapFileInPrivateFolder == false)
		{
			/** Move the map data */
			Thread moveFile = new Thread(new MapFileMover(this, szPreviousFolder, activity));
			moveFile.start();
		}
	}
}
