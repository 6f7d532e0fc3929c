/*
 * Opens a folder picker from the settings screen and starts a thread that waits for the choice;
 * the folder button's clickable flag marks a selection in progress.
 */
package de.dalremex.unipin.Util;

import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;

import java.io.File;

final class DirectorySelectListener implements OnClickListener
{
	
	final SettingsActivity activity;
	
	DirectorySelectListener(SettingsActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		
		if (activity.selectFolderButton.isClickable())
		{
			
			// Cleared before the picker opens so further clicks start no second picker;
			// DirectoryWaitThread reads this flag after waking to tell a pick from a cancel.
			activity.selectFolderButton.setClickable(false);
			FileDialog fileDialog = new FileDialog(activity.activity, new File(
					Environment.getExternalStorageDirectory() + "//DIR//"));
			fileDialog.addListener(new DirectorySelectedCallback(this));
			fileDialog.enableSelection();
			fileDialog.show(activity.activity);
			
			// wait for the user to select a folder, then update the folder path
			new DirectoryWaitThread(this).start();
			
		}
		
	}
	
}
