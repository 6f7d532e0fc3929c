package de.dalremex.unipin.Util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import de.dalremex.unipin.Main.MapScrollApplication;

/**
 * Handles back on the no-connection dialog the same way as its OK button.
 */
final class NoConnectionKeyListener implements DialogInterface.OnKeyListener {
	final MapDownloadCheck parent;
	
	//dialog window instance
	private final AlertDialog dialog;
	
	NoConnectionKeyListener(MapDownloadCheck parent, 
			AlertDialog dialog) {
		
		this.parent = parent;
		this.dialog = dialog;
	}
	
	//react to the back button
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		
		//catch the key press event
		if((keyCode == KeyEvent.KEYCODE_BACK) && 
				(event.getAction() == KeyEvent.ACTION_UP) && 
				!event.isCanceled()) {
			
			// Only a completed, uncancelled back press counts. The waiter is woken first, then the
			// pending flag is cleared and the activity finished.
			synchronized(parent.lock) {
				parent.lock.notifyAll();
			}
			
			//indicate that no map load is pending
			MapScrollApplication.mapLoadPending = false;
			
			//close the dialog
			this.dialog.dismiss();
			
			//close the activity
			parent.map.finish();
			
			// Returning true consumes the key, so the default back handling does not also cancel
			// the dialog.
			return true;
		}
		return false;
	}
}
