/*
 * Each branch compares the intent action with a fixed string and writes straight into the
 * SettingsActivity's views and fields: download finished, started and update set the status, size
 * and button texts, while move-file update, finished and canceled drive the progress dialog and
 * the folder button. Any other action is ignored.
 */
package de.dalremex.unipin.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

import java.io.File;

/**
 * Receives status broadcasts from the map download service and from the map
 * file move operation.
 */
final class MapDownloadReceiver extends BroadcastReceiver
{
	
	final SettingsActivity activity;
	
	MapDownloadReceiver(SettingsActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (action.equals("de.dalremex.unipin.MapDownloadServiceFinished"))
		{
			activity.mapDeleteButton.setEnabled(true);
			activity.mapDeleteButton.setClickable(true);
			// f stays null when the map belongs in a custom folder but mapFilePath is unset; the
			// size text is then left unchanged.
			File f = null;
			
			// The map file lies in the private UniPIN dir or in the folder mapFilePath.
			if (MapScrollApplication.compressedMapFileInPrivateFolder)
			{
				f = MapScrollApplication.fileStore
						.getFileFromPrivateStorage("UniPIN", "ntnavmap.cmf");
			}
			else
			{
				if (MapScrollApplication.mapFilePath != null)
				{
					f = new File(MapScrollApplication.mapFilePath + "/ntnavmap.cmf");
				}
			}
			
			if (f != null)
			{
				if (f.exists())
				{
					// MB is shown only above 1024 KB, both by integer division: 5,000,000 bytes is
					// 4882 KB, shown as "4 MB", while 900,000 bytes shows as "878 KB".
					long fileSize = f.length() / 1024;
					if (fileSize > 1024)
					{
						activity.mapDownloadSizeView.setText((String.valueOf(fileSize / 1024) + " MB"));
					}
					else
					{
						activity.mapDownloadSizeView.setText((String.valueOf(fileSize) + " KB"));
					}
				}
			}
			// Status and button text change on every finished download, even when no size could be
			// read.
			activity.mapDownloadStatusView.setText(activity
					.getString(R.string.general_ok));
			activity.mapDownloadButton
					.setText(activity.getString(R.string.general_update));
		}
		else if (action.equals("de.dalremex.unipin.MapDownloadServiceStarted"))
		{
			activity.mapDownloadStatusView.setText(activity
					.getString(R.string.general_downloading));
			activity.mapDownloadButton
					.setText(activity.getString(R.string.general_cancel));
		}
		else if (action.equals("de.dalremex.unipin.MapDownloadServiceUpdate"))
		{
			// The extra is an int byte count defaulting to 0, so a missing extra shows "0 KB";
			// 2,097,152 bytes is 2048 KB and is shown as "2 MB".
			int size = intent.getIntExtra("de.dalremex.unipin.MapDownload.Size", 0);
			if (size / 1024 > 1024)
			{
				activity.mapDownloadSizeView.setText(String.valueOf(size / 1024 / 1024) + " MB");
			}
			else
			{
				activity.mapDownloadSizeView.setText(String.valueOf(size / 1024) + " KB");
			}
		}
		else if (action.equals("de.dalremex.unipin.MoveFile.Update"))
		{
			long status = intent.getLongExtra("de.dalremex.unipin.MoveFile.Status",
					0);
			// Max defaults to 1 rather than 0, so a missing extra still gives the dialog a nonzero
			// maximum.
			long max = intent.getLongExtra("de.dalremex.unipin.MoveFile.Max", 1);
			// The dialog is null when no move is running or after a finish broadcast has cleared
			// it.
			if (activity.progressDialog != null)
			{
				activity.progressDialog.setMax((int) max);
				activity.progressDialog.setProgress((int) status);
			}
		}
		else
		{
			if (action.equals("de.dalremex.unipin.MoveFile.Finished"))
			{
				if (activity.progressDialog != null)
				{
					activity.progressDialog.dismiss();
					// Cleared so later update broadcasts skip the dismissed dialog.
					activity.progressDialog = null;
				}
			}
			else
			{
				if (action.equals("de.dalremex.unipin.MoveFile.Canceled"))
				{
					// Only a cancel re-enables folder selection here, and it wakes the thread that
					// waited for a folder; finding the button clickable, that thread moves nothing.
					activity.selectFolderButton.setEnabled(true);
					activity.selectFolderButton.setClickable(true);
					// notifyAll needs the lock's monitor, hence the synchronized block.
					synchronized (activity.lock)
					{
						activity.lock.notifyAll();
					}
				}
			}
		}
	}
	
}
