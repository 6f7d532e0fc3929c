package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.view.View;

/**
 * This class is an implementation of the View.OnClickListener interface.
 * It handles events from the "Cancel" button.
 */
final class CreateDialogCancelListener implements View.OnClickListener
{
	private final AlertDialog dialog;
	final CreateDialogShowListener owner;

	CreateDialogCancelListener(CreateDialogShowListener owner, AlertDialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View arg0)
	{
    	
		// Clears the map hook before closing, the same as the back key does.
		dialog.dismiss();
	}
}
