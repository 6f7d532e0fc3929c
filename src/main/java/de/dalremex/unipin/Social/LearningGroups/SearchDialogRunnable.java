/*
 * Builds and shows the learning group search dialog, with OK and Cancel buttons and an inflated
 * layout. Button handling is left to SearchDialogShowListener, which attaches its own click
 * handlers once the dialog is shown. The OK handler later fills infoView and nameEdit and uses
 * context and activity from this object.
 */
package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.dalremex.unipin.R;

/**
 * Runnable to display the search for learning group dialog.
 * 
 */
public final class SearchDialogRunnable implements Runnable {
	/**
	 * Null until SearchDialogOkListener looks the view up when OK is pressed.
	 */
	TextView infoView;
	EditText nameEdit;

	Context context;
	Handler handler;
	LearningGroupsActivity activity;

	public SearchDialogRunnable(final Context context, final Handler handler,
			final LearningGroupsActivity activity) {
		super();
		this.context = context;
		this.handler = handler;
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				this.context);

		// The null listeners are replaced in onShow, because the buttons can only be fetched once
		// the dialog is shown.
		builder.setPositiveButton(this.context.getString(R.string.general_ok),
				null);
		builder.setNegativeButton(
				this.context.getString(R.string.general_cancel), null);

		final AlertDialog aDialog = builder.create();

		aDialog.setTitle(R.string.learninggroups_search);
		// user should not be able to cancel by touching outside
		aDialog.setCanceledOnTouchOutside(false);

		final LayoutInflater adbInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View eulaLayout = adbInflater.inflate(
				R.layout.searchlearninggroup_dialog, null);

		aDialog.setView(eulaLayout);

		// Registered before show() so that it runs for this showing.
		aDialog.setOnShowListener(new SearchDialogShowListener(this, aDialog));

		// show it
		aDialog.show();
	}
}
