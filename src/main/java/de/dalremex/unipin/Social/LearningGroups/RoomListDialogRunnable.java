/*
 * Shows a pick list of rooms; it is posted through the UI handler by the room button listener, and
 * a tapped entry is written into the given text field.
 */
package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.AccessPoint;

import java.util.ArrayList;

/**
 * This class is an implementation of the Runnable interface.
 * It displays a dialog with the room information.
 */
final class RoomListDialogRunnable implements Runnable
{
	final EditRoomButtonListener owner;
	private final EditText text;

	RoomListDialogRunnable(EditRoomButtonListener owner, EditText text)
	{
		this.owner = owner;
		this.text = text;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
		// The context is reached through the owner chain, from the button listener via the show
		// listener to the edit dialog.
		final AlertDialog dialog = new AlertDialog.Builder(owner.owner.owner.context).create();
		dialog.setTitle(R.string.learninggroups_selectroom);
		// Touching outside does not close it, so it closes on a tapped entry or the back key.
		dialog.setCanceledOnTouchOutside(false);

		final ListView view = new ListView(owner.owner.owner.context);
		view.setOnItemClickListener(new RoomListItemClickListener(this,text,view,dialog));
	
		// Display the list
		if (MapScrollApplication.rooms != null)
		{
			// Build an adapter and update the data
			ArrayAdapter<AccessPoint> arrayAdapter = new ArrayAdapter<AccessPoint>(owner.owner.owner.context,android.R.layout.simple_list_item_1,MapScrollApplication.rooms);

			view.setAdapter(arrayAdapter);
			dialog.setView(view);
			dialog.show();
		}
		else
		{
			// Without loaded rooms an empty list is still shown, so there is no entry to tap.
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(owner.owner.owner.context,android.R.layout.simple_list_item_1, new ArrayList<String>());
			view.setAdapter(arrayAdapter);
			dialog.setView(view);
			dialog.show();
		}
	}
}
