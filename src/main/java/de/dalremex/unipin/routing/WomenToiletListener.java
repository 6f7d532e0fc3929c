package de.dalremex.unipin.routing;

import android.app.AlertDialog;
import android.view.View;

import de.dalremex.unipin.Localization.Marker;
import de.dalremex.unipin.Main.MapScrollApplication;

final class WomenToiletListener implements View.OnClickListener {
	final RoutingDialog owner;
	private final AlertDialog routingdialog;

	WomenToiletListener(RoutingDialog owner, final AlertDialog routingdialog) {
		this.owner = owner;
		this.routingdialog = routingdialog;
	}

	/**
	 * Routes in one tap from the current position to the target named "women_wc", skipping the
	 * fields and OK. unknownMarker must be set; the start is a new Marker copied from it.
	 */
	public final void onClick(View v) {
        
        int floor = MapScrollApplication.unknownMarker.floor;
        double x = MapScrollApplication.unknownMarker.longitude;
        double y = MapScrollApplication.unknownMarker.latitude;
        String name = MapScrollApplication.unknownMarker.name;

        MapScrollApplication.startMarker=new Marker(x, y, floor, name);
		MapScrollApplication.targetMarker=new Marker(-1, -1, -100, "women_wc");

		
		synchronized (owner.lock) {
			owner.lock.notifyAll();
		}
		routingdialog.dismiss();
	}
}
