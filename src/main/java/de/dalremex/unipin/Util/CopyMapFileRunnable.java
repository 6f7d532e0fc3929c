package de.dalremex.unipin.Util;

import android.content.Intent;

import de.dalremex.unipin.Main.MapScrollApplication;

/**
 * Moves ntnavmap.cmf from the previously stored folder. It then marks the map ready, stores the
 * path and broadcasts completion, even if moveFile returned false.
 */
final class CopyMapFileRunnable implements Runnable
{
	/** The parent StoreMapPathListener instance */
	final StoreMapPathListener host;

	/** The folder the map file was stored in before */
	private final String szPreviousFolder;

	/**
	 * Creates a new runnable.
	 */
	CopyMapFileRunnable(StoreMapPathListener host, String szPreviousFolder)
	{
		this.host = host;
		this.szPreviousFolder = szPreviousFolder;
	}

	@Override
	public final void run()
	{
		MapScrollApplication.fileStore.moveFile(szPreviousFolder, "ntnavmap.cmf", host.host.currentDir.getAbsolutePath());
		/** Mark the map file as ready */
		MapScrollApplication.compressedMapChanged = true;
		/** Remember the path */
		MapScrollApplication.mapFilePath = host.host.currentDir.getAbsolutePath();
		Intent intent = new Intent("de.dalremex.unipin.MoveFile.Finished");
		host.host.activity.sendBroadcast(intent);
	}

}
