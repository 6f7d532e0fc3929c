package de.dalremex.unipin.Social.LearningGroups;

import android.view.View;

/**
 * Listener for clicks on the room view of the new learning group dialog.
 * 
 */
final class RoomClickListener implements View.OnClickListener {
	/**
	 * The new-group dialog's handler, context and room field are reached through this reference.
	 */
	final NewLearningGroupDialog outer;

	/**
	 * Listener for clicks on the room view of the new learning group dialog.
	 * 
	 * @param outer
	 *            Enclosing class context
	 */
	RoomClickListener(final NewLearningGroupDialog outer) {
		super();
		this.outer = outer;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(final View v) {
		// posting the dialog to the Handler that belongs to the UI thread
		// frees the
		// dialog itself from worrying about threads
		this.outer.handler.post(new RoomDialogRunnable(this));
	}
}
