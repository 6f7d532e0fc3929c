package de.dalremex.unipin.Util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.dalremex.unipin.Main.MapScrollApplication;

/**
 * OK when no map size could be read: it wakes the waiting thread, clears the pending-load flag and
 * ends the map activity.
 */
final class NoConnectionOkListener implements DialogInterface.OnClickListener {
	final MapDownloadCheck parent;
	
	//dialog window instance
	private final AlertDialog dialog;
	
	NoConnectionOkListener(MapDownloadCheck parent, 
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
		
		//indicate that no map load is pending
		MapScrollApplication.mapLoadPending = false;
		
		//close the dialog
		this.dialog.dismiss();
		
		//close the activity
		parent.map.finish();
		
	}
}
