package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * This class is an implementation of the DialogInterface.OnClickListener interface.
 * It handles events from the "Cancel" button.
 */
final class DeleteDialogCancelListener implements DialogInterface.OnClickListener
{
	private final AlertDialog dialog;
	final DeleteLearningGroupDialog owner;

	DeleteDialogCancelListener(DeleteLearningGroupDialog owner, AlertDialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1)
	{
    	// Restores the list activity in the same way as the OK and back-key paths, then closes.
    	owner.listActivity.release();
    	owner.listActivity.busy = false;
		dialog.dismiss();
	}
}
