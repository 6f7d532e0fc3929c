package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * This class is an implementation of the DialogInterface.OnShowListener interface.
 * It installs the key listener and button click handlers.
 */
final class CreateDialogShowListener implements DialogInterface.OnShowListener 
{
	private final AlertDialog dialog;
	final CreateLearningGroupDialog owner;
	
	CreateDialogShowListener(CreateLearningGroupDialog owner, AlertDialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnShowListener#onShow(android.content.DialogInterface)
	 */
	@Override
	public void onShow(DialogInterface shownDialog)
	{
		// The buttons exist only once the dialog is shown, so their handlers can be attached only
		// here. These listeners replace the default auto-dismiss.
		dialog.setOnKeyListener(new CreateDialogKeyListener(this,dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new CreateDialogOkListener(this,dialog));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new CreateDialogCancelListener(this,dialog));
	}
}
