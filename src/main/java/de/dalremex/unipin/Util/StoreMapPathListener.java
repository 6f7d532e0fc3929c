package de.dalremex.unipin.Util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import de.dalremex.unipin.Main.MapScrollApplication;

/** Listener that stores the path from a dialog in the app settings. */
final class StoreMapPathListener implements DialogInterface.OnClickListener
{
	/** The parent FileDialog instance */
	final FileDialog host;

	/** Activity used to access the preferences */
	private final Activity activity;

	/**
	 * Creates a new dialog listener.
	 */
	StoreMapPathListener(FileDialog host, Activity activity)
	{
		this.host = host;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		/** Inform the listeners about the selected folder */
		host.fireFileSelectedEvent(host.currentDir);
		/** Log the current status for debug */
		boolean wasCompressedMapFileInPrivateFolder = MapScrollApplication.compressedMapFileInPrivateFolder;
		Log.v("FileDialog", "Previous status: bCompressedMapFileInPrivateFolder=" + MapScrollApplication.compressedMapFileInPrivateFolder);
		/** Update data */
		MapScrollApplication.compressedMapFileInPrivateFolder = false;
		/** Write changes to disk so they are persistent */
		SharedPreferences sharedPreferences = activity.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);
		// The previous folder must be read before the new path is put below, because both use the
		// same key.
		String szPreviousFolder = sharedPreferences.getString("de.dalremex.unipin.MapFilePath", null);
		Log.v("FileDialog", "Previous folder: szPreviousFolder=" + szPreviousFolder);
		Editor ed = sharedPreferences.edit();
		/** Put the information */
		ed.putBoolean("de.dalremex.unipin.CompressedMapFileInPrivateFolder", false);
		ed.putString("de.dalremex.unipin.MapFilePath", host.currentDir.getAbsolutePath());
		Log.v("FileDialog", "Path stored as: " + host.currentDir.getAbsolutePath());
		/** Write changes to disk */
		ed.commit();

		// The source of the move depends on the flag as it was before this click: the old stored
		// folder, or the app's private UniPIN dir.
		if (wasCompressedMapFileInPrivateFolder == false)
		{
			/** Move the map data from the previous folder */
			Thread moveFile = new Thread(new CopyMapFileRunnable(this, szPreviousFolder));
			// The move runs on its own thread so the click handler does not block while copying.
			// Completion is broadcast as MoveFile.Finished.
			moveFile.start();
		}
		else
		{
			/** Move the map data from private storage */
			Thread moveFile = new Thread(new CopyMapFromPrivateRunnable(this, activity));
			moveFile.start();
		}
	}

}
