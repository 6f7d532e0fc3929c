/*
 * Handles Cancel. It leaves startMarker, targetMarker and the route untouched, and only wakes
 * threads waiting on the dialog's lock before dismissing the dialog.
 */
package de.dalremex.unipin.routing;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class RoutingCancelListener implements DialogInterface.OnClickListener {
	final RoutingDialog owner;
	private final AlertDialog routingdialog;

	RoutingCancelListener(RoutingDialog owner, final AlertDialog routingdialog) {
		this.owner = owner;
		this.routingdialog = routingdialog;
	}

	public final void onClick(DialogInterface dialog, int which) {
		synchronized (owner.lock) {
			owner.lock.notifyAll();
		}
		routingdialog.dismiss();
		return;
	}
}
