/*
 * Handles OK by turning the two field texts into new startMarker and targetMarker objects. It then
 * wakes threads waiting on the dialog's lock and dismisses the dialog.
 */
package de.dalremex.unipin.routing;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.dalremex.unipin.Localization.Marker;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

final class RoutingOkListener implements DialogInterface.OnClickListener {
	final RoutingDialog owner;
	private final AlertDialog routingdialog;

	RoutingOkListener(RoutingDialog owner, final AlertDialog routingdialog) {
		this.owner=owner;
		this.routingdialog = routingdialog;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// An existing route is cleared first, so a failed or new calculation never shows the old
		// one.
		if (MapScrollApplication.localization.roomMap.routeSteps!=null) MapScrollApplication.localization.roomMap.clearRoute();
		String startRoomName=owner.startField.getText().toString();
		String	targetRoomName=owner.targetField.getText().toString();
		// Empty fields fall back: an empty start means the current position, and an empty target
		// means "Servicecenter".
		if(startRoomName.length() <= 0)
			startRoomName = owner.context.getString(R.string.routing_dialog_currentposition);
		if(targetRoomName.length() <= 0)
			targetRoomName = "Servicecenter";

		//Whitespaces deleten
		startRoomName=startRoomName.replaceAll("\\s", "");
		// All whitespace is removed from both names. The current-position label gets the same
		// treatment on the next line, so a preset containing spaces still matches.
		targetRoomName=targetRoomName.replaceAll("\\s","");
		String currentPos=owner.context.getString(R.string.routing_dialog_currentposition).replaceAll("\\s", "");

		if (startRoomName!=null&&targetRoomName!=null) {

			// The start is copied field by field from unknownMarker, so unknownMarker must be set
			// whenever the start is the current position.
			if (startRoomName.equals(currentPos)) {
				int floor = MapScrollApplication.unknownMarker.floor;
				double x = MapScrollApplication.unknownMarker.longitude;
				double y = MapScrollApplication.unknownMarker.latitude;
				String name = MapScrollApplication.unknownMarker.name;

				MapScrollApplication.startMarker=new Marker(x, y, floor, name);
			} else {
				MapScrollApplication.startMarker=new Marker(-1, -1, -100, startRoomName);
			}

			// A match replaces targetMarker with a copy of its own coordinates, floor and name, so
			// targetMarker must already be set when the mode 1 preset is kept.
			if (targetRoomName.equals(owner.context.getString(R.string.general_target))) {
				int floor = MapScrollApplication.targetMarker.floor;
				double x = MapScrollApplication.targetMarker.longitude;
				double y = MapScrollApplication.targetMarker.latitude;
				String name = MapScrollApplication.targetMarker.name;

				MapScrollApplication.targetMarker=new Marker(x, y, floor, name);
			} else {
				// Any other name becomes a Marker holding just that name, with x and y of -1 and
				// floor -100, the same form the toilet shortcuts use.
				MapScrollApplication.targetMarker=new Marker(-1,-1,-100,targetRoomName);
			}
	
			synchronized (owner.lock) {
				owner.lock.notifyAll();
			}
			routingdialog.dismiss();
		}
	}
}
