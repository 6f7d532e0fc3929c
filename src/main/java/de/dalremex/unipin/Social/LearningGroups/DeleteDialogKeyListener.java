package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * This class is an implementation of the DialogInterface.OnKeyListener interface.
 * It handles the escape button click event.
 */
final class DeleteDialogKeyListener implements DialogInterface.OnKeyListener 
{
	final DeleteLearningGroupDialog owner;
	private final AlertDialog dialog;

	DeleteDialogKeyListener(DeleteLearningGroupDialog owner, AlertDialog dialog)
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
	    // Acts only on an uncanceled back release. It calls release() and resets busy before
	    // dismissing, matching the OK and Cancel paths.
	    if ((key == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (!event.isCanceled()))
	    {	    	
	    	// Dismiss the dialog
	    	owner.listActivity.release();
	    	owner.listActivity.busy = false;
	        dialog.dismiss();
	        processed = true;
	    }
	    return processed;
	}
}
