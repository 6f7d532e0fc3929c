/*
 * Shows a list dialog of MapScrollApplication.rooms for choosing the target. A tap is handled by
 * TargetRoomPickListener, which fills the target field and closes this picker. Touches outside the
 * picker do not close it.
 */
package de.dalremex.unipin.routing;

import android.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

import java.util.ArrayList;

final class TargetRoomPicker implements Runnable {

	final TargetRoomButtonListener owner;

	TargetRoomPicker(TargetRoomButtonListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		final AlertDialog endRoomPickerdialog = new AlertDialog.Builder(owner.owner.context).create();
		endRoomPickerdialog.setTitle(R.string.routing_dialog_selectroom);
		endRoomPickerdialog.setCanceledOnTouchOutside(false);

		//Get user selection
		ListView roomList = new ListView(owner.owner.context);
		// The item listener gets this same ListView so it can look up the tapped entry, and gets
		// the dialog so it can dismiss it.
		roomList.setOnItemClickListener(new TargetRoomPickListener(this, roomList, endRoomPickerdialog));

		//Array list adapter
		if(MapScrollApplication.rooms != null) {
			ArrayAdapter arrayAdapter = 
					new ArrayAdapter(
							owner.owner.context,
							android.R.layout.simple_list_item_1,
							MapScrollApplication.rooms);
			roomList.setAdapter(arrayAdapter);

			//Building End Room Picker dialog
			endRoomPickerdialog.setView(roomList);
			endRoomPickerdialog.show();
		} else {
			// With no rooms, the picker still opens, backed by an empty list, so it shows no
			// entries.
			roomList.setAdapter(new ArrayAdapter(owner.owner.context, android.R.layout.simple_list_item_1, new ArrayList()));
			endRoomPickerdialog.setView(roomList);
			endRoomPickerdialog.show();
		}
		
	}
}
