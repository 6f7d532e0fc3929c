/*
 * Receives the folder chosen in FileDialog, stores it in SettingsActivity.file and wakes the
 * DirectoryWaitThread waiting on the activity's lock.
 */
package de.dalremex.unipin.Util;

import android.util.Log;

import java.io.File;

final class DirectorySelectedCallback implements OnFileSelectedListener
{
	
	final DirectorySelectListener activity;
	
	DirectorySelectedCallback(DirectorySelectListener activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onFileSelected(File file)
	{
		Log.v(activity.activity.logTag, "selected dir " + file.toString());
		// Set before notifyAll so the woken thread reads the new folder.
		activity.activity.file = file;
		synchronized (activity.activity.lock)
		{
			activity.activity.lock.notifyAll();
		}
	}
	
}
