package de.dalremex.unipin.routing;

import android.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

/**
 * Lists MapScrollApplication.rooms. Tapping an entry copies its name into the start field.
 */
final class StartRoomPicker implements Runnable {

	final StartRoomButtonListener owner;

	StartRoomPicker(StartRoomButtonListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		final AlertDialog startRoomPickerdialog = new AlertDialog.Builder(owner.owner.context).create();
		startRoomPickerdialog.setTitle(R.string.routing_dialog_selectroom);
		// Outside touches do not close this dialog; it closes on a pick or the usual cancel.
		startRoomPickerdialog.setCanceledOnTouchOutside(false);

		//Get user selection
		ListView roomList = new ListView(owner.owner.context);
		roomList.setOnItemClickListener(new StartRoomPickListener(this, roomList, startRoomPickerdialog));

		//Array list adapter
		ArrayAdapter arrayAdapter = 
				new ArrayAdapter(
						owner.owner.context,
						android.R.layout.simple_list_item_1,
						MapScrollApplication.rooms);
		roomList.setAdapter(arrayAdapter);

		//Building Begin Room Picker dialog
		startRoomPickerdialog.setView(roomList);
		startRoomPickerdialog.show();
	}
}
