package de.dalremex.unipin.Util;

import android.view.View;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

import java.io.File;

//handle events caused by buttons for deleting the stored map file
final class DeleteButtonListener implements View.OnClickListener {
	final SettingsActivity settings;
	
	DeleteButtonListener(SettingsActivity parent) {
		settings = parent;
	}
	
	@Override
	public final void onClick(View view) {	
		
		//avoid multiple executions on slow devices
		if(settings.mapDeleteButton.isClickable()) {
		
			// Disarmed while deleting. A running download is stopped first so its file can be
			// removed.
			settings.mapDeleteButton.setClickable(false);
			
			//stop the current download
			if(MapScrollApplication.mapDownloadRunning)
				settings.stopMapDownload();
			
			//determine the map file to delete
			File mapfile = null;
			
			//if the map file is located in the private folder
			if(MapScrollApplication.compressedMapFileInPrivateFolder)
				
				//get the file from private storage
				mapfile = 
					MapScrollApplication.fileStore.getFileFromPrivateStorage("UniPIN", "ntnavmap.cmf");
			
			//in case the map file is located somewhere else
			else if(MapScrollApplication.mapFilePath != null)
				mapfile = 
					new File(MapScrollApplication.mapFilePath + "/ntnavmap.cmf");
			
			// With no known location or a failed delete, every view stays unchanged and the button
			// is re-armed.
			if(mapfile == null || !mapfile.delete()) {
				settings.mapDeleteButton.setClickable(true);
				return;
			}
			
			//reset size and status views
			settings.mapDownloadButton.setText(settings.getString(R.string.general_download));
			settings.mapDownloadSizeView.setText(String.valueOf(0) + " MB");
			settings.mapDownloadStatusView.setText(settings.getString(R.string.general_missing));

			//disable the delete button (no more map file left)
			settings.mapDeleteButton.setEnabled(false);
			// Download is re-enabled so a fresh copy can be fetched. Delete stays disabled and
			// unclickable, because no file is left.
			settings.mapDownloadButton.setEnabled(true);
			
			//indicate that the map file has been deleted
			MapScrollApplication.compressedMapChanged = true;
			
		}
	}
}
