/*
 * Handles a tap in the start room list. It writes the tapped entry's name into the routing
 * dialog's start field, then closes only the picker, leaving the routing dialog open.
 */
package de.dalremex.unipin.routing;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.dalremex.unipin.Util.AccessPoint;

final class StartRoomPickListener implements AdapterView.OnItemClickListener {
	final StartRoomPicker owner;
	private final ListView roomList;
	private final AlertDialog startRoomPickerdialog;
	

	StartRoomPickListener(StartRoomPicker owner, ListView roomList, final AlertDialog startRoomPickerdialog) {
		this.owner= owner;
		this.roomList = roomList;
		this.startRoomPickerdialog = startRoomPickerdialog;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// owner.owner.owner walks from picker to button listener to RoutingDialog. Every list item
		// must be an AccessPoint, or the cast throws.
		owner.owner.owner.startField.setText(((AccessPoint) roomList.getItemAtPosition(position)).name);
		startRoomPickerdialog.dismiss();
	}
}
