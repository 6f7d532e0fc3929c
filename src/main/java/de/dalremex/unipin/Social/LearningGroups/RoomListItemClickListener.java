package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import de.dalremex.unipin.Util.AccessPoint;

/**
 * This class is an implementation of the AdapterView.OnItemClickListener interface.
 * It handles events when an entry from the room list is clicked/tapped.
 */
final class RoomListItemClickListener implements AdapterView.OnItemClickListener 
{
	final RoomListDialogRunnable owner;
	private final EditText text;
	private final ListView list;
	private final AlertDialog dialog;

	RoomListItemClickListener(RoomListDialogRunnable owner, EditText text, ListView list, AlertDialog dialog)
	{
		this.owner = owner;
		this.text = text;	
		this.list = list;
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// Assumes each list item is an AccessPoint, as supplied from
		// MapScrollApplication.rooms. The name is written into the field before the picker
		// closes.
		text.setText(((AccessPoint)list.getItemAtPosition(position)).name);
		dialog.dismiss();
	}
}
