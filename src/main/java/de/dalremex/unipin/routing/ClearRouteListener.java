/*
 * Handles the routing dialog's Clear Route button. It removes the drawn route, drops both markers,
 * hides the video menu item and empties the route text. Then it wakes any thread waiting on the
 * dialog's lock and closes the dialog.
 */
package de.dalremex.unipin.routing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

final class ClearRouteListener implements DialogInterface.OnClickListener {
	final RoutingDialog owner;
	private final AlertDialog routingdialog;

	ClearRouteListener(RoutingDialog owner, final AlertDialog routingdialog) {
		this.owner= owner;
		this.routingdialog = routingdialog;
	}

	public final void onClick(DialogInterface dialog, int which) {
		MapScrollApplication.localization.roomMap.clearRoute();
		MapScrollApplication.startMarker=null;
		MapScrollApplication.targetMarker=null;
		
		owner.indoorNavMap.optionsMenu.findItem(R.id.action_video).setVisible(false);
		TextView tv = (TextView) owner.indoorNavMap.findViewById(R.id.route_textview);
		tv.setText("");
		
		// notifyAll is legal only while holding the monitor of owner.lock, so it sits inside this
		// synchronized block.
		synchronized (owner.lock) {
			owner.lock.notifyAll();
		}
		routingdialog.dismiss();
		return;
	}
}
