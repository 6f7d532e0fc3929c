package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

import de.dalremex.unipin.R;

/**
 * This class is an implementation of the runnable interface. 
 *  Displays a confirmation dialog.
 */
public final class DeleteLearningGroupDialog implements Runnable 
{
	Context context;
	Handler handler;
	LearningGroupsListActivity listActivity;
	LearningGroupsListItem item;
	
	/**
	 * Constructor.
	 * 
	 * @param context Given application context.
	 * @param handler Given UI handler.
	 * @param activity Reference to the activity of this list.
	 * @param item The learning group item to be deleted.
	 */
	public DeleteLearningGroupDialog(Context context,Handler handler, LearningGroupsListActivity activity,LearningGroupsListItem item)
	{
		this.context = context;
		this.handler = handler;
		listActivity = activity;
		this.item = item;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
	    // Unlike the create dialog, the buttons are set on the dialog itself, so Android dismisses
	    // it after any button click. The listeners call dismiss() as well.
	    final AlertDialog dialog = new AlertDialog.Builder(context).create();
	    dialog.setTitle(context.getString(R.string.learninggroups_delete));
	    dialog.setMessage(context.getString(R.string.learninggroups_delete_info_question));
	    dialog.setOnKeyListener(new DeleteDialogKeyListener(this,dialog));
	    // The button labels come from listActivity, while the title and message come from context.
	    dialog.setButton(AlertDialog.BUTTON_POSITIVE,listActivity.getString(R.string.general_ok),new DeleteDialogOkListener(this,dialog));
	    dialog.setButton(AlertDialog.BUTTON_NEGATIVE,listActivity.getString(R.string.general_cancel),new DeleteDialogCancelListener(this,dialog));
	    // OK, Cancel and back each call release() and reset busy, so the list activity is restored
	    // on every exit.
	    dialog.show();
	}
}
