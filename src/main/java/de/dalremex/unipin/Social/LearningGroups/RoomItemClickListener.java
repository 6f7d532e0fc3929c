package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.dalremex.unipin.Util.AccessPoint;

/**
 * Listener for clicks on the room list dialog.
 * 
 */
final class RoomItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	final RoomDialogRunnable outer;
	private final ListView listV;

	/** The dialog to operate on. */
	private final AlertDialog dialog;

	/**
	 * Listener for clicks on the room list dialog.
	 * 
	 * @param outer
	 *            Enclosing class context
	 * @param listV
	 *            Listview that displays the rooms
	 * @param dialog
	 *            The dialog to operate on
	 */
	RoomItemClickListener(final RoomDialogRunnable outer, final ListView listV,
			final AlertDialog dialog) {
		super();
		this.outer = outer;
		this.listV = listV;
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	public final void onItemClick(final AdapterView parent, final View view,
			final int position, final long id) {
		// The selected element is cast to AccessPoint. Any other element type in the rooms list
		// throws ClassCastException.
		AccessPoint ap = (AccessPoint) listV
				.getItemAtPosition(position);

		// Only the room name is copied into the field. Dismissing this list leaves the new-group
		// dialog open beneath it.
		this.outer.outer.outer.roomField.setText(ap.name);
		dialog.dismiss();
	}
}
