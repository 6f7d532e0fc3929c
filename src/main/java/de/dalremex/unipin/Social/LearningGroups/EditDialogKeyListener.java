package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * This class is an implementation of the DialogInterface.OnKeyListener interface.
 *  It handles the escape key (back) click event.
 */
final class EditDialogKeyListener implements DialogInterface.OnKeyListener 
{
	final EditDialogShowListener owner;
	private final AlertDialog dialog;

	EditDialogKeyListener(EditDialogShowListener owner, AlertDialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnKeyListener#onKey(android.content.DialogInterface, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKey(DialogInterface dlgI, int key, KeyEvent event)
	{
		boolean processed = false;
	    // Only an uncanceled back release resets busy, calls release() and closes the dialog.
	    if ((key == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (!event.isCanceled()))
	    {	    	
	    	// Dismiss the dialog
	    	owner.owner.listActivity.busy = false;
	    	owner.owner.listActivity.release();
	        dialog.dismiss();
	        processed = true;
	    }
	    return processed;
	}
}
