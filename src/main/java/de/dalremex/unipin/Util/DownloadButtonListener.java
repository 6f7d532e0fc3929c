package de.dalremex.unipin.Util;

import android.view.View;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

import java.io.File;

//handle events caused by download buttons
final class DownloadButtonListener implements View.OnClickListener {
	final SettingsActivity settings;
	
	DownloadButtonListener(SettingsActivity parent) {
		settings = parent;
	}
	
	@Override
	public final void onClick(View view) {
		
		//avoid multiple executions on slow devices
		if(settings.mapDownloadButton.isClickable()) {
			
			// Cleared while the handler runs and restored at the end, so a second click that
			// arrives meanwhile is ignored.
			settings.mapDownloadButton.setClickable(false);
			
			//action for starting a new map download
			if(settings.mapDownloadButton.getText().equals(settings.getString(R.string.general_download)) || 
					settings.mapDownloadButton.getText().equals(settings.getString(R.string.general_continue))) {
			
				// The button text decides the action, so each branch must leave the label in a
				// state that one of these comparisons recognises.
				settings.startMapDownload();
				
			}
			
			//action for stopping a current map download
			else if(settings.mapDownloadButton.getText().equals(settings.getString(R.string.general_cancel))) {

				//capable of continuing
				settings.mapDownloadButton.setText(settings.getString(R.string.general_continue));

				//enable the delete button
				settings.mapDeleteButton.setEnabled(true);
				settings.mapDeleteButton.setClickable(true);

				settings.mapDownloadStatusView.setText(settings.getString(R.string.general_unfinished));

				// The views switch to the resumable state before the download is stopped.
				settings.stopMapDownload();
				
			}
			
			//action for updating the old map
			else if(settings.mapDownloadButton.getText().equals(settings.getString(R.string.general_update))) {
				
				//delete the old map, in private storage or in the chosen folder
				if((MapScrollApplication.compressedMapFileInPrivateFolder
						? MapScrollApplication.fileStore.getFileFromPrivateStorage("UniPIN", "ntnavmap.cmf")
						: new File(MapScrollApplication.mapFilePath + "/ntnavmap.cmf")).delete()) {

					//reset size view
					settings.mapDownloadSizeView.setText(String.valueOf(0) + " KB");
					
					//restart download
					settings.startMapDownload();
				}
			}
			
			// Re-armed on every path, including when deleting the old map fails and no download
			// restarts.
			settings.mapDownloadButton.setClickable(true);
			
		}
	}
}
