package de.dalremex.unipin.routing;

import android.app.AlertDialog;
import android.view.View;

import de.dalremex.unipin.Localization.Marker;
import de.dalremex.unipin.Main.MapScrollApplication;

final class MenToiletListener implements View.OnClickListener {
	final RoutingDialog owner;
	private final AlertDialog routingdialog;

	MenToiletListener(RoutingDialog owner, final AlertDialog routingdialog) {
		this.owner = owner;
		this.routingdialog = routingdialog;
	}

	/**
	 * Routes in one tap from the current position to "men_wc", bypassing the fields and OK.
	 * unknownMarker must be set; the start marker is a copy of it.
	 */
	public final void onClick(View v) {
        
		
		int floor = MapScrollApplication.unknownMarker.floor;
        double x = MapScrollApplication.unknownMarker.longitude;
        double y = MapScrollApplication.unknownMarker.latitude;
        String name = MapScrollApplication.unknownMarker.name;

        MapScrollApplication.startMarker=new Marker(x, y, floor, name);
		MapScrollApplication.targetMarker=new Marker(-1, -1, -100, "men_wc");

		
		synchronized (owner.lock) {
			owner.lock.notifyAll();
		}
		routingdialog.dismiss();
	}
}
