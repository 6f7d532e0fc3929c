package de.dalremex.unipin.Util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.dalremex.unipin.Measurement.WLANDataAssemblerActivity;

/**
 * Stores the "cancel" choice for the thread that waits on the scan lock.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
	final FileExistsDialog parent;
	
	//dialog result handler
	private final AlertDialog dialog;
	
	/**
	 * @param parent dialog runnable that created this listener
	 * @param dialog all button presses must be handled for 
	 * this dialog window
	 */
	CancelClickListener(FileExistsDialog parent, AlertDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	//when button is pressed inform parent process - button clicked
	@Override
	public final void onClick(DialogInterface dialog, int button) {
	
		//change status in main activity and inform thread that click was registered
		WLANDataAssemblerActivity.fileConflictAction = FileConflictAction.CANCEL;
		
		//close the alert dialog since an option has been selected
		this.dialog.dismiss();
		
		// The choice is stored before the notify, so the woken thread reads CANCEL. notifyAll must
		// hold the monitor, hence the synchronized block.
		synchronized(WLANDataAssemblerActivity.scanLock) {
			WLANDataAssemblerActivity.scanLock.notifyAll();
		}
	}
}
