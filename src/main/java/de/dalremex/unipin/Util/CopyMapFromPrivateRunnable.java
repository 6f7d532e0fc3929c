package de.dalremex.unipin.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.dalremex.unipin.Main.MapScrollApplication;

/**
 * Moves ntnavmap.cmf from the private UniPIN dir to the chosen folder. The ready flag, the path
 * and the finished broadcast follow whatever moveFile returns.
 */
final class CopyMapFromPrivateRunnable implements Runnable
{
	/** The parent StoreMapPathListener instance */
	final StoreMapPathListener host;
	
	/** Activity whose private storage holds the map file */
	private final Activity activity;

	/**
	 * Creates a new runnable.
	 */
	CopyMapFromPrivateRunnable(StoreMapPathListener host, Activity activity)
	{
		this.host = host;

		this.activity = activity;
	}

	@Override
	public final void run()
	{
		MapScrollApplication.fileStore.moveFile(activity.getDir("UniPIN", Context.MODE_PRIVATE).getAbsolutePath(), "ntnavmap.cmf", host.host.currentDir.getAbsolutePath());
		/** Mark the map file as ready */
		MapScrollApplication.compressedMapChanged = true;
		/** Remember the path */
		MapScrollApplication.mapFilePath = host.host.currentDir.getAbsolutePath();
		Intent intent = new Intent("de.dalremex.unipin.MoveFile.Finished");
		host.host.activity.sendBroadcast(intent);
	}

}
