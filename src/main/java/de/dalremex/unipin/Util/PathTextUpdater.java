/*
 * Runs on the UI thread to put the absolute path of SettingsActivity.file into the folder field.
 */
package de.dalremex.unipin.Util;

final class PathTextUpdater implements Runnable
{
	
	final DirectoryWaitThread activity;
	
	PathTextUpdater(DirectoryWaitThread activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		activity.activity.activity.mapFolderField.setText(activity.activity.activity.file
				.getAbsolutePath());
	}
	
}
