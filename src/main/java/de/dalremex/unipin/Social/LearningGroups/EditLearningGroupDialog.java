package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import de.dalremex.unipin.R;

/**
 * This class is an implementation of the runnable interface. 
 * It builds and displays a dialog to edit a learning group.
 * 
 */
public final class EditLearningGroupDialog implements Runnable 
{
	Context context;
	Handler handler;
	LearningGroupsListActivity listActivity;
	LearningGroupsListItem item;

	Button roomButton;
	AutoCompleteTextView roomInput;
	
	/**
	 * Constructor.
	 * 
	 * @param context Given application context.
	 * @param handler Given UI handler.
	 * @param activity Reference to the activity.
	 * @param item Learning group item to edit.
	 */
	public EditLearningGroupDialog(Context context,Handler handler, LearningGroupsListActivity activity,LearningGroupsListItem item)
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
	    AlertDialog.Builder okCancelBuilder = new AlertDialog.Builder(context);
	    // The null listeners are replaced in EditDialogShowListener, so the buttons do not
	    // auto-dismiss the dialog.
	    okCancelBuilder.setPositiveButton(context.getString(R.string.general_ok),null);
	    okCancelBuilder.setNegativeButton(context.getString(R.string.general_cancel),null);
	    final AlertDialog dialog = okCancelBuilder.create();
	    dialog.setTitle(R.string.learninggroups_edit);
	    dialog.setCanceledOnTouchOutside(false);
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Reuses the creation layout, so the same view ids apply.
	    final View view =inflater.inflate(R.layout.newlearninggroup_dialog, null);
	    dialog.setView(view);
	    // The fields are filled in onShow, because the dialog's views can be found only once it is
	    // shown.
	    dialog.setOnShowListener(new EditDialogShowListener(this,dialog,view));
	    dialog.show();
	}
}
