package de.dalremex.unipin.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

final class DownloadClickListener implements DialogInterface.OnClickListener {
	final MapDownloadCheck parent;
	
	//dialog window instance
	private final AlertDialog dialog;
	
	DownloadClickListener(MapDownloadCheck parent,  
			AlertDialog dialog) {
		
		this.parent = parent;
		this.dialog = dialog;
	}

	//when button is pressed inform parent process - button clicked
	@Override
	public final void onClick(DialogInterface dialog, int button) {
		
		// The waiter is woken first, so it resumes even if a later step throws.
		synchronized(parent.lock) {
			parent.lock.notifyAll();
		}
		
		// Same file and key as LaterClickListener, so either button marks the prompt as shown.
		SharedPreferences preferences = parent.context.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);

		//remember that the dialog has been shown
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("de.dalremex.unipin.LoadMapData.Shown", true);
		// commit writes synchronously, so the flag is stored before the service starts.
		editor.commit();
		
		//load the map file
		Intent downloadServiceIntent = new Intent(parent.context, MapDownloadService.class);
		// The download itself runs in MapDownloadService. This listener only starts it.
		parent.context.startService(downloadServiceIntent);

		//close the dialog
		this.dialog.dismiss();
	}
}
