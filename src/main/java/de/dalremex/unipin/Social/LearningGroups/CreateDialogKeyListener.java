package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * This class is an implementation of the DialogInterface.OnKeyListener interface.
 * It handles the escape key (back).
 */
final class CreateDialogKeyListener implements DialogInterface.OnKeyListener 
{
	private final AlertDialog dialog;
	final CreateDialogShowListener owner;
	
	CreateDialogKeyListener(CreateDialogShowListener owner, AlertDialog dialog)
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
	    // Acts only on the release of an uncanceled back press, so one press is handled once.
	    if ((key == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (!event.isCanceled()))
	    {	
	    	// Dismiss the dialog
	        dialog.dismiss();
	        processed = true;
	    }
	    // False for any other key leaves it to the default dialog handling.
	    return processed;
	}
}
