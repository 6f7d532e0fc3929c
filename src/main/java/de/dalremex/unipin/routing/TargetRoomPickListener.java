/*
 * Handles a tap in the target room list. It writes the tapped entry's name into the routing
 * dialog's target field, then closes only the picker, leaving the routing dialog open.
 */
package de.dalremex.unipin.routing;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.dalremex.unipin.Util.AccessPoint;

final class TargetRoomPickListener implements AdapterView.OnItemClickListener {
	final TargetRoomPicker owner;
	private final ListView roomList;
	private final AlertDialog endRoomPickerdialog;

	TargetRoomPickListener(TargetRoomPicker owner, ListView roomList, final AlertDialog endRoomPickerdialog) {
		this.owner = owner;
		this.roomList = roomList;
		this.endRoomPickerdialog = endRoomPickerdialog;
	}

	public final void onItemClick(final AdapterView parent, final View view, final int position, long id) {
		// owner.owner.owner walks from picker to button listener to RoutingDialog. Every list item
		// must be an AccessPoint, or the cast throws.
		owner.owner.owner.targetField.setText(((AccessPoint) roomList.getItemAtPosition(position)).name);
		endRoomPickerdialog.dismiss();
	}
}
