/*
 * Handles the Later button of the map download dialog. It wakes threads waiting on the
 * MapDownloadCheck lock and records in preferences that the dialog has been shown, but it does not
 * start MapDownloadService.
 */
package de.dalremex.unipin.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class LaterClickListener implements DialogInterface.OnClickListener {
	final MapDownloadCheck parent;
	
	//dialog window instance
	private final AlertDialog dialog;
	
	LaterClickListener(MapDownloadCheck parent, 
			AlertDialog dialog) {
		
		this.parent = parent;
		this.dialog = dialog;
	}
	
	//continue
	@Override
	public final void onClick(DialogInterface dialog, int button) {
		
		synchronized(parent.lock) {
			parent.lock.notifyAll();
		}
		
		SharedPreferences preferences = parent.context.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);

		//remember that the dialog has been shown
		SharedPreferences.Editor editor = preferences.edit();
		// DownloadClickListener sets this same key, so either button marks the dialog as shown.
		editor.putBoolean("de.dalremex.unipin.LoadMapData.Shown", true);
		editor.commit();
		
		//close the dialog
		this.dialog.dismiss();
	}
}
