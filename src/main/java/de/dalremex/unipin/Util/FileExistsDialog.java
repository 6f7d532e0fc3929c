/*
 * Shows a warning dialog with Create new, Overwrite and Cancel buttons. Each button's listener
 * stores its FileConflictAction in WLANDataAssemblerActivity.fileConflictAction, dismisses the
 * dialog and wakes every thread waiting on WLANDataAssemblerActivity.scanLock.
 */
package de.dalremex.unipin.Util;

import android.app.AlertDialog;
import android.content.Context;

//GUI-class showing options if file already exists
public final class FileExistsDialog implements Runnable {
	Context context;
	
	public FileExistsDialog(Context context) {
		this.context = context;
	}
	
	@Override
	public final void run() {
		//create dialog window containing message and buttons
		AlertDialog.Builder mapExistsDialog = new AlertDialog.Builder(context);

		// Each listener is given this created dialog, not the builder, so it can dismiss the
		// dialog after recording the choice.
		AlertDialog dialog = mapExistsDialog.create();

		dialog.setTitle("Warning");

		dialog.setMessage("A file with this name already exists. Should the application " +
				"create a new file or overwrite the old file?");

		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Create new", 
				new CreateNewClickListener(this, dialog));

		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Overwrite", 
				new OverwriteClickListener(this, dialog));

		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", 
				new CancelClickListener(this, dialog));
		
		//display dialog window
		dialog.show();
	}
	
}
