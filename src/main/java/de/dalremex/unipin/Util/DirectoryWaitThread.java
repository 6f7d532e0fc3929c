/*
 * Blocks on SettingsActivity.lock until a folder is picked or the move is canceled, then shows the
 * progress dialog, posts the path update to the UI thread and re-enables the folder button.
 */
package de.dalremex.unipin.Util;

final class DirectoryWaitThread extends Thread
{
	
	final DirectorySelectListener activity;
	
	DirectoryWaitThread(DirectorySelectListener activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		
		synchronized (activity.activity.lock)
		{
			try
			{
				activity.activity.lock.wait();
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		// Back closed the folder picker: no folder, nothing to move
		if (activity.activity.selectFolderButton.isClickable())
			return;
		
		SettingsActivity.showProgressDialog(activity.activity);
		
		activity.activity.runOnUiThread(new PathTextUpdater(this));
		
		// Set last, so a new selection can only start once this one has been handed off.
		activity.activity.selectFolderButton.setClickable(true);
		
	}
	
}
