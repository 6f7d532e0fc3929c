package de.dalremex.unipin.Util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;


final class DownloadKeyListener implements DialogInterface.OnKeyListener {
	final MapDownloadCheck parent;
	
	//dialog window instance
	private final AlertDialog dialog;
	
	DownloadKeyListener(MapDownloadCheck parent, 
			AlertDialog dialog) {
		
		this.parent = parent;
		this.dialog = dialog;
	}
	
	//react to the back button
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		
		//catch the key press event
		if(keyCode == KeyEvent.KEYCODE_BACK && 
				event.getAction() == KeyEvent.ACTION_UP && 
				!event.isCanceled()) {
			
			// Back declines the download. Unlike the Later button, it writes no preference.
			synchronized(parent.lock) {
				parent.lock.notifyAll();
			}
			
			//close the dialog
			this.dialog.dismiss();
			
			// Consuming the key keeps the default cancel handling from running as well.
			return true;
		}
		return false;
	}
}
